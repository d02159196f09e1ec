/*
 * Handles a failed password reset. It finds the forgot-password fragment by its class-name tag,
 * hides its spinner and curtain, and shows a generic error snackbar that stays until OK is tapped.
 * A null callback, or a missing fragment, skips all of this.
 */
package com.soldavo.android.controller

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.ui.activity.LoginActivity
import com.soldavo.android.ui.fragment.ForgotPasswordFragment
import com.soldavo.android.util.updateMaxLinesForHoopla
import kotlinx.coroutines.CoroutineScope

internal class ResetPasswordErrorHandler (private val impl: EmailPasswordControllerImpl) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        impl.callback?.let {
            (it as LoginActivity).supportFragmentManager
                    .findFragmentByTag(ForgotPasswordFragment::class.java.name)
                    ?.let { it as? ForgotPasswordFragment }
                    ?.let {
                        it.spinner.visibility = View.GONE
                        it.curtain.visibility = View.GONE
                        // The snackbar needs the fragment's root view, so without it the overlays
                        // are still hidden but no message appears.
                        it.view?.let {
                            Snackbar.make(it, it.resources.getText(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
                                    .apply { updateMaxLinesForHoopla() }
                                    .setAction(android.R.string.ok, { })
                                    .show()
                        }
                    }
        }
    }
}
