/*
 * Value class with one boolean, authError, which is always false. As a result every HomeModel
 * equals every other, and all of them share one hash code.
 */
package com.soldavo.android.compose.tv.home;

public final class HomeModel {
    public final boolean authError = false;

    public HomeModel() {
    }

    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof HomeModel)) {
            return false;
        }
        HomeModel other = (HomeModel) that;
        return authError == other.authError;
    }

    public int hashCode() {
        return Boolean.hashCode(authError);
    }

    public String toString() {
        return "HomeModel(authError=" + authError + ")";
    }
}
