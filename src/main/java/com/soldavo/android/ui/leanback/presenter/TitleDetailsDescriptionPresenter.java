/*
 * Fills a leanback title details description view from a Title: the title, a subtitle built by
 * content kind, the synopsis of the first content entry, an optional marketing message, a parental
 * advisory marker and a renew button. Each bind also starts a FetchTitleRatingTask through a
 * LeanbackAuthenticationCallbackHandler that holds this presenter as its owner. The rating comes
 * back through onRatingLoaded and is drawn on the rating bar recorded at the latest bind.
 * Unbinding that same view clears the recorded bar. Audiobook and music subtitles join artist,
 * year, duration or track count with four spaces, and other kinds show the title info string.
 */
package com.soldavo.android.ui.leanback.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.soldavo.android.R;
import com.soldavo.android.bean.BaseContent;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.Title;
import com.soldavo.android.controller.leanback.LeanbackAuthenticationCallbackHandler;
import com.soldavo.android.controller.leanback.LeanbackTitleDetailsDescriptionController;
import com.soldavo.android.ui.widget.SimpleRatingBar;
import com.soldavo.android.util.TextUtilsKt;
import com.soldavo.android.util.ResourceCache;

import com.soldavo.android.task.v2.FetchTitleRatingTask;
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory;

public class TitleDetailsDescriptionPresenter extends Presenter {

    /**
     * Built as a LeanbackAuthenticationCallbackHandler and cast back to that type in the
     * constructor and in onBindViewHolder, so both casts depend on this concrete class.
     */
    private final LeanbackTitleDetailsDescriptionController controller;
    private final View.OnClickListener renewOnClickListener;
    /**
     * Worked out once from the constructor flag, so every view this presenter binds shows or hides
     * the renew button the same way.
     */
    private final int renewButtonVisibility;
    private Context context;
    private ResourceCache mResourceCache = new ResourceCache();
    /**
     * Holds only the rating bar of the view bound last. Each bind overwrites it,
     * onUnbindViewHolder may null it, and onRatingLoaded paints nothing while it is null.
     */
    public SimpleRatingBar simpleRatingBar;

    public TitleDetailsDescriptionPresenter(Context context, boolean showRenewButton, View.OnClickListener renewOnClickListener) {
        LeanbackApplicationControllerFactory.getInstance();

        // Right after construction the handler gets this presenter as its owner, and that handler
        // is what each FetchTitleRatingTask receives, so it links the fetch back to this
        // presenter.
        controller = new LeanbackAuthenticationCallbackHandler();
        this.context = context;
        this.renewButtonVisibility = showRenewButton ? View.VISIBLE : View.GONE;
        this.renewOnClickListener = renewOnClickListener;
        ((LeanbackAuthenticationCallbackHandler) controller).owner = this;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        View view = viewHolder.view;

        TextView primaryTextView = (TextView) mResourceCache.getViewById(R.id.primary_text, view);
        TextView secondaryTextFirstTextView = (TextView) mResourceCache.getViewById(R.id.secondary_text_first, view);
        TextView extraTextView = (TextView) mResourceCache.getViewById(R.id.extra_text, view);
        TextView parentalAdvisory = (TextView) mResourceCache.getViewById(R.id.parental_advisory, view);
        TextView marketingMessageTextView = (TextView) mResourceCache.getViewById(R.id.marketing_message, view);
        // The item must be a Title with at least one content entry. The first entry supplies the
        // synopsis here and the duration or track count in the subtitles.
        Title title = (Title) item;
        BaseContent baseContent = title.getContents().get(0);
        primaryTextView.setText(title.getTitle());
        secondaryTextFirstTextView.setText(getSubtitle(title));
        extraTextView.setText(baseContent.getSynopsis());

        // TextUtils.isEmpty treats null and "" alike and hides the message for both. Visibility is
        // set in both branches because a reused view may carry the state of an earlier title.
        if (TextUtils.isEmpty(title.getMarketingText())) {
            marketingMessageTextView.setVisibility(View.GONE);
        } else {
            marketingMessageTextView.setText(title.getMarketingText());
            marketingMessageTextView.setVisibility(View.VISIBLE);
        }
        if (title.isPa()) {
            parentalAdvisory.setVisibility(View.VISIBLE);
        } else {
            parentalAdvisory.setVisibility(View.GONE);
        }
        simpleRatingBar = (SimpleRatingBar) mResourceCache.getViewById(R.id.rating_bar, view);
        LeanbackAuthenticationCallbackHandler ratingController = (LeanbackAuthenticationCallbackHandler) controller;
        // titleId is assigned before execute so the task knows which title to fetch.
        FetchTitleRatingTask fetchTitleRatingTask = new FetchTitleRatingTask(ratingController, 0);
        fetchTitleRatingTask.titleId = title.getId();
        fetchTitleRatingTask.execute();
        Button renewButton = (Button) mResourceCache.getViewById(R.id.renew_button, view);
        renewButton.setVisibility(renewButtonVisibility);
        renewButton.setOnClickListener(renewOnClickListener);
    }

