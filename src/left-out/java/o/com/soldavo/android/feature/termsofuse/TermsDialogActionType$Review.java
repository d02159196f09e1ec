/*
 * Marker value extending the imported Ascii type, held as a shared INSTANCE with a constant hash
 * and "Review" as text.
 */
package o.com.soldavo.android.feature.termsofuse;

import com.google.common.base.Ascii;

public final class TermsDialogActionType$Review extends Ascii {
    public static final TermsDialogActionType$Review INSTANCE = new TermsDialogActionType$Review();

    /**
     * Equality is by class, so a separately constructed object still equals INSTANCE.
     */
    public final boolean equals(Object other) {
        return this == other || (other instanceof TermsDialogActionType$Review);
    }

    public final int hashCode() {
        return -594201035;
    }

    public final String toString() {
        return "Review";
    }
}
