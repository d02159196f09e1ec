package o.com.soldavo.android.compose.tv.routes;

import o.coil.ImageLoader$Builder$$ExternalSyntheticLambda2;
import o.coil.ImageLoaders;
import o.kotlin.Lazy;
import o.kotlin.LazyThreadSafetyMode;
import o.kotlinx.serialization.KSerializer;
import o.kotlinx.serialization.Serializable;

@Serializable
public final class Routes$SignIn {
    public static final Routes$SignIn INSTANCE = new Routes$SignIn();
    /**
     * The serializer is built lazily under PUBLICATION mode, so racing threads may build it twice
     * but all of them share one stored result.
     */
    public static final Object cachedSerializerDelegate = ImageLoaders.lazy(LazyThreadSafetyMode.PUBLICATION, new ImageLoader$Builder$$ExternalSyntheticLambda2(19));

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) cachedSerializerDelegate).getValue();
    }
}
