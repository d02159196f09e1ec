/*
 * Asks any registered callback to prompt the user to accept the terms and conditions.
 */
package com.soldavo.android.controller

internal fun HomeControllerImpl.promptToAcceptTermsAndConditions() {
    callback?.onPromptToAcceptTermsAndConditions()
}
