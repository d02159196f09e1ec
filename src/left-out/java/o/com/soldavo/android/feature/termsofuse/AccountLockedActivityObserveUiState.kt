/*
 * Collects UI states only while the activity is at least RESUMED and hands each one to the
 * collector's dialog branch (id 0); collection restarts on each resume.
 */
package o.com.soldavo.android.feature.termsofuse

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import com.soldavo.android.feature.termsofuse.AccountLockedActivity

internal suspend fun AccountLockedActivity.observeUiState() {
    viewModel.uiState
        .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
        .collect(
            AccountLockedActivityCollector(
                this,
                0
            )
        )
}
