/*
 * Builds grid cells for a list of titles that share a single kind and binds each title's cover,
 * texts and click target to them. The constructor reads the fetcher, initial titles, click
 * observer and kind from a DataProvider. It works out the kind's icon id and one full-width cover
 * layout once, so every cell reuses them. onCreateViewHolder builds each cell's view tree in code.
 * doViewBind, called through the infinite-scrolling base class, fills a cell for position i.
 * DefaultDataProvider, assembled through its Builder, is the value holder that callers pass in.
 */
package com.soldavo.android.ui.recyclerview;

import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appboy.ui.R;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.ui.activity.BaseActivity;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.ViewUtil;
import com.soldavo.android.view.ThumbnailImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SingleKindBrowseAdapter extends AbstractInfiniteAdapter<TitleListItem, BrowseViewHolder> {

    /**
     * The activity is both the Context for every view built here and the target of the
     * authentication and app-version error handlers.
     */
    protected final BaseActivity context;

    /**
     * Chosen once from the kind and handed to every ThumbnailImageView through
     * setThumbnailDrawableConfig.
     */
    private final Integer iconId;
    /**
     * One instance is shared by all cover images: full width, with the height taken from
     * KindName.getThumbnailHeight(). Every cell of one adapter therefore has the same cover
     * height.
     */
    private final ViewGroup.LayoutParams params;
    private final Picasso picasso;
    private final OnTitleClickedListener.Observer titleClickedObserver;

    public SingleKindBrowseAdapter(BaseActivity context, DataProvider dataProvider) {
        // The base class gets the fetcher, which the provider contract allows to be null, together
        // with the titles already loaded.
        super(dataProvider.getDataFetcher(), dataProvider.getTitles());

        this.context = context;
        this.titleClickedObserver = dataProvider.getTitleClickedObserver();
        this.picasso = Picasso.get();
        this.iconId = ViewUtil.getKindIconId(dataProvider.getKindName());
        this.params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dataProvider.getKindName().getThumbnailHeight());
    }

    @Override
    public BrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout layout = new RelativeLayout(context);
        // Each cell gets its own listener. It only learns which item it stands for when doViewBind
        // calls setTitleListItem.
        OnTitleClickedListener listener = new OnTitleClickedListener(context, titleClickedObserver);
        layout.setClickable(true);
        layout.setOnClickListener(listener);
        layout.setFocusable(true);

        ThumbnailImageView imageView = new ThumbnailImageView(context);
        // The fixed id lets the text views below be placed relative to the cover with
        // RelativeLayout.BELOW.
        imageView.setId(com.soldavo.android.R.id.cover_art);
        imageView.setLayoutParams(params);
        imageView.setThumbnailDrawableConfig(iconId);
        layout.addView(imageView);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SemiboldTextView title = new SemiboldTextView(context);
        titleParams.addRule(RelativeLayout.BELOW, com.soldavo.android.R.id.cover_art);
        // Keeping the title left of the pa view makes a long title ellipsize before the
        // right-aligned red text. RelativeLayout resolves rules by id at layout time, so naming pa
        // before it is added works.
        titleParams.addRule(RelativeLayout.LEFT_OF, com.soldavo.android.R.id.pa);
        // This id comes from com.appboy.ui.R, not the app's R. The subtitle's BELOW rule uses the
        // same id, so the two must change together.
        title.setId(R.id.title);
        title.setLayoutParams(titleParams);
        title.setTextColor(context.getResources().getColor(com.soldavo.android.R.color.primary_text));
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is given in raw pixels, while the text size is in sp.
        title.setPadding(12, 6, 12, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        layout.addView(title);

        RelativeLayout.LayoutParams paParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SemiboldTextView pa = new SemiboldTextView(context);
        paParams.addRule(RelativeLayout.BELOW, com.soldavo.android.R.id.cover_art);
        paParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pa.setId(com.soldavo.android.R.id.pa);
        pa.setLayoutParams(paParams);
        pa.setPadding(0, 6, 12, 0);
        pa.setTextColor(Color.RED);
        pa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        layout.addView(pa);

        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SemiboldTextView subtitle = new SemiboldTextView(context);
        // The subtitle forms the last row, under the title, which itself sits under the cover.
        subtitleParams.addRule(RelativeLayout.BELOW, R.id.title);
        subtitle.setLayoutParams(subtitleParams);
        subtitle.setTextColor(context.getResources().getColor(com.soldavo.android.R.color.secondary_text));
        subtitle.setSingleLine();
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitle.setPadding(12, 0, 12, 6);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        layout.addView(subtitle);

        // The holder keeps direct references to the child views and the listener, so binding needs
        // no view lookups.
        return new BrowseViewHolder(layout, imageView, title, pa, subtitle, listener);
    }

    @Override
    protected void doViewBind(BrowseViewHolder holder, final int i) {
        // i must be a valid index into items.
        TitleListItem title = items.get(i);

        // The demo flag decides whether the cover shows its sash.
        holder.imageView.setSashVisible(title.demo);

        holder.title.setText(title.title);
        holder.pa.setText(title.pa);
        holder.subtitle.setText(title.subtitle);

        // Picasso loads asynchronously and cancels any earlier request aimed at the same image
        // view. A recycled cell therefore ends up with this title's thumbnail, not the previous
        // one.
        picasso.load(title.thumbnail).into(holder.imageView);

        // The accessibility text joins title and subtitle with one space. For example, "Dune" and
        // "Frank Herbert" read "Dune Frank Herbert".
        holder.itemView.setContentDescription(title.title + ' ' + title.subtitle);

        // Rebinding the item here keeps clicks pointing at the title currently shown, even after
        // the cell is recycled.
        holder.listener.setTitleListItem(title);
    }

    @Override
    public final void onFailure(String message) {
    }

    /**
     * Authentication failures from paging are handed to the shared activity helper.
     */
    @Override
    public final void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(context);
    }

    @Override
    public final void onAppVersionError(String appMinimumVersion) {
        ActivityUtilKt.handleAppVersionError(context, appMinimumVersion);
    }

    /**
     * Immutable holder whose constructor is private, so instances come only from Builder.build().
     */
    public static final class DefaultDataProvider implements DataProvider {

        @NonNull
        private final List<TitleListItem> titles;

        @NonNull
        private final KindName kindName;

        @Nullable
        private final DataFetcher<TitleListItem> dataFetcher;

        @Nullable
        private final OnTitleClickedListener.Observer titleClickedObserver;

        private DefaultDataProvider(@NonNull List<TitleListItem> titles,
                                    @NonNull KindName kindName,
                                    @Nullable DataFetcher<TitleListItem> dataFetcher,
                                    @Nullable OnTitleClickedListener.Observer titleClickedObserver) {
            this.titles = titles;
            this.kindName = kindName;
            this.dataFetcher = dataFetcher;
            this.titleClickedObserver = titleClickedObserver;
        }

        @NonNull
        public List<TitleListItem> getTitles() {
            return titles;
        }

        @Nullable
        public DataFetcher<TitleListItem> getDataFetcher() {
            return dataFetcher;
        }

        @Nullable
        @Override
        public OnTitleClickedListener.Observer getTitleClickedObserver() {
            return titleClickedObserver;
        }

        @NonNull
        public KindName getKindName() {
            return kindName;
        }

        /**
         * Titles and kind are required up front; the fetcher and observer stay null unless set.
         * Each build() call creates a new provider that shares the same titles list.
         */
        public static final class Builder {

            @NonNull
            private final List<TitleListItem> titles;

            @NonNull
            private final KindName kindName;

            @Nullable
            private DataFetcher<TitleListItem> dataFetcher;

            @Nullable
            private OnTitleClickedListener.Observer titleClickedObserver;

            public Builder(@NonNull List<TitleListItem> titles, @NonNull KindName kindName) {
                this.titles = titles;
                this.kindName = kindName;
            }

            /**
             * Returns this so calls can be chained.
             */
            public final Builder setDataFetcher(@Nullable DataFetcher<TitleListItem> dataFetcher) {
                this.dataFetcher = dataFetcher;
                return this;
            }

            public final Builder setTitleClickedObserver(@Nullable OnTitleClickedListener.Observer titleClickedObserver) {
                this.titleClickedObserver = titleClickedObserver;
                return this;
            }

            @NonNull
            public final DefaultDataProvider build() {
                return new DefaultDataProvider(titles, kindName, dataFetcher, titleClickedObserver);
            }

        }

    }

    /**
     * The adapter calls these getters only inside its constructor, so values a provider returns
     * later are never seen.
     */
    public interface DataProvider {

        @NonNull
        List<TitleListItem> getTitles();

        @Nullable
        DataFetcher<TitleListItem> getDataFetcher();

        @Nullable
        OnTitleClickedListener.Observer getTitleClickedObserver();

        @NonNull
        KindName getKindName();

    }

}
