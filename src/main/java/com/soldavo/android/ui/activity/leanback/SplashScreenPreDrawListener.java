/*
 * Loads the leanback splash logo just before the first draw, then unregisters itself so the work
 * runs once. When either image URL in the SplashConfig is null or blank, the image view is hidden.
 * Otherwise the image loader, bound to the activity, loads the local image when the config says it
 * is cached, or else the online one, into the view at the splash logo width, only ever scaling
 * down.
 */
package com.soldavo.android.ui.activity.leanback;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.soldavo.android.R;
import com.soldavo.android.bean.SplashConfig;
import com.soldavo.android.util.BaseImageLoader;

import com.soldavo.android.service.Framework;
import kotlin.text.StringsKt;

public final class SplashScreenPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final SplashConfig config;
    public final ImageView splashImage;
    public final LeanbackSplashScreenActivity activity;
    public final ViewTreeObserver viewTreeObserver;

    public SplashScreenPreDrawListener(SplashConfig config, ImageView splashImage, LeanbackSplashScreenActivity activity, ViewTreeObserver viewTreeObserver) {
        this.config = config;
        this.splashImage = splashImage;
        this.activity = activity;
        this.viewTreeObserver = viewTreeObserver;
    }

    @Override
    public final boolean onPreDraw() {
        String onlineImageUrl = config.getOnlineImageUrl();
        String localImageUrl = config.getLocalImageUrl();

        // Both URLs must be usable; example: an online URL with an empty local one still hides the
        // logo.
        if (onlineImageUrl == null || StringsKt.isBlank(onlineImageUrl) || localImageUrl == null || StringsKt.isBlank(localImageUrl)) {
            splashImage.setVisibility(View.GONE);
        } else  {
            // The null check is already guaranteed by the branch above, so only isImageCached
            // decides between the local and online source.
            if (config.isImageCached() && localImageUrl!=null) {
                BaseImageLoader loader = Framework.getImageLoader();
                loader.with(activity);
                loader.load(localImageUrl).resize(R.dimen.splash_logo_width, 0).onlyScaleDown().into(splashImage);
            }
            else  {
                BaseImageLoader loader = Framework.getImageLoader();
                loader.with(activity);
                loader.load(config.getOnlineImageUrl()).resize(R.dimen.splash_logo_width, 0).onlyScaleDown().into(splashImage);
            }
        }

        // Removing from an observer that is no longer alive throws IllegalStateException, hence
        // the check; without removal the image would load again on every pre-draw.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
        }
        // Returning true lets the current draw go ahead.
        return true;
    }
}
