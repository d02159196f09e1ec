/*
 * Builds fixed-width browse cards in code for a horizontal row of titles of a single kind.
 * Everything it needs is read once, in the constructor, from a DataProvider: the titles, the kind
 * (which sets the thumbnail height and icon), the click observer and the suggestion flag.
 * onCreateViewHolder assembles a card (a thumbnail with title, pa and subtitle text views arranged
 * by RelativeLayout rules) and wraps it in a BrowseViewHolder. onBindViewHolder fills those views
 * from the item at a position, loads the thumbnail with Picasso, and points the card's listener at
 * that item.
 */
package com.soldavo.android.ui.recyclerview;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.util.ViewUtil;
import com.soldavo.android.view.ThumbnailImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class HorizontalBrowseAdapter extends RecyclerView.Adapter {
    private final Context context;

    /**
     * Stores the list reference the provider returns. getItemCount and onBindViewHolder read it
     * directly, so its size at call time decides what is shown.
     */
    private final List<TitleListItem> items;

    private final Picasso picasso;

    private final OnTitleClickedListener.Observer titleClickObserver;

    /**
     * Width comes from the device profile and height from the kind. One instance is shared by
     * every thumbnail this adapter creates, and its width also sets the card width.
     */
    private final LinearLayout.LayoutParams params;

    /**
     * Resolved once from the kind, since every card in this row shows the same kind.
     */
    private final Integer iconId;

    private final boolean isSuggestion;

    public HorizontalBrowseAdapter(Context context, DataProvider dataProvider) {
        this.context = context;
        this.items = dataProvider.getTitles();
        this.titleClickObserver = dataProvider.getTitleClickedObserver();
        this.params = new LinearLayout.LayoutParams(FrameworkServiceFactory.getInstance().getDeviceProfile().getThumbnailWidth(), dataProvider.getKindName().getThumbnailHeight());
        this.picasso = Picasso.get();
        this.iconId = ViewUtil.getKindIconId(dataProvider.getKindName());
        this.isSuggestion = dataProvider.isSuggestion();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here only returns BrowseViewHolder instances.
        BrowseViewHolder browseViewHolder = (BrowseViewHolder) holder;

        TitleListItem titleListItem = items.get(position);

        // The demo flag of the item toggles the thumbnail's sash.
        browseViewHolder.imageView.setSashVisible(titleListItem.demo);
        browseViewHolder.title.setText(titleListItem.title);
        browseViewHolder.pa.setText(titleListItem.pa);
        browseViewHolder.subtitle.setText(titleListItem.subtitle);

        picasso
                .load(titleListItem.thumbnail)
                .into(browseViewHolder.imageView);

        // The listener is created once per holder and reused across rebinds. Resetting the item on
        // every bind keeps a click on a recycled card tied to the item now shown, not to one bound
        // earlier.
        browseViewHolder.listener.setTitleListItem(titleListItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is as wide as the thumbnail and wraps its height, so the text rows below the
        // thumbnail are ellipsized to that width.
        RelativeLayout cardView = new RelativeLayout(context);
        // Each card gets its own listener, carrying the provider's suggestion flag and shared
        // observer.
        OnTitleClickedListener listener = new OnTitleClickedListener(context, titleClickObserver, isSuggestion);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(params.width, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardView.setClickable(true);
        cardView.setOnClickListener(listener);

        ThumbnailImageView imageView = new ThumbnailImageView(context);
        imageView.setId(R.id.cover);
        imageView.setLayoutParams(params);
        // The icon id is handed to the thumbnail view as its drawable config.
        imageView.setThumbnailDrawableConfig(iconId);
        cardView.addView(imageView);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = new SemiboldTextView(context);
        // The title is placed under the cover and to the left of the pa view. RelativeLayout
        // resolves R.id.pa among siblings at layout time, so it can be referenced before pa is
        // added. This keeps a long title from running under the pa text.
        titleParams.addRule(RelativeLayout.BELOW, R.id.cover);
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.pa);
        title.setId(R.id.title);
        title.setLayoutParams(titleParams);
        title.setTextColor(context.getResources().getColor(R.color.primary_text));
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        // setPadding takes raw pixels, unlike the sp text size set just below.
        title.setPadding(12, 6, 12, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cardView.addView(title);

        RelativeLayout.LayoutParams paParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView pa = new SemiboldTextView(context);
        paParams.addRule(RelativeLayout.BELOW, R.id.cover);
        // pa is pinned to the right edge, below the cover. It wraps its content, so its width
        // decides how much room the title keeps.
        paParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pa.setId(R.id.pa);
        pa.setLayoutParams(paParams);
        pa.setPadding(0, 6, 12, 0);
        pa.setTextColor(0xffff0000);
        pa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cardView.addView(pa);

        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView subtitle = new SemiboldTextView(context);
        // The subtitle sits below the title row and needs no id of its own, since nothing refers
        // to it.
        subtitleParams.addRule(RelativeLayout.BELOW, R.id.title);
        subtitle.setLayoutParams(subtitleParams);
        subtitle.setTextColor(context.getResources().getColor(R.color.secondary_text));
        subtitle.setSingleLine();
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitle.setPadding(12, 0, 12, 6);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        cardView.addView(subtitle);

        return new BrowseViewHolder(cardView, imageView, title, pa, subtitle, listener);
    }

    /**
     * Supplies everything the adapter reads once in its constructor. Later changes to the
     * provider's values are not picked up.
     */
    public interface DataProvider {
        List<TitleListItem> getTitles();

        boolean isSuggestion();

        KindName getKindName();

        OnTitleClickedListener.Observer getTitleClickedObserver();
    }

    public static final class DefaultDataProvider implements DataProvider {
        private final List<TitleListItem> titles;
        private final KindName kindName;
        private final OnTitleClickedListener.Observer titleClickedObserver;
        private final boolean isSuggestion;

        /**
         * A convenience form that sets isSuggestion to false.
         */
        public DefaultDataProvider(List<TitleListItem> titles, KindName kindName, OnTitleClickedListener.Observer titleClickedObserver) {
            this(titles, kindName, titleClickedObserver, false);
        }

        public DefaultDataProvider(List<TitleListItem> titles, KindName kindName, OnTitleClickedListener.Observer titleClickedObserver, boolean isSuggestion) {
            this.titles = titles;
            this.kindName = kindName;
            this.titleClickedObserver = titleClickedObserver;
            this.isSuggestion = isSuggestion;
        }

        @Override
        public List<TitleListItem> getTitles() {
            return titles;
        }

        @Override
        public KindName getKindName() {
            return kindName;
        }

        @Override
        public OnTitleClickedListener.Observer getTitleClickedObserver() {
            return titleClickedObserver;
        }

        @Override
        public boolean isSuggestion() {
            return isSuggestion;
        }
    }
}
