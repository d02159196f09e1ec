// The library roles merged into this class (glide, compose, lifecycle, bugsnag, leanback and datatransport internals)
// use those libraries' non-public members; no app caller constructs those roles.
@file:Suppress("UNCHECKED_CAST", "DEPRECATION", "INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PARAMETER_TYPE",
    "EXPOSED_FUNCTION_RETURN_TYPE")

package com.soldavo.android.ui.leanback.graphics

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.Base64
import android.util.SparseArray
import android.util.SparseIntArray
import android.widget.TextView
import androidx.compose.foundation.lazy.layout.Averages
import androidx.constraintlayout.widget.StateSet
import androidx.leanback.widget.WindowAlignment
import androidx.lifecycle.LegacySavedStateHandleController
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.NestedAdapterWrapper
import com.bugsnag.android.SynchronizedStreamableStore
import com.bugsnag.android.DeviceId
import com.bugsnag.android.Logger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.util.setAccessibilityHeadingRole
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldavo.android.bean.Imprint
import com.soldavo.android.ui.fragment.BrowseImprintFragment
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.comic.ComicDataSourceImpl
import com.bumptech.glide.load.engine.ActiveResources
import com.bumptech.glide.load.engine.Engine
import com.bumptech.glide.load.engine.EngineResource
import com.bumptech.glide.load.engine.Resource
import com.soldavo.android.ui.material.datepicker.CalendarStyle
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.audio.PackageValidator
import com.soldavo.android.audio.PackageValidatorKt.WHITESPACE_REGEX
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseActivationStatusResultType
import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.AdvancedSearchController
import com.soldavo.android.controller.BrowsePublisherController
import com.soldavo.android.controller.leanback.LeanbackFavoriteTitlesController
import com.soldavo.android.controller.leanback.LeanbackReportErrorController
import com.soldavo.android.download.DownloadSqlOpenHelper
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.HighlightStyle
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookHighlightFragment
import com.soldavo.android.ui.fragment.AdvancedSearchFragment
import com.soldavo.android.ui.fragment.BrowseCollectionGroupFragment
import com.soldavo.android.ui.fragment.BrowsePublisherFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.ui.fragment.leanback.LeanbackFavoriteTitlesFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackReportErrorFragment
import com.soldavo.android.ui.fragment.myhoopla.BrandedBorrowedFragment
import com.soldavo.android.ui.fragment.myhoopla.BrandedFavoritesFragment
import com.soldavo.android.ui.widget.SingleSelectViewGroup
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.getAccessibilityTextForComicBrowseCard
import com.soldavo.android.util.getAccessibilityTextForNonVideoBrowseCard
import com.soldavo.android.util.getAccessibilityTextForVideoBrowseCard
import com.soldavo.android.util.i18nLabelFromLendingStatus
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.launchUICoroutine
import com.squareup.picasso.LruCache
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.KClass
import kotlin.jvm.internal.Ref
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.collection.MutableScatterMap
import androidx.compose.animation.AndroidFlingSpline
import androidx.compose.animation.DecelerationRate
import androidx.compose.animation.FlingCalculator
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.Animations
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.internal.SynchronizedObject
import coil.memory.EmptyStrongMemoryCache
import com.soldavo.android.image.coil.request.Parameters
import com.bumptech.glide.load.Key
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.graphql.FavoritesFilter
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.graphql.Footer
import com.soldavo.android.bean.leanback.MoreTitlesSpec
import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ebook.BookDrmManager
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase
import com.soldavo.android.feature.termsofuse.PreviouslyDeclinedTermsAction
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.suggestion.PostPlayInfoHandler
import com.soldavo.android.ui.comic.Comic
import com.soldavo.android.ui.comic.ComicDataSource
import com.soldavo.android.ui.comic.ComicLocation
import com.soldavo.android.ui.comic.ComicSQLiteOpenHelper
import com.soldavo.android.ui.comic.ErrorType
import com.soldavo.android.ui.comic.Page
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.KidsModeHeaderPresenter
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import javax.inject.Provider
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.DefaultFrameworkService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import com.soldavo.android.ui.recyclerview.v2.presenter.SeriesListItemPresenter
import org.apache.commons.io.IOUtils
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.di.koin.instance.ResolutionContext
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import androidx.leanback.graphics.BoundsRule as LeanbackBoundsRule
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookHighlightUtil

/**
 * Each instance carries out the one behaviour picked by classId and keeps its collaborators in the
 * four untyped slots left, top, right and bottom. Every method casts those slots to the types its
 * own behaviour needs, so a method can only be called on an instance built by the matching
 * constructor; on any other instance the cast throws. The constructors, not the methods, decide
 * which classId and which slot layout an instance gets.
 */
