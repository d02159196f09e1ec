/*
 * Reports a completed stream to the marketing analytics service when a broadcast carries both a
 * content id and a kind. The service is fetched once from the framework singleton when the
 * receiver is constructed.
 */
package com.soldavo.android.service.branchio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.soldavo.android.bean.KindName
import com.soldavo.android.service.Framework

class MarketingAnalyticsBroadcastReceiver : BroadcastReceiver() {

    private val marketingAnalyticsService = Framework.instance.marketingAnalyticsService

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        val kindNameExtra: KindName? = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("EXTRA_KIND_NAME", KindName::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("EXTRA_KIND_NAME") as? KindName
        }

        val contentIdExtra = intent.getLongExtra("EXTRA_CONTENT_ID", -1)
        // A missing content id reads as -1, and a kind extra that is absent or not a KindName
        // reads as null; either case skips logging.
        if (contentIdExtra != -1L && kindNameExtra != null) {
            marketingAnalyticsService.logCompleteStream(contentId = contentIdExtra, kindName = kindNameExtra)
        }
    }
}
