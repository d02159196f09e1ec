/*
 * Plays one of four roles chosen by its constructor and reuses five untyped fields whose meaning
 * changes with the role. Each method casts those fields to what its own constructor stored, so it
 * throws ClassCastException on an instance built for another role. The Paint role maps integer
 * codes for cap, join, style, blend mode and filter quality onto a Paint. The decoder role pairs
 * decodeElementIndex, which picks the next argument present in a Bundle, with internalDecodeValue,
 * which reads that argument through its NavType. The referrer role must reach state 2 through
 * startConnection before getInstallReferrer succeeds.
 */
package com.soldavo.android.image.picasso

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import kotlin.math.round
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.ColorKt
import androidx.navigation.serialization.InternalNavType
import androidx.savedstate.SavedStateRegistryController
import coil.memory.EmptyStrongMemoryCache
import coil.request.RequestService
import com.android.installreferrer.api.InstallReferrerClientImpl
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.common.base.Ascii
import kotlin.Pair
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModuleKt
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy
import java.util.LinkedHashMap
import com.squareup.picasso.Dispatcher
import androidx.core.os.bundleOf

// Members moved verbatim out of RequestHandler.Result (src/pending/java/com/soldavo/android/image/picasso/
// RequestHandler.kt). They are library internals the shrinker merged into that class: compose-ui's
// AndroidPaint (classId 1), navigation's NavBackStackEntryState (classId 2) and saved-state bundle
// decoder (classId 3), and installreferrer's InstallReferrerClientImpl (classId 4). No classId the app
// constructs reaches them.

class RequestHandlerLibraryRoles {

        private var classId: Int = 0
        /**
         * Holds a different integer per role: the last blend mode applied (Paint), the destination
         * id (navigation entry state), the index of the last matched descriptor element (decoder),
         * or the connection state (referrer client).
         */
        private var exifOrientation: Int = 0
        /**
         * The object each role works on: the Paint, the entry id, the RequestService wrapping the
         * argument Bundle and NavType map, or the application Context.
         */
        private var loadedFrom: Any? = null
        private var bitmap: Any? = null
        private var source: Any? = null

        /**
         * Starts disconnected at state 0 and keeps the application context rather than the Context
         * passed in.
         */
        constructor(context: Context) {
            classId = 4
            exifOrientation = 0
            loadedFrom = context.applicationContext
        }

        /**
         * Scans forward from the element after the last one returned and answers the first index
         * whose name is a key in the argument Bundle, skipping absent ones. It also records that
         * name for internalDecodeValue. Example: elements a, b, c with a and c present return 0,
         * then 2, then -1. The end returns -1 without moving exifOrientation, so later calls keep
         * returning -1.
         */
        fun decodeElementIndex(descriptor: SerialDescriptor): Int {
            var index = exifOrientation
            while (true) {
                index++
                if (index >= descriptor.elementsCount) {
                    return -1
                }
                val elementName = descriptor.getElementName(index)
                val service = loadedFrom as RequestService
                if ((service.systemCallbacks as Bundle).containsKey(elementName)) {
                    exifOrientation = index
                    bitmap = elementName
                    return index
                }
            }
        }

        /**
         * A value-class descriptor is read under the name of its element 0. Resetting the index to
         * 0 makes the next decodeElementIndex start at element 1. Other descriptors leave the
         * decoder state as it was.
         */
        fun decodeInline(descriptor: SerialDescriptor): RequestHandlerLibraryRoles {
            if (InternalNavType.isValueClass(descriptor)) {
                bitmap = descriptor.getElementName(0)
                exifOrientation = 0
            }
            return this
        }

        /**
         * Needs state 2 plus a service in bitmap and a connection in source; anything else throws
         * IllegalStateException before any remote call.
         */
        @Throws(RemoteException::class)
        fun getInstallReferrer(): EmptyStrongMemoryCache {
            if (exifOrientation != 2 || (bitmap as IGetInstallReferrerService?) == null
                || (source as InstallReferrerClientImpl.InstallReferrerServiceConnection?) == null
            ) {
                throw IllegalStateException("Service not connected. Please start a connection before using the service.")
            }
            val bundle = Bundle()
            bundle.putString("package_name", (loadedFrom as Context).packageName)
            try {
                return EmptyStrongMemoryCache((bitmap as IGetInstallReferrerService.Stub.Proxy).c(bundle))
            } catch (e: RemoteException) {
                // A failed remote call drops the state to 0, so later calls throw
                // IllegalStateException until startConnection connects again.
                exifOrientation = 0
                throw e
            }
        }

