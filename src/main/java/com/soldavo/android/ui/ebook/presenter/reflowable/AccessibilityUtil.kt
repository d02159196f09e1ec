/*
 * An empty class whose companion object has no members or behavior.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

class AccessibilityUtil() {

  companion object

}
