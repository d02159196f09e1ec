/*
 * Carries splash settings as one immutable value; displayText, textColor, both image URLs and
 * backgroundColor may be null.
 */
package com.soldavo.android.bean

data class SplashConfig(val isImageCached: Boolean, val displayText: String?, val textColor: String?,
                        val onlineImageUrl: String?, val localImageUrl: String?, val backgroundColor: String?, val milliseconds: Long,
                        val enabled: Boolean)
