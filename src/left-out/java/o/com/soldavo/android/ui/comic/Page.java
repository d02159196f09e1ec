/*
 * One page of a comic: its position, its image filename and its list of panels. Equality and hash
 * cover all three.
 */
package o.com.soldavo.android.ui.comic;

import java.util.ArrayList;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

public final class Page {
    public final int index;
    public final String filename;
    /**
     * The list is stored by reference, so later changes to it also change this page's equality and
     * hash.
     */
    public final ArrayList panels;

    public Page(int index, String filename, ArrayList panels) {
        this.index = index;
        this.filename = filename;
        this.panels = panels;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Page)) {
            return false;
        }
        Page page = (Page) obj;
        // A null filename or panel list on this page throws a NullPointerException here instead of
        // returning false.
        if (this.index == page.index && this.filename.equals(page.filename) && this.panels.equals(page.panels)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // The hash combines index, filename and panels, matching the fields that `equals`
        // compares.
        return this.panels.hashCode() + Scale$$ExternalSyntheticOutline0.m(Integer.hashCode(this.index) * 31, 31, this.filename);
    }

    public String toString() {
        return "Page(index=" + this.index + ", filename=" + this.filename + ", panels=" + this.panels + ")";
    }
}
