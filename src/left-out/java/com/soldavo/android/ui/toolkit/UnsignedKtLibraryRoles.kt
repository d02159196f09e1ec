/*
 * Holds font-loading, navigation-dialog, HTTP-header, serializer-lookup and clipboard helpers,
 * plus three nullable canvas globals. The abstract UnsignedKt leaves typeface creation from font
 * infos and resource entries to subclasses, and supplies temp-file loaders and a style-matching
 * picker they may call. DialogHost and PopulateVisibleList work through one snapshot list: the
 * latter adds and removes back-stack entries as their lifecycles start and stop, and the former
 * shows one Dialog per listed entry and reports finished transitions back to the DialogNavigator.
 * combineHeaders merges two okhttp header sets. serializerByKTypeImpl tries kotlinx.serialization
 * caches before building a serializer, and toClipEntry packs an AnnotatedString's span styles into
 * Base64 annotations on a plain-text ClipData.
 */
package com.soldavo.android.ui.toolkit

import org.koin.java.KoinJavaComponent
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.StyleableRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidCanvas
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.AndroidFontLoader
import androidx.compose.ui.text.font.AndroidFontResolveInterceptor
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.FontWeightAdjustmentHelperApi31
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.FontResourcesParserCompat
import androidx.core.graphics.ColorUtils
import androidx.core.provider.FontsContractCompat
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.compose.DialogNavigator
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.switchmaterial.SwitchMaterial
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.bean.v4.PromoType
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.theme.Variables
import com.soldavo.android.compose.tv.welcome.ButtonAction
import com.soldavo.android.compose.tv.welcome.EmailPasswordModel
import com.soldavo.android.compose.tv.welcome.EmailPasswordState
import com.soldavo.android.compose.tv.welcome.EmailPasswordViewModel
import com.soldavo.android.compose.tv.welcome.SignInViewModelFactory
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.GenericBrowseFragment
import com.soldavo.android.ui.widget.SemiboldTextView
import java.io.File
import java.io.InputStream
import java.io.Reader
import java.io.StringWriter
import java.net.ProtocolException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import androidx.compose.ui.tooling.animation.UnsupportedComposeAnimation
import com.soldavo.android.image.coil.request.Parameters
import coil.size.Dimension
import com.google.common.base.Ascii
import kotlin.text.CharsKt
import com.soldavo.android.ui.uiutils.UuidKt
import kotlinx.serialization.SerializersCacheKt
import kotlinx.serialization.internal.KTypeWrapper
import kotlinx.serialization.internal.TuplesKt
import com.soldavo.android.webservices.graphql.query.DefaultJDOMFactory
import com.soldavo.android.di.koin.instance.ResolutionContext
import okhttp3.Headers
import okhttp3.Protocol
import okhttp3.internal.http.StatusLine
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KType

/*
 * Library roles R8 merged into ui/toolkit/UnsignedKt.kt (typeface compat, navigation-compose dialog host,
 * okhttp cache header merging, Compose font resolver, kotlinx.serialization lookup, Compose clipboard
 * encoding, canvas globals), cut out of that file and kept as they were; nothing in the app calls them.
 */
abstract class UnsignedKt {
    public abstract var isAppearanceLightStatusBars: Boolean

    public abstract val pageViewName: BusinessAnalyticsViewName

    /**
     * Subclasses supply typeface creation from fetched font infos and from font-family resource
     * entries; both return types are nullable, so callers must handle a typeface that could not be
     * built.
     */
    public abstract fun createFromFontInfo(
        context: Context,
        fonts: Array<FontsContractCompat.FontInfo>?,
        cancellationsignal: Int
    ): Typeface?

    public abstract fun createFromFontFamilyFilesResourceEntry(
        context: Context,
        entry: FontResourcesParserCompat.FontFamilyFilesResourceEntry?,
        resources: Resources?,
        style: Int
    ): Typeface?

    public abstract fun hide()

    public abstract fun show()

