/*
 * Holds the BaseImageLoader passed at construction and adds no behaviour of its own.
 */
package com.soldavo.android.util;

public final class ImageLoader {
    public final BaseImageLoader loader;

    public ImageLoader(BaseImageLoader baseImageLoader) {
        this.loader = baseImageLoader;
    }
}
