/*
 * Builds LocalColors once, when the class loads, as a static composition local whose default
 * factory is an ImageLoaderBuilderLambda2 created with 15.
 */
package o.com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import com.soldavo.android.image.coil.ImageLoaderBuilderLambda2;

public abstract class VariablesKt {
    public static final StaticProvidableCompositionLocal LocalColors;

    static {
        ImageLoaderBuilderLambda2 lambda = new ImageLoaderBuilderLambda2(15);
        LocalColors = new StaticProvidableCompositionLocal(lambda);
    }
}
