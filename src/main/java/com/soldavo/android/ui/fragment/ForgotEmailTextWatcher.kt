/*
 * Reacts to each finished edit of the library search field: empty text reports no results, and any
 * other text resets the selection and starts a search.
 */
package com.soldavo.android.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.soldavo.android.controller.registration.MessageType

class ForgotEmailTextWatcher(private val fragment: ForgotEmailFragment) : TextWatcher {
  override fun afterTextChanged(editable: Editable?) {
    // Empty text returns here, so the selection is left as it was and no search runs.
    if (editable != null && editable.isEmpty()) {
      fragment.onNoLibrariesFound(MessageType.NO_MESSAGE)
      return
    }
    fragment.progress?.visibility = View.GONE
    fragment.setSelectedLibrary(null, -1)
    fragment.callback?.searchForLibraries(editable.toString(), true)
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
