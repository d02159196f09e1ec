/*
 * Provides a saved-state owner whose lifecycle is set to RESUMED and whose registry is restored
 * from an empty Bundle. Consumers can therefore register and read saved state without a real
 * activity.
 */
package com.soldavo.android.compose.tooling

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.internal.SavedStateRegistryImpl
import coil.decode.`BitmapFactoryDecoder$$ExternalSyntheticLambda2`

/** A simple fake [SavedStateRegistryOwner] for @Preview purposes */
class FakeSavedStateRegistryOwner : SavedStateRegistryOwner {
    val lifecycleRegistry = LifecycleRegistry(this, false)

    private val controller: SavedStateRegistryController =
        SavedStateRegistryController(
            SavedStateRegistryImpl(this, `BitmapFactoryDecoder$$ExternalSyntheticLambda2`(13, this))
        ).apply { performRestore(Bundle()) }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun getSavedStateRegistry(): SavedStateRegistry =
        controller.savedStateRegistry

    /**
     * This block runs after the property initializers above. performRestore therefore happens
     * while the lifecycle is still INITIALIZED, which the controller requires; moving this block
     * earlier would break that.
     */
    init {
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED)
    }
}
