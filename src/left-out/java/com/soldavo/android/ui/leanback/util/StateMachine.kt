/*
 * Bundles many unrelated roles into one class: the constructor used, recorded in classId, decides
 * whether an instance acts as an event-driven state machine, a GraphQL request builder and sender,
 * a deep-link router, a catalog JSON parser, an ebook data source over SQLite, an audio focus
 * holder, a mini player callback, an ExoPlayer event forwarder, a Glide image reader or
 * transcoder, a ViewModel getter or a LaunchDarkly context modifier. Each role parks its
 * collaborators in the three untyped slots, and its methods cast them back. A method called on an
 * instance built for another role therefore fails at the cast.
 */
package com.soldavo.android.ui.leanback.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.Choreographer
import androidx.appcompat.app.TwilightManager
import androidx.appcompat.widget.`Toolbar$1`
import androidx.cardview.widget.`CardView$1`
import androidx.core.os.CancellationSignal
import androidx.dynamicanimation.animation.`AnimationHandler$FrameCallbackProvider16$1`
import androidx.emoji2.text.EmojiProcessor
import androidx.fragment.app.Fragment
import androidx.lifecycle.FlowExtKt
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.internal.SynchronizedObject
import androidx.transition.`Transition$3`
import com.airbnb.lottie.`LottieAnimationView$$ExternalSyntheticLambda0`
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
import com.bumptech.glide.request.SingleRequest
import com.bumptech.glide.util.Executors
import com.bumptech.glide.util.MarkEnforcingInputStream
import com.bumptech.glide.util.pool.`FactoryPools$3`
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.`DefaultAudioSink$StreamEventCallbackV29$1`
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MaskingMediaSource
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.util.Util
import com.google.android.material.chip.`ChipGroup$1`
import com.google.gson.internal.`ConstructorConstructor$5`
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudioFocusChangeHandler
import com.soldavo.android.audio.MediaSessionManagerImpl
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
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.Subtitle
import com.soldavo.android.bean.SubtitleFormat
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.controller.MiniPlayerControllerImpl
import com.soldavo.android.controller.VideoPlayerControllerImpl
import com.soldavo.android.dao.VideoPrefsDao
import com.soldavo.android.ebook.EbookDataSource
import com.soldavo.android.links.`DeepLinkManager$$ExternalSyntheticLambda0`
import com.soldavo.android.links.`DeepLinkManager$fetchKindId$2`
import com.soldavo.android.links.`DeepLinkManager$getTargetForBrowseKind$2`
import com.soldavo.android.service.Framework
import com.soldavo.android.service.`Framework$$ExternalSyntheticLambda0`
import com.soldavo.android.sqlite.DownloadSQLiteHelper
import com.soldavo.android.ui.activity.BaseActivity
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo
import com.soldavo.android.ui.ebook.test.TestTitleData
import com.soldavo.android.ui.fragment.BrowseImprintFragment
import com.soldavo.android.ui.fragment.BrowseMoreRecommendedTitlesFragment
import com.soldavo.android.ui.fragment.CategoriesSearchResultsFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.`SearchResultsFragment$onResults$1$1`
import com.soldavo.android.ui.miniplayer.MiniPlayer
import com.soldavo.android.ui.miniplayer.MiniPlayerAction
import com.soldavo.android.ui.miniplayer.MiniPlayerHost
import com.soldavo.android.ui.miniplayer.MiniPlayerView
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.PublisherPresenter
import com.soldavo.android.util.BlurUtilKt
import com.soldavo.android.util.formatTimeForTitleDetails
import com.soldavo.android.util.formatTimeHMS
import com.soldavo.android.util.getAccessibilityTextForComicBrowseCard
import com.soldavo.android.util.getAccessibilityTextForNonVideoBrowseCard
import com.soldavo.android.util.getAccessibilityTextForVideoBrowseCard
import com.soldavo.android.util.i18nLabelFromLendingStatus
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.`JSONResponseParser$$ExternalSyntheticLambda0`
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.ChatAssistantWebService
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.`RestWebServiceImpl$$ExternalSyntheticLambda32`
import com.soldavo.android.webservices.manager.graphql.HootieQueryBuilder
import com.launchdarkly.logging.LDLogAdapter
import com.launchdarkly.logging.LDLogLevel
import com.launchdarkly.logging.LDLogger
import com.launchdarkly.sdk.ContextKind
import com.launchdarkly.sdk.ContextMultiBuilder
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.AutoEnvContextModifier
import com.launchdarkly.sdk.android.`AutoEnvContextModifier$$ExternalSyntheticLambda0`
import com.launchdarkly.sdk.android.`AutoEnvContextModifier$$ExternalSyntheticLambda1`
import com.launchdarkly.sdk.android.IContextModifier
import com.launchdarkly.sdk.android.LDAwaitFuture
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.subsystems.Callback
import io.branch.referral.`Branch$3`
import io.branch.referral.DeviceInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.CloseableKt
import kotlin.jvm.internal.ClassReference
import kotlin.text.CharsKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import com.soldavo.android.webservices.graphql.query.DefaultJDOMFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.SerializationException
import androidx.leanback.util.StateMachine as LeanbackStateMachine

/**
 * Implements the interfaces of all roles at once, so one type can be handed to Glide, ExoPlayer,
 * the ebook reader, the presenter adapter, the mini player, the chat web service and the
 * LaunchDarkly SDK; only the overrides matching the role chosen at construction find the objects
 * they cast for. Unchecked casts are suppressed because typed lists, maps and callbacks are read
 * back out of Any? slots.
 */
