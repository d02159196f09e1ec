/*
 * A Picasso-style request handler base: subclasses say whether they accept a Request and load it
 * into a Result, retry hooks default to no retries, and static helpers set up
 * BitmapFactory.Options for a bounds-only decode and then fill in the sample size. The nested
 * Result holds either a bitmap or a source plus where it came from, but other constructors reuse
 * the same fields so an instance can act as a RecyclerView presenter. classId 5 builds a
 * MarqueePromoDynamicView and any other value inflates a login banner. Each field means something
 * different per constructor, so check classId before casting.
 */
package com.soldavo.android.image.picasso

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.NetworkInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.ui.recyclerview.MarqueePromoDynamicView
import com.soldavo.android.util.BaseImageLoader
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.LoginHeaderPresenterClickListener
import com.soldavo.android.ui.recyclerview.v2.presenter.LoginHeaderPresenter
import okio.Source
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request

abstract class RequestHandler {

    class Result : ObjectAdapter.Presenter {
        /** Selects which of the merged behaviours this instance has. */
        @JvmField
        var classId: Int = 0

        /**
         * In image results this is the EXIF orientation; the presenter constructors store the span
         * size here instead.
         */
        @JvmField
        var exifOrientation: Int = 0

        /**
         * Holds the Picasso.LoadedFrom for image results, or the view-holder factory function that
         * the presenter modes invoke on the view they build.
         */
        @JvmField
        val loadedFrom: Any?

        @JvmField
        var bitmap: Any? = null

        /**
         * Holds the Source for image results, the promo listener when classId is 5, or the second
         * action otherwise.
         */
        @JvmField
        var source: Any? = null

        constructor(bitmap: Bitmap?, source: Source?, loadedFrom: Picasso.LoadedFrom?, exifOrientation: Int) {
            classId = 0
            // Exactly one of bitmap and source must be given: both set or both null throws
            // AssertionError.
            if ((bitmap != null) == (source != null)) {
                throw AssertionError()
            }
            this.bitmap = bitmap
            this.source = source
            if (loadedFrom == null) {
                throw NullPointerException("loadedFrom == null")
            }
            this.loadedFrom = loadedFrom
            this.exifOrientation = exifOrientation
        }

        /**
         * A null source throws NullPointerException before delegating, and the orientation
         * defaults to 0.
         */
        constructor(source: Source?, loadedFrom: Picasso.LoadedFrom?) : this(
            null,
            source ?: throw NullPointerException("source == null"),
            loadedFrom,
            0
        )

        /**
         * Both branches return exifOrientation, which the presenter constructors fill with the
         * span size.
         */
        override fun getItemSpanSize(): Int {
            return when (classId) {
                5 -> exifOrientation
                else -> exifOrientation
            }
        }

        /**
         * Only classId 5 binds item data; the login banner is left unchanged after creation.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, extra: Int) {
            when (classId) {
                5 -> (holder.itemView as MarqueePromoDynamicView).onBind(position, item as DynamicViewType)
                else -> return
            }
        }

        override fun onCreateViewHolder(
            context: Context,
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            return when (classId) {
                5 -> {
                    // In mode 5 source carries the promo click listener and bitmap carries the
                    // Kind.
                    val listener = source
                    val kind = bitmap as Kind?
                    val view = MarqueePromoDynamicView(context, kind, listener as (Promo) -> Unit)
                    ((loadedFrom as FunctionReferenceImpl?) as Function1<Any?, Any?>).invoke(view) as RecyclerView.ViewHolder
                }
                else -> {
                    // Inflated with attachToRoot false, so parent only supplies layout params and
                    // the holder owns the view.
                    val view = layoutInflater.inflate(R.layout.login_banner, parent, false)
                    val loader = Framework.imageLoader
                    loader.with(context)
                    loader.load(R.drawable.content_titles_bg_v5).into(view.findViewById<ImageView>(R.id.bg))
                    // The same callbacks object backs both buttons; the click listener's last
                    // argument, 0 for sign-up and 1 for login, tells them apart.
                    val callbacks = LoginHeaderPresenter(loadedFrom as (View) -> RecyclerView.ViewHolder, exifOrientation, bitmap as (() -> Unit)?, source as (() -> Unit)?)
                    view.findViewById<View>(R.id.sign_up_button)
                        .setOnClickListener(LoginHeaderPresenterClickListener(callbacks, context, 0))
                    view.findViewById<View>(R.id.login_button)
                        .setOnClickListener(LoginHeaderPresenterClickListener(callbacks, context, 1))
                    ((loadedFrom as FunctionReferenceImpl?) as Function1<Any?, Any?>).invoke(view) as RecyclerView.ViewHolder
                }
            }
        }

        /**
         * Selection is ignored in every mode.
         */
        override fun onItemSelected(item: Any) {
            when (classId) {
                5 -> return
                else -> return
            }
        }

