/*
 * Wraps a Context to give strings, plural strings, raw resource streams and a check for a
 * spoken-feedback screen reader. Each call reads the current Context, so no results are cached
 * between calls.
 */
package com.soldavo.android.ui.ebook

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidx.annotation.StringRes
import java.io.InputStream

@Suppress("IntroduceWhenSubject", "SpellCheckingInspection")
class ContextDelegateImpl(
    val context: Context,
    private val classId: Int
) {
    /**
     * Defaults classId to 0.
     */
    constructor(
        context: Context
    ) : this(
        context = context,
        classId = 0
    )

    fun getString(@StringRes resId: Int): String {
        return context.getString(resId)
    }

    fun getString(
        @StringRes resId: Int,
        formatArg: Any?
    ): String {
        // formatArg fills a single placeholder in the resource string.
        return context.getString(resId, formatArg)
    }

    /**
     * count only picks the plural form, and no format arguments are applied to the result.
     */
    fun getQuantityString(id: Int, count: Int): String = context.resources.getQuantityString(id, count)

    fun isTalkbackEnabled(): Boolean {
        val accessibilityManager: AccessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // All three must hold: for example, touch exploration with no spoken-feedback service
        // enabled returns false.
        return accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled && accessibilityManager
            .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isNotEmpty()
    }

    fun openRawResource(resourceId: Int): InputStream {
        // The caller owns the returned stream and must close it.
        return context.resources.openRawResource(resourceId)
    }
}
