/*
 * Groups a server port, a nullable media-overlay class, a viewport size and DisplayMetrics into
 * one value.
 */
package com.soldavo.android.bean.ebook

data class FixedLayoutRuntime(
    val serverPort: Int,
    val mediaOverlayClass: String?,
    val viewportWidth: Int,
    val viewportHeight: Int,
    val displayMetrics: DisplayMetrics
)
