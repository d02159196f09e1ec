/*
 * Gives previews an ActivityResultRegistryOwner whose registry is a FakeActivityResultRegistry, so
 * any launch through it throws.
 */
package com.soldavo.android.compose.tooling

import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner

/** A simple fake [ActivityResultRegistryOwner] for @Preview purposes */
class FakeActivityResultRegistryOwner : ActivityResultRegistryOwner {
    override val activityResultRegistry: ActivityResultRegistry = FakeActivityResultRegistry()
}
