/*
 * Bundles several unrelated jobs into one class that shares three untyped fields, root, stack and
 * current, plus an integer id passed to the delegated constructor. Each constructor fills those
 * fields with what one job needs, and each method casts them back, so a method only works on an
 * instance built by the matching constructor. The LayoutNode constructor feeds the tree-editing
 * methods, which treat current as the node being edited and stack as the path of ancestors above
 * it. The referring-URL constructor loads stored query parameters into a map in root, which
 * parseReferringURL and getURLQueryParamsForRequest then update and write back through
 * serializeToJson and the preference helper in stack. Other jobs cover a typeface result cache
 * guarded by a lock in current, a per-thread value, button sizing, app-update construction and
 * context enrichment.
 */
package com.soldavo.android.compose.node

import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.appcompat.app.TwilightManager.TwilightState
import androidx.compose.runtime.Applier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.AndroidFontLoader
import androidx.compose.ui.text.font.AsyncTypefaceCache
import androidx.compose.ui.text.font.ResourceFont
import androidx.compose.ui.text.font.TypefaceResult
import com.soldavo.android.ui.leanback.widget.ItemAlignment
import androidx.transition.`Transition$1`
import androidx.transition.`Transition$3`
import com.airbnb.lottie.`LottieAnimationView$$ExternalSyntheticLambda0`
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation
import com.bumptech.glide.GlideExperiments
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.play.core.appupdate.zzc
import com.google.android.play.core.appupdate.zzg
import com.google.android.play.core.appupdate.zzj
import com.google.android.play.core.appupdate.zzr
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
import androidx.navigation.internal.NavContext
import com.airbnb.lottie.model.content.Mask
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.google.android.play.core.appupdate.internal.zzaf
import com.soldavo.android.dao.AppLinkPrefsDao
import com.launchdarkly.logging.LDLogLevel
import com.launchdarkly.logging.LDLogger
import io.branch.referral.util.`BranchEvent$1`
import okhttp3.Handshake
import okhttp3.Request
import okio.internal.ResourceFileSystem
import org.json.JSONException
import org.json.JSONObject
import androidx.compose.ui.node.LayoutNode
import kotlin.collections.listOf

// Members moved verbatim out of UiApplier (src/pending/java/com/soldavo/android/compose/node/UiApplier.kt).
// They are library internals the shrinker merged into that class: compose-ui's UiApplier (constructor from
// a LayoutNode, down/up/insert/move/remove/clear/reuse/onEndChanges), compose's AsyncTypefaceCache and
// TypefaceResult (classId 4, runCached, put, isStaleResolvedFont), KeyboardActionRunner (classId 27),
// SnapshotThreadLocal (classId 28, get/set), material's ExtendedFloatingActionButton size (classId 11) and
// StateListAnimator (addState), play-core's app-update factory (zza), branch's ReferringUrlUtility
// (classId 25), launchdarkly's AutoEnvContextModifier (modifyContext), appcompat's TwilightManager
// (classId 1), lottie's MaskKeyframeAnimation (classId 9), the preference-name and encoder holders
// (classIds 8 and 10) and the per-id field setup (constructor(i)) those roles start from. No classId the
// app constructs reaches them; with them the class also implemented compose's Applier, material's
// ExtendedFloatingActionButton.Size, play-core's zzaf and launchdarkly's IContextModifier.

class UiApplierLibraryRoles {

    /**
     * root and current both start as the given node and stack as an empty ancestor list, which is
     * the same state clear() returns to; down() and up() then move current through the tree from
     * there.
     */
    constructor(root: LayoutNode) : this(root, ArrayList<Any?>(), root, 0)

    constructor(wrapper: ContextThemeWrapper) : this(null, null, null, 8) {
        StringBuilder().apply {
            append(wrapper.packageName)
            append("_preferences")
        }
    }

    /**
     * Sizing setup: root is the DeviceInfo used when an original size is -1, stack is the
     * GlideExperiments used when it is 0 or -2, and current is the button whose original size
     * picks between them.
     */
    constructor(current: ExtendedFloatingActionButton, root: DeviceInfo, stack: GlideExperiments) : this(
        root,
        stack,
        current,
        11
    )

