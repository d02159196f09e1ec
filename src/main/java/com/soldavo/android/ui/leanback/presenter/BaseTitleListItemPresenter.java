/*
 * Base Leanback presenter for title cards. onCreateViewHolder builds a TitleListItemImageCardView,
 * and onBindViewHolder casts the holder and item and passes them to the subclass's doViewBind.
 * ViewHolder.setCardViewImage loads a cover through Picasso into a target that puts the bitmap, or
 * an error drawable, on the card.
 */
package com.soldavo.android.ui.leanback.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.soldavo.android.R;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.view.leanback.TitleListItemImageCardView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public abstract class BaseTitleListItemPresenter extends Presenter {

    @SuppressWarnings("unused")
    public static class ViewHolder extends Presenter.ViewHolder {

        public TitleListItemImageCardView cardView;
        /**
         * Held by the holder because Picasso keeps only a weak reference to a Target, which could
         * otherwise be collected before the load finishes.
         */
        public PicassoImageCardViewTarget imageCardViewTarget;

        public ViewHolder(View view) {
            super(view);

            // The cast holds because onCreateViewHolder always builds a
            // TitleListItemImageCardView.
            cardView = (TitleListItemImageCardView) view;
            imageCardViewTarget = new PicassoImageCardViewTarget(cardView);
        }

        public void setCardViewImage(String url) {
            // Clears the image first so a recycled card does not show the previous title's cover
            // while the new one loads.
            cardView.setMainImage(null);

            RequestCreator requestCreator = Picasso.get().load(url);
            requestCreator.resize(
                    cardView.getImageWidth(),
                    cardView.getImageHeight()
            );
            // Images smaller than the card's image size are not enlarged; larger ones shrink to
            // fit inside it.
            requestCreator.onlyScaleDown();
            requestCreator.centerInside();
            // On failure Picasso passes this drawable to onBitmapFailed, which shows it on the
            // card.
            requestCreator.error(R.drawable.icon_large);
            requestCreator.into(imageCardViewTarget);
        }
    }

    public static class PicassoImageCardViewTarget implements Target {

        public ImageCardView imageCardView;

        public PicassoImageCardViewTarget(ImageCardView view) {
            imageCardView = view;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            imageCardView.setMainImage(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(imageCardView.getContext().getResources(), bitmap);
            // Sets the scale type before the image so the bitmap is fitted and centred when it is
            // shown.
            imageCardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
            imageCardView.setMainImage(bitmapDrawable);
        }
    }

    public abstract void doViewBind(ViewHolder holder, TitleListItem item);

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // Any holder or item of another type throws ClassCastException here.
        doViewBind((ViewHolder) holder, (TitleListItem) item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(new TitleListItemImageCardView(parent.getContext()));
    }
}
