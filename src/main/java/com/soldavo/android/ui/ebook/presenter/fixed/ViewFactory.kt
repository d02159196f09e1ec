/*
 * Creates the view for one spread, given the listener and that spread's index.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.view.View
import com.soldavo.android.bean.ebook.Spread

interface ViewFactory {
  fun newInstance(listener: EventListener, spread: Spread, index: Int): View
}