@Suppress("UNCHECKED_CAST")
class StateMachine : ImageReader, ResourceTranscoder<Drawable, ByteArray>, MediaSourceEventListener,
    DrmSessionEventListener, ObjectAdapter.PresenterSelector, EbookDataSource, MiniPlayer.Callback,
    ChatAssistantWebService, IContextModifier, Callback<Void> {

    // Selects which of the roles sharing this class an instance plays.
    @JvmField
    var classId: Int = 0

    /**
     * Role-dependent slot. In the state machine role it is the list of every registered state;
     * other roles keep their main collaborator here, such as the AudioManager, the ViewModelStore,
     * the GraphQL base URL or the test title data.
     */
    @JvmField
    var mStates: Any? = null

    /**
     * Role-dependent slot. In the state machine role it holds the states that have already run,
     * which fireEvent scans for event transitions; other roles keep a second collaborator here,
     * such as the media session, the HTTP client, the decryptor or the DRM event dispatcher.
     */
    @JvmField
    var mFinishedStates: Any? = null

    /**
     * Role-dependent slot. In the state machine role it holds the states still waiting to run,
     * which runUnfinishedStates drains; other roles keep a third collaborator here, such as the
     * SQLite helper, the request headers, the audio focus request or the mini player view.
     */
    @JvmField
    var mUnfinishedStates: Any? = null

    /**
     * Sets only the role and leaves all three slots null, so any method of that role that casts a
     * slot to a non-null type throws until the public fields are assigned from outside.
     */
    constructor(classId: Int, flag: Boolean) {
        this.classId = classId
    }

    /**
     * Generic form that stores three caller-supplied objects under any role. The layouts read by
     * transcode (pool, bitmap transcoder, GIF transcoder) and by onSuccess (counter, future,
     * client) come from this constructor or from direct field assignment, since no other
     * constructor puts those types in the slots.
     */
    constructor(states: Any?, finishedStates: Any?, unfinishedStates: Any?, classId: Int) {
        this.classId = classId
        mStates = states
        mFinishedStates = finishedStates
        mUnfinishedStates = unfinishedStates
    }

    /**
     * Role 25, read by buildQuery: the query name is written first, the argument holder supplies
     * the parenthesised variables, and the selection string is wrapped in braces at the end.
     */
    constructor(query: String?, arguments: `Branch$3`?, selection: String) {
        classId = 25
        mStates = query
        mFinishedStates = arguments
        mUnfinishedStates = selection
    }

    /**
     * Role 22, the mini player callback. The host must be a BaseActivity or the cast throws. The
     * builder object in mFinishedStates serves as controller state: its method field is read as a
     * MediaBrowserCompat, body as the media controller, headers as the controller callback, and
     * tags as a pointer back to this instance while resumed. The mini player view slot starts
     * null.
     */
    constructor(host: MiniPlayerHost) {
        classId = 22
        mStates = host as BaseActivity
        mFinishedStates = okhttp3.Request.Builder(12)
    }

    /**
     * Role 1: creates and activates a media session for the video player controller, with an
     * InnerMediaSessionCallback built around this instance. The controller sits in mStates, the
     * state builder in mUnfinishedStates, and the session in mFinishedStates, where initialize
     * finds it to set metadata.
     */
    constructor(activity: Activity, controller: VideoPlayerControllerImpl) {
        classId = 1
        mStates = controller
        val callback = MediaSessionManagerImpl.InnerMediaSessionCallback(1, this)
        val stateBuilder = PlaybackStateCompat.Builder()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Initial state is 0 with position -1 and rate 1, stamped with the current
        // elapsedRealtime; PlaybackStateCompat extrapolates the live position from the update time
        // and rate, so the stamp has to come from the elapsedRealtime clock.
        stateBuilder.mState = 0
        stateBuilder.mPosition = -1L
        stateBuilder.mUpdateTime = elapsedRealtime
        stateBuilder.mRate = 1.0f
        stateBuilder.mActions = 518L
        mUnfinishedStates = stateBuilder
        // The object built here plays the media session: it receives the callback, the first
        // playback state and, later, the metadata from initialize.
        val mediaSession = EmojiProcessor(activity, StateMachine::class.java.name)
        mFinishedStates = mediaSession
        // The callback is attached before the first state is published and before activation, so
        // commands arriving as soon as the session is active already have a receiver.
        mediaSession.setCallback(callback, null)
        // Publishes the builder's values as an immutable PlaybackStateCompat with buffered
        // position 0, error code 0, no error message and no extras.
        mediaSession.setPlaybackState(
            PlaybackStateCompat(
                stateBuilder.mState, stateBuilder.mPosition, 0L, stateBuilder.mRate, stateBuilder.mActions, 0, null,
                stateBuilder.mUpdateTime, stateBuilder.mCustomActions, stateBuilder.mActiveItemId, null
            )
        )
        // Activation comes only after callback and state are in place; the framework session is
        // then given a null media button receiver, so no receiver component is registered for it.
        mediaSession.setActive(true)
        (mediaSession.mSpanFactory as MediaSessionCompat.MediaSessionImplApi22).mSessionFwk.setMediaButtonReceiver(null)
    }

    /**
     * Role 20, the ebook data source for test title data. The key object built from the media and
     * decryption keys decrypts files, feeds the EPUB parser and backs the text searcher. The
     * framework's ebook data store is cast to DownloadSQLiteHelper by the storage methods, which
     * key rows by the title's content id, except clearPaginationInfo.
     */
    constructor(titleData: TestTitleData) {
        classId = 20
        mStates = titleData
        mFinishedStates = DeviceInfo(titleData.mediaKey, titleData.decryptionKey)
        mUnfinishedStates = Framework.instance.ebookDataStore
    }

    /**
     * Role 24, the chat web service: the base URL is the target of every POST, and the fixed
     * client-name and client-version headers in mUnfinishedStates go with each request sent by
     * initializeSession, prompt and the two teaser refresh methods.
     */
    constructor(hootieBaseUrl: String, httpClient: `ChipGroup$1`) {
        classId = 24
        mStates = hootieBaseUrl
        mFinishedStates = httpClient
        mUnfinishedStates = mapOf(
            "apollographql-client-name" to "catalog-android",
            "apollographql-client-version" to "4.83"
        )
    }

    /**
     * Role 17: keeps the arguments bundle and the kind name stored under EXTRA_KIND_NAME; a
     * missing key leaves the kind name null, while a value of another type makes the cast throw.
     */
    constructor(bundle: Bundle) {
        classId = 17
        mStates = bundle
        mUnfinishedStates = bundle.getSerializable("EXTRA_KIND_NAME") as KindName?
    }

    /**
     * Role 14, audio focus: when the system service lookup yields null the manager slot stays
     * null, which makes acquireFocus report false; the handler receives focus changes on every API
     * level.
     */
    constructor(focusChangeHandler: AudioFocusChangeHandler) {
        classId = 14
        mStates = App.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        mFinishedStates = focusChangeHandler
    }

    /**
     * Role 18: keeps the home activity alongside two helper objects created for it.
     */
    constructor(activity: HomeActivity) {
        classId = 18
        mStates = activity
        mFinishedStates = `FactoryPools$3`()
        mUnfinishedStates = VideoPrefsDao(1)
    }

    /**
     * Role 5, read by getViewModel: the store of existing view models, the factory for new ones,
     * and the default creation extras that are copied for each creation.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: CreationExtras) {
        classId = 5
        mStates = store
        mFinishedStates = factory
        mUnfinishedStates = extras
    }

    /**
     * Role 2: keeps the context and location manager together with a fresh TwilightState.
     */
    constructor(context: Context, locationManager: LocationManager) {
        classId = 2
        mUnfinishedStates = TwilightManager.TwilightState()
        mStates = context
        mFinishedStates = locationManager
    }

    /**
     * Role 21, a presenter selector for search results. View type 0 maps to mStates, the presenter
     * holding the empty-results message formatted with the query; type 1 maps to the
     * FragmentFactory in mFinishedStates; type 2 maps to the presenter in mUnfinishedStates that
     * wraps the activity and the results callback.
     */
    constructor(activity: Activity, query: String, onResults: `SearchResultsFragment$onResults$1$1`) {
        classId = 21
        val emptyResultsLambda = `JSONResponseParser$$ExternalSyntheticLambda0`(1)
        val emptyResultsText = activity.getString(R.string.empty_search_results, query)
        mStates = DeviceInfo(4, emptyResultsLambda, emptyResultsText)
        mFinishedStates = FragmentFactory(3)
        mUnfinishedStates = DeviceInfo(activity, onResults)
    }

    /**
     * Role 8, the Glide image reader. The rewinder wraps the stream using buffers from the byte
     * array pool, which lets each reader method reset to the start before parsing; the parser list
     * is kept for the orientation and type lookups.
     */
    constructor(stream: MarkEnforcingInputStream, parsers: ArrayList<*>, byteArrayPool: LruArrayPool) {
        classId = 8
        Executors.checkNotNull("Argument must not be null", byteArrayPool)
        mUnfinishedStates = byteArrayPool
        Executors.checkNotNull("Argument must not be null", parsers)
        mStates = parsers
        mFinishedStates = InputStreamRewinder(stream, byteArrayPool)
    }

    /**
     * Role 4: pairs the frame callback with the Choreographer of the calling thread, which needs a
     * Looper there, and a frame callback provider that refers back to this instance.
     */
    constructor(frameCallback: `Toolbar$1`) {
        classId = 4
        mStates = frameCallback
        mFinishedStates = Choreographer.getInstance()
        mUnfinishedStates = `AnimationHandler$FrameCallbackProvider16$1`(this)
    }

    /**
     * Role 12, forwarding ExoPlayer media and DRM events from a masking source. Both dispatchers
     * start with window index 0 and no period id over the masking source's listener lists;
     * maybeUpdateEventDispatcher replaces them when an event names a different window or period.
     */
    constructor(mediaSource: MaskingMediaSource) {
        classId = 12
        mUnfinishedStates = mediaSource
        mStates = PublisherPresenter(
            mediaSource.eventDispatcher.onItemSelected as CopyOnWriteArrayList<*>, 0, null, 0L
        )
        mFinishedStates = DrmSessionEventListener.EventDispatcher(
            mediaSource.drmEventDispatcher.listenerAndHandlers, 0, null
        )
    }

    /**
     * Roles that need no constructor arguments. Any classId not listed below, including 0, gets
     * three empty lists and acts as the state machine served by addState, fireEvent and
     * runUnfinishedStates.
     */
    constructor(classId: Int) {
        this.classId = classId
        when (classId) {
            // Role 13: mStates collects the entries added by addState(IntArray, ValueAnimator),
            // and the listener in mUnfinishedStates is shared by every animator passed there;
            // mFinishedStates stays null.
            13 -> {
                mStates = ArrayList<Any?>()
                mFinishedStates = null
                mUnfinishedStates = `Transition$3`(7, this)
            }
            // Role 15: the framework singleton and its business analytics service.
            15 -> {
                val framework = Framework.instance
                mStates = framework
                mUnfinishedStates = framework.businessAnalyticsService
            }
            // Role 16: the IO dispatcher and the framework web service.
            16 -> {
                mStates = Dispatchers.IO
                mFinishedStates = Framework.instance.webService
            }
            // Role 23, the JSON parser: the App supplies localized labels to getContent, getTitle
            // and getTitleListItem, and the comic issue number prefix is prepended to comic
            // subtitles in getTitleListItem.
            23 -> {
                val app = App.instance
                mFinishedStates = app
                mStates = app.deviceConfiguration
                mUnfinishedStates = app.getString(R.string.comic_issue_number_prefix)
            }
            else -> {
                // Every registered state, then the finished and waiting lists; runUnfinishedStates
                // moves each state it runs from the waiting list to the finished one, which
                // fireEvent then scans.
                mStates = ArrayList<Any?>()
                mFinishedStates = ArrayList<Any?>()
                mUnfinishedStates = ArrayList<Any?>()
            }
        }
    }

    /**
     * Role 7: the Glide engine, the request and the engine job, stored in the reverse of their
     * parameter order across the slots.
     */
    constructor(engine: Engine, request: SingleRequest<*>, engineJob: EngineJob<*>) {
        classId = 7
        mUnfinishedStates = engine
        mFinishedStates = request
        mStates = engineJob
    }

    /**
     * Role 19, presenter selector for the binge pass title details: all three presenters are built
     * around the same delegate, and getPresenter maps view type 0 to mStates, 1 to
     * mUnfinishedStates and any other type to mFinishedStates.
     */
    constructor(delegate: BingePassTitleDetailsUiDelegate) {
        classId = 19
        mStates = `ChipGroup$1`(14, delegate)
        mFinishedStates = LDLogger(13, delegate)
        mUnfinishedStates = `ConstructorConstructor$5`(17, delegate)
    }

    /**
     * Role 11: keeps the audio sink, a Handler bound to the calling thread's Looper (the
     * no-argument Handler constructor requires one), and a stream event callback that refers back
     * to this instance.
     */
    constructor(audioSink: DefaultAudioSink) {
        classId = 11
        mUnfinishedStates = audioSink
        mStates = Handler()
        mFinishedStates = `DefaultAudioSink$StreamEventCallbackV29$1`(this)
    }

    /**
     * Maps a browse deep link to a fragment, or returns null when anything fails. The kind name is
     * the second path segment, resolved to a Kind on the IO dispatcher, and an optional third
     * segment picks the view. Example: segments [x, movies, popular] look up movies and open its
     * more-titles fragment in the popular configuration; [x, movies] opens the kind's home
     * fragment. Fewer than two segments, a null kind or any thrown error all end in the catch and
     * give null.
     */
    suspend fun getTargetForBrowseKind(uri: Uri): Fragment? {
        var target: Fragment? = null
        try {
            val kindName = uri.pathSegments[1]
            val webService = Framework.instance.webService
            // The lookup runs in a fresh IO scope and is awaited; a null Kind is turned into an
            // exception so that the catch below yields null.
            val kind = CoroutineScope(Dispatchers.IO).async(
                block = `DeepLinkManager$getTargetForBrowseKind$2`(webService, this, kindName, null)
                    as suspend CoroutineScope.() -> Kind?
            ).await() ?: throw Exception()
            val fragment: Fragment
            if (uri.pathSegments.size > 2) {
                // The third segment is compared in lower case, so RECOMMENDED and Recommended
                // match too; unknown words fall back to the kind home fragment.
                when (uri.pathSegments[2].lowercase(Locale.getDefault())) {
                    "recommended" -> {
                        // Without an auth token the recommended link opens the kind home fragment;
                        // otherwise the recommended titles fragment receives the kind and a
                        // branded toolbar flag as arguments.
                        if (Framework.instance.user.authToken.isBlank()) {
                            fragment = FragmentFactory.newHomeFragmentFromKind(kind, false)
                        } else {
                            fragment = BrowseMoreRecommendedTitlesFragment()
                            val bundle = Bundle()
                            bundle.putSerializable("EXTRA_KIND", kind)
                            bundle.putBoolean("EXTRA_IS_BRANDED_TOOLBAR_CONFIG", true)
                            fragment.arguments = bundle
                        }
                    }
                    "featured" -> fragment =
                        FragmentFactory.`newBrowseKindMoreTitlesFragment$default`(kind, false, true, null, 10)
                    "popular" -> fragment =
                        FragmentFactory.`newBrowseKindMoreTitlesFragment$default`(kind, true, false, LicenseType.NONE, 4)
                    else -> fragment = FragmentFactory.newHomeFragmentFromKind(kind, true)
                }
            } else {
                fragment = FragmentFactory.newHomeFragmentFromKind(kind, true)
            }
            target = fragment
        } catch (e: Throwable) {
        }
        return target
    }

    /**
     * Maps a comic deep link to a fragment. The position of each publisher, imprint or series
     * keyword in the path is handed to the id lookup idAfterSegment, the comicType query parameter
     * filters titles, and a last segment containing titles asks for a titles list instead of a
     * landing page. The most specific id wins: series, then imprint, then publisher. Example: if
     * the lookup yields 12 for publisher and 5 for imprint and the path ends in titles, comic
     * titles of imprint 5 under publisher 12 open sorted by release date. A failed kind lookup
     * throws to the caller.
     */
    suspend fun getTargetForComicPublisher(uri: Uri): Fragment {
        val kindId = fetchKindId("comic")
        val pathSegments = uri.pathSegments
        // -1 marks an id whose keyword never appeared; the branches below test for it.
        var publisherId: Long? = -1L
        var seriesId: Long? = -1L
        var imprintId: Long? = -1L
        // A missing parameter becomes the empty string, which valueOf rejects, so absent and
        // unknown values both fall back to ComicType.ALL; valueOf is case-sensitive, so a
        // lower-case name falls back as well.
        val queryParameter = try {
            uri.getQueryParameter("comicType")!!
        } catch (e: Throwable) {
            ""
        }
        val comicType = try {
            ComicType.valueOf(queryParameter)
        } catch (e: Throwable) {
            ComicType.ALL
        }
        val lastPathSegment = uri.lastPathSegment
        // Matches anywhere in the last segment and ignores case, so titles, Titles and allTitles
        // all count.
        val isTitles = lastPathSegment != null && lastPathSegment.contains("titles", ignoreCase = true)
        val idAfterSegment = `DeepLinkManager$$ExternalSyntheticLambda0`(0, pathSegments)
        // Checked only after the query parameter and path have been read; the plain Exception
        // propagates to the caller.
        if (kindId == -1L) {
            throw Exception()
        }
        // Every segment is scanned; when a keyword occurs twice the later id wins, and an
        // exception from the lookup is swallowed, leaving that id at its previous value.
        for (i in 0 until pathSegments.size) {
            try {
                if (pathSegments[i].equals("publisher", ignoreCase = true)) {
                    publisherId = idAfterSegment.invoke(i) as Long?
                } else if (pathSegments[i].equals("imprint", ignoreCase = true)) {
                    imprintId = idAfterSegment.invoke(i) as Long?
                } else if (pathSegments[i].equals("series", ignoreCase = true)) {
                    seriesId = idAfterSegment.invoke(i) as Long?
                }
            } catch (e: Throwable) {
            }
        }
        val factory = FragmentFactory.INSTANCE
        val fragment: Fragment
        // Series links: the CE, ISSUE and SPECIAL comic types open titles filtered to that type;
        // any other type, ALL included, opens titles sorted by release date when the path asks for
        // titles, and the series page otherwise.
        if (seriesId != -1L) {
            val series = seriesId!!
            fragment = when (comicType) {
                ComicType.CE, ComicType.ISSUE, ComicType.SPECIAL ->
                    FragmentFactory.`newBrowseComicTitlesFragment$default`(
                        factory, kindId, 0L, 0L, series, comicType, null, 38
                    )
                else -> if (isTitles) {
                    FragmentFactory.`newBrowseComicTitlesFragment$default`(
                        factory, kindId, 0L, 0L, series, null, Sort.RELEASE_DATE, 22
                    )
                } else {
                    FragmentFactory.newBrowseSeriesFragment(series)
                }
            }
        } else if (imprintId != -1L) {
            // Imprint links also pass the publisher id, which stays -1 when the path names no
            // publisher.
            val imprint = imprintId!!
            val publisher = publisherId!!
            if (isTitles) {
                fragment = FragmentFactory.`newBrowseComicTitlesFragment$default`(
                    factory, kindId, publisher, imprint, 0L, null, Sort.RELEASE_DATE, 24
                )
            } else {
                fragment = BrowseImprintFragment()
                val bundle = Bundle()
                bundle.putLong("EXTRA_IMPRINT_ID", imprint)
                bundle.putLong("EXTRA_PUBLISHER_ID", publisher)
                bundle.putLong("EXTRA_KIND_ID", kindId)
                fragment.arguments = bundle
            }
        } else if (isTitles) {
            // Publisher-only links, and links naming none of the three keywords, land in these
            // last two branches; in the latter case the publisher id passed on is -1.
            fragment = FragmentFactory.`newBrowseComicTitlesFragment$default`(
                factory, kindId, publisherId!!, 0L, 0L, null, Sort.RELEASE_DATE, 28
            )
        } else {
            fragment = FragmentFactory.newBrowsePublisherFragment(publisherId!!, kindId)
        }
        return fragment
    }

    /**
     * Parses a decimal long and returns 0 for null, blank, non-numeric or out-of-range text: 42
     * gives 42, 4x gives 0, and twenty nines overflow Long and give 0.
     */
    fun stringToLongSafe(value: String?): Long {
        var result = 0L
        try {
            result = value!!.toLong()
        } catch (e: Throwable) {
        }
        return result
    }

    /**
     * Releases the focus taken by acquireFocus: before API 26 through the listener, from 26 on
     * through the AudioFocusRequest that acquireFocus stored, because the framework matches the
     * request object it was given. Any failure, including a null manager or a request that was
     * never built, is swallowed.
     */
    fun abandonFocus() {
        val audioManager = mStates as AudioManager?
        try {
            if (Build.VERSION.SDK_INT < 26) {
                audioManager!!.abandonAudioFocus(mFinishedStates as AudioFocusChangeHandler?)
            } else {
                audioManager!!.abandonAudioFocusRequest(mUnfinishedStates as AudioFocusRequest)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Requests permanent media focus and reports true only when the framework grants it at once; a
     * missing manager or handler leaves the result at 0, which equals AUDIOFOCUS_REQUEST_FAILED,
     * and a delayed grant also gives false.
     */
    fun acquireFocus(): Boolean {
        val audioManager = mStates as AudioManager?
        var result = 0
        if (audioManager != null) {
            val focusChangeHandler = mFinishedStates as AudioFocusChangeHandler?
            if (focusChangeHandler != null) {
                if (Build.VERSION.SDK_INT < 26) {
                    result = audioManager.requestAudioFocus(
                        focusChangeHandler, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
                    )
                } else {
                    // On API 26 and later the request declares movie content, media usage and the
                    // music stream as the legacy stream type, and it is kept in mUnfinishedStates
                    // so abandonFocus can release the same object.
                    val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(focusChangeHandler)
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build()
                        )
                        .build()
                    mUnfinishedStates = request
                    result = audioManager.requestAudioFocus(request)
                }
            }
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Stores the bookmark under the test title's content id and returns it unchanged; the
     * highlight, location and pagination methods below follow the same pattern against the same
     * helper.
     */
    override suspend fun addBookmark(bookmark: Bookmark): Bookmark {
        val titleData = mStates as TestTitleData
        (mUnfinishedStates as DownloadSQLiteHelper).addBookmark(titleData.contentId, bookmark, false)
        return bookmark
    }

    override suspend fun addHighlight(highlight: Highlight): Highlight {
        val titleData = mStates as TestTitleData
        (mUnfinishedStates as DownloadSQLiteHelper).addHighlight(titleData.contentId, highlight, false)
        return highlight
    }

    /**
     * Hooks the shared listener from the role 13 constructor onto the animator and appends a fresh
     * entry to the list in mStates, so one listener observes every animator registered this way.
     */
    fun addState(specs: IntArray, animator: ValueAnimator) {
        val tuple = DefaultJDOMFactory()
        animator.addListener(mUnfinishedStates as `Transition$3`)
        (mStates as ArrayList<Any?>).add(tuple)
    }

    /**
     * Registers a state once, ignoring a duplicate by equals. Only mStates grows here;
     * runUnfinishedStates and fireEvent work from the waiting and finished lists instead.
     */
    fun addState(state: LeanbackStateMachine.State) {
        val states = mStates as ArrayList<LeanbackStateMachine.State>
        if (!states.contains(state)) {
            states.add(state)
        }
    }

    /**
     * Assembles a query string: the name, an optional parenthesised comma list of key:value pairs
     * in the map's insertion order, then the selection in braces. Example: name title, arguments
     * {id=7, first=3} and selection name give title(id:7,first:3) {name}. Values other than
     * ObjectQueryParameter are written with toString and no quoting, a null or empty argument map
     * drops the parentheses, and a null name is written as the text null.
     */
    fun buildQuery(): String {
        val queryBuilder = StringBuilder()
        queryBuilder.append(mStates as String?)
        val arguments = mFinishedStates as `Branch$3`?
        if (arguments != null) {
            // The variables sit in the holder's this$0 field as a LinkedHashMap, whose insertion
            // order fixes the order of the emitted pairs.
            val variables = arguments.`this$0` as LinkedHashMap<String, Any?>
            if (variables.isNotEmpty()) {
                queryBuilder.append("(")
                val variablesBuilder = StringBuilder()
                var isFirst = true
                for (key in variables.keys) {
                    if (!isFirst) {
                        variablesBuilder.append(",")
                    }
                    variablesBuilder.append(key)
                    variablesBuilder.append(":")
                    val value = variables[key]
                    if (value is Query.ObjectQueryParameter) {
                        variablesBuilder.append(value.getStringValue())
                    } else {
                        variablesBuilder.append(value)
                    }
                    isFirst = false
                }
                queryBuilder.append(variablesBuilder.toString())
                queryBuilder.append(")")
            }
        }
        return queryBuilder.append(" {").append(mUnfinishedStates as String).append("}").toString()
    }

    /**
     * Deletes every row of TABLE_PAGINATION, not just this title's, because the delete passes no
     * where clause; errors are ignored.
     */
    override fun clearPaginationInfo() {
        val helper = mUnfinishedStates as DownloadSQLiteHelper
        try {
            helper.writableDatabase.delete("TABLE_PAGINATION", null, null)
        } catch (e: Throwable) {
        }
    }

    /**
     * Resets the buffered stream to its mark before decoding, so the bitmap is read from the first
     * byte even after header parsers have consumed bytes.
     */
    override fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        val bufferedStream = (mFinishedStates as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
        bufferedStream.reset()
        return BitmapFactory.decodeStream(bufferedStream, null, options)
    }

    /**
     * Resolves a kind name to its id on the IO dispatcher; getTargetForComicPublisher treats -1 as
     * a failed lookup.
     */
    suspend fun fetchKindId(kindName: String): Long =
        withContext(
            Dispatchers.IO,
            `DeepLinkManager$fetchKindId$2`(kindName, null) as suspend CoroutineScope.() -> Long
        )

    /**
     * Delivers an event: for each state that has already run, outgoing transitions waiting for
     * this exact event object, compared by identity, are marked fired, then runUnfinishedStates
     * lets newly enabled states run. A branch-start state fires every matching transition; any
     * other state fires only its first match, and only while none of its outgoing transitions has
     * fired. Example: finished state A with E transitions to B and C fires A to B only, and a
     * second fireEvent(E) does nothing for A because its count is already 1.
     */
    fun fireEvent(event: LeanbackStateMachine.Event) {
        val finishedStates = mFinishedStates as ArrayList<LeanbackStateMachine.State>
        for (i in 0 until finishedStates.size) {
            val state = finishedStates[i]
            val outgoings = state.mOutgoings as ArrayList<LeanbackStateMachine.Transition>?
            if (outgoings != null) {
                val branchStart = state.mBranchStart
                if (branchStart || state.mInvokedOutTransitions <= 0) {
                    for (transition in outgoings) {
                        // Already fired transitions are skipped, so repeating an event never
                        // counts a transition twice.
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
        runUnfinishedStates()
    }

    /**
     * Posts the TitleTeasers GraphQL query for several title ids to the base URL with the fixed
     * headers; operation name, criteria and query text are wrapped and serialized with the shared
     * Gson. Any exception, whether from building the body or from execute, returns an
     * ErrorResponse instead of propagating, so callers must inspect the response type.
     */
    override fun getAllTitleTeaserRefresh(titleIds: ArrayList<*>): GenericResponse {
        return try {
            val httpClient = mFinishedStates as `ChipGroup$1`
            val criteria = HootieQueryBuilder.TitleTeasersCriteria(titleIds)
            // trimIndent strips the common leading whitespace and the blank first and last lines
            // before the text is sent.
            val query = "\n\t\t\t\tquery TitleTeasers(\$criteria: TitleTeasersInput!) {\n\t\t\t\t  titleTeasers(input: \$criteria) {\n                        id\n\t\t\t\t\t\ttitleRating {\n\t\t\t\t\t\t\t...TitleRatingFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\thold {\n\t\t\t\t\t\t  ...HoldFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tplaybackPosition {\n\t\t\t\t\t\t  ...PlaybackPositionFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tholdsPerCopy\n\t\t\t\t\t\tisFavorite\n\t\t\t\t\t\tstatus\n\t\t\t\t\t\tepisodes {\n\t\t\t\t\t\t  ...EpisodeFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t  }\n\t\t\t\t}\n\t\t\t\tfragment TitleRatingFragment on TS_TitleRating {\n\ttotalCount\n\tweightedAverage\n}\n\t\t\t\tfragment HoldFragment on TS_Hold {\n\tstatus\n\tposition\n\tpositionPerCopy\n\tzombie\n\trequestStart\n\trequestEnd\n\treserveUntil\n}\n\t\t\t\tfragment PlaybackPositionFragment on TS_PlaybackPosition {\n\tpercentComplete\n}\n\t\t\t\tfragment EpisodeFragment on TS_Episode {\n\tid\n\tlicenseType\n\tseasonNumber\n\tstatus\n\ttitle\n}\n\t\t\t".trimIndent()
            val wrapper = HootieQueryBuilder.QueryWrapper("TitleTeasers", HootieQueryBuilder.Variables(criteria), query)
            val body = HootieQueryBuilder.gson.toJson(wrapper)
            httpClient.execute(
                Request(
                    Method.POST, mStates as String, mUnfinishedStates as Map<String, String>, null, body, true,
                    null, false, 0, null, `RestWebServiceImpl$$ExternalSyntheticLambda32`(15), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override suspend fun getBookmarks(): List<Bookmark> {
        val titleData = mStates as TestTitleData
        return (mUnfinishedStates as DownloadSQLiteHelper).getBookmarks(titleData.contentId)
    }

    /**
     * Builds a circulation record from the circ object, or returns null when the object is absent
     * or lacks a numeric id or due. License type defaults to PPU, the due value fills both date
     * fields, and the record carries the current user's patron id.
     */
    fun getCircRecord(json: JSONObject?): CircRecord? {
        var circRecord: CircRecord? = null
        try {
            val patronId = Framework.instance.user.patronId
            val licenseType = LicenseType.Companion.fromString(
                json!!.optString("licenseType", LicenseType.PPU.name)
            )
            val due = json.getLong("due")
            circRecord = CircRecord(
                json.getLong("id"), due, due, json.optBoolean("renewable"), true, licenseType, patronId
            )
        } catch (e: Throwable) {
        }
        return circRecord
    }

    /**
     * Parses one content entry of a title. Kind, art key, title id and kind id are inherited from
     * the parent title; license type and lending status come from this JSON only for television
     * and are otherwise copied from the title. Entries in the segments, chapters and subtitles
     * arrays that fail to parse are skipped one by one rather than failing the whole content.
     */
    @Throws(JSONException::class)
    fun getContent(json: JSONObject, title: Title): Content {
        val content = Content()
        content.setKind(title.kind)
        content.setKindName(title.kindName)
        content.titleId = title.id
        content.setArtKey(title.artKey)
        content.setKindId(title.kind.id)
        content.setCircRecord(getCircRecord(json.optJSONObject("circ")))
        if (KindName.TELEVISION == title.kindName) {
            content.setLicenseType(
                LicenseType.Companion.fromString(json.optString("licenseType", LicenseType.NONE.name))
            )
            content.setLendingStatus(
                LendingStatus.Companion.fromString(json.optString("status", LendingStatus.NONE.name))
            )
        } else {
            content.setLicenseType(title.licenseType)
            content.setLendingStatus(title.lendingStatus)
        }
        // A missing id becomes -1, the same marker getTitle and getSegment use.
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
        // Absent chapters leave the list null, while an empty array gives an empty list, so
        // callers can tell the two apart.
        val chaptersJson = json.optJSONArray("chapters")
        val chapters: ArrayList<AudiobookChapter>?
        if (chaptersJson == null) {
            chapters = null
        } else {
            chapters = ArrayList(chaptersJson.length())
            for (i in 0 until chaptersJson.length()) {
                try {
                    val chapter = chaptersJson.getJSONObject(i)
                    // The stored index is the position in the JSON array, so a skipped chapter
                    // leaves a gap: if entry 1 fails, the list holds chapters with indices 0 and
                    // 2.
                    chapters.add(
                        AudiobookChapter(
                            chapter.optLong("id", 0L),
                            chapter.optString("title", ""),
                            chapter.optInt("start", 0),
                            chapter.optInt("duration", 0),
                            formatTimeHMS(chapter.optInt("duration", 0)),
                            i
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
                        // SubtitleFormat.valueOf throws on an unknown name, which drops this
                        // subtitle through the catch below.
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
        // Television title info joins episode, running time and CC with four spaces. Example:
        // episode 3, 1590 seconds and closed captions give the upper-cased episode label
        // immediately followed by 3, then 26 and the upper-cased minutes label, then CC; minutes
        // are truncated by integer division.
        if (KindName.TELEVISION == content.kindName) {
            val hasEpisode = json.has("episode")
            // mFinishedStates must be the App, as the role 23 constructor sets it, for the label
            // lookups.
            val context = mFinishedStates as App
            if (hasEpisode) {
                titleInfo = context.getString(R.string.episode_label).uppercase(Locale.getDefault()) +
                    json.getString("episode")
            }
            if (content.seconds != null) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo = titleInfo + (content.seconds.toInt() / 60) + " " +
                    context.getString(R.string.minutes_label).uppercase(Locale.getDefault())
            }
            if (CloseableKt.isClosedCaptionsSupported(content.subtitles)) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += "CC"
            }
            content.setTitleInfo(titleInfo)
        }
        return content
    }

    /**
     * Parses an artist; a missing id becomes -1, and an absent name or relationship stays unset.
     */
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
            val artKey = json.getString("artKey")
            CancellationSignal.getArtistThumbnail(artKey)
        }
        return artist
    }

    /**
     * Reads the whole file and decrypts it with the key object from the role 20 constructor. A
     * missing file or any decryption error yields an empty array rather than an exception, and the
     * stream is closed quietly whether or not reading succeeded.
     */
    override fun getDecryptedFile(path: String): ByteArray {
        var bytes = ByteArray(0)
        var stream: FileInputStream? = null
        try {
            stream = FileInputStream(File(path))
            val decryptor = mFinishedStates as DeviceInfo
            bytes = decryptor.decrypt(IOUtils.toByteArray(stream))
        } catch (e: Throwable) {
        }
        try {
            IOUtils.closeQuietly(stream)
        } catch (e: Throwable) {
        }
        return bytes
    }

    override fun getDownloadLocation(): String {
        return (mStates as TestTitleData).downloadLocation
    }

    /**
     * Returns the ebook for this content id: a stored copy is used when present, otherwise the
     * EPUB at the download location is parsed with the decryptor and the result saved, so later
     * calls find the stored copy. Any exception, or a parse that returns null, gives null.
     */
    override fun getEbook(): EBook? {
        val helper = mUnfinishedStates as DownloadSQLiteHelper
        val titleData = mStates as TestTitleData
        val contentId = titleData.contentId
        var ebook: EBook? = null
        try {
            val storedEbook = helper.retrieveEbook(contentId)
            if (storedEbook == null) {
                val parsedEbook = EPUBParser(mFinishedStates as DeviceInfo).parse(
                    EPUBParser.EpubInfo(
                        titleData.downloadLocation, titleData.isFixedLayoutEbook, titleData.isReadAlongEbook
                    )
                )
                if (parsedEbook != null) {
                    helper.createOrUpdateEbook(contentId, parsedEbook)
                    ebook = parsedEbook
                }
            } else {
                ebook = storedEbook
            }
        } catch (e: Throwable) {
        }
        return ebook
    }

    override fun getEbookContentId(): Long {
        return (mStates as TestTitleData).contentId
    }

    override fun getEbookTitle(): String {
        return "EVAL READER"
    }

    override suspend fun getHighlights(): List<Highlight> {
        val titleData = mStates as TestTitleData
        return (mUnfinishedStates as DownloadSQLiteHelper).getHighlights(titleData.contentId)
    }

    /**
     * Resets to the start, then asks the registered header parsers, with the byte array pool, for
     * the orientation.
     */
    @Throws(IOException::class)
    override fun getImageOrientation(): Int {
        val bufferedStream = (mFinishedStates as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
        bufferedStream.reset()
        return CharsKt.getOrientation(mStates as ArrayList<*>, bufferedStream, mUnfinishedStates as LruArrayPool)
    }

    /**
     * Same reset-then-parse sequence as getImageOrientation, but asks the parsers for the image
     * type.
     */
    @Throws(IOException::class)
    override fun getImageType(): ImageHeaderParser.ImageType {
        val bufferedStream = (mFinishedStates as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
        bufferedStream.reset()
        return CharsKt.getType(mStates as ArrayList<*>, bufferedStream, mUnfinishedStates as LruArrayPool)
    }

    override suspend fun getLastLocation(): LastLocation? {
        val titleData = mStates as TestTitleData
        return (mUnfinishedStates as DownloadSQLiteHelper).getLastLocation(titleData.contentId)
    }

    override fun getPaginationInfo(): PaginationInfo? {
        val titleData = mStates as TestTitleData
        return (mUnfinishedStates as DownloadSQLiteHelper).getPaginationInfo(titleData.contentId)
    }

    /**
     * Chooses a presenter in two steps: getViewType classifies the item, then getPresenter(Int)
     * maps the type to the role's stored presenter.
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        return getPresenter(getViewType(item))
    }

    /**
     * Role 19 maps type 0 to mStates, 1 to mUnfinishedStates and any other to mFinishedStates;
     * every other role uses the search results layout, 2 to mUnfinishedStates, 1 to
     * mFinishedStates and anything else to mStates. A role whose slots hold other types fails at
     * the cast.
     */
    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        return when (classId) {
            19 -> if (viewType != 0) {
                if (viewType != 1) mFinishedStates as LDLogger else mUnfinishedStates as `ConstructorConstructor$5`
            } else {
                mStates as `ChipGroup$1`
            }
            else -> when (viewType) {
                2 -> mUnfinishedStates as DeviceInfo
                1 -> mFinishedStates as FragmentFactory
                else -> mStates as DeviceInfo
            }
        }
    }

    /**
     * Opens the file without decryption; the caller owns the stream and must close it.
     */
    @Throws(FileNotFoundException::class)
    override fun getRawFileStream(path: String): FileInputStream {
        return FileInputStream(File(path))
    }

    /**
     * Each call builds a new searcher around the same decryptor.
     */
    override fun getTextSearcher(): EmojiProcessor {
        return EmojiProcessor(mFinishedStates as DeviceInfo)
    }

    /**
     * Parses a full title. Defaults: license type and lending status NONE (the status is
     * upper-cased before lookup), series number -1, id -1, and title-level licensing only when
     * licenseLevel equals TITLE ignoring case. The kind is settled before contents are parsed
     * because getContent copies it from this title, and the per-kind title info line is built last
     * from fields already set.
     */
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
        if (json.has("id")) {
            title.setId(json.getLong("id"))
        } else {
            title.setId(-1L)
        }
        if (json.has("holdId")) {
            title.setHoldId(json.optString("holdId"))
        }
        var titleInfo = ""
        // A kind object fills id 0, name MOVIE and enabled false where keys are missing, and the
        // kind name enum is derived from the name. Without a kind object the Kind gets an empty
        // name while the title's kind name is still MOVIE.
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
            title.setKindName(KindName.fromString(title.kind.name))
        } else {
            val kind = Kind()
            kind.id = 0L
            kind.name = ""
            title.setKind(kind)
            title.setKindName(KindName.MOVIE)
        }
        title.setKindId(title.kind.id)
        if (json.has("artist")) {
            title.setPrimaryArtist(getContentArtist(json.getJSONObject("artist")))
        }
        // Every publisher gets a fresh carousel item id from the analytics service, and a missing
        // publisher id becomes -1.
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
        // releaseDate is epoch milliseconds; a value that is not a number is ignored and leaves
        // the date unset.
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
        // When both keys are present, the later one read replaces the list set from
        // publishedReviews.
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
        val context = mFinishedStates as App
        if (hasCopyright) {
            val copyright = json.getString("copyright")
            title.setCopyright(
                if (!copyright.contains("(C)") && !copyright.contains("(c)") && !copyright.contains("copyright") &&
                    !copyright.contains("Copyright")
                ) {
                    context.getString(R.string.copyright_header_label) + " " + copyright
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
        // Each content is parsed against this title, which is why kind and license fields are set
        // above; a bad entry is skipped.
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
        // Builds the one-line summary per kind, joining parts with four spaces and adding a
        // separator only after a non-empty part. Audiobook example: year Y, a first content with a
        // running time, language en and not abridged give Y, the formatted time, EN and the
        // unabridged label, each four spaces apart. The audiobook line always ends with the
        // abridged or unabridged label.
        if (KindName.AUDIOBOOK == title.kindName) {
            if (title.year != null) {
                titleInfo = title.year.toString()
            }
            // No contents, a null first content or a null list throw here and are caught, so the
            // running time is simply left out.
            try {
                if (title.contents[0].seconds != null) {
                    if (titleInfo.isNotEmpty()) {
                        titleInfo += "    "
                    }
                    titleInfo += formatTimeForTitleDetails(title.contents[0].seconds)
                }
            } catch (e: Throwable) {
            }
            if (title.language != null && !TextUtils.isEmpty(title.language.label)) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += title.language.label.uppercase(Locale.getDefault())
            }
            if (titleInfo.isNotEmpty()) {
                titleInfo += "    "
            }
            title.setTitleInfo(
                if (title.isAbridged) {
                    titleInfo + context.getString(R.string.abridged_label)
                } else {
                    titleInfo + context.getString(R.string.unabridged_label)
                }
            )
        } else if (KindName.COMIC == title.kindName) {
            // One try covers the whole comic summary, so a comic without contents gets an empty
            // line: the failure at contents[0] also skips year, pages and language.
            try {
                val content = title.contents[0]
                if (!TextUtils.isEmpty(content.subtitle)) {
                    titleInfo = content.subtitle
                }
                if (title.year != null) {
                    if (titleInfo.isNotEmpty()) {
                        titleInfo += "    "
                    }
                    titleInfo += title.year.toString()
                }
                if (title.pages != null) {
                    if (titleInfo.isNotEmpty()) {
                        titleInfo += "    "
                    }
                    titleInfo = titleInfo + title.pages.toString() + " " +
                        context.getString(R.string.pages_label).uppercase(Locale.getDefault())
                }
                if (title.language != null && !TextUtils.isEmpty(title.language.label)) {
                    if (titleInfo.isNotEmpty()) {
                        titleInfo += "    "
                    }
                    titleInfo += title.language.label.uppercase(Locale.getDefault())
                }
            } catch (e: Throwable) {
            }
            title.setTitleInfo(titleInfo)
        } else if (KindName.EBOOK == title.kindName) {
            if (title.year != null) {
                titleInfo = title.year.toString()
            }
            if (title.pages != null) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo = titleInfo + title.pages.toString() + " " +
                    context.getString(R.string.pages_label).uppercase(Locale.getDefault())
            }
            if (title.language != null && !TextUtils.isEmpty(title.language.label)) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += title.language.label.uppercase(Locale.getDefault())
            }
            if (title.isAbridged) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += context.getString(R.string.abridged_label)
            }
            title.setTitleInfo(titleInfo)
        } else if (KindName.MOVIE == title.kindName) {
            if (!TextUtils.isEmpty(title.rating)) {
                titleInfo = title.rating
            }
            if (title.year != null) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += title.year.toString()
            }
            try {
                if (title.contents[0].seconds != null) {
                    if (titleInfo.isNotEmpty()) {
                        titleInfo += "    "
                    }
                    titleInfo += formatTimeForTitleDetails(title.contents[0].seconds)
                }
            } catch (e: Throwable) {
            }
            if (title.language != null && !TextUtils.isEmpty(title.language.label)) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += title.language.label.uppercase(Locale.getDefault())
            }
            try {
                if (CloseableKt.isClosedCaptionsSupported(title.contents[0].subtitles)) {
                    if (titleInfo.isNotEmpty()) {
                        titleInfo += "    "
                    }
                    titleInfo += "CC"
                }
            } catch (e: Throwable) {
            }
            title.setTitleInfo(titleInfo)
        } else if (KindName.TELEVISION == title.kindName) {
            if (!TextUtils.isEmpty(title.rating)) {
                titleInfo = title.rating
            }
            if (title.year != null) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += title.year.toString()
            }
            if (title.language != null && !TextUtils.isEmpty(title.language.label)) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += title.language.label.uppercase(Locale.getDefault())
            }
            title.setTitleInfo(titleInfo)
        } else if (KindName.MUSIC == title.kindName) {
            if (title.year != null) {
                titleInfo = title.year.toString()
            }
            if (title.language != null && !TextUtils.isEmpty(title.language.label)) {
                if (titleInfo.isNotEmpty()) {
                    titleInfo += "    "
                }
                titleInfo += title.language.label.uppercase(Locale.getDefault())
            }
            title.setTitleInfo(titleInfo)
        }
        // For television the title's circulation record overwrites each content's own record; a
        // missing contents list is caught and ignored.
        try {
            if (KindName.TELEVISION == title.kindName && title.circRecord != null) {
                for (content in title.contents) {
                    content.setCircRecord(title.circRecord)
                }
            }
        } catch (e: Throwable) {
        }
        return title
    }

    /**
     * Parses one list entry. The id comes from titleId, the kind from kind with kindName as
     * fallback, license type defaults to PPU, and the availability text, subtitle and
     * accessibility description are derived from status, kind and license. mFinishedStates must be
     * the App and mUnfinishedStates the comic issue prefix, as the role 23 constructor sets them.
     */
    @Throws(JSONException::class)
    fun getTitleListItem(json: JSONObject): TitleListItem {
        val item = TitleListItem()
        if (json.has("titleId")) {
            item.id = json.getLong("titleId")
        }
        item.kindId = json.optLong("kindId")
        if (json.has("artKey")) {
            item.thumbnail = (mStates as CancellationSignal).getThumbnail(json.getString("artKey"))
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
        // pa is read only when present and true; a non-boolean value is ignored.
        try {
            if (json.has("pa") && json.getBoolean("pa")) {
                item.pa = "PA"
            }
        } catch (e: Throwable) {
        }
        item.licenseType = LicenseType.Companion.fromString(json.optString("licenseType", LicenseType.PPU.name))
        // An absent status defaults to BORROW for every kind; an explicit NONE survives only for
        // non-television kinds, so a movie with NONE gets NONE's availability string.
        var status = LendingStatus.BORROW
        val parsedStatus = LendingStatus.Companion.fromString(json.optString("status", status.name))
        // A television title without a status is shown as borrowable.
        if (parsedStatus != LendingStatus.NONE || item.kindName != KindName.TELEVISION) {
            status = parsedStatus
        }
        // The availability string comes from App.instance, while the labels below come from the
        // App in mFinishedStates.
        item.availabilityText = App.instance.getString(status.stringId)
        val context = mFinishedStates as App
        val kindLabel = item.kindName.getLabel(context, 1)
        val statusLabel = i18nLabelFromLendingStatus(context, status)
        // EST titles are labelled flex borrow, every other license type instant borrow.
        val licenseLabel = if (LicenseType.EST == item.licenseType) {
            context.getString(R.string.flex_borrow_label)
        } else {
            context.getString(R.string.instant_borrow_label)
        }
        // Comic subtitles prefer issueNumberDescription, then episode, then artistName, the first
        // two behind the issue prefix, so issue 12 gives the prefix followed by 12. With none of
        // them the subtitle is empty and the description falls back to the plain sentence form.
        if (KindName.COMIC == item.kindName) {
            val issuePrefix = mUnfinishedStates as String?
            if (json.has("issueNumberDescription")) {
                val subtitle = issuePrefix + json.getString("issueNumberDescription")
                item.subtitle = subtitle
                item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                    context,
                    CardAccessibilityData(item.title, "", subtitle, "", kindLabel, licenseLabel, statusLabel)
                )
            } else if (json.has("episode")) {
                val subtitle = issuePrefix + json.getInt("episode")
                item.subtitle = subtitle
                item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                    context,
                    CardAccessibilityData(item.title, "", subtitle, "", kindLabel, licenseLabel, statusLabel)
                )
            } else if (json.has("artistName")) {
                val artistName = json.getString("artistName")
                item.subtitle = artistName
                item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                    context,
                    CardAccessibilityData(item.title, artistName, "", "", kindLabel, licenseLabel, statusLabel)
                )
            } else {
                item.subtitle = ""
                item.accessibilityContentDescription = "${item.title}. $kindLabel. $licenseLabel. $statusLabel"
            }
        } else if (json.has("artistName")) {
            item.subtitle = json.getString("artistName")
            if (KindName.MOVIE != item.kindName && KindName.TELEVISION != item.kindName) {
                item.accessibilityContentDescription = getAccessibilityTextForNonVideoBrowseCard(
                    context,
                    CardAccessibilityData(item.title, item.subtitle, "", "", kindLabel, licenseLabel, statusLabel)
                )
            } else {
                item.accessibilityContentDescription = getAccessibilityTextForVideoBrowseCard(
                    context,
                    CardAccessibilityData(item.title, item.subtitle, "", "", kindLabel, licenseLabel, statusLabel)
                )
            }
        } else {
            // The fallback description joins the title, kind, license and status labels as
            // sentences: Title. Kind. License. Status.
            item.subtitle = ""
            item.accessibilityContentDescription = "${item.title}. $kindLabel. $licenseLabel. $statusLabel"
        }
        if (json.has("demo")) {
            item.demo = json.getBoolean("demo")
        }
        return item
    }

    /**
     * Parses every entry, silently dropping any that throw, so the result keeps array order but
     * can be shorter than the array.
     */
    fun getTitleListItems(jsonArray: JSONArray): ArrayList<TitleListItem> {
        val items = ArrayList<TitleListItem>(jsonArray.length())
        for (i in 0 until jsonArray.length()) {
            try {
                items.add(getTitleListItem(jsonArray.getJSONObject(i)))
            } catch (e: Throwable) {
            }
        }
        return items
    }

    /**
     * Same as getAllTitleTeaserRefresh but for one title id with the TitleTeaser query, also
     * returning ErrorResponse on any failure.
     */
    override fun getTitleTeaserRefresh(titleId: String): GenericResponse {
        return try {
            val httpClient = mFinishedStates as `ChipGroup$1`
            val criteria = HootieQueryBuilder.TitleTeaserCriteria(titleId)
            val query = "\n\t\t\t\tquery TitleTeaser(\$criteria: TitleTeaserInput!) {\n\t\t\t\t  titleTeaser(input: \$criteria) {\n\t\t\t\t\t\ttitleRating {\n\t\t\t\t\t\t\t...TitleRatingFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\thold {\n\t\t\t\t\t\t  ...HoldFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tplaybackPosition {\n\t\t\t\t\t\t  ...PlaybackPositionFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tholdsPerCopy\n\t\t\t\t\t\tisFavorite\n\t\t\t\t\t\tstatus\n\t\t\t\t\t\tepisodes {\n\t\t\t\t\t\t  ...EpisodeFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t  }\n\t\t\t\t}\n\t\t\t\tfragment TitleRatingFragment on TS_TitleRating {\n\ttotalCount\n\tweightedAverage\n}\n\t\t\t\tfragment HoldFragment on TS_Hold {\n\tstatus\n\tposition\n\tpositionPerCopy\n\tzombie\n\trequestStart\n\trequestEnd\n\treserveUntil\n}\n\t\t\t\tfragment PlaybackPositionFragment on TS_PlaybackPosition {\n\tpercentComplete\n}\n\t\t\t\tfragment EpisodeFragment on TS_Episode {\n\tid\n\tlicenseType\n\tseasonNumber\n\tstatus\n\ttitle\n}\n\t\t\t".trimIndent()
            val wrapper = HootieQueryBuilder.QueryWrapper("TitleTeaser", HootieQueryBuilder.Variables(criteria), query)
            val body = HootieQueryBuilder.gson.toJson(wrapper)
            httpClient.execute(
                Request(
                    Method.POST, mStates as String, mUnfinishedStates as Map<String, String>, null, body, true,
                    null, false, 0, null, `RestWebServiceImpl$$ExternalSyntheticLambda32`(18), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Returns the view model stored under key when it is an instance of modelClass, reattaching
     * its saved state handle if the factory is a SavedStateViewModelFactory with a lifecycle.
     * Otherwise a new one is created through the factory and stored under the key, and any model
     * it replaced is cleared, so each key holds one live model.
     */
    @JvmName("getViewModel\$lifecycle_viewmodel_release")
    fun getViewModel(modelClass: ClassReference, key: String): ViewModel {
        val store = mStates as ViewModelStore
        val viewModels = store.map
        val viewModel = viewModels[key] as ViewModel?
        val factory = mFinishedStates as ViewModelProvider.Factory
        if (modelClass.isInstance(viewModel)) {
            if (factory is SavedStateViewModelFactory) {
                val existing = viewModel!!
                val lifecycle = factory.lifecycle
                if (lifecycle != null) {
                    FlowExtKt.attachHandleIfNeeded(existing, factory.savedStateRegistry!!, lifecycle)
                }
            }
            return viewModel as ViewModel
        }
        // The stored extras are copied into a mutable set, and the key is added under the
        // SynchronizedObject.INSTANCE entry for the factory to read.
        val extras = MutableCreationExtras(mUnfinishedStates as CreationExtras)
        extras.map.put(SynchronizedObject.INSTANCE, key)
        // Factories that lack the newer create overloads throw AbstractMethodError, so creation
        // falls back first to the Java class with extras and then to the Java class alone.
        val created: ViewModel = try {
            factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.java, extras)
            } catch (e1: AbstractMethodError) {
                factory.create(modelClass.java)
            }
        }
        // Replacing a model of a different class clears the old one so its resources are released.
        val previous = viewModels.put(key, created) as ViewModel?
        previous?.`clear$lifecycle_viewmodel_release`()
        return created
    }

    /**
     * Classifies items for getPresenter. Role 19 matches exact classes, so a subclass of
     * BundledContentTitles gets 2; other roles use type checks, giving 2 for Collection, Genre and
     * Subject, 1 for ResultLabel and 0 for anything else.
     */
    override fun getViewType(item: Any): Int {
        return when (classId) {
            19 -> {
                val itemClass = item.javaClass
                if (itemClass == BingePassTitleDetailsUiDelegate.BundledContentTitles::class.java) {
                    1
                } else if (itemClass == `FactoryPools$3`::class.java) {
                    0
                } else {
                    2
                }
            }
            else -> if (item !is Collection && item !is Genre && item !is Subject) {
                if (item is CategoriesSearchResultsFragment.ResultLabel) 1 else 0
            } else {
                2
            }
        }
    }

    /**
     * Sets title and duration metadata on the media session; the duration arrives in seconds and
     * is stored in milliseconds, so 90 becomes 90000.
     */
    fun initialize(durationSeconds: Long, title: String) {
        val metadata = MediaMetadataCompat.Builder()
            .putText(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationSeconds * 1000L)
            .build()
        (mFinishedStates as EmojiProcessor).setMetadata(metadata)
    }

    /**
     * Posts the InitSession query with the device id as criteria; any failure returns an
     * ErrorResponse.
     */
    override fun initializeSession(): GenericResponse {
        return try {
            val httpClient = mFinishedStates as `ChipGroup$1`
            val criteria = HootieQueryBuilder.InitSessionCriteria(App.instance.deviceConfiguration.deviceId)
            val wrapper = HootieQueryBuilder.QueryWrapper(
                "InitSession",
                HootieQueryBuilder.Variables(criteria),
                "query InitSession(\$criteria: InitializeHootieSessionInput!) {\n  initializeHootieSession(input: \$criteria) {\n\ttopMessage\n\tcaseId\n\tbottomMessage\n  }\n}"
            )
            val body = HootieQueryBuilder.gson.toJson(wrapper)
            httpClient.execute(
                Request(
                    Method.POST, mStates as String, mUnfinishedStates as Map<String, String>, null, body, true,
                    null, false, 0, null, `RestWebServiceImpl$$ExternalSyntheticLambda32`(17), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override suspend fun isEbookLicenseStillValid(): Boolean {
        return true
    }

    override fun isReadAlongEbook(): Boolean {
        return (mStates as TestTitleData).isReadAlongEbook
    }

    /**
     * Brings both dispatchers in line with the window and period of the incoming event before it
     * is forwarded. A period id whose uid is the masking source's replaced internal uid is
     * rewritten to MASKING_EXTERNAL_PERIOD_UID, so listeners see the id the masking source
     * published. A new dispatcher is created only when window index or period id differ from the
     * current one, so consecutive events for the same period reuse it.
     */
    fun maybeUpdateEventDispatcher(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        val mediaSource = mUnfinishedStates as MaskingMediaSource
        val childPeriodId: MediaSource.MediaPeriodId?
        if (mediaPeriodId != null) {
            val replacedInternalPeriodUid = mediaSource.timeline.replacedInternalPeriodUid
            val periodUid = mediaPeriodId.periodUid
            childPeriodId = mediaPeriodId.copyWithPeriodUid(
                if (replacedInternalPeriodUid != null && replacedInternalPeriodUid == periodUid) {
                    MaskingMediaSource.MaskingTimeline.MASKING_EXTERNAL_PERIOD_UID
                } else {
                    periodUid
                }
            )
        } else {
            childPeriodId = null
        }
        val mediaSourceDispatcher = mStates as PublisherPresenter
        // The media dispatcher keeps the window index in thumbnailWidthHeight and the period id in
        // fragmentHost.
        if (mediaSourceDispatcher.thumbnailWidthHeight != windowIndex ||
            !Util.areEqual(mediaSourceDispatcher.fragmentHost as MediaSource.MediaPeriodId?, childPeriodId)
        ) {
            mStates = PublisherPresenter(
                mediaSource.eventDispatcher.onItemSelected as CopyOnWriteArrayList<*>, windowIndex, childPeriodId, 0L
            )
        }
        val drmDispatcher = mFinishedStates as DrmSessionEventListener.EventDispatcher
        if (drmDispatcher.windowIndex != windowIndex || !Util.areEqual(drmDispatcher.mediaPeriodId, childPeriodId)) {
            mFinishedStates = DrmSessionEventListener.EventDispatcher(
                mediaSource.drmEventDispatcher.listenerAndHandlers, windowIndex, childPeriodId
            )
        }
    }

    fun maybeUpdateMediaLoadData(mediaLoadData: MediaLoadData): MediaLoadData {
        val mediaStartTimeMs = mediaLoadData.mediaStartTimeMs
        val mediaEndTimeMs = mediaLoadData.mediaEndTimeMs
        if (mediaStartTimeMs == mediaLoadData.mediaStartTimeMs && mediaEndTimeMs == mediaLoadData.mediaEndTimeMs) {
            return mediaLoadData
        }
        return MediaLoadData(
            mediaLoadData.dataType, mediaLoadData.trackType, mediaLoadData.trackFormat,
            mediaLoadData.trackSelectionReason, mediaLoadData.trackSelectionData, mediaStartTimeMs, mediaEndTimeMs
        )
    }

    /**
     * Adds application and device contexts to the given LaunchDarkly context. For each recipe
     * whose kind is not yet present, a context is built from the key callable and the attribute
     * callables; a kind that already exists is left untouched and a warning is logged instead. Any
     * exception from a callable, including a wrong return type, is wrapped in RuntimeException and
     * propagates.
     */
    override fun modifyContext(context: LDContext): LDContext {
        val builder = ContextMultiBuilder()
        builder.add(context)
        val applicationKind = ContextKind.of("ld_application")
        val applicationAttributes = HashMap<String, Callable<*>>()
        applicationAttributes["envAttributesVersion"] = `AutoEnvContextModifier$$ExternalSyntheticLambda0`(0)
        applicationAttributes["id"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 3)
        applicationAttributes["name"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 4)
        applicationAttributes["version"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 5)
        applicationAttributes["versionName"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 6)
        applicationAttributes["locale"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 7)
        val deviceKind = ContextKind.of("ld_device")
        val deviceAttributes = HashMap<String, Callable<*>>()
        deviceAttributes["envAttributesVersion"] = `AutoEnvContextModifier$$ExternalSyntheticLambda0`(1)
        deviceAttributes["manufacturer"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 8)
        deviceAttributes["model"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 1)
        deviceAttributes["os"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 2)
        // Attribute values come from the callables only when a recipe is applied below, so nothing
        // is computed for a kind that is already present.
        val recipes = listOf(
            AutoEnvContextModifier.ContextRecipe(
                applicationKind, `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 0), applicationAttributes
            ),
            AutoEnvContextModifier.ContextRecipe(
                deviceKind, `LottieAnimationView$$ExternalSyntheticLambda0`(1, deviceKind, this), deviceAttributes
            )
        )
        for (recipe in recipes) {
            val individualContext = context.getIndividualContext(recipe.kind)
            val kind = recipe.kind
            if (individualContext == null) {
                val recipeContext: LDContext
                try {
                    val contextBuilder = LDContext.builder(kind, recipe.keyCallable.call() as String)
                    for (entry in (recipe.attributeCallables as Map<String, Callable<*>>).entries) {
                        contextBuilder.set(entry.key, entry.value.call() as LDValue)
                    }
                    recipeContext = contextBuilder.build()
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
                builder.add(recipeContext)
                continue
            }
            ((mUnfinishedStates as LDLogger).channel as LDLogAdapter.Channel).log(
                LDLogLevel.WARN,
                "Unable to automatically add environment attributes for kind:{}. {} already exists.", kind, kind
            )
        }
        return builder.build()
    }

    /**
     * Every media and DRM callback below follows one pattern: first maybeUpdateEventDispatcher, so
     * the dispatcher matches the event's window and period, then the event is forwarded through
     * the media dispatcher in mStates or the DRM dispatcher in mFinishedStates.
     */
    override fun onDownstreamFormatChanged(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mStates as PublisherPresenter).downstreamFormatChanged(maybeUpdateMediaLoadData(mediaLoadData))
    }

    override fun onDrmKeysLoaded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mFinishedStates as DrmSessionEventListener.EventDispatcher).drmKeysLoaded()
    }

    override fun onDrmKeysRemoved(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mFinishedStates as DrmSessionEventListener.EventDispatcher).drmKeysRemoved()
    }

    override fun onDrmKeysRestored(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mFinishedStates as DrmSessionEventListener.EventDispatcher).drmKeysRestored()
    }

    override fun onDrmSessionAcquired(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, state: Int) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mFinishedStates as DrmSessionEventListener.EventDispatcher).drmSessionAcquired(state)
    }

    override fun onDrmSessionManagerError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        error: Exception
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mFinishedStates as DrmSessionEventListener.EventDispatcher).drmSessionManagerError(error)
    }

    override fun onDrmSessionReleased(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mFinishedStates as DrmSessionEventListener.EventDispatcher).drmSessionReleased()
    }

    override fun onLoadCanceled(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mStates as PublisherPresenter).loadCanceled(loadEventInfo, maybeUpdateMediaLoadData(mediaLoadData))
    }

    override fun onLoadCompleted(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mStates as PublisherPresenter).loadCompleted(loadEventInfo, maybeUpdateMediaLoadData(mediaLoadData))
    }

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mStates as PublisherPresenter).loadError(
            loadEventInfo, maybeUpdateMediaLoadData(mediaLoadData), error, wasCanceled
        )
    }

    override fun onLoadStarted(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mStates as PublisherPresenter).loadStarted(loadEventInfo, maybeUpdateMediaLoadData(mediaLoadData))
    }

    /**
     * Handles mini player buttons by enum ordinal: 0 plays, 1 pauses, and 2 stops, which also
     * disconnects the media browser, schedules a task through launchOnDispatcher and detaches the
     * view. A missing controller skips the transport call. Any other ordinal throws
     * SerializationException, so reordering MiniPlayerAction changes behavior.
     */
    fun onMiniPlayerAction(action: MiniPlayerAction) {
        val controller = mFinishedStates as okhttp3.Request.Builder
        when (action.ordinal) {
            0 -> {
                val transportControls = (controller.body as `CardView$1`?)?.getTransportControls()
                if (transportControls != null) {
                    transportControls.mControlsFwk.play()
                }
            }
            1 -> {
                val transportControls = (controller.body as `CardView$1`?)?.getTransportControls()
                if (transportControls != null) {
                    transportControls.pause()
                }
            }
            2 -> {
                try {
                    (controller.method as MediaBrowserCompat).disconnect()
                } catch (e: Throwable) {
                }
                val transportControls = (controller.body as `CardView$1`?)?.getTransportControls()
                if (transportControls != null) {
                    transportControls.mControlsFwk.stop()
                }
                BlurUtilKt.`launchOnDispatcher$default`(`Framework$$ExternalSyntheticLambda0`(1))
                onNoAudioMediaSessionActive()
            }
            else -> throw SerializationException()
        }
    }

    /**
     * Detaches the mini player view from the host after clearing its callback. A null view only
     * clears the slot, detach failures are swallowed, and the slot is cleared in every case, so
     * repeat calls do nothing.
     */
    fun onNoAudioMediaSessionActive() {
        val miniPlayerView = mUnfinishedStates as MiniPlayerView?
        if (miniPlayerView != null) {
            try {
                miniPlayerView.setCallback(null)
                (mStates as BaseActivity as MiniPlayerHost).detachMiniPlayer(miniPlayerView)
            } catch (e: Throwable) {
            }
        }
        mUnfinishedStates = null
    }

    /**
     * Undoes onResumed: clears the view callback and the tags pointer, disconnects the media
     * browser, unregisters the controller callback, cancels its channel, then drops the callback
     * and controller. The disconnect and the channel cancel each have their own catch, so failing
     * there does not skip the steps after them.
     */
    fun onPaused() {
        val miniPlayerView = mUnfinishedStates as MiniPlayerView?
        miniPlayerView?.setCallback(null)
        val controller = mFinishedStates as okhttp3.Request.Builder
        controller.tags = null
        try {
            (controller.method as MediaBrowserCompat).disconnect()
        } catch (e: Throwable) {
        }
        try {
            val controllerCallback = controller.headers as MiniPlayerControllerImpl.InnerMediaControllerCallback?
            if (controllerCallback != null) {
                val mediaController = controller.body as `CardView$1`?
                mediaController?.unregisterCallback(controllerCallback)
            }
            val pendingCallback = controller.headers as MiniPlayerControllerImpl.InnerMediaControllerCallback?
            if (pendingCallback != null) {
                try {
                    pendingCallback.channel.cancel(null)
                } catch (e: Throwable) {
                }
            }
            controller.headers = null
            controller.body = null
        } catch (e: Throwable) {
        }
    }

    override fun onPostPlayPositionReached() {}

    /**
     * Reattaches the view and the controller to this instance, then makes sure the media browser
     * is connected: an already connected browser gets onMediaBrowserConnected called directly,
     * since MediaBrowser.connect is only allowed while disconnected; otherwise connect is started.
     * Errors are swallowed.
     */
    fun onResumed() {
        val miniPlayerView = mUnfinishedStates as MiniPlayerView?
        miniPlayerView?.setCallback(this)
        val controller = mFinishedStates as okhttp3.Request.Builder
        controller.tags = this
        val mediaBrowser = controller.method as MediaBrowserCompat
        try {
            if (mediaBrowser.mImpl.mBrowserFwk.isConnected) {
                controller.onMediaBrowserConnected()
            } else {
                mediaBrowser.mImpl.mBrowserFwk.connect()
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Counts down completions and, when the counter reaches exactly zero, completes the future
     * with the client. Example: a counter at 2 completes on the second call; further calls take it
     * negative and never complete the future again.
     */
    override fun onSuccess(result: Void?) {
        if ((mStates as AtomicInteger).decrementAndGet() == 0) {
            (mFinishedStates as LDAwaitFuture<LDClient>).set(mUnfinishedStates as LDClient)
        }
    }

    override fun onUpstreamDiscarded(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        mediaLoadData: MediaLoadData
    ) {
        maybeUpdateEventDispatcher(windowIndex, mediaPeriodId)
        (mStates as PublisherPresenter).upstreamDiscarded(maybeUpdateMediaLoadData(mediaLoadData))
    }

    /**
     * Sends the user's prompt with the device id through the PromptHootie query; failures return
     * an ErrorResponse.
     */
    override fun prompt(prompt: String): GenericResponse {
        return try {
            val httpClient = mFinishedStates as `ChipGroup$1`
            val criteria = HootieQueryBuilder.PromptCriteria(App.instance.deviceConfiguration.deviceId, prompt)
            val query = "\n\t\t\t\tquery PromptHootie(\$criteria: PromptHootieInput!) {\n\t\t\t\t  promptHootie(input: \$criteria) {\n\t\t\t\t\ttopMessage\n\t\t\t\t\tbottomMessage\n\t\t\t\t\tcaseId\n\t\t\t\t\tsource\n\t\t\t\t\ttitles {\n\t\t\t\t\t  description\n\t\t\t\t\t  teaser {\n\t\t\t\t\t\tartKey\n\t\t\t\t\t\tbingePassType\n\t\t\t\t\t\tlendingMessage\n\t\t\t\t\t\tlicenseType\n\t\t\t\t\t\ttitle\n\t\t\t\t\t\ttitleRating {\n\t\t\t\t\t\t\t...TitleRatingFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\toverlay {\n\t\t\t\t\t\t  \t...OverlayFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\thold {\n\t\t\t\t\t\t  \t...HoldFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tholdsPerCopy\n\t\t\t\t\t\tzombieHolds\n\t\t\t\t\t\tid\n\t\t\t\t\t\tisFavorite\n\t\t\t\t\t\tkind {\n\t\t\t\t\t\t  ...KindFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tplaybackPosition {\n\t\t\t\t\t\t  ...PlaybackPositionFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tepisodes {\n\t\t\t\t\t\t  ...EpisodeFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tstatus\n\t\t\t\t\t\tprimaryArtist {\n\t\t\t\t\t\t  ...PrimaryArtistFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t  }\n\t\t\t\t\t}\n\t\t\t\t  }\n\t\t\t\t}\n\t\t\t\tfragment TitleRatingFragment on TS_TitleRating {\n\ttotalCount\n\tweightedAverage\n}\n\t\t\t\tfragment OverlayFragment on TitleOverlay {\n\tbackColor\n\tforeColor\n\tid\n\tname\n}\n\t\t\t\tfragment HoldFragment on TS_Hold {\n\tstatus\n\tposition\n\tpositionPerCopy\n\tzombie\n\trequestStart\n\trequestEnd\n\treserveUntil\n}\n\t\t\t\tfragment KindFragment on Kind {\n\tid\n\tisEnabled\n\tname\n\tplural\n\tsingular\n}\n\t\t\t\tfragment PlaybackPositionFragment on TS_PlaybackPosition {\n\tpercentComplete\n}\n\t\t\t\tfragment EpisodeFragment on TS_Episode {\n\tid\n\tlicenseType\n\tseasonNumber\n\tstatus\n\ttitle\n}\n\t\t\t\tfragment PrimaryArtistFragment on PrimaryArtist {\n\tid\n\tname\n}\n\t\t\t".trimIndent()
            val wrapper = HootieQueryBuilder.QueryWrapper("PromptHootie", HootieQueryBuilder.Variables(criteria), query)
            val body = HootieQueryBuilder.gson.toJson(wrapper)
            httpClient.execute(
                Request(
                    Method.POST, mStates as String, mUnfinishedStates as Map<String, String>, null, body, true,
                    null, false, 0, null, `RestWebServiceImpl$$ExternalSyntheticLambda32`(16), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override suspend fun removeBookmark(bookmark: Bookmark) {
        val titleData = mStates as TestTitleData
        val helper = mUnfinishedStates as DownloadSQLiteHelper
        helper.internalModifyBookmark(titleData.contentId, bookmark, false, true)
    }

    override suspend fun removeHighlight(highlight: Highlight) {
        val titleData = mStates as TestTitleData
        (mUnfinishedStates as DownloadSQLiteHelper).deleteHighlight(titleData.contentId, highlight, false)
    }

    override fun reportPlaybackError(message: String) {}

    /**
     * Runs every waiting state whose incoming transitions allow it, repeating passes until a pass
     * runs nothing, because a state that runs can enable others the pass already went by. After
     * running, a state fires its eventless unconditional outgoing transitions (all of them for a
     * branch start, only the first otherwise) and moves to the finished list.
     */
    fun runUnfinishedStates() {
        var changed: Boolean
        do {
            val unfinishedStates = mUnfinishedStates as ArrayList<LeanbackStateMachine.State>
            changed = false
            // Iterates from the end so removeAt(i) shifts only entries already visited. Example
            // with A to B eventless and B to C on event E, waiting list [A, B, C]: pass one skips
            // C and B and runs A, firing A to B; pass two runs B; pass three runs nothing and the
            // loop ends, leaving C for a later fireEvent(E).
            for (i in unfinishedStates.size - 1 downTo 0) {
                val state = unfinishedStates[i]
                if (state.mStatus == 1) {
                    continue
                }
                // A state without incoming transitions skips these checks and runs on the first
                // pass.
                val incomings = state.mIncomings as ArrayList<LeanbackStateMachine.Transition>?
                if (incomings != null) {
                    if (state.mBranchEnd) {
                        // A branch end runs only once every incoming transition has fired.
                        if (incomings.any { it.mState != 1 }) {
                            continue
                        }
                    } else if (incomings.none { it.mState == 1 }) {
                        continue
                    }
                }
                state.mStatus = 1
                state.run()
                val outgoings = state.mOutgoings as ArrayList<LeanbackStateMachine.Transition>?
                if (outgoings != null) {
                    for (transition in outgoings) {
                        // Only transitions with neither event nor condition fire here; event
                        // transitions wait for fireEvent. A state that is not a branch start fires
                        // just its first such transition.
                        if (transition.mEvent == null && transition.mCondition == null) {
                            state.mInvokedOutTransitions++
                            transition.mState = 1
                            if (!state.mBranchStart) {
                                break
                            }
                        }
                    }
                }
                // Moving the state to the finished list lets fireEvent reach its event transitions
                // later.
                unfinishedStates.removeAt(i)
                (mFinishedStates as ArrayList<LeanbackStateMachine.State>).add(state)
                changed = true
            }
        } while (changed)
    }

    /**
     * A null location is ignored rather than stored.
     */
    override suspend fun setLastLocation(location: LastLocation?) {
        if (location != null) {
            val titleData = mStates as TestTitleData
            (mUnfinishedStates as DownloadSQLiteHelper).storeLastLocation(titleData.contentId, location, false)
        }
    }

    override fun setPaginationInfo(paginationInfo: PaginationInfo) {
        val titleData = mStates as TestTitleData
        (mUnfinishedStates as DownloadSQLiteHelper).updatePaginationInfo(titleData.contentId, paginationInfo)
    }

    /**
     * Caps the mark limit at the current buffer size, so the stream stops growing its buffer to
     * keep the mark. The update is made while holding the stream's own monitor.
     */
    override fun stopGrowingBuffers() {
        val bufferedStream = (mFinishedStates as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
        synchronized(bufferedStream) {
            bufferedStream.marklimit = bufferedStream.buf.size
        }
    }

    /**
     * Turns a drawable resource into bytes: a BitmapDrawable is wrapped as a BitmapResource backed
     * by the pool and handed to the bitmap transcoder, a GifDrawable goes whole to the GIF
     * transcoder, and any other drawable type returns null.
     */
    override fun transcode(toTranscode: Resource<Drawable>, options: Options): Resource<ByteArray>? {
        val drawable = toTranscode.get()
        if (drawable is BitmapDrawable) {
            val bitmapResource = BitmapResource.obtain(drawable.bitmap, mStates as BitmapPool)
            return (mFinishedStates as ResourceTranscoder<Bitmap, ByteArray>).transcode(bitmapResource, options)
        }
        if (drawable is GifDrawable) {
            return (mUnfinishedStates as ResourceTranscoder<Drawable, ByteArray>).transcode(toTranscode, options)
        }
        return null
    }

    override suspend fun updateHighlight(highlight: Highlight): Highlight {
        val titleData = mStates as TestTitleData
        (mUnfinishedStates as DownloadSQLiteHelper).updateHighlight(titleData.contentId, highlight, false)
        return highlight
    }

    companion object {
        @JvmField
        var sInstance: StateMachine? = null

        /**
         * Links two states by a transition that fires only when fireEvent delivers this event; it
         * is recorded as incoming on the target, checked by runUnfinishedStates, and as outgoing
         * on the source, scanned by fireEvent.
         */
        @JvmStatic
        fun addTransition(fromState: LeanbackStateMachine.State, toState: LeanbackStateMachine.State, event: LeanbackStateMachine.Event) {
            val transition = LeanbackStateMachine.Transition(fromState, toState, event)
            toState.addIncoming(transition)
            fromState.addOutgoing(transition)
        }

        /**
         * Eventless variant: the transition fires as soon as the source state has run, inside
         * runUnfinishedStates.
         */
        @JvmStatic
        fun addTransition(fromState: LeanbackStateMachine.State, toState: LeanbackStateMachine.State) {
            val transition = LeanbackStateMachine.Transition(fromState, toState)
            toState.addIncoming(transition)
            fromState.addOutgoing(transition)
        }

        /**
         * Parses quote and source pairs; a missing quote or source stays null, the quote is
         * shortened through StringUtils.abbreviate, and entries that throw are dropped.
         */
        @JvmStatic
        fun getPublishedReviews(jsonArray: JSONArray): ArrayList<PublishedReview> {
            val reviews = ArrayList<PublishedReview>(jsonArray.length())
            for (i in 0 until jsonArray.length()) {
                try {
                    val reviewJson = jsonArray.getJSONObject(i)
                    val quote = if (reviewJson.has("quote")) {
                        StringUtils.abbreviate(399, reviewJson.getString("quote"))
                    } else {
                        null
                    }
                    var source: String? = null
                    if (reviewJson.has("source")) {
                        source = reviewJson.getString("source")
                    }
                    reviews.add(PublishedReview(quote, source))
                } catch (e: Throwable) {
                }
            }
            return reviews
        }

        /**
         * Parses a segment with id -1 when missing and a length formatted as minutes and seconds
         * with two-digit padding. Examples: 65 seconds give 01:05, 605 give 10:05, and 3725 give
         * 62:05 because minutes are not folded into hours. Without seconds, seconds is 0 and the
         * length stays unset.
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
            if (json.has("seconds")) {
                val seconds = json.getInt("seconds")
                val minutes = seconds / 60
                val remainder = seconds % 60
                val minutesText = if (minutes < 10) "0$minutes:" else "$minutes:"
                val formattedLength = if (remainder < 10) minutesText + "0" + remainder else minutesText + remainder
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
    }
}
