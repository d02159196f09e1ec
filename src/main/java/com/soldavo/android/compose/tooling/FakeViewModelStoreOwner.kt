/*
 * Gives previews a ViewModelStoreOwner with its own ViewModelStore, created once per instance.
 */
package com.soldavo.android.compose.tooling

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class FakeViewModelStoreOwner : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()
}
