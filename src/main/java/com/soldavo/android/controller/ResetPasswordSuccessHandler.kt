/*
 * Handles a successful reset. It hides the forgot-password fragment's spinner and curtain if that
 * fragment is found by its class-name tag, then commits a check-email fragment.
 */
package com.soldavo.android.controller

import android.view.View
import com.soldavo.android.ui.activity.LoginActivity
import com.soldavo.android.ui.fragment.CheckEmailFragment
import com.soldavo.android.ui.fragment.ForgotPasswordFragment
import kotlinx.coroutines.CoroutineScope

internal class ResetPasswordSuccessHandler(private val impl: EmailPasswordControllerImpl) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        impl.callback?.let {
            (it as LoginActivity).supportFragmentManager
                    .findFragmentByTag(ForgotPasswordFragment::class.java.name)
                    ?.let { it as? ForgotPasswordFragment }
                    ?.let {
                        it.spinner.visibility = View.GONE
                        it.curtain.visibility = View.GONE
                    }
            // This call sits outside the fragment lookup, so the check-email screen opens even
            // when the forgot-password fragment was not found.
            it.innerCommitFragment(CheckEmailFragment())
        }
    }
}
