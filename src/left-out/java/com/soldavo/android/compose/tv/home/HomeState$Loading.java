/*
 * Singleton Loading variant of HomeState. Equality is by type, and the hash code is constant, so
 * all instances hash alike.
 */
package com.soldavo.android.compose.tv.home;

public final class HomeState$Loading extends HomeState {
    public static final HomeState$Loading INSTANCE = new HomeState$Loading();

    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        return that instanceof HomeState$Loading;
    }

    public int hashCode() {
        return -134125118;
    }

    public String toString() {
        return "Loading";
    }
}
