package com.soldavo.android.ui.ebook.presenter.fixed

import com.soldavo.android.bean.ebook.Page
import com.soldavo.android.bean.ebook.Spread

/**
 * Controls loading, connection and readiness of one displayed spread.
 */
interface ViewController {

  /**
   * Returns the current page being displayed
   */
  fun getCurrentPage(): Page?

  fun load(spread: Spread)

  fun connect()

  fun isViewReady(): Boolean

  fun loadNextPage(): Boolean

  fun disconnect()

}
