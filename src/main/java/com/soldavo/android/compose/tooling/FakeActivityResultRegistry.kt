/*
 * Supplies an ActivityResultRegistry for previews in which every launch fails. onLaunch calls
 * error, which throws IllegalStateException saying launch is not supported.
 */
package com.soldavo.android.compose.tooling

import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat

/** A simple fake [ActivityResultRegistry] for @Preview purposes */
class FakeActivityResultRegistry : ActivityResultRegistry() {
    override fun <I : Any?, O : Any?> onLaunch(
        requestCode: Int,
        contract: ActivityResultContract<I, O>,
        input: I,
        options: ActivityOptionsCompat?,
    ) {
        error("Calling launch() is not supported in Preview")
    }
}
