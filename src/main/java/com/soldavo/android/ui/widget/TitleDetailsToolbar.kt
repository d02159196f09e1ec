/*
 * A header view that inflates its own layout, shows a title, fades its title strip and shadow with
 * a scroll fraction, sends back-button taps to a callback that can be set at any time, and shows
 * or hides menu entries found by view id.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.soldavo.android.R

import kotlin.math.max
import kotlin.math.min

class TitleDetailsToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    var callback: Callback? = null
    private val whiteColor: Int = Color.WHITE
    private val primaryColor: Int = ContextCompat.getColor(context, R.color.header_tool_bar_color)
    private val titleTextView: TextView
    private val shadow: View
    fun setTitleText(title: String) {
        titleTextView.text = title
    }

    // Applies the alpha to the title's background and text colors and to the shadow
    fun setScrollAlpha(alpha: Float) {
        val a = (255f * alpha).toInt()
        // The alpha is scaled to 0–255, clamped, and shifted into the top byte over the color's
        // RGB bits. For example, 0.5 gives 127 (0x7F), and 1.2 gives 306, which is clamped to 255,
        // while the shadow gets the raw value.
        titleTextView.setBackgroundColor(min(255, max(0, a)) shl 24 or (primaryColor and 0x00ffffff))
        titleTextView.setTextColor(min(255, max(0, a)) shl 24 or (whiteColor and 0x00ffffff))
        shadow.alpha = alpha
    }

    /**
     * A missing id yields null and nothing happens; calling again for the same id replaces the
     * earlier click action.
     */
    fun showMenuItem(itemId: Int, action: () -> Unit) {
        try {
            findViewById<View?>(itemId).let {
                it?.visibility = VISIBLE
                it?.setOnClickListener { action.invoke() }
            }
        } catch (t: Throwable) {
        }
    }

    fun hideMenuItem(itemId: Int) {
        try {
            findViewById<View?>(itemId).let {
                it?.visibility = GONE
            }
        } catch (t: Throwable) {
        }
    }

    interface Callback {
        fun onBackPressed()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.title_details_toolbar, this)
        titleTextView = findViewById(R.id.toolbar_title)
        shadow = findViewById(R.id.toolbar_shadow)
        findViewById<View>(R.id.toolbar_back).setOnClickListener { callback?.onBackPressed() }
    }
}
