/*
 * Gathers, in one class, unrelated helpers: a network observer, audio focus, a media session
 * wrapper, a Compose node applier, an image header reader, a state machine runner, list presenter
 * selectors, catalog JSON parsing and EPUB text search. Each constructor fixes classId and fills
 * three untyped slots (connectivityManager, listener, networkCallback) with the objects one group
 * of methods needs. Every method casts those slots to the types its matching constructor stored,
 * so it expects an instance built by that constructor; on another instance a cast typically throws
 * ClassCastException. Apart from the shared sMaxBitmapSize, instances share no state; the
 * companion's JSON, CFI and snippet helpers are called from the instance parsers.
 */
package com.soldavo.android.image.coil.network

import android.animation.ValueAnimator
import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaMetadata
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.IMediaControllerCallback
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Choreographer
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultRegistry
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.appcompat.widget.`AppCompatTextHelper$1`
import androidx.appcompat.widget.`Toolbar$3`
import androidx.cardview.widget.`CardView$1`
import androidx.compose.runtime.Applier
import androidx.compose.runtime.internal.ThreadMap
import androidx.compose.runtime.internal.Thread_androidKt
import androidx.compose.runtime.internal.Utils_jvmKt
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.text.platform.`AndroidParagraphHelper_androidKt$NoopSpan$1`
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpKt
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Api33Impl
import androidx.core.app.NavUtils
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.CancellationSignal
import androidx.dynamicanimation.animation.`AnimationHandler$FrameCallbackProvider16$1`
import com.soldavo.android.ui.leanback.util.StateMachine
import androidx.leanback.widget.Grid
import androidx.transition.`Transition$3`
import coil.ImageLoaders
import coil.memory.EmptyStrongMemoryCache
import com.soldavo.android.image.coil.memory.RealWeakMemoryCache
import coil.util.SystemCallbacks
import coil.util._Bitmaps
import coil.util._Collections
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.InputStreamRewinder
import com.bumptech.glide.load.engine.Engine
import com.bumptech.glide.load.engine.EngineJob
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.ImageReader
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.load.resource.transcode.UnitTranscoder
import com.bumptech.glide.request.SingleRequest
import com.bumptech.glide.util.Executors
import com.bumptech.glide.util.MarkEnforcingInputStream
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.`DefaultAudioSink$StreamEventCallbackV29$1`
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MaskingMediaSource
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.util.Util
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudioFocusChangeHandler
import com.soldavo.android.bean.AudiobookChapter
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ContentArtist
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Language
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.MediaType
import com.soldavo.android.bean.PublishedReview
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.Segment
import com.soldavo.android.bean.SeriesSummary
import com.soldavo.android.bean.Subtitle
import com.soldavo.android.bean.SubtitleFormat
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.WebContent
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.controller.BrowseImprintControllerImpl
import com.soldavo.android.ebook.BookDrmManager
import com.soldavo.android.feature.termsofuse.`ReactivateAccountUseCase$invoke$2`
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.`AudiobookPlayerActivity$setupMobileUi$2$1`
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.`BingePassTitleDetailsUiDelegate$BundledTitleListItemPresenterSelector$$ExternalSyntheticLambda0`
import com.soldavo.android.ui.ebook.presenter.reflowable.SearchResult
import com.soldavo.android.ui.ebook.presenter.reflowable.Spine
import com.soldavo.android.ui.fragment.BrowseImprintFragment
import com.soldavo.android.ui.fragment.`BrowseImprintFragment$$ExternalSyntheticLambda0`
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.SearchResultsFragment
import com.soldavo.android.ui.fragment.`SearchResultsFragment$onResults$1$1`
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.BorrowedTitleListItemPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.PublisherPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import com.soldavo.android.util.formatTimeForTitleDetails
import com.soldavo.android.util.formatTimeHMS
import com.soldavo.android.util.getAccessibilityTextForComicBrowseCard
import com.soldavo.android.util.getAccessibilityTextForNonVideoBrowseCard
import com.soldavo.android.util.getAccessibilityTextForVideoBrowseCard
import com.soldavo.android.util.i18nLabelFromLendingStatus
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.`Handshake$peerCertificates$2`
import okhttp3.`RequestBody$Companion$toRequestBody$2`
import okio.AsyncTimeout
import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import coil.network.NetworkObserver
import coil.network.`RealNetworkObserver$networkCallback$1`

