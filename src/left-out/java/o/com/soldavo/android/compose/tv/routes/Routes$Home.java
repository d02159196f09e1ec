package o.com.soldavo.android.compose.tv.routes;

import o.coil.ImageLoader$Builder$$ExternalSyntheticLambda2;
import o.coil.ImageLoaders;
import o.kotlin.Lazy;
import o.kotlin.LazyThreadSafetyMode;
import o.kotlinx.serialization.KSerializer;
import o.kotlinx.serialization.Serializable;

@Serializable
public final class Routes$Home {
    public static final Routes$Home INSTANCE = new Routes$Home();
    public static final Object cachedSerializerDelegate = ImageLoaders.lazy(LazyThreadSafetyMode.PUBLICATION, new ImageLoader$Builder$$ExternalSyntheticLambda2(18));

    /**
     * Has no arguments, so INSTANCE is the only value needed; each call returns the serializer
     * built on first access.
     */
    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) cachedSerializerDelegate).getValue();
    }
}
