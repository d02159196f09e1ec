/*
 * Value holding a page's index, its filename and the list of its panels. Equality and hashing use
 * all three. The panels list is stored as given, so later changes the caller makes to it alter
 * equals and hashCode.
 */
package com.soldavo.android.ui.comic;

import java.util.ArrayList;

public final class Page {
    public final String filename;
    public final int index;
    public final ArrayList<Panel> panels;

    public Page(int index, String filename, ArrayList<Panel> panels) {
        this.index = index;
        this.filename = filename;
        this.panels = panels;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Page)) {
            return false;
        }
        Page page = (Page) obj;
        // Calls equals on filename and panels directly, so a page built with a null filename or
        // null panels throws here.
        return this.index == page.index && this.filename.equals(page.filename) && this.panels.equals(page.panels);
    }

    public final int hashCode() {
        // Equals (index * 31 + filename hash) * 31 + panels hash. For example, index 0 with an
        // empty panel list gives filename hash * 31 + 1.
        return this.panels.hashCode() + (Integer.hashCode(this.index) * 31 + this.filename.hashCode()) * 31;
    }

    public final String toString() {
        return "Page(index=" + this.index + ", filename=" + this.filename + ", panels=" + this.panels + ')';
    }
}
