/*
 * Loads images through Glide in a builder style: with, load, error, resize and centerInside store
 * settings in fields, then one of four into overloads builds a request and delivers the result.
 * The targets are an ImageView, app-widget RemoteViews, a blocking Bitmap return, or a callback.
 * The size and centering fields are cleared once a request uses them, and errorResourceId is reset
 * to ic_offline in every finally block, so those settings last for one request while context and
 * loadFrom carry over. Every failure is swallowed.
 */
package com.soldavo.android.util

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.service.Framework
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class GlideImageLoader : BaseImageLoader() {

    /**
     * Zero means no size override; resize takes effect only when both are positive.
     */
    private var targetWidth: Int = 0
    private var targetHeight: Int = 0
    private var shouldCenterInside = false

    override fun centerInside(): BaseImageLoader {
        shouldCenterInside = true
        return this
    }

    /**
     * Records nothing and returns the same loader so the chain continues.
     */
    override fun onlyScaleDown(): BaseImageLoader {
        return this
    }

    override fun resize(targetWidth: Int, targetHeight: Int): BaseImageLoader {
        this.targetWidth = targetWidth
        this.targetHeight = targetHeight
        return this
    }

    override fun load(loadFrom: Any?): BaseImageLoader {
        this.loadFrom = loadFrom
        return this
    }

    override fun error(errorResourceId: Int): BaseImageLoader {
        this.errorResourceId = errorResourceId
        return this
    }

    override fun with(context: Context?): BaseImageLoader {
        // A null context falls back to Framework.applicationContext.
        this.context = context ?: Framework.applicationContext
        return this
    }

    /**
     * Uses the app as the Glide context, puts the bitmap into notification_icon and then updates
     * each widget id in ids.
     */
    override fun into(views: RemoteViews, ids: IntArray, app: App) {
        try {
            val requestBuilder: RequestBuilder<Bitmap> = Glide
                .with(app)
                .asBitmap()
                .load(loadFrom)
                .error(errorResourceId)

            // A size is applied only when both sides are positive, so resize(300, 0) leaves
            // Glide's default sizing.
            if (targetWidth > 0 && targetHeight > 0) {
                requestBuilder.override(targetWidth, targetHeight)
                targetWidth = 0
                targetHeight = 0
            }

            if (shouldCenterInside) {
                requestBuilder.fitCenter()
                shouldCenterInside = false
            }

            requestBuilder.into(GlideRemoteViewsMultiTarget(app, views, intArrayOf(R.id.notification_icon), ids))
        } catch (ignored: Throwable) {
        } finally {
            // Runs on success or failure, so the next request starts with ic_offline as its error
            // drawable.
            errorResourceId = R.drawable.ic_offline
        }
    }

    override fun into(view: ImageView?) {
        try {
            val requestBuilder: RequestBuilder<Drawable> = Glide
                .with(context)
                .load(loadFrom)
                .error(errorResourceId)

            if (targetWidth > 0 && targetHeight > 0) {
                requestBuilder.override(targetWidth, targetHeight)
                targetWidth = 0
                targetHeight = 0
            }

            if (shouldCenterInside) {
                requestBuilder.fitCenter()
                shouldCenterInside = false
            }

            // A null view throws here, the catch swallows it and nothing loads.
            requestBuilder.into(view!!)
        } catch (ignored: Throwable) {
        } finally {
            errorResourceId = R.drawable.ic_offline
        }
    }

    /**
     * Blocks the calling thread and ignores resize and centerInside. It returns the loaded bitmap,
     * the offline icon after a timeout, or null on any other failure.
     */
    override fun into(): Bitmap? {
        try {
            return runBlocking(Dispatchers.IO) {
                // The coroutine and Glide's get both wait 4,500 ms. A TimeoutException from get
                // becomes null, the same as the outer timeout, and either one leads to the
                // offline-icon fallback below.
                withTimeoutOrNull(4_500L) {
                    try {
                        Glide
                            .with(context)
                            .asBitmap()
                            .load(loadFrom)
                            .submit()
                            .get(4_500L, TimeUnit.MILLISECONDS)
                    } catch (e: TimeoutException) {
                        null
                    }
                } ?: run {
                    // Falls back to the offline icon when the image could not be loaded in time
                    Glide
                        .with(context)
                        .asBitmap()
                        .load(R.drawable.ic_offline)
                        .submit()
                        .get()
                }
            }
        } catch (ignored: Throwable) {
        } finally {
            errorResourceId = R.drawable.ic_offline
        }
        // Reached only when something threw, including a failure of the fallback load itself.
        return null
    }

    /**
     * Runs asynchronously: the callback gets the bitmap, or null when the load fails, and gets
     * nothing when the target is cleared.
     */
    override fun into(callback: (bitmap: Bitmap?) -> Unit) {
        try {
            val target = object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback(null)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            }

            val requestBuilder: RequestBuilder<Bitmap> = Glide
                .with(context)
                .asBitmap()
                .load(loadFrom)
                .error(errorResourceId)

            if (targetWidth > 0 && targetHeight > 0) {
                requestBuilder.override(targetWidth, targetHeight)
                targetWidth = 0
                targetHeight = 0
            }

            if (shouldCenterInside) {
                requestBuilder.fitCenter()
                shouldCenterInside = false
            }

            requestBuilder.into(target)
        } catch (ignored: Throwable) {
        } finally {
            errorResourceId = R.drawable.ic_offline
        }
    }

    /**
     * Writes one loaded bitmap into each view id of the RemoteViews, then pushes those same
     * RemoteViews to each app-widget id.
     */
    private class GlideRemoteViewsMultiTarget(
        private val context: App,
        private val remoteViews: RemoteViews,
        private val viewIds: IntArray,
        private val appWidgetIds: IntArray
    ) : CustomTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            viewIds.forEach {
                remoteViews.setImageViewBitmap(it, resource)
            }
            val manager = AppWidgetManager.getInstance(context)
            appWidgetIds.forEach {
                manager.updateAppWidget(it, remoteViews)
            }
        }

        /**
         * Clearing does nothing, because the bitmap has already been handed to the RemoteViews.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}
    }
}
