/*
 * Immutable value holding an id, a name and a children list, with equality, hashing and text form
 * all built from those three fields.
 */
package o.com.soldavo.kmm.library.model;

import java.util.List;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

public final class KMMBisac {
    public final String id;
    public final String name;
    public final Object children;

    public KMMBisac(String id, String name, List children) {
        this.id = id;
        this.name = name;
        this.children = children;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KMMBisac)) {
            return false;
        }
        KMMBisac other = (KMMBisac) obj;
        String otherId = other.id;
        String thisId = this.id;
        // Fields are compared in the order id, name, children, returning false at the first
        // difference; a null id, name or children in this object throws instead of comparing.
        if (!thisId.equals(otherId)) {
            return false;
        }
        if (!this.name.equals(other.name)) {
            return false;
        }
        Object thisChildren = this.children;
        Object otherChildren = other.children;
        return thisChildren.equals(otherChildren);
    }

    public final int hashCode() {
        // The helper is given this id's hash times 31, the factor 31 and the name, and its result
        // is added to the children's hash, so all three fields affect the hash.
        return this.children.hashCode() + Scale$$ExternalSyntheticOutline0.m(this.id.hashCode() * 31, 31, this.name);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("KMMBisac(id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", children=");
        sb.append(this.children);
        sb.append(')');
        return sb.toString();
    }
}
