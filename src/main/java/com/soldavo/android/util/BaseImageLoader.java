package com.soldavo.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.soldavo.android.app.App;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One image request, built with chained calls: with, load and the options, then one of the into
 * methods. The Glide and Picasso loaders implement it; ImageLoaderProvider picks one.
 */
public abstract class BaseImageLoader {
    protected Context context;
    protected Object loadFrom;
    protected int errorResourceId;

    public abstract BaseImageLoader with(Context context);

    public abstract BaseImageLoader load(Object loadFrom);

    public abstract BaseImageLoader error(int errorResourceId);

    public abstract BaseImageLoader resize(int targetWidth, int targetHeight);

    public abstract BaseImageLoader centerInside();

    public abstract BaseImageLoader onlyScaleDown();

    public abstract void into(ImageView view);

    /**
     * Loads synchronously; call it off the main thread.
     */
    public abstract Bitmap into();

    public abstract void into(Function1<? super Bitmap, Unit> callback);

    public abstract void into(RemoteViews views, int[] appWidgetIds, App app);
}
