/*
 * Holds a title id, its kind and a curated binge pass flag, and compares, hashes and prints all
 * three.
 */
package o.com.soldavo.android.bean.v4;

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

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BorrowedTitleSummary)) {
            return false;
        }
        BorrowedTitleSummary borrowedTitleSummary = (BorrowedTitleSummary) obj;
        if (this.titleId != borrowedTitleSummary.titleId) {
            return false;
        }
        // kindName is compared by reference with != rather than by an equals call, unlike the
        // other two fields, which are compared as primitives.
        if (this.kindName != borrowedTitleSummary.kindName) {
            return false;
        }
        return this.isCuratedBingePass == borrowedTitleSummary.isCuratedBingePass;
    }

    @Override
    public final int hashCode() {
        // Hash is ((titleId hash × 31) + kindName hash) × 31 + flag hash, covering the same three
        // fields that equals compares; a null kindName throws NullPointerException here.
        return Boolean.hashCode(this.isCuratedBingePass) + ((this.kindName.hashCode() + (Long.hashCode(this.titleId) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "BorrowedTitleSummary(titleId=" + this.titleId + ", kindName=" + this.kindName + ", isCuratedBingePass=" + this.isCuratedBingePass + ")";
    }
}