    /**
     * Builds two lists parallel to the masks: for mask i, stack gets a shape animation made from
     * its path and root gets the animation created from its opacity, so both lists end with
     * list.size entries in mask order. An element that is not a Mask throws ClassCastException.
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
     * Loads the stored referring-URL parameters into a name-keyed map kept in root, with stack
     * holding the preference helper and current the timestamp format later reused by
     * serializeToJson. It then moves a gclid stored under the older bnc_gclid_json_object key into
     * that map when the map has no usable gclid value.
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
        // A JSONException stops reading at that entry but keeps every parameter added before it,
        // because the map is assigned to root only after the catch.
        try {
            val iterator = referringURLQueryParameters.keys()
            while (iterator.hasNext()) {
                val jsonObject = referringURLQueryParameters.getJSONObject(iterator.next())
                val parameter = BranchUrlQueryParameter()
                parameter.name = jsonObject.getString("name")
                // A missing or JSON-null value leaves parameter.value as the no-argument
                // constructor set it.
                if (jsonObject.has("value") && !jsonObject.isNull("value")) {
                    parameter.value = jsonObject.getString("value")
                }
                if (jsonObject.has("timestamp")) {
                    // An unparseable timestamp is dropped on its own; the rest of the parameter
                    // still loads.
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
                val name = parameter.name
                // Entries without a name are skipped, and when two entries carry the same name the
                // later one replaces the earlier.
                if (name != null) {
                    map[name] = parameter
                }
            }
        } catch (e: JSONException) {
        }
        root = map
        val parameter = map[Jsonkey.Gclid.key]
        // Migration runs only when there is no gclid parameter or its value is null.
        if (parameter?.value == null) {
            val helper = stack as Request.Builder
            val string = helper.getString("bnc_gclid_json_object")
            // The bnc_no_value marker means nothing is stored; it is carried through and excluded
            // by the check below, so nothing is written.
            if (string == "bnc_no_value") {
                gclidValue = "bnc_no_value"
            } else {
                try {
                    val json = JSONObject(string)
                    // The old entry is used only while its expiration time is still ahead of now;
                    // an expired or unreadable entry is deleted from preferences instead.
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
            // A live gclid is rewrapped with the current time, isDeepLink false and the stored
            // expiration window (2592000000 when unset), persisted as the new parameter JSON, and
            // the old key removed so the migration does not run again.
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
     * current snapshots the typeface result's value at construction, so isStaleResolvedFont can
     * later tell whether that value has changed.
     */
    constructor(typeface: TypefaceResult, stack: UiApplier) : this(typeface, stack, typeface.value, 4)

    constructor(root: Encoder, current: Any?, stack: Options) : this(
        root,
        stack,
        current,
        10
    )

    constructor(context: Context, stack: LocationManager) : this(context, stack, TwilightState(), 1)

    constructor(root: SoftwareKeyboardController) : this(root, null, null, 27)

