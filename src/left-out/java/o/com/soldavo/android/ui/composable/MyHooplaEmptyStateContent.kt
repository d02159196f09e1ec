/*
 * Re-invokes MyHooplaEmptyState as a Compose content function taking (Composer, Int). invoke
 * passes the nine stored arguments and the composer through unchanged, except changed, whose low
 * bit is set through Updater.updateChangedFlags.
 */
package o.com.soldavo.android.ui.composable

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import com.soldavo.android.ui.uiutils.UuidKt

/**
 * Holds every argument of MyHooplaEmptyState so it can be called again with the same values.
 */
class MyHooplaEmptyStateContent(
    private val title: String?,
    private val subtitle: String?,
    private val buttonText: String?,
    private val imageRes: Int?,
    private val items: List<Any?>?,
    private val onClick: Function1<Any?, Any?>?,
    private val modifier: Modifier?,
    private val changed: Int,
    private val flags: Int
) : Function2<Any?, Any?, Any?>
{
    public override fun invoke(p1: Any?, p2: Any?): Any
    {
        // p1 must be a Composer and p2 an Int, or the cast throws ClassCastException; the Int's
        // value is otherwise unused.
        val composer = p1 as Composer
        (p2 as Int).javaClass
        UuidKt.MyHooplaEmptyState(
            title,
            subtitle,
            buttonText,
            imageRes,
            items,
            onClick,
            modifier,
            composer,
            Updater.updateChangedFlags(changed or 1),
            flags)
        return Unit.INSTANCE
    }
}
