package com.soldavo.android.ui.ebook

import android.content.Context
import android.content.res.Resources
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.DirectResourceLoader
import com.bumptech.glide.load.model.MediaStoreFileLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

/**
 * The Glide loader-factory roles that the first commit's ContextDelegateImpl also carried (its
 * supertypes ModelLoaderFactory and DirectResourceLoader.ResourceOpener, with build, close,
 * getDataClass and open), kept here as they were. No project file uses ContextDelegateImpl in
 * these roles, and they do not compile against the served Glide.
 */
class ContextDelegateImplGlideRoles(
    val context: Context,
    private val classId: Int
) : ModelLoaderFactory<Any, Any>,
    DirectResourceLoader.ResourceOpener<InputStream> {

    /**
     * Only classId 1 yields an AssetUriLoader, which receives this instance. Every other value,
     * including the default 0, gives a MediaStoreFileLoader.
     */
    override fun build(factory: MultiModelLoaderFactory): ModelLoader<Any, Any> = when (classId) {
        1 -> AssetUriLoader(context, this)
        else -> @Suppress("UNCHECKED_CAST") (MediaStoreFileLoader(context) as ModelLoader<Any, Any>)
    }

    override fun teardown() {
    }

    override fun close(data: InputStream) {
        data.close()
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    /**
     * The theme is ignored. The stream comes from the Resources passed in, not the context's.
     */
    override fun open(resourceId: Int, theme: Resources.Theme?, resources: Resources): InputStream {
        return resources.openRawResource(resourceId)
    }
}