        /**
         * Sets up the marquee promo presenter (classId 5).
         */
        constructor(viewHolderFactory: Function1<*, *>?, spanSize: Int, kind: Kind?, listener: Function1<*, *>?) {
            classId = 5
            loadedFrom = viewHolderFactory as FunctionReferenceImpl?
            exifOrientation = spanSize
            bitmap = kind
            source = listener
        }

        /**
         * Span size is fixed at 1, and mask bit 4 drops the kind, e.g. mask 4 passes kind as null.
         */
        constructor(viewHolderFactory: Function1<*, *>?, kind: Kind?, listener: Function1<*, *>?, mask: Int) : this(
            viewHolderFactory,
            1,
            if ((mask and 4) != 0) null else kind,
            listener
        )

        /**
         * Sets up the login banner presenter (classId 6).
         */
        constructor(callback: Function1<*, *>?, spanSize: Int, action: Function0<*>?, otherAction: Function0<*>?) {
            classId = 6
            loadedFrom = callback as FunctionReferenceImpl?
            exifOrientation = spanSize
            bitmap = action
            source = otherAction
        }

        /**
         * Mask bits reset arguments: 2 forces span 1, 4 drops action, 8 drops otherAction; mask 6
         * gives span 1, no action, otherAction kept.
         */
        constructor(
            callback: Function1<*, *>?,
            spanSize: Int,
            action: Function0<*>?,
            otherAction: Function0<*>?,
            mask: Int
        ) : this(
            callback,
            if ((mask and 2) != 0) 1 else spanSize,
            if ((mask and 4) != 0) null else action,
            if ((mask and 8) != 0) null else otherAction
        )

    }

    /**
     * Whether or not this [RequestHandler] can handle the given [Request].
     */
    abstract fun canHandleRequest(data: Request): Boolean

    /**
     * Loads an image for the given [Request].
     *
     * @param request the data from which the image should be resolved.
     */
    abstract fun load(request: Request, networkPolicy: Int): Result?

    /** @return true if this result should trigger a retry.
     */
    open fun shouldRetry(info: NetworkInfo?): Boolean {
        // By default no network state triggers a retry.
        return false
    }

    /** @return the number of times a request may be retried.
     */
    open fun getRetryCount(): Int {
        // Zero means a failed load is not retried unless a subclass overrides this.
        return 0
    }

    companion object {
        @JvmStatic
        fun calculateInSampleSize(
            reqHeight: Int, reqWidth: Int, height: Int, width: Int, options: BitmapFactory.Options,
            request: Request
        ) {
            // Stays 1 when the image already fits inside the requested size.
            var sampleSize = 1
            if (height > reqHeight || width > reqWidth) {
                // A zero requested dimension means that side is unconstrained, so only the other
                // side's ratio is used.
                if (reqWidth == 0) {
                    sampleSize = floor((height.toFloat() / reqHeight.toFloat())).toInt()
                } else if (reqHeight == 0) {
                    sampleSize = floor((width.toFloat() / reqWidth.toFloat())).toInt()
                } else {
                    // Example: a 1000x800 image with reqHeight 250 and reqWidth 400 gives
                    // heightRatio 4 and widthRatio 2; centerInside picks 4 so both sides fit,
                    // otherwise 2 so the smaller ratio still covers the target.
                    val heightRatio = floor((height.toFloat() / reqHeight.toFloat())).toInt()
                    val widthRatio = floor((width.toFloat() / reqWidth.toFloat())).toInt()
                    sampleSize = if (request.centerInside) {
                        max((heightRatio.toDouble()), (widthRatio.toDouble())).toInt()
                    } else {
                        min(heightRatio.toDouble(), widthRatio.toDouble()).toInt()
                    }
                }
            }
            options.inSampleSize = sampleSize
            // Clears bounds-only mode so the same options can now decode pixels; callers must have
            // read the bounds first.
            options.inJustDecodeBounds = false
        }

        @JvmStatic
        fun createBitmapOptions(data: Request): BitmapFactory.Options? {
            // Options exist only when the request has a target size; otherwise null is returned
            // and callers decode with defaults.
            val justBounds = data.hasSize()
            var options: BitmapFactory.Options? = null
            if (justBounds) {
                options = BitmapFactory.Options()
                options.inJustDecodeBounds = justBounds
                options.inInputShareable = false
                options.inPurgeable = false
            }
            return options
        }
    }
}
