package com.soldavo.android.ui.ebook

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.res.Resources
import android.view.accessibility.AccessibilityManager
import androidx.annotation.StringRes
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.DirectResourceLoader
import com.bumptech.glide.load.model.MediaStoreFileLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

@Suppress("IntroduceWhenSubject", "SpellCheckingInspection")
class ContextDelegateImpl(
    val context: Context,
    private val classId: Int
) : ModelLoaderFactory<Any, Any>,
    DirectResourceLoader.ResourceOpener<InputStream> {
    /**
     * Defaults classId to 0, so build returns a MediaStoreFileLoader.
     */
    constructor(
        context: Context
    ) : this(
        context = context,
        classId = 0
    )

    /**
     * Only classId 1 yields an AssetUriLoader, which receives this instance. Every other value,
     * including the default 0, gives a MediaStoreFileLoader.
     */
    override fun build(factory: MultiModelLoaderFactory): ModelLoader<Any, Any> = when (classId) {
        1 -> AssetUriLoader(context, this)
        else -> MediaStoreFileLoader(context, 2)
    }

    override fun close(data: InputStream) {
        data.close()
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    fun getString(@StringRes resId: Int): String {
        return context.getString(resId)
    }

    fun getString(
        @StringRes resId: Int,
        formatArg: Any?
    ): String {
        // formatArg fills a single format slot. For %s, a null argument prints as "null".
        return context.getString(resId, formatArg)
    }

    fun isTalkbackEnabled(): Boolean {
        val accessibilityManager: AccessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // All three checks must hold: accessibility is on, touch exploration is on, and at least
        // one spoken-feedback service is enabled.
        return accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled && accessibilityManager
            .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isNotEmpty()
    }

    /**
     * The theme is ignored. The stream comes from the Resources passed in, not the context's.
     */
    override fun open(resourceId: Int, theme: Resources.Theme?, resources: Resources): InputStream {
        return resources.openRawResource(resourceId)
    }

    fun openRawResource(resourceId: Int): InputStream {
        return context.resources.openRawResource(resourceId)
    }
}
