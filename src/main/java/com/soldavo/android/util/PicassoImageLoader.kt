/*
 * Implements the image loader with Picasso as a builder: with, load, resize, onlyScaleDown,
 * centerInside and error store options on the instance, and an into overload builds a Picasso
 * request from them and delivers the image as a blocking return value, into an ImageView, to a
 * callback or to app widget RemoteViews. Each into clears the size and scale options it applies
 * and resets the error drawable to the offline icon, so these options last for one request.
 * Asynchronous targets sit in a shared set from start until they succeed or fail.
 */
package com.soldavo.android.util

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import android.widget.RemoteViews
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.service.Framework
import com.squareup.picasso.Picasso
import com.squareup.picasso.Picasso.LoadedFrom
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Collections

/**
 * One instance keeps builder state across calls, so a request must be configured and finished by
 * into before the next one starts.
 */
class PicassoImageLoader : BaseImageLoader() {
    /**
     * Applied only when both are above zero; otherwise, e.g. resize(300, 0), no resize is done and
     * the values stay stored for the next request.
     */
    private var targetWidth: Int = 0
    private var targetHeight: Int = 0
    /**
     * One-shot flags: set by their builder methods and cleared by the into that applies them.
     */
    private var onlyScaleDown: Boolean = false
    private var shouldCenterInside: Boolean = false

    private companion object {
        // Picasso keeps targets weakly, so pending ones are held here until they complete.
        val pendingTargets: MutableSet<Target> = Collections.synchronizedSet(HashSet<Target>())
    }

    // applies the pending resize/scale options and loads the bitmap synchronously
    private fun grabPicassoParams(loadFrom: Any?): Bitmap {
        val picasso = Picasso.get()

        val rc = load(picasso, loadFrom)

        val width = targetWidth
        val height = targetHeight
        if (width > 0 && height > 0) {
            if (width < 0) {
                throw IllegalArgumentException("Width must be positive number or 0.")
            }
            if (height < 0) {
                throw IllegalArgumentException("Height must be positive number or 0.")
            }
            if (height == 0 && width == 0) {
                throw IllegalArgumentException("At least one dimension has to be positive number.")
            }
            rc.resize(width, height)
            this.targetWidth = 0
            this.targetHeight = 0
        }
        if (onlyScaleDown) {
            rc.onlyScaleDown()
            onlyScaleDown = false
        }
        if (shouldCenterInside) {
            rc.centerInside()
            shouldCenterInside = false
        }

        // get() below blocks until the image is fetched, so this call is refused on the main
        // thread; into() reaches it only on Dispatchers.IO.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            throw IllegalStateException("Method call should not happen from the main thread.")
        }