    private String getPrimaryArtist(Title title) {
        // An empty string stands for a missing artist, so the length checks in the subtitle
        // builders add no separator in front of it.
        return title.getPrimaryArtist() != null ? title.getPrimaryArtist().name : "";
    }


    /** Private methods. */
    private String getSubtitle(Title title) {
        // Only audiobooks and music get a built subtitle, and every other kind uses getTitleInfo
        // as it is.
        if (title.getKindName() == KindName.AUDIOBOOK) {
            return getSubtitleForAudiobooks(title);
        } else if (title.getKindName() == KindName.MUSIC) {
            return getSubtitleForMusic(title);
        } else {
            return title.getTitleInfo();
        }
    }

    /**
     * Appends four spaces only after non-empty text. For example, no artist, year 2004 and no
     * seconds give "2004", four spaces, then the unabridged label. With none of the first three,
     * only the label remains.
     */
    private String getSubtitleForAudiobooks(Title title) {
        String subtitle = getPrimaryArtist(title);

        if (title.getYear() != null) {
            if (subtitle.length() > 0) {
                subtitle += "    ";
            }
            subtitle += title.getYear().toString();
        }

        // Any Throwable thrown here, for example by the contents lookup or the time formatter, is
        // swallowed and the rest of the subtitle is still built.
        try {
            if (title.getContents().get(0).getSeconds() != null) {
                if (subtitle.length() > 0) {
                    subtitle += "    ";
                }
                subtitle += TextUtilsKt.formatTimeForTitleDetails(title.getContents().get(0).getSeconds());
            }
        } catch (Throwable ignore) {}

        // An abridged or unabridged label is always appended, so this subtitle is never empty.
        if (subtitle.length() > 0) {
            subtitle += "    ";
        }

        if (title.isAbridged()) {
            subtitle += context.getString(R.string.abridged_label);
        } else {
            subtitle += context.getString(R.string.unabridged_label);
        }

        return subtitle;
    }

    private String getSubtitleForMusic(Title title) {
        String subtitle = getPrimaryArtist(title);

        if (title.getYear() != null) {
            if (subtitle.length() > 0) {
                subtitle += "    ";
            }
            subtitle += title.getYear().toString();
        }

        try {
            // The size is read before the separator is appended. If it fails, for example on null
            // segments, nothing is added and the catch below lets the subtitle end after the year.
            int trackCount = title.getContents().get(0).segments.size();
            if (subtitle.length() > 0) {
                subtitle += "    ";
            }
            // Only a count of exactly 1 uses the single-track label. Any other count, 0 included,
            // is formatted into the count label, so 12 gives music_track_count_label filled with
            // 12.
            if (trackCount == 1) {
                subtitle += context.getString(R.string.music_single_track_label);
            } else {
                subtitle += context.getString(R.string.music_track_count_label, trackCount);
            }
        } catch (Throwable ignore) {}

        return subtitle;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // No parent is passed to inflate, so no parent supplies layout parameters for the inflated
        // root.
        View cardView = LayoutInflater.from(context).inflate(R.layout.leanback_title_description_view, null);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // The field is cleared only when the unbound view owns the tracked bar. Unbinding an older
        // view therefore keeps the bar of a newer bind, and a rating that arrives after its view
        // is unbound is dropped.
        if (simpleRatingBar == mResourceCache.getViewById(R.id.rating_bar, viewHolder.view)) {
            simpleRatingBar = null;
        }
    }

    /**
     * Returns the constructor context, the same one used here for subtitle strings and inflation.
     */
    public Context getCallbackContext() {
        return context;
    }

    // call back from controller
    public void onRatingLoaded(float rating) {
        // The field is null once the tracked view has been unbound, and then the rating is
        // ignored.
        if (simpleRatingBar != null) {
            // The gold fill colour is set again on each load, just before the rating value.
            simpleRatingBar.setFillColor(simpleRatingBar.getResources().getColor(R.color.gold));
            simpleRatingBar.setRating(rating);
        }
    }
}
