/*
 * Collects loose helpers for a TV sign-in screen, Android filter widgets, dialog theming, HTTP
 * status lines and numeric conversions. On the sign-in screen, EmailPasswordView gets an
 * EmailPasswordViewModel, collects its state flow and shows LoadedView, ErrorView or LoadingView;
 * LoadedView keeps the typed email and password locally and hands them to the view model. The
 * filter builders build views from a Filter and write the user's choice back into that same
 * object's selectedIndex or expanded before calling the applyFilters callback. The theme helpers
 * chain together: createThemedDialogContext and createThemedDialogStyle call getThemeResource and
 * getRouterThemeId, which uses isLightTheme and getControllerColor, which in turn calls
 * getThemeColor.
 */
package com.soldavo.android.ui.toolkit

import org.koin.java.KoinJavaComponent

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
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
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.switchmaterial.SwitchMaterial
import com.soldavo.android.R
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
import com.soldavo.android.compose.tv.welcome.`EmailPasswordState$Error`
import com.soldavo.android.compose.tv.welcome.`EmailPasswordState$Loaded`
import com.soldavo.android.compose.tv.welcome.`EmailPasswordState$Loading`
import com.soldavo.android.compose.tv.welcome.`ButtonAction$Show`
import com.soldavo.android.compose.tv.welcome.EmailPasswordViewModel
import com.soldavo.android.compose.tv.welcome.SignInViewModelFactory
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.GenericBrowseFragment
import com.soldavo.android.ui.widget.SemiboldTextView
import java.io.File
import java.io.Reader
import java.io.StringWriter
import java.net.ProtocolException
import com.google.common.base.Ascii
import com.soldavo.android.compose.tv.common.components.SecondaryButton
import com.soldavo.android.compose.tv.LoadingView
import com.soldavo.android.util.OpenSansTypeface
import okhttp3.Protocol
import okhttp3.internal.http.StatusLine
import kotlin.math.max
import kotlin.math.min

@Composable
fun AuthWarning() {
 val context = LocalContext.current
 // Top alignment keeps the 14 dp icon level with the first line of the warning text when that text
 // wraps.
 Row(verticalAlignment = Alignment.Top, modifier = Modifier.padding(top = 12.dp)) {
  Image(
   painter = painterResource(id = R.drawable.warning),
   contentDescription = "",
   modifier = Modifier.padding(end = 4.dp).width(14.dp).height(14.dp),
   contentScale = ContentScale.FillBounds
  )
  Text(
   text = context.getString(R.string.incorrect_password), style = TextStyle(
    color = Variables.ColorsTextTextRed,
    fontSize = Variables.FontSIzesLabelMedium,
    fontWeight = FontWeight(500),
    textAlign = TextAlign.Center,
    lineHeight = 33.6.sp
   )
  )
 }

}

