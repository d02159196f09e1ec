/*
 * Describes one item by type and id, with optional details that default to null; Gson reads the
 * JSON keys licensetype and circid into the camel-case properties.
 */
package com.soldavo.android.analytics.eventmodels

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from renaming these properties, whose names Gson uses as JSON keys.
 */
@Keep
data class ValueListItem(val type: String?,
                         val id: String?,
                         val kind: String? = null,
                         @SerializedName("licensetype") val licenseType: String? = null,
                         val status: String? = null,
                         val msg: String? = null,
                         @SerializedName("circid") val circId: String? = null,
                         val position: Int? = null,
                         val holdPosition: String? = null,
                         @SerializedName("episodes") val episodes: List<Episode>? = null,
                         val holdsRemaining: String? = null)
