/*
 * Reports a generic sign-up error to the registration activity when a callback is set.
 */
package com.soldavo.android.controller.registration

import com.soldavo.android.ui.activity.RegistrationActivity

internal fun RegistrationControllerImpl.notifySignUpGenericError() {
    if (callback != null) (callback as RegistrationActivity).onGenericError()
}
