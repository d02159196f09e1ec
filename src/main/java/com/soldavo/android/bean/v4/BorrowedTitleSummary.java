/*
 * Immutable summary of a borrowed title: its id, its KindName and a binge-pass flag, with value
 * equality over all three.
 */
package com.soldavo.android.bean.v4;

import com.soldavo.android.bean.KindName;

public final class BorrowedTitleSummary {
    public final boolean isCuratedBingePass;
    public final KindName kindName;
    public final long titleId;

    public BorrowedTitleSummary(long titleId, KindName kindName, boolean isCuratedBingePass) {
        this.titleId = titleId;
        this.kindName = kindName;
        this.isCuratedBingePass = isCuratedBingePass;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BorrowedTitleSummary)) {
            return false;
        }
        BorrowedTitleSummary borrowedTitleSummary = (BorrowedTitleSummary) obj;
        // kindName is compared by identity, so two summaries match only when they hold the same
        // KindName instance. A null kindName passes here but makes hashCode throw
        // NullPointerException.
        if (this.titleId != borrowedTitleSummary.titleId || this.kindName != borrowedTitleSummary.kindName || this.isCuratedBingePass != borrowedTitleSummary.isCuratedBingePass) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.kindName.hashCode();
        long titleId = this.titleId;
        // Folds titleId's high and low 32 bits with XOR, as Long.hashCode does, then combines the
        // fields. For example, titleId 5 and a kindName hash of 10 give (5*31+10)*31 = 5115, plus
        // 1231 for true, which makes 6346.
        return Boolean.hashCode(this.isCuratedBingePass) + ((hashCode + (((int) (titleId ^ (titleId >>> 32))) * 31)) * 31);
    }

    public final String toString() {
        return "BorrowedTitleSummary(titleId=" + this.titleId + ", kindName=" + this.kindName + ", isCuratedBingePass=" + this.isCuratedBingePass + ")";
    }
}
