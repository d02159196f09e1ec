/*
 * Callbacks a comic screen receives: single and double taps, a synced reading location and the
 * loaded comic data.
 */
package com.soldavo.android.ui8;

import android.view.MotionEvent;

import com.soldavo.android.bean.Comic;

public interface ComicView
{
    void onSingleTap(MotionEvent event);

    void onDoubleTap(MotionEvent event);

    void onProgressSynced(Comic.Location location);

    void onComicDataLoaded(Comic data);
}
