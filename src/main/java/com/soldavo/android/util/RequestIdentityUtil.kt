package com.soldavo.android.util

import com.soldavo.android.app.App
import java.util.Locale

/**
 * The operating system name that requests and analytics events report.
 */
val appName: String = "Android"

/**
 * The device locale in ICU form (language_COUNTRY, for example en_US), sent as the request
 * language and used in cache keys.
 */
fun getICUFormatLocale(): String = Locale.getDefault().toString()

/**
 * The device id of this install; empty when it cannot be read.
 */
fun getDeviceId(): String = App.getInstance().deviceConfiguration.getDeviceId() ?: ""
