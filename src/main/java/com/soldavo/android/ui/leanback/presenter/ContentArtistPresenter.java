/*
 * Shows each ContentArtist's name on a plain text card built from the context given to the
 * constructor.
 */
package com.soldavo.android.ui.leanback.presenter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.soldavo.android.R;
import com.soldavo.android.bean.ContentArtist;
import com.soldavo.android.view.leanback.PlainTextCardView;

public class ContentArtistPresenter extends Presenter {

    public final Context context;

    public ContentArtistPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        ((TextView) holder.view.findViewById(R.id.primary_text)).setText(((ContentArtist) item).name);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Uses the stored context, not the parent's, to build the card.
        return new ViewHolder(new PlainTextCardView(context));
    }
}