@Composable
fun EmailPasswordView(navController: NavController) {
 // The factory is built from the framework instance that Koin resolves. The cast repeats the type
 // already given to get.
 val factory = SignInViewModelFactory((KoinJavaComponent.get<ComposeTvFrameworkImpl>(ComposeTvFrameworkImpl::class.java) as ComposeTvFrameworkImpl
     ), 3)

 // A ViewModelStoreOwner is required. Without one there is nowhere to scope the view model, so the
 // composable fails at once rather than creating an unscoped instance.
 val viewModelStoreOwner = LocalViewModelStoreOwner.current
     ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
 // Owners that supply default creation extras pass them on to the factory. Any other owner gets
 // CreationExtras.Empty.
 val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
  viewModelStoreOwner.defaultViewModelCreationExtras
 } else {
  CreationExtras.Empty
 }
 val viewModel : EmailPasswordViewModel =
     viewModel(EmailPasswordViewModel::class, viewModelStoreOwner, factory = factory, extras = extras)
 // collectAsState subscribes to the flow, so each new state emitted by the view model recomposes
 // this function and re-runs the when below.
 val state = viewModel.stateFlow.collectAsState().value
 when(state) {
  is `EmailPasswordState$Loaded` -> LoadedView(viewModel = viewModel, model = state.model, navController = navController)
  is `EmailPasswordState$Error` -> ErrorView(
   headerId = state.header,
   messageId = state.message, model = viewModel
  )

  // Loading is a singleton object, so it is matched by equality with its INSTANCE rather than by a
  // type check.
  `EmailPasswordState$Loading`.INSTANCE -> LoadingView()
 }
}
@Composable
fun ErrorView(
 headerId : Int,
 messageId : Int,
 model: EmailPasswordViewModel
) {
 // headerId and messageId are string resource ids chosen by the view model, so this screen shows
 // whatever error text the state carries.
 val context = LocalContext.current
 val primaryTextColor = Variables.ColorsTextText1
 Column(verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.Top), horizontalAlignment = Alignment.Start,
  modifier = Modifier.padding(start = 264.dp, top = 189.5.dp)){
  Text(modifier = Modifier.width(432.dp),
   text = context.getString(headerId ),
   color = primaryTextColor,
   fontSize = Variables.FontSIzesDisplayMedium,
   fontWeight = Variables.BoldWeight)
  Text(modifier = Modifier.width(432.dp),
   text = context.getString(messageId),
   color = primaryTextColor,
   fontSize = Variables.FontSIzesTextExtraLarge)

  // The focus requester and text colour are remembered so they survive recomposition. The focus
  // callback flips the colour to black while the button has focus and back to the primary text
  // colour otherwise.
  val secondaryButtonFocusRequester = remember { FocusRequester() }
  val secondaryButtonTextColor = remember { mutableStateOf(primaryTextColor) }
  // The button's action goes back to the view model, which decides the next state, for example a
  // new Loaded state.
  SecondaryButton(
   context.getString(R.string.error_screen_button),
   Modifier.focusRequester(secondaryButtonFocusRequester)
    .onFocusChanged { secondaryButtonTextColor.value = if (it.isFocused) Color.Black else primaryTextColor },
   { model.onErrorPageButtonPressed() }
  )
 }

}
@Composable
fun LoadedView(model: EmailPasswordModel,
               viewModel: EmailPasswordViewModel,
               navController: NavController){
 val context = LocalContext.current
 // Both inputs live only in this composable's remembered state. The view model sees them only when
 // the sign-in button is pressed.
 val emailContent = remember { mutableStateOf("") }
 val passwordContent = remember { mutableStateOf("") }
 // One colour set is shared by the email and password fields so they look the same. The indicator
 // colours are transparent because each field draws its own white rounded border instead.
 val textFieldColors = TextFieldDefaults.colors(
  focusedTextColor = Variables.ColorsTextTextWhite1,
  unfocusedTextColor = Variables.ColorsTextTextWhite4,
  disabledTextColor = Variables.ColorsTextTextWhite1,
  focusedContainerColor = Variables.ColorsSurfacesPrimaryTransparentWhite3,
  unfocusedContainerColor = Variables.ColorsSurfacesPrimaryTransparentWhite3,
  cursorColor = Variables.ColorsTextTextWhite1,
  focusedIndicatorColor = Color.Transparent,
  unfocusedIndicatorColor = Color.Transparent,
  focusedLabelColor = Variables.ColorsTextTextWhite1,
  unfocusedLabelColor = Variables.ColorsTextTextWhite4,
  disabledLabelColor = Variables.ColorsTextTextWhite4,
  errorLabelColor = Variables.ColorsTextTextWhite1,
  focusedPlaceholderColor = Variables.ColorsTextTextWhite4,
  unfocusedPlaceholderColor = Variables.ColorsTextTextWhite4,
  focusedSupportingTextColor = Variables.ColorsTextTextWhite4,
  unfocusedSupportingTextColor = Variables.ColorsTextTextWhite4
 )
 Column (modifier = Modifier.padding(start = 300.dp, top = 60.dp),
  horizontalAlignment = Alignment.CenterHorizontally){
  Text(
   text = context.getString(R.string.sign_in_header_email),
   style = TextStyle(
    color = Variables.ColorsTextText1,
    fontSize = Variables.FontSIzesDisplayExtraLarge,
    fontWeight = Variables.BoldWeight,
    textAlign = TextAlign.Center,
    lineHeight = 44.sp
   )
  )
  Spacer(modifier = Modifier.padding(top = 83.dp))
  Text(
   text = context.getString(R.string.email_header),
   modifier = Modifier.width(384.dp).padding(start= 10.dp, bottom = 8.dp),
   style = TextStyle(
    color = Variables.ColorsTextTextWhite1,
    fontSize = Variables.FontSIzesTitleLarge,
    fontWeight = Variables.RegularWeight,
    lineHeight = 30.8.sp
   )
  )
  // The width of 432 dp with 24 dp of horizontal padding on each side leaves 384 dp for the
  // bordered area, which matches the width of the label above it.
  TextField(
   value = emailContent.value,
   onValueChange = {emailContent.value = it},
   modifier = Modifier.width(432.dp).height(52.dp).padding(horizontal = 24.dp, vertical = 2.dp)
    .border(1.dp, Color.White, RoundedCornerShape(80.dp)),
   textStyle = TextStyle(
    color = Variables.ColorsTextTextWhite1,
    fontSize = Variables.FontSIzesLabelMedium,
    fontWeight = FontWeight(500),
    lineHeight = 33.6.sp
   ),
   placeholder = { Text(text = context.getString(R.string.email_header)) },
   keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
   shape = RoundedCornerShape(40.dp),
   colors = textFieldColors
  )
  Spacer(modifier = Modifier.padding(top = 16.dp))
  Text(
   text = context.getString(R.string.password_label),
   modifier = Modifier.width(384.dp).padding(start= 10.dp, bottom = 8.dp),
   style = TextStyle(
    color = Variables.ColorsTextTextWhite1,
    fontSize = Variables.FontSIzesTitleLarge,
    fontWeight = Variables.RegularWeight,
    lineHeight = 30.8.sp
   )
  )
  Row {
   // This field is narrower (330 dp) than the email field so that the 52 dp show-password button
   // fits beside it in the same row.
   TextField(
    value = passwordContent.value,
    onValueChange = {passwordContent.value = it},
    modifier = Modifier.width(330.dp).height(52.dp).padding(horizontal = 4.dp, vertical = 2.dp)
     .border(1.dp, Color.White, RoundedCornerShape(80.dp)),
    textStyle = TextStyle(
     color = Variables.ColorsTextTextWhite1,
     fontSize = Variables.FontSIzesLabelMedium,
     fontWeight = FontWeight(500),
     lineHeight = 33.6.sp
    ),
    placeholder = { Text(text = context.getString(R.string.password_label)) },
    visualTransformation =
    if(model.showPasswordButtonState.action == `ButtonAction$Show`.INSTANCE) VisualTransformation.None
    else PasswordVisualTransformation(),
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
    shape = RoundedCornerShape(40.dp),
    colors = textFieldColors
   )
   // The icon tint is kept in remembered state and changed on focus: black while focused, the
   // primary text colour otherwise.
   val showPasswordFocusRequester = remember { FocusRequester() }
   val showPasswordButtonColor = remember { mutableStateOf(Variables.ColorsTextText1) }
   val buttonColor = Variables.ColorsTextText1
   Button(
    onClick = { viewModel.onShowPasswordClicked(model) },
    modifier = Modifier.focusRequester(showPasswordFocusRequester)
     .onFocusChanged { showPasswordButtonColor.value = if (it.isFocused) Color.Black else buttonColor }
     .width(52.dp).height(52.dp),
    colors = ButtonDefaults.colors(
     Color.Transparent, Color.Transparent, buttonColor, Color.Transparent,
     buttonColor, Color.Transparent, Color.Transparent, Color.Transparent
    ),
    border = ButtonDefaults.border(
     Border(BorderStroke(0.5.dp, buttonColor)),
     Border(BorderStroke(2.dp, buttonColor)),
     Border(BorderStroke(0.5.dp, buttonColor)),
     Border(BorderStroke(0.5.dp, buttonColor)),
     Border(BorderStroke(0.5.dp, buttonColor))
    )
   ) {
    Icon(
     painter = painterResource(id = model.showPasswordButtonState.uri),
     contentDescription = null,
     tint = showPasswordButtonColor.value
    )
   }
  }
  // The warning row appears only when the model reports an authentication error from an earlier
  // attempt.
  if(model.authError)
   AuthWarning()
  Spacer(modifier = Modifier.padding(top = 55.dp))
  SecondaryButton(
   context.getString(R.string.sign_in_button_text),
   Modifier,
   {
    // Leading and trailing whitespace is trimmed from both inputs before they reach the view
    // model, so " user@x " and "user@x" are sent the same way.
    viewModel.onLoginClicked(navController = navController,
     emailContent.value.trim(),
     passwordContent.value.trim(),)
   }
  )
 }
}

