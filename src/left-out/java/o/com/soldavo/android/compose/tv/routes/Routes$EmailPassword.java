package o.com.soldavo.android.compose.tv.routes;

import o.coil.ImageLoader$Builder$$ExternalSyntheticLambda2;
import o.coil.ImageLoaders;
import o.kotlin.Lazy;
import o.kotlin.LazyThreadSafetyMode;
import o.kotlinx.serialization.KSerializer;
import o.kotlinx.serialization.Serializable;

@Serializable
public final class Routes$EmailPassword {
    public static final Routes$EmailPassword INSTANCE = new Routes$EmailPassword();
    /**
     * PUBLICATION mode: concurrent first calls may each run the initializer, but only one result
     * is kept and every caller gets that one.
     */
    public static final Object cachedSerializerDelegate = ImageLoaders.lazy(LazyThreadSafetyMode.PUBLICATION, new ImageLoader$Builder$$ExternalSyntheticLambda2(17));

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) cachedSerializerDelegate).getValue();
    }
}
