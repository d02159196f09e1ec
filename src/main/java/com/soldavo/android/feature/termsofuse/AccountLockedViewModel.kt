/*
 * Drives the locked-account screen: signing out, accepting the terms of use and checking whether
 * they must be shown again. Repository calls run on the IO dispatcher inside viewModelScope, and
 * each outcome is sent from a main-thread coroutine through publish. Sign-out finishes through the
 * onLogoutComplete callback. Both shared flows have no replay, so an event emitted while nothing
 * collects is lost.
 */
package com.soldavo.android.feature.termsofuse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseReason
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.LogoutTask
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class AccountLockedViewModel : ViewModel(), LogoutTask.LogoutCallback {
    private val termsOfUseRepository: TermsOfUseRepository = Framework.instance.termsRepository
    val businessAnalyticsService: BusinessAnalyticsService = Framework.instance.businessAnalyticsService
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val _signOutFlow = MutableSharedFlow<Any>()
    private val _termsOfUseFlow = MutableSharedFlow<AccountLockedAction>()
    val signOutFlow = _signOutFlow.asSharedFlow()
    val termsOfUseFlow = _termsOfUseFlow.asSharedFlow()

    /**
     * Set by the screen once it has logged its display; kept here so a rotation does not log
     * again.
     */
    var hasLoggedScreenDisplayed = false

    /**
     * Called by LogoutTask when logout ends; the flow is typed Any, so true is only a signal.
     */
    override fun onLogoutComplete() = _signOutFlow.publish(true)

    fun signOut() {
        LogoutTask(this).execute()
    }

    fun acceptTermsOfUse(termsDoc: WebContent) {
        viewModelScope.launch(dispatcher) {
            try {
                val result = termsOfUseRepository.reactivateUser(termsDoc)
                // Only a Success counts as accepted; any other result is thrown so it shares the
                // catch path with repository errors and publishes Failure.
                if (result is TermsOfUseActivationStatusResult.Success) {
                    (businessAnalyticsService as BusinessAnalyticsServiceImpl).onTermsOfUseAccepted()
                    _termsOfUseFlow.publish(AccountLockedAction.Accepted)
                } else {
                    throw Exception()
                }
            } catch (e: Throwable) {
                _termsOfUseFlow.publish(AccountLockedAction.Failure)
            }
        }
    }

    fun reviewTermsOfUse() {
        viewModelScope.launch(dispatcher) {
            val result = termsOfUseRepository.isTermsOfUsePromptRequired()
            _termsOfUseFlow.publish(
                when {
                    // Checked first, so a result that needs a prompt never reaches the
                    // already-accepted branch.
                    result.isPromptRequired() -> {
                        (businessAnalyticsService as BusinessAnalyticsServiceImpl).onTermsOfUseLoaded()
                        AccountLockedAction.DisplayTerms((result as TermsStatusResult.Success).toWebContent())
                    }
                    // A Success needing no prompt whose reason is not ALREADY_ACCEPTED ends in
                    // Failure, as does a non-Success result needing no prompt.
                    result is TermsStatusResult.Success && result.reason == TermsOfUseReason.ALREADY_ACCEPTED -> AccountLockedAction.AlreadyAccepted
                    else -> AccountLockedAction.Failure
                }
            )
        }
    }

    // Emits the value on the main thread without suspending the caller.
    private fun <T> MutableSharedFlow<T>.publish(value: T) {
        // Since it runs in viewModelScope, an emit that is still pending is cancelled once the
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.Main) { emit(value) }
    }
}