fun Rect(offset: Offset, size: Size): Rect {
 // Turns a top-left corner and a size into edge coordinates. For example, offset (10, 20) with
 // size 30×40 gives left 10, top 20, right 40, bottom 60.
 return Rect(offset.x, offset.y, offset.x + size.width, offset.y + size.height)
}

fun addEnd(position : Float, spacing : Float, count : Int) : Float{
 // len is count − 1 clamped at zero, so there are no gaps for zero or one item. For example,
 // position 10, spacing 5 and count 3 give 10 + 2×5 = 20, while count 0 returns 10 unchanged.
 var len : Int = if(0 > (count - 1)) 0 else (count - 1)
 return position + len*spacing
}

fun addMultiSelectFilter(context: Context, root: LinearLayout, filter: Filter, applyFilters: () -> Unit) {
    // label
    val label = SemiboldTextView(context)
    // The same vertical padding is used above and below the label, so each filter header takes a
    // consistent height.
    val filterPadding = context.resources.getDimensionPixelSize(R.dimen.filter_item_padding)
    // The arrow on the end of the label shows the current expanded state. It is set here at build
    // time and swapped again in the click listener below.
    val expandDrawable = if(filter.expanded) R.drawable.ic_expand_less_secondary_text_24dp else R.drawable.ic_expand_more_secondary_text_24dp
    label.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    label.setPadding(0, filterPadding, 0, filterPadding)
    label.setTextAppearance(R.style.LabelMedium)
    label.text = filter.label
    label.setTextColor(ContextCompat.getColor(context, R.color.hoopla_text1))
    label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, expandDrawable, 0)
    root.addView(label)

    // chip group
    val chipGroup = ChipGroup(context)
    // The group allows at most one checked chip and also allows none, which matches selectedIndex
    // holding one index or −1.
    chipGroup.isSingleSelection = true
    chipGroup.isSelectionRequired = false
    chipGroup.visibility = if(filter.expanded) View.VISIBLE else View.GONE
    chipGroup.setChipSpacing(context.resources.getDimensionPixelSize(R.dimen.filter_item_spacing))
    // Clicking the label toggles filter.expanded on the shared Filter object itself, so the state
    // is kept if these views are built again from the same filter.
    label.setOnClickListener {
        filter.expanded = !filter.expanded
        chipGroup.visibility = if (filter.expanded) View.VISIBLE else View.GONE
        label.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            if (filter.expanded) R.drawable.ic_expand_less_secondary_text_24dp else R.drawable.ic_expand_more_secondary_text_24dp,
            0
        )
    }
    // Chips are inflated with the bottom-sheet theme wrapper, while the label and group use the
    // plain context.
    val contextThemeWrapper = ContextThemeWrapper(context, R.style.AppTheme_BottomSheet)
    var i = 0
    filter.values.forEach {
        val chip = Chip(contextThemeWrapper)
        // Chip ids are the value indexes starting at 0 (post-increment), so a chip's id can be
        // stored straight into selectedIndex.
        chip.id = i++
        chip.text = it.label
        chip.isCheckable = it.enabled
        chip.isEnabled = it.enabled
        chip.isCheckedIconVisible = false
        // Only the selected chip shows a close icon, and only if its value is enabled. Values that
        // are not enabled can be neither checked nor clicked.
        chip.isCloseIconVisible = filter.selectedIndex == chip.id && it.enabled
        chip.setTextAppearance(R.style.LabelMedium)
        chip.setTextColor(ContextCompat.getColorStateList(context, R.color.search_chip_text_color))
        // The initial check is applied before the change listener is attached, so building the
        // views does not call applyFilters.
        if (filter.selectedIndex == chip.id) chip.isChecked = true
        chip.setOnCheckedChangeListener { _, isChecked ->
            filter.selectedIndex = if (isChecked) chip.id else -1
            applyFilters()
        }
        chip.setOnCloseIconClickListener {
            // The close icon clears the selection in the Filter and applies the filters, without
            // going through the checked-change path.
            filter.selectedIndex = -1
            applyFilters()
        }
        chipGroup.addView(chip)
    }
    root.addView(chipGroup)
}

