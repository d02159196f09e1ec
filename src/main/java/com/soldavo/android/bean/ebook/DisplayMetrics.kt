/*
 * Holds a screen width, height and wide-viewport flag as one immutable value.
 */
package com.soldavo.android.bean.ebook

data class DisplayMetrics(
    val width: Int,
    val height: Int,
    val wideViewPort: Boolean
)