class BoundsRule : AdvancedSearchController,
    SingleSelectViewGroup.OnItemSelectedListener, ObjectAdapter.PresenterSelector,
    VectorizedFiniteAnimationSpec<AnimationVector>, Factory<Any>, BookDrmManager,
    ComicDataSource {

    // Selects which of the behaviours held by this class an instance carries out.
    @JvmField
    var classId: Int = 0

    /**
     * First collaborator slot. Its type depends on classId: for example the PlayableContent for
     * the comic and key instances (22, 25), the PackageManager for the caller check (7), the
     * device-id File (5) or the per-dimension animations (14).
     */
    @JvmField
    var left: Any? = null

    /**
     * Second collaborator slot. For example the ComicSQLiteOpenHelper that holds offline keys and
     * reading positions, the allow-list map for caller checks, the MutableScatterMap of Averages,
     * or the reused value vector in getValueFromNanos.
     */
    @JvmField
    var top: Any? = null

    /**
     * Third collaborator slot. Some behaviours use it as lazily created scratch state: the last
     * key seen by getAverage, the reused velocity vector, or the fragment attached by onActive for
     * classIds 8 and 10.
     */
    @JvmField
    var right: Any? = null

    /**
     * Fourth collaborator slot. Besides collaborators, it holds the fallback empty byte array for
     * classId 22, the query string built by addQuery, and the cached Averages or reused
     * AnimationVector for several animation methods.
     */
    @JvmField
    var bottom: Any? = null

    /**
     * Sets only classId and left; the other three slots stay null until a method fills them lazily
     * or they are assigned directly.
     */
    constructor(classId: Int, left: Any?) {
        this.classId = classId
        this.left = left
    }

    /**
     * Loads page 1 of the favorites for one kind, at most 15 titles and unsorted, through the
     * WebServiceImpl in top. A response that is not an OkWithDataResponse fails the cast and
     * throws to the caller. The return value is the number of titles received, so 0 tells the
     * caller that nothing was posted to the fragment.
     */
    fun fetchTitles(kindId: Long, filter: FavoritesFilter): Int {
        val sort = FavoritesSort.NONE
        val favoriteTitles = (top as WebServiceImpl).getFavoriteTitles(kindId, filter, sort, 1, 15)
        val data = (favoriteTitles as OkWithDataResponse<List<TitleListItem>>).data
        if (data.isNotEmpty()) {
            // The row label takes its kind from the first title and is pluralised by the count,
            // e.g. 3 titles of one kind give that kind's label for 3.
            val kindName = data[0].kindName
            val label = kindName.getLabel(Framework.applicationContext, data.size)
            var seeMore: SeeMoreTitle? = null
            // A full page means there may be more favorites to show.
            if (data.size >= 15) {
                seeMore = SeeMoreTitle(MoreTitlesSpec.Favorites(kindId, filter))
            }
            // Delivery runs on the main dispatcher because it touches the fragment. bottom is read
            // only when the coroutine runs, so a fragment that onInactive has already cleared
            // (classId 9) receives no callback.
            CoroutineScope(Dispatchers.Main).launch {
                (bottom as LeanbackFavoriteTitlesFragment?)?.onFavoriteTitlesLoaded(label, data, seeMore)
            }
        }
        return data.size
    }

    /**
     * Appends one name=value pair to the query string held in bottom, which must already be a
     * non-null String. The first pair gets "?" and every later pair "&". Example: starting from
     * "", addQuery("a","1") gives "?a=1", then addQuery("b","2") gives "?a=1&b=2".
     */
    fun addQuery(name: String, value: String) {
        val separator = if ((bottom as String).length == 0) "?" else "&"
        bottom = bottom as String + separator + name + "=" + value
    }

    /**
     * Builds the secret mediaKey:patronId:mediaKey as UTF-8 bytes, e.g. mediaKey "m" and patronId
     * 7 give "m:7:m". getDecryptionKey and upgradeKey both hash this same secret, so a key that
     * upgradeKey stores can later be read back by getDecryptionKey.
     */
    fun buildDecrypter(): ByteArray {
        val content = left as PlayableContent
        return (content.mediaKey + ":" + content.patronId + ":" + content.mediaKey).toByteArray(Charsets.UTF_8)
    }

    /**
     * Decrypts content bytes with the AES key that the classId 22 constructor put in right,
     * passing the content's mediaKey as the third argument. Any failure returns bottom, which that
     * constructor sets to an empty array, so callers receive empty bytes rather than an exception.
     */
    override fun decrypt(data: ByteArray): ByteArray {
        return try {
            AESCryptoUtil().decrypt(data, right as SecretKeySpec, (left as PlayableContent).mediaKey)
        } catch (e: Throwable) {
            bottom as ByteArray
        }
    }

    /**
     * Records the title, content and circulation ids of the content in left so that a suggestion
     * can be shown after playback. Any error is dropped, so playback never fails because of this
     * step.
     */
    override fun fetchPostPlaySuggestion() {
        val content = left as PlayableContent
        try {
            val titleId = content.titleId
            val contentId = content.contentId
            val circId = content.circId
            PostPlayInfoHandler.storePostPlayInfo(titleId, contentId, circId)
        } catch (e: Throwable) {
        }
    }

    /**
     * Builds a fresh WorkInitializer on every call. It resolves the four providers in slot order:
     * executor from left, event store from top, scheduler from right and synchronization guard
     * from bottom. That order must match the order of the newInstance arguments.
     */
    override fun get(): Any {
        val executor = (left as Provider<*>).get() as java.util.concurrent.Executor
        val eventStore = (top as Provider<*>).get() as EventStore
        val scheduler = (right as Provider<*>).get() as JobInfoScheduler
        val guard = (bottom as Provider<*>).get() as SynchronizationGuard
        return com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory.newInstance(executor, eventStore, scheduler, guard)
    }

    /**
     * Returns the Averages for a key. It keeps a one-entry memo: right holds the last key and
     * bottom its Averages. Keys are compared by identity (!==), so an equal but distinct key
     * object still goes through the map. Example: getAverage(a) creates and caches an entry, a
     * second getAverage(a) returns the memo, and getAverage(b) looks b up in the map and replaces
     * the memo.
     */
    fun getAverage(key: Any?): Averages {
        var averages = bottom as Averages?
        if (right !== key || averages == null) {
            val map = top as MutableScatterMap<Any?, Averages>
            var cached = map.get(key)
            // A key seen for the first time starts from the timings in the default Averages in
            // left. It gets its own copy, so later updates to one key's averages leave the
            // defaults and the other keys untouched.
            if (cached == null) {
                cached = Averages()
                val defaults = left as Averages
                cached.compositionTimeNanos = defaults.compositionTimeNanos
                cached.measureTimeNanos = defaults.measureTimeNanos
                map.set(key, cached)
            }
            averages = cached
            right = key
            bottom = averages
        }
        return averages
    }

    /**
     * Comic reading for classId 25 is delegated to the ComicDataSourceImpl that the constructor
     * built into bottom.
     */
    override fun getComic(): Comic? {
        return (bottom as ComicDataSourceImpl).getComic()
    }

    /**
     * Turns the content's art key into a cover URL through the device configuration.
     */
    override fun getCoverArtUrl(): String {
        return Framework.deviceConfiguration.getComicCoverArt((left as PlayableContent).artKey)
    }

    /**
     * Reads the stored offline license key for the content's mediaKey and decrypts it. A blank
     * stored key throws, which makes the classId 22 constructor fall back to upgradeKey. The
     * stored text is Base64 and is decrypted with a key derived from buildDecrypter.
     */
    @Throws(Exception::class)
    fun getDecryptionKey(): ByteArray {
        val mediaKey = (left as PlayableContent).mediaKey
        val offlineLicenseKey = (top as ComicSQLiteOpenHelper).getOfflineLicenseKey(mediaKey)
        if (offlineLicenseKey.isBlank()) {
            throw Exception()
        }
        val encrypted = Base64.decode(offlineLicenseKey.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val secret = buildDecrypter()
        // SHA-1 yields 20 bytes. copyOf(16) keeps the first 16 as an AES-128 key, and upgradeKey
        // derives its keys the same way.
        val keySpec = SecretKeySpec(MessageDigest.getInstance("SHA-1").digest(secret).copyOf(16), "AES")
        // The bare "AES" transformation leaves mode and padding to the provider default.
        // upgradeKey encrypts with the same string, so the two ends must stay in step.
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        return cipher.doFinal(encrypted)
    }

    /**
     * The duration of a vector animation is the longest of its per-dimension animations. Example:
     * components lasting 300 ms and 500 ms give 500 ms. A vector of size 0 gives 0.
     */
    override fun getDurationNanos(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): Long {
        var duration = 0L
        for (i in 0 until initialValue.size) {
            duration = Math.max(
                duration,
                (left as Animations).get(i).getDurationNanos(initialValue[i], targetValue[i], initialVelocity[i])
            )
        }
        return duration
    }

    /**
     * Each component is delegated to its own animation in left.
     */
    override fun getEndVelocity(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        // The result vector is created once, with the shape of the first initialVelocity, and
        // reused on every later call. A caller that keeps the returned vector sees it overwritten
        // by the next call.
        if (bottom == null) {
            bottom = initialVelocity.newVector()
        }
        val endVelocityVector = bottom as AnimationVector
        for (i in 0 until endVelocityVector.size) {
            endVelocityVector[i] = (left as Animations).get(i)
                .getEndVelocity(initialValue[i], targetValue[i], initialVelocity[i])
        }
        return endVelocityVector
    }

    /**
     * Chooses between the locally saved comic position in top and the server's position. If
     * anything throws, the result is page 0 with timestamp 0. The remote position is fetched even
     * when the local one ends up winning.
     */
    override suspend fun getLastLocation(): ComicLocation {
        val content = left as PlayableContent
        return try {
            val local = (top as ComicSQLiteOpenHelper).getLastLocation(content.contentId)
            val remote = getRemoteLastLocation(content.contentId)
            val localTimestamp = local.timestamp
            // A local timestamp of 0 means nothing was saved locally, so the remote result is
            // returned, even if the remote result is itself the zero location.
            if (localTimestamp > 0L) {
                val remoteTimestamp = remote.timestamp
                if (remoteTimestamp <= 0L) {
                    return local
                }
                // Local wins when both positions are on the same page, when local is newer, or
                // when the timestamps are equal and local is further on. Example: local page 5 at
                // time 100 and remote page 3 at time 200 give remote; with local at time 200
                // instead, local wins on the page tie-break.
                if (local.page == remote.page || localTimestamp > remoteTimestamp ||
                    localTimestamp >= remoteTimestamp && local.page > remote.page
                ) {
                    return local
                }
            }
            remote
        } catch (e: Throwable) {
            ComicLocation(0, 0, 0, 0L)
        }
    }

    /**
     * Page bitmaps come from the ComicDataSourceImpl in bottom.
     */
    override fun getPage(page: Page): Bitmap? {
        return (bottom as ComicDataSourceImpl).getPage(page)
    }

    /**
     * Picks the presenter for an item. classId 12 is the publisher page with imprint,
     * recent-title, series-label and series presenters; every other id uses the favorites
     * presenters from the classId 26 constructor. This mapping must agree with getViewType and
     * with getPresenter(viewType), or a recycled holder would be bound by the wrong presenter.
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        return when (classId) {
            12 -> when (item) {
                is BrowsePublisherFragment.ImprintList -> left as ImprintListPresenter
                is BrowsePublisherFragment.RecentTitles -> top as BrowsePublisherFragment.RecentTitlesPresenter
                is BrowsePublisherFragment.SeriesLabelHeader -> right as SeriesLabelPresenter
                else -> bottom as SeriesListItemPresenter
            }
            else -> when (item) {
                is DynamicViewType.ArtistCarousel -> right as BrowseCollectionGroupFragment.CollectionPresenter
                is DynamicViewType.TitleCarousel,
                is DynamicViewType.FavoriteCarousel,
                is DynamicViewType.SeriesCarousel -> bottom as KidsModeHeaderPresenter
                is Footer -> top as SpacerRowPresenter
                else -> left as SpacerRowPresenter
            }
        }
    }

    /**
     * Fetches the server's reading position through the WebServiceImpl in right. No network, a
     * missing response or any error all give page 0 with timestamp 0, so getLastLocation treats
     * that as "no remote position".
     */
    suspend fun getRemoteLastLocation(contentId: Long): ComicLocation {
        return try {
            if (!Framework.instance.isNetworkAvailable()) {
                throw Exception()
            }
            val response = (right as WebServiceImpl).getPlaybackPosition(contentId) as? OkWithDataResponse<PlaybackPosition>
            val position = response?.data ?: throw Exception()
            val timestamp = position.timestamp.toLong()
            val seconds: Int? = position.seconds
            // The stored position is one past the page index.
            val page = if (seconds != null && seconds != 0) seconds - 1 else 0
            ComicLocation(page, 0, 0, timestamp)
        } catch (e: Throwable) {
            ComicLocation(0, 0, 0, 0L)
        }
    }

    /**
     * Computes where a fling decays to, using the FlingCalculator held in the cache of the
     * LruCache in left. Each component moves exp(rate / (rate - 1) * splineDeceleration) *
     * friction * coefficient in the direction of its velocity. A velocity of 0 has signum 0, so
     * the target equals the start.
     */
    fun getTargetValue(initialValue: AnimationVector, initialVelocity: AnimationVector): AnimationVector {
        // The target vector is created once and reused, so each call overwrites the result of the
        // previous one.
        if (bottom == null) {
            bottom = initialValue.newVector()
        }
        val targetVector = bottom as AnimationVector
        for (i in 0 until targetVector.size) {
            val value = initialValue[i]
            val velocity = initialVelocity[i]
            val calculator = (left as LruCache).cache as FlingCalculator
            val splineDeceleration = calculator.getSplineDeceleration(velocity)
            val decelerationRate = DecelerationRate
            val coefficient = calculator.friction * calculator.magicPhysicalCoefficient
            val distance = (Math.exp(decelerationRate / (decelerationRate - 1.0) * splineDeceleration) * coefficient).toFloat()
            targetVector[i] = Math.signum(velocity) * distance + value
        }
        return targetVector
    }

    /**
     * Turns one JSON title into a browse card. Missing fields keep the TitleListItem defaults,
     * kindId becomes 0 through optLong, the licence type falls back to PPU and the lending status
     * to BORROW. bottom must hold the comic issue prefix and right the App, as the classId 13
     * constructor sets them.
     */
    @Throws(JSONException::class)
    fun getTitleListItem(json: JSONObject): TitleListItem {
        val item = TitleListItem()
        if (json.has("titleId")) {
            item.id = json.getLong("titleId")
        }
        item.kindId = json.optLong("kindId")
        if (json.has("artKey")) {
            item.thumbnail = (top as DeviceConfiguration).getThumbnail(json.getString("artKey"))
        }
        if (json.has("kind")) {
            item.kindName = KindName.fromString(json.getString("kind"))
        }
        // "kind" is read first; "kindName" is used only when "kind" is absent or did not parse to
        // a kind.
        if (item.kindName == null && json.has("kindName")) {
            item.kindName = KindName.fromString(json.getString("kindName"))
        }
        if (json.has("title")) {
            item.title = json.getString("title")
        }
        // A "pa" value that is not a boolean throws inside the try and is ignored, so the card is
        // built without the PA marker.
        try {
            if (json.has("pa") && json.getBoolean("pa")) {
                item.pa = "PA"
            }
        } catch (e: Throwable) {
        }
        item.licenseType = LicenseType.fromString(json.optString("licenseType", LicenseType.PPU.name))
        var status = LendingStatus.BORROW
        val parsedStatus = LendingStatus.fromString(json.optString("status", status.name))
        // Television titles without a lending status keep showing as borrowable.
        if (parsedStatus != LendingStatus.NONE || item.kindName != KindName.TELEVISION) {
            status = parsedStatus
        }
        item.availabilityText = (left as FrameworkService).getString(status.getStringId())
        val app = right as App
        val kindLabel = item.kindName.getLabel(app, 1)
        val statusLabel = i18nLabelFromLendingStatus(app, status)
        // Only EST titles show the flex label; every other licence type shows the instant label.
        val licenseLabel = if (LicenseType.EST == item.licenseType) {
            app.getString(R.string.flex_borrow_label)
        } else {
            app.getString(R.string.instant_borrow_label)
        }
        // Comic subtitles are chosen in this order: issue description, then episode number (both
        // after the prefix), then artist name, otherwise empty. Example: episode 12 gives the
        // prefix followed by "12". The spoken description places the artist in a different field
        // from the issue text.
        if (KindName.COMIC == item.kindName) {
            val issuePrefix = bottom as String
            if (json.has("issueNumberDescription")) {
                val subtitle = issuePrefix + json.getString("issueNumberDescription")
                item.subtitle = subtitle
                item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                    app,
                    CardAccessibilityData(item.title, "", subtitle, "", kindLabel, licenseLabel, statusLabel, "")
                )
            } else if (json.has("episode")) {
                val subtitle = issuePrefix + json.getInt("episode")
                item.subtitle = subtitle
                item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                    app,
                    CardAccessibilityData(item.title, "", subtitle, "", kindLabel, licenseLabel, statusLabel, "")
                )
            } else if (json.has("artistName")) {
                val subtitle = json.getString("artistName")
                item.subtitle = subtitle
                item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                    app,
                    CardAccessibilityData(item.title, subtitle, "", "", kindLabel, licenseLabel, statusLabel, "")
                )
            } else {
                // With no subtitle, the description is built by hand as "title. kind. licence.
                // status. " with a trailing space.
                item.subtitle = ""
                item.accessibilityContentDescription = StringBuilder()
                    .append(item.title).append(". ").append(kindLabel).append(". ")
                    .append(licenseLabel).append(". ").append(statusLabel).append(". ")
                    .append("")
                    .toString()
            }
        } else if (json.has("artistName")) {
            item.subtitle = json.getString("artistName")
            // Movies and television use the video description format; every other kind with an
            // artist uses the non-video one.
            if (KindName.MOVIE != item.kindName && KindName.TELEVISION != item.kindName) {
                item.accessibilityContentDescription = getAccessibilityTextForNonVideoBrowseCard(
                    app,
                    CardAccessibilityData(item.title, item.subtitle, "", "", kindLabel, licenseLabel, statusLabel, "")
                )
            } else {
                item.accessibilityContentDescription = getAccessibilityTextForVideoBrowseCard(
                    app,
                    CardAccessibilityData(item.title, item.subtitle, "", "", kindLabel, licenseLabel, statusLabel, "")
                )
            }
        } else {
            item.subtitle = ""
            item.accessibilityContentDescription = StringBuilder()
                .append(item.title).append(". ").append(kindLabel).append(". ")
                .append(licenseLabel).append(". ").append(statusLabel).append(". ")
                .append("")
                .toString()
        }
        if (json.has("demo")) {
            item.demo = json.getBoolean("demo")
        }
        return item
    }

    /**
     * Each dimension's value at the given play time comes from its own animation in left. The
     * result vector in top is created on first use and reused, so every call overwrites the
     * previous result.
     */
    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        if (top == null) {
            top = initialValue.newVector()
        }
        val valueVector = top as AnimationVector
        for (i in 0 until valueVector.size) {
            valueVector[i] = (left as Animations).get(i)
                .getValueFromNanos(playTimeNanos, initialValue[i], targetValue[i], initialVelocity[i])
        }
        return valueVector
    }

    /**
     * Velocity of a fling at a play time. The time is turned into a fraction of the fling's
     * duration in milliseconds, e.g. 150 ms into a 300 ms fling gives 0.5. The spline's velocity
     * coefficient times distance over duration is per millisecond, and the factor 1000 makes it
     * per second, signed by the initial velocity.
     */
    fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        // Shares the right slot with the other getVelocityFromNanos, so the velocity vector is
        // reused across calls and its shape is fixed by the first initialValue.
        if (right == null) {
            right = initialValue.newVector()
        }
        val velocityVector = right as AnimationVector
        for (i in 0 until velocityVector.size) {
            val velocity = initialVelocity[i]
            val playTimeMillis = playTimeNanos / 1000000L
            val flingInfo = ((left as LruCache).cache as FlingCalculator).flingInfo(velocity)
            val duration = flingInfo.duration
            val flingResult = AndroidFlingSpline.flingPosition(
                if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f
            )
            velocityVector[i] = Math.signum(flingInfo.initialVelocity) * flingResult.velocityCoefficient *
                flingInfo.distance / duration * 1000.0f
        }
        return velocityVector
    }

    /**
     * Returns the ViewModel stored under key in the ViewModelStore in left, creating it through
     * the factory in top when needed. Everything runs under the lock object in bottom, so two
     * threads asking for the same key get one model.
     */
    internal fun getViewModel(modelClass: KClass<ViewModel>, key: String): ViewModel {
        synchronized(bottom as SynchronizedObject) {
            val store = left as ViewModelStore
            val existing = store.map.get(key)
            if (modelClass.isInstance(existing)) {
                val factory = top as ViewModelProvider.Factory
                // A reused model gets its saved-state handle attached again when the factory is a
                // SavedStateViewModelFactory and has a lifecycle.
                if (factory is SavedStateViewModelFactory) {
                    val lifecycle = factory.lifecycle
                    if (lifecycle != null) {
                        LegacySavedStateHandleController.attachHandleIfNeeded(existing as ViewModel, factory.savedStateRegistry!!, lifecycle)
                    }
                }
                return existing as ViewModel
            }
            // The default extras in right are copied before VIEW_MODEL_KEY is added, so each
            // request adds its own key without changing the shared defaults.
            val extras = MutableCreationExtras(right as CreationExtras)
            extras.extras.put(ViewModelProvider.VIEW_MODEL_KEY, key)
            val factory = top as ViewModelProvider.Factory
            // Fall back to older factory signatures that may not be implemented.
            val model: ViewModel = try {
                factory.create(modelClass, extras)
            } catch (e: AbstractMethodError) {
                try {
                    factory.create(modelClass.java, extras)
                } catch (e1: AbstractMethodError) {
                    factory.create(modelClass.java)
                }
            }
            // A model already stored under the same key but of another class is replaced and
            // cleared. Example: key "k" holds an A and a B is requested, so a B is created and the
            // A's clear() runs.
            val previous = store.map.put(key, model)
            previous?.clear()
            return model
        }
    }

    /**
     * View types must map back to the same presenters in getPresenter(viewType). Example: for
     * classId 12, an ImprintList gives 1, and 1 gives back the ImprintListPresenter in left. Types
     * 11, 12 and 13 all resolve to the one header presenter.
     */
    override fun getViewType(item: Any): Int {
        return when (classId) {
            12 -> when (item) {
                is BrowsePublisherFragment.ImprintList -> 1
                is BrowsePublisherFragment.RecentTitles -> 2
                is BrowsePublisherFragment.SeriesLabelHeader -> 0
                else -> 3
            }
            else -> when (item) {
                is DynamicViewType.ArtistCarousel -> 0
                is DynamicViewType.TitleCarousel -> 11
                is DynamicViewType.FavoriteCarousel -> 12
                is DynamicViewType.SeriesCarousel -> 13
                is Footer -> 10
                else -> 9
            }
        }
    }

    /**
     * classId 23 accepts the terms and every other id declines them. Both branches report their
     * outcome only through the callback in bottom, on the UI coroutine, and a null callback simply
     * receives nothing. CancellationException is rethrown so that a cancelled coroutine is not
     * reported as an error.
     */
    suspend fun invoke() {
        when (classId) {
            23 -> {
                try {
                    val repository = left as TermsOfUseRepository
                    val result = repository.acceptTermsOfUse(top as WebContent)
                    // Acceptance counts only when the repository returns Success and the follow-up
                    // handling of that result is not an Error action. Analytics are recorded only
                    // after both checks pass.
                    if (result !is TermsOfUseActivationStatusResult.Success) {
                        throw Exception()
                    }
                    val action = Parameters.Builder(left as TermsOfUseRepository).handle(result, top as WebContent)
                    if (action is PreviouslyDeclinedTermsAction.Error) {
                        throw Exception()
                    }
                    (right as BusinessAnalyticsServiceImpl).onTermsOfUseAccepted()
                    launchUICoroutine {
                        (bottom as AcceptTermsUseCase.CallBack?)?.onSuccessfullyAccepted()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    launchUICoroutine {
                        (bottom as AcceptTermsUseCase.CallBack?)?.onError()
                    }
                }
            }
            else -> {
                try {
                    val repository = left as TermsOfUseRepository
                    val result = repository.declineTermsOfUse(top as WebContent)
                    if (result !is TermsOfUseActivationStatusResult.Success) {
                        throw Exception()
                    }
                    // An ACTIVE status with an ACCEPTED result means the terms were already
                    // accepted. The user is told so, and no decline is recorded in analytics.
                    if (result.termsOfUseStatus == TermsOfUseStatus.ACTIVE &&
                        result.result == TermsOfUseActivationStatusResultType.ACCEPTED
                    ) {
                        launchUICoroutine {
                            (bottom as DeclineTermsUseCase.CallBack?)?.onTermsOfUseAlreadyAccepted()
                        }
                    } else {
                        (right as BusinessAnalyticsServiceImpl).onTermsOfUseDeclined()
                        launchUICoroutine {
                            (bottom as DeclineTermsUseCase.CallBack?)?.onUserDeclinedTerms()
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    launchUICoroutine {
                        (bottom as DeclineTermsUseCase.CallBack?)?.onError()
                    }
                }
            }
        }
    }

    /**
     * Decides whether an app may connect as a media browser client. Results are cached in bottom
     * per package, together with the uid they were computed for, so the same package under a
     * different uid is checked again.
     */
    fun isKnownCaller(callingUid: Int, callingPackage: String): Boolean {
        val cache = bottom as LinkedHashMap<String, Pair<Int, Boolean>>
        val (cachedUid, cachedResult) = cache[callingPackage] ?: Pair(0, false)
        if (cachedUid == callingUid) {
            return cachedResult
        }
        // Permissions plus signing certificates (API 28+) or signatures.
        val flags = if (Build.VERSION.SDK_INT >= 28) 134221824 else 4160
        val packageManager = left as PackageManager
        val packageInfo: PackageInfo? = packageManager.getPackageInfo(callingPackage, flags)
        val callerPackageInfo = if (packageInfo != null) {
            val appName = packageInfo.applicationInfo?.loadLabel(packageManager).toString()
            val uid = packageInfo.applicationInfo?.uid
            val signature = getSignature(packageInfo)
            val requestedPermissionsFlags = packageInfo.requestedPermissionsFlags
            val permissions = LinkedHashSet<String>()
            // Only permissions whose flag has the granted bit are kept. A missing flags array
            // counts every requested permission as not granted.
            packageInfo.requestedPermissions?.forEachIndexed { index, permission ->
                if (((requestedPermissionsFlags?.get(index) ?: 0) and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    permissions.add(permission)
                }
            }
            if (uid != null) {
                PackageValidator.CallerPackageInfo(appName, callingPackage, uid, signature, permissions.toSet())
            } else {
                null
            }
        } else {
            null
        }
        // getPackageInfo already throws NameNotFoundException for an unknown package, so this
        // check covers the case where the package has no application uid.
        if (callerPackageInfo == null) {
            throw IllegalStateException("Caller wasn't found in the system?")
        }
        if (callerPackageInfo.uid != callingUid) {
            throw IllegalStateException("Caller's package UID doesn't match caller's actual UID?")
        }
        val callerSignature = callerPackageInfo.signature
        val knownSignature = (top as LinkedHashMap<String, PackageValidator.KnownCallerInfo>)[callingPackage]
            ?.signatures
            ?.firstOrNull { it.signature == callerSignature }
        // The caller is known if it is this app, has a signature from the allow list in top for
        // its package, is the system uid, is signed like the platform (right), or holds either
        // media-control permission. A caller with several signers gets a null signature, so only
        // the uid and permission checks can pass for it.
        val isCallerKnown = callingUid == Process.myUid() ||
            knownSignature != null ||
            callingUid == Process.SYSTEM_UID ||
            callerSignature == right as String? ||
            callerPackageInfo.permissions.contains("android.permission.MEDIA_CONTENT_CONTROL") ||
            callerPackageInfo.permissions.contains("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")
        cache[callingPackage] = Pair(callingUid, isCallerKnown)
        return isCallerKnown
    }

    /**
     * Returns the stored device id. If none is stored, it creates and persists one from the UUID
     * provider in top when createIfMissing is set, and otherwise returns null. Any failure,
     * including interruption while waiting for the file lock, is logged and gives null.
     */
    fun loadDeviceId(createIfMissing: Boolean): String? {
        var deviceId: String? = null
        try {
            val stored: DeviceId? = loadDeviceIdInternal()
            if (stored?.id == null) {
                return if (createIfMissing) persistNewDeviceUuid((top as () -> UUID).invoke()) else deviceId
            }
            deviceId = stored.id
        } catch (e: Throwable) {
            (right as Logger).w("Failed to load device ID", e)
        }
        return deviceId
    }

    /**
     * An empty file, as the classId 5 constructor leaves it, is read as "no id" without parsing.
     * Unreadable content also gives null, so callers treat it as missing.
     */
    fun loadDeviceIdInternal(): DeviceId? {
        if ((left as File).length() > 0L) {
            return try {
                (bottom as SynchronizedStreamableStore<DeviceId>).load { DeviceId.fromReader(it) } as DeviceId?
            } catch (e: Throwable) {
                null
            }
        }
        return null
    }

    /**
     * Error logging runs as a launched job; the caller does not wait for it or see its failures.
     */
    override fun logError(error: ErrorType) {
        launchSuspendOnDispatcher {
            (bottom as ComicDataSourceImpl).logError(error)
        }
    }

    /**
     * Attaches the view in the slot that the classId's other methods read (right for 8 and 10,
     * bottom otherwise). onInactive must clear the same slot, or a detached fragment would still
     * receive callbacks.
     */
    override fun onActive(view: Any) {
        when (classId) {
            8 -> right = view as AdvancedSearchFragment
            9 -> bottom = view as LeanbackFavoriteTitlesFragment
            10 -> right = view as LeanbackReportErrorFragment
            else -> bottom = view as BrandedBorrowedFragment
        }
    }

    override fun onInactive() {
        when (classId) {
            8 -> right = null
            9 -> bottom = null
            10 -> right = null
            else -> bottom = null
        }
    }

    /**
     * Maps the chosen colour button to a highlight style; any unlisted id gives STYLE_1. The
     * shared ObjectRef in left is updated in place so the enclosing code sees the new decoration.
     * The preview in top is then redrawn with the fragment's theme.
     */
    override fun onItemSelected(id: Int) {
        val style = when (id) {
            R.id.highlight_color_2 -> HighlightStyle.STYLE_2
            R.id.highlight_color_3 -> HighlightStyle.STYLE_3
            R.id.highlight_color_4 -> HighlightStyle.STYLE_4
            R.id.highlight_color_5 -> HighlightStyle.STYLE_5
            R.id.highlight_red_underline -> HighlightStyle.STYLE_6
            else -> HighlightStyle.STYLE_1
        }
        val highlight = left as Ref.ObjectRef<Highlight>
        highlight.element = highlight.element.copy(decoration = style)
        val context = (right as SingleSelectViewGroup).context
        val highlightedSpan = EbookHighlightUtil.getHighlightedSpan(
            context,
            highlight.element.snippet,
            (bottom as ReflowableEbookHighlightFragment).theme,
            style
        )
        (top as TextView).text = highlightedSpan
    }

    /**
     * Writes a new device id under an exclusive file lock and returns the id that ends up stored.
     */
    @Throws(InterruptedException::class)
    fun persistNewDeviceUuid(uuid: UUID): String? {
        return try {
            FileOutputStream(left as File).channel.use { channel ->
                // Retry while another thread in this process holds the lock.
                var lock: FileLock? = null
                // OverlappingFileLockException means a thread in this process holds the lock, so
                // the loop waits 25 ms and retries, up to 20 times, about 500 ms in total. tryLock
                // returns null when another process holds the lock, which also ends the loop and
                // makes the method return null.
                for (attempt in 0 until 20) {
                    try {
                        lock = channel.tryLock()
                        break
                    } catch (e: OverlappingFileLockException) {
                        Thread.sleep(25L)
                    }
                }
                if (lock == null) {
                    null
                } else {
                    try {
                        // The file is read again under the lock, so an id written meanwhile by
                        // another holder is returned instead of the new uuid.
                        val stored: DeviceId? = loadDeviceIdInternal()
                        if (stored?.id != null) {
                            stored.id
                        } else {
                            val newId = uuid.toString()
                            (bottom as SynchronizedStreamableStore<DeviceId>).persist(DeviceId(newId))
                            newId
                        }
                    } finally {
                        lock.release()
                    }
                }
            }
        } catch (e: IOException) {
            (right as Logger).w("Failed to persist device ID", e)
            null
        }
    }

    /**
     * Saves the reading position. When online, it PUTs seconds = page + 1, e.g. page 3 is sent as
     * "4"; a successful upload stores the location with needsSync false. When offline or when the
     * upload fails, the location is stored with needsSync true. Every error, including one from
     * the local write, is dropped.
     */
    override suspend fun setLastLocation(location: ComicLocation) {
        var needsSync = true
        try {
            if (Framework.instance.isNetworkAvailable()) {
                val contentId = (left as PlayableContent).contentId
                // The server stores the page index plus one.
                val seconds = location.page + 1
                val playbackWebService = (right as WebServiceImpl).playbackWebService
                try {
                    playbackWebService.httpClient.execute(
                        Request(
                            Method.PUT,
                            playbackWebService.urlProvider.setPlaybackPositionUrl(contentId),
                            formBody = mapOf("seconds" to seconds.toString()),
                            useAuthToken = true
                        )
                    )
                    needsSync = false
                } catch (e: Throwable) {
                    // A failed upload leaves the location marked for a later sync.
                }
            }
            (top as ComicSQLiteOpenHelper).setLastLocation((left as PlayableContent).contentId, location, needsSync)
        } catch (e: Throwable) {
        }
    }

    /**
     * For classId 2, prints both axes, horizontal (top) first, then vertical (left).
     */
    override fun toString(): String {
        return when (classId) {
            2 -> "horizontal=" + (top as WindowAlignment.Axis) + "; vertical=" + (left as WindowAlignment.Axis)
            else -> super.toString()
        }
    }

    @Throws(
        IOException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Moves a legacy key file into the license store. It decrypts the mediaKey + ".key" file from
     * the download folder with the legacy secret, encrypts the plain key again with the
     * buildDecrypter-derived key, stores it as Base64 in top, and returns the plain key.
     */
    fun upgradeKey(): ByteArray {
        val content = left as PlayableContent
        var stream: FileInputStream? = null
        val key: ByteArray
        try {
            val downloadsDataStore = Framework.instance.downloadsDataStore
            val downloadBaseLocation =
                (downloadsDataStore as DownloadSqlOpenHelper).getDownloadMetaData(content.contentId).downloadBaseLocation
            val file = File(downloadBaseLocation, content.mediaKey + ".key")
            // The legacy key file is encrypted with a secret built from the due date, patron and circulation.
            val legacySecret = try {
                val format: DateFormat = SimpleDateFormat("yyyyMMddHHmmss")
                format.timeZone = TimeZone.getTimeZone("utc")
                (format.format(Date(content.circDueDate)) + ":" + content.patronId + ":" + content.circId)
                    .toByteArray(Charsets.UTF_8)
            } catch (e: Throwable) {
                bottom as ByteArray
            }
            stream = FileInputStream(file)
            val encrypted = Base64.decode(IOUtils.toByteArray(stream), Base64.DEFAULT)
            val legacySpec = SecretKeySpec(MessageDigest.getInstance("SHA-1").digest(legacySecret).copyOf(16), "AES")
            val decryptCipher = Cipher.getInstance("AES")
            decryptCipher.init(Cipher.DECRYPT_MODE, legacySpec)
            key = decryptCipher.doFinal(encrypted)
            val spec = SecretKeySpec(MessageDigest.getInstance("SHA-1").digest(buildDecrypter()).copyOf(16), "AES")
            val encryptCipher = Cipher.getInstance("AES")
            encryptCipher.init(Cipher.ENCRYPT_MODE, spec)
            val reencrypted = Base64.encode(encryptCipher.doFinal(key), Base64.DEFAULT)
            (top as ComicSQLiteOpenHelper).setOfflineLicenseKey(content.mediaKey, String(reencrypted, Charsets.UTF_8))
            // The file is deleted only after the new key is stored, so a failure at any earlier
            // step leaves the legacy file for the next attempt.
            file.delete()
        } finally {
            // The stream is closed on both success and failure, and an error from close is ignored
            // so it cannot hide the result.
            try {
                stream?.close()
            } catch (e: Throwable) {
            }
        }
        return key
    }

    /**
     * Sets only classId and leaves all four slots null.
     */
    constructor(classId: Int, ignored: Boolean) {
        this.classId = classId
    }

    /**
     * General constructor that fills every slot directly; the caller must supply the slot types
     * that the chosen classId's methods cast to.
     */
    constructor(left: Any?, top: Any?, right: Any?, bottom: Any?, classId: Int) {
        this.classId = classId
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /**
     * Accept-terms instance (classId 23). invoke casts right to BusinessAnalyticsServiceImpl, so
     * the service passed in must be that class.
     */
    constructor(
        left: TermsOfUseRepository,
        top: WebContent,
        right: BusinessAnalyticsService,
        bottom: AcceptTermsUseCase.CallBack?
    ) {
        classId = 23
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /**
     * Decline-terms instance (classId 24). Same slot layout as the accept constructor; the
     * callback type differs.
     */
    constructor(
        left: TermsOfUseRepository,
        top: WebContent,
        right: BusinessAnalyticsService,
        bottom: DeclineTermsUseCase.CallBack?
    ) {
        classId = 24
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /**
     * Inverse of getViewType: each view-type number must lead back to the presenter that
     * getPresenter(item) picks for the same item.
     */
    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        return when (classId) {
            12 -> when (viewType) {
                0 -> right as SeriesLabelPresenter
                1 -> left as ImprintListPresenter
                2 -> top as BrowsePublisherFragment.RecentTitlesPresenter
                else -> bottom as SeriesListItemPresenter
            }
            else -> when (viewType) {
                0 -> right as BrowseCollectionGroupFragment.CollectionPresenter
                10 -> top as SpacerRowPresenter
                11, 12, 13 -> bottom as KidsModeHeaderPresenter
                else -> left as SpacerRowPresenter
            }
        }
    }

    /**
     * Comic data source (classId 25). The webService must be a WebServiceImpl and the decrypter
     * non-null, or construction throws. bottom receives the ComicDataSourceImpl that getComic,
     * getPage and logError use.
     */
    constructor(
        content: PlayableContent,
        dataStore: ComicSQLiteOpenHelper,
        webService: WebService?,
        downloadLocation: String,
        decrypter: BoundsRule?
    ) {
        classId = 25
        left = content
        top = dataStore
        right = webService
        bottom = ComicDataSourceImpl(content, dataStore, webService as WebServiceImpl, downloadLocation, decrypter!!)
    }

    /**
     * Decrypter for one content (classId 22). bottom is set to an empty array before the key
     * lookup because both fallbacks read it. The key comes from the stored license first, then
     * from upgrading the legacy file, and finally the empty array.
     */
    constructor(content: PlayableContent) {
        classId = 22
        left = content
        top = Framework.instance.offlineLicenseDataStore
        bottom = ByteArray(0)
        // Prefer the stored license key; otherwise migrate the legacy key file.
        val decryptionKey = try {
            getDecryptionKey()
        } catch (e: Throwable) {
            try {
                upgradeKey()
            } catch (e1: Throwable) {
                bottom as ByteArray
            }
        }
        right = SecretKeySpec(decryptionKey, "AES")
    }

    /**
     * Per-dimension velocity at a play time, taken from the animations in left. The result vector
     * in right is reused across calls.
     */
    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        if (right == null) {
            right = initialVelocity.newVector()
        }
        val velocityVector = right as AnimationVector
        for (i in 0 until velocityVector.size) {
            velocityVector[i] = (left as Animations).get(i)
                .getVelocityFromNanos(playTimeNanos, initialValue[i], targetValue[i], initialVelocity[i])
        }
        return velocityVector
    }

    /**
     * Device-id store (classId 5). The file is created up front, ignoring errors, so
     * loadDeviceIdInternal can rely on its length; bottom wraps the same file for loading and
     * persisting.
     */
    constructor(file: File, uuidProvider: () -> UUID, logger: Logger) {
        classId = 5
        left = file
        top = uuidProvider
        right = logger
        try {
            file.createNewFile()
        } catch (e: Throwable) {
        }
        bottom = SynchronizedStreamableStore<DeviceId>(left as File)
    }

    /**
     * Report-error instance (classId 10). The kind comes from the bundle's EXTRA_KIND_NAME and is
     * null when that extra is absent.
     */
    constructor(bundle: Bundle, webService: WebService?) {
        classId = 10
        left = bundle
        top = webService
        bottom = bundle.getSerializable("EXTRA_KIND_NAME") as KindName?
    }

    /**
     * classId 21 gets the service factory and the user preferences store. Any other id gets the
     * framework in top and its analytics service in bottom.
     */
    constructor(webService: WebService?, classId: Int) {
        this.classId = classId
        when (classId) {
            21 -> {
                left = webService
                top = FrameworkServiceFactory.getInstance()
                right = Framework.instance.userPreferencesDataStore
            }
            else -> {
                left = webService
                val framework = Framework.instance
                top = framework
                bottom = framework.businessAnalyticsService
            }
        }
    }

    /**
     * classId 28 keeps four strings. Note the parameter order: right is assigned from the second
     * argument and top from the third.
     */
    constructor(left: String, right: String, top: String, bottom: String) {
        classId = 28
        this.left = left
        this.right = right
        this.top = top
        this.bottom = bottom
    }

    /**
     * Favorites instance (classId 9). bottom stays null until onActive attaches the fragment, so
     * fetchTitles posts nothing before that.
     */
    constructor(dispatcher: CoroutineDispatcher, webService: WebService?) {
        classId = 9
        left = dispatcher
        top = webService
        right = Framework.instance
    }

    /**
     * ViewModel provider (classId 16). Each instance has its own lock object, so only calls
     * through the same instance are serialised.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultExtras: CreationExtras) {
        classId = 16
        left = store
        top = factory
        right = defaultExtras
        bottom = SynchronizedObject()
    }

    /**
     * classId 17 keeps the serializer and its serial name. bottom starts as "", so the first
     * addQuery call begins with "?".
     */
    constructor(serializer: KSerializer<*>) {
        classId = 17
        right = ""
        bottom = ""
        left = serializer
        top = serializer.descriptor.serialName
    }

    /**
     * classId 27 keeps a base URL in left and three nullable collaborators as given.
     */
    constructor(
        baseUrl: String,
        top: ResolutionContext?,
        right: EmptyStrongMemoryCache?,
        bottom: CalendarStyle?
    ) {
        classId = 27
        left = baseUrl
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /**
     * Caller validator (classId 7). It reads the allow list from XML into top, starts an empty
     * result cache in bottom and keeps the platform's signature in right.
     */
    constructor(context: Context) {
        classId = 7
        bottom = LinkedHashMap<String, Pair<Int, Boolean>>()
        val parser = context.resources.getXml(R.xml.allowed_media_browser_callers)
        left = context.applicationContext.packageManager
        val allowList = LinkedHashMap<String, PackageValidator.KnownCallerInfo>()
        try {
            var eventType = parser.next()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // signing_certificate tags hold a certificate that is hashed during parsing;
                    // signature tags hold hashes directly. Other tags are skipped.
                    val callerInfo = when (parser.name) {
                        "signing_certificate" -> parseV1Tag(parser)
                        "signature" -> parseV2Tag(parser)
                        else -> null
                    }
                    if (callerInfo != null) {
                        val packageName = callerInfo.packageName
                        val existing = allowList[packageName]
                        // A package listed more than once has all its signatures merged into one
                        // entry.
                        if (existing != null) {
                            existing.signatures.addAll(callerInfo.signatures)
                        } else {
                            allowList[packageName] = callerInfo
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
        } catch (e: IOException) {
        } finally {
            parser.close()
        }
        top = allowList
        val flags = if (Build.VERSION.SDK_INT >= 28) 134221824 else 4160
        val platformInfo: PackageInfo? = (left as PackageManager).getPackageInfo("android", flags)
        // Building fails outright if the platform package's signature cannot be read, because
        // isKnownCaller compares against it.
        val platformSignature = platformInfo?.let { getSignature(it) }
            ?: throw IllegalStateException("Platform signature not found")
        right = platformSignature
    }

    /**
     * Favorites presenters (classId 26): left is the blank fallback row, top the footer padded for
     * the mini player, right the artist carousel and bottom the header shared by the title,
     * favorite and series carousels.
     */
    constructor(fragment: BrandedFavoritesFragment, kidsMode: Boolean) {
        classId = 26
        left = SpacerRowPresenter(false)
        top = SpacerRowPresenter(true)
        right = BrowseCollectionGroupFragment.CollectionPresenter(fragment.fragmentHost, 1)
        bottom = KidsModeHeaderPresenter(
            kidsMode,
            fragment.deviceConfiguration.getEbookThumbnailHeight(),
            fragment.fragmentHost,
            2
        )
    }

    /**
     * The classId picks the slot contents: 2 holds two axes (top and right share the horizontal
     * axis, left and bottom the vertical one), 4 holds empty collections, 6 holds a single-thread
     * executor with a weak-reference map and queue, and 13 holds the title-parsing services. Any
     * other id holds default Averages with an empty cache map for getAverage.
     */
    constructor(classId: Int) {
        this.classId = classId
        when (classId) {
            2 -> {
                val vertical = WindowAlignment.Axis("vertical")
                left = vertical
                val horizontal = WindowAlignment.Axis("horizontal")
                top = horizontal
                right = horizontal
                bottom = vertical
            }
            4 -> {
                left = ArrayMap<Any?, Any?>(0)
                top = SparseArray<Any?>()
                right = LongSparseArray<Any?>()
                bottom = ArrayMap<Any?, Any?>(0)
            }
            6 -> {
                val executor = Executors.newSingleThreadExecutor()
                top = HashMap<Key, ActiveResources.ResourceWeakReference>()
                right = ReferenceQueue<EngineResource<*>>()
                left = executor
            }
            13 -> {
                val lazyImpl = DefaultFrameworkService()
                left = lazyImpl
                val app: Context = App.getInstance()
                right = app
                top = lazyImpl.getDeviceConfiguration()
                // The comic issue prefix is read once here and put in front of every issue or
                // episode subtitle in getTitleListItem.
                bottom = app.getString(R.string.comic_issue_number_prefix)
            }
            else -> {
                left = Averages()
                top = MutableScatterMap<Any?, Averages>()
            }
        }
    }

    /**
     * classId 3 keeps two one-entry SparseIntArrays with the given state set and adapter wrapper.
     */
    constructor(bottom: StateSet, right: NestedAdapterWrapper) {
        classId = 3
        this.bottom = bottom
        left = SparseIntArray(1)
        top = SparseIntArray(1)
        this.right = right
    }

    /**
     * Publisher page presenters (classId 12). Selecting a series opens that series' browse page;
     * the item must be a SeriesListItem.
     */
    constructor(
        fragment: BrowsePublisherFragment,
        context: Activity,
        publisher: Publisher,
        id: Long,
        flag: Boolean,
        count: Int,
        controller: BrowsePublisherController
    ) {
        classId = 12
        left = ImprintListPresenter(fragment.fragmentHost, id, publisher, count, controller)
        top = BrowsePublisherFragment.RecentTitlesPresenter(fragment.fragmentHost, id, publisher, flag, count)
        right = SeriesLabelPresenter(count)
        bottom = SeriesListItemPresenter(
            context,
            { item: Any? -> fragment.fragmentHost.addFragment(FragmentFactory.newBrowseSeriesFragment((item as SeriesListItem).seriesId.toLong())) }
        )
    }

    /**
     * classId 14 keeps, in left, what Parameters.Builder(4, spec) returns for the given spec.
     */
    constructor(spec: FloatAnimationSpec) : this(14, Parameters.Builder(4, spec))

    /**
     * The publisher's imprints as one horizontal row spanning the grid. Selecting an imprint opens
     * its page for this kind and publisher.
     */
    class ImprintListPresenter(
        private val fragmentHost: FragmentHost,
        private val kindId: Long,
        private val publisher: Publisher,
        private val spanSize: Int,
        private val controller: BrowsePublisherController
    ) : ObjectAdapter.Presenter {
        // Spans the whole grid row, using the span count the caller passes in.
        override fun getItemSpanSize(): Int = spanSize

        // The header text, the hidden "more" link and the horizontal layout manager are set once
        // when the holder is created, so binding only has to swap the adapter.
        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.header_horizontal_carousel_list_item, parent, false)
            view.findViewById<TextView>(R.id.header).setText(R.string.imprints_label)
            view.findViewById<View>(R.id.more).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        // Each bind installs a new adapter over a copy of the imprint list, so changing the item's
        // list later does not alter the row on screen.
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int) {
            val imprints = (item as BrowsePublisherFragment.ImprintList).imprints
            viewHolder.itemView.findViewById<RecyclerView>(R.id.recycler_view).adapter =
                ObjectAdapter(viewHolder.itemView.context, ArrayList<Any>(imprints), ImprintPresenter())
        }

        override fun onItemSelected(item: Any) {}

        // Inner class, so selecting an imprint can use the outer presenter's host, publisher and
        // kind.
        inner class ImprintPresenter : ObjectAdapter.Presenter {
            override fun getItemSpanSize(): Int = 1

            override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.semi_bold_text_view, parent, false)) {}

            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int) {
                (viewHolder.itemView as TextView).text = (item as Imprint).name
            }

            /**
             * Opens the imprint page with the imprint, publisher and kind ids as arguments.
             */
            override fun onItemSelected(item: Any) {
                fragmentHost.addFragment(BrowseImprintFragment().apply {
                    arguments = Bundle().apply {
                        putLong("EXTRA_IMPRINT_ID", (item as Imprint).id)
                        putLong("EXTRA_PUBLISHER_ID", publisher.id)
                        putLong("EXTRA_KIND_ID", kindId)
                    }
                })
            }
        }
    }

    /**
     * The full-row "Series" label shown above a publisher's or imprint's series grid.
     */
    class SeriesLabelPresenter(private val spanSize: Int) : ObjectAdapter.Presenter {
        override fun getItemSpanSize(): Int = spanSize

        /**
         * The label text is fixed at creation and marked as an accessibility heading; there is no
         * per-item binding.
         */
        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            val label = layoutInflater.inflate(R.layout.semi_bold_text_view, parent, false) as TextView
            label.setText(R.string.series_label)
            label.setAccessibilityHeadingRole()
            return object : RecyclerView.ViewHolder(label) {}
        }

        override fun onItemSelected(item: Any) {}
    }

    /**
     * A blank row. The favorites footer is as tall as the mini-player padding, so the last
     * carousel can scroll clear of the player; the fallback row for any other item is empty.
     */
    class SpacerRowPresenter(private val miniPlayerPadding: Boolean) : ObjectAdapter.Presenter {
        override fun getItemSpanSize(): Int = 1

        /**
         * Only the footer variant gets an explicit full-width layout with the mini-player height;
         * the fallback view is given no size here.
         */
        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            val view = View(context)
            if (miniPlayerPadding) {
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.resources.getDimensionPixelOffset(R.dimen.view_mini_player_padding)
                )
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onItemSelected(item: Any) {}
    }

    companion object {

        /**
         * Resolves one edge of a bounds rule: the base value plus an absolute offset plus a
         * fraction of the size, truncated toward zero. Example: value 10, offset 5, fraction 0.5
         * and size 101 give 10 + 5 + 50 = 65.
         */
        @JvmStatic
        fun doCalculate(value: Int, rule: LeanbackBoundsRule.ValueRule, size: Int): Int {
            return value + rule.mAbsoluteValue + (rule.mFraction * size).toInt()
        }

        /**
         * Returns the SHA-256 fingerprint of the package's signer, or null when there is no
         * signing data or more than one signer. API 28 and above read the content signers from
         * signingInfo.
         */
        @JvmStatic
        fun getSignature(info: PackageInfo): String? {
            var signature: String? = null
            if (Build.VERSION.SDK_INT >= 28) {
                val signingInfo = info.signingInfo ?: return null
                val signers = signingInfo.apkContentsSigners
                if (signers.size == 1) {
                    signature = getSignatureSha256(signers[0].toByteArray())
                }
            } else {
                val signatures = info.signatures
                if (signatures != null && signatures.size == 1) {
                    signature = getSignatureSha256(signatures[0].toByteArray())
                }
            }
            return signature
        }

        /**
         * Formats a certificate's SHA-256 hash as colon-separated lowercase hex, e.g. the bytes
         * 0x0a and 0xff give "0a:ff". A SHA-256 hash has 32 bytes, so the text has 32 groups. A
         * missing algorithm surfaces as a RuntimeException.
         */
        @JvmStatic
        fun getSignatureSha256(certificate: ByteArray): String {
            val digest = try {
                MessageDigest.getInstance("SHA256")
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException("Could not find SHA256 hash algorithm", e)
            }
            digest.update(certificate)
            val hash = digest.digest()
            // Colon-separated lowercase hex bytes.
            return hash.joinToString(":") { String.format("%02x", it) }
        }

        /**
         * Whitespace is removed from the Base64 certificate text before decoding. The certificate
         * is then hashed to the same fingerprint format as installed signers, so isKnownCaller can
         * compare the strings directly.
         */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseV1Tag(parser: XmlResourceParser): PackageValidator.KnownCallerInfo {
            val name = parser.getAttributeValue(null, "name")
            val packageName = parser.getAttributeValue(null, "package")
            val isRelease = parser.getAttributeBooleanValue(null, "release", false)
            val certificate = WHITESPACE_REGEX.replace(parser.nextText(), "")
            val signature = getSignatureSha256(Base64.decode(certificate, Base64.DEFAULT))
            val knownSignature = PackageValidator.KnownSignature(signature, isRelease)
            return PackageValidator.KnownCallerInfo(name, packageName, mutableSetOf(knownSignature))
        }

        /**
         * Each child element holds a ready-made fingerprint. Whitespace is removed and the text is
         * lowercased to match getSignatureSha256's output. The loop ends at the first END_TAG,
         * since nextText consumes each child's own end tag.
         */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseV2Tag(parser: XmlResourceParser): PackageValidator.KnownCallerInfo {
            val name = parser.getAttributeValue(null, "name")
            val packageName = parser.getAttributeValue(null, "package")
            val signatures = LinkedHashSet<PackageValidator.KnownSignature>()
            var eventType = parser.next()
            while (eventType != XmlPullParser.END_TAG) {
                val isRelease = parser.getAttributeBooleanValue(null, "release", false)
                val signature = WHITESPACE_REGEX.replace(parser.nextText(), "").lowercase(Locale.getDefault())
                signatures.add(PackageValidator.KnownSignature(signature, isRelease))
                eventType = parser.next()
            }
            return PackageValidator.KnownCallerInfo(name, packageName, signatures)
        }
    }
}
