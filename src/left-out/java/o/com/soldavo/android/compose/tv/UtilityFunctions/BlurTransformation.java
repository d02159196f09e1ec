/*
 * A value type whose instances all compare equal and share one constant hash, with a cache key
 * made from the class name followed by "-25".
 */
package o.com.soldavo.android.compose.tv.UtilityFunctions;

public final class BlurTransformation {
    public final String cacheKey = BlurTransformation.class.getName().concat("-25");

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof BlurTransformation) && 25 == 25;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(25);
    }
}