        return rc.get()

    }

    /**
     * String and Uri go to their matching Picasso overloads and Int is taken as a resource id; any
     * other value is loaded by its text form.
     */
    private fun load(picasso: Picasso, loadFrom: Any?): RequestCreator {
        return when (loadFrom) {
            is String -> picasso.load(loadFrom)
            is Uri -> picasso.load(loadFrom)
            is Int -> picasso.load(loadFrom)
            else -> picasso.load(loadFrom?.toString())
        }
    }

    override fun centerInside(): BaseImageLoader {
        shouldCenterInside = true
        return this
    }

    /**
     * Lasts for one request: every into resets it to the offline icon in its finally block.
     */
    override fun error(errorResourceId: Int): BaseImageLoader {
        this.errorResourceId = errorResourceId
        return this
    }

    override fun into(): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            // The load runs as its own IO job and is awaited for up to 4500 ms; on timeout the
            // offline drawable is loaded instead, and any exception leaves the result null.
            bitmap = runBlocking(Dispatchers.IO) {
                val pending = CoroutineScope(Dispatchers.IO).async { grabPicassoParams(loadFrom) }
                withTimeoutOrNull(4500) {
                    pending.await()
                } ?: grabPicassoParams(R.drawable.ic_offline)
            }
        } catch (ignored: Throwable) {
        } finally {
            errorResourceId = R.drawable.ic_offline
        }

        return bitmap
    }

    override fun load(loadFrom: Any?): BaseImageLoader {
        this.loadFrom = loadFrom
        return this
    }

    override fun onlyScaleDown(): BaseImageLoader {
        this.onlyScaleDown = true
        return this
    }

    override fun resize(targetWidth: Int, targetHeight: Int): BaseImageLoader {
        this.targetWidth = targetWidth
        this.targetHeight = targetHeight
        return this
    }

    override fun with(context: Context?): BaseImageLoader {
        // A null context falls back to the application context.
        this.context = context ?: Framework.applicationContext
        return this
    }

    override fun into(view: ImageView) {
        try {
            val rc = load(Picasso.get(), loadFrom)
            // Exceptions from building or starting the request are swallowed, so a bad source
            // raises nothing to the caller.
            rc.error(errorResourceId)
            val width = targetWidth
            val height = targetHeight
            if (width > 0 && height > 0) {
                rc.resize(width, height)
                this.targetWidth = 0
                this.targetHeight = 0
            }
            if (onlyScaleDown) {
                rc.onlyScaleDown()
                onlyScaleDown = false
            }
            if (shouldCenterInside) {
                rc.centerInside()
                shouldCenterInside = false
            }
            rc.into(view)
        } catch (ignored: Throwable) {

        } finally {
            errorResourceId = R.drawable.ic_offline
        }
    }

    override fun into(function: (Bitmap?) -> Unit) {
        var target: Target? = null
        try {
            // A null source still goes in as the text path "null", which fails, so the callback
            // gets null.
            val rc = load(Picasso.get(), loadFrom ?: "null")
            rc.error(errorResourceId)
            val width = targetWidth
            val height = targetHeight
            if (width > 0 && height > 0) {
                rc.resize(width, height)
                this.targetWidth = 0
                this.targetHeight = 0
            }
            if (onlyScaleDown) {
                rc.onlyScaleDown()
                onlyScaleDown = false
            }
            if (shouldCenterInside) {
                rc.centerInside()
                shouldCenterInside = false
            }
            // Each callback removes the target from pendingTargets before calling function, so the
            // set holds only loads still in flight.
            target = object : Target {
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    pendingTargets.remove(this)
                    function.invoke(null)
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                override fun onBitmapLoaded(bitmap: Bitmap?, from: LoadedFrom) {
                    pendingTargets.remove(this)
                    function.invoke(bitmap)
                }

            }
            // Added before into, because Picasso can call the target back at once from its memory
            // cache, and a removal before the add would leave it stuck in the set.
            pendingTargets.add(target)
            rc.into(target)
        } catch (ignored: Throwable) {
            // If into threw, no callback will remove the target, so it is dropped here and
            // function still receives null.
            target?.let { pendingTargets.remove(it) }
            function.invoke(null)
        } finally {
            errorResourceId = R.drawable.ic_offline
        }
    }

    override fun into(views: RemoteViews, appWidgetIds: IntArray, app: App) {
        var target: Target? = null
        try {
            val rc = load(Picasso.get(), loadFrom)
            rc.error(errorResourceId)
            val width = targetWidth
            val height = targetHeight
            if (width > 0 && height > 0) {
                rc.resize(width, height)
                this.targetWidth = 0
                this.targetHeight = 0
            }
            if (onlyScaleDown) {
                rc.onlyScaleDown()
                onlyScaleDown = false
            }
            if (shouldCenterInside) {
                rc.centerInside()
                shouldCenterInside = false
            }
            // Only R.id.notification_icon in each widget receives the image.
            target = PicassoRemoteViewsMultiTarget(
                    app, views, intArrayOf(R.id.notification_icon),
                    appWidgetIds
            )
            pendingTargets.add(target)
            rc.into(target)
        } catch (ignored: Throwable) {
            target?.let { pendingTargets.remove(it) }
        } finally {
            errorResourceId = R.drawable.ic_offline
        }
    }

    /**
     * Copies a loaded bitmap into each listed view of the RemoteViews and pushes the updated views
     * to every listed widget id; a null bitmap or a failure only drops the target from
     * pendingTargets.
     */
    private class PicassoRemoteViewsMultiTarget(
            val context: App,
            val remoteViews: RemoteViews,
            val viewIds: IntArray,
            val appWidgetIds: IntArray
    ) : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: LoadedFrom?) {
            pendingTargets.remove(this)
            if (bitmap != null) {
                for (i in viewIds) {
                    remoteViews.setImageViewBitmap(i, bitmap)
                }

                val appWidgetManager = AppWidgetManager.getInstance(context)
                for (appWidgetId in appWidgetIds) {
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                }
            }
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            pendingTargets.remove(this)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }
}
