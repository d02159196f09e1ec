/*
 * Groups three unrelated roles over one set of shared fields: appcompat-style tint and drawable
 * helpers, a builder that validates and assembles an AutoValue_EventInternal, and a network client
 * that builds HTTP requests and maps error bodies to server responses. Each role reads the shared
 * fields as different types. build() treats debugTag, scope, clazz, qualifier and parameters as
 * event properties. getTintListForDrawableRes casts scope, parameters and debugTag to arrays of
 * drawable ids, while execute() uses parameters as a CacheStrategy and debugTag as a message
 * logger. The CalendarStyle constructor fills the fields in the shape execute() needs, so
 * execute() relies on that constructor having run.
 */
package com.soldavo.android.di.koin.instance

// Members moved verbatim out of ResolutionContext (src/pending/java/com/soldavo/android/di/koin/instance/
// ResolutionContext.kt). They are library internals the shrinker merged into that class (appcompat's
// ResourceManagerInternal hooks, datatransport's EventInternal builder) and the product's KMM library
// (classId 10, its NetworkManager: built only by Koin classId 25 from the CalendarStyle() platform glue, which
// nothing constructs; com/soldavo/kmm/library/webservice/NetworkManager.kt is the standalone copy in use).
// No classId the app constructs reaches them.

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.core.graphics.ColorUtils
import androidx.appcompat.widget.ThemeUtils
import androidx.core.content.ContextCompat
import com.google.android.datatransport.runtime.AutoValue_EventInternal
import com.google.android.datatransport.runtime.EncodedPayload
import android.os.Build
import androidx.compose.foundation.layout.`OffsetNode$measure$1`
import androidx.transition.`Transition$1`
import com.bumptech.glide.`GlideBuilder$1`
import com.soldavo.android.ui.material.datepicker.CalendarStyle
import com.soldavo.android.util.getICUFormatLocale
import com.soldavo.android.util.PlatformUtil
import java.util.Locale
import coil.memory.EmptyStrongMemoryCache
import coil.request.Parameters
import com.bumptech.glide.load.`Option$1`
import com.soldavo.android.webservices.WSConstants
import com.soldavo.kmm.library.json.JSONArray
import com.soldavo.kmm.library.json.JSONException
import com.soldavo.kmm.library.json.JSONObject
import com.soldavo.kmm.library.json.JSONTokener
import com.soldavo.kmm.library.log.KMMException
import com.soldavo.kmm.library.log.KMMLogLevel
import com.soldavo.kmm.library.model.KMMErrorResponseAction
import com.soldavo.kmm.library.model.KMMHttpMethod
import com.soldavo.kmm.library.webservice.CachedHttpResponse
import com.soldavo.kmm.library.webservice.HttpResponse
import com.soldavo.kmm.library.webservice.KMMServerResponse
import com.soldavo.kmm.library.webservice.`RestWebServiceImpl$fetchTermsOfUse$1`
import com.soldavo.kmm.library.webservice.ServerRequest
import com.soldavo.kmm.library.webservice.`ServerRequestBody$None`
import com.soldavo.kmm.library.webservice.`ServerRequestBody$StringBody`
import kotlin.jvm.functions.Function1
import kotlin.text.CharsKt
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy
import okio.`ByteString$Companion`
import org.jdom2.output.`Format$1`
import com.soldavo.android.ws.client.WSPlatformConstants

class ResolutionContextLibraryRoles {
    // From ResolutionContext's companion object: appcompat's AppCompatDrawableManager hooks.

        fun arrayContains(values: IntArray, value: Int): Boolean {
            for (candidate in values) {
                if (candidate == value) {
                    return true
                }
            }
            return false
        }

