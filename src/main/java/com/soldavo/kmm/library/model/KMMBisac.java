/*
 * Holds an id, a name and a children list in final fields, with equality, hashing and string form
 * derived from all three.
 */
package com.soldavo.kmm.library.model;

import java.util.List;

public final class KMMBisac {
    public final String id;
    public final String name;
    public final Object children;

    public KMMBisac(String id, String name, List children) {
        this.id = id;
        this.name = name;
        this.children = children;
    }

    /**
     * Fields are compared with equals in the order id, name, children, so each must be non-null on
     * this side.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KMMBisac)) {
            return false;
        }
        KMMBisac bisac = (KMMBisac) other;
        if (!this.id.equals(bisac.id)) {
            return false;
        }
        if (!this.name.equals(bisac.name)) {
            return false;
        }
        if (!this.children.equals(bisac.children)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines as (id*31 + name)*31 + children; hashes 1, 2 and 3 give (31+2)*31+3 = 1026.
        return this.children.hashCode() + (this.id.hashCode() * 31 + this.name.hashCode()) * 31;
    }

    public final String toString() {
        return "KMMBisac(id=" + this.id + ", name=" + this.name + ", children=" + this.children + ")";
    }
}
