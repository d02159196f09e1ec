/*
 * Watches the library name field and its IME search action. Each text change cancels the shared
 * SettingsFragmentCountDownTimer. When the text is non-empty and no library is selected yet,
 * afterTextChanged restarts the timer, so its search runs only once typing pauses. The search key
 * skips the delay: it hides the keyboard, clears the results and searches at once if the text has
 * at least three characters.
 */
package com.soldavo.android.ui.fragment

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.soldavo.android.adapter.LibraryListAdapter
import com.soldavo.android.task.BlurImageTask

class SettingsFragmentTextChangedListener(val fragment: SettingsFragment) : TextWatcher, TextView.OnEditorActionListener {
    /**
     * The latest field text, which the timer reads when it finishes.
     */
    var query = ""
    val countDownTimer: CountDownTimer = SettingsFragmentCountDownTimer(this)

    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            query = s.toString()
        }
        if (!TextUtils.isEmpty(s) && (fragment.selectedLibrary == null)) {
            countDownTimer.start()
        }
    }

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            try {
                fragment.inputMethodManager.hideSoftInputFromWindow(fragment.libraryName.windowToken, 0)
            } catch (e: Throwable) {
                // ignore
            }
            (fragment.libraryName.adapter as LibraryListAdapter?)?.clear()
            val query = fragment.libraryName.text.toString()
            if (!TextUtils.isEmpty(query) && (query.length >= 3)) {
                BlurImageTask(fragment, query).execute()
            }
            return true
        }
        return false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // TextWatcher calls this before afterTextChanged for the same edit, so the restart there
        // always begins a fresh one-second delay.
        countDownTimer.cancel()
    }
}
