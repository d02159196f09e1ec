package com.soldavo.android.compose.node

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.net.Uri
import android.text.SpannableString
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.appcompat.app.TwilightManager.TwilightState
import androidx.appcompat.view.ActionBarPolicy
import androidx.compose.runtime.Applier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.AndroidFontLoader
import androidx.compose.ui.text.font.AsyncTypefaceCache
import androidx.compose.ui.text.font.ResourceFont
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.text.platform.`AndroidParagraphHelper_androidKt$NoopSpan$1`
import androidx.leanback.widget.Grid
import com.soldavo.android.ui.leanback.widget.ItemAlignment
import androidx.transition.`Transition$1`
import androidx.transition.`Transition$3`
import com.airbnb.lottie.`LottieAnimationView$$ExternalSyntheticLambda0`
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation
import com.bumptech.glide.GlideExperiments
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.zzc
import com.google.android.play.core.appupdate.zzg
import com.google.android.play.core.appupdate.zzj
import com.google.android.play.core.appupdate.zzr
import com.soldavo.android.R
import com.soldavo.android.bean.Subject
import com.soldavo.android.controller.BrowseCategoriesController
import com.soldavo.android.controller.BrowseImprintController
import com.soldavo.android.controller.CategoriesSearchResultsController
import com.soldavo.android.controller.DisplayHelpPageController
import com.soldavo.android.controller.HistoryController
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.ebook.presenter.reflowable.SearchResult
import com.soldavo.android.ui.ebook.presenter.reflowable.Spine
import com.soldavo.android.ui.fragment.BrandedBorrowingHistoryFragment
import com.soldavo.android.ui.fragment.BrowseCategoriesFragment
import com.soldavo.android.ui.fragment.BrowseImprintFragment
import com.soldavo.android.ui.fragment.`BrowseImprintFragment$$ExternalSyntheticLambda1`
import com.soldavo.android.ui.fragment.BrowseImprintFragment.RecentTitles
import com.soldavo.android.ui.fragment.BrowseImprintFragment.RecentTitlesPresenter
import com.soldavo.android.ui.fragment.BrowseImprintFragment.SeriesLabelHeader
import com.soldavo.android.ui.fragment.`BrowseSeriesFragment$inflateView$1$2`
import com.soldavo.android.ui.fragment.CategoriesSearchResultsFragment
import com.soldavo.android.ui.fragment.CategoriesSearchResultsFragment.ResultLabel
import com.soldavo.android.ui.fragment.DisplayHelpPageFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.SearchResultsFragment.Header
import com.soldavo.android.ui.fragment.`SearchResultsFragment$onResults$1$1`
import com.soldavo.android.view.`PlayImageView$$ExternalSyntheticLambda0`
import com.launchdarkly.sdk.ContextKind
import com.launchdarkly.sdk.ContextMultiBuilder
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.AutoEnvContextModifier
import com.launchdarkly.sdk.android.`AutoEnvContextModifier$$ExternalSyntheticLambda0`
import com.launchdarkly.sdk.android.`AutoEnvContextModifier$$ExternalSyntheticLambda1`
import com.launchdarkly.sdk.android.IContextModifier
import io.branch.referral.Branch
import io.branch.referral.BranchUrlQueryParameter
import io.branch.referral.BranchUtil
import io.branch.referral.Defines.Jsonkey
import io.branch.referral.DeviceInfo
import io.branch.referral.ServerRequest
import io.branch.referral.ServerRequestRegisterOpen
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicReference
import androidx.collection.LruCache
import androidx.collection.MutableScatterMap
import androidx.collection.ScatterMapKt
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.internal.ThreadMap
import androidx.compose.runtime.internal.Thread_androidKt
import androidx.compose.runtime.internal.Utils_jvmKt
import androidx.compose.ui.tooling.data.SourceInformationContext
import androidx.navigation.internal.NavContext
import com.airbnb.lottie.model.content.Mask
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.google.android.play.core.appupdate.internal.zzaf
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.di.`SearchModuleKt$$ExternalSyntheticLambda1`
import com.soldavo.android.ebook.BookDrmManager
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import com.soldavo.android.webservices.manager.WebService
import com.launchdarkly.logging.LDLogLevel
import com.launchdarkly.logging.LDLogger
import io.branch.referral.util.`BranchEvent$1`
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.Handshake
import okhttp3.Request
import okhttp3.`RequestBody$Companion$toRequestBody$2`
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy
import okio.internal.ResourceFileSystem
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.json.JSONException
import org.json.JSONObject
import androidx.compose.ui.node.LayoutNode
import kotlin.collections.listOf

