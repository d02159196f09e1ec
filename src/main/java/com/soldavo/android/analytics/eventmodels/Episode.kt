package com.soldavo.android.analytics.eventmodels

import androidx.annotation.Keep

/**
 * One episode of a TV title in an analytics value: its content id and lending status name.
 */
@Keep
data class Episode(val id: String, val status: String)
