/*
 * Holds two shared composable lambda wrappers, built once when the class loads, so callers reuse
 * the same objects rather than creating new ones.
 */
package o.com.soldavo.android.compose.tv;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons$ComposeTVActivityKt {
    public static final ComposableLambdaImpl lambda_1;
    public static final ComposableLambdaImpl lambda_2;

    static {
        ComposeTVActivityKt$AppContainerView$1 block1 = ComposeTVActivityKt$AppContainerView$1.INSTANCE;
        // Both wrappers wrap bodies held by ComposeTVActivityKt$AppContainerView$1, lambda_1 from
        // INSTANCE and lambda_2 from INSTANCE$1.
        lambda_1 = new ComposableLambdaImpl(1668476079, block1, false);
        ComposeTVActivityKt$AppContainerView$1 block2 = ComposeTVActivityKt$AppContainerView$1.INSTANCE$1;
        lambda_2 = new ComposableLambdaImpl(1405218557, block2, false);
    }
}