/**
 * Implements several unrelated interfaces at once. Which methods are meaningful depends on the
 * constructor used, because each interface method reads the slots in the layout that constructor
 * created.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class RealNetworkObserver : Applier<Any?>, NetworkObserver, ImageReader, ResourceTranscoder<Any?, Any?>,
    MediaSourceEventListener, DrmSessionEventListener, ObjectAdapter.PresenterSelector {

    /**
     * Set once by every constructor. Only getPresenter and getViewType read it: 25 picks the
     * bundled-title presenters, 27 the imprint presenters, and any other value the search-results
     * presenters.
     */
    @JvmField
    var classId: Int = 0

    /**
     * Primary slot. Depending on the constructor it holds a ConnectivityManager, an AudioManager,
     * a media session implementation, an InputStreamRewinder, the root LayoutNode, an
     * AtomicReference of a ThreadMap, the list of all states, a presenter or a dispatcher.
     */
    @JvmField
    var connectivityManager: Any? = null

    /**
     * Secondary slot. It holds, for example, the SystemCallbacks to notify, the focus change
     * handler, the node stack for down/up, the finished-state list, the search result list, the
     * App used for labels, the TypedArray, or the lock used by set.
     */
    @JvmField
    var listener: Any? = null

    /**
     * Third slot. It holds, for example, the registered network callback, the AudioFocusRequest
     * built on Android O and later, the current Compose node, the unfinished-state list, the Spine
     * for search hits, a cached TypedValue, or the value for the main thread.
     */
    @JvmField
    var networkCallback: Any? = null

    /**
     * Stores all four values exactly as given and performs no registration, so each slot keeps
     * whatever the caller passed.
     */
    constructor(connectivityManager: Any?, listener: Any?, networkCallback: Any?, classId: Int) {
        this.classId = classId
        this.connectivityManager = connectivityManager
        this.listener = listener
        this.networkCallback = networkCallback
    }

    /**
     * Keeps the bundle itself and reads the kind name from the EXTRA_KIND_NAME extra. Because the
     * cast is nullable, a missing extra leaves networkCallback null instead of throwing.
     */
    constructor(bundle: Bundle) {
        classId = 23
        connectivityManager = bundle
        networkCallback = bundle.getSerializable("EXTRA_KIND_NAME") as KindName?
    }

    /**
     * Sets up the audio focus helper that acquireFocus and abandonFocus use. requireNotNull throws
     * IllegalArgumentException if ImageLoaders has no instance yet. The handler in listener
     * becomes the focus change listener.
     */
    constructor(handler: AudioFocusChangeHandler?) {
        classId = 20
        requireNotNull(ImageLoaders.getInstance())
        connectivityManager = App.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        listener = handler
    }

    /**
     * Sets up search collection for parse: listener gets the empty result list that parse appends
     * to, and networkCallback gets a placeholder Spine whose index and title label every
     * SearchResult until the slot is replaced.
     */
    constructor(drmManager: BookDrmManager) {
        classId = 26
        connectivityManager = drmManager
        listener = ArrayList<Any?>()
        networkCallback = Spine("", 0, "", "")
    }

    /**
     * Lays out the slots according to the id. Case 10 returns with all three slots null. Case 12
     * provides the all, finished and unfinished state lists used by addState, fireEvent and
     * runUnfinishedStates. Case 19 provides the animator state list for addState(IntArray,
     * ValueAnimator).
     */
    constructor(classId: Int) {
        this.classId = classId
        when (classId) {
            10 -> return
            12 -> {
                connectivityManager = ArrayList<Any?>()
                listener = ArrayList<Any?>()
                networkCallback = ArrayList<Any?>()
            }
            // The Transition$3 object is created with this instance and is attached to every
            // animator that addState(IntArray, ValueAnimator) records.
            19 -> {
                connectivityManager = ArrayList<Any?>()
                listener = null
                networkCallback = `Transition$3`(7, this)
            }
            // Keeps the Framework singleton and its analytics service, both read once here when
            // the object is built.
            21 -> {
                val instance = Framework.instance
                connectivityManager = instance
                networkCallback = instance.businessAnalyticsService
            }
            // Pairs the IO dispatcher with the web service, both captured at construction.
            22 -> {
                connectivityManager = Dispatchers.IO
                listener = Framework.instance.webService
            }
            // Layout for catalog parsing. getTitle, getContent and getTitleListItem read listener
            // as App for labels, and getTitleListItem reads networkCallback as the comic issue
            // prefix that is placed before issue descriptions and episode numbers.
            29 -> {
                val instance = App.instance
                listener = instance
                connectivityManager = instance.deviceConfiguration
                networkCallback = instance.getString(R.string.comic_issue_number_prefix)
            }
            else -> {
                connectivityManager = AtomicReference<ThreadMap>(Utils_jvmKt.emptyThreadMap)
                listener = Any()
            }
        }
    }

    constructor(view: View) {
        classId = 8
        connectivityManager = view
        // The lazy uses LazyThreadSafetyMode.NONE, so its initializer runs without locking and the
        // value should be read from one thread only.
        listener = lazy(LazyThreadSafetyMode.NONE, `Handshake$peerCertificates$2`(4, this))
        networkCallback = `Toolbar$3`(view)
    }

    constructor(termsOfUseRepository: TermsOfUseRepository, webContent: WebContent?) {
        classId = 24
        connectivityManager = termsOfUseRepository
        listener = webContent
        networkCallback = Dispatchers.IO
    }

    /**
     * Wraps a CanvasDrawScope whose drawParams the canvas, density, layout direction and size
     * accessors read and write directly.
     */
    constructor(drawScope: CanvasDrawScope) {
        classId = 6
        networkCallback = drawScope
        connectivityManager = EmptyStrongMemoryCache(10, this)
    }

    /**
     * Keeps the context and the styled attribute array that getColorStateList, getDrawable,
     * getDrawableIfKnown and getFont resolve against. recycle must be called once they are done.
     */
    constructor(context: Context, attributes: TypedArray) {
        classId = 3
        connectivityManager = context
        listener = attributes
    }

    /**
     * Registers for networks with the internet capability as soon as the object is built; shutdown
     * must unregister the same callback stored in networkCallback. The callback is created with
     * this instance, and onConnectivityChange then updates the SystemCallbacks in listener.
     */
    constructor(connectivityManager: ConnectivityManager, callbacks: SystemCallbacks) {
        classId = 0
        this.connectivityManager = connectivityManager
        listener = callbacks
        val callback = `RealNetworkObserver$networkCallback$1`(0, this)
        networkCallback = callback
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            callback
        )
    }

    /**
     * Image header reader over a rewindable stream. Both arguments are checked for null before
     * they are stored, and the stream is wrapped so that each read method can reset to the mark
     * and read again from the start.
     */
    constructor(stream: MarkEnforcingInputStream, parsers: ArrayList<*>, byteArrayPool: LruArrayPool) {
        classId = 15
        Executors.checkNotNull("Argument must not be null", byteArrayPool)
        listener = byteArrayPool
        Executors.checkNotNull("Argument must not be null", parsers)
        networkCallback = parsers
        connectivityManager = InputStreamRewinder(stream, byteArrayPool)
    }

    /**
     * Links a resolved typeface result to the next link in a chain. networkCallback keeps the
     * value the result had at this moment, and isStaleResolvedFont compares against that snapshot
     * later.
     */
    constructor(result: TypefaceResult, next: RealNetworkObserver?) {
        classId = 9
        connectivityManager = result
        listener = next
        networkCallback = result.value
    }

    /**
     * The root serves both as the fixed root (connectivityManager) and as the starting current
     * node (networkCallback). The empty list in listener is the stack that down pushes onto and up
     * pops from.
     */
    constructor(root: LayoutNode) {
        classId = 7
        connectivityManager = root
        listener = ArrayList<Any?>()
        networkCallback = root
    }

    /**
     * Keeps the Choreographer of the calling thread together with a frame callback provider bound
     * to this instance.
     */
    constructor(handler: `Toolbar$3`) {
        classId = 11
        connectivityManager = handler
        listener = Choreographer.getInstance()
        networkCallback = `AnimationHandler$FrameCallbackProvider16$1`(this)
    }

    /**
     * Both dispatchers begin at window index 0 with no period id. maybeUpdateEventDispatcher
     * replaces them when an event arrives for a different window or period.
     */
    constructor(source: MaskingMediaSource) {
        classId = 18
        networkCallback = source
        connectivityManager = PublisherPresenter(
            source.eventDispatcher.onItemSelected as CopyOnWriteArrayList<Any?>,
            0, null, 0L
        )
        listener = DrmSessionEventListener.EventDispatcher(source.drmEventDispatcher.listenerAndHandlers, 0, null)
    }

    /**
     * Presenter selector for the imprint screen. connectivityManager holds the recent-titles
     * presenter (view type 1), listener the series label header presenter (view type 0), and
     * networkCallback the presenter for every other row (view type 2).
     */
    constructor(
        fragment: BrowseImprintFragment, context: Activity, firstId: Long, secondId: Long, thirdId: Long,
        enabled: Boolean, itemSize: Int, controller: BrowseImprintControllerImpl
    ) {
        classId = 27
        connectivityManager = BrowseImprintFragment.RecentTitlesPresenter(
            fragment.fragmentHost, firstId, secondId, thirdId, enabled, itemSize, controller
        )
        listener = Grid.Location(itemSize, 5)
        networkCallback = `RequestBody$Companion$toRequestBody$2`(
            context,
            `BrowseImprintFragment$$ExternalSyntheticLambda0`(fragment, 1)
        )
    }

    /**
     * Presenter selector for search results. connectivityManager holds the title item presenter
     * (view type 1), listener the header presenter (view type 0), and networkCallback the
     * presenter used for all other items (view type 2).
     */
    constructor(
        context: Activity, host: FragmentHost, itemSize: Int, enabled: Boolean,
        onResults: `SearchResultsFragment$onResults$1$1`?
    ) {
        classId = 28
        connectivityManager = TitleListItemPresenter(
            host, onResults,
            TitleListItemPresenter.Configuration(enabled, false, false, 0, false, false, 56)
        )
        listener = Grid.Location(context, itemSize)
        networkCallback = Grid.Location(itemSize, 7)
    }

    /**
     * Stores the engine, request and job so they can be used together; no method in this class
     * reads this layout.
     */
    constructor(engine: Engine, request: SingleRequest<*>, job: EngineJob<*>) {
        classId = 14
        networkCallback = engine
        listener = request
        connectivityManager = job
    }

    /**
     * Builds a media session. Both checks throw IllegalArgumentException on a null context or an
     * empty or null tag, before any work is done.
     */
    constructor(context: ContextWrapper?, tag: String?) {
        classId = 1
        networkCallback = ArrayList<Any?>()
        if (context == null) {
            throw IllegalArgumentException("context must not be null")
        }
        if (TextUtils.isEmpty(tag)) {
            throw IllegalArgumentException("tag must not be null or empty")
        }
        // Queries for media button receivers in the app's own package. A component is chosen only
        // when exactly one receiver exists; with zero or several, the session gets a null media
        // button receiver.
        val queryIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        queryIntent.setPackage(context.packageName)
        val receivers = context.packageManager.queryBroadcastReceivers(queryIntent, 0)
        var mediaButtonIntent: PendingIntent? = null
        val receiver: ComponentName? = if (receivers.size == 1) {
            val activityInfo = receivers[0].activityInfo
            ComponentName(activityInfo.packageName, activityInfo.name)
        } else {
            null
        }
        if (receiver != null) {
            val buttonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
            buttonIntent.component = receiver
            // On Android S and later a PendingIntent must declare its mutability, so FLAG_MUTABLE
            // is passed there and no flag on older versions.
            mediaButtonIntent = PendingIntent.getBroadcast(
                context, 0, buttonIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            )
        }
        // Picks the newest session implementation the running API level supports: the Q one, then
        // the P one, otherwise the API 22 one.
        val session: MediaSessionCompat.MediaSessionImplApi22 = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaSessionCompat.MediaSessionImplApi29(context, tag)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> MediaSessionCompat.MediaSessionImplApi28(context, tag)
            else -> MediaSessionCompat.MediaSessionImplApi22(context, tag)
        }
        // The session must be stored before setCallback runs, because setCallback reads it back
        // from connectivityManager.
        connectivityManager = session
        // Callbacks are delivered on the current thread's looper when it has one, otherwise on the
        // main looper.
        val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        setCallback(object : MediaSessionCompat.Callback() {}, handler)
        session.mSessionFwk.setMediaButtonReceiver(mediaButtonIntent)
        listener = `CardView$1`(context, session.mToken)
        // Computed once for the whole process, by the first media session built: 320 dp converted
        // to pixels and rounded to the nearest pixel. At density 2.0, 640 + 0.5 becomes 640; at
        // 1.5, 480.5 becomes 480.
        if (sMaxBitmapSize == 0) {
            sMaxBitmapSize = (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 320.0f, context.resources.displayMetrics
            ) + 0.5f).toInt()
        }
    }

    /**
     * Presenter selector for a bundled title. The borrowed presenter is used when the delegate's
     * title has a circulation record (view type 3), and the plain presenter otherwise (view type
     * 1). Both presenters share one configuration and one click handler.
     */
    constructor(delegate: BingePassTitleDetailsUiDelegate) {
        classId = 25
        networkCallback = delegate
        val configuration = TitleListItemPresenter.Configuration(false, true, false, 0, false, false, 32)
        val onItemClick =
            `BingePassTitleDetailsUiDelegate$BundledTitleListItemPresenterSelector$$ExternalSyntheticLambda0`(delegate, 0)
        connectivityManager = BorrowedTitleListItemPresenter(
            onItemClick, configuration,
            `AudiobookPlayerActivity$setupMobileUi$2$1`(
                1, delegate, BingePassTitleDetailsUiDelegate::class.java, "playBundledTitleListItem",
                "playBundledTitleListItem(Lcom/soldavo/android/bean/v4/BundledTitleListItem;)V", 0, 4
            )
        )
        listener = TitleListItemPresenter(null, onItemClick, configuration)
    }

    /**
     * Handler() binds to the looper of the constructing thread, so this must be built on a thread
     * that has a looper or the Handler constructor throws.
     */
    constructor(audioSink: DefaultAudioSink) {
        classId = 17
        networkCallback = audioSink
        connectivityManager = Handler()
        listener = `DefaultAudioSink$StreamEventCallbackV29$1`(this)
    }

    /**
     * Releases focus in the same way acquireFocus requested it: before O through the handler in
     * listener, from O on through the request saved in networkCallback. Any failure, including a
     * null manager or no saved request, is swallowed so the call never throws.
     */
    fun abandonFocus() {
        val audioManager = connectivityManager as AudioManager?
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager!!.abandonAudioFocus(listener as AudioFocusChangeHandler?)
            } else {
                audioManager!!.abandonAudioFocusRequest(networkCallback as AudioFocusRequest)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Returns true only when the system grants focus. A null audio manager or null handler leaves
     * the response at 0, which makes the result false without asking the system.
     */
    fun acquireFocus(): Boolean {
        val audioManager = connectivityManager as AudioManager?
        var focusResponse = 0
        if (audioManager != null) {
            val handler = listener as AudioFocusChangeHandler?
            if (handler != null) {
                focusResponse = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    audioManager.requestAudioFocus(handler, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                } else {
                    // On Android O and later focus is requested with a request object: focus gain
                    // for media playback on the music stream. It is kept in networkCallback
                    // because abandonFocus must pass the same request back.
                    val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(handler)
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build()
                        )
                        .build()
                    networkCallback = request
                    audioManager.requestAudioFocus(request)
                }
            }
        }
        return focusResponse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Attaches the shared listener to the animator and records the states and animator as a pair
     * in the list. Pairs are added in call order, and no duplicate check is made.
     */
    fun addState(states: IntArray, animator: ValueAnimator) {
        val tuple = AsyncTimeout.Companion(states, animator)
        animator.addListener(networkCallback as `Transition$3`)
        (connectivityManager as ArrayList<Any?>).add(tuple)
    }

    /**
     * Registers a state once; a state already in the list is not added again, so calling this
     * twice is harmless.
     */
    fun addState(state: StateMachine.State) {
        val states = connectivityManager as ArrayList<StateMachine.State>
        if (!states.contains(state)) {
            states.add(state)
        }
    }

    /**
     * Resets the applier to the state it had after construction: the down/up stack is emptied, the
     * current node returns to the root, and then every child of the root is removed.
     */
    override fun clear() {
        (listener as ArrayList<*>).clear()
        networkCallback = connectivityManager as LayoutNode
        (connectivityManager as LayoutNode).`removeAll$ui_release`()
    }

    /**
     * Resets to the mark so decoding starts at the first byte even if a header read consumed part
     * of the stream. BitmapFactory returns null when it cannot decode the data.
     */
    @Throws(IOException::class)
    override fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        val stream = (connectivityManager as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
        stream.reset()
        return BitmapFactory.decodeStream(stream, null, options)
    }

    /**
     * Pushes the current node onto the stack before descending, so the matching up call can
     * restore it.
     */
    override fun down(node: Any?) {
        (listener as ArrayList<Any?>).add(networkCallback)
        networkCallback = node
    }

    /**
     * Marks the transitions that the event triggers, looking only at states that have already run.
     * A branch-start state fires every outgoing transition waiting for the event. Any other state
     * fires at most one, and none at all once it has fired a transition before.
     */
    fun fireEvent(event: StateMachine.Event) {
        val finishedStates = listener as ArrayList<StateMachine.State>
        for (index in 0 until finishedStates.size) {
            val state = finishedStates[index]
            val outgoings = state.mOutgoings
            if (outgoings != null) {
                val branchStart = state.mBranchStart
                if (branchStart || state.mInvokedOutTransitions <= 0) {
                    for (transition in outgoings) {
                        if (transition.mState != 1 && transition.mEvent === event) {
                            transition.mState = 1
                            state.mInvokedOutTransitions++
                            if (!branchStart) {
                                break
                            }
                        }
                    }
                }
            }
        }
        // Marking transitions alone runs nothing; this pass runs the states whose incoming
        // transitions are now satisfied.
        runUnfinishedStates()
    }

    /**
     * The main thread reads its value straight from networkCallback without a lookup. Other
     * threads read the snapshot map without locking and get null when they have never stored a
     * value.
     */
    fun get(): Any? {
        val threadId = Utils_jvmKt.currentThreadId()
        return if (threadId == Thread_androidKt.MainThreadId) {
            networkCallback
        } else {
            val map = (connectivityManager as AtomicReference<ThreadMap>).get()
            val index = map.find(threadId)
            if (index >= 0) map.values[index] else null
        }
    }

    fun getCanvas(): Canvas {
        return (networkCallback as CanvasDrawScope).drawParams.canvas
    }

    /**
     * Builds a circulation record from the circ object. The license type falls back to PPU when
     * absent. A null json, a missing id or due, or any other failure returns null instead of
     * throwing, so callers treat "no record" and "bad record" alike.
     */
    fun getCircRecord(json: JSONObject?): CircRecord? {
        var record: CircRecord? = null
        try {
            val patronId = Framework.instance.user.patronId
            val licenseType = LicenseType.Companion.fromString(json!!.optString("licenseType", LicenseType.PPU.name))
            val id = json.getLong("id")
            val due = json.getLong("due")
            // The patron id comes from the currently logged-in user, not from the JSON.
            record = CircRecord(id, due, due, json.optBoolean("renewable"), true, licenseType, patronId)
        } catch (e: Throwable) {
        }
        return record
    }

    /**
     * Resolves a resource reference first, so themed color state lists load through the context.
     * When the attribute holds an inline color, or the lookup gives null, it falls back to the
     * TypedArray's own value.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val attributes = listener as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                val colorStateList = NavUtils.getColorStateList(connectivityManager as Context, resourceId)
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        return attributes.getColorStateList(index)
    }

    @Throws(JSONException::class)
    fun getContent(json: JSONObject, title: Title): Content {
        val content = Content()
        content.setKind(title.getKind())
        content.setKindName(title.getKindName())
        content.titleId = title.getId()
        content.setArtKey(title.getArtKey())
        content.setKindId(title.getKind().id)
        content.setCircRecord(getCircRecord(json.optJSONObject("circ")))
        if (KindName.TELEVISION == title.getKindName()) {
            content.setLicenseType(
                LicenseType.Companion.fromString(json.optString("licenseType", LicenseType.NONE.name))
            )
            content.setLendingStatus(
                LendingStatus.Companion.fromString(json.optString("status", LendingStatus.NONE.name))
            )
        } else {
            content.setLicenseType(title.getLicenseType())
            content.setLendingStatus(title.getLendingStatus())
        }
        // A missing id becomes -1, so callers can tell "no id" apart from a real one.
        if (json.has("id")) {
            content.setId(json.getLong("id"))
        } else {
            content.setId(-1L)
        }
        if (json.has("title")) {
            content.setTitle(json.getString("title"))
        }
        var titleInfo = ""
        if (json.has("synopsis")) {
            content.setSynopsis(json.getString("synopsis"))
        } else {
            content.setSynopsis("")
        }
        if (json.has("mediaKey")) {
            content.mediaKey = json.getString("mediaKey")
        }
        // Segments that fail to parse are skipped, so the list can be shorter than the JSON array
        // but never holds a half-built entry.
        if (json.has("segments")) {
            val segmentsJson = json.getJSONArray("segments")
            val segments = ArrayList<Segment>(segmentsJson.length())
            for (i in 0 until segmentsJson.length()) {
                try {
                    segments.add(getSegment(segmentsJson.getJSONObject(i)))
                } catch (e: Throwable) {
                }
            }
            content.segments = segments
        }
        // chapters stays null when there is no chapters array, and becomes an empty list when the
        // array is empty. Each chapter keeps its array position as its index, even when earlier
        // entries were skipped.
        val chaptersJson = json.optJSONArray("chapters")
        var chapters: ArrayList<AudiobookChapter>? = null
        if (chaptersJson != null) {
            chapters = ArrayList(chaptersJson.length())
            for (i in 0 until chaptersJson.length()) {
                try {
                    val chapter = chaptersJson.getJSONObject(i)
                    chapters.add(
                        AudiobookChapter(
                            chapter.optLong("id", 0L), chapter.optString("title", ""),
                            chapter.optInt("start", 0), chapter.optInt("duration", 0),
                            formatTimeHMS(chapter.optInt("duration", 0)), i
                        )
                    )
                } catch (e: Throwable) {
                }
            }
        }
        content.chapters = chapters
        if (json.has("subtitle")) {
            content.subtitle = json.getString("subtitle")
        }
        if (json.has("subtitles")) {
            val subtitlesJson = json.getJSONArray("subtitles")
            val subtitles = ArrayList<Subtitle>(subtitlesJson.length())
            for (i in 0 until subtitlesJson.length()) {
                try {
                    val subtitleJson = subtitlesJson.getJSONObject(i)
                    val subtitle = Subtitle()
                    if (subtitleJson.has("cc")) {
                        subtitle.cc = subtitleJson.getBoolean("cc")
                    }
                    if (subtitleJson.has("format")) {
                        // SubtitleFormat.valueOf throws on an unknown format name; the catch then
                        // drops that one subtitle and keeps the rest.
                        subtitle.format = SubtitleFormat.valueOf(subtitleJson.getString("format"))
                    }
                    subtitles.add(subtitle)
                } catch (e: Throwable) {
                }
            }
            content.subtitles = subtitles
        }
        if (json.has("seconds")) {
            content.setSeconds(json.getInt("seconds"))
        }
        if (json.has("sapId")) {
            content.sapId = json.getString("sapId")
        }
        if (json.has("mediaType")) {
            content.mediaType = MediaType.fromString(json.getString("mediaType"))
        }
        if (json.has("fixedLayout")) {
            content.setFixedLayout(json.getBoolean("fixedLayout"))
        }
        if (json.has("readAlong")) {
            content.setReadAlong(json.getBoolean("readAlong"))
        }
        // Builds the info line only for television, joining parts with four spaces. The episode
        // label in upper case is followed directly by the episode value, then whole minutes from
        // integer division: 1500 seconds gives 25, and 89 seconds gives 1. CC is appended when
        // closed captions are supported.
        if (KindName.TELEVISION == content.getKindName()) {
            val hasEpisode = json.has("episode")
            // Only television content reads listener, so only that path needs the App in this
            // slot.
            val app = listener as App
            if (hasEpisode) {
                titleInfo = app.getString(R.string.episode_label).uppercase(Locale.getDefault()) +
                    json.getString("episode")
            }
            if (content.getSeconds() != null) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo = titleInfo + (content.getSeconds() / 60) + " " +
                    app.getString(R.string.minutes_label).uppercase(Locale.getDefault())
            }
            if (DpKt.isClosedCaptionsSupported(content.subtitles)) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += "CC"
            }
            content.setTitleInfo(titleInfo)
        }
        return content
    }

    @Throws(JSONException::class)
    fun getContentArtist(json: JSONObject): ContentArtist {
        val artist = ContentArtist()
        if (json.has("id")) {
            artist.id = json.getLong("id")
        } else {
            artist.id = -1L
        }
        if (json.has("name")) {
            artist.name = json.getString("name")
        }
        if (json.has("following")) {
            json.getBoolean("following")
        }
        if (json.has("relationship")) {
            artist.relationship = json.getString("relationship")
        }
        if (json.has("artKey")) {
            CancellationSignal.getArtistThumbnail(json.getString("artKey"))
        }
        return artist
    }

    /**
     * The node that insert, move and remove calls act on; down and up change it.
     */
    override val current: Any?
        get() = networkCallback

    fun getDensity(): Density {
        return (networkCallback as CanvasDrawScope).drawParams.density
    }

    /**
     * Resolves a resource reference through _Collections.getDrawable with this context and falls
     * back to the TypedArray when the attribute has no resource id.
     */
    fun getDrawable(index: Int): Drawable? {
        val attributes = listener as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                return _Collections.getDrawable(connectivityManager as Context, resourceId)
            }
        }
        return attributes.getDrawable(index)
    }

    /**
     * Unlike getDrawable there is no fallback: without a resource id this returns null. The lookup
     * holds the shared manager's lock, because the manager is used process-wide.
     */
    fun getDrawableIfKnown(index: Int): Drawable? {
        val attributes = listener as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                val manager = AppCompatDrawableManager.get()
                val context = connectivityManager as Context
                synchronized(manager) {
                    return manager.mResourceManager.getDrawable(context, resourceId, true)
                }
            }
        }
        return null
    }

    /**
     * Returns null when the attribute has no font resource or the context is restricted. One
     * TypedValue is created on first use, cached in networkCallback and reused for later font
     * loads.
     */
    fun getFont(index: Int, style: Int, fontCallback: `AppCompatTextHelper$1`?): Typeface? {
        val resourceId = (listener as TypedArray).getResourceId(index, 0)
        if (resourceId == 0) {
            return null
        }
        if (networkCallback == null) {
            networkCallback = TypedValue()
        }
        val typedValue = networkCallback as TypedValue
        val context = connectivityManager as Context
        return if (!context.isRestricted) {
            ResourcesCompat.loadFont(context, resourceId, typedValue, style, fontCallback, true, false)
        } else {
            null
        }
    }

    fun getGraphicsLayer(): GraphicsLayer? {
        return listener as GraphicsLayer?
    }

    /**
     * Each header read resets the buffered stream first, so orientation and type can be read in
     * any order over the same bytes, using the parser list and byte array pool stored by the
     * constructor.
     */
    @Throws(IOException::class)
    override fun getImageOrientation(): Int {
        val stream = (connectivityManager as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
        stream.reset()
        return _Bitmaps.getOrientation(networkCallback as ArrayList<*>, stream, listener as LruArrayPool)
    }

    @Throws(IOException::class)
    override fun getImageType(): ImageHeaderParser.ImageType {
        val stream = (connectivityManager as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
        stream.reset()
        return _Bitmaps.getType(networkCallback as ArrayList<*>, stream, listener as LruArrayPool)
    }

    fun getLayoutDirection(): LayoutDirection {
        return (networkCallback as CanvasDrawScope).drawParams.layoutDirection
    }

    /**
     * For classId 25 the choice ignores the item and depends only on whether the delegate's title
     * has a circulation record. For 27 and the search layout it depends on the item's type, and
     * the last branch catches every other item.
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        return when (classId) {
            25 -> {
                val title = (networkCallback as BingePassTitleDetailsUiDelegate).title
                if (title.getCircRecord() != null) {
                    connectivityManager as BorrowedTitleListItemPresenter
                } else {
                    listener as TitleListItemPresenter
                }
            }
            27 -> when (item) {
                is BrowseImprintFragment.RecentTitles -> connectivityManager as BrowseImprintFragment.RecentTitlesPresenter
                is BrowseImprintFragment.SeriesLabelHeader -> listener as Grid.Location
                else -> networkCallback as `RequestBody$Companion$toRequestBody$2`
            }
            else -> when (item) {
                is TitleListItem -> connectivityManager as TitleListItemPresenter
                is SearchResultsFragment.Header -> listener as Grid.Location
                else -> networkCallback as Grid.Location
            }
        }
    }

    /**
     * Must agree with getViewType: each number it returns maps back here to the same presenter.
     * Imprint and search both use 0 for the header and 1 for the title presenters; 25 uses 3 for
     * the borrowed presenter.
     */
    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        return when (classId) {
            25 -> if (viewType == 3) {
                connectivityManager as BorrowedTitleListItemPresenter
            } else {
                listener as TitleListItemPresenter
            }
            27 -> when (viewType) {
                0 -> listener as Grid.Location
                1 -> connectivityManager as BrowseImprintFragment.RecentTitlesPresenter
                else -> networkCallback as `RequestBody$Companion$toRequestBody$2`
            }
            else -> when (viewType) {
                0 -> listener as Grid.Location
                1 -> connectivityManager as TitleListItemPresenter
                else -> networkCallback as Grid.Location
            }
        }
    }

    fun getSize_NH_jbRc(): Long {
        return (networkCallback as CanvasDrawScope).drawParams.size
    }

    @Throws(JSONException::class)
    fun getTitle(json: JSONObject): Title {
        val title = Title()
        title.setCircRecord(getCircRecord(json.optJSONObject("circ")))
        title.setLicenseType(LicenseType.Companion.fromString(json.optString("licenseType", LicenseType.NONE.name)))
        title.setLendingStatus(
            LendingStatus.Companion.fromString(
                json.optString("status", LendingStatus.NONE.name).uppercase(Locale.getDefault())
            )
        )
        title.setHoldsPerCopy(json.optInt("holdsPerCopy"))
        title.setZombieHoldCount(json.optInt("zombieHoldCount"))
        title.setDeleted(json.optBoolean("deleted"))
        title.setExternalCatalogUrl(json.optString("externalCatalogUrl"))
        title.setSeriesNumber(json.optInt("seriesNumber", -1))
        title.setTitleLevelLicense("TITLE".equals(json.optString("licenseLevel"), ignoreCase = true))
        // A missing id becomes -1, as in getContent.
        if (json.has("id")) {
            title.setId(json.getLong("id"))
        } else {
            title.setId(-1L)
        }
        if (json.has("holdId")) {
            title.setHoldId(json.optString("holdId"))
        }
        var info = ""
        // A kind object without a name is treated as a movie. When the kind object is absent, the
        // kind gets id 0 and an empty name while the kind name is forced to MOVIE, so later
        // branches treat the title as a movie.
        if (json.has("kind")) {
            val kindJson = json.getJSONObject("kind")
            val kind = Kind()
            if (kindJson.has("id")) {
                kind.id = kindJson.getLong("id")
            } else {
                kind.id = 0L
            }
            if (kindJson.has("name")) {
                kind.name = kindJson.getString("name")
            } else {
                kind.name = KindName.MOVIE.name
            }
            if (kindJson.has("singular")) {
                kind.singular = kindJson.getString("singular")
            }
            if (kindJson.has("plural")) {
                kind.plural = kindJson.getString("plural")
            }
            if (kindJson.has("enabled")) {
                kind.enabled = kindJson.getBoolean("enabled")
            } else {
                kind.enabled = false
            }
            title.setKind(kind)
            title.setKindName(KindName.fromString(title.getKind().name))
        } else {
            val kind = Kind()
            kind.id = 0L
            kind.name = ""
            title.setKind(kind)
            title.setKindName(KindName.MOVIE)
        }
        title.setKindId(title.getKind().id)
        if (json.has("artist")) {
            title.setPrimaryArtist(getContentArtist(json.getJSONObject("artist")))
        }
        // The publisher's third field is always empty here. Each parse asks the analytics service
        // for a fresh carousel item id.
        if (json.has("publisher")) {
            val publisherJson = json.getJSONObject("publisher")
            val publisherId = publisherJson.optLong("id", -1L)
            val publisherName = publisherJson.optString("name")
            title.setPublisher(
                Publisher(
                    publisherId, publisherName, "",
                    Framework.instance.businessAnalyticsService.createCarouselItemId()
                )
            )
        }
        if (json.has("title")) {
            title.setTitle(json.getString("title"))
        }
        if (json.has("artKey")) {
            title.setArtKey(json.getString("artKey"))
        }
        if (json.has("language")) {
            val languageJson = json.getJSONObject("language")
            title.setLanguage(Language(languageJson.optLong("id", -1L), languageJson.optString("label")))
        }
        if (json.has("subtitleLanguage")) {
            val languageJson = json.getJSONObject("subtitleLanguage")
            title.setSubtitleLanguage(Language(languageJson.optLong("id", -1L), languageJson.optString("label")))
        }
        if (json.has("abridged")) {
            title.setAbridged(json.getBoolean("abridged"))
        }
        if (json.has("year")) {
            title.setYear(json.getInt("year"))
        }
        if (json.has("releaseDate")) {
            try {
                title.setReleaseDate(Date(json.getLong("releaseDate")))
            } catch (e: Throwable) {
            }
        }
        if (json.has("pa")) {
            title.setPa(json.getBoolean("pa"))
        }
        if (json.has("demo")) {
            title.setDemo(json.getBoolean("demo"))
        }
        if (json.has("artists")) {
            val artistsJson = json.getJSONArray("artists")
            val artists = ArrayList<ContentArtist>(artistsJson.length())
            for (i in 0 until artistsJson.length()) {
                try {
                    artists.add(getContentArtist(artistsJson.getJSONObject(i)))
                } catch (e: Throwable) {
                }
            }
            title.setArtists(artists)
        }
        // When both keys are present, "reviews" is parsed second and replaces "publishedReviews".
        if (json.has("publishedReviews")) {
            title.setPublishedReviews(getPublishedReviews(json.getJSONArray("publishedReviews")))
        }
        if (json.has("reviews")) {
            title.setPublishedReviews(getPublishedReviews(json.getJSONArray("reviews")))
        }
        if (json.has("rating")) {
            title.setRating(json.getString("rating"))
        } else {
            title.setRating("")
        }
        if (json.has("synopsis")) {
            title.setSynopsis(json.getString("synopsis"))
        } else {
            title.setSynopsis("")
        }
        if (json.has("seconds")) {
            title.setSeconds(json.getInt("seconds"))
        }
        val hasCopyright = json.has("copyright")
        val app = listener as App
        if (hasCopyright) {
            val copyright = json.getString("copyright")
            title.setCopyright(
                if (!copyright.contains("(C)") && !copyright.contains("(c)") && !copyright.contains("copyright") &&
                    !copyright.contains("Copyright")
                ) {
                    app.getString(R.string.copyright_header_label) + " " + copyright
                } else {
                    copyright
                }
            )
        }
        if (json.has("lendingMessage")) {
            title.setLendingMessage(json.getString("lendingMessage"))
        }
        if (json.has("issueNumberDescription")) {
            title.setIssueNumberDescription(json.getString("issueNumberDescription"))
        }
        if (json.has("pages")) {
            title.setPages(json.getInt("pages"))
        }
        if (json.has("series")) {
            val seriesJson = json.getJSONObject("series")
            title.setSeries(SeriesSummary(seriesJson.optLong("id", -1L), seriesJson.optString("name")))
        }
        if (json.has("favorite")) {
            title.setFavorite(json.getBoolean("favorite"))
        }
        if (json.has("related")) {
            title.setRelated(getTitleListItems(json.getJSONArray("related")))
        }
        // Contents are parsed after kind, license, status and art key are set, because getContent
        // copies those from this title. Entries that fail are dropped.
        if (json.has("contents")) {
            val contentsJson = json.getJSONArray("contents")
            val contents = ArrayList<Content>(contentsJson.length())
            for (i in 0 until contentsJson.length()) {
                try {
                    contents.add(getContent(contentsJson.getJSONObject(i), title))
                } catch (e: Throwable) {
                }
            }
            title.setContents(contents)
        }
        if (json.has("children")) {
            title.setKidFriendly(json.getBoolean("children"))
        }
        if (json.has("fixedLayout")) {
            title.setFixedLayout(json.getBoolean("fixedLayout"))
        }
        if (json.has("readAlong")) {
            title.setReadAlong(json.getBoolean("readAlong"))
        }
        title.setManga(json.optBoolean("manga"))
        title.setTraditionalManga(json.optBoolean("traditionalManga"))
        // Builds the info line for the kind, joining parts with four spaces. For an audiobook from
        // 2015 with an English first content of 3600 seconds: the year, the formatted duration,
        // ENGLISH, then the abridged or unabridged label. The label is always present, and alone
        // it has no separator before it.
        if (KindName.AUDIOBOOK == title.getKindName()) {
            if (title.getYear() != null) {
                info = title.getYear().toString()
            }
            // Contents may be null or empty; reading the first element then throws and only the
            // duration part is skipped.
            try {
                if (title.getContents()[0].getSeconds() != null) {
                    if (info.isNotEmpty()) {
                        info += "    "
                    }
                    info += formatTimeForTitleDetails(title.getContents()[0].getSeconds())
                }
            } catch (e: Throwable) {
            }
            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().label)) {
                if (info.isNotEmpty()) {
                    info += "    "
                }
                info += title.getLanguage().label.uppercase(Locale.getDefault())
            }
            if (info.isNotEmpty()) {
                info += "    "
            }
            title.setTitleInfo(
                if (title.isAbridged()) {
                    info + app.getString(R.string.abridged_label)
                } else {
                    info + app.getString(R.string.unabridged_label)
                }
            )
        } else if (KindName.COMIC == title.getKindName()) {
            // The whole comic line is built inside one try. With no contents the first line
            // throws, and info stays empty even when year, pages or language exist.
            try {
                val content = title.getContents()[0]
                if (!TextUtils.isEmpty(content.subtitle)) {
                    info = content.subtitle
                }
                if (title.getYear() != null) {
                    if (info.isNotEmpty()) {
                        info += "    "
                    }
                    info += title.getYear().toString()
                }
                if (title.getPages() != null) {
                    if (info.isNotEmpty()) {
                        info += "    "
                    }
                    info = info + title.getPages().toString() + " " +
                        app.getString(R.string.pages_label).uppercase(Locale.getDefault())
                }
                if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().label)) {
                    if (info.isNotEmpty()) {
                        info += "    "
                    }
                    info += title.getLanguage().label.uppercase(Locale.getDefault())
                }
            } catch (e: Throwable) {
            }
            title.setTitleInfo(info)
        } else if (KindName.EBOOK == title.getKindName()) {
            if (title.getYear() != null) {
                info = title.getYear().toString()
            }
            if (title.getPages() != null) {
                if (info.isNotEmpty()) {
                    info += "    "
                }
                info = info + title.getPages().toString() + " " +
                    app.getString(R.string.pages_label).uppercase(Locale.getDefault())
            }
            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().label)) {
                if (info.isNotEmpty()) {
                    info += "    "
                }
                info += title.getLanguage().label.uppercase(Locale.getDefault())
            }
            if (title.isAbridged()) {
                if (info.isNotEmpty()) {
                    info += "    "
                }
                info += app.getString(R.string.abridged_label)
            }
            title.setTitleInfo(info)
        } else if (KindName.MOVIE == title.getKindName()) {
            if (!TextUtils.isEmpty(title.getRating())) {
                info = title.getRating()
            }
            if (title.getYear() != null) {
                if (info.isNotEmpty()) {
                    info += "    "
                }
                info += title.getYear().toString()
            }
            try {
                if (title.getContents()[0].getSeconds() != null) {
                    if (info.isNotEmpty()) {
                        info += "    "
                    }
                    info += formatTimeForTitleDetails(title.getContents()[0].getSeconds())
                }
            } catch (e: Throwable) {
            }
            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().label)) {
                if (info.isNotEmpty()) {
                    info += "    "
                }
                info += title.getLanguage().label.uppercase(Locale.getDefault())
            }
            try {
                if (DpKt.isClosedCaptionsSupported(title.getContents()[0].subtitles)) {
                    if (info.isNotEmpty()) {
                        info += "    "
                    }
                    info += "CC"
                }
            } catch (e: Throwable) {
            }
            title.setTitleInfo(info)
        } else if (KindName.TELEVISION == title.getKindName()) {
            if (!TextUtils.isEmpty(title.getRating())) {
                info = title.getRating()
            }
            if (title.getYear() != null) {
                if (info.isNotEmpty()) {
                    info += "    "
                }
                info += title.getYear().toString()
            }
            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().label)) {
                if (info.isNotEmpty()) {
                    info += "    "
                }
                info += title.getLanguage().label.uppercase(Locale.getDefault())
            }
            title.setTitleInfo(info)
        } else if (KindName.MUSIC == title.getKindName()) {
            if (title.getYear() != null) {
                info = title.getYear().toString()
            }
            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().label)) {
                if (info.isNotEmpty()) {
                    info += "    "
                }
                info += title.getLanguage().label.uppercase(Locale.getDefault())
            }
            title.setTitleInfo(info)
        }
        // The try covers a title whose contents were never set.
        try {
            // Episodes share the season's circulation record.
            if (KindName.TELEVISION == title.getKindName() && title.getCircRecord() != null) {
                for (content in title.getContents()) {
                    content.setCircRecord(title.getCircRecord())
                }
            }
        } catch (e: Throwable) {
        }
        return title
    }

    @Throws(JSONException::class)
    fun getTitleListItem(json: JSONObject): TitleListItem {
        val item = TitleListItem()
        if (json.has("titleId")) {
            item.id = json.getLong("titleId")
        }
        item.kindId = json.optLong("kindId")
        if (json.has("artKey")) {
            item.thumbnail = (connectivityManager as CancellationSignal).getThumbnail(json.getString("artKey"))
        }
        if (json.has("kind")) {
            item.kindName = KindName.fromString(json.getString("kind"))
        }
        if (item.kindName == null && json.has("kindName")) {
            item.kindName = KindName.fromString(json.getString("kindName"))
        }
        if (json.has("title")) {
            item.title = json.getString("title")
        }
        try {
            // pa becomes "PA" only when the flag exists and is true; a non-boolean value is
            // ignored by the catch.
            if (json.has("pa") && json.getBoolean("pa")) {
                item.pa = "PA"
            }
        } catch (e: Throwable) {
        }
        item.licenseType = LicenseType.Companion.fromString(json.optString("licenseType", LicenseType.PPU.name))
        // An absent status parses as BORROW. A parsed NONE is kept for every kind except
        // television, which stays BORROW.
        var status = LendingStatus.BORROW
        val parsedStatus = LendingStatus.Companion.fromString(json.optString("status", status.name))
        // Television titles without a lending status are shown as borrowable.
        if (parsedStatus != LendingStatus.NONE || !item.kindName.equals(KindName.TELEVISION)) {
            status = parsedStatus
        }
        // The availability text uses the final status, so a television title without a status
        // shows the borrow text.
        item.availabilityText = App.instance.getString(status.getStringId())
        val app = listener as App
        val kindLabel = item.kindName.getLabel(app, 1)
        val statusLabel = i18nLabelFromLendingStatus(app, status)
        // EST licenses get the flex label; every other license type, including an absent one that
        // defaults to PPU, gets the instant label.
        val licenseLabel = if (LicenseType.EST == item.licenseType) {
            app.getString(R.string.flex_borrow_label)
        } else {
            app.getString(R.string.instant_borrow_label)
        }
        // Comic subtitles are chosen in this order: the issue description after the issue prefix,
        // then the episode number after the prefix, then the artist name, else empty. The
        // accessibility text puts prefixed subtitles in the fourth field, but an artist name in
        // the second.
        if (KindName.COMIC == item.kindName) {
            val issuePrefix = networkCallback as String?
            if (json.has("issueNumberDescription")) {
                val subtitle = issuePrefix + json.getString("issueNumberDescription")
                item.subtitle = subtitle
                item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                    app, CardAccessibilityData(item.title, "", subtitle, "", kindLabel, licenseLabel, statusLabel)
                )
            } else if (json.has("episode")) {
                val subtitle = issuePrefix + json.getInt("episode")
                item.subtitle = subtitle
                item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                    app, CardAccessibilityData(item.title, "", subtitle, "", kindLabel, licenseLabel, statusLabel)
                )
            } else if (json.has("artistName")) {
                val subtitle = json.getString("artistName")
                item.subtitle = subtitle
                item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                    app, CardAccessibilityData(item.title, subtitle, "", "", kindLabel, licenseLabel, statusLabel)
                )
            } else {
                item.subtitle = ""
                // Fallback reading order joins title, kind label, license label and status label
                // with ". ", for example "Title. Kind. License. Status".
                item.accessibilityContentDescription =
                    item.title + ". " + kindLabel + ". " + licenseLabel + ". " + statusLabel
            }
        } else if (json.has("artistName")) {
            item.subtitle = json.getString("artistName")
            if (KindName.MOVIE != item.kindName && KindName.TELEVISION != item.kindName) {
                item.accessibilityContentDescription = getAccessibilityTextForNonVideoBrowseCard(
                    app, CardAccessibilityData(item.title, item.subtitle, "", "", kindLabel, licenseLabel, statusLabel)
                )
            } else {
                item.accessibilityContentDescription = getAccessibilityTextForVideoBrowseCard(
                    app, CardAccessibilityData(item.title, item.subtitle, "", "", kindLabel, licenseLabel, statusLabel)
                )
            }
        } else {
            item.subtitle = ""
            item.accessibilityContentDescription =
                item.title + ". " + kindLabel + ". " + licenseLabel + ". " + statusLabel
        }
        if (json.has("demo")) {
            item.demo = json.getBoolean("demo")
        }
        return item
    }

    /**
     * Entries that fail to parse are skipped, so the result keeps the order of the good entries
     * and may be shorter than the array.
     */
    fun getTitleListItems(array: JSONArray): ArrayList<TitleListItem> {
        val items = ArrayList<TitleListItem>(array.length())
        for (i in 0 until array.length()) {
            try {
                items.add(getTitleListItem(array.getJSONObject(i)))
            } catch (e: Throwable) {
            }
        }
        return items
    }

    /**
     * Returns the numbers that getPresenter(viewType) maps back to presenters. For classId 25
     * every item gets the same type, decided by the title's circulation record.
     */
    override fun getViewType(item: Any): Int {
        return when (classId) {
            25 -> {
                val title = (networkCallback as BingePassTitleDetailsUiDelegate).title
                if (title.getCircRecord() != null) 3 else 1
            }
            27 -> when (item) {
                is BrowseImprintFragment.RecentTitles -> 1
                is BrowseImprintFragment.SeriesLabelHeader -> 0
                else -> 2
            }
            else -> when (item) {
                is TitleListItem -> 1
                is SearchResultsFragment.Header -> 0
                else -> 2
            }
        }
    }

    /**
     * Inserts into whichever node is current, which down last set; an argument that is not a
     * LayoutNode fails the cast.
     */
    override fun insertBottomUp(index: Int, instance: Any?) {
        (networkCallback as LayoutNode).`insertAt$ui_release`(index, instance as LayoutNode)
    }

    override fun insertTopDown(index: Int, instance: Any?) {
        // Nodes are inserted bottom-up.
    }

    /**
     * Runs the block on the dispatcher kept in networkCallback, which the TermsOfUseRepository
     * constructor sets to the IO dispatcher, and returns its result.
     */
    suspend fun invoke(): Any? {
        return withContext(
            networkCallback as CoroutineDispatcher,
            `ReactivateAccountUseCase$invoke$2`(this, null) as suspend CoroutineScope.() -> Any?
        )
    }

    /**
     * Reports online when at least one known network has the internet capability; networks whose
     * capabilities are null count as offline.
     */
    override fun isOnline(): Boolean {
        val manager = connectivityManager as ConnectivityManager
        var online = false
        for (network in manager.allNetworks) {
            val capabilities = manager.getNetworkCapabilities(network)
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                online = true
                break
            }
        }
        return online
    }

    /**
     * Returns false only when this result still holds the value seen at creation and the next link
     * is null or not stale itself, so one changed link anywhere makes the whole chain stale. With
     * chain A then B, A unchanged and B changed, A reports true.
     */
    fun isStaleResolvedFont(): Boolean {
        if ((connectivityManager as TypefaceResult).value === networkCallback) {
            val next = listener as RealNetworkObserver?
            if (next == null || !next.isStaleResolvedFont()) {
                return false
            }
        }
        return true
    }

    /**
     * Rewrites the period uid before dispatch: when it equals the uid the masking timeline
     * replaced, the external masking uid is used, so listeners see a stable id. A null period id
     * stays null.
     */
    fun maybeUpdateEventDispatcher(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        val source = networkCallback as MaskingMediaSource
        val periodId: MediaSource.MediaPeriodId? = if (mediaPeriodId != null) {
            val replacedUid = source.timeline.replacedInternalPeriodUid
            val periodUid = mediaPeriodId.periodUid
            mediaPeriodId.copyWithPeriodUid(
                if (replacedUid != null && replacedUid == periodUid) {
                    MaskingMediaSource.MaskingTimeline.MASKING_EXTERNAL_PERIOD_UID
                } else {
                    periodUid
                }
            )
        } else {
            null
        }
        // Dispatchers are rebuilt only when the window index or period id differs, so a run of
        // events for the same period reuses one dispatcher.
        val mediaSourceDispatcher = connectivityManager as PublisherPresenter
        if (mediaSourceDispatcher.thumbnailWidthHeight != windowIndex ||
            !Util.areEqual(mediaSourceDispatcher.fragmentHost as MediaSource.MediaPeriodId?, periodId)
        ) {
            connectivityManager = PublisherPresenter(
                source.eventDispatcher.onItemSelected as CopyOnWriteArrayList<Any?>,
                windowIndex, periodId, 0L
            )
        }
        val drmDispatcher = listener as DrmSessionEventListener.EventDispatcher
        if (drmDispatcher.windowIndex != windowIndex || !Util.areEqual(drmDispatcher.mediaPeriodId, periodId)) {
            listener = DrmSessionEventListener.EventDispatcher(
                source.drmEventDispatcher.listenerAndHandlers, windowIndex, periodId
            )
        }
    }

    fun maybeUpdateMediaLoadData(data: MediaLoadData): MediaLoadData {
        // Media times are passed through without offset, so the data is normally returned as is.
        val mediaStartTimeMs = data.mediaStartTimeMs
        val mediaEndTimeMs = data.mediaEndTimeMs
        if (mediaStartTimeMs == data.mediaStartTimeMs && mediaEndTimeMs == data.mediaEndTimeMs) {
            return data
        }
        return MediaLoadData(
            data.dataType, data.trackType, data.trackFormat, data.trackSelectionReason,
            data.trackSelectionData, mediaStartTimeMs, mediaEndTimeMs
        )
    }

    /**
     * Moves count children of the current node from index from to index to.
     */
    override fun move(from: Int, to: Int, count: Int) {
        (networkCallback as LayoutNode).`move$ui_release`(from, to, count)
    }

    /**
     * Every listener callback below first brings the dispatchers in line with the event's window
     * and period, then forwards through the matching dispatcher, so listeners receive the ids
     * after the masking rewrite.
     */
    override fun onDownstreamFormatChanged(
        windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (connectivityManager as PublisherPresenter).downstreamFormatChanged(maybeUpdateMediaLoadData(mediaLoadData))
    }

    override fun onDrmKeysLoaded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (listener as DrmSessionEventListener.EventDispatcher).drmKeysLoaded()
    }

    override fun onDrmKeysRemoved(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (listener as DrmSessionEventListener.EventDispatcher).drmKeysRemoved()
    }

    override fun onDrmKeysRestored(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (listener as DrmSessionEventListener.EventDispatcher).drmKeysRestored()
    }

    override fun onDrmSessionAcquired(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, state: Int) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (listener as DrmSessionEventListener.EventDispatcher).drmSessionAcquired(state)
    }

    override fun onDrmSessionManagerError(
        windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, error: Exception
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (listener as DrmSessionEventListener.EventDispatcher).drmSessionManagerError(error)
    }

    override fun onDrmSessionReleased(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (listener as DrmSessionEventListener.EventDispatcher).drmSessionReleased()
    }

    /**
     * The owner is null while the root is detached; then nothing is notified.
     */
    override fun onEndChanges() {
        (connectivityManager as LayoutNode).owner?.onEndApplyChanges()
    }

    override fun onLoadCanceled(
        windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (connectivityManager as PublisherPresenter).loadCanceled(loadEventInfo, maybeUpdateMediaLoadData(mediaLoadData))
    }

    override fun onLoadCompleted(
        windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (connectivityManager as PublisherPresenter).loadCompleted(loadEventInfo, maybeUpdateMediaLoadData(mediaLoadData))
    }

    override fun onLoadError(
        windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (connectivityManager as PublisherPresenter).loadError(
            loadEventInfo, maybeUpdateMediaLoadData(mediaLoadData), error, wasCanceled
        )
    }

    override fun onLoadStarted(
        windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (connectivityManager as PublisherPresenter).loadStarted(loadEventInfo, maybeUpdateMediaLoadData(mediaLoadData))
    }

    override fun onUpstreamDiscarded(
        windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (connectivityManager as PublisherPresenter).upstreamDiscarded(maybeUpdateMediaLoadData(mediaLoadData))
    }

    /** Collects every match of [query] in the text below [node] as a search result with its CFI and snippet. */
    fun parse(query: String, node: Node) {
        // Walks the tree depth first. Text nodes are searched directly and every other child is
        // searched recursively, so matches come out in document order.
        if (node.childNodeSize() == 0) {
            return
        }
        val childCount = node.childNodeSize()
        for (childIndex in 0 until childCount) {
            val child = node.childNode(childIndex)
            if (child is TextNode) {
                val text = child.text()
                val queryLength = query.length
                // Blank text and text shorter than the query are skipped before searching.
                if (text != null && !text.isBlank() && text.length >= queryLength) {
                    var matchIndex = text.indexOf(query, 0, ignoreCase = true)
                    if (matchIndex != -1) {
                        val parentCfi = createCfiForParentNodes(child.parentNode())
                        // Text nodes take the odd CFI steps between the element children.
                        var textStep = 1
                        // Counts the element siblings before this node: text before the first
                        // element keeps step 1, text after it gets 3, after the second 5. Text and
                        // comment siblings do not move the step.
                        val parent = child.parentNode()
                        if (parent != null) {
                            val siblingCount = parent.childNodeSize()
                            for (siblingIndex in 0 until siblingCount) {
                                val sibling = parent.childNode(siblingIndex)
                                if (sibling == child) {
                                    break
                                }
                                if (sibling !is TextNode && sibling !is Comment) {
                                    textStep += 2
                                }
                            }
                        }
                        // Each round records one match, and the next search starts at the match
                        // end, so overlapping matches are not reported: "aa" in "aaa" gives one
                        // result, at offset 0.
                        while (matchIndex > -1) {
                            val results = listener as ArrayList<Any?>
                            val spine = networkCallback as Spine
                            val spineIndex = spine.index
                            val matchEnd = matchIndex + queryLength
                            // Range form: parent path, then start and end offsets within the same
                            // text step. A five-character match at offset 10 in text after the first
                            // element child of the first element below body gives "/4/2,/3:10,/3:15".
                            val cfi = parentCfi + ",/" + textStep + ":" + matchIndex + ",/" + textStep + ":" + matchEnd
                            val snippet: SpannableString
                            // Longer texts get a window of about 37 characters on each side of the
                            // match. Length 100, match at 90: the end of 127 passes 100, so the
                            // start becomes 90 - 37 - 27 = 26 and the end 100. Match at 10: the
                            // start of -27 is clamped to 0 and the end grows by 27, from 47 to 74.
                            if (text.length > 75) {
                                snippet = try {
                                    var snippetEnd = matchIndex + 37
                                    var snippetStart: Int
                                    if (snippetEnd > text.length) {
                                        snippetStart = matchIndex - 37 - (snippetEnd - text.length)
                                        snippetEnd = text.length
                                    } else {
                                        snippetStart = matchIndex - 37
                                        if (snippetStart < 0) {
                                            snippetEnd += 37 - matchIndex
                                            snippetStart = 0
                                        }
                                    }
                                    createSnippetWithEllipsis(text, matchIndex, queryLength, snippetStart, snippetEnd)
                                } catch (e: Throwable) {
                                    // If trimming fails, the first 75 characters are used without
                                    // a highlight.
                                    createDefaultSnippet(text)
                                }
                            } else {
                                // Texts of 75 characters or fewer are shown whole with the match
                                // spanned; a failed span leaves the text without a highlight.
                                snippet = SpannableString(text)
                                try {
                                    snippet.setSpan(
                                        `AndroidParagraphHelper_androidKt$NoopSpan$1`(1), matchIndex, matchEnd,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                } catch (e: Throwable) {
                                }
                            }
                            results.add(SearchResult(spineIndex, spine.title, cfi, snippet))
                            matchIndex = text.indexOf(query, matchEnd, ignoreCase = true)
                        }
                    }
                }
            } else {
                parse(query, child)
            }
        }
    }

    /**
     * Must be called once the attribute reads are done; reading the TypedArray after this is not
     * allowed by the framework.
     */
    fun recycle() {
        (listener as TypedArray).recycle()
    }

    /**
     * Teardown order: extra controller callbacks are killed first, then the framework callback is
     * cleared, the compat session reference dropped, and the framework session released last.
     */
    fun release() {
        val session = connectivityManager as MediaSessionCompat.MediaSessionImplApi22
        session.mExtraControllerCallbacks.kill()
        val sessionFwk = session.mSessionFwk
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // Drop messages still queued on the framework session's callback handler.
            try {
                // Reflection reaches a field the framework does not expose; any failure, such as
                // the field being absent, is ignored and release continues.
                val callbackField = sessionFwk.javaClass.getDeclaredField("mCallback")
                callbackField.isAccessible = true
                val handler = callbackField.get(sessionFwk) as Handler?
                handler?.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }
        }
        sessionFwk.setCallback(null)
        session.mExtraSession.mMediaSessionImplRef.set(null)
        sessionFwk.release()
    }

    override fun remove(index: Int, count: Int) {
        (networkCallback as LayoutNode).`removeAt$ui_release`(index, count)
    }

    override fun reuse() {
        (networkCallback as LayoutNode).onReuse()
    }

    /**
     * Repeats passes until one pass runs nothing, so states enabled by a state that ran in the
     * same pass also run. A state without incoming transitions runs at once; any other needs one
     * fired incoming transition.
     */
    fun runUnfinishedStates() {
        var changed: Boolean
        do {
            val unfinishedStates = networkCallback as ArrayList<StateMachine.State>
            changed = false
            // The list is walked from the end so that removeAt does not shift entries that are
            // still to be visited in this pass.
            for (index in unfinishedStates.size - 1 downTo 0) {
                val state = unfinishedStates[index]
                if (state.mStatus == 1) {
                    continue
                }
                val incomings = state.mIncomings
                if (incomings != null) {
                    if (state.mBranchEnd) {
                        // A branch end waits for all of its incoming transitions.
                        if (incomings.any { it.mState != 1 }) {
                            continue
                        }
                    } else if (incomings.none { it.mState == 1 }) {
                        continue
                    }
                }
                // The state is marked before run, so a state that is reached again while running
                // is not run twice.
                state.mStatus = 1
                state.run()
                val outgoings = state.mOutgoings
                if (outgoings != null) {
                    for (transition in outgoings) {
                        // After running, transitions without an event or condition fire at once. A
                        // non-branch-start state fires only the first of them, a branch start
                        // fires all.
                        if (transition.mEvent == null && transition.mCondition == null) {
                            state.mInvokedOutTransitions++
                            transition.mState = 1
                            if (!state.mBranchStart) {
                                break
                            }
                        }
                    }
                }
                // The state moves to the finished list, which is where fireEvent looks for states
                // that can respond to events.
                unfinishedStates.removeAt(index)
                (listener as ArrayList<StateMachine.State>).add(state)
                changed = true
            }
        } while (changed)
    }

    /**
     * An empty or null event name throws IllegalArgumentException before anything is sent to the
     * session.
     */
    fun sendSessionEvent(extras: Bundle?, event: String?) {
        if (TextUtils.isEmpty(event)) {
            throw IllegalArgumentException("event cannot be null or empty")
        }
        (connectivityManager as MediaSessionCompat.MediaSessionImplApi22).mSessionFwk.sendSessionEvent(event, extras)
    }

    /**
     * The main thread writes networkCallback directly. Other threads update their existing slot in
     * place or publish a new map that includes their id. The lock in listener keeps two writers
     * from adding entries to the same map, while readers in get use the atomic snapshot without
     * locking.
     */
    fun set(value: Any?) {
        val threadId = Utils_jvmKt.currentThreadId()
        if (threadId == Thread_androidKt.MainThreadId) {
            networkCallback = value
        } else {
            synchronized(listener!!) {
                val reference = connectivityManager as AtomicReference<ThreadMap>
                val map = reference.get()
                val index = map.find(threadId)
                if (index >= 0) {
                    map.values[index] = value
                    return
                }
                reference.set(map.newWith(threadId, value))
            }
        }
    }

    fun setActive(active: Boolean) {
        (connectivityManager as MediaSessionCompat.MediaSessionImplApi22).mSessionFwk.setActive(active)
        val iterator = (networkCallback as ArrayList<*>).iterator()
        if (iterator.hasNext()) {
            iterator.next()
            throw ClassCastException()
        }
    }

    /**
     * A null callback clears both callback and handler. A null handler with a callback gets a new
     * Handler on the calling thread's looper.
     */
    fun setCallback(callback: MediaSessionCompat.Callback?, handler: Handler?) {
        val session = connectivityManager as MediaSessionCompat.MediaSessionImplApi22
        if (callback == null) {
            session.setCallback(null, null)
        } else {
            session.setCallback(callback, handler ?: Handler())
        }
    }

    fun setCanvas(canvas: Canvas) {
        (networkCallback as CanvasDrawScope).drawParams.canvas = canvas
    }

    fun setDensity(density: Density) {
        (networkCallback as CanvasDrawScope).drawParams.density = density
    }

    /**
     * Replaces the graphics layer that getGraphicsLayer returns; null is allowed.
     */
    fun setGraphicsLayer(graphicsLayer: GraphicsLayer?) {
        listener = graphicsLayer
    }

    fun setLayoutDirection(layoutDirection: LayoutDirection) {
        (networkCallback as CanvasDrawScope).drawParams.layoutDirection = layoutDirection
    }

    /**
     * The framework metadata is built once, by writing the compat metadata to a parcel and reading
     * it back, and is cached on the metadata object. The parcel position must be reset to 0 before
     * reading, or nothing would be read.
     */
    fun setMetadata(metadata: MediaMetadataCompat) {
        val session = connectivityManager as MediaSessionCompat.MediaSessionImplApi22
        session.mMetadata = metadata
        if (metadata.mMetadataFwk == null) {
            val parcel = Parcel.obtain()
            metadata.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            metadata.mMetadataFwk = MediaMetadata.CREATOR.createFromParcel(parcel)
            parcel.recycle()
        }
        session.mSessionFwk.setMetadata(metadata.mMetadataFwk)
    }

    /**
     * Tells the extra controller callbacks under the session lock, newest index first. Callbacks
     * whose process has died throw RemoteException and are skipped. finishBroadcast must follow
     * beginBroadcast, or the next broadcast fails.
     */
    fun setPlaybackState(playbackState: PlaybackStateCompat) {
        val session = connectivityManager as MediaSessionCompat.MediaSessionImplApi22
        session.mPlaybackState = playbackState
        synchronized(session.mLock) {
            for (i in session.mExtraControllerCallbacks.beginBroadcast() - 1 downTo 0) {
                val callback = session.mExtraControllerCallbacks.getBroadcastItem(i) as IMediaControllerCallback
                try {
                    callback.onPlaybackStateChanged(playbackState)
                } catch (e: RemoteException) {
                }
            }
            session.mExtraControllerCallbacks.finishBroadcast()
        }
        val sessionFwk = session.mSessionFwk
        // The framework state is built once and cached on the compat state. Custom actions reuse
        // their own cached framework form when one exists.
        if (playbackState.mStateFwk == null) {
            val builder = PlaybackStateCompat.Api21Impl.createBuilder()
            PlaybackStateCompat.Api21Impl.setState(
                builder, playbackState.mState, playbackState.mPosition, playbackState.mSpeed,
                playbackState.mUpdateTime
            )
            PlaybackStateCompat.Api21Impl.setBufferedPosition(builder, playbackState.mBufferedPosition)
            PlaybackStateCompat.Api21Impl.setActions(builder, playbackState.mActions)
            PlaybackStateCompat.Api21Impl.setErrorMessage(builder, playbackState.mErrorMessage)
            for (action in playbackState.mCustomActions) {
                var customActionFwk = action.mCustomActionFwk
                if (customActionFwk == null) {
                    val actionBuilder = PlaybackStateCompat.Api21Impl.createCustomActionBuilder(
                        action.mAction, action.mName, action.mIcon
                    )
                    PlaybackStateCompat.Api21Impl.setExtras(actionBuilder, action.mExtras)
                    customActionFwk = PlaybackStateCompat.Api21Impl.build(actionBuilder)
                }
                PlaybackStateCompat.Api21Impl.addCustomAction(builder, customActionFwk)
            }
            PlaybackStateCompat.Api21Impl.setActiveQueueItemId(builder, playbackState.mActiveItemId)
            PlaybackStateCompat.Api22Impl.setExtras(builder, playbackState.mExtras)
            playbackState.mStateFwk = PlaybackStateCompat.Api21Impl.build(builder)
        }
        sessionFwk.setPlaybackState(playbackState.mStateFwk)
    }

    fun setSize_uvyYCjk(size: Long) {
        (networkCallback as CanvasDrawScope).drawParams.size = size
    }

    /**
     * Unregisters the callback that the ConnectivityManager constructor registered. It must be
     * called on that instance, and only once, since the framework rejects a callback that is not
     * registered.
     */
    override fun shutdown() {
        (connectivityManager as ConnectivityManager)
            .unregisterNetworkCallback(networkCallback as `RealNetworkObserver$networkCallback$1`)
    }

    /**
     * Caps the mark limit at the current buffer size so that later reads no longer grow the
     * buffer; it locks the stream because reads hold the same monitor.
     */
    override fun stopGrowingBuffers() {
        val stream = (connectivityManager as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
        synchronized(stream) {
            stream.marklimit = stream.buf.size
        }
    }

    /**
     * Bitmap drawables are wrapped as pooled bitmap resources and handed to the next transcoder.
     * GIF drawables go to the unit transcoder. Any other drawable gives null.
     */
    override fun transcode(toTranscode: Resource<Any?>, options: Options): Resource<Any?>? {
        val drawable = toTranscode.get() as Drawable
        if (drawable is BitmapDrawable) {
            val bitmapResource = BitmapResource.obtain(drawable.bitmap, connectivityManager as BitmapPool)
            return (listener as RealWeakMemoryCache).transcode(bitmapResource, options) as Resource<Any?>?
        }
        if (drawable is GifDrawable) {
            return (networkCallback as UnitTranscoder<Any?>).transcode(toTranscode, options) as Resource<Any?>?
        }
        return null
    }

    /**
     * Removes every trace of the key from the registry. The request code mapping is dropped only
     * when the key has not been launched. Pending results, parsed or parcelled, are removed, and
     * the key's lifecycle container has its observers cleared.
     */
    fun unregister() {
        val registry = connectivityManager as ActivityResultRegistry
        val key = listener as String
        if (!registry.launchedKeys.contains(key)) {
            val requestCode = registry.keyToRc.remove(key) as Int?
            if (requestCode != null) {
                registry.rcToKey.remove(requestCode)
            }
        }
        registry.keyToCallback.remove(key)
        val parsedPendingResults = registry.parsedPendingResults
        if (parsedPendingResults.containsKey(key)) {
            Objects.toString(parsedPendingResults[key])
            parsedPendingResults.remove(key)
        }
        val pendingResults = registry.pendingResults
        if (pendingResults.containsKey(key)) {
            // On Android U and later the typed getParcelable helper is used; before that the value
            // is read untyped and kept only if it is an ActivityResult.
            val parcelable: Any? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Api33Impl.getParcelable(pendingResults, key)
            } else {
                val value = pendingResults.getParcelable<Parcelable>(key)
                if (ActivityResult::class.java.isInstance(value)) value else null
            }
            Objects.toString(parcelable as ActivityResult?)
            pendingResults.remove(key)
        }
        if (registry.keyToLifecycleContainers[key] != null) {
            registry.keyToLifecycleContainers.remove(key)!!.clearObservers()
        }
    }

    /**
     * Restores the node saved by the matching down. Calling up more often than down leaves the
     * stack empty and removeAt throws IndexOutOfBoundsException.
     */
    override fun up() {
        val stack = listener as ArrayList<Any?>
        networkCallback = stack.removeAt(stack.size - 1)
    }

    companion object {
        /**
         * Shared by all instances and set only by the first media session constructor to run,
         * while it is still 0.
         */
        @JvmField
        var sMaxBitmapSize: Int = 0

        /**
         * Decides whether any network can reach the internet. For the network that changed it uses
         * the passed flag instead of querying it; the others are queried. When the image loader is
         * gone, the callbacks are shut down instead of updated.
         */
        @JvmStatic
        fun onConnectivityChange(observer: RealNetworkObserver, network: Network, isOnline: Boolean) {
            val manager = observer.connectivityManager as ConnectivityManager
            var isAnyOnline = false
            for (other in manager.allNetworks) {
                val online = if (other == network) {
                    isOnline
                } else {
                    val capabilities = manager.getNetworkCapabilities(other)
                    capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
                if (online) {
                    isAnyOnline = true
                    break
                }
            }
            val callbacks = observer.listener as SystemCallbacks
            // The callbacks object is locked while the loader check and the state update happen
            // together.
            synchronized(callbacks) {
                if (callbacks.imageLoader.get() != null) {
                    callbacks._isOnline = isAnyOnline
                } else {
                    callbacks.shutdown()
                }
            }
        }

        /**
         * Links both ends: the target's incoming list and the source's outgoing list, each as one
         * transition triggered by the event.
         */
        @JvmStatic
        fun addTransition(fromState: StateMachine.State, toState: StateMachine.State, event: StateMachine.Event) {
            val transition = StateMachine.Transition(fromState, toState, event)
            toState.addIncoming(transition)
            fromState.addOutgoing(transition)
        }

        /**
         * Without an event or condition the transition fires as soon as the source state runs, in
         * runUnfinishedStates.
         */
        @JvmStatic
        fun addTransition(fromState: StateMachine.State, toState: StateMachine.State) {
            val transition = StateMachine.Transition(fromState, toState)
            toState.addIncoming(transition)
            fromState.addOutgoing(transition)
        }

        /** Builds the CFI path of [node], counting element children in steps of two below the body. */
        @JvmStatic
        fun createCfiForParentNodes(node: Node?): String {
            // The body ends the recursion with "/4". Each element sibling before the node adds 2,
            // so the first element child is /2 and the second /4. Text and comment siblings do not
            // count. An element that is the second element child of body gives "/4/4".
            if (node == null) {
                return ""
            }
            if (node.nodeName().equals("body", ignoreCase = true)) {
                return "/4"
            }
            // A node with no parent that is not body yields an empty path, and so does a node
            // missing from its parent's children.
            val parent = node.parent() ?: return ""
            val childCount = parent.childNodeSize()
            var step = 2
            for (index in 0 until childCount) {
                val child = parent.childNode(index)
                if (child == node) {
                    return createCfiForParentNodes(parent) + "/" + step
                }
                if (child !is TextNode && child !is Comment) {
                    step += 2
                }
            }
            return ""
        }

        /**
         * Snippet used when trimming fails: the text itself when it has 75 characters or fewer,
         * otherwise its first 75 characters, with no highlight.
         */
        @JvmStatic
        fun createDefaultSnippet(text: String): SpannableString {
            return if (text.length <= 75) {
                SpannableString(text)
            } else {
                SpannableString(text.substring(0, 75))
            }
        }

        /**
         * Trims a window to word edges, adds an ellipsis on each cut side, and highlights the
         * match. Start 26 in mid-word with whitespace at 30 becomes 31; a leading ellipsis adds
         * one, so a match at 90 lands at 90 + 1 - 31 = 60.
         */
        @JvmStatic
        fun createSnippetWithEllipsis(
            text: String, matchIndex: Int, matchLength: Int, start: Int, end: Int
        ): SpannableString {
            val builder = StringBuilder()
            var matchStart = matchIndex
            var snippetStart = start
            var snippetEnd = end
            var matchOffset = 0
            val snippet = try {
                // Move both bounds to word boundaries.
                if (snippetStart > 0 && !text[snippetStart - 1].isWhitespace()) {
                    while (snippetStart < text.length) {
                        if (text[snippetStart].isWhitespace()) {
                            snippetStart++
                            break
                        }
                        snippetStart++
                    }
                }
                // An end at a non-whitespace character moves back to the nearest whitespace, which
                // substring then excludes.
                if (snippetEnd < text.length && !text[snippetEnd].isWhitespace()) {
                    while (snippetEnd > 0 && !text[snippetEnd].isWhitespace()) {
                        snippetEnd--
                    }
                }
                // The leading ellipsis is one character, so the match start moves right by one
                // before the offset is computed.
                if (snippetStart > 0) {
                    matchStart++
                    builder.append('\u2026')
                }
                builder.append(text.substring(snippetStart, snippetEnd))
                if (snippetEnd < text.length) {
                    builder.append('\u2026')
                }
                matchOffset = matchStart - snippetStart
                SpannableString(builder.toString())
            } catch (e: Throwable) {
                // Any failure while cutting, such as bounds that cross, falls back to the plain
                // first 75 characters.
                return createDefaultSnippet(text)
            }
            // A span that falls outside the trimmed text, for example after the end moved back
            // past the match, is dropped and the snippet is returned without a highlight.
            try {
                snippet.setSpan(
                    `AndroidParagraphHelper_androidKt$NoopSpan$1`(1), matchOffset, matchLength + matchOffset,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Throwable) {
            }
            return snippet
        }

        /**
         * Sets this class's class loader on the bundle so that custom parcelable values can be
         * read from it; a null bundle is ignored.
         */
        @JvmStatic
        fun ensureClassLoader(bundle: Bundle?) {
            bundle?.classLoader = RealNetworkObserver::class.java.classLoader
        }

        /**
         * Parses reviews; a missing quote or source becomes null. Quotes longer than 399
         * characters are shortened by abbreviate to 399 characters, ending in "...". Entries that
         * fail are skipped.
         */
        @JvmStatic
        fun getPublishedReviews(array: JSONArray): ArrayList<PublishedReview> {
            val reviews = ArrayList<PublishedReview>(array.length())
            for (i in 0 until array.length()) {
                try {
                    val review = array.getJSONObject(i)
                    val quote = if (review.has("quote")) StringUtils.abbreviate(review.getString("quote"), 399) else null
                    val source = if (review.has("source")) review.getString("source") else null
                    reviews.add(PublishedReview(quote, source))
                } catch (e: Throwable) {
                }
            }
            return reviews
        }

        /**
         * Parses one segment; a missing id becomes -1, and missing seconds become 0 with no
         * formatted length.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getSegment(json: JSONObject): Segment {
            val segment = Segment()
            if (json.has("id")) {
                segment.id = json.getLong("id")
            } else {
                segment.id = -1L
            }
            if (json.has("name")) {
                segment.name = json.getString("name")
            }
            // Formats the length as minutes:seconds with two-digit padding: 125 gives "02:05".
            // Minutes do not wrap at hours, so 3725 gives "62:05".
            if (json.has("seconds")) {
                val seconds = json.getInt("seconds")
                val minutes = seconds / 60
                val remainder = seconds % 60
                val prefix = if (minutes < 10) "0$minutes:" else "$minutes:"
                val formattedLength = if (remainder < 10) prefix + "0" + remainder else prefix + remainder
                segment.seconds = seconds
                segment.formattedLength = formattedLength
            } else {
                segment.seconds = 0
            }
            if (json.has("mediaKey")) {
                segment.mediaKey = json.getString("mediaKey")
            }
            return segment
        }

        /**
         * Passes 0 as the default style resource. The caller owns the returned wrapper and must
         * call recycle once it has read the attributes.
         */
        @JvmStatic
        fun obtainStyledAttributes(
            context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int
        ): RealNetworkObserver {
            return RealNetworkObserver(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
        }
    }
}
