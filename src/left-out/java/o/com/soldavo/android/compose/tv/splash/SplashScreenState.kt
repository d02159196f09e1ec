/*
 * Closed set of six splash screen states, where only ShowSplash carries data (a library name) and
 * the rest are singletons.
 */
package o.com.soldavo.android.compose.tv.splash

sealed interface SplashScreenState {
    data object Loading : SplashScreenState
    data class ShowSplash(val libraryName: String) : SplashScreenState
    data object Authenticated : SplashScreenState
    data object Unauthenticated : SplashScreenState
    data object AcceptTerms : SplashScreenState
    data object Offline : SplashScreenState
}
