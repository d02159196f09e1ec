package com.soldavo.android.ui;

import com.soldavo.android.bean.v4.ArtistProfile;
import com.soldavo.android.ui8.AppVersionErrorListener;

/**
 * Receives the loaded artist profile, favorite outcomes, and authentication and app-version errors.
 */
public interface ArtistDetailView extends AuthenticationErrorListener, AppVersionErrorListener {
  /**
   * Called with the fetched profile, or with null when nothing usable came back.
   */
  void onArtistLoaded(ArtistProfile artistProfile);

  void onFavoriteArtist(boolean isFavorite);

  void onFavoriteFailed();
}
