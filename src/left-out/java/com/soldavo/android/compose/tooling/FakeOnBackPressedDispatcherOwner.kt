/*
 * Gives previews an OnBackPressedDispatcherOwner whose lifecycle is the registry held by the
 * adapter's FakeSavedStateRegistryOwner, so both owners report the same state.
 */
package com.soldavo.android.compose.tooling

import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.compose.ui.tooling.ComposeViewAdapter
import androidx.lifecycle.Lifecycle

/** A simple fake [OnBackPressedDispatcherOwner] for @Preview purposes */
class FakeOnBackPressedDispatcherOwner(private val adapter: ComposeViewAdapter) :
    OnBackPressedDispatcherOwner {
    /**
     * Created with no fallback, so a back press with no enabled callback does nothing.
     */
    private val onBackPressedDispatcher = OnBackPressedDispatcher(null)
    override fun getLifecycle(): Lifecycle = adapter.FakeSavedStateRegistryOwner.lifecycleRegistry

    override fun getOnBackPressedDispatcher(): OnBackPressedDispatcher = onBackPressedDispatcher
}
