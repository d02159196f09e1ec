/*
 * Holds two shared ComposableLambdaImpl wrappers, one around each singleton body from
 * ComposeTVActivityKt$AppContainerView$1.
 */
package com.soldavo.android.compose.tv;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletonsComposeTVActivityKt {
    public static final ComposableLambdaImpl lambda_1;
    public static final ComposableLambdaImpl lambda_2;

    static {
        // The wrappers are built once when the class loads, and every reader gets the same two
        // objects.
        ComposeTVActivityKt$AppContainerView$1 firstLambda = ComposeTVActivityKt$AppContainerView$1.INSTANCE;
        lambda_1 = new ComposableLambdaImpl(false, 1668476079, firstLambda);
        ComposeTVActivityKt$AppContainerView$1 secondLambda = ComposeTVActivityKt$AppContainerView$1.INSTANCE$1;
        lambda_2 = new ComposableLambdaImpl(false, 1405218557, secondLambda);
    }
}
