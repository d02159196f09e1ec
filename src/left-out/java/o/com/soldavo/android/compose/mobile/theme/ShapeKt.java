/*
 * Builds LocalShapes once, when the class loads, as a static composition local whose default
 * factory is an ImageLoaderBuilderLambda2 created with 13.
 */
package o.com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import com.soldavo.android.image.coil.ImageLoaderBuilderLambda2;

public abstract class ShapeKt {
    public static final StaticProvidableCompositionLocal LocalShapes;

    static {
        ImageLoaderBuilderLambda2 lambda = new ImageLoaderBuilderLambda2(13);
        LocalShapes = new StaticProvidableCompositionLocal(lambda);
    }
}