// classId selects which of the combined behaviours an instance provides.
class UiApplier(
    var root: Any?,
    var stack: Any?,
    override var current: Any?,
    val classId: Int
) : Applier<Any?>, ExtendedFloatingActionButton.Size, zzaf, BrowseCategoriesController,
    CategoriesSearchResultsController, DisplayHelpPageController, HistoryController,
    ObjectAdapter.PresenterSelector, IContextModifier {

    /**
     * The root starts as current, and stack holds the parents pushed by down.
     */
    constructor(root: LayoutNode) : this(root, ArrayList<Any?>(), root, 0)

    /**
     * classId 19 maps RecentTitles to view type 1 and root, SeriesLabelHeader to 0 and stack, and
     * anything else to 2 and current. Both getPresenter overloads must stay in step with
     * getViewType.
     */
    constructor(
        fragment: BrowseImprintFragment,
        activity: Activity,
        l: Long,
        l1: Long,
        l2: Long,
        z: Boolean,
        i: Int,
        controller: BrowseImprintController
    ) : this(
        RecentTitlesPresenter(fragment.fragmentHost, l, l1, l2, z, i, controller),
        Grid.Location(i, 1),
        `RequestBody$Companion$toRequestBody$2`(
            activity,
            `BrowseImprintFragment$$ExternalSyntheticLambda1`(fragment, 1)
        ),
        19
    )

    /**
     * classId 20: the fields are filled after delegation because the empty-results text needs the
     * query. View types 0, 1 and 2 map to root, stack and current.
     */
    constructor(
        activity: Activity,
        query: String,
        o: `BrowseSeriesFragment$inflateView$1$2`
    ) : this(null, null, null, 20) {
        val lambda = `SearchModuleKt$$ExternalSyntheticLambda1`(1)
        val string = activity.getString(R.string.empty_search_results, query)
        root = CacheStrategy(
            3,
            lambda,
            string
        )
        stack = FragmentFactory(3)
        current = DeviceInfo(activity, o)
    }

    /**
     * Used by every classId other than 19 and 20: TitleListItem maps to 1 and root, Header to 0
     * and stack, and anything else to 2 and current.
     */
    constructor(
        activity: Activity,
        host: FragmentHost,
        i: Int,
        z: Boolean,
        o: `SearchResultsFragment$onResults$1$1`
    ) : this(
        SourceInformationContext(
            host,
            o,
            TitleListItemPresenter.Configuration(z, false, false)
        ),
        Grid.Location(activity, i),
        Grid.Location(i, 3),
        21
    )

    constructor(wrapper: ContextThemeWrapper) : this(null, null, null, 8) {
        StringBuilder().apply {
            append(wrapper.packageName)
            append("_preferences")
        }
    }

    constructor(current: ExtendedFloatingActionButton, root: DeviceInfo, stack: GlideExperiments) : this(
        root,
        stack,
        current,
        11
    )

    /**
     * classId 9 builds two parallel lists in Mask order, so index i in each refers to list[i].
     * Every element must be a Mask or the cast throws.
     */
    constructor(list: List<*>) : this(null, null, list, 9) {
        stack = ArrayList<Any?>(list.size)
        root = ArrayList<Any?>(list.size)
        for (i in list.indices) {
            val maskPath = (list[i] as Mask).maskPath
            (stack as ArrayList<Any?>).add(
                ShapeKeyframeAnimation(maskPath.level as List<*>)
            )
            val opacity = (list[i] as Mask).opacity
            (root as ArrayList<Any?>).add(opacity.createAnimation())
        }
    }

    /**
     * classId 25: stack is the preference helper, and current is the timestamp format shared with
     * serializeToJson so that stored timestamps parse back. The constructor leaves root as the
     * parameter map keyed by name.
     */
    constructor(prefHelper: Request.Builder) : this(
        null,
        prefHelper,
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()),
        25
    ) {
        val referringURLQueryParameters = prefHelper.getReferringURLQueryParameters()
        val map = LinkedHashMap<String, BranchUrlQueryParameter>()
        var gclidValue: String? = null
        // A JSONException stops reading the remaining entries but keeps those already read, and
        // the map is still installed.
        try {
            val iterator = referringURLQueryParameters.keys()
            while (iterator.hasNext()) {
                val jsonObject = referringURLQueryParameters.getJSONObject(iterator.next())
                val parameter = BranchUrlQueryParameter()
                parameter.name = jsonObject.getString("name")
                if (jsonObject.has("value")) {
                    parameter.value = jsonObject.getString("value")
                }
                if (jsonObject.has("timestamp")) {
                    try {
                        val timestamp = jsonObject.getString("timestamp")
                        parameter.timestamp = (current as SimpleDateFormat).parse(timestamp)
                    } catch (e: ParseException) {
                    }
                }
                if (jsonObject.has("validityWindow")) {
                    parameter.validityWindow = jsonObject.getLong("validityWindow")
                }
                if (jsonObject.has("isDeeplink")) {
                    parameter.isDeepLink = jsonObject.getBoolean("isDeeplink")
                } else {
                    parameter.isDeepLink = false
                }
                // Entries without a name are dropped because the map is keyed by name.
                val name = parameter.name
                if (name != null) {
                    map[name] = parameter
                }
            }
        } catch (e: JSONException) {
        }
        root = map
        // The separately stored gclid object is consulted only when the map has no gclid value.
        val parameter = map[Jsonkey.Gclid.key]
        if (parameter?.value == null) {
            val helper = stack as Request.Builder
            val string = helper.getString("bnc_gclid_json_object")
            // "bnc_no_value" marks that nothing is stored, and it is never migrated.
            if (string == "bnc_no_value") {
                gclidValue = "bnc_no_value"
            } else {
                try {
                    val json = JSONObject(string)
                    // An expired or unreadable stored gclid is deleted from preferences so it is
                    // not read again.
                    if ((json.get("bnc_gclid_expiration_date") as Long) - System.currentTimeMillis() > 0L) {
                        gclidValue = json.getString("bnc_gclid_value")
                    } else {
                        (helper.method as SharedPreferences.Editor).remove("bnc_gclid_json_object").apply()
                    }
                } catch (e: JSONException) {
                    (helper.method as SharedPreferences.Editor).remove("bnc_gclid_json_object").apply()
                    e.printStackTrace()
                }
            }
            // Copies a still-valid gclid into the map, stamped now and marked not deep link, with
            // the preference window (default 2592000000). It then persists the map and deletes the
            // old key, so this migration happens at most once.
            if (gclidValue != null && gclidValue != "bnc_no_value") {
                val window = (helper.url as SharedPreferences).getLong("bnc_gclid_expiration_window", 2592000000L)
                val gclidParameter = BranchUrlQueryParameter(Jsonkey.Gclid.key, gclidValue, Date(), false, window)
                map[Jsonkey.Gclid.key] = gclidParameter
                helper.setReferringUrlQueryParameters(serializeToJson(map))
                (helper.method as SharedPreferences.Editor).remove("bnc_gclid_json_object").apply()
                BranchUtil.v("Updated old Gclid ($gclidValue) to new BranchUrlQueryParameter ($gclidParameter)")
            }
        }
    }

    /**
     * classId 4: current snapshots typeface.value so that later identity checks detect
     * replacement.
     */
    constructor(typeface: TypefaceResult, stack: UiApplier) : this(typeface, stack, typeface.value, 4)

    constructor(root: Encoder, current: Any?, stack: Options) : this(
        root,
        stack,
        current,
        10
    )

    constructor(root: CoroutineDispatcher, stack: WebService) : this(root, stack, null, 15)

    constructor(stack: WebService) : this(Dispatchers.IO, stack, null, 14)

    constructor(context: Context, stack: LocationManager) : this(context, stack, TwilightState(), 1)

    constructor(root: WebService, stack: BusinessAnalyticsService) : this(root, stack, null, 17)

    constructor(root: BookDrmManager) : this(root, ArrayList<Any?>(), Spine("", 0, "", ""), 18)

    constructor(context: ActionBarPolicy) : this(context, Dispatchers.IO, null, 16)

    constructor(root: SoftwareKeyboardController) : this(root, null, null, 27)

    /**
     * The classId picks the field layout. 5 uses three weak maps. 6 shares one Axis(0) between
     * stack and current. 12 keeps state specs with one shared listener. 22 uses a process-wide
     * factory. 28 holds per-thread values. Any other id sets up the font cache.
     */
    constructor(i: Int) : this(null, null, null, i) {
        when (i) {
            5 -> {
                root = WeakHashMap<Any?, Any?>()
                stack = WeakHashMap<Any?, Any?>()
                current = WeakHashMap<Any?, Any?>()
            }
            6 -> {
                val axis = ItemAlignment.Axis(1)
                root = axis
                stack = ItemAlignment.Axis(0)
                current = stack
            }
            12 -> {
                stack = ArrayList<Any?>()
                root = null
                current = `Transition$3`(6, this)
            }
            22 -> {
                val context = Framework.applicationContext
                // Holding the class lock ensures only one factory is built. The application
                // context is used when available so the singleton holds no Activity.
                val factory = synchronized(Handshake.Companion::class.java) {
                    if (Handshake.Companion.zza == null) {
                        val appContext = context.applicationContext ?: context
                        Handshake.Companion.zza = zzj(NavContext(appContext, 4))
                    }
                    Handshake.Companion.zza
                }
                root = factory.zza.zza() as zzg
                stack = AppLinkPrefsDao(7)
            }
            28 -> {
                root = AtomicReference(Utils_jvmKt.emptyThreadMap)
                val lock = Any()
                current = lock
            }
            else -> {
                root = LruCache<Any, Any>(16)
                val emptyGroup = ScatterMapKt.EmptyGroup
                val mutableMap = MutableScatterMap<Any, Any>()
                stack = mutableMap
                val lock = `Transition$1`()
                current = lock
            }
        }
    }

    /**
     * Each spec is appended in call order, and its animator gets the shared listener from current.
     */
    fun addState(iArr: IntArray, valueAnimator: ValueAnimator) {
        val stateSpec = ResourceFileSystem.Companion(iArr, valueAnimator)
        valueAnimator.addListener(current as `Transition$3`)
        (stack as ArrayList<Any>).add(stateSpec)
    }

    /**
     * Traversal is reset to the root before its children are removed.
     */
    override fun clear() {
        (stack as ArrayList<Any?>).clear()
        current = root as LayoutNode
        (root as LayoutNode).removeAll()
    }

    /**
     * Any failure building or showing the snackbar is swallowed, so the prompt is best-effort.
     */
    fun displayInstallMessage(activity: HomeActivity) {
        try {
            val snackbar = Snackbar.make(
                activity.findViewById(R.id.fragment_container),
                activity.getString(R.string.update_downloaded)
            )
            snackbar.setAction(
                activity.getString(R.string.action_install),
                `PlayImageView$$ExternalSyntheticLambda0`(13, this)
            )
            snackbar.show()
        } catch (th: Throwable) {
        }
    }

    /**
     * The parent is pushed before descending. Every down must be matched by one up.
     */
    override fun down(current: Any?) {
        val node = this.current
        (stack as ArrayList<Any?>).add(node)
        this.current = current
    }

    /**
     * The main thread reads stack directly. Other threads read a snapshot of the thread map, and a
     * thread that never called set gets null.
     */
    fun get(): Any? {
        val threadId = Utils_jvmKt.currentThreadId()
        return if (threadId == Thread_androidKt.MainThreadId) {
            stack
        } else {
            val valuesRef = (root as AtomicReference<ThreadMap>).get()
            val index = valuesRef.find(threadId)
            if (index >= 0) {
                valuesRef.values[index]
            } else {
                null
            }
        }
    }

    /**
     * Following ViewGroup.LayoutParams, -1 (MATCH_PARENT) takes root's height, while 0 or -2
     * (WRAP_CONTENT) takes the measured height. Any other value is a fixed size.
     */
    override fun getHeight(): Int {
        val fab = current as ExtendedFloatingActionButton
        return if (fab.originalHeight == -1) {
            (root as DeviceInfo).height
        } else if (fab.originalHeight == 0 || fab.originalHeight == -2) {
            ((stack as GlideExperiments).experiments as ExtendedFloatingActionButton).measuredHeight
        } else {
            fab.originalHeight
        }
    }

    /**
     * This throws when stack has never been set.
     */
    fun getKeyboardActions(): KeyboardActions {
        return (stack as KeyboardActions?)
            ?: throw UninitializedPropertyAccessException("lateinit property keyboardActions has not been initialized")
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams {
        val fab = current as ExtendedFloatingActionButton
        // A size of 0 is turned into -2, WRAP_CONTENT.
        return ViewGroup.LayoutParams(
            if (fab.originalWidth == 0) -2 else fab.originalWidth,
            if (fab.originalHeight != 0) fab.originalHeight else -2
        )
    }

    override fun getPaddingEnd(): Int = (current as ExtendedFloatingActionButton).extendedPaddingEnd

    override fun getPaddingStart(): Int =
        (current as ExtendedFloatingActionButton).extendedPaddingStart

    override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        return when (classId) {
            19 -> if (item is RecentTitles) {
                root as RecentTitlesPresenter
            } else if (item is SeriesLabelHeader) {
                stack as Grid.Location
            } else {
                current as `RequestBody$Companion$toRequestBody$2`
            }
            // This goes through the view type so that both overloads always agree.
            20 -> getPresenter(getViewType(item))
            else -> if (item is TitleListItem) {
                root as SourceInformationContext
            } else if (item is Header) {
                stack as Grid.Location
            } else {
                current as Grid.Location
            }
        }
    }

    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        return when (classId) {
            19 -> if (viewType != 0) {
                if (viewType != 1) {
                    current as `RequestBody$Companion$toRequestBody$2`
                } else {
                    root as RecentTitlesPresenter
                }
            } else {
                stack as Grid.Location
            }
            20 -> if (viewType == 2) {
                current as DeviceInfo
            } else if (viewType == 1) {
                stack as FragmentFactory
            } else {
                root as CacheStrategy
            }
            else -> if (viewType != 0) {
                if (viewType != 1) {
                    current as Grid.Location
                } else {
                    root as SourceInformationContext
                }
            } else {
                stack as Grid.Location
            }
        }
    }

    /**
     * Only BranchEvent$1 and register-open requests carry the gclid. The validity window is stored
     * in seconds and compared in milliseconds, and a window of 0 never expires. For example, with
     * timestamp T and window 3600, a request at or after T + 3600000 drops the gclid and persists
     * the map.
     */
    @Throws(JSONException::class)
    fun getURLQueryParamsForRequest(request: ServerRequest): JSONObject {
        val map = LinkedHashMap<String, Any>()
        val gclid = JSONObject()
        if (request is `BranchEvent$1` || request is ServerRequestRegisterOpen) {
            val urlQueryParameters = root as LinkedHashMap<String, BranchUrlQueryParameter>
            val gclidKey = Jsonkey.Gclid
            val parameter = urlQueryParameters[gclidKey.key]
            if (parameter != null) {
                val value = parameter.value
                if (value != null && value != "bnc_no_value") {
                    val now = Date().time
                    val timestamp = parameter.timestamp?.time
                    val validityWindow = parameter.validityWindow
                    val validityWindowMillis = 1000L * validityWindow
                    // A gclid without a timestamp is never sent and never expired.
                    if (timestamp != null) {
                        val prefHelper = stack as Request.Builder
                        if (validityWindow != 0L && now >= timestamp + validityWindowMillis) {
                            urlQueryParameters.remove(gclidKey.key)
                            prefHelper.setReferringUrlQueryParameters(serializeToJson(urlQueryParameters))
                        } else {
                            gclid.put(gclidKey.key, parameter.value)
                            // The deep-link flag is reported only on register-open. It is cleared
                            // after any use, so later requests see false.
                            if (request is ServerRequestRegisterOpen) {
                                gclid.put(Jsonkey.IsDeeplinkGclid.key, parameter.isDeepLink)
                            }
                            parameter.isDeepLink = false
                            prefHelper.setReferringUrlQueryParameters(serializeToJson(urlQueryParameters))
                        }
                    }
                }
            }
        }
        if (gclid.length() > 0) {
            val iterator = gclid.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                map[key] = gclid.get(key)
            }
        }
        // The result is an empty object when no gclid qualifies.
        return JSONObject(map as Map<*, *>)
    }

    override fun getViewType(item: Any): Int {
        return when (classId) {
            19 -> if (item is RecentTitles) {
                1
            } else if (item is SeriesLabelHeader) {
                0
            } else {
                2
            }
            20 -> if (item is Collection || item is Genre || item is Subject) {
                2
            } else if (item is ResultLabel) {
                1
            } else {
                0
            }
            else -> if (item is TitleListItem) {
                1
            } else if (item is Header) {
                0
            } else {
                2
            }
        }
    }

    /**
     * This uses the same rules as getHeight, with stack's width as the fallback for 0 or -2.
     */
    override fun getWidth(): Int {
        val fab = current as ExtendedFloatingActionButton
        return if (fab.originalWidth == -1) {
            (root as DeviceInfo).width
        } else if (fab.originalWidth == 0 || fab.originalWidth == -2) {
            (stack as GlideExperiments).width
        } else {
            fab.originalWidth
        }
    }

    override fun insertBottomUp(index: Int, instance: Any?) {
        val node = instance as LayoutNode
        (current as LayoutNode).insertAt(index, node)
    }

    override fun insertTopDown(index: Int, instance: Any?) {
        // Insertion is done in insertBottomUp.
    }

    /**
     * The result counts as stale once root's value is no longer the same object that was captured
     * at construction. Otherwise the outer link decides, and with no link it is not stale.
     */
    fun isStaleResolvedFont(): Boolean {
        return if ((root as TypefaceResult).value === current) {
            val s = stack as UiApplier?
            s?.isStaleResolvedFont() ?: false
        } else {
            true
        }
    }

    /**
     * Adds ld_application and ld_device contexts only for kinds the input lacks. An existing kind
     * is kept and a warning is logged.
     */
    override fun modifyContext(lDContext: LDContext): LDContext {
        val builder = ContextMultiBuilder()
        builder.add(lDContext)
        val recipes = arrayOfNulls<AutoEnvContextModifier.ContextRecipe>(2)

        // First recipe: ld_application
        val applicationKind = ContextKind.of("ld_application")
        val appAttributes = HashMap<String, Any?>()
        appAttributes["envAttributesVersion"] = `AutoEnvContextModifier$$ExternalSyntheticLambda0`(0)
        appAttributes["id"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 3)
        appAttributes["name"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 4)
        appAttributes["version"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 5)
        appAttributes["versionName"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 6)
        appAttributes["locale"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 7)
        recipes[0] = AutoEnvContextModifier.ContextRecipe(
            applicationKind,
            `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 0),
            appAttributes
        )

        // Second recipe: ld_device
        val deviceKind = ContextKind.of("ld_device")
        val deviceAttributes = HashMap<String, Any?>()
        deviceAttributes["envAttributesVersion"] = `AutoEnvContextModifier$$ExternalSyntheticLambda0`(1)
        deviceAttributes["manufacturer"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 8)
        deviceAttributes["model"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 1)
        deviceAttributes["os"] = `AutoEnvContextModifier$$ExternalSyntheticLambda1`(this, 2)
        recipes[1] = AutoEnvContextModifier.ContextRecipe(
            deviceKind,
            `LottieAnimationView$$ExternalSyntheticLambda0`(5, this, deviceKind),
            deviceAttributes
        )

        val recipeList = Arrays.asList(*recipes)
        for (recipe in recipeList) {
            val existingContext = lDContext.getIndividualContext(recipe!!.kind)
            val kind = recipe.kind
            if (existingContext == null) {
                val contextToAdd: LDContext
                // Any exception from a key or attribute callable becomes a RuntimeException. One
                // failing attribute therefore aborts the whole modification.
                try {
                    val key = recipe.keyCallable.call() as String
                    val contextBuilder = LDContext.builder(kind, key)
                    for ((attrKey, attrVal) in recipe.attributeCallables) {
                        contextBuilder.set(attrKey as String, (attrVal as Callable<LDValue>).call())
                    }
                    contextToAdd = contextBuilder.build()
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
                builder.add(contextToAdd)
            } else {
                (current as LDLogger).channel.log(
                    LDLogLevel.WARN,
                    "Unable to automatically add environment attributes for kind:{}. {} already exists.",
                    kind,
                    kind
                )
            }
        }
        return builder.build()
    }

    override fun move(from: Int, to: Int, count: Int) {
        (current as LayoutNode).move(from, to, count)
    }

    /**
     * classIds 14, 15 and 16 expect their own fragment type, and every other id expects
     * BrandedBorrowingHistoryFragment. A mismatched non-null item throws.
     */
    override fun onActive(item: Any?) {
        when (classId) {
            14 -> current = item as BrowseCategoriesFragment?
            15 -> current = item as CategoriesSearchResultsFragment?
            16 -> current = item as DisplayHelpPageFragment?
            else -> current = item as BrandedBorrowingHistoryFragment?
        }
    }

    override fun onEndChanges() {
        val node = root as LayoutNode
        // The owner is null while the root is detached, and then nothing is notified.
        node.owner?.onEndApplyChanges()
    }

    override fun onInactive() {
        throw NullPointerException()
    }

    /**
     * Walks the DOM depth-first and records every case-insensitive match of item as a SearchResult
     * in stack. Each result is tagged with the index and title of the Spine in current. Text that
     * is blank or shorter than item is skipped.
     */
    fun parse(item: String, node: Node) {
        if (node.childNodeSize() == 0) return
        val childCount = node.childNodeSize()

        for (index in 0 until childCount) {
            val cNode = node.childNode(index)
            if (cNode is TextNode) {
                val text = cNode.text()
                val searchLen = item.length

                if (text != null && !text.isBlank() && text.length >= searchLen) {
                    var positionIndex = 1
                    var startIndex = text.indexOf(item, 0, ignoreCase = true)
                    if (startIndex != -1) {
                        val firstPart = createCfiForParentNodes(cNode.parentNode)
                        val parentNode = cNode.parentNode
                        if (parentNode != null) {
                            val parPosCount = parentNode.childNodeSize()
                            positionIndex = 1
                            // Text children get odd positions: the first is 1, and each earlier
                            // text sibling adds 2. Element siblings are not counted here.
                            for (z in 0 until parPosCount) {
                                val parentChild = parentNode.childNode(z)
                                if (parentChild is TextNode) {
                                    if (parentChild == cNode) break
                                    positionIndex += 2
                                }
                            }
                        }

                        while (startIndex > -1) {
                            val s = stack as ArrayList<SearchResult>
                            val spine = current as Spine
                            val spineIndex = spine.index
                            val endIndex = startIndex + searchLen
                            // The CFI range uses the text node's odd position with the match's
                            // start and end offsets. For example, a 5-character match at offset 10
                            // in the second text child gives "<parent path>,/3:10,/3:15".
                            val cfi = "$firstPart,/$positionIndex:$startIndex,/$positionIndex:$endIndex"
                            val snippet = SpannableString("")
                            val snippetVal: SpannableString = try {
                                // Text over 75 characters gets a window of 37 characters on each
                                // side of the match start. For example, with length 100 and a
                                // match at 90, right would be 127, so left becomes 90 - 37 - 27 =
                                // 26 and right becomes 100. With a match at 10, left would be -27,
                                // so right grows from 47 to 74 and left becomes 0.
                                if (text.length > 75) {
                                    var right = startIndex + 37
                                    var left: Int
                                    if (right > text.length) {
                                        left = startIndex - 37 - (right - text.length)
                                        right = text.length
                                    } else {
                                        left = startIndex - 37
                                        if (left < 0) {
                                            right += 37 - startIndex
                                            left = 0
                                        }
                                    }
                                    createSnippetWithEllipsis(text, startIndex, searchLen, left, right)
                                } else {
                                    SpannableString(text).apply {
                                        try {
                                            setSpan(
                                                `AndroidParagraphHelper_androidKt$NoopSpan$1`(1),
                                                startIndex,
                                                endIndex,
                                                33
                                            )
                                        } catch (th: Throwable) {
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                // If building the snippet throws, the result falls back to the
                                // first 75 characters without highlighting.
                                createDefaultSnippet(text)
                            }

                            val title = spine.title
                            s.add(SearchResult(spineIndex, title, cfi, snippetVal))
                            // The next search starts at the end of this match, so matches never
                            // overlap. For example, "aa" is found once in "aaa".
                            startIndex = text.indexOf(item, endIndex, ignoreCase = true)
                        }
                    }
                }
            } else {
                this.parse(item, cNode!!)
            }
        }
    }

    /**
     * Does nothing while tracking is disabled. Keys are matched in lower case, and only gclid is
     * kept.
     */
    fun parseReferringURL(urlString: String) {
        if (!Branch.getInstance().trackingController.trackingDisabled) {
            val uri = Uri.parse(urlString)
            for (queryKey in uri.queryParameterNames) {
                val keyStr = queryKey.lowercase(Locale.ROOT)
                val valueStr = uri.getQueryParameter(queryKey)
                BranchUtil.v("Found URL Query Parameter - Key: $keyStr, Value: $valueStr")
                if (listOf(Jsonkey.Gclid.key).contains(keyStr.lowercase(Locale.ROOT))) {
                    var param = (root as LinkedHashMap<String, BranchUrlQueryParameter>)[keyStr]
                    // An existing entry is updated in place and keeps its validity window. Only a
                    // window of 0 gets replaced.
                    if (param == null) {
                        param = BranchUrlQueryParameter(keyStr)
                    }
                    param.value = valueStr
                    param.timestamp = Date()
                    param.isDeepLink = true

                    if (param.validityWindow == 0L) {
                        // The preference is read in milliseconds and stored in seconds. For
                        // example, the default 2592000000 becomes 2592000.
                        val window = if (keyStr == Jsonkey.Gclid.key) {
                            ((stack as Request.Builder).url as SharedPreferences)
                                .getLong("bnc_gclid_expiration_window", 2592000000L) / 1000L
                        } else {
                            0L
                        }
                        param.validityWindow = window
                    }
                    (root as LinkedHashMap<String, BranchUrlQueryParameter>)[keyStr] = param
                }
            }
            (stack as Request.Builder).setReferringUrlQueryParameters(
                serializeToJson(root as LinkedHashMap<String, BranchUrlQueryParameter>)
            )
            BranchUtil.v("Current referringURLQueryParameters: ${(stack as Request.Builder).getReferringURLQueryParameters()}")
        }
    }

    override fun remove(index: Int, count: Int) {
        (current as LayoutNode).removeAt(index, count)
    }

    override fun reuse() {
        (current as LayoutNode).onReuse()
    }

    /**
     * The lock covers only the lookup and the store, not function0. Two callers for the same key
     * may both load, and the later store wins.
     */
    suspend fun runCached(
        font: ResourceFont,
        loaderTypeface: AndroidFontLoader,
        function0: suspend () -> Any?
    ): Any? {
        val key = AsyncTypefaceCache.Key(font)
        synchronized(current as `Transition$1`) {
            val cached = ((root as LruCache<Any, Any>)[key]
                ?: (stack as MutableScatterMap<Any, Any>)[key]) as AsyncTypefaceCache.AsyncTypefaceResult?
            if (cached != null) {
                return cached.result
            }
        }

        val resVal = function0()
        val callback = this
        synchronized(callback.current as `Transition$1`) {
            // Null results go to the unbounded map and non-null results go to the LRU (16 entries
            // by default). So failures are never evicted by size.
            if (resVal == null) {
                (callback.stack as MutableScatterMap<Any, Any>)[key] =
                    AsyncTypefaceCache.AsyncTypefaceResult(null)
            } else {
                (callback.root as LruCache<Any, Any>).put(
                    key, AsyncTypefaceCache.AsyncTypefaceResult(
                        resVal
                    )
                )
            }
        }
        return resVal
    }

    /**
     * Builds one object per parameter, keyed by name. A null value is written as JSONObject.NULL
     * so the key stays present.
     */
    fun serializeToJson(urlQueryParameters: LinkedHashMap<String, BranchUrlQueryParameter>): JSONObject {
        val json = JSONObject()
        try {
            for (param in urlQueryParameters.values) {
                val paramJson = JSONObject()
                paramJson.put("name", param.name)
                paramJson.put("value", param.value ?: JSONObject.NULL)
                val dateStr = param.timestamp?.let { (current as SimpleDateFormat).format(it) }
                // org.json removes the key when the value is null, so a parameter without a
                // timestamp is written without that key. The reader checks has("timestamp") for
                // this.
                paramJson.put("timestamp", dateStr)
                paramJson.put("isDeeplink", param.isDeepLink)
                paramJson.put("validityWindow", param.validityWindow)
                json.put(param.name.toString(), paramJson)
            }
        } catch (e: JSONException) {
            // Ignore
        }
        return json
    }

    /**
     * The main thread writes the field directly without locking. Other threads update under the
     * lock in current.
     */
    fun set(instance: Any?) {
        val threadId = Utils_jvmKt.currentThreadId()
        if (threadId == Thread_androidKt.MainThreadId) {
            stack = instance
        } else {
            synchronized(current!!) {
                val threadMap = (root as AtomicReference<ThreadMap>).get()
                val index = threadMap.find(threadId)
                // An existing slot is overwritten in place. A new thread publishes a new map
                // through the AtomicReference, so get never needs the lock.
                if (index >= 0) {
                    threadMap.values[index] = instance
                    return@synchronized
                }
                val newMap = threadMap.newWith(threadId, instance)
                (root as AtomicReference<ThreadMap>).set(newMap)
            }
        }
    }

    /**
     * classId 7 prints only the non-null parts, for example "NavDeepLinkRequest{ uri=x action=y
     * }".
     */
    override fun toString(): String {
        return when (classId) {
            7 -> {
                val builder = StringBuilder("NavDeepLinkRequest{")
                val uri = root as Uri?
                if (uri != null) {
                    builder.append(" uri=")
                    builder.append(uri.toString())
                }
                val action = stack as String?
                if (action != null) {
                    builder.append(" action=")
                    builder.append(action)
                }
                val mimeType = current as String?
                if (mimeType != null) {
                    builder.append(" mimetype=")
                    builder.append(mimeType)
                }
                builder.append(" }").toString()
            }
            else -> super.toString()
        }
    }

    override fun up() {
        val list = stack as ArrayList<Any>
        // Throws IndexOutOfBoundsException if up runs without a matching down.
        current = list.removeAt(list.size - 1)
    }

    override fun zza(): Any {
        val rVar = (root as zzaf).zza()
        val cVar = (stack as zzaf).zza() as zzc
        val context = ((current as GlideExperiments).experiments as NavContext).context
        return zzg(rVar as zzr, cVar, context)
    }

    companion object {
        @JvmField
        var sInstance: UiApplier? = null

        /**
         * Only French and Spanish are kept, and anything else, including no locale, becomes "en".
         * For example, host "h", path "p", French and dark mode give "h/fr/p?theme=dark".
         */
        @JvmStatic
        fun generateUrl(applier: UiApplier, host: String, path: String): String {
            val deviceConfig = Framework.deviceConfiguration
            val context = Framework.applicationContext
            val locales = context.resources.configuration.locales
            val locObj =
                if (locales != null && locales.size() != 0) locales[0] else null
            val langStr = locObj?.let {
                if ("fr".equals(it.language, ignoreCase = true) || "es".equals(it.language, ignoreCase = true)) {
                    if (!"fr".equals(it.language, ignoreCase = true)) "es" else "fr"
                } else {
                    "en"
                }
            } ?: "en"

            val themeParam = if (deviceConfig.isAppInDarkMode) "?theme=dark" else ""
            return "$host/$langStr/$path$themeParam"
        }

        /**
         * Builds the element path from body down to domNode. Body is always "/4", and elements
         * take even indices starting at 2, skipping text and comment siblings. For example, a p
         * that is the first element of the second element under body gives "/4/4/2".
         */
        @JvmStatic
        fun createCfiForParentNodes(domNode: Node?): String {
            if (domNode == null) return ""
            if (domNode.nodeName().equals("body", ignoreCase = true)) {
                return "/4"
            }
            // A node with no parent yields an empty prefix. So a tree without a body element
            // produces a path that starts below it.
            val parentNode = domNode.parent() ?: return ""

            var childIndex = 2
            val childCount = parentNode.childNodeSize()
            for (index in 0 until childCount) {
                val childNode = parentNode.childNode(index)
                if (childNode == domNode) {
                    return "${createCfiForParentNodes(parentNode)}/$childIndex"
                }
                if (childNode !is TextNode && childNode !is Comment) {
                    childIndex += 2
                }
            }
            return ""
        }

        @JvmStatic
        fun createDefaultSnippet(item: String): SpannableString {
            return if (item.length <= 75) {
                SpannableString(item)
            } else {
                SpannableString(item.substring(0, 75))
            }
        }

        /**
         * Trims the start forward and the end back to word boundaries, then adds an ellipsis where
         * text was cut, and highlights the match.
         */
        @JvmStatic
        fun createSnippetWithEllipsis(
            item: String,
            searchStartIndex: Int,
            searchStringLen: Int,
            startIndex: Int,
            endIndex: Int
        ): SpannableString {
            val builder = StringBuilder()
            val snippet = SpannableString("")
            return try {
                var searchStart = searchStartIndex
                var sStart = startIndex
                var sEnd = endIndex

                // Move the start forward to the next word boundary
                if (sStart > 0 && !item[sStart - 1].isWhitespace()) {
                    while (sStart < item.length) {
                        if (item[sStart].isWhitespace()) {
                            sStart++
                            break
                        }
                        sStart++
                    }
                }

                // Move the end back to the previous word boundary
                if (sEnd < item.length - 1 && !item[sEnd + 1].isWhitespace()) {
                    while (sEnd > 0 && !item[sEnd].isWhitespace()) {
                        sEnd--
                    }
                }

                // A leading ellipsis adds one character, so the match start moves by one to stay
                // aligned in the output.
                if (sStart > 0) {
                    searchStart += 1
                    builder.append('\u2026')
                }
                builder.append(item.substring(sStart, sEnd))
                if (sEnd < item.length) {
                    builder.append('\u2026')
                }

                // This is the match position relative to the trimmed text. It assumes the match
                // still lies inside sStart..sEnd, and if it does not, setSpan fails and the span
                // is dropped.
                val snippetIndex = searchStart - sStart
                val snippetStr = SpannableString(builder.toString())
                try {
                    snippetStr.setSpan(
                        `AndroidParagraphHelper_androidKt$NoopSpan$1`(1),
                        snippetIndex,
                        searchStringLen + snippetIndex,
                        33
                    )
                } catch (th: Throwable) {
                }
                snippetStr
            } catch (e: Throwable) {
                createDefaultSnippet(item)
            }
        }

        /**
         * Stores with the same rules as runCached: null into stack, anything else into the LRU in
         * root.
         */
        @JvmStatic
        fun put(
            applier: UiApplier,
            value: ResourceFont,
            key: AndroidFontLoader,
            resolvedTypeface: Any?
        ) {
            val cacheKey = AsyncTypefaceCache.Key(value)
            synchronized(applier.current as `Transition$1`) {
                if (resolvedTypeface == null) {
                    (applier.stack as MutableScatterMap<Any, Any>)[cacheKey] =
                        AsyncTypefaceCache.AsyncTypefaceResult(null)
                } else {
                    (applier.root as LruCache<Any, Any>).put(
                        cacheKey,
                        AsyncTypefaceCache.AsyncTypefaceResult(resolvedTypeface)
                    )
                }
            }
        }
    }
}
