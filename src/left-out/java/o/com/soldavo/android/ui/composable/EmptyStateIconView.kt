/*
 * Builds and refreshes the framed image shown in an empty state. With classId 0, invoke takes a
 * Context and returns a new FrameLayout that holds one ImageView. With any other classId, it takes
 * such a frame, reapplies the stored padding and image, and returns Unit. A frame must come from
 * the building branch before the updating branch can use it.
 */
package o.com.soldavo.android.ui.composable

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.soldavo.android.R
import kotlin.Unit
import kotlin.jvm.functions.Function1
import androidx.core.content.ContextCompat

class EmptyStateIconView(private val paddingHorizontal: Int, private val paddingVertical: Int, private val imageResource: Int, private val classId: Int) : Function1<Any?, Any?>
{
    public override fun invoke(p1: Any?): Any?
    {
        when (classId)
        {
            // Creates the icon frame for a context
            0 ->
            {
                val context = p1 as Context
                val layout = FrameLayout(context)
                layout.setBackground(ContextCompat.getDrawable(context, R.drawable.empty_state_icon_bg))
                AppCompatImageView(context).also {
                    // -1 is MATCH_PARENT for width and height, so the image view fills the whole
                    // frame and the padding sets the inset around the picture.
                    it.setLayoutParams(FrameLayout.LayoutParams(-1, -1))
                    it.setScaleType(ImageView.ScaleType.FIT_CENTER)
                    it.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                    it.setImageResource(imageResource)
                    layout.addView(it)
                }
                return layout
            }

            // Updates the image inside an existing icon frame
            else ->
            {
                val frame = p1 as FrameLayout
                // Child 0 must be the ImageView that the building branch added; if any other kind
                // of view sits at that index, this cast throws.
                val view = frame.getChildAt(0) as ImageView
                view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                view.setImageResource(imageResource)
                return Unit.INSTANCE
            }
        }
    }
}
