/*
 * Immutable wrapper around one kinds list, delegating equality and hashing to it.
 */
package com.soldavo.android.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Kinds {
    public final List kinds;

    /**
     * A null list makes the check throw; otherwise the list is kept as passed.
     */
    public Kinds(List kinds) {
        Intrinsics.checkNotNullParameter(kinds, "kinds");
        this.kinds = kinds;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Kinds)) {
            return false;
        }
        Kinds otherKinds = (Kinds) other;
        if (!Intrinsics.areEqual(this.kinds, otherKinds.kinds)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the list's own hash, so two instances holding equal lists compare and hash alike.
     */
    public final int hashCode() {
        return this.kinds.hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Kinds(kinds=");
        return sb.append(this.kinds).append(')').toString();
    }
}