fun addStart(position : Float, spacing : Float, count : Int) : Float{
    // Moves the position forward by half a spacing when there is at least one item. For example,
    // position 10, spacing 6 and count 2 give 13. A count of 0 or less leaves the position
    // unchanged.
    return if(count > 0) position+spacing/2f else position
}

fun addSwitchFilter(context: Context, root: LinearLayout, filter: Filter, applyFilters: () -> Unit) {
    val padding = context.resources.getDimensionPixelSize(R.dimen.filter_item_padding)
    val switch = SwitchMaterial(context)
    switch.text = filter.label
    switch.setTypeface(OpenSansTypeface.getInstance(context).semibold)
    switch.setTextAppearance(R.style.LabelMedium)
    switch.setTextColor(ContextCompat.getColor(context, R.color.hoopla_text1))
    switch.setPadding(0, padding, 0, padding)
    // A switch filter treats any selectedIndex above −1 as on. Toggling writes 0 for on and −1 for
    // off, then applies the filters.
    switch.isChecked = filter.selectedIndex > -1
    switch.setOnCheckedChangeListener { _, isChecked ->
        filter.selectedIndex = if (isChecked) 0 else -1
        applyFilters()
    }
    root.addView(switch)
}

internal fun checkElementIndex(index: Int, size: Int): Unit {
 // Element indexes must lie in [0, size). For example, index 3 with size 3 fails.
 if (index < 0 || index >= size) {
  throw IndexOutOfBoundsException("index: $index, size: $size")
 }
}

internal fun checkPositionIndex(index: Int, size: Int): Unit {
 // Position indexes may equal size (an insertion point at the end), so index 3 with size 3 passes
 // here.
 if (index < 0 || index > size) {
  throw IndexOutOfBoundsException("index: $index, size: $size")
 }
}

