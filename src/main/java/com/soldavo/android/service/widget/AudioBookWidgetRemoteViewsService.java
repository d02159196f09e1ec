/*
 * Feeds the list in an audiobook widget: each onGetViewFactory call ignores the intent and builds
 * a new MusicRemoteViewsFactory with the audiobook item layout, the AUDIOBOOK kind and a final
 * argument of 1.
 */
package com.soldavo.android.service.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.soldavo.android.R;
import com.soldavo.android.bean.KindName;

public class AudioBookWidgetRemoteViewsService extends RemoteViewsService {

  @Override
  public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new MusicRemoteViewsFactory(R.layout.audiobook_widget_list_item, KindName.AUDIOBOOK, 1);
  }

}
