/*
 * Supplies the content of navigation destinations. It is invoked with an animation scope, a back
 * stack entry, a composer and flags. It decodes the entry's route as the type for its
 * `$r8$classId` and renders the matching screen inside its own replaceable group. Ids 0 to 4 map
 * to Splash, Welcome, SignIn, EmailPassword and Home, and any other id maps to TitleDetails. The
 * first four screens receive `$navController` directly. Home receives a remembered callback built
 * from the controller, and TitleDetails receives a TitleDetailsModel.
 */
package o.com.soldavo.android.compose.tv

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.leanback.widget.Util
import androidx.navigation.NavBackStackEntry
import androidx.navigation.`NavController$$ExternalSyntheticLambda0`
import androidx.navigation.NavHostController
import androidx.compose.animation.AnimatedContentScopeImpl
import coil.size.Dimension
import o.com.soldavo.android.compose.tv.routes.Routes
import o.com.soldavo.android.compose.tv.titleDetails.TitleDetailsModel
import kotlin.ExceptionsKt
import kotlin.ResultKt
import kotlin.Unit
import com.soldavo.android.ui.toolkit.UnsignedKt
import kotlin.collections.SetsKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import kotlin.ranges.RangesKt

class `ComposeTVActivityKt$ScaffoldView$1$1$1`(
    @JvmField val `$navController`: NavHostController,
    @JvmField val `$r8$classId`: Int
) : Function4 {

    override fun invoke(o1: Any?, o2: Any?, o3: Any?, o4: Any?): Any? {
        o1 as AnimatedContentScopeImpl
        val entry = o2 as NavBackStackEntry
        val composer = o3 as ComposerImpl
        // The flags argument must be a Number but is not otherwise read, so every screen is called
        // with changed flags 0.
        o4 as Number
        when (`$r8$classId`) {
            0 -> {
                // The decoded route serves only as a type check: a ClassCastException results if
                // the entry does not decode to Routes.Splash.
                SetsKt.toRoute(entry, Routes.Splash::class) as Routes.Splash
                // Each branch uses its own group key, so switching screens replaces the group
                // instead of reusing the previous screen's slots.
                composer.startReplaceGroup(713578881)
                ExceptionsKt.SplashScreenView(`$navController`, composer, 0)
                composer.end(false)
            }
            1 -> {
                SetsKt.toRoute(entry, Routes.Welcome::class) as Routes.Welcome
                composer.startReplaceGroup(1185918572)
                RangesKt.WelcomeView(`$navController`, composer, 0)
                composer.end(false)
            }
            2 -> {
                SetsKt.toRoute(entry, Routes.SignIn::class) as Routes.SignIn
                composer.startReplaceGroup(-114748836)
                Dimension.SignInView(`$navController`, composer, 0)
                composer.end(false)
            }
            3 -> {
                SetsKt.toRoute(entry, Routes.EmailPassword::class) as Routes.EmailPassword
                composer.startReplaceGroup(45631457)
                UnsignedKt.EmailPasswordView(`$navController`, composer, 0)
                composer.end(false)
            }
            4 -> {
                SetsKt.toRoute(entry, Routes.Home::class) as Routes.Home
                val controller = `$navController`
                composer.startReplaceGroup(196370937)
                composer.startReplaceGroup(-1172809153)
                // Remember the navigation callback for as long as the controller instance is unchanged
                val changedInstance = composer.changedInstance(controller)
                var remembered = composer.rememberedValue()
                if (changedInstance || remembered == Composer.Companion.Empty) {
                    remembered = `NavController$$ExternalSyntheticLambda0`(controller, 2)
                    composer.updateRememberedValue(remembered)
                }
                val function = remembered as Function0
                // Closes the inner remember group before HomeView runs; the outer group is closed
                // after it, which keeps the starts and ends balanced.
                composer.end(false)
                Util.HomeView(function, composer, 0)
                composer.end(false)
            }
            else -> {
                SetsKt.toRoute(entry, Routes.TitleDetails::class) as Routes.TitleDetails
                composer.startReplaceGroup(-1630217884)
                // The view receives a newly constructed TitleDetailsModel on each invocation.
                ResultKt.TitleDetailsView(TitleDetailsModel(), composer, 0)
                composer.end(false)
            }
        }
        return Unit.INSTANCE
    }
}