    /**
     * Per-id field setup: ids 5, 6, 12, 22 and 28 get their own layouts, and every other id gets
     * the cache layout that runCached and put cast their fields to.
     */
    constructor(i: Int) : this(null, null, null, i) {
        when (i) {
            5 -> {
                root = WeakHashMap<Any?, Any?>()
                stack = WeakHashMap<Any?, Any?>()
                current = WeakHashMap<Any?, Any?>()
            }
            // root is an axis built with 1, while stack and current point at the same axis built
            // with 0.
            6 -> {
                val axis = ItemAlignment.Axis(1)
                root = axis
                stack = ItemAlignment.Axis(0)
                current = stack
            }
            // Layout for addState: stack collects the state specs and current is the listener
            // registered on each added animator.
            12 -> {
                stack = ArrayList<Any?>()
                root = null
                current = `Transition$3`(6, this)
            }
            22 -> {
                val context = Framework.applicationContext
                // The factory is created once under a lock on the companion class and stored in
                // its zza field, so later instances with this id reuse it; the application context
                // is preferred when one is available.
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
            // Layout for get and set: root starts with the empty thread map, current is the lock
            // taken by non-main writers, and stack, the main thread's value, starts null.
            28 -> {
                root = AtomicReference(Utils_jvmKt.emptyThreadMap)
                val lock = Any()
                current = lock
            }
            else -> {
                // Cache layout: root keeps up to 16 successful results in LRU order, stack records
                // failed lookups without a size bound, and current is the lock that runCached and
                // put both hold.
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
     * Wraps the state set and animator into one spec appended to stack and registers the listener
     * in current on the animator; it needs the id-12 layout.
     */
    fun addState(iArr: IntArray, valueAnimator: ValueAnimator) {
        val stateSpec = ResourceFileSystem.Companion(iArr, valueAnimator)
        valueAnimator.addListener(current as `Transition$3`)
        (stack as ArrayList<Any>).add(stateSpec)
    }

    /**
     * Resets the ancestor stack and points current back at root before removing root's children,
     * so later edits start from the root.
     */
    override fun clear() {
        (stack as ArrayList<Any?>).clear()
        current = root as LayoutNode
        (root as LayoutNode).removeAll()
    }

    /**
     * Pushes the node being left so up() can restore it; each down must be matched by one up or
     * current drifts from the node the caller expects.
     */
    override fun down(current: Any?) {
        val node = this.current
        (stack as ArrayList<Any?>).add(node)
        this.current = current
    }

    /**
     * The main thread reads its value straight from stack without locking; other threads find
     * their id in the current ThreadMap snapshot and get null if they never called set.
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
     * originalHeight -1 takes the DeviceInfo height, 0 or -2 takes the measured height of the view
     * held by the GlideExperiments, and any other value is returned unchanged, so originalHeight
     * 48 gives 48.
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
     * The actions are read from stack; while stack is null this throws
     * UninitializedPropertyAccessException.
     */
    fun getKeyboardActions(): KeyboardActions {
        return (stack as KeyboardActions?)
            ?: throw UninitializedPropertyAccessException("lateinit property keyboardActions has not been initialized")
    }

    /**
     * A zero width or height maps to -2, ViewGroup's WRAP_CONTENT, and other values pass through,
     * so originalWidth 0 with originalHeight 120 yields (-2, 120).
     */
    override fun getLayoutParams(): ViewGroup.LayoutParams {
        val fab = current as ExtendedFloatingActionButton
        return ViewGroup.LayoutParams(
            if (fab.originalWidth == 0) -2 else fab.originalWidth,
            if (fab.originalHeight != 0) fab.originalHeight else -2
        )
    }

    override fun getPaddingEnd(): Int = (current as ExtendedFloatingActionButton).extendedPaddingEnd

    override fun getPaddingStart(): Int =
        (current as ExtendedFloatingActionButton).extendedPaddingStart

    /**
     * Only BranchEvent$1 and register-open requests can carry the gclid. An expired gclid is
     * removed and the map persisted; a live one is copied out, tagged with its deep-link flag only
     * for register-open, and then has isDeepLink cleared and persisted so that flag is reported
     * once. A parameter without a timestamp is neither sent nor removed.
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
                    if (timestamp != null) {
                        val prefHelper = stack as Request.Builder
                        // validityWindow is in seconds, so a window of 2592000 expires 2592000000
                        // ms after the timestamp, and a window of 0 never expires.
                        if (validityWindow != 0L && now >= timestamp + validityWindowMillis) {
                            urlQueryParameters.remove(gclidKey.key)
                            prefHelper.setReferringUrlQueryParameters(serializeToJson(urlQueryParameters))
                        } else {
                            gclid.put(gclidKey.key, parameter.value)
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
        // Copies the collected fields into the result map, so a request with nothing to send gets
        // an empty JSONObject.
        if (gclid.length() > 0) {
            val iterator = gclid.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                map[key] = gclid.get(key)
            }
        }
        return JSONObject(map as Map<*, *>)
    }

    /**
     * Same rule as getHeight, except 0 or -2 takes the width stored on the GlideExperiments
     * directly.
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

    /**
     * Children are attached here at index in the current node; insertTopDown does nothing, so each
     * child is inserted exactly once.
     */
    override fun insertBottomUp(index: Int, instance: Any?) {
        val node = instance as LayoutNode
        (current as LayoutNode).insertAt(index, node)
    }

    override fun insertTopDown(index: Int, instance: Any?) {
        // Insertion is done in insertBottomUp.
    }

    /**
     * Stale as soon as the result's value no longer matches the snapshot in current; otherwise the
     * answer comes from the next link in stack, and false when there is none, so a chain is stale
     * if any link changed.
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
     * Adds an application context and a device context to the given one, each built from a recipe
     * whose key and attributes come from callables. A kind already present in the input is left
     * untouched and logged as a warning through the logger in current.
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

        // Recipes are applied in array order, application before device, each to the original
        // input context.
        val recipeList = Arrays.asList(*recipes)
        for (recipe in recipeList) {
            val existingContext = lDContext.getIndividualContext(recipe!!.kind)
            val kind = recipe.kind
            if (existingContext == null) {
                val contextToAdd: LDContext
                try {
                    val key = recipe.keyCallable.call() as String
                    val contextBuilder = LDContext.builder(kind, key)
                    for ((attrKey, attrVal) in recipe.attributeCallables) {
                        contextBuilder.set(attrKey as String, (attrVal as Callable<LDValue>).call())
                    }
                    contextToAdd = contextBuilder.build()
                } catch (e: Exception) {
                    // Any failure in a key or attribute callable aborts the whole modification,
                    // wrapped in RuntimeException.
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

    /**
     * move, remove and reuse all act on current, the node most recently entered through down().
     */
    override fun move(from: Int, to: Int, count: Int) {
        (current as LayoutNode).move(from, to, count)
    }

    /**
     * Tells the root's owner that applying changes has finished; nothing happens while the root
     * has no owner.
     */
    override fun onEndChanges() {
        val node = root as LayoutNode
        node.owner?.onEndApplyChanges()
    }

    /**
     * Does nothing while tracking is disabled. Otherwise each query key is lowercased, and only a
     * key equal to the gclid key creates or updates its parameter with the value, the current time
     * and isDeepLink true; the whole map is persisted afterwards even when no key matched.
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
                    if (param == null) {
                        param = BranchUrlQueryParameter(keyStr)
                    }
                    param.value = valueStr
                    param.timestamp = Date()
                    param.isDeepLink = true

                    // A window is only filled in when none is set: the stored expiration window in
                    // ms divided by 1000, so the default 2592000000 becomes 2592000 seconds, the
                    // unit getURLQueryParamsForRequest expects.
                    if (param.validityWindow == 0L) {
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
     * Returns a cached result, a success from the LRU or a recorded failure from the map, without
     * calling function0. On a miss it runs function0 and records null as a failure and anything
     * else in the LRU.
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

        // The lock is not held while the loader runs, so a suspended load blocks no other lookup,
        // and two callers missing on the same font may both run the loader.
        val resVal = function0()
        val callback = this
        synchronized(callback.current as `Transition$1`) {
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
     * Writes one object per parameter, keyed by its name; a null value becomes JSON null, and a
     * null timestamp leaves the timestamp key out because put with null removes it. A
     * JSONException stops the loop and returns what was written so far.
     */
    fun serializeToJson(urlQueryParameters: LinkedHashMap<String, BranchUrlQueryParameter>): JSONObject {
        val json = JSONObject()
        try {
            for (param in urlQueryParameters.values) {
                val paramJson = JSONObject()
                paramJson.put("name", param.name)
                paramJson.put("value", param.value ?: JSONObject.NULL)
                val dateStr = param.timestamp?.let { (current as SimpleDateFormat).format(it) }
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
     * The main thread writes stack directly; other threads lock current and either overwrite their
     * slot in the existing ThreadMap or publish a new map with their entry added, so get() sees
     * either the old snapshot or the new one.
     */
    fun set(instance: Any?) {
        val threadId = Utils_jvmKt.currentThreadId()
        if (threadId == Thread_androidKt.MainThreadId) {
            stack = instance
        } else {
            synchronized(current!!) {
                val threadMap = (root as AtomicReference<ThreadMap>).get()
                val index = threadMap.find(threadId)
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
     * Pops the last pushed ancestor back into current; calling it with an empty stack throws
     * IndexOutOfBoundsException.
     */
    override fun up() {
        val list = stack as ArrayList<Any>
        current = list.removeAt(list.size - 1)
    }

    /**
     * Combines the products of the two factories in root and stack with the context from the
     * NavContext held inside current to build the update object.
     */
    override fun zza(): Any {
        val rVar = (root as zzaf).zza()
        val cVar = (stack as zzaf).zza() as zzc
        val context = ((current as GlideExperiments).experiments as NavContext).context
        return zzg(rVar as zzr, cVar, context)
    }

        /**
         * Stores a resolved typeface under the applier's cache lock with the same split runCached
         * uses: null is recorded as a failure, anything else goes into the LRU.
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
