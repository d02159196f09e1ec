package com.soldavo.android.ui.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** Forwards action results to the fragment while the view is resumed. */
suspend fun ChatAssistantFragment.observeActionResult() {
    // Collection is cancelled below RESUMED and restarted when the view resumes.
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        controller.actionResult.collect { result ->
            onActionResult(result)
        }
    }
}
