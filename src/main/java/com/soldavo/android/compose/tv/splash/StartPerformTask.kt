package com.soldavo.android.compose.tv.splash

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Launches performTask in a coroutine on the view model's own scope, so the work ends when that
 * scope is cancelled.
 */
fun startPerformTask(splashScreenViewModel: SplashScreenViewModel) {
    splashScreenViewModel.viewModelScope.launch {
        splashScreenViewModel.performTask()
    }
}
