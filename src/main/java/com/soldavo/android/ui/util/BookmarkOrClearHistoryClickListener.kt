/*
 * Click listener that switches on actionId to open a genre browser, report a bookmark choice, or
 * confirm clearing borrowing history. Nothing is checked when the listener is built. Every cast
 * happens inside onClick, so a mismatch between first, second and actionId only shows up on tap.
 */
package com.soldavo.android.ui.util

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.soldavo.android.util.gson.AlertDialogs
import com.soldavo.android.R
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.ui.ebook.presenter.reflowable.BookmarkListItem
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookNavigationFragment
import com.soldavo.android.ui.fragment.BorrowingHistoryFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost

/**
 * There are three behaviours keyed by actionId, each requiring specific types for first and second.
 * A wrong pair throws ClassCastException on click.
 */
class BookmarkOrClearHistoryClickListener(
    @JvmField val first: Any,
    @JvmField val second: Any,
    @JvmField val actionId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionId) {
            0 -> {
                // GENRE
                (first as FragmentHost).addFragment(FragmentFactory.newBrowseGenreFragment((second as GenreSummary).genreId, null))
            }
            // The casts still run first, but if the navigation fragment's callback is null the tap
            // does nothing more.
            1 -> {
                // BOOKMARK
                (first as ReflowableEbookNavigationFragment).callback
                    ?.onBookmarkSelected((second as BookmarkListItem))
            }
            else -> {
                // CLEAR HISTORY
                val fragment = second as BorrowingHistoryFragment
                // Any id other than 0 or 1 lands here, so first must be a View whose context can
                // show a dialog, and second must be the history fragment.
                val context = (first as View).context
                val builder = AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.clear_history_title))
                    .setMessage(context.getString(R.string.clear_history_message))
                    .setPositiveButton(context.getString(R.string.clear_history_button)) { _, _ -> fragment.onClearHistory() }
                    .setNegativeButton(R.string.cancel_button_label) { dialog, _ -> dialog.dismiss() }
                // History is cleared only from the positive button, and Cancel just dismisses. The
                // dialog is shown through AlertDialogs.safeShow, not builder.show().
                AlertDialogs.safeShow(builder)
            }
        }
    }
}
