/*
 * Builds vertical browse cards for a list of titles that can mix kinds, handing the fetcher and
 * initial titles to AbstractInfiniteAdapter, which owns the items list. Each item's kind is mapped
 * to a view type. That type then chooses both the thumbnail's icon and its preset height when a
 * holder is created, so cards of different kinds are never recycled into one another. doViewBind
 * fills a holder from an item and points its listener at it. The authentication and app-version
 * callbacks are passed on to ActivityUtilKt with the activity.
 */
package com.soldavo.android.ui.recyclerview;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.ui.activity.BaseActivity;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.DeviceProfile;
import com.soldavo.android.util.ViewUtil;
import com.soldavo.android.view.ThumbnailImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * context is a BaseActivity rather than a plain Context because the error callbacks pass it to
 * ActivityUtilKt.
 */
public class MultiKindBrowseAdapter extends AbstractInfiniteAdapter<TitleListItem, BrowseViewHolder> {
    protected final BaseActivity context;

    private final OnTitleClickedListener.Observer titleClickObserver;

    private final Picasso picasso;

    /**
     * Five fixed-height layout params, one per view type. They are built once from the device
     * profile and shared by all thumbnails of that type. Width always matches the parent.
     */
    private final ViewGroup.LayoutParams audiobookParams;

    private final ViewGroup.LayoutParams comicParams;

    private final ViewGroup.LayoutParams ebookParams;

    private final ViewGroup.LayoutParams musicParams;

    private final ViewGroup.LayoutParams videoParams;

