/*
 * A rectangle inside a comic page, given by its page number, its x and y origin, its width and
 * height, and its index. It is compared and hashed on all six fields.
 */
package com.soldavo.android.ui.comic;

public final class Panel {
    public final int page;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int index;

    public Panel(int page, int x, int y, int width, int height, int index) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.index = index;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Panel)) {
            return false;
        }
        Panel panel = (Panel) obj;
        // Equal only if every coordinate, the page and the index all match.
        return this.page == panel.page && this.x == panel.x && this.y == panel.y && this.width == panel.width && this.height == panel.height && this.index == panel.index;
    }

    public int hashCode() {
        // Folds page, x, y, width and height with factor 31, multiplies by 31 once more, then adds
        // the index. With every field at 1 the steps are 32, 993, 30784 and 954305, then 29583455
        // + 1 = 29583456.
        return Integer.hashCode(this.index) + ((((Integer.hashCode(this.page) * 31 + Integer.hashCode(this.x)) * 31 + Integer.hashCode(this.y)) * 31 + Integer.hashCode(this.width)) * 31 + Integer.hashCode(this.height)) * 31;
    }

    public String toString() {
        // Builds the same text layout as the other value classes here: the field names in
        // declaration order.
        StringBuilder sb = new StringBuilder("Panel(page=");
        sb.append(this.page);
        sb.append(", x=");
        sb.append(this.x);
        sb.append(", y=");
        sb.append(this.y);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", index=");
        return sb.append(this.index).append(")").toString();
    }
}
