/*
 * Has no members; KMMTermsOfUseReasonType holds an instance in Companion.
 */
package com.soldavo.kmm.library.model;

public final class KMMTermsOfUseReasonType$Companion {
}
