/*
 * A navigation route with one shared instance. Its serializer is not built until serializer() is
 * first called.
 */
package o.com.soldavo.android.compose.tv.routes;

import com.soldavo.android.image.coil.ImageLoaderBuilderLambda2;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlin.LazyKt;

@Serializable
public final class Routes$EmailPassword {
    public static final Routes$EmailPassword INSTANCE = new Routes$EmailPassword();
    public static final Object cachedSerializerDelegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new ImageLoaderBuilderLambda2(17));

    /**
     * The lazy value comes from an ImageLoaderBuilderLambda2 constructed with 17. In PUBLICATION
     * mode, threads may race to run it, but all of them see the first stored result.
     */
    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) cachedSerializerDelegate).getValue();
    }
}
