/*
 * Maps an integer variant to one navigation destination of the TV scaffold, using the
 * NavHostController given at construction. Content is called with an animation scope and a
 * back-stack entry. It decodes that entry into the route type of the chosen destination, then
 * composes the matching view. The view receives the controller so it can navigate onward.
 */
package com.soldavo.android.compose.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.soldavo.android.compose.tv.home.HomeView
import com.soldavo.android.compose.tv.routes.`Routes$EmailPassword`
import com.soldavo.android.compose.tv.routes.`Routes$Home`
import com.soldavo.android.compose.tv.routes.`Routes$SignIn`
import com.soldavo.android.compose.tv.routes.`Routes$Splash`
import com.soldavo.android.compose.tv.routes.`Routes$Welcome`
import com.soldavo.android.compose.tv.splash.SplashScreenView
import com.soldavo.android.compose.tv.welcome.SignInView
import com.soldavo.android.compose.tv.welcome.WelcomeView
import com.soldavo.android.ui.toolkit.EmailPasswordView

// Navigation destinations of the TV scaffold: 0 splash, 1 welcome, 2 sign in, 3 email/password, otherwise home
class ScaffoldViewDestination(val navController: NavHostController, val variant: Int) {

    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Variants 0 through 3 map to splash, welcome, sign in and email/password. Any other
        // value, such as 4 or -1, reaches home.
        when (variant) {
            0 -> {
                entry.toRoute<`Routes$Splash`>()
                SplashScreenView(navController)
            }
            1 -> {
                entry.toRoute<`Routes$Welcome`>()
                WelcomeView(navController)
            }
            2 -> {
                entry.toRoute<`Routes$SignIn`>()
                SignInView(navController)
            }
            3 -> {
                entry.toRoute<`Routes$EmailPassword`>()
                EmailPasswordView(navController)
            }
            else -> {
                // The home branch follows the same pattern: it decodes the entry as the home
                // route, then composes HomeView with the shared controller.
                entry.toRoute<`Routes$Home`>()
                HomeView(navController)
            }
        }
    }
}
