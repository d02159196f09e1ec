package o.com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import o.coil.ImageLoader$Builder$$ExternalSyntheticLambda2;

public abstract class VariablesKt {
    public static final StaticProvidableCompositionLocal LocalColors;

    static {
        ImageLoader$Builder$$ExternalSyntheticLambda2 lambda = new ImageLoader$Builder$$ExternalSyntheticLambda2(15);
        // The lambda supplies the value used when no provider sets LocalColors. A new provided
        // value recomposes the whole subtree.
        LocalColors = new StaticProvidableCompositionLocal(lambda);
    }
}
