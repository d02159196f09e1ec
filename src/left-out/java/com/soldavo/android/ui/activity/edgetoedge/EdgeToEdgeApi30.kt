package com.soldavo.android.ui.activity.edgetoedge

import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.activity.EdgeToEdgeApi29

@RequiresApi(30)
internal class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        // ALWAYS lets window content extend into the display cutout along all edges of
        // the screen.
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}
