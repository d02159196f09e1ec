/*
 * Replays one DpKt.LoadedView call for a carousel. The constructor stores the navigation
 * controller, model, list, index, key and changed flags. invoke casts its first argument to the
 * Composer, adjusts the flags and passes every stored value to DpKt.LoadedView, then returns Unit.
 */
package com.soldavo.android.compose.tv.common.components.carousel;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.unit.DpKt;
import androidx.navigation.NavHostController;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CarouselViewKtLoadedViewLambda implements Function2 {
    public final NavHostController navController;
    public final CarouselModel model;
    public final ArrayList list;
    public final int index;
    public final String key;
    public final int changed;

    public CarouselViewKtLoadedViewLambda(NavHostController navController, CarouselModel model, ArrayList list,
                                          int index, String key, int changed) {
        this.navController = navController;
        this.model = model;
        this.list = list;
        this.index = index;
        this.key = key;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        // Bit 0 is ORed into the stored flags before updateChangedFlags adjusts them, so stored
        // flags of 6 go in as 7.
        int updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed | 1);
        ArrayList list = this.list;
        int index = this.index;
        String key = this.key;
        DpKt.LoadedView(navController, model, list, index, key, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
