/*
 * cacheKey is the class name, a hyphen and 25. equals and hashCode ignore all state, so any two
 * instances are equal and hash identically.
 */
package com.soldavo.android.compose.tv.UtilityFunctions;

public final class BlurTransformation {
    public final String cacheKey = BlurTransformation.class.getName() + '-' + 25;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(25);
    }
}
