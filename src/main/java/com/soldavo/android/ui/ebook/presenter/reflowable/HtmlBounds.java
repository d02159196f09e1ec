/*
 * Immutable value holding window, margin, column, spread and image-size measurements, with
 * equality, hashing and a text form over all ten fields. The constructor's trailing mask lets a
 * caller zero chosen arguments instead of supplying them. Two instances built from the same
 * effective values compare equal and produce the same hash.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

public final class HtmlBounds {

    public final float windowWidth;
    public final float windowHeight;

    public final int marginRL;
    public final int marginTB;
    public final float columnWidth;
    public final float columnHeight;
    public final int columnGap;
    public final float spreadWidth;
    public final float maxImageWidth;
    public final float maxImageHeight;

    public HtmlBounds(
            float windowWidth,
            float windowHeight,
            int marginRL,
            int marginTB,
            float columnWidth,
            float columnHeight,
            int columnGap,
            float spreadWidth,
            float maxImageWidth,
            float maxImageHeight,
            int defaultsMask
    ) {
        // Bits set in defaultsMask mark arguments that fall back to zero
        this.windowWidth = windowWidth;
        // Bit 0x2 zeroes windowHeight; only bits 0x2, 0x20, 0x40 and 0x80 are read, so others such
        // as 0x1 change nothing.
        this.windowHeight = (defaultsMask & 0x2) != 0 ? 0.0F : windowHeight;
        this.marginRL = marginRL;
        this.marginTB = marginTB;
        this.columnWidth = columnWidth;
        // Example: a mask of 0x60 sets both columnHeight and columnGap to zero while every other
        // argument is kept as passed.
        this.columnHeight = (defaultsMask & 0x20) != 0 ? 0.0F : columnHeight;
        this.columnGap = (defaultsMask & 0x40) != 0 ? 0 : columnGap;
        // Bit 0x80 zeroes spreadWidth; a mask of 0 keeps all arguments.
        this.spreadWidth = (defaultsMask & 0x80) != 0 ? 0.0F : spreadWidth;
        this.maxImageWidth = maxImageWidth;
        this.maxImageHeight = maxImageHeight;
    }

    @Override
    public int hashCode() {
        // Folds each field with a multiplier of 31 in declaration order; Float.hashCode works on
        // the float's bit pattern, which keeps it consistent with the Float.compare checks in
        // equals.
        int result = Float.hashCode(windowWidth);
        result = (result * 31 + Float.hashCode(windowHeight));
        result = (result * 31 + Integer.hashCode(marginRL));
        result = (result * 31 + Integer.hashCode(marginTB));
        result = (result * 31 + Float.hashCode(columnWidth));
        result = (result * 31 + Float.hashCode(columnHeight));
        result = (result * 31 + Integer.hashCode(columnGap));
        result = (result * 31 + Float.hashCode(spreadWidth));
        result = (result * 31 + Float.hashCode(maxImageWidth));
        return result * 31 + Float.hashCode(maxImageHeight);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof HtmlBounds)) {
            return false;
        } else {
            HtmlBounds bounds = (HtmlBounds) other;
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike
            // ==; fields are checked in declaration order, and the first mismatch returns false.
            if (Float.compare(this.windowWidth, bounds.windowWidth) != 0) {
                return false;
            } else if (Float.compare(this.windowHeight, bounds.windowHeight) != 0) {
                return false;
            } else if (this.marginRL != bounds.marginRL) {
                return false;
            } else if (this.marginTB != bounds.marginTB) {
                return false;
            } else if (Float.compare(this.columnWidth, bounds.columnWidth) != 0) {
                return false;
            } else if (Float.compare(this.columnHeight, bounds.columnHeight) != 0) {
                return false;
            } else if (this.columnGap != bounds.columnGap) {
                return false;
            } else if (Float.compare(this.spreadWidth, bounds.spreadWidth) != 0) {
                return false;
            } else if (Float.compare(this.maxImageWidth, bounds.maxImageWidth) != 0) {
                return false;
            } else {
                return Float.compare(this.maxImageHeight, bounds.maxImageHeight) == 0;
            }
        }
    }

    @Override
    public String toString() {
        // Lists every field by name, in declaration order.
        return "HtmlBounds(windowWidth=" + this.windowWidth + ", windowHeight=" + this.windowHeight + ", marginRL=" + this.marginRL + ", marginTB=" + this.marginTB + ", columnWidth=" + this.columnWidth + ", columnHeight=" + this.columnHeight + ", columnGap=" + this.columnGap + ", spreadWidth=" + this.spreadWidth + ", maxImageWidth=" + this.maxImageWidth + ", maxImageHeight=" + this.maxImageHeight + ')';
    }

}
