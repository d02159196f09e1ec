/*
 * Collects the fragment's chat assistant state while its view is resumed, restarting on each
 * resume and suspending until the view is destroyed.
 */
package com.soldavo.android.ui.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ChatAssistantViewCreatedCollector(private val fragment: ChatAssistantFragment) {

    suspend fun collect() {
        fragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            fragment.collectChatAssistantState()
        }
    }
}
