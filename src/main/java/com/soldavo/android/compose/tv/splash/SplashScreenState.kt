package com.soldavo.android.compose.tv.splash

/**
 * Lists the splash screen's outcomes: loading, offline, showing a library's splash by name, terms
 * to accept, and signed out or signed in.
 */
sealed interface SplashScreenState {
    data object Loading : SplashScreenState
    data object Offline : SplashScreenState
    data class ShowSplash(val libraryName: String) : SplashScreenState
    data object AcceptTerms : SplashScreenState
    data object Unauthenticated: SplashScreenState
    data object Authenticated: SplashScreenState
}
