/*
 * Lays out one two-page spread for the non-wide landscape case as a centered horizontal row: a
 * left divider, the left page web view, the right page web view and a right divider. Both web
 * views are handed to a LandscapeViewController, which loads the spread while the view is being
 * built. dispatchDraw scales everything by the zoom values kept in zoomAndTapHelper.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import com.soldavo.android.R
import com.soldavo.android.bean.ebook.FixedLayoutRuntime
import com.soldavo.android.bean.ebook.Spread

internal class LandscapeTallReaderView(
        context: Context,
        listener: EventListener,
        runtime: FixedLayoutRuntime,
        spread: Spread,
        index: Int,
        tapCallback: () -> Unit
) : LinearLayout(context), ReaderView {

    /**
     * Its scaleFactor and pivot values are read on every dispatchDraw.
     */
    private val zoomAndTapHelper = ZoomAndTapHelper(this@LandscapeTallReaderView, tapCallback)

    private val left: WebView
    private val right: WebView

    override val viewController: ViewController

    init {
        val dimenLandscapeDividerWidth = context.resources.getDimensionPixelSize(R.dimen.fixed_layout_divider_width)
        // Both web views share this one params object, so each page gets the runtime display width
        // and height, and the row is two page widths plus two divider widths wide.
        val webViewPortraitParams = LinearLayout.LayoutParams(runtime.displayMetrics.width, runtime.displayMetrics.height)

        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER

        addView(
                View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(dimenLandscapeDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    setBackgroundResource(R.drawable.fixed_layout_page_divider_left)
                }
        )

        left = FixedLayoutWebView(context).apply { layoutParams = webViewPortraitParams }
        addView(left)
        right = FixedLayoutWebView(context).apply { layoutParams = webViewPortraitParams }
        addView(right)

        addView(
                View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(dimenLandscapeDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    setBackgroundResource(R.drawable.fixed_layout_page_divider_right)
                }
        )

        // The controller is built only after both web views exist, and load starts fetching the
        // spread's pages straight away.
        viewController = LandscapeViewController(listener, left, right, runtime, index)
        viewController.load(spread)
    }

    /**
     * save and restore confine the scale to this pass, so a factor of 2 about a pivot draws the
     * children twice as large around that point without affecting later drawing.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        canvas?.save()
        canvas?.scale(zoomAndTapHelper.scaleFactor, zoomAndTapHelper.scaleFactor, zoomAndTapHelper.pivotX, zoomAndTapHelper.pivotY)
        super.dispatchDraw(canvas)
        canvas?.restore()
    }

}
