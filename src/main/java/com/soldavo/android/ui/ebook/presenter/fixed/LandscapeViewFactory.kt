/*
 * Picks the landscape spread view for the runtime's viewport: a wide viewport gets
 * LandscapeWideReaderView, with dividers above and below, and any other gets the
 * LandscapeTallReaderView row. Both take the same arguments and load the spread when they are
 * built.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.Context
import android.view.View
import com.soldavo.android.bean.ebook.FixedLayoutRuntime
import com.soldavo.android.bean.ebook.Spread

internal class LandscapeViewFactory(private val context: Context, private val runtime: FixedLayoutRuntime,
                                    private val tapCallback: () -> Unit) : ViewFactory {

    override fun newInstance(listener: EventListener, spread: Spread, index: Int): View {
        return when {
            runtime.displayMetrics.wideViewPort -> {
                LandscapeWideReaderView(context, listener, runtime, spread, index, tapCallback)
            }
            else -> {
                LandscapeTallReaderView(context, listener, runtime, spread, index, tapCallback)
            }
        }
    }

}
