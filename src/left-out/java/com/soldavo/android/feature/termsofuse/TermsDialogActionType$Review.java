/*
 * The terms dialog's other stateless action value: one shared INSTANCE, equality by class alone, a
 * fixed constant hash and the text "Review", so it never equals Continue.
 */
package com.soldavo.android.feature.termsofuse;

import kotlin.ExceptionsKt;

public final class TermsDialogActionType$Review extends ExceptionsKt {
    public static final TermsDialogActionType$Review INSTANCE = new TermsDialogActionType$Review();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof TermsDialogActionType$Review) ? false : true;
    }

    public final int hashCode() {
        return -594201035;
    }

    public final String toString() {
        return "Review";
    }
}