    public MultiKindBrowseAdapter(BaseActivity context, MultiKindBrowseAdapter.DataProvider dataProvider) {
        // The base class receives the fetcher and the starting list. The items used below come
        // from it.
        super(dataProvider.getDataFetcher(), dataProvider.getTitles());

        this.context = context;
        this.titleClickObserver = dataProvider.getTitleClickedObserver();
        this.picasso = Picasso.get();

        DeviceProfile deviceProfile = FrameworkServiceFactory.getInstance().getDeviceProfile();
        audiobookParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceProfile.getAudiobookThumbnailHeight());
        comicParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceProfile.getComicThumbnailHeight());
        ebookParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceProfile.getEbookThumbnailHeight());
        // Music thumbnails use the device's thumbnail width as their height, not a separate height
        // value.
        musicParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceProfile.getThumbnailWidth());
        videoParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceProfile.getVideoThumbnailHeight());
    }

    @Override
    public int getItemViewType(int position) {
        // The kind of the item at this position becomes its view type. onCreateViewHolder relies
        // on this value to choose both the icon and the height.
        TitleListItem TitleListItem = items.get(position);

        return ViewUtil.getViewType(TitleListItem.kindName);
    }

    @Override
    public BrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is wrapped in a vertical LinearLayout that becomes the holder's itemView. The
        // click listener is set on the inner card, not on this wrapper.
        LinearLayout parentView = new LinearLayout(context);
        parentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parentView.setOrientation(LinearLayout.VERTICAL);
        parentView.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout cardView = new RelativeLayout(context);
        // This listener is built without a suggestion flag, unlike the one in
        // HorizontalBrowseAdapter.
        OnTitleClickedListener listener = new OnTitleClickedListener(context, titleClickObserver);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardView.setClickable(true);
        cardView.setOnClickListener(listener);
        parentView.addView(cardView);

        ThumbnailImageView imageView = new ThumbnailImageView(context);
        imageView.setId(R.id.cover);
        // The icon is chosen from the view type here, not from an item. This is valid because each
        // holder only ever shows items of one type.
        imageView.setThumbnailDrawableConfig(ViewUtil.getKindIconId(viewType));
        // view types: 0 audiobook, 1 comic, 2 ebook, 3 music, otherwise video
        if (viewType == 0) {
            imageView.setLayoutParams(audiobookParams);
        } else if (viewType == 1) {
            imageView.setLayoutParams(comicParams);
        } else if (viewType == 2) {
            imageView.setLayoutParams(ebookParams);
        } else if (viewType == 3) {
            imageView.setLayoutParams(musicParams);
        } else {
            imageView.setLayoutParams(videoParams);
        }
        cardView.addView(imageView);

        // The title, pa and subtitle layout below repeats the horizontal adapter's card: title
        // left of pa, both under the cover, subtitle under the title.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = new SemiboldTextView(context);
        titleParams.addRule(RelativeLayout.BELOW, R.id.cover);
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.pa);
        title.setId(R.id.title);
        title.setLayoutParams(titleParams);
        title.setTextColor(context.getResources().getColor(R.color.primary_text));
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(12, 6, 12, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cardView.addView(title);

        RelativeLayout.LayoutParams paParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView pa = new SemiboldTextView(context);
        paParams.addRule(RelativeLayout.BELOW, R.id.cover);
        paParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pa.setId(R.id.pa);
        pa.setLayoutParams(paParams);
        pa.setPadding(0, 6, 12, 0);
        pa.setTextColor(0xffff0000);
        pa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cardView.addView(pa);

        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView subtitle = new SemiboldTextView(context);
        subtitleParams.addRule(RelativeLayout.BELOW, R.id.title);
        subtitle.setLayoutParams(subtitleParams);
        subtitle.setTextColor(context.getResources().getColor(R.color.secondary_text));
        subtitle.setSingleLine();
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitle.setPadding(12, 0, 12, 6);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        cardView.addView(subtitle);

        // The wrapper, not cardView, is passed as itemView, so the whole wrapper is what the
        // RecyclerView lays out.
        return new BrowseViewHolder(parentView, imageView, title, pa, subtitle, listener);
    }

    @Override
    protected void doViewBind(BrowseViewHolder holder, int index) {
        // The index is used directly to read the inherited items list.
        TitleListItem titleListItem = items.get(index);

        holder.imageView.setSashVisible(titleListItem.demo);
        holder.title.setText(titleListItem.title);
        holder.pa.setText(titleListItem.pa);
        holder.subtitle.setText(titleListItem.subtitle);

        picasso
                .load(titleListItem.thumbnail)
                .into(holder.imageView);

        // Resetting the item on every bind keeps a reused card's click tied to the item now shown.
        holder.listener.setTitleListItem(titleListItem);
    }

    /**
     * The error message is dropped here without being shown.
     */
    @Override
    public void onFailure(String errorMessage) {
        // do nothing
    }

    @Override
    public void onAuthenticationError() {
        // This is passed on with the activity as context, which is why the adapter keeps a
        // BaseActivity.
        ActivityUtilKt.handleAuthenticationError(context);
    }

    @Override
    public void onAppVersionError(String userAgent) {
        // The user agent string is passed through unchanged with the activity.
        ActivityUtilKt.handleAppVersionError(context, userAgent);
    }

    /**
     * Supplies the fetcher and starting titles for the base class, plus the observer for card
     * clicks.
     */
    public interface DataProvider {
        DataFetcher<TitleListItem> getDataFetcher();

        List<TitleListItem> getTitles();

        OnTitleClickedListener.Observer getTitleClickedObserver();
    }

    /**
     * Returns exactly the three values it was constructed with.
     */
    public static final class DefaultDataProvider implements DataProvider {
        private final List<TitleListItem> titles;
        private final DataFetcher<TitleListItem> dataFetcher;
        private final OnTitleClickedListener.Observer titleClickedObserver;

        public DefaultDataProvider(List<TitleListItem> titles, DataFetcher<TitleListItem> dataFetcher, OnTitleClickedListener.Observer titleClickedObserver) {
            this.titles = titles;
            this.dataFetcher = dataFetcher;
            this.titleClickedObserver = titleClickedObserver;
        }

        @Override
        public DataFetcher<TitleListItem> getDataFetcher() {
            return dataFetcher;
        }

        @Override
        public List<TitleListItem> getTitles() {
            return titles;
        }

        @Override
        public OnTitleClickedListener.Observer getTitleClickedObserver() {
            return titleClickedObserver;
        }
    }
}
