/*
 * One TextWatcher shared by several screens, where the constructor's kind number picks how target
 * is cast and updated. Kind 2 acts in afterTextChanged, trimming and counting chat input. Every
 * other kind acts in onTextChanged on each edit: toggling a button, refining a bundle filter,
 * fetching search suggestions, switching header toolbar search icons or passing the text to a
 * genre presenter callback.
 */
package com.soldavo.android.ui.fragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.soldavo.android.controller.SearchControllerImpl

import com.soldavo.android.R
import com.soldavo.android.controller.BrowseMoreBingePassBundleControllerImpl
import com.soldavo.android.ui.widget.HeaderToolbar

import com.soldavo.android.ui.recyclerview.v2.presenter.GenreCarouselPresenter

// targetKind selects the target: 0 submit button, 1 bundle filter, 2 chat input, 3 search, 4 header toolbar, else genre search
class SubmitFeedbackTextWatcher(private val targetKind: Int, private val target: Any) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        when (targetKind) {
            2 -> updateChatCharacterCount(s)
            else -> return
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // target is cast with as for the chosen kind, so pairing a kind with the wrong target type
        // throws ClassCastException on the first edit.
        when (targetKind) {
            0 -> if (TextUtils.isEmpty(s)) {
                val view = target as View
                view.isClickable = false
                view.setBackgroundResource(R.drawable.bubble_bg_primary_light)
            } else {
                val view = target as View
                view.isClickable = true
                view.setBackgroundResource(R.drawable.bubble_bg_primary)
            }
            // A null s is skipped; otherwise each edit refines with the whole current text and the
            // fragment's current filters.
            1 -> if (s != null) {
                val fragment = target as BrowseMoreBingePassBundleFragment
                (fragment.controller as BrowseMoreBingePassBundleControllerImpl).refine(1, s.toString(), fragment.currentFilters, true)
            }
            2 -> return
            3 -> {
                val fragment = target as SearchFragment
                (fragment.controller as SearchControllerImpl).fetchSearchSuggestions(s.toString())
            }
            4 -> {
                val toolbar = target as HeaderToolbar
                // A null s goes to the else branch, which shows the back and clear buttons; both
                // branches set the same left search drawable.
                if ((s != null) && (s.length == 0)) {
                    toolbar.searchBackIcon.visibility = View.GONE
                    toolbar.searchClearButton.visibility = View.GONE
                    toolbar.searchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_toolbar, 0, 0, 0)
                } else {
                    toolbar.searchBackIcon.visibility = View.VISIBLE
                    toolbar.searchClearButton.visibility = View.VISIBLE
                    toolbar.searchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_toolbar, 0, 0, 0)
                }
            }
            else -> {
                ((target as GenreCarouselPresenter).onGenreClicked as (String, Boolean) -> Unit).invoke(s?.toString() ?: "", false)
            }
        }
    }

    private fun updateChatCharacterCount(s: Editable?) {
        if (s == null) {
            return
        }
        // Example: 260 characters gives -10, which triggers the trim below; exactly 250 gives 0
        // and a red count label.
        val remaining = 250 - s.length

        val chatAssistantFragment = target as ChatAssistantFragment

        chatAssistantFragment.remainingCharacters = remaining
        // setText notifies the field's TextWatchers, so when this watcher is on input, a second
        // pass at 250 characters updates the label and send button.
        if (chatAssistantFragment.remainingCharacters < 0) {
            // trim the input back to the 250 character limit
            chatAssistantFragment.input.setText(s.subSequence(0, 250))
            chatAssistantFragment.input.setSelection(250)
        } else {
            chatAssistantFragment.characterLimitTextView.text = chatAssistantFragment.getString(R.string.multiple_characters_remaining_message, chatAssistantFragment.remainingCharacters)
            chatAssistantFragment.characterLimitTextView.setTextColor(if (chatAssistantFragment.remainingCharacters == 0) chatAssistantFragment.redCharCountColor else chatAssistantFragment.charCountColor)
            // Send is enabled only when the field has text, since 250 remaining means an empty
            // field.
            chatAssistantFragment.sendButton.isEnabled = (chatAssistantFragment.remainingCharacters != 250)
            chatAssistantFragment.sendButton.backgroundTintList = if (chatAssistantFragment.sendButton.isEnabled) chatAssistantFragment.originalSendColor else chatAssistantFragment.disabledSendColor
        }
    }
}
