/*
 * A focusable leanback card whose content is inflated from a plain-text layout and styled with the
 * base card view style.
 */
package com.soldavo.android.view.leanback;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.leanback.widget.BaseCardView;

import com.soldavo.android.R;

public class PlainTextCardView extends BaseCardView {

    public PlainTextCardView(Context context) {
        super(context, null, R.style.Widget_Leanback_BaseCardViewStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.leanback_plain_text_card, this);

        setFocusable(true);
    }
}
