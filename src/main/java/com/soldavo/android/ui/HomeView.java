/*
 * Receives loaded home data, plus authentication and app version errors through inherited
 * listeners.
 */
package com.soldavo.android.ui;

import com.soldavo.android.bean.v4.HomeData;
import com.soldavo.android.ui8.AppVersionErrorListener;

public interface HomeView extends AuthenticationErrorListener, AppVersionErrorListener {

    void onHomeDataLoaded(HomeData data);

}