        /**
         * Returns 0 for BUTT, 1 for ROUND and 2 for SQUARE, the inverse of setStrokeCap_BeK7IIE;
         * any other cap reads as 0.
         */
        fun getStrokeCap_KaPHkGw(): Int {
            return when ((loadedFrom as Paint).strokeCap) {
                Paint.Cap.BUTT -> 0
                Paint.Cap.ROUND -> 1
                Paint.Cap.SQUARE -> 2
                else -> 0
            }
        }

        /**
         * Returns MITER as 0, ROUND as 1 and BEVEL as 2, the inverse of setStrokeJoin_Ww9F2mQ.
         */
        fun getStrokeJoin_LxFBmk8(): Int {
            return when ((loadedFrom as Paint).strokeJoin) {
                Paint.Join.MITER -> 0
                Paint.Join.BEVEL -> 2
                Paint.Join.ROUND -> 1
                else -> 0
            }
        }

        /**
         * Reads the argument named by the last decodeElementIndex or decodeInline call: the
         * NavType registered for that name pulls the value out of the Bundle. A name with no
         * NavType, or a null value, throws IllegalStateException, so this suits only non-nullable
         * arguments.
         */
        fun internalDecodeValue(): Any {
            val key = bitmap as String
            val service = loadedFrom as RequestService
            val type = (service.hardwareBitmapService as LinkedHashMap<String, NavType<*>>)[key]
            val value = if (type != null) {
                type.get(service.systemCallbacks as Bundle, key)
            } else {
                null
            }
            if (value == null) {
                throw IllegalStateException("Unexpected null value for non-nullable argument " + (bitmap as String))
            }
            return value
        }

        /**
         * Scales the 0..1 alpha to 0..255 with round, which sends ties to the even neighbour: 0.5f
         * gives 127.5, stored as 128, and 1.0f gives 255.
         */
        fun setAlpha(alpha: Float) {
            (loadedFrom as Paint).alpha = round(alpha * 255.0f).toInt()
        }

        /**
         * Skips the Paint update when the code equals the one last applied, so a first call with
         * the constructor's initial 3 changes nothing. API 29 and later take a native BlendMode;
         * older releases fall back to a PorterDuff xfermode.
         */
        fun setBlendMode_s9anfk8(blendMode: Int) {
            if (!ColorKt.equals_impl0(exifOrientation, blendMode)) {
                exifOrientation = blendMode
                val paint = loadedFrom as Paint
                if (Build.VERSION.SDK_INT >= 29) {
                    paint.setBlendMode(ColorKt.toAndroidBlendMode_s9anfk8(blendMode))
                } else {
                    paint.setXfermode(PorterDuffXfermode(ColorKt.toPorterDuffMode_s9anfk8(blendMode)))
                }
            }
        }

        fun setColor_8_81llA(color: Long) {
            (loadedFrom as Paint).color = ColorKt.toArgb_8_81llA(color)
        }

        /**
         * Keeps the Compose filter in source and hands its native ColorFilter to the Paint; null
         * clears the Paint's filter.
         */
        fun setColorFilter(colorFilter: BlendModeColorFilter?) {
            source = colorFilter
            val filter: ColorFilter? = colorFilter?.nativeColorFilter
            (loadedFrom as Paint).setColorFilter(filter)
        }

        fun setFilterQuality_vDHp3xo(quality: Int) {
            (loadedFrom as Paint).isFilterBitmap = !ColorKt.`equals_impl0$2`(quality, 0)
        }

        fun setShader(shader: Shader?) {
            bitmap = shader
            (loadedFrom as Paint).setShader(shader)
        }

        fun setStrokeCap_BeK7IIE(cap: Int) {
            val strokeCap = if (ColorKt.`equals_impl0$3`(cap, 2)) Paint.Cap.SQUARE
            else if (ColorKt.`equals_impl0$3`(cap, 1)) Paint.Cap.ROUND
            else if (ColorKt.`equals_impl0$3`(cap, 0)) Paint.Cap.BUTT else Paint.Cap.BUTT
            (loadedFrom as Paint).strokeCap = strokeCap
        }

        fun setStrokeJoin_Ww9F2mQ(join: Int) {
            val strokeJoin = if (ColorKt.`equals_impl0$4`(join, 0)) Paint.Join.MITER
            else if (ColorKt.`equals_impl0$4`(join, 2)) Paint.Join.BEVEL
            else if (ColorKt.`equals_impl0$4`(join, 1)) Paint.Join.ROUND else Paint.Join.MITER
            (loadedFrom as Paint).strokeJoin = strokeJoin
        }

        fun setStrokeWidth(width: Float) {
            (loadedFrom as Paint).strokeWidth = width
        }

        fun setStyle_k9PVt8s(style: Int) {
            (loadedFrom as Paint).style = if (style == 1) Paint.Style.STROKE else Paint.Style.FILL
        }

