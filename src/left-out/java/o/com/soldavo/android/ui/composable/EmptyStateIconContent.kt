/*
 * Draws the empty-state icon when called with a Composer and an Int, passing the stored icon
 * resource, adjusted change flags and modifier on to EmptyStateIcon.
 */
package o.com.soldavo.android.ui.composable

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import kotlin.Unit
import kotlin.jvm.functions.Function2
import com.soldavo.android.ui.uiutils.UuidKt

class EmptyStateIconContent(private val iconResource: Int, private val changed: Int, private val modifier: Modifier?) : Function2<Any?, Any?, Any?>
{
    public override fun invoke(p1: Any?, p2: Any?): Any?
    {
        val composer = p1 as Composer
        (p2 as Int).javaClass
        // changed or 1 sets the lowest flag bit before updateChangedFlags, so a changed value of 4
        // is passed on as 5.
        UuidKt.EmptyStateIcon(iconResource, Updater.updateChangedFlags(changed or 1), composer, modifier)
        return Unit.INSTANCE
    }
}
