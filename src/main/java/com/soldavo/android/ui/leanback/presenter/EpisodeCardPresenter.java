/*
 * A leanback presenter that builds focusable episode cards from a layout and fills them from a
 * Content item with its title, title info and synopsis. When the item has a circulation record,
 * the card also shows a due-date label. The returns label and the date format are prepared once
 * per presenter and reused on every bind, and unbinding leaves the views as they are.
 */
package com.soldavo.android.ui.leanback.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Presenter;

import com.soldavo.android.R;
import com.soldavo.android.bean.BaseContent;
import com.soldavo.android.bean.Content;
import com.soldavo.android.view.leanback.EpisodeCardView;

import java.text.SimpleDateFormat;

public final class EpisodeCardPresenter extends Presenter {

    public final SimpleDateFormat dateFormat;
    public final FragmentActivity context;
    public final String returnString;

    public EpisodeCardPresenter(FragmentActivity context) {
        this.context = context;

        // The trailing space separates the label from the date appended in onBindViewHolder.
        this.returnString = context.getString(R.string.returns_label) + ' ';
        // Month and day only, two digits each with a slash between, in the default locale and time
        // zone; the year is dropped.
        this.dateFormat = new SimpleDateFormat("MM/dd");
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Any item that isn't a Content fails here with a ClassCastException.
        BaseContent episode = (Content) item;
        View view = viewHolder.view;
        ((TextView) view.findViewById(R.id.primary_text)).setText(episode.getTitle());
        ((TextView) view.findViewById(R.id.secondary_text)).setText(episode.getTitleInfo());
        ((TextView) view.findViewById(R.id.content_text)).setText(episode.getSynopsis());

        // A card can be rebound to another episode, so the due date is blanked rather than left
        // showing the previous one.
        if (episode.getCircRecord() == null) {
            ((TextView) view.findViewById(R.id.due_date)).setText("");
        } else {
            ((TextView) view.findViewById(R.id.due_date)).setText(returnString + dateFormat.format(episode.getCircRecord().due));
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        EpisodeCardView cardView = new EpisodeCardView(context, R.style.TextCardStyle);
        LayoutInflater.from(cardView.getContext()).inflate(R.layout.leanback_television_episode_card, cardView);
        cardView.setFocusable(true);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
