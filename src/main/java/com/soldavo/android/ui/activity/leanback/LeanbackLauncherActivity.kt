package com.soldavo.android.ui.activity.leanback

import android.os.Bundle
import androidx.activity.ComponentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LeanbackLauncherActivity : ComponentActivity() {
    private var openJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs openFirstScreen on the main thread, so it may touch the activity; onCreate
        // returns before the coroutine finishes.
        openJob = CoroutineScope(Dispatchers.Main).launch {
            openFirstScreen()
        }
    }

    override fun onDestroy() {
        openJob?.cancel()
        openJob = null
        super.onDestroy()
    }
}
