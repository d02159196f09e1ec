/*
 * Restart lambda that calls a splash composable again with the captured text. It uses
 * ShowSplashScreen when classId is 0 and GenericPlaceholderView otherwise, and it always returns
 * Unit.
 */
package o.com.soldavo.android.compose.tv.splash

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import kotlin.ExceptionsKt
import kotlin.Unit
import kotlin.collections.SetsKt
import kotlin.jvm.functions.Function2

/**
 * Recomposition lambda: [classId] 0 recomposes the splash screen,
 * any other value the generic placeholder view.
 */
class SplashScreenLambda(
    val text: String,
    val changed: Int,
    val classId: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composerValue: Any?, flagsValue: Any?): Any? {
        val id = classId
        val composer = composerValue as Composer
        when (id) {
            0 -> {
                // The flagsValue argument is ignored: the stored changed flags get their lowest
                // bit set and pass through Updater.updateChangedFlags, so changed 0 becomes 1
                // before that call.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                ExceptionsKt.ShowSplashScreen(text, composer, updateChangedFlags)
            }
            else -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                SetsKt.GenericPlaceholderView(text, composer, updateChangedFlags)
            }
        }
        return Unit
    }
}
