/*
 * A callable bound to the sign-up fragment whose variant chooses one terms-of-use button handler.
 * The terms sheet and the decline confirmation sheet take these as Function0 click handlers. Each
 * handler works through the fragment's view model, callback and sheet fields.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.feature.termsofuse.TermsOfUseUiState
import com.soldavo.android.service.Framework
import com.soldavo.android.feature.termsofuse.DeclineConfirmationBottomSheetDialog

/**
 * 0 accepts, 1 opens the decline confirmation, 2 cancels it, and any other value is the final
 * decline.
 */
internal class RegistrationSignUpFragmentAction(
    private val fragment: RegistrationSignUpFragment,
    private val variant: Int
) : Function0<Unit> {
    override fun invoke() {
        when (variant) {
            0 -> {
                fragment.termsViewModel.apply {
                    // The flag is set before Accepted is published, so the collector and the next
                    // sign-up request both see acceptance.
                    isTermsAccepted = true
                    businessAnalyticsService.onTermsOfUseAccepted()
                    _uiState.value = TermsOfUseUiState.Accepted
                }
            }
            1 -> {
                fragment.termsViewModel.also {
                    it.businessAnalyticsService.onTermsOfUseDeclined()
                }
                // Neither button dismisses this sheet by itself; variants 2 and 3 close it through
                // the fragment field.
                DeclineConfirmationBottomSheetDialog().apply {
                    onCancelClicked = RegistrationSignUpFragmentAction(fragment, 2)
                    onDeclineClicked = RegistrationSignUpFragmentAction(fragment, 3)
                    registration = true
                    dismissOnCancelClick = false
                    dismissOnDeclineClick = false
                    deviceConfiguration = Framework.deviceConfiguration
                }.also {
                    fragment.declineConfirmationBottomSheet = it
                }.also {
                    it.show(
                        fragment.childFragmentManager,
                        DeclineConfirmationBottomSheetDialog::class.java.name
                    )
                }
                fragment.callback?.onTermsOfUseConfirmationDisplayed()
            }
            2 -> {
                fragment.callback?.onTermsOfUseConfirmationCancelled()
                // Only the confirmation closes, which leaves the terms sheet open for another
                // choice.
                fragment.declineConfirmationBottomSheet?.dismiss()
            }
            else -> {
                fragment.callback?.onTermsOfUseConfirmationDeclined()
                fragment.declineConfirmationBottomSheet?.dismiss()
                fragment.termsOfUseBottomSheet?.dismiss()
                // Both sheets close and the host activity finishes, if the fragment is attached.
                fragment.activity?.finish()
            }
        }
    }
}
