package o.com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import o.coil.ImageLoader$Builder$$ExternalSyntheticLambda2;

public abstract class ShapeKt {
    public static final StaticProvidableCompositionLocal LocalShapes;

    static {
        ImageLoader$Builder$$ExternalSyntheticLambda2 lambda = new ImageLoader$Builder$$ExternalSyntheticLambda2(13);
        // Static local: providing a new value recomposes everything below the provider, not just
        // its readers.
        LocalShapes = new StaticProvidableCompositionLocal(lambda);
    }
}