internal fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int): Unit {
 // The bounds check runs before the order check. So fromIndex 5, toIndex 3, size 10 throws
 // IllegalArgumentException, while fromIndex −1 throws IndexOutOfBoundsException whatever toIndex
 // is.
 if (fromIndex < 0 || toIndex > size) {
  throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
 }
 if (fromIndex > toIndex) {
  throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
 }
}

 fun createThemedDialogContext(context: Context, theme: Int, createThemeContextWrapper: Boolean): android.view.ContextThemeWrapper {
 var themeId = theme
 val resolvedTheme: Int
 // A theme of 0 means "use the context's default". The attribute looked up depends on the flag:
 // alertDialogTheme when wrapping, dialogTheme otherwise. If the attribute does not resolve, the
 // theme id falls back to 0.
 if (theme == 0) {
  val outValue = TypedValue()
  resolvedTheme = if (createThemeContextWrapper) R.attr.alertDialogTheme else R.attr.dialogTheme
  val succeeded = context.theme.resolveAttribute(resolvedTheme, outValue, true)
  themeId = if (succeeded) {
   outValue.resourceId
  } else {
   0
  }
 }

 var wrappedContext = android.view.ContextThemeWrapper(context, themeId)
 // Once the dialog theme is applied, a second wrapper with the media-router style from
 // getRouterThemeId is stacked on top, but only if the wrapped theme defines mediaRouteTheme.
 themeId = getThemeResource(wrappedContext, R.attr.mediaRouteTheme)
 if (themeId != 0) {
  wrappedContext = android.view.ContextThemeWrapper(wrappedContext as Context, getRouterThemeId(wrappedContext))
 }

 return wrappedContext
}

 fun createThemedDialogStyle(context: android.view.ContextThemeWrapper): Int {
 // Returns the theme's own mediaRouteTheme resource when it resolves to a non-zero id. Otherwise
 // it falls back to the style that getRouterThemeId picks from the theme's lightness and contrast.
 return getThemeResource(context, R.attr.mediaRouteTheme).takeIf { it != 0 } ?: getRouterThemeId(context)
}
fun getControllerColor(context: Context, customColor: Int): Int {
 val themeColor = getThemeColor(context, customColor, R.attr.colorPrimary)
 // Measures the contrast of the −1 colour against the theme's primary colour. A ratio of 3.0 or
 // more returns −1; anything lower returns the other fixed value, and getRouterThemeId tests for
 // that other value.
 return if (ColorUtils.calculateContrast(-1, themeColor) >= 3.0) -1 else -570425344
}
suspend fun PlayableContent.getCoverArtUrl(): String? {
 return try {
  val framework = Framework.instance
  // The download metadata is read before the downloaded check, so a failure there also ends in the
  // catch block below.
  val downloadMetaData = framework.downloadsDataStore.getDownloadMetaData(contentId)
  val mediaLocation = downloadMetaData.downloadBaseLocation
  val isTitleDownloadedOrBeingDownloaded = framework.downloadManager.isTitleDownloaded(contentId)
  val deviceConfig = Framework.deviceConfiguration
  // A title that is downloaded or still downloading uses a local "<mediaKey>.jpeg" path under the
  // download base location. Otherwise the device configuration builds an audiobook or a music
  // cover URL from artKey.
  if (isTitleDownloadedOrBeingDownloaded) {
   File(mediaLocation, "$mediaKey.jpeg") .absolutePath
  } else if (KindName.AUDIOBOOK == kindName) {
   deviceConfig.getAudiobookCoverArt(artKey)
  } else {
   deviceConfig.getMusicCoverArt(artKey)
  }
 } catch (_: Throwable) {
  null
 }
}

 fun getDisabledAlpha(context: Context): Float {
 val outValue = TypedValue()
 // resolveAttribute returns false when the theme does not define disabledAlpha. In that case the
 // fixed default below is used.
 if (context.theme.resolveAttribute(android.R.attr.disabledAlpha, outValue, true)) {
  return outValue.float
 }
 // if the theme does not define disabledAlpha, return the default value
 return 0.5f
}

@SuppressLint("PrivateResource")
 fun getIconByAttrId(context: Context, attrId : Int): Drawable? {
 // The styled-attributes array is read for the drawable id and recycled before returning. The
 // drawable is tinted only for light themes.
 val styledAttributes: TypedArray = context.obtainStyledAttributes(intArrayOf(attrId))
 val resource = styledAttributes.getResourceId(0 ,0)
 var drawable = ContextCompat.getDrawable(context, resource)
 if (isLightTheme(context)) {
  drawable!!.setTint(ContextCompat.getColor(context, R.color.mr_dynamic_dialog_icon_light))
 }
 styledAttributes.recycle()
 return drawable
}
fun getRouterThemeId(context: Context): Int {
 // Chooses one of four MediaRouter styles. Light theme with the fixed controller value gives
 // Theme_MediaRouter_Light, light theme with −1 gives Light_DarkControlPanel, non-light with the
 // fixed value gives LightControlPanel, and non-light with −1 gives Theme_MediaRouter.
 return if (isLightTheme(context)) {
  if (getControllerColor(context, 0) == -570425344) {
   R.style.Theme_MediaRouter_Light
  } else {
   R.style.Theme_MediaRouter_Light_DarkControlPanel
  }
 } else if (getControllerColor(context, 0) == -570425344) {
  R.style.Theme_MediaRouter_LightControlPanel
 } else {
  R.style.Theme_MediaRouter
 }
}

 fun TextFieldValue.getSelectedText(): AnnotatedString {
    // selection.min and selection.max order the two ends, so a selection made backwards (start
    // after end) returns the same text.
    return annotatedString.subSequence(selection.min, selection.max)
}

 fun TextFieldValue.getTextAfterSelection(maxChars: Int): AnnotatedString {
    // The end index is clamped to the text length. For "hello world" with the cursor at 5 and
    // maxChars 3, the result is " wo"; with maxChars 20 it stops at index 11.
    return annotatedString.subSequence(
        selection.max,
        min(selection.max + maxChars, annotatedString.text.length)
    )
}

 fun TextFieldValue.getTextBeforeSelection(maxChars: Int): AnnotatedString {
    // The start index is clamped at 0. With the cursor at 5 and maxChars 10, the result is the
    // whole prefix "hello".
    return annotatedString.subSequence(max(0, selection.min - maxChars), selection.min)
}

