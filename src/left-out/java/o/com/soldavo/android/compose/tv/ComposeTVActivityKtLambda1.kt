/*
 * Holds a deferred call to one of six composable views, with the changed flags stored in `f$0`,
 * and picks the view by `$r8$classId`. Ids 0 to 4 map to fixed calls, and any other id falls
 * through to UnsignedKt.AuthWarning.
 */
package o.com.soldavo.android.compose.tv

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.google.common.base.Ascii
import kotlin.Unit
import com.soldavo.android.ui.toolkit.UnsignedKt
import kotlin.jvm.functions.Function2
import kotlin.time.DurationKt
import okhttp3.Headers
import org.jsoup.Jsoup

class `ComposeTVActivityKt$$ExternalSyntheticLambda1` : Function2 {
    @JvmField
    val `$r8$classId`: Int

    @JvmField
    val `f$0`: Int

    constructor(i: Int) {
        `$r8$classId` = 1
        val lambda1: ComposableLambdaImpl = `ComposableSingletons$ComposeTVActivityKt`.lambda_1
        `f$0` = i
    }

    /**
     * Takes the flags first and the id second.
     */
    constructor(i: Int, i1: Int) {
        `$r8$classId` = i1
        `f$0` = i
    }

    override fun invoke(o1: Any?, o2: Any?): Any? {
        val unit = Unit.INSTANCE
        val changed = `f$0`
        val composer = o1 as Composer?
        o2 as Int
        when (`$r8$classId`) {
            // Each branch sets bit 0 on the stored flags before passing them to
            // updateChangedFlags, so stored flags of 0 reach the view as updateChangedFlags(1).
            0 -> Jsoup.ScaffoldView(composer, Updater.updateChangedFlags(changed or 1))
            1 -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val lambda1: ComposableLambdaImpl = `ComposableSingletons$ComposeTVActivityKt`.lambda_1
                Jsoup.AppContainerView(composer, updateChangedFlags)
            }
            2 -> Ascii.LoadingView(composer, Updater.updateChangedFlags(changed or 1))
            3 -> DurationKt.ErrorView(composer, Updater.updateChangedFlags(changed or 1))
            4 -> Headers.Companion.ErrorView(composer, Updater.updateChangedFlags(changed or 1))
            else -> UnsignedKt.AuthWarning(composer, Updater.updateChangedFlags(changed or 1))
        }
        return unit
    }
}
