package com.soldavo.android.ui;

import com.soldavo.android.ui8.AppVersionErrorListener;

/**
 * Receives favorite outcomes plus authentication and app-version errors.
 */
public interface ArtistDetailView extends AuthenticationErrorListener, AppVersionErrorListener {
  void onFavoriteArtist(boolean isFavorite);

  void onFavoriteFailed();
}
