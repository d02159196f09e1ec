/*
 * Collects favorite-change results while the view is RESUMED; repeatOnLifecycle cancels collection
 * when the view drops below that state, restarts it on return, and keeps this call suspended until
 * the view lifecycle is destroyed. A failure leaves the position and the list untouched.
 */
package com.soldavo.android.ui.fragment

import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import com.soldavo.android.R
import com.soldavo.android.controller.FavoriteChangeResult

/** Reacts to favorite changes while the view is resumed: scrolls, notifies and refreshes the list. */
suspend fun ChatAssistantFragment.observeFavoriteChanges() {
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        controller.favoriteChangeStatus.collect { result ->
            when (result) {
                is FavoriteChangeResult.Success -> {
                    val isFavorite = result.isFavorite
                    val title = result.responseTitle

                    // Both branches set the position and scroll in the same way; only the toast
                    // text differs.
                    if (isFavorite) {
                        currentPosition = getToggledTitle(getAllItems(), title)
                        scrollToSelectedItemOrLastUserMessage()
                        Toast.makeText(context, R.string.favorite_added, Toast.LENGTH_SHORT).show()
                    } else {
                        currentPosition = getToggledTitle(getAllItems(), title)
                        scrollToSelectedItemOrLastUserMessage()
                        Toast.makeText(context, R.string.favorite_removed, Toast.LENGTH_SHORT).show()
                    }

                    // Runs after the toast for added and removed alike, using the same title that
                    // set the position.
                    updateList(title)
                }

                is FavoriteChangeResult.Failure -> {
                    // Show error message and do not update list
                    Toast.makeText(context, getString(R.string.generic_error), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