        /**
         * Reports every outcome through strategy. It reports 0 at once when already connected and
         * 3 when the state is 1 or 3; otherwise it tries to bind. Failed paths reset the state to
         * 0 and report 1 (bindService false), 2 (no usable service or version) or 4
         * (SecurityException). A successful bindService call returns without reporting, leaving
         * the result to the connection, which holds this client and strategy.
         */
        fun startConnection(strategy: CacheStrategy) {
            val state = exifOrientation
            if (state == 2 && (bitmap as IGetInstallReferrerService?) != null
                && (source as InstallReferrerClientImpl.InstallReferrerServiceConnection?) != null
            ) {
                strategy.onInstallReferrerSetupFinished(0)
                return
            }
            if (state == 1) {
                strategy.onInstallReferrerSetupFinished(3)
                return
            }
            if (state == 3) {
                strategy.onInstallReferrerSetupFinished(3)
                return
            }
            val intent = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
            intent.component = ComponentName(
                "com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService"
            )
            val context = loadedFrom as Context
            val list: List<ResolveInfo>? = context.packageManager.queryIntentServices(intent, 0)
            if (list != null && list.isNotEmpty()) {
                val serviceInfo: ServiceInfo? = list[0].serviceInfo
                if (serviceInfo != null) {
                    val packageName: String? = serviceInfo.packageName
                    val name: String? = serviceInfo.name
                    // Only the first resolved service is checked; it must come from
                    // com.android.vending and have a name, and a missing package counts as too
                    // old.
                    if ("com.android.vending" == packageName && name != null) {
                        val packageManager = context.packageManager
                        // The referrer service needs a recent enough Play Store
                        val supported = try {
                            packageManager.getPackageInfo("com.android.vending", 128).versionCode >= 80837300
                        } catch (e: PackageManager.NameNotFoundException) {
                            false
                        }
                        if (supported) {
                            // The connection is stored in source before binding, so it is already
                            // in place when getInstallReferrer checks for it.
                            val intent2 = Intent(intent)
                            val connection = InstallReferrerClientImpl.InstallReferrerServiceConnection(this, strategy)
                            source = connection
                            val bindService = try {
                                context.bindService(intent2, connection, 1)
                            } catch (e: SecurityException) {
                                exifOrientation = 0
                                strategy.onInstallReferrerSetupFinished(4)
                                return
                            }
                            if (bindService) {
                                return
                            }
                            exifOrientation = 0
                            strategy.onInstallReferrerSetupFinished(1)
                            return
                        }
                    }
                    exifOrientation = 0
                    strategy.onInstallReferrerSetupFinished(2)
                    return
                }
            }
            exifOrientation = 0
            strategy.onInstallReferrerSetupFinished(2)
        }

        /**
         * Index -1 makes the first decodeElementIndex try element 0. The Bundle and the
         * argument-type map are read back later as the RequestService's systemCallbacks and
         * hardwareBitmapService.
         */
        constructor(bundle: Bundle?, map: LinkedHashMap<*, *>?) {
            classId = 3
            exifOrientation = -1
            bitmap = ""
            source = SerializersModuleKt.EmptySerializersModule
            loadedFrom = RequestService(5, bundle, map)
        }

        /**
         * Captures a live back-stack entry: its id, the given destination id, its arguments, and a
         * new Bundle that the entry's saved-state controller fills through performSave.
         */
        constructor(entry: NavBackStackEntry, destinationId: Int) {
            classId = 2
            loadedFrom = entry.id
            exifOrientation = destinationId
            val impl: Dispatcher = entry.impl
            bitmap = impl.`getArguments$navigation_common_release`()
            val bundle = bundleOf(*arrayOf<Pair<String, Any?>>())
            source = bundle
            (impl.handler as SavedStateRegistryController).performSave(bundle)
        }

        constructor(paint: Paint?) {
            classId = 1
            loadedFrom = paint
            exifOrientation = 3
        }

        constructor(state: Bundle) {
            classId = 2
            loadedFrom = Ascii.getString_impl(state, "nav-entry-state:id")
            exifOrientation = Ascii.getInt_impl(state, "nav-entry-state:destination-id")
            bitmap = Ascii.getSavedState_impl(state, "nav-entry-state:args")
            source = Ascii.getSavedState_impl(state, "nav-entry-state:saved-state")
        }

        companion object {
            /**
             * Ignores descriptor, index and deserializer and returns whatever internalDecodeValue
             * reads for the current element name.
             */
            @JvmStatic
            fun `decodeSerializableElement$default`(
                result: RequestHandlerLibraryRoles,
                descriptor: SerialDescriptor,
                index: Int,
                deserializer: KSerializer<*>
            ): Any {
                return result.internalDecodeValue()
            }
        }


}
