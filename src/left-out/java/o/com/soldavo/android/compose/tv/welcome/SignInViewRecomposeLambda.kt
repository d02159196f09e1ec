/*
 * Re-runs one welcome-screen composable with the same NavController when Compose calls this
 * two-argument function, with classId choosing which screen. Each branch derives updated change
 * flags from the stored changed value and passes them with the Composer to the chosen view, then
 * returns Unit.
 */
package o.com.soldavo.android.compose.tv.welcome

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.navigation.NavController
import coil.size.Dimension
import kotlin.ExceptionsKt
import kotlin.Unit
import com.soldavo.android.ui.toolkit.UnsignedKt
import kotlin.jvm.functions.Function2
import kotlin.ranges.RangesKt

/**
 * Calls one of the welcome screens' composables again with updated change flags;
 * [classId] selects which screen.
 */
class SignInViewRecomposeLambda(
    @JvmField val navController: NavController,
    @JvmField val changed: Int,
    @JvmField val classId: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(a: Any?, b: Any?): Any? {
        // The first argument must be a Composer and the second is ignored; any other type throws
        // ClassCastException.
        val composer = a as Composer
        when (classId) {
            0 -> {
                // ORing 1 sets the lowest bit of changed before Updater.updateChangedFlags adjusts
                // it; for example, 6 becomes 7. Every branch applies this same step.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                Dimension.SignInView(navController, composer, updateChangedFlags)
                return Unit.INSTANCE
            }
            1 -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                ExceptionsKt.SplashScreenView(navController, composer, updateChangedFlags)
                return Unit.INSTANCE
            }
            2 -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                UnsignedKt.EmailPasswordView(navController, composer, updateChangedFlags)
                return Unit.INSTANCE
            }
            else -> {
                // Any classId other than 0, 1 or 2, including negative values, reaches
                // WelcomeView.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                RangesKt.WelcomeView(navController, composer, updateChangedFlags)
                return Unit.INSTANCE
            }
        }
    }
}
