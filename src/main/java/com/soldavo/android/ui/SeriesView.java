/*
 * Receives loaded series data, the favorite result or its failure, and authentication and app
 * version errors.
 */
package com.soldavo.android.ui;

import com.soldavo.android.bean.v4.SeriesData;
import com.soldavo.android.ui8.AppVersionErrorListener;

public interface SeriesView extends AuthenticationErrorListener, AppVersionErrorListener {

    void onSeriesLoaded(SeriesData series);

    void onFavoriteSeries(boolean favorited);

    void onFavoriteFailed();

}
