/*
 * Gives holders of a reader view the controller that loads its spread.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

interface ReaderView {

  val viewController: ViewController

}