        /**
         * Builds a four-state tint list whose order matters, because a ColorStateList uses the
         * first state set that matches: disabled wins over pressed, and the empty set is the
         * catch-all default. Pressed and focused both get the control highlight composited over
         * baseColor, so with baseColor 0 (fully transparent) they show the highlight alone.
         */
        fun createButtonColorStateList(context: Context, baseColor: Int): ColorStateList {
            val colors = IntArray(4)
            val highlightColor = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight)
            colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal)
            val states = arrayOfNulls<IntArray>(4)
            states[0] = ThemeUtils.DISABLED_STATE_SET
            states[1] = ThemeUtils.PRESSED_STATE_SET
            val pressedColor = ColorUtils.compositeColors(highlightColor, baseColor)
            states[2] = ThemeUtils.FOCUSED_STATE_SET
            val focusedColor = ColorUtils.compositeColors(highlightColor, baseColor)
            states[3] = ThemeUtils.EMPTY_STATE_SET
            colors[1] = pressedColor
            colors[2] = focusedColor
            colors[3] = baseColor
            return ColorStateList(states, colors)
        }

        /**
         * Builds the three-layer drawable a rating bar expects, each star sized to dimenRes pixels
         * square, with layer ids so the progress drawable can find its background, secondary and
         * primary layers.
         */
        fun getRatingBarLayerDrawable(
            resourceManager: ResourceManagerInternal,
            context: Context,
            dimenRes: Int
        ): LayerDrawable {
            val size = context.resources.getDimensionPixelSize(dimenRes)
            val star = resourceManager.getDrawable(context, R.drawable.abc_star_black_48dp)
            val halfStar = resourceManager.getDrawable(context, R.drawable.abc_star_half_black_48dp)
            val background: BitmapDrawable
            val progress: BitmapDrawable
            // A star that is already a bitmap of exactly the target size is reused as the
            // background; otherwise it is drawn into a fresh size-by-size bitmap. The progress
            // layer is always its own BitmapDrawable, so setting its tile mode leaves the
            // background untouched.
            if (star is BitmapDrawable && star.intrinsicWidth == size && star.intrinsicHeight == size) {
                background = star
                progress = BitmapDrawable(star.bitmap)
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // star is asserted non-null here, so a null drawable from the resource manager
                // throws NullPointerException.
                star!!.setBounds(0, 0, size, size)
                star.draw(canvas)
                background = BitmapDrawable(bitmap)
                progress = BitmapDrawable(bitmap)
            }
            // Repeating horizontally makes the bitmap tile across bounds wider than one star,
            // drawing one star every size pixels.
            progress.setTileModeX(Shader.TileMode.REPEAT)
            val secondaryProgress: BitmapDrawable
            if (halfStar is BitmapDrawable && halfStar.intrinsicWidth == size && halfStar.intrinsicHeight == size) {
                secondaryProgress = halfStar
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Same rasterising fallback as for the full star; halfStar must be non-null here.
                halfStar!!.setBounds(0, 0, size, size)
                halfStar.draw(canvas)
                secondaryProgress = BitmapDrawable(bitmap)
            }
            // Layer order is background, secondary progress, then progress, so the primary
            // progress draws on top.
            val layerDrawable = LayerDrawable(arrayOf<Drawable>(background, secondaryProgress, progress))
            layerDrawable.setId(0, android.R.id.background)
            layerDrawable.setId(1, android.R.id.secondaryProgress)
            layerDrawable.setId(2, android.R.id.progress)
            return layerDrawable
        }

        fun setPorterDuffColorFilter(drawable: Drawable, color: Int, mode: PorterDuff.Mode?) {
            // Mutating first keeps the filter from spreading to other drawables that share the
            // same constant state; a null mode falls back to
            // AppCompatDrawableManager.DEFAULT_MODE.
            drawable.mutate()
                .setColorFilter(
                    AppCompatDrawableManager.getPorterDuffColorFilter(
                        color,
                        mode ?: AppCompatDrawableManager.DEFAULT_MODE
                    )
                )
        }

    // Members of ResolutionContext itself: appcompat's tint lookup and datatransport's EventInternal builder.

    fun addMetadata(key: String?, value: String?) {
        // autoMetadata lives in parameters and must already hold a map, or this throws; a repeated
        // key overwrites the earlier value.
        val metadata = parameters as HashMap<String?, String?>?
            ?: throw IllegalStateException("Property \"autoMetadata\" has not been set")
        metadata[key] = value
    }

    fun build(): AutoValue_EventInternal {
        // Collects the name of every unset required property, each with a leading space, so one
        // exception lists them all. For example, with only scope and qualifier unset the message
        // is "Missing required properties: encodedPayload uptimeMillis".
        var missing = if (debugTag == null) " transportName" else ""
        if (scope == null) {
            missing += " encodedPayload"
        }
        if (clazz == null) {
            missing += " eventMillis"
        }
        if (qualifier == null) {
            missing += " uptimeMillis"
        }
        if (parameters == null) {
            missing += " autoMetadata"
        }
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        // logger is the one optional property and may be null. The other fields were checked
        // above, so these casts fail only if a field holds a value of the wrong type.
        return AutoValue_EventInternal(
            debugTag as String, logger as Int?, scope as EncodedPayload, clazz as Long,
            qualifier as Long, parameters as HashMap<*, *>
        )
    }

    /**
     * Maps an appcompat drawable resource id to its tint list, or null when no tint applies.
     * Explicit ids are checked first, then the id arrays in scope, parameters and debugTag in that
     * order, so an id found in several arrays gets the first match.
     */
    fun getTintListForDrawableRes(context: Context, resId: Int): ColorStateList? {
        if (resId == R.drawable.abc_edit_text_material) {
            return ContextCompat.getColorStateList(context, R.color.abc_tint_edittext)
        }
        if (resId == 2131230916) {
            return ContextCompat.getColorStateList(context, R.color.abc_tint_switch_track)
        }
        if (resId == R.drawable.abc_switch_thumb_material) {
            val states = arrayOfNulls<IntArray>(3)
            val colors = IntArray(3)
            val thumbColors = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal)
            // A stateful theme list supplies its own disabled and default colors; otherwise the
            // disabled color is derived from the plain theme color and the default is the theme
            // color itself.
            if (thumbColors != null && thumbColors.isStateful) {
                states[0] = ThemeUtils.DISABLED_STATE_SET
                colors[0] = thumbColors.getColorForState(states[0], 0)
                states[1] = ThemeUtils.CHECKED_STATE_SET
                colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
                states[2] = ThemeUtils.EMPTY_STATE_SET
                colors[2] = thumbColors.defaultColor
            } else {
                states[0] = ThemeUtils.DISABLED_STATE_SET
                colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
                states[1] = ThemeUtils.CHECKED_STATE_SET
                colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
                states[2] = ThemeUtils.EMPTY_STATE_SET
                colors[2] = ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
            }
            return ColorStateList(states, colors)
        }
        if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return createButtonColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal))
        }
        if (resId == R.drawable.abc_btn_borderless_material) {
            // Borderless buttons use a transparent base, so pressed and focused show only the
            // highlight.
            return createButtonColorStateList(context, 0)
        }
        if (resId == R.drawable.abc_btn_colored_material) {
            return createButtonColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent))
        }
        // Ids matching either of these two backgrounds skip the array lookups below and get the
        // spinner tint.
        if (resId != 2131230911 && resId != R.drawable.abc_spinner_textfield_background_material) {
            if (arrayContains(scope as IntArray, resId)) {
                return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal)
            }
            if (arrayContains(parameters as IntArray, resId)) {
                return ContextCompat.getColorStateList(context, R.color.abc_tint_default)
            }
            if (arrayContains(debugTag as IntArray, resId)) {
                return ContextCompat.getColorStateList(context, R.color.abc_tint_btn_checkable)
            }
            if (resId == R.drawable.abc_seekbar_thumb_material) {
                return ContextCompat.getColorStateList(context, R.color.abc_tint_seek_thumb)
            }
            // Null tells the caller this drawable gets no tint.
            return null
        }
        return ContextCompat.getColorStateList(context, R.color.abc_tint_spinner)
    }

    // classId 10: the KMM library's NetworkManager (constructor, request execution, error mapping).

    constructor(style: CalendarStyle) {
        // Tags the instance as classId 10 and copies the style's fields into the shared fields
        // under the types the network role reads. parameters wraps two of them in the
        // CacheStrategy that execute() queries for cached responses, and debugTag becomes the
        // logger execute() writes to.
        classId = 10
        logger = style.todayDay as `Format$1`?
        scope = style.rangeFill as `ByteString$Companion`?
        clazz = style.todayYear as `GlideBuilder$1`?
        qualifier = style.year as EmptyStrongMemoryCache?
        parameters = CacheStrategy(style.selectedDay as `Transition$1`?, style.day as Parameters.Builder?)
        debugTag = style.selectedYear as `Option$1`?
    }

        fun getResponseActionFromString(action: String): KMMErrorResponseAction {
            // Uppercasing with Locale.ROOT makes the match case-insensitive without
            // locale-specific case rules, so "hold_required" gives BORROW_FAILED_HOLD_REQUIRED;
            // unknown or empty strings fall through to NONE.
            when (action.uppercase(Locale.ROOT)) {
                "TITLEREQUEST_REQUIRED" -> return KMMErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED
                "HOLD_REQUIRED" -> return KMMErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED
                "HOLD_FAILED_MAX_HOLDS" -> return KMMErrorResponseAction.HOLD_FAILED_MAX_HOLDS
                "EST_RETURN_REQUIRED" -> return KMMErrorResponseAction.BORROW_FAILED_MAX_HOLDS
                "REQUEST_FAILED_MAX_REQUESTS" -> return KMMErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS
                else -> {}
            }
            return KMMErrorResponseAction.NONE
        }

    // Turns an error body into a server response, preferring the request's own error parser.
    fun generateErrorResponse(request: ServerRequest, response: HttpResponse): KMMServerResponse {
        // Any failure on the way ends in the catch below, which returns the original status with
        // an empty message and action NONE. This covers a body that is not a JSON object and an
        // error parser that throws.
        return try {
            val responseBody = response.responseBody
            val value = JSONTokener(responseBody).nextValue()
            if (value !is JSONObject) {
                throw JSONException(
                    "Value $value of type ${value!!::class.qualifiedName} cannot be converted to JSONObject"
                )
            }
            val nameValuePairs = value.nameValuePairs
            val messageValue = nameValuePairs["message"]
            // A non-string message is converted with toString, and a missing one becomes empty.
            var message: String = (if (messageValue is String) messageValue else messageValue?.toString()) ?: ""
            val responseErrorParser = request.responseErrorParser
            // Only a blank message falls back to the first element of the errors array; an empty
            // array leaves it blank. For example, {"errors":[{"message":"Expired"}]} yields
            // "Expired".
            if (message.isBlank() && nameValuePairs.containsKey("errors")) {
                val errors = nameValuePairs["errors"] ?: throw JSONException("No value for errors")
                if (errors !is JSONArray) {
                    CharsKt.typeMismatch("errors", errors, "JSONArray")
                    throw NullPointerException()
                }
                if (errors.values.size > 0) {
                    message = errors.getJSONObject(0).getString("message")
                }
            }
            // A request-specific parser takes precedence and receives the raw body; the message
            // and action worked out above are then not used.
            if (responseErrorParser != null) {
                KMMServerResponse.ErrorWithDataResponse(
                    response.responseStatus,
                    responseErrorParser.invoke(responseBody)
                )
            } else {
                // With no error object the empty string is passed, which maps to NONE.
                val error = nameValuePairs["error"] as? JSONObject
                KMMServerResponse.ErrorResponseKMM(
                    response.responseStatus, message,
                    getResponseActionFromString(if (error != null) error.optString("action") else "")
                )
            }
        } catch (e: Throwable) {
            KMMServerResponse.ErrorResponseKMM(response.responseStatus, "", KMMErrorResponseAction.NONE)
        }
    }

    // Builds the request with the standard client headers and hands any response cached under
    // cacheResponseWithKey to the response handler.
    fun execute(
        method: KMMHttpMethod,
        url: String,
        customHeaders: Map<String, String> = emptyMap(),
        cacheTime: Long = 0L,
        body: Logger = `ServerRequestBody$None`(8, ""),
        parser: Function1<Any?, Any?>,
        responseErrorParser: `RestWebServiceImpl$fetchTermsOfUse$1`? = null,
        cacheResponseWithKey: String = "",
        callback: Function1<Any?, Any?>,
    ) {
        // Custom headers go in first, so any standard header of the same name set below replaces
        // the caller's value; LinkedHashMap keeps insertion order.
        val headers = LinkedHashMap<String, String>()
        headers.putAll(customHeaders)
        // Each platform lookup is wrapped so that a failure sends an empty header value instead of
        // aborting the request.
        headers["User-Agent"] = try {
            WSConstants.USER_AGENT
        } catch (e: Throwable) {
            ""
        }
        headers["ws-api"] = "2.1"
        headers["app"] = "ANDROID"
        headers["app-version"] = "4.86"
        headers["os"] = try {
            WSPlatformConstants.getAppName()
        } catch (e: Throwable) {
            ""
        }
        headers["os-version"] = try {
            Build.VERSION.RELEASE
        } catch (e: Throwable) {
            ""
        }
        headers["hoopla-version"] = "4.86"
        headers["device-model"] = try {
            Build.MODEL
        } catch (e: Throwable) {
            ""
        }
        headers["device-version"] = try {
            Build.DEVICE
        } catch (e: Throwable) {
            ""
        }
        headers["Accept-Language"] = try {
            getICUFormatLocale()
        } catch (e: Throwable) {
            ""
        }
        val framework = Framework.instance
        // Authorization is added only for a valid user whose token is not blank.
        val authToken = if (framework.user.isValid) framework.user.authToken else ""
        if (!authToken.isBlank()) {
            headers["Authorization"] = "Bearer $authToken"
        }
        // On TV platforms none of these four feature headers are sent.
        if (!PlatformUtil.isTVPlatform()) {
            headers["binge-pass-external-enabled"] = "true"
        }
        if (!PlatformUtil.isTVPlatform()) {
            headers["binge-pass-internal-enabled"] = "true"
        }
        if (!PlatformUtil.isTVPlatform()) {
            headers["traditional-manga-enabled"] = "true"
        }
        if (!PlatformUtil.isTVPlatform()) {
            headers["external-promos-enabled"] = "true"
        }
        // Only a string body sets Content-Type, taken from its level property, and supplies body
        // text; any other body sends an empty string.
        val isStringBody = body is `ServerRequestBody$StringBody`
        if (isStringBody) {
            headers["Content-Type"] = body.level as String
        }
        val bodyText = if (isStringBody) (body as `ServerRequestBody$StringBody`).body else ""
        val request = ServerRequest(
            url, method, headers, bodyText, cacheResponseWithKey, cacheTime, parser, responseErrorParser
        )
        // Every path below invokes responseHandler once: with null when no cache key is given or
        // the cache lookup fails, otherwise with the parsed cached data.
        val responseHandler = `OffsetNode$measure$1`(callback, this, request, 18)
        val messageLogger = debugTag as `Option$1`
        if (cacheResponseWithKey.isBlank()) {
            responseHandler.invoke(null)
        } else {
            // Cache misses and parse failures are thrown as KMMException at INFO level and logged
            // at that level; any other exception is logged at ERROR. Both cases yield null.
            val cachedResponse: KMMServerResponse.OkWithDataKMMServerResponse? = try {
                val httpCacheData = (parameters as CacheStrategy).getHttpCacheData(cacheResponseWithKey)
                    ?: throw KMMException("No cached data!", KMMLogLevel.INFO)
                // parser receives the cached data wrapped as a CachedHttpResponse, and a null
                // result counts as a failure.
                val parsed = parser.invoke(CachedHttpResponse(httpCacheData))
                    ?: throw KMMException("Failed to parse cached data!", KMMLogLevel.INFO)
                KMMServerResponse.OkWithDataKMMServerResponse(parsed)
            } catch (e: KMMException) {
                messageLogger.logMessage(
                    "[NetworkManager] executeCachedRequest() - EXCEPTION!!! " + (e.message ?: "UNKNOWN"),
                    e.level
                )
                null
            } catch (e: Throwable) {
                messageLogger.logMessage(
                    "[NetworkManager] executeCachedRequest() - EXCEPTION!!! " + (e.message ?: "Unknown error"),
                    KMMLogLevel.ERROR
                )
                null
            }
            responseHandler.invoke(cachedResponse)
        }
    }


}
