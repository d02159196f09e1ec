/*
 * Callback that receives the post-play title suggestions once they are loaded.
 */
package com.soldavo.android.ui.ebook;

import com.soldavo.android.bean.v4.TitleListItem;

import java.util.List;

public interface OnSuggestionsLoadedListener {

    void onPostPlaySuggestionsLoaded(List<TitleListItem> suggestions);

}
