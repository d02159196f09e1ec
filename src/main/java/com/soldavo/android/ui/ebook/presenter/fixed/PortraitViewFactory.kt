/*
 * Builds a PortraitReaderView for each requested spread and index, all sharing one context,
 * runtime and tap callback. It calls load on the new view's controller at once, so the page starts
 * loading.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.Context
import android.view.View
import com.soldavo.android.bean.ebook.FixedLayoutRuntime
import com.soldavo.android.bean.ebook.Spread

class PortraitViewFactory(
  private val context: Context,
  private val runtime: FixedLayoutRuntime,
  private val tapCallback: () -> Unit
) : ViewFactory {

  override fun newInstance(listener: EventListener, spread: Spread, index: Int): View {
    return PortraitReaderView(context, listener, runtime, index, tapCallback).also { reader ->
      reader.viewController.load(spread)
    }
  }

}
