/*
 * Collects player-terms events from the view model while the activity is resumed. Each event goes
 * to a collector given the view model, the terms use case, the activity and the snackbar anchor.
 */
package com.soldavo.android.ui.activity

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.feature.termsofuse.PlayerTermsViewModel

internal suspend fun AudiobookPlayerActivity.observePlayerTerms(
    viewModel: PlayerTermsViewModel,
    displayTermsDialogsUseCase: DisplayTermsDialogsUseCase,
    activity: AudiobookPlayerActivity,
    snackbarAnchor: View
) {
    // Collection stops when the lifecycle drops below RESUMED and restarts on return.
    viewModel.events.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collect(
        `MusicPlayerActivity$onCreate$$inlined$observePlayerTerms$1$1`(
            viewModel,
            displayTermsDialogsUseCase,
            activity,
            snackbarAnchor,
            this@observePlayerTerms,
            1
        )
    )
}
