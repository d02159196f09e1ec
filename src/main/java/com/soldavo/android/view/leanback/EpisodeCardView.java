package com.soldavo.android.view.leanback;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.BaseCardView;

/**
 * Leanback card that presenters inflate their own text layout into; the style is applied as a
 * theme overlay of the given context.
 */
public class EpisodeCardView extends BaseCardView {

    public EpisodeCardView(Context context, int themeResId) {
        super(new ContextThemeWrapper(context, themeResId));
    }
}
