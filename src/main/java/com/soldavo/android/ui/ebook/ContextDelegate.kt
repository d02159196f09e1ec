/*
 * Lists the Context-backed calls the ebook code uses: strings, plurals, colors and raw resources,
 * bitmap decoding, permission checks, and accessibility state and listeners.
 */
package com.soldavo.android.ui.ebook

import android.graphics.Bitmap
import java.io.InputStream

internal interface ContextDelegate {

    fun addAccessibilityListener(listener: AccessibilityManagerListener)

    fun checkSelfPermission(permission: String): Boolean

    fun getBitmap(inputStream: InputStream): Bitmap?

    fun getColor(id: Int): Int

    fun getQuantityString(id: Int, count: Int): String

    fun getString(id: Int): String

    fun getString(id: Int, arg: Int): String

    fun isTalkbackEnabled(): Boolean

    fun openRawResource(id: Int): InputStream

    fun removeAccessibilityListener(listener: AccessibilityManagerListener)
}