@ColorInt
fun getThemeColor(context: Context, customColor: Int, @AttrRes @StyleableRes attr: Int): Int {
 // customColor is treated as a style resource. A non-zero colour for attr in that style wins. A
 // zero result falls through to the context theme.
 if (customColor != 0) {
  val styledAttributes = context.obtainStyledAttributes(customColor, intArrayOf(attr))
  val color = styledAttributes.getColor(0, 0)
  styledAttributes.recycle()
  if (color != 0) {
   return color
  }
 }
 val outValue = TypedValue()
 // A reference resolves to a colour resource that is then loaded. A literal colour is returned
 // from data. If the attribute does not resolve at all, both fields of the new TypedValue stay 0,
 // so 0 is returned.
 context.theme.resolveAttribute(attr, outValue, true)
 return if (outValue.resourceId != 0) {
  context.resources.getColor(outValue.resourceId)
 } else {
  outValue.data
 }
}

@SuppressLint("DiscouragedApi")
fun getThemeResource(context: Context, attr: Int): Int
{
 val value = TypedValue()
 // Returns 0 when the attribute is missing from the theme, and callers treat 0 as "not set".
 if(context.getTheme().resolveAttribute(attr, value, true))
 {
  return value.resourceId
 }
 return 0
}

fun isEndToEnd(fieldName: String): Boolean {
 // Returns false for the HTTP/1.1 hop-by-hop header names listed, compared without regard to case,
 // and true for anything else. For example, "connection" gives false and "Content-Type" gives
 // true.
 return !"Connection".equals(fieldName, ignoreCase = true) && !"Keep-Alive".equals(fieldName, ignoreCase = true) && !"Proxy-Authenticate"
  .equals(fieldName, ignoreCase = true) && !"Proxy-Authorization".equals(
  fieldName,
  ignoreCase = true
 ) && !"TE".equals(fieldName, ignoreCase = true) && !"Trailers".equals(fieldName, ignoreCase = true) && !"Transfer-Encoding"
  .equals(fieldName, ignoreCase = true) && !"Upgrade".equals(fieldName, ignoreCase = true)
}

fun isLightTheme(context: Context): Boolean {
 val value = TypedValue()
 // Both conditions must hold: the attribute has to resolve and its data has to be non-zero. A
 // theme without isLightTheme therefore counts as dark.
 return context.theme.resolveAttribute(R.attr.isLightTheme, value, true) && value.data != 0
}

