/*
 * Feeds the list in a music widget: each onGetViewFactory call ignores the intent and builds a new
 * MusicRemoteViewsFactory with the music item layout, the MUSIC kind and a final argument of 0.
 */
package com.soldavo.android.service.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.soldavo.android.R;
import com.soldavo.android.bean.KindName;

public class MusicWidgetRemoteViewsService extends RemoteViewsService {

  @Override
  public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new MusicRemoteViewsFactory(R.layout.music_widget_list_item, KindName.MUSIC, 0);
  }

}
