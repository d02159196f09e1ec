/*
 * A small bitmap cache keyed by Integer, built on LinkedHashMap and limited to 3 entries. The
 * overrides that take a key or a value check its type before calling the map. A key that is not an
 * Integer, or a value that is not a Bitmap, gives a miss (false, null or the default) instead of
 * an exception.
 */
package o.com.soldavo.android.ui.comic;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ImageCache extends LinkedHashMap {
    /**
     * This cap, not the constructor's argument, is what limits the size; 3 is only the map's
     * initial capacity.
     */
    public final int maxCapacity;

    public ImageCache() {
        // The one-argument LinkedHashMap constructor keeps insertion order, so eviction drops the
        // bitmap added first, not the one used least recently.
        super(3);
        this.maxCapacity = 3;
    }

    @Override
    public final boolean containsKey(Object key) {
        // Without this check a lookup with a wrong key type would throw a ClassCastException at
        // the cast.
        if (!(key instanceof Integer)) {
            return false;
        }
        return super.containsKey((Integer) key);
    }

    @Override
    public final boolean containsValue(Object value) {
        // Same type guard as in `containsKey`: a non-Bitmap value is reported as absent.
        if (!(value instanceof Bitmap)) {
            return false;
        }
        return super.containsValue((Bitmap) value);
    }

    @Override
    public final Object get(Object key) {
        if (!(key instanceof Integer)) {
            return null;
        }
        return (Bitmap) super.get((Integer) key);
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        // If the key is not an Integer, the caller's default is returned untouched. If the key is
        // an Integer, the default is cast to Bitmap, so a non-Bitmap default then throws a
        // ClassCastException.
        if (!(key instanceof Integer)) {
            return defaultValue;
        }
        return (Bitmap) super.getOrDefault((Integer) key, (Bitmap) defaultValue);
    }

    @Override
    public final Object remove(Object key) {
        if (!(key instanceof Integer)) {
            return null;
        }
        return (Bitmap) super.remove((Integer) key);
    }

    // Evicts the oldest entry once more than maxCapacity bitmaps are cached.
    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        // Keys 1, 2 and 3 fill the cache. Putting key 4 raises the size to 4, which is more than
        // 3, so key 1 is removed and 2, 3 and 4 remain.
        return super.size() > this.maxCapacity;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        // Removes only when both types fit; otherwise returns false and leaves the map as it was.
        if (!(key instanceof Integer)) {
            return false;
        }
        if (!(value instanceof Bitmap)) {
            return false;
        }
        return super.remove((Integer) key, (Bitmap) value);
    }
}
