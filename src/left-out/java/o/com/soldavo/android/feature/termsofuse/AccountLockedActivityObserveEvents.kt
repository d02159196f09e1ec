/*
 * Collects view-model events only while the activity is at least RESUMED and hands each one to the
 * collector's event branch (id 1); leaving that state cancels collection.
 */
package o.com.soldavo.android.feature.termsofuse

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import com.soldavo.android.feature.termsofuse.AccountLockedActivity

internal suspend fun AccountLockedActivity.observeEvents() {
    viewModel.events
        .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
        .collect(
            AccountLockedActivityCollector(
                this,
                1
            )
        )
}
