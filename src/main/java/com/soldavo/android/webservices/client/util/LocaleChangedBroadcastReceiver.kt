package com.soldavo.android.webservices.client.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocaleChangedBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context : Context?, intent : Intent?) {
        if (context == null || intent == null) return
        // Work goes to the IO dispatcher, so onReceive returns at once instead of blocking the
        // main thread.
        // Cached answers carry the old language, so the HTTP cache is dropped.
        CoroutineScope(Dispatchers.IO).launch {
            clearLocaleChangedHttpCache()
        }
    }
}
