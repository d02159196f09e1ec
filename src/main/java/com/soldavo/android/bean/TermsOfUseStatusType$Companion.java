/*
 * Declares no members; TermsOfUseStatusType keeps an instance in Companion.
 */
package com.soldavo.android.bean;

public final class TermsOfUseStatusType$Companion {
}
