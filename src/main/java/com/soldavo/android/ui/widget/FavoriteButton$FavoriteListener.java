/*
 * Receives the new favorite state each time a click toggles a FavoriteButton.
 */
package com.soldavo.android.ui.widget;

public interface FavoriteButton$FavoriteListener {
    void updateFavorite(boolean favorite);
}
