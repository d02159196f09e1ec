package o.com.soldavo.android.compose.tv.routes;

import o.coil.ImageLoader$Builder$$ExternalSyntheticLambda2;
import o.coil.ImageLoaders;
import o.kotlin.Lazy;
import o.kotlin.LazyThreadSafetyMode;
import o.kotlinx.serialization.KSerializer;
import o.kotlinx.serialization.Serializable;

@Serializable
public final class Routes$TitleDetails {
    public static final Routes$TitleDetails INSTANCE = new Routes$TitleDetails();
    /**
     * This route carries no fields, so INSTANCE stands for it. The serializer is created on first
     * request and then reused by later calls.
     */
    public static final Object cachedSerializerDelegate = ImageLoaders.lazy(LazyThreadSafetyMode.PUBLICATION, new ImageLoader$Builder$$ExternalSyntheticLambda2(21));

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) cachedSerializerDelegate).getValue();
    }
}
