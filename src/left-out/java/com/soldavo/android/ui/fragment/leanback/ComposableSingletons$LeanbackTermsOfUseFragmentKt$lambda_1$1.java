/*
 * A composable body that draws nothing and always returns Unit. When the flag's low two bits equal
 * 2 and the composer is skipping, it jumps to the end of the current group. For example, flag 6
 * gives 6 & 3 = 2 and may skip, while flag 1 gives 1 and does nothing.
 */
package com.soldavo.android.ui.fragment.leanback;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$LeanbackTermsOfUseFragmentKt$lambda_1$1 implements Function2 {
    public static final ComposableSingletons$LeanbackTermsOfUseFragmentKt$lambda_1$1 INSTANCE = new ComposableSingletons$LeanbackTermsOfUseFragmentKt$lambda_1$1();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        if ((((Number) obj2).intValue() & 3) == 2) {
            ComposerImpl composerImpl = (ComposerImpl) composer;
            if (composerImpl.getSkipping()) {
                composerImpl.skipToGroupEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
