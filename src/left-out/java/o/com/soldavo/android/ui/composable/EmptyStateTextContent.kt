/*
 * Draws one line of empty-state text when called with a Composer and an Int. With classId 0 it
 * uses the large heading style, and with any other value the medium style; both get the stored
 * text, modifier and change flags with the lowest bit set.
 */
package o.com.soldavo.android.ui.composable

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import kotlin.Unit
import kotlin.jvm.functions.Function2
import com.soldavo.android.ui.uiutils.UuidKt

class EmptyStateTextContent(private val text:String?, private val modifier:Modifier?, private val changed:Int, private val classId:Int):Function2<Any?, Any?, Any?>
{
    public override fun invoke(p1:Any?, p2:Any?):Any?
    {
        val kind = this.classId
        val composer = p1 as Composer
        (p2 as Int).javaClass
        when (kind)
        {
            0 ->
            {
                UuidKt.HeadingLargeTextView(text, modifier, composer, Updater.updateChangedFlags(changed or 1))
                return Unit.INSTANCE
            }

            else ->
            {
                UuidKt.MediumTextView(text, modifier, composer, Updater.updateChangedFlags(changed or 1))
                return Unit.INSTANCE
            }
        }
    }
}
