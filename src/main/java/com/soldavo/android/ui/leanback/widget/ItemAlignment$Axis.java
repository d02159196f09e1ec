/*
 * Adds a final orientation to leanback's item alignment definition. ItemAlignment builds
 * horizontal with 0 and vertical with 1.
 */
package com.soldavo.android.ui.leanback.widget;
import androidx.leanback.widget.ItemAlignmentFacet;

public final class ItemAlignment$Axis extends ItemAlignmentFacet.ItemAlignmentDef {
    public final int mOrientation;

    public ItemAlignment$Axis(int mOrientation) {
        this.mOrientation = mOrientation;
    }
}
