package com.soldavo.android.util

/**
 * The image library the app loads with. Each call makes a new loader, since a loader holds the
 * state of one request.
 */
enum class ImageLoaderProvider {
    GLIDE {
        override fun createImageLoader(): BaseImageLoader = GlideImageLoader()
    };

    abstract fun createImageLoader(): BaseImageLoader
}
