/*
 * Handles the keyboard search action for two kinds of box. classId 1 casts first to
 * ReflowableEbookSearchFragment and second to EditText, runs performSearch, and returns false. Any
 * other classId reads first as an EditText and passes non-blank text with true to the
 * GenreCarouselPresenter's onGenreClicked, returning true.
 */
package com.soldavo.android.ui.fragment

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookSearchFragment

import com.soldavo.android.ui.recyclerview.v2.presenter.GenreCarouselPresenter

// Editor action listener shared by several search boxes; classId picks the handler.
class SearchFieldEditorActionListener(classId: Int, first: Any, second: Any) : TextView.OnEditorActionListener {
    val classId: Int
    val first: Any
    val second: Any
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (classId) {
            1 -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((first) as ReflowableEbookSearchFragment).performSearch((second as EditText).text.toString())
                }
                // Returning false leaves the action unconsumed, so the view's default handling
                // still runs.
                return false
            }
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val text = (first as EditText).text?.toString()
            // Null or blank text is ignored, but the action is still reported as handled.
            if (!text.isNullOrBlank()) {
                ((second as GenreCarouselPresenter).onGenreClicked as (String, Boolean) -> Unit).invoke(text, true)
            }
        }
        return true
    }

    init {
        this.classId = classId
        this.first = first
        this.second = second
    }
}
