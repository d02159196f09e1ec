/*
 * Holds at most three bitmaps keyed by Integer. Once a put brings the size past three, the entry
 * inserted earliest is dropped. The lookup and removal overrides check argument types first, so a
 * key that is not an Integer, or a value that is not a Bitmap, gives false, null or the supplied
 * default instead of reaching the map.
 */
package com.soldavo.android.ui.comic;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ImageCache extends LinkedHashMap<Integer, Bitmap> {
    public final int maxCapacity;

    public ImageCache() {
        // This constructor keeps insertion order, not access order, so reading an entry with get
        // does not protect it from eviction.
        super(3);
        this.maxCapacity = 3;
    }

    @Override // java.util.Map
    public final boolean containsKey(Object key) {
        if (!(key instanceof Integer)) {
            return false;
        }
        return super.containsKey((Integer) key);
    }

    @Override // java.util.Map
    public final boolean containsValue(Object value) {
        if (!(value instanceof Bitmap)) {
            return false;
        }
        return super.containsValue((Bitmap) value);
    }

    @Override // java.util.Map, java.util.HashMap
    public final Bitmap get(Object key) {
        if (!(key instanceof Integer)) {
            return null;
        }
        return super.get((Integer) key);
    }

    @Override // java.util.Map, java.util.HashMap
    public final Bitmap getOrDefault(Object key, Bitmap bitmap) {
        if (key instanceof Integer) {
            return super.getOrDefault((Integer) key, bitmap);
        }
        // A non-Integer key cannot be in the map, so the caller's default comes back unchanged.
        return bitmap;
    }

    @Override // java.util.HashMap, java.util.Map
    public final Bitmap remove(Object key) {
        if (!(key instanceof Integer)) {
            return null;
        }
        return super.remove((Integer) key);
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry<Integer, Bitmap> entry) {
        // Called after each insertion. Putting keys 1, 2, 3 and then 4 makes the size 4, which is
        // more than 3, so key 1 is removed and three entries remain.
        return super.size() > this.maxCapacity;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        if (!(key instanceof Integer)) {
            return false;
        }
        if (!(value instanceof Bitmap)) {
            return false;
        }
        // Both arguments must pass their type checks before the entry is removed, and only when
        // the key is currently mapped to that value.
        return super.remove((Integer) key, (Bitmap) value);
    }
}
