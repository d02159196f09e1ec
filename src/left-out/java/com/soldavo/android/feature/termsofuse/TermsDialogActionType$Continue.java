/*
 * A stateless action value of the terms dialog, kept as one shared INSTANCE; every object of this
 * class equals every other, hashes to one fixed constant and prints as "Continue".
 */
package com.soldavo.android.feature.termsofuse;

import kotlin.ExceptionsKt;

public final class TermsDialogActionType$Continue extends ExceptionsKt {
    public static final TermsDialogActionType$Continue INSTANCE = new TermsDialogActionType$Continue();

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof TermsDialogActionType$Continue) ? false : true;
    }

    public final int hashCode() {
        return -102553532;
    }

    public final String toString() {
        return "Continue";
    }
}
