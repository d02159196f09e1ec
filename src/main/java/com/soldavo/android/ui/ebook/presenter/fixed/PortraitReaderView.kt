/*
 * Frames a single page web view between two dividers. When the viewport is wide it stacks them
 * vertically with dividers above and below; otherwise it forms a horizontal row with dividers left
 * and right. The view is wired to a PortraitViewController, but unlike the landscape views no
 * spread is passed in and load is not called here. dispatchDraw applies the zoom scale from
 * zoomAndTapHelper as the other reader views do.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import com.soldavo.android.R
import com.soldavo.android.bean.ebook.FixedLayoutRuntime

internal class PortraitReaderView(
        context: Context,
        listener: EventListener,
        runtime: FixedLayoutRuntime,
        index: Int,
        tapCallback: () -> Unit
) : LinearLayout(context), ReaderView {

    private val zoomAndTapHelper = ZoomAndTapHelper(this@PortraitReaderView, tapCallback)

    private val webView: WebView

    override val viewController: ViewController

    init {
        // The same dimension sets the dividers' height in the vertical case and their width in the
        // horizontal one.
        val dimenLandscapeDividerWidth = context.resources.getDimensionPixelSize(R.dimen.fixed_layout_divider_width)
        // In the horizontal case topDivider is the left divider and bottomDivider the right one.
        val topDivider = View(context)
        val bottomDivider = View(context)
        webView = FixedLayoutWebView(context).apply {
            layoutParams = LinearLayout.LayoutParams(runtime.displayMetrics.width, runtime.displayMetrics.height)
        }

        viewController = PortraitViewController(listener, webView, runtime, index)

        gravity = Gravity.CENTER
        when {
            runtime.displayMetrics.wideViewPort -> {
                orientation = LinearLayout.VERTICAL
                topDivider.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimenLandscapeDividerWidth)
                topDivider.setBackgroundResource(R.drawable.fixed_layout_page_divider_top)
                bottomDivider.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimenLandscapeDividerWidth)
                bottomDivider.setBackgroundResource(R.drawable.fixed_layout_page_divider_bottom)
            }
            else -> {
                orientation = LinearLayout.HORIZONTAL
                topDivider.layoutParams = LinearLayout.LayoutParams(dimenLandscapeDividerWidth, LayoutParams.MATCH_PARENT)
                topDivider.setBackgroundResource(R.drawable.fixed_layout_page_divider_left)
                bottomDivider.layoutParams = LinearLayout.LayoutParams(dimenLandscapeDividerWidth, LayoutParams.MATCH_PARENT)
                bottomDivider.setBackgroundResource(R.drawable.fixed_layout_page_divider_right)
            }
        }

        // This child order gives divider, page, divider in either orientation, centered by the
        // gravity set above.
        addView(topDivider)
        addView(webView)
        addView(bottomDivider)
    }

    /**
     * save and restore limit the zoom to this drawing pass.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        canvas?.save()
        canvas?.scale(zoomAndTapHelper.scaleFactor, zoomAndTapHelper.scaleFactor, zoomAndTapHelper.pivotX, zoomAndTapHelper.pivotY)
        super.dispatchDraw(canvas)
        canvas?.restore()
    }

}
