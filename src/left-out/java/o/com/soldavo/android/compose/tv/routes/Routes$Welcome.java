package o.com.soldavo.android.compose.tv.routes;

import o.coil.ImageLoader$Builder$$ExternalSyntheticLambda2;
import o.coil.ImageLoaders;
import o.kotlin.Lazy;
import o.kotlin.LazyThreadSafetyMode;
import o.kotlinx.serialization.KSerializer;
import o.kotlinx.serialization.Serializable;

@Serializable
public final class Routes$Welcome {
    public static final Routes$Welcome INSTANCE = new Routes$Welcome();
    /**
     * The lazy delegate is set up when the class loads, after INSTANCE. The serializer itself is
     * built only when serializer() is first called.
     */
    public static final Object cachedSerializerDelegate = ImageLoaders.lazy(LazyThreadSafetyMode.PUBLICATION, new ImageLoader$Builder$$ExternalSyntheticLambda2(22));

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) cachedSerializerDelegate).getValue();
    }
}
