/*
 * Starts a coroutine in the view model's scope that hands each polling state the manager emits to
 * handlePollingResult, until the scope ends or collection fails.
 */
package com.soldavo.android.compose.tv.termsofuse

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun TvTermsOfUseViewModel.collectPollingState() {
    viewModelScope.launch {
        try {
            pollingManager.pollingState.collect { state ->
                handlePollingResult(state)
            }
        } catch (e: Throwable) {
            // Failures while collecting polling updates are ignored.
        }
    }
}
