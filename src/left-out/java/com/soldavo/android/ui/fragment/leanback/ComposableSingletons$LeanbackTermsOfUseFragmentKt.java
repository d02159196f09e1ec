/*
 * Holds one shared composable lambda, created once at class load by wrapping the empty-bodied
 * singleton function with a fixed key and tracking off, so every user reuses the same instance.
 */
package com.soldavo.android.ui.fragment.leanback;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ComposableSingletons$LeanbackTermsOfUseFragmentKt {
    public static final ComposableLambdaImpl lambda_1;

    static {
        ComposableSingletons$LeanbackTermsOfUseFragmentKt$lambda_1$1 composableSingletons$LeanbackTermsOfUseFragmentKt$lambda_1$1 = ComposableSingletons$LeanbackTermsOfUseFragmentKt$lambda_1$1.INSTANCE;
        lambda_1 = new ComposableLambdaImpl(false, -2141088218, composableSingletons$LeanbackTermsOfUseFragmentKt$lambda_1$1);
    }
}
