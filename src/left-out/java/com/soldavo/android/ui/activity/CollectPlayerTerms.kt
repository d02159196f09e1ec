/*
 * Collects the view model's UI state only while the activity is at least resumed, and hands each
 * state to a `RippleNode$onAttach$1$1` collector built with the dialogs use case and the view
 * model.
 */
package com.soldavo.android.ui.activity

import androidx.compose.material.ripple.`RippleNode$onAttach$1$1`
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.feature.termsofuse.PlayerTermsViewModel

internal suspend fun collectPlayerTerms(
        viewModel: PlayerTermsViewModel,
        baseActivity: BaseActivity,
        displayTermsDialogsUseCase: DisplayTermsDialogsUseCase
) {
    with(viewModel) {
        // flowWithLifecycle stops the upstream collection when the activity drops below RESUMED
        // and restarts it on resume, so this call suspends until the calling coroutine is
        // cancelled.
        uiState
                .flowWithLifecycle(baseActivity.lifecycle, Lifecycle.State.RESUMED)
                .collect(
                        `RippleNode$onAttach$1$1`(2, displayTermsDialogsUseCase, viewModel)
                )
    }
}
