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

/**
 * Writes a value for a script in a javascript: URL: every character but ASCII letters and digits
 * becomes a \uXXXX escape, so quotes, backslashes and '%' reach the page as written.
 */
internal fun jsEscape(value: String?): String {
  val sb = StringBuilder()
  for (c in value.toString()) {
    if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9')) sb.append(c)
    else sb.append(String.format("\\u%04x", c.toInt()))
  }
  return sb.toString()
}
