package com.soldavo.android.ui.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** Collects chat state while the view is resumed and clears the one-shot flags once loading ends. */
suspend fun ChatAssistantFragment.observeChatState() {
    // Collection is cancelled when the view drops below RESUMED and restarted on each resume.
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        controller.state.collect { state ->
            onDataLoaded(state)

            // Flags clear after onDataLoaded, so that call still sees them set for the state
            // ending loading.
            if (isReturnFromTitleDetail && state.loading == false) {
                isReturnFromTitleDetail = false
            }
            if (isPlayAction && state.loading == false) {
                isPlayAction = false
            }
        }
    }
}
