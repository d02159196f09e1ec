/*
 * Builds and fills series cards for an ObjectAdapter-backed RecyclerView. The card width and
 * thumbnail height come from the device configuration and are read once, in the constructor.
 * onCreateViewHolder inflates browse_card, applies those sizes, hides the subtitle and wraps the
 * view in a SeriesListItemViewHolder. onBindViewHolder fills the thumbnail, kind icon, kind label,
 * name and content description from a SeriesListItem. onItemSelected hands only SeriesListItem
 * instances to the callback, and every card spans one column.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldavo.android.R;
import com.soldavo.android.app.App;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.v4.SeriesListItem;
import com.soldavo.android.service.Framework;
import com.soldavo.android.ui.recyclerview.SeriesListItemViewHolder;
import com.soldavo.android.ui.recyclerview.ObjectAdapter;
import com.soldavo.android.ui8.widget.ObservableImageView;
import com.soldavo.android.util.BaseImageLoader;
import com.soldavo.android.util.DeviceConfiguration;

import kotlin.jvm.functions.Function1;

import com.soldavo.android.ui.util.ThumbnailUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SeriesListItemPresenter implements ObjectAdapter.Presenter {
    /**
     * Receives the selected SeriesListItem from onItemSelected; items of any other type never
     * reach it.
     */
    public final Function1 callback;
    public final int cardWidth;
    public final Context context;
    public final int thumbnailHeight;

    public SeriesListItemPresenter(Context context, Function1 callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.callback = callback;
        // The returned value is discarded; only the static App.instance field is read on the next
        // line.
        App.getInstance();
        DeviceConfiguration deviceConfiguration = App.instance.deviceConfiguration;
        // Both sizes are fixed when the presenter is built, so later configuration changes don't
        // reach cards it creates.
        this.cardWidth = deviceConfiguration.getThumbnailWidth();
        this.thumbnailHeight = deviceConfiguration.getEbookThumbnailHeight();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object item, int position) {
        // The cast runs before the null checks, so a holder of another type fails with
        // ClassCastException here.
        SeriesListItemViewHolder seriesListItemViewHolder = (SeriesListItemViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(seriesListItemViewHolder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        // Items that are not SeriesListItem are skipped, so a recycled holder keeps whatever it
        // showed before.
        if (item instanceof SeriesListItem) {
            BaseImageLoader loader = Framework.getImageLoader();
            // The shared framework loader is given the card's context and then loads the item's
            // thumbnail into the holder's image view.
            loader.with(seriesListItemViewHolder.itemView.getContext());
            loader.load(((SeriesListItem) item).thumbnail).into(seriesListItemViewHolder.getImageView());
            ImageView kindIcon = seriesListItemViewHolder.getKindIcon();
            // The icon, kind label and title views may be absent from the holder, so each one is
            // filled only when present.
            if (kindIcon != null) {
                KindName kindName = ((SeriesListItem) item).kindName;
                // A null kindName fails here, before the icon lookup uses it.
                Intrinsics.checkNotNullExpressionValue(kindName, "item.kindName");
                kindIcon.setImageResource(ThumbnailUtilsKt.getIconResourceIdForKind(kindName));
            }
            TextView kindLabel = seriesListItemViewHolder.getKindLabel();
            if (kindLabel != null) {
                kindLabel.setText(((SeriesListItem) item).kindName.getLabel(this.context, 1));
            }
            TextView label = seriesListItemViewHolder.getLabel();
            if (label != null) {
                label.setText(((SeriesListItem) item).name);
            }
            // The item's own accessibility text replaces the card's content description.
            seriesListItemViewHolder.itemView.setContentDescription(((SeriesListItem) item).accessibilityContentDescription);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Passing the parent with attachToRoot false gives the view layout params from the parent
        // without attaching it; the RecyclerView adds it later.
        View inflate = layoutInflater.inflate(R.layout.browse_card, viewGroup, false);
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        // The layout params exist because the view was inflated against a parent, so the width can
        // be set directly.
        layoutParams.width = this.cardWidth;
        View findViewById = inflate.findViewById(R.id.thumbnail);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.thumbnail)");
        ObservableImageView observableImageView = (ObservableImageView) findViewById;
        // Together with cardWidth, this gives every series thumbnail the same fixed box.
        observableImageView.getLayoutParams().height = this.thumbnailHeight;
        observableImageView.setOnBitmapDrawableLoadedListener(observableImageView.createBackgroundLoader());
        View subtitle = inflate.findViewById(R.id.subtitle);
        // The subtitle takes no space on series cards.
        subtitle.setVisibility(View.GONE);
        return new SeriesListItemViewHolder(inflate);
    }

    @Override
    public final void onItemSelected(Object item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Non-series items become null here, and the callback is then not invoked.
        SeriesListItem seriesListItem = (SeriesListItem) (!(item instanceof SeriesListItem) ? null : item);
        if (seriesListItem != null) {
            this.callback.invoke(seriesListItem);
        }
    }

    @Override
    public final int getItemSpanSize() {
        // Each series card occupies exactly one span of the grid.
        return 1;
    }
}
