/*
 * Replays either _Bitmaps.TitleListItemView or _Bitmaps.LoadedView for a title list item, chosen
 * by the kind given at construction. Both calls get the same stored controller, model and adjusted
 * flags, and invoke returns Unit.
 */
package com.soldavo.android.compose.tv.common.components.titleListItem;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.Composer;
import androidx.navigation.NavHostController;

import coil.util._Bitmaps;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TitleListItemViewKtLambda implements Function2 {
    public final int kind;
    public final NavHostController navController;
    public final TitleListItemModel model;
    public final int changed;

    /**
     * kind is the last constructor argument, although it is the first field assigned.
     */
    public TitleListItemViewKtLambda(NavHostController navController, TitleListItemModel model, int changed, int kind) {
        this.kind = kind;
        this.navController = navController;
        this.model = model;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        // Only kind 0 selects TitleListItemView. Any other value, such as 1 or 5, falls to the
        // default branch.
        int i = kind;
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        switch (i) {
            case 0: {
                // Bit 0 is ORed into the stored flags before updateChangedFlags, so stored flags
                // of 2 go in as 3.
                int updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed | 0x1);
                _Bitmaps.TitleListItemView(navController, model, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                int updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed | 0x1);
                _Bitmaps.LoadedView(navController, model, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
