/*
 * One class replays either of two composable calls, chosen by kind. Kind 0 replays
 * MathKt.PromoView, and any other value replays MathKt.LoadedView. Both calls get the same stored
 * controller, model and adjusted flags.
 */
package com.soldavo.android.compose.tv.common.components.promo;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.Composer;
import androidx.navigation.NavHostController;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;

public final class PromoViewKtLambda implements Function2 {
    public final int kind;
    public final NavHostController navController;
    public final PromoModel model;
    public final int changed;

    public PromoViewKtLambda(NavHostController navController, PromoModel model, int changed, int kind) {
        this.kind = kind;
        this.navController = navController;
        this.model = model;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        // kind is fixed at construction, so an instance always replays the same function. A kind
        // of 1 and a kind of -1 both reach the default branch.
        int i = kind;
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        switch (i) {
            case 0: {
                // Both branches OR bit 0 into the stored flags in the same way before calling
                // updateChangedFlags.
                int updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed | 0x1);
                MathKt.PromoView(navController, model, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                int updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed | 0x1);
                MathKt.LoadedView(navController, model, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