public fun parse(statusLine: String): StatusLine {
 val codeStart: Int
 val protocol: Protocol
 if (statusLine.startsWith("HTTP/1.")) {
  // For "HTTP/1.x" the minor version digit is at index 7 and a space must be at index 8, so the
  // code starts at index 9. Only minor versions 0 and 1 are accepted.
  if (statusLine.length < 9 || statusLine[8] != ' ') {
   throw ProtocolException("Unexpected status line: $statusLine")
  }

  codeStart = when (statusLine[7]) {
   '0' -> {
    protocol = Protocol.HTTP_1_0
    9
   }

   '1' -> {
    protocol = Protocol.HTTP_1_1
    9
   }

   else -> {
    throw ProtocolException("Unexpected status line: $statusLine")
   }
  }
 } else {
  // Lines starting with "ICY " are accepted as HTTP/1.0 with the code starting at index 4. Any
  // other prefix is rejected.
  if (!statusLine.startsWith("ICY ")) {
   throw ProtocolException("Unexpected status line: $statusLine")
  }

  protocol = Protocol.HTTP_1_0
  codeStart = 4
 }

 // At least three characters are needed for the status code. For example, "HTTP/1.1 20" is
 // rejected here.
 if (statusLine.length < codeStart + 3) {
  throw ProtocolException("Unexpected status line: $statusLine")
 } else {
  val code: Int
  try {
   // A code that is not numeric is reported as ProtocolException rather than
   // NumberFormatException, so callers only have to handle one exception type.
   code = statusLine.substring(codeStart, codeStart + 3).toInt()
  } catch (e: NumberFormatException) {
   throw ProtocolException("Unexpected status line: $statusLine")
  }

  var message = ""
  // Text after the code must be separated from it by a space. "HTTP/1.1 200 OK" gives the message
  // "OK", "HTTP/1.1 200" gives an empty message, and "HTTP/1.1 200OK" throws.
  if (statusLine.length > codeStart + 3) {
   if (statusLine[codeStart + 3] != ' ') {
    throw ProtocolException("Unexpected status line: $statusLine")
   }

   message = statusLine.substring(codeStart + 4)
  }

  return StatusLine(protocol, code, message)
 }
}

 fun Context.populateRadioGroup(group : RadioGroup, filters : Map<FilterType,Filter>, filter: FilterType, onCheckedChange: (Map<FilterType, Filter>) -> Unit) {
    try {
        // A filter type missing from the map throws here. Like every other error in this block, it
        // is swallowed by the empty catch, which can leave the group cleared or only partly
        // filled.
        val currentFilter = filters[filter]!!
        val groupLabels = currentFilter.values
        val deviceConfig = Framework.deviceConfiguration
        val paddingBetweenButtons = deviceConfig.getValueAsDP(5)
        val groupPaddingLeft = deviceConfig.getValueAsDP(20)

        val textColor =ContextCompat.getColor(this@populateRadioGroup, R.color.hoopla_text1)
        val typeface:Typeface = OpenSansTypeface.getInstance(this@populateRadioGroup).semibold
        // A single layout-params object is shared by every button, and the bottom margin adds
        // space between rows.
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.bottomMargin = paddingBetweenButtons

        with(group) {
            // The old buttons and the old listener are removed first. Otherwise adding a
            // pre-checked button would report the check to the previous callback and would also
            // add duplicate buttons.
            removeAllViews()
            setOnCheckedChangeListener(null)
            groupLabels.indices.forEach { i ->
                val radioButton = RadioButton(this@populateRadioGroup)
                // Button ids are the value indexes, so the checkedId given to the listener can be
                // stored straight into selectedIndex.
                radioButton.id = i
                radioButton.layoutParams = params
                radioButton.minHeight = this@populateRadioGroup.resources.getDimensionPixelSize(R.dimen.forty_eight_dp)
                radioButton.compoundDrawablePadding = groupPaddingLeft
                radioButton.text = groupLabels[i].label
                radioButton.setTextAppearance(R.style.LabelMedium)
                radioButton.setTextColor(textColor)
                radioButton.setTypeface(typeface)
                if (i == currentFilter.selectedIndex) radioButton.isChecked = true

                radioButton.isEnabled = groupLabels[i].enabled
                // Labels are compared with the localized A–Z and Z–A strings so that screen
                // readers get a spoken description in place of the short label.
                when(groupLabels[i].label){
                    getString(R.string.az_label) ->{
                        radioButton.contentDescription = getString(R.string.a_to_z_accessibility)
                    }
                    getString(R.string.za_label) ->{
                        radioButton.contentDescription = getString(R.string.z_to_a_accessibility)
                    }
                }
                addView(radioButton)
            }

            // The listener is attached only after the buttons are built. The group then writes the
            // new index into the shared Filter and passes the whole map to the callback.
            setOnCheckedChangeListener { _, checkedId ->
                currentFilter.selectedIndex = checkedId
                onCheckedChange(filters)
            }
        }
    } catch (t: Throwable) {
    }
}

public inline fun Reader.readText(): String {
 val buffer = StringWriter()
 // Reads in chunks of 8192 chars until read returns −1 at end of stream. The reader is not closed
 // here.
 val chars = CharArray(8192)
 var count = this.read(chars)
 while (count >= 0) {
  buffer.write(chars, 0, count)
  count = this.read(chars)
 }
 return buffer.toString()
}

public inline fun roundToInt(a: Double): Int = if (a.isNaN()) {
    throw IllegalArgumentException("Cannot round NaN value.")
} else when {
    // Values beyond the Int range saturate: 3e9 gives Int.MAX_VALUE. In-range values use
    // Math.round, which rounds halves up, so 2.5 gives 3 and −2.5 gives −2.
    a > Int.MAX_VALUE -> Int.MAX_VALUE
    a < Int.MIN_VALUE -> Int.MIN_VALUE
    else -> Math.round(a).toInt()
}

 fun roundToLong(a: Double): Long = if (a.isNaN()) {
    throw IllegalArgumentException("Cannot round NaN value.")
} else {
    // Math.round on a double already saturates at the Long bounds, so only NaN needs its own
    // check.
    Math.round(a)
}
 fun routePromoToFragment(fragmentHost : FragmentHost, promo : Promo){
    val promoId = promo.id
   // Each supported promo type opens a different detail or browse fragment keyed by the promo id.
   // Types not listed fall into the empty else branch and do nothing.
   when(promo.type){
        PromoType.TITLE -> {
            val fragment = FragmentFactory.newTitleDetailsFragment(promoId, "")
            fragmentHost.addFragment(fragment)
        }

        PromoType.ARTIST -> {
            val fragment = FragmentFactory.newArtistDetailFragment(promoId)
            fragmentHost.addFragment(fragment)
        }

        PromoType.COLLECTION -> {
            val fragment = FragmentFactory.newBrowseCollectionFragment(promoId)
            fragmentHost.addFragment(fragment)
        }

        PromoType.SERIES -> {
            val fragment = FragmentFactory.newBrowseSeriesFragment(promoId)
            fragmentHost.addFragment(fragment)
        }

        PromoType.PUBLISHER -> {
            val fragment = FragmentFactory.newBrowsePublisherFragment(promoId, -1L)
            fragmentHost.addFragment(fragment)
        }

        PromoType.GENRE -> {
            val fragment = FragmentFactory.newBrowseGenreFragment(promoId, null)
            fragmentHost.addFragment(fragment)
        }

        PromoType.TAG -> {
            // Tag promos build the browse fragment directly. The tag id and a false single-kind
            // flag are passed through the arguments bundle.
            val fragment = GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("EXTRA_IS_SINGLE_KIND", false)
                    putLong("EXTRA_TAG_ID", promoId)
                }
            }
            fragmentHost.addFragment(fragment)
        }
        else-> {}
    }
}

