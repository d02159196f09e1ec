package com.soldavo.android.compose.tv

import androidx.compose.runtime.Composable
import com.soldavo.android.ui.toolkit.AuthWarning

// Restarts one of the TV activity's screens: 0 scaffold, 1 app container, 2 loading, otherwise the auth warning
class ComposeTVActivityScreen(val changedFlags: Int, val variant: Int) {

    /**
     * The one-argument form always picks variant 1, so Content shows the app container.
     */
    constructor(changedFlags: Int) : this(changedFlags, 1)

    @Composable
    fun Content() {
        when (variant) {
            0 -> ScaffoldView()
            1 -> AppContainerView()
            2 -> LoadingView()
            else -> AuthWarning()
        }
    }
}
