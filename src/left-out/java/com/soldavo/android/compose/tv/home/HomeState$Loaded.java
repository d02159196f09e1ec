/*
 * Loaded variant of HomeState that pairs a HomeModel with the carousel list. Equality compares
 * both parts by value.
 */
package com.soldavo.android.compose.tv.home;

import java.util.ArrayList;

public final class HomeState$Loaded extends HomeState {
    public final HomeModel model;
    public final ArrayList carouselList;

    public HomeState$Loaded(HomeModel model, ArrayList carouselList) {
        this.model = model;
        this.carouselList = carouselList;
    }

    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof HomeState$Loaded)) {
            return false;
        }
        HomeState$Loaded other = (HomeState$Loaded) that;
        return model.equals(other.model) && carouselList.equals(other.carouselList);
    }

    public int hashCode() {
        // Reads authError directly instead of calling model.hashCode(). This matches
        // HomeModel.hashCode, which returns the same Boolean hash.
        return carouselList.hashCode() + (Boolean.hashCode(model.authError) * 31);
    }

    public String toString() {
        return "Loaded(model=" + model + ", carouselList=" + carouselList + ")";
    }
}
