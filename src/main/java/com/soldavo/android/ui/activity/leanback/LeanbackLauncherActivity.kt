package com.soldavo.android.ui.activity.leanback

import android.os.Bundle
import androidx.activity.ComponentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LeanbackLauncherActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs openFirstScreen on the main thread, so it may touch the activity; onCreate
        // returns before the coroutine finishes.
        CoroutineScope(Dispatchers.Main).launch {
            openFirstScreen()
        }
    }
}
