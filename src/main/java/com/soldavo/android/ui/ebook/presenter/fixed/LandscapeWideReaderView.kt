/*
 * Lays out one two-page spread for the wide-viewport landscape case in a RelativeLayout. The left
 * page web view is centered vertically, the right one sits to its right, and dividers span the
 * full width above and below the pages. All of these positioning rules depend on the left view's
 * id. As in the tall layout, a LandscapeViewController loads the spread while the view is being
 * built, and dispatchDraw applies the zoom scale from zoomAndTapHelper.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import com.soldavo.android.R
import com.soldavo.android.bean.ebook.FixedLayoutRuntime
import com.soldavo.android.bean.ebook.Spread

internal class LandscapeWideReaderView(
        context: Context,
        listener: EventListener,
        runtime: FixedLayoutRuntime,
        spread: Spread,
        index: Int,
        tapCallback: () -> Unit
) : RelativeLayout(context), ReaderView {

    private val zoomAndTapHelper = ZoomAndTapHelper(this@LandscapeWideReaderView, tapCallback)

    private val left: WebView
    private val right: WebView

    override val viewController: ViewController

    init {
        val dimenLandscapeDividerWidth = context.resources.getDimensionPixelSize(R.dimen.fixed_layout_divider_width)
        val webViewPortraitParams = RelativeLayout.LayoutParams(runtime.displayMetrics.width, runtime.displayMetrics.height)

        webViewPortraitParams.addRule(RelativeLayout.CENTER_VERTICAL)
        left = FixedLayoutWebView(context).apply {
            // The right view and both dividers refer to this id in their rules.
            id = R.id.fixed_layout_web_view_left
            layoutParams = webViewPortraitParams
        }
        addView(left)

        // A separate params object is needed, because adding RIGHT_OF to the left view's params
        // would make the left view refer to itself.
        val rightWebViewPortraitParams = RelativeLayout.LayoutParams(runtime.displayMetrics.width, runtime.displayMetrics.height)
        rightWebViewPortraitParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightWebViewPortraitParams.addRule(RelativeLayout.RIGHT_OF, R.id.fixed_layout_web_view_left)
        right = FixedLayoutWebView(context).apply {
            layoutParams = rightWebViewPortraitParams
        }
        addView(right)

        addView(
                View(context).apply {
                    // The divider width dimension serves here as the divider's height; the divider
                    // spans the full width and sits above the left page.
                    val topLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimenLandscapeDividerWidth)
                    topLayoutParams.addRule(RelativeLayout.ABOVE, R.id.fixed_layout_web_view_left)
                    layoutParams = topLayoutParams
                    setBackgroundResource(R.drawable.fixed_layout_page_divider_top)
                }
        )

        addView(
                View(context).apply {
                    val bottomLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimenLandscapeDividerWidth)
                    // Same thickness, placed below the left page; since both pages share height
                    // and vertical centering, it also sits below the right page.
                    bottomLayoutParams.addRule(RelativeLayout.BELOW, R.id.fixed_layout_web_view_left)
                    layoutParams = bottomLayoutParams
                    setBackgroundResource(R.drawable.fixed_layout_page_divider_bottom)
                }
        )

        viewController = LandscapeViewController(listener, left, right, runtime, index)
        viewController.load(spread)
    }

    /**
     * Same scaled drawing as the other reader views: save and restore limit the zoom to the
     * children drawn in this pass.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        canvas?.save()
        canvas?.scale(zoomAndTapHelper.scaleFactor, zoomAndTapHelper.scaleFactor, zoomAndTapHelper.pivotX, zoomAndTapHelper.pivotY)
        super.dispatchDraw(canvas)
        canvas?.restore()
    }

}
