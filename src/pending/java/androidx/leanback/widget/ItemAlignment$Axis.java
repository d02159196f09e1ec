package androidx.leanback.widget;

/**
 * ItemAlignment creates one with 0 for its horizontal field and one with 1 for its vertical field.
 */
public final class ItemAlignment$Axis extends ItemAlignmentFacet$ItemAlignmentDef {
    public final int mOrientation;

    public ItemAlignment$Axis(int mOrientation) {
        this.mOrientation = mOrientation;
    }
}
