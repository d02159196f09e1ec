/*
 * Re-invokes one of six screens that take only a nav controller when Compose asks for
 * recomposition, reusing the flags the screen was first called with. classId 0 to 4 each select
 * one screen. Any other value, negative ones included, falls through to WelcomeView.
 */
package com.soldavo.android.compose.tv.home

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
import coil.size.Dimension
import coil.util._Collections
import coil.util._Lifecycles
import kotlin.ExceptionsKt
import kotlin.text.CharsKt
import kotlin.time.DurationKt

// Recomposition callback shared by the screens taking only a nav controller; classId picks the screen.
class HomeViewSyntheticLambda0(
    private val navController: NavHostController?,
    private val changed: Int,
    private val classId: Int
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changedFlags: Int) {
        // The changedFlags argument is ignored. Instead, the saved flags get their lowest bit set
        // and pass through updateChangedFlags before reaching the screen.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
        when (classId) {
            0 -> _Collections.HomeView(navController, composer, updateChangedFlags)
            1 -> Dimension.PromoCarouselView(navController, composer, updateChangedFlags)
            2 -> CharsKt.SplashScreenView(navController, composer, updateChangedFlags)
            3 -> _Lifecycles.EmailPasswordView(navController, composer, updateChangedFlags)
            4 -> ExceptionsKt.SignInView(navController, composer, updateChangedFlags)
            else -> DurationKt.WelcomeView(navController, composer, updateChangedFlags)
        }
    }
}
