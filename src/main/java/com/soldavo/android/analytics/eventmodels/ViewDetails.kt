/*
 * Names a view, with an optional id that stays null unless given.
 */
package com.soldavo.android.analytics.eventmodels

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ViewDetails(@SerializedName("name") val name: String, @SerializedName("id") val id: String? = null)
