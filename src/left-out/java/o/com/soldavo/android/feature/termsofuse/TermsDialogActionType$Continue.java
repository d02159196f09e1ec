/*
 * Marker value extending the imported Ascii type, exposed as a shared INSTANCE with a fixed hash
 * and "Continue" as text.
 */
package o.com.soldavo.android.feature.termsofuse;

import com.google.common.base.Ascii;

public final class TermsDialogActionType$Continue extends Ascii {
    public static final TermsDialogActionType$Continue INSTANCE = new TermsDialogActionType$Continue();

    /**
     * Any instance of this class matches, not just INSTANCE, so callers may use equals.
     */
    public final boolean equals(Object other) {
        return this == other || (other instanceof TermsDialogActionType$Continue);
    }

    public final int hashCode() {
        return -102553532;
    }

    public final String toString() {
        return "Continue";
    }
}