fun setIndeterminateProgressBarColor(context: Context, progressBar: ProgressBar) {
    // Determinate bars are left untouched, and only the indeterminate drawable gets the colour.
    if (!progressBar.isIndeterminate) {
        return
    }
    val color: Int = if (isLightTheme(context)) {
        ContextCompat.getColor(
            context,
            R.color.mr_cast_progressbar_progress_and_thumb_light
        )
    } else {
        ContextCompat.getColor(
            context,
            R.color.mr_cast_progressbar_progress_and_thumb_dark
        )
    }
    // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the light or dark
    // progress colour.
    progressBar.indeterminateDrawable.setColorFilter(
        color,
        PorterDuff.Mode.SRC_IN
    )
}
 fun FragmentHost?.setToolbarTitle(title : String?){
    try {
        // The receiver may be null, and each step is skipped through safe calls. Compact header
        // mode is applied only on smartphones in landscape orientation.
        this?.hostToolbar?.title = title
        val hostActivity = this?.hostActivity
        if(hostActivity != null && Framework.deviceConfiguration.isSmartphone(false) && hostActivity.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE){
            this?.headerToolbar?.setCompactModeForLandscapeOrientation()
        }
    } catch (t : Throwable){

    }
}
fun FragmentHost?.setupToolbarForNonNavigationFragment(){
    try {
        // Shows the up arrow with a title and hides the logo and home icon. Any error while
        // configuring the toolbar is swallowed.
        this?.hostToolbar?.apply {
            setDisplayUseLogoEnabled(false)
            setDisplayShowTitleEnabled(true)
            setDisplayShowHomeEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            show()
        }
    } catch (t : Throwable){

    }
}
fun FragmentHost.setupToolbarForTitleNoImage(titleResId : Int){
    try {
        // Unlike the non-navigation setup, this hides the up arrow and sets the title from a
        // string resource.
        hostToolbar?.apply {
            setDisplayUseLogoEnabled(false)
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(true)
            setTitle(titleResId)
            show()
        }
    } catch (t : Throwable){

    }
}
@Composable
@ReadOnlyComposable
fun stringResource(id: Int): String {
 // Reading LocalConfiguration subscribes this call to configuration changes, so a change such as a
 // new locale re-reads the string.
 LocalConfiguration.current
 return LocalContext.current.resources.getString(id)
}
public fun ulongToDouble(a: Long) : Double {
    // Treats the Long's bits as unsigned. The top 53 bits are scaled by 2^11 and the low 11 bits
    // are added, which avoids the sign bit. For example, −1 gives (2^53−1)·2048 + 2047, about
    // 1.8e19.
    return (a ushr 11).toDouble() * (1L shl 11) + (a and ((1L shl 11) - 1))
}
fun ulongToString(radix: Int, value: Long): String {
    // Non-negative values are already the same when read as unsigned, so they are formatted
    // directly.
    if (value >= 0L) {
        return value.toString(radix)
    }
    val divisor = radix.toLong()
    // Halving with ushr first keeps the division unsigned. The quotient may then be one too small,
    // which the remainder check corrects. For radix 10 and value −1: quotient 1844674407370955160,
    // rem 15, corrected to 5 and …161, giving "18446744073709551615".
    var quotient = ((value ushr 1) / divisor) shl 1
    var rem = value - quotient * divisor
    if (rem >= divisor) {
        rem -= divisor
        quotient += 1L
    }
    // After the correction rem is below radix, so it adds exactly one final digit.
    return quotient.toString(radix) + rem.toString(radix)
}
fun updateCurPosition(current : Float, position : Float, spacing : Float, count : Int) : Float{
    // Like addStart, but with no items it returns the caller's current value instead of position.
    return if(count > 0) position+spacing/2f else current
}
public inline fun Float.roundToInt(): Int = if (isNaN()) {
    throw IllegalArgumentException("Cannot round NaN value.")
} else {
    // Math.round on a float already saturates at the Int bounds and rounds halves up, so 1.5f
    // gives 2 and −1.5f gives −1.
    Math.round(this)
}
