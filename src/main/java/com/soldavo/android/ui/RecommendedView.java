/*
 * Receives the recommended tab's promos and titles through separate calls, plus authentication and
 * app version errors from inherited listeners.
 */
package com.soldavo.android.ui;

import com.soldavo.android.bean.v4.Promo;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.ui8.AppVersionErrorListener;

import java.util.List;

public interface RecommendedView extends AuthenticationErrorListener, Tab, AppVersionErrorListener {

    void onPromosLoaded(List<Promo> promos);

    void onTitlesLoaded(List<TitleListItem> titles);

}