    /**
     * The default throws IllegalStateException at once. Only a subclass that overrides it can turn
     * a list of font infos into a typeface this way, and the message limits those subclasses to
     * API 29 and later.
     */
    public open fun createFromFontInfoWithFallback(
        context: Context,
        resources: Int,
        infos: MutableList<FontsContractCompat.FontInfo?>
    ): Typeface? {
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    /**
     * Copies the stream into a temporary file from Dimension.getTempFile and loads the typeface
     * from that path. Returns null when no temp file can be made, when the copy reports failure,
     * or when loading throws a RuntimeException; other exceptions propagate.
     */
    public open fun createFromInputStream(context: Context, stream: InputStream): Typeface? {
        val tmpFile: File = Dimension.getTempFile(context) ?: return null
        return try {
            if (!Dimension.copyToFile(tmpFile, stream)) {
                return null
            }
            // The typeface is built before the finally block runs. The temp file is deleted on
            // every path, including success and the early null return inside the try.
            Typeface.createFromFile(tmpFile.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            tmpFile.delete()
        }
    }

    /**
     * Follows the same temp-file route as createFromInputStream, but the bytes come from the font
     * resource id through Dimension.copyToFile(tmpFile, resources, font). Failure handling and
     * cleanup are the same.
     */
    public open fun createFromResourcesFontFile(
        context: Context,
        resources: Resources,
        font: Int,
        fonts: String?,
        size: Int
    ): Typeface? {
        val tmpFile: File = Dimension.getTempFile(context) ?: return null
        return try {
            if (!Dimension.copyToFile(tmpFile, resources, font)) {
                return null
            }
            Typeface.createFromFile(tmpFile.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            tmpFile.delete()
        }
    }

    /**
     * Picks the info closest to the requested style. Bit 1 of style asks for bold, giving a target
     * weight of 700 instead of 400, and bit 2 asks for italic. Returns null only when infos is
     * empty.
     */
    public open fun findBestInfo(infos: Array<FontsContractCompat.FontInfo>, style: Int): FontsContractCompat.FontInfo? {
        val targetWeight: Int = if (style and 1 == 0) 400 else 700
        val isTargetItalic: Boolean = style and 2 != 0
        var best: FontsContractCompat.FontInfo? = null
        var bestScore: Int = Integer.MAX_VALUE
        for (font: FontsContractCompat.FontInfo in infos) {
            // Weight distance counts double and an italic mismatch adds 1, so weight dominates.
            // For style 3 (bold italic), weight 600 upright scores 100*2+1=201, weight 700 italic
            // scores 0, and weight 400 italic scores 600.
            val score: Int = abs(font.weight - targetWeight) * 2 + (if (font.isItalic == isTargetItalic) 0 else 1)
            // The strict comparison keeps the earliest of equally scored infos.
            if (best == null || bestScore > score) {
                best = font
                bestScore = score
            }
        }
        return best
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    public open fun setAppearanceLightNavigationBars(isLight: Boolean) {
    }

    constructor() {
        // the created map is not kept
        java.util.concurrent.ConcurrentHashMap<Any, Any>()
    }

    constructor(ignored: Int)
}

/**
 * Three process-wide mutable holders for a shared canvas, draw scope and bitmap. All start null,
 * so readers must handle null until something assigns them.
 */
@JvmField
var canvas: AndroidCanvas? = null
@JvmField
var canvasDrawScope: CanvasDrawScope? = null
@JvmField
var imageBitmap: AndroidImageBitmap? = null

/**
 * Shows each dialog destination on the navigator's back stack as a Compose Dialog. The visible
 * list is rebuilt whenever the back stack changes and kept in step with entry lifecycles by
 * PopulateVisibleList. An entry whose dialog leaves composition is reported as transition-complete
 * once no transition for it is still running.
 */
@Composable
fun DialogHost(dialogNavigator: DialogNavigator) {
 // One saveable state holder serves all dialogs, and each entry's saved UI state is keyed by its
 // id.
 val saveableStateHolder = rememberSaveableStateHolder()
 val dialogBackStack = dialogNavigator.state.backStack.collectAsState()
 val inTools = LocalInspectionMode.current
 // Keyed on the back-stack value, so a new snapshot list is made each time the stack changes.
 // Entries below STARTED are left out unless running in inspection mode.
 val dialogs = remember(dialogBackStack.value) {
  SnapshotStateList<NavBackStackEntry>().apply {
   addAll(dialogBackStack.value.filter { inTools || it.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) })
  }
 }
 // Passes the whole back stack as the collection to watch, so the lifecycle of every entry is
 // observed and the list gains or loses each entry as it starts or stops.
 PopulateVisibleList(dialogs = dialogs, transitionsInProgress = dialogBackStack.value)
 val transitionInProgress = dialogNavigator.state.transitionsInProgress.collectAsState()
 val dialogsToDispose = remember { SnapshotStateList<NavBackStackEntry>() }
 for (entry in dialogs) {
  val destination = entry.destination as DialogNavigator.Destination
  val dialogBackStackEntry = entry
  // Remembered per navigator and entry, so the dismiss callback keeps its identity across
  // recompositions. Calling it asks the navigator to dismiss this entry.
  val dialog = remember(dialogNavigator, dialogBackStackEntry) {
   { dialogNavigator.dismiss(entry) }
  }

  Dialog(onDismissRequest = dialog, properties = destination.dialogProperties) {
   // When this dialog leaves composition, its entry is queued for the LaunchedEffect below instead
   // of being completed at once, because a transition may still be running for it.
   DisposableEffect(entry) {
    onDispose {
     dialogsToDispose.add(entry)
    }
   }
   saveableStateHolder.SaveableStateProvider(entry.id) {
    destination.content(entry)
   }
  }
 }
 // Keyed on the in-progress value and on the queue object, whose identity never changes, so only a
 // change in transitions restarts it. Queued entries that are no longer in transition get
 // onTransitionComplete, and the queue is then emptied.
 LaunchedEffect(transitionInProgress.value, dialogsToDispose) {
  dialogsToDispose.forEach { entry ->
   if (!transitionInProgress.value.contains(entry)) {
    dialogNavigator.onTransitionComplete(entry)
   }
  }
  dialogsToDispose.clear()
 }
}

/**
 * Watches the lifecycle of each entry in transitionsInProgress and edits dialogs to match:
 * ON_START adds the entry if it is absent, and ON_STOP or ON_DESTROY removes it. One
 * DisposableEffect per entry, keyed on its lifecycle, registers the observer and unregisters it
 * when the entry drops out of the collection.
 */
@Composable
fun PopulateVisibleList(
 dialogs: SnapshotStateList<NavBackStackEntry>,
 transitionsInProgress: Collection<NavBackStackEntry>
) {
 val isInspectionMode = LocalInspectionMode.current
 transitionsInProgress.forEach { entry ->
  DisposableEffect(entry.lifecycle) {
   val observer = LifecycleEventObserver { _, event ->
    if (isInspectionMode && event == Lifecycle.Event.ON_RESUME) {
     if (dialogs.contains(entry)) {
      dialogs.remove(entry)
     }
     dialogs.add(entry)
    }
    // The contains check keeps an entry that starts again from being added a second time.
    if (event == Lifecycle.Event.ON_START && !dialogs.contains(entry)) {
     dialogs.add(entry)
    }
    if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
     dialogs.remove(entry)
    }
   }

   // addObserver replays lifecycle events up to the current state, so an entry that is already
   // started is added straight away.
   entry.lifecycle.addObserver(observer)
   onDispose {
    entry.lifecycle.removeObserver(observer)
   }
  }
 }
}

/**
 * Builds the merged header set. Every header kept from networkHeaders comes first, in its original
 * order, and the end-to-end headers of cacheHeaders are appended after them. Content-Length,
 * Content-Encoding and Content-Type are only ever taken from networkHeaders.
 */
public fun combineHeaders(networkHeaders: Headers, cacheHeaders: Headers): Headers {
 val result: Headers.Builder = Headers.Builder()
 var i = 0
 val size = networkHeaders.size
 while (i < size) {
  val fieldName = networkHeaders.name(i)
  val value = networkHeaders.value(i)
  // A network header is dropped in two cases: it is a Warning whose value starts with 1, or it is
  // an end-to-end header, other than the three content headers, that cacheHeaders also carries,
  // because the cache copy is appended later. Example, if isEndToEnd accepts ETag: network ETag a
  // and cache ETag b yield only ETag b. A network Content-Type is always kept.
  if ("Warning".equals(fieldName, ignoreCase = true) && networkHeaders.value(i).startsWith("1") || !"Content-Length"
      .equals(fieldName, ignoreCase = true) && !"Content-Encoding".equals(fieldName, ignoreCase = true) && !"Content-Type"
      .equals(fieldName, ignoreCase = true) && isEndToEnd(fieldName) && cacheHeaders[fieldName] != null) {
   i++
  } else {
   // addUnsafeNonAscii accepts non-ASCII characters in values, so values pass through exactly as
   // received.
   result.addUnsafeNonAscii(fieldName, value)
   i++
  }
 }
 val cacheSize = cacheHeaders.size
 i = 0
 // Every end-to-end cache header except the three content headers is appended, including headers
 // absent from networkHeaders; repeated names within cacheHeaders are all kept.
 while (i < cacheSize) {
  val fieldName = cacheHeaders.name(i)
  if (!"Content-Length".equals(fieldName, ignoreCase = true) && !"Content-Encoding".equals(fieldName, ignoreCase = true) && !"Content-Type"
      .equals(fieldName, ignoreCase = true) && isEndToEnd(fieldName)) {
   result.addUnsafeNonAscii(fieldName, cacheHeaders.value(i))
  }
  i++
 }
 return result.build()
}

 /**
  * Returns null when UnsupportedComposeAnimation.apiAvailable is false, so callers must handle a
  * missing animation object.
  */
 fun create(): UnsupportedComposeAnimation? {
 return if (UnsupportedComposeAnimation.apiAvailable) UnsupportedComposeAnimation() else null
}

/**
 * Builds a Compose FontFamilyResolverImpl that loads fonts through this context and passes a
 * font-weight adjustment to its resolve interceptor.
 */
fun Context.createFontFamilyResolver(): FontFamilyResolverImpl {
 val androidFontLoader = AndroidFontLoader(this)
 val resolveInterceptor = AndroidFontResolveInterceptor(
  if (Build.VERSION.SDK_INT >= 31) {
   FontWeightAdjustmentHelperApi31
    .fontWeightAdjustment(this)
  } else {
   0
  }
 )
 return FontFamilyResolverImpl(androidFontLoader, resolveInterceptor)
}

/**
 * Looks up a serializer for a KType, first in one of four caches and then by building one from the
 * root class. Which cache is used depends on whether the type has type arguments and whether it is
 * marked nullable. An interface with no registered serializer falls back to PolymorphicSerializer;
 * otherwise the result is null. The type must be a KTypeWrapper, or the cast throws
 * ClassCastException.
 */
public fun DefaultJDOMFactory.serializerByKTypeImpl(type: KType, failOnMissingTypeArgSerializer: Boolean): KSerializer<*>? {
 val rootClass = TuplesKt.kclass(type)
 val typeWrapper = type as KTypeWrapper
 val isMarkedNullable = typeWrapper.isMarkedNullable
 val arguments = typeWrapper.arguments
 val typeArguments = ArrayList<KType>(arguments.size)
 val iterator = arguments.iterator()
 // Each type argument is collected in order. A star projection, which has no type, throws
 // NullPointerException.
 while (iterator.hasNext()) {
  val argumentType = iterator.next().type ?: throw NullPointerException()
  typeArguments.add(argumentType)
 }
 // A cache hit is returned as is and skips the nullable wrapping done at the end; nullable types
 // read from the nullable caches.
 val cachedSerializer: KSerializer<*>? = if (typeArguments.isEmpty()) {
  if (!isMarkedNullable) {
   SerializersCacheKt.SERIALIZERS_CACHE.get(rootClass)
  } else {
   SerializersCacheKt.SERIALIZERS_CACHE_NULLABLE.get(rootClass)
  }
 } else {
  if (!isMarkedNullable) {
   // The parametrized caches return a Result. getOrNull turns a failed lookup into null, so the
   // code falls through to building a serializer.
   SerializersCacheKt.PARAMETRIZED_SERIALIZERS_CACHE.get(rootClass, typeArguments).getOrNull()
  } else {
   SerializersCacheKt.PARAMETRIZED_SERIALIZERS_CACHE_NULLABLE.get(rootClass, typeArguments).getOrNull()
  }
 }
 if (cachedSerializer != null) {
  return cachedSerializer
 }
 val result: KSerializer<*>? = if (typeArguments.isEmpty()) {
  ResultKt.serializerOrNull(rootClass)
   ?: if (TuplesKt.isInterface(rootClass)) PolymorphicSerializer(rootClass) else null
 } else {
  // If serializers for the type arguments cannot all be obtained, the whole lookup returns null;
  // failOnMissingTypeArgSerializer is passed to that helper unchanged.
  val serializers = ResultKt.serializersForParameters(this, typeArguments, failOnMissingTypeArgSerializer) ?: return null
  // The lambda supplies the first type argument's classifier; for a type List<Int>, that is
  // Int::class.
  ResultKt.parametrizedSerializerOrNull(rootClass, serializers) { typeArguments[0].classifier }
   ?: if (TuplesKt.isInterface(rootClass)) PolymorphicSerializer(rootClass) else null
 }
 return if (result != null) {
  // Only freshly built serializers reach this point. For a type marked nullable, they are wrapped
  // by Dimension.getNullable; a null result stays null.
  if (isMarkedNullable) Dimension.getNullable(result) else result
 } else {
  null
 }
}

/**
 * Turns this AnnotatedString into a plain-text ClipEntry. Text without span styles is used as is.
 * Otherwise each span style is encoded into a Parcel, Base64-encoded and attached over its range
 * as an Annotation keyed androidx.compose.text.SpanStyle, so the styling travels inside the clip's
 * CharSequence.
 */
fun AnnotatedString.toClipEntry(): ClipEntry {
 val spanStyles = spanStylesOrNull ?: emptyList()
 val plainText: CharSequence = if (spanStyles.isEmpty()) {
  text
 } else {
  // each span style is written to a parcel and attached to its range as a Base64 annotation
  SpannableString(text).apply {
   // encodeHelper acts only as a carrier: its entries field holds the current Parcel, which is
   // cast back to Parcel for each raw write.
   val encodeHelper = Parameters.Builder(6, false)
   encodeHelper.entries = Parcel.obtain()
   for (i in spanStyles.indices) {
    val range = spanStyles[i]
    val spanStyle = range.item
    (encodeHelper.entries as Parcel).recycle()
    // The previous Parcel is recycled and a new one obtained for every span, so each annotation
    // holds only that span's fields. The Parcel obtained before the loop is recycled unused on the
    // first pass, and the last one is recycled after the loop.
    encodeHelper.entries = Parcel.obtain()
    // Each field that is set writes a one-byte tag, 1 to 12 in this fixed order, followed by its
    // value; unset fields write nothing. Example: a span with only a colour and FontWeight(700)
    // writes tag 1, the colour as a long, tag 3, then the int 700.
    if (spanStyle.textForegroundStyle.color != Color.Unspecified) {
     encodeHelper.encode(1.toByte())
     (encodeHelper.entries as Parcel).writeLong(spanStyle.textForegroundStyle.color.value.toLong())
    }
    val fontSize = spanStyle.fontSize
    if (fontSize != TextUnit.Unspecified) {
     encodeHelper.encode(2.toByte())
     encodeHelper.encode(fontSize)
    }
    val fontWeight = spanStyle.fontWeight
    if (fontWeight != null) {
     encodeHelper.encode(3.toByte())
     (encodeHelper.entries as Parcel).writeInt(fontWeight.weight)
    }
    val fontStyle = spanStyle.fontStyle
    if (fontStyle != null) {
     encodeHelper.encode(4.toByte())
     val value = fontStyle.value
     // Only a value of exactly 1 is written as byte 1; 0 and every other value are written as 0.
     encodeHelper.encode(if (value == 0 || value != 1) 0.toByte() else 1.toByte())
    }
    val fontSynthesis = spanStyle.fontSynthesis
    if (fontSynthesis != null) {
     encodeHelper.encode(5.toByte())
     val value = fontSynthesis.value
     // Maps the synthesis value to a code: 0 becomes 0, 65535 becomes 1, 1 becomes 2, 2 becomes 3,
     // and any other value becomes 0, so an unlisted value is written the same as 0.
     val encodedSynthesis = if (value == 0) {
      0
     } else if (value == 65535) {
      1
     } else if (value == 1) {
      2
     } else if (value == 2) {
      3
     } else {
      0
     }
     encodeHelper.encode(encodedSynthesis.toByte())
    }
    val fontFeatureSettings = spanStyle.fontFeatureSettings
    if (fontFeatureSettings != null) {
     encodeHelper.encode(6.toByte())
     (encodeHelper.entries as Parcel).writeString(fontFeatureSettings)
    }
    val letterSpacing = spanStyle.letterSpacing
    if (letterSpacing != TextUnit.Unspecified) {
     encodeHelper.encode(7.toByte())
     encodeHelper.encode(letterSpacing)
    }
    val baselineShift = spanStyle.baselineShift
    if (baselineShift != null) {
     encodeHelper.encode(8.toByte())
     encodeHelper.encode(baselineShift.multiplier)
    }
    val textGeometricTransform = spanStyle.textGeometricTransform
    if (textGeometricTransform != null) {
     encodeHelper.encode(9.toByte())
     encodeHelper.encode(textGeometricTransform.scaleX)
     encodeHelper.encode(textGeometricTransform.skewX)
    }
    val background = spanStyle.background
    if (background != Color.Unspecified) {
     encodeHelper.encode(10.toByte())
     (encodeHelper.entries as Parcel).writeLong(background.value.toLong())
    }
    val textDecoration = spanStyle.textDecoration
    if (textDecoration != null) {
     encodeHelper.encode(11.toByte())
     (encodeHelper.entries as Parcel).writeInt(textDecoration.mask)
    }
    val shadow = spanStyle.shadow
    if (shadow != null) {
     encodeHelper.encode(12.toByte())
     (encodeHelper.entries as Parcel).writeLong(shadow.color.value.toLong())
     encodeHelper.encode(shadow.offset.x)
     encodeHelper.encode(shadow.offset.y)
     encodeHelper.encode(shadow.blurRadius)
    }
    // Flag 0 is Base64.DEFAULT, whose output inserts line breaks in long encodings. marshall
    // yields the Parcel's raw bytes.
    val encoded = Base64.encodeToString((encodeHelper.entries as Parcel).marshall(), 0)
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the annotation from spreading onto text inserted at either
    // end of the range.
    setSpan(
     Annotation("androidx.compose.text.SpanStyle", encoded),
     range.start,
     range.end,
     Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
   }
   (encodeHelper.entries as Parcel).recycle()
  }
 }
 // ClipData.newPlainText sets the text/plain MIME type even when annotations are present, so
 // receivers that ignore spans still get the bare text.
 val clipData = ClipData.newPlainText("plain text", plainText)
 return ClipEntry(clipData)
}
