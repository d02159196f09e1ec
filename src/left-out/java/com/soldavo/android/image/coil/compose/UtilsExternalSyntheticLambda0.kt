/*
 * Packs thirteen unrelated callbacks into one Function1 whose `$r8$classId` chooses the body:
 * twelve numbered cases, plus a fallback for every other id. Each body reads up to three captured
 * values from `f$0`–`f$2` and the single call argument, then casts them to the types it needs. An
 * id must therefore be built with captures of matching types, or the call fails with
 * ClassCastException. The bodies forward image-painter states to listener functions, report a
 * failed title request, hand an Activity to fragment helpers, start an update-check coroutine,
 * record a back-stack entry, fill a lazy list and build a themed terms page.
 */
package com.soldavo.android.image.coil.compose

import android.app.Activity
import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import androidx.appcompat.app.AlertDialog
import com.soldavo.android.compose.node.UiApplier
import androidx.fragment.app.`Fragment$$ExternalSyntheticOutline0`
import androidx.navigation.NavBackStackEntry
import coil.network.HttpException
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.soldavo.android.R
import com.soldavo.android.audio.LeanbackPlaybackSpeed
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.SearchCategoriesData
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.controller.BrowseSeriesController
import com.soldavo.android.controller.BrowseSeriesControllerImpl
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.fragment.BaseBottomNavigationFragment
import com.soldavo.android.ui.fragment.BrowseCollectionGroupFragment
import com.soldavo.android.ui.fragment.BrowseSeriesFragment
import com.soldavo.android.ui.fragment.CategoriesSearchResultsFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackAudioPlayerFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment
import com.soldavo.android.util.GoogleAppUpdateUtilCheckForFlexibleUpdate1
import androidx.compose.animation.`AnimatedContentKt$AnimatedContent$6$1$5$1$1$invoke$$inlined$onDispose$1`
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.lazy.LazyListInterval
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.`LazyListIntervalContent$item$2`
import androidx.compose.foundation.lazy.`LazyListIntervalContent$item$3`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.`ZIndexNode$measure$1`
import androidx.compose.ui.autofill.`AndroidAutofillManager$requestAutofill$1`
import androidx.compose.ui.draw.`CacheDrawScope$onDrawBehind$1`
import androidx.navigation.compose.DialogNavigator
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.compose.tv.home.HomeModel
import com.soldavo.android.compose.tv.home.HomeViewLoadedView3111
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ErrorResponse as WebServiceErrorResponse
import kotlin.Unit
import kotlin.collections.CollectionsKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.text.StringsKt__IndentKt
import kotlin.time.DurationKt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.internal.ContextScope
import okhttp3.internal.http.StatusLine
import kotlinx.coroutines.BuildersKt
import kotlinx.coroutines.CoroutineScope

/** Several lambda bodies sharing one class; [`$r8$classId`] picks the body that runs. */
class `UtilsKt$$ExternalSyntheticLambda0`(
    @JvmField val `f$0`: Any?,
    @JvmField val `f$1`: Any?,
    @JvmField val `f$2`: Any?,
    @JvmField val `$r8$classId`: Int,
) : Function1<Any?, Any?> {

    /**
     * The state, error, update and list bodies return Unit, the fragment, dialog and back-stack
     * bodies return what they build or call, and the fallback returns the finished HTML string.
     * The unchecked casts let the Any? captures be invoked as functions.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        // Ids 0 to 11 match a case, and any other value, including a negative one, falls through
        // to the HTML-building branch.
        return when (`$r8$classId`) {
            0 -> {
                // A null state matches none of the type checks and is not Empty, so it reaches the
                // throw. Each of the three listener functions is optional and is skipped when
                // null.
                val state = value as AsyncImagePainter.State?
                if (state is AsyncImagePainter.State.Loading) {
                    val function = `f$0` as Function1<Any?, Any?>?
                    function?.invoke(state)
                } else if (state is AsyncImagePainter.State.Success) {
                    val function = `f$1` as Function1<Any?, Any?>?
                    function?.invoke(state)
                } else if (state is AsyncImagePainter.State.Error) {
                    val function = `f$2` as Function1<Any?, Any?>?
                    function?.invoke(state)
                } else if (state !is AsyncImagePainter.State.Empty) {
                    // Any state other than Loading, Success, Error or Empty ends up here, so a
                    // state subtype with no branch makes this body throw.
                    throw HttpException()
                }
                Unit.INSTANCE
            }
            1 -> {
                // The ErrorResponse argument goes to the UI callback, while the analytics call
                // below uses the message from the captured web-service response instead.
                val response = value as ErrorResponse
                val impl = `f$0` as BrowseSeriesControllerImpl
                // With no callback registered the UI is not told, but the analytics report below
                // still runs.
                val callback: BrowseSeriesController.Callback? = impl.callback
                val item = `f$1` as SeriesTitleListItem
                callback?.onTitleRequestFailed(item, response, "")
                val series: Series = impl.series
                val titleId = item.titleId
                val serverResponse = `f$2` as Response<*>
                // This cast assumes the captured Response is the error subtype. Any other response
                // throws ClassCastException here, after the callback but before analytics.
                val errorResponse = serverResponse as WebServiceErrorResponse<*>
                (impl.businessAnalyticsService as BusinessAnalyticsServiceImpl)
                    .onSeriesRequestFailure(series.id, titleId, errorResponse.errorMessage)
                Unit.INSTANCE
            }
            2 -> {
                // Bodies 2 to 6 and 8 share one shape: the call argument is the Activity, and the
                // helper receives `f$0`, `f$1`, `f$2` and then that Activity.
                val inflater = `f$2` as MenuInflater
                val activity = value as Activity
                BaseBottomNavigationFragment.inflateBottomNavigationMenu(
                    `f$0` as BaseBottomNavigationFragment,
                    `f$1` as Menu, inflater, activity
                )
            }
            3 -> {
                val list = `f$2` as List<*>
                val activity = value as Activity
                BrowseCollectionGroupFragment.openCollectionGroup(
                    `f$0` as BrowseCollectionGroupFragment,
                    `f$1` as String, list, activity
                )
            }
            4 -> {
                val item = `f$2` as SeriesTitleListItem
                val activity = value as Activity
                // Here the error is `f$0` and the fragment `f$1`, unlike the neighbouring cases,
                // where the fragment comes first.
                BrowseSeriesFragment.showTitleRequestError(
                    `f$0` as ErrorResponse,
                    `f$1` as BrowseSeriesFragment, item, activity
                )
            }
            5 -> {
                val type = `f$2` as TutorialType
                val activity = value as Activity
                BrowseSeriesFragment.showTitleTutorial(
                    `f$0` as BrowseSeriesFragment,
                    `f$1` as SeriesTitleListItem, type, activity
                )
            }
            6 -> {
                val query = `f$2` as String
                val activity = value as Activity
                CategoriesSearchResultsFragment.openCategoryResults(
                    `f$0` as CategoriesSearchResultsFragment,
                    `f$1` as SearchCategoriesData, query, activity
                )
            }
            7 -> {
                // The argument here is the chosen index, not an Activity. The helper gets the
                // dialog, the fragment, the captured speed and then that index.
                val index = value as Int
                val dialog = `f$0` as AlertDialog
                val speed = `f$2` as LeanbackPlaybackSpeed
                LeanbackAudioPlayerFragment.applyPlaybackSpeed(
                    dialog,
                    `f$1` as LeanbackAudioPlayerFragment, speed, index
                )
            }
            8 -> {
                val title = `f$2` as Title
                val activity = value as Activity
                LeanbackTitleDetailsFragment.showTitleDetailsMessage(
                    `f$0` as LeanbackTitleDetailsFragment,
                    `f$1` as String, title, activity
                )
            }
            9 -> {
                val info = value as AppUpdateInfo
                // A new scope is made on the captured dispatcher at every call, and the launched
                // block receives the applier, the update info and the activity.
                val scope: ContextScope = CoroutineScope(`f$0` as CoroutineDispatcher)
                val activity = `f$2` as HomeActivity
                val applier = `f$1` as UiApplier
                BuildersKt.launch$default(
                    scope, null, null,
                    GoogleAppUpdateUtilCheckForFlexibleUpdate1(applier, info, activity, null), 3
                )
                Unit.INSTANCE
            }
            10 -> {
                val list = `f$0` as SnapshotStateList<Any?>
                val entry = `f$1` as NavBackStackEntry
                // The entry goes into the snapshot list before the object returned here is built
                // from the navigator, the entry and the list, so anything reading the list already
                // sees it.
                list.add(entry)
                val navigator = `f$2` as DialogNavigator
                `AnimatedContentKt$AnimatedContent$6$1$5$1$1$invoke$$inlined$onDispose$1`(
                    navigator, entry,
                    list
                )
            }
            11 -> {
                val content = value as LazyListIntervalContent
                val model = `f$1` as HomeModel
                val function = `f$2` as Function0<*>
                // The header is built from the model and the captured function, and it is added
                // before the carousel interval, so it precedes every carousel item.
                val header = HomeViewLoadedView3111(0, model, function)
                val headerComposable = ComposableLambdaImpl(1951663231, header, true)
                val headerType = `LazyListIntervalContent$item$2`(0, null)
                val headerItemContent = `LazyListIntervalContent$item$3`(0, headerComposable)
                val headerItemComposable = ComposableLambdaImpl(-1010194746, headerItemContent, true)
                val headerInterval = LazyListInterval(null, headerType, headerItemComposable)
                val intervals: StatusLine = content.intervals
                // The count 1 makes the header a single-item interval, while the carousel interval
                // below adds as many items as the map has entries.
                intervals.addInterval(1, headerInterval)
                // One item per carousel entry, keyed by the carousel's name.
                val list = CollectionsKt.toList((`f$0` as Map<*, *>).entries)
                val carouselKey = `UtilsKt$$ExternalSyntheticLambda1`(18)
                val size = list.size
                val carouselKeys = `ZIndexNode$measure$1`(13, carouselKey, list)
                val carouselTypes = `CacheDrawScope$onDrawBehind$1`(20, list)
                // The header's function is passed to the carousel content as well, so the header
                // and the carousels share one callback.
                val carouselItemContent = `AndroidAutofillManager$requestAutofill$1`(
                    2, list,
                    function
                )
                val carouselComposable = ComposableLambdaImpl(-632812321, carouselItemContent, true)
                // The key, type and content lambdas all capture the same list, so they stay
                // consistent with the size passed here.
                intervals.addInterval(size, LazyListInterval(carouselKeys, carouselTypes, carouselComposable))
                Unit.INSTANCE
            }
            else -> {
                // Wraps the terms-of-use HTML in a page styled with the app's light and dark colours.
                val rawHtml = value as String
                // Colours for the light scheme come from `f$0` and colours for the dark one from
                // `f$2`, while the instruction text comes from `f$1`. The same colour resources
                // can therefore resolve to different values per context.
                val lightContext = `f$0` as Context
                val textColor = lightContext.getColor(R.color.hoopla_text1)
                val linkColor = lightContext.getColor(R.color.hoopla_textblue)
                val instruction = (`f$1` as Context).getString(R.string.terms_of_use_document_instruction_text)
                val darkContext = `f$2` as Context
                val darkTextColor = darkContext.getColor(R.color.hoopla_text1)
                val darkLinkColor = darkContext.getColor(R.color.hoopla_textblue)
                // Each colour becomes a hex string for CSS, and the four values are inserted in
                // order: light text, light link, dark text, dark link.
                val textHex = DurationKt.colorIntToHex(textColor)
                val linkHex = DurationKt.colorIntToHex(linkColor)
                val darkTextHex = DurationKt.colorIntToHex(darkTextColor)
                val darkLinkHex = DurationKt.colorIntToHex(darkLinkColor)
                // The light colours go into the base rules and the dark ones into the
                // prefers-color-scheme block, so the page follows the reader's colour scheme
                // without being rebuilt.
                val builder = `Fragment$$ExternalSyntheticOutline0`.m_5(
                    "\n            <!DOCTYPE html>\n            <html lang=\"en\">\n            <head>\n            <meta charset=\"UTF-8\">\n            <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n            <title>Terms</title>\n            <style>\n            @font-face {\n                font-family: 'OpenSans';\n                src: url('android.resource://com.soldavo.android/2131296272') format('truetype');\n            }\n            @font-face {\n                font-family: 'OpenSansBold';\n                src: url('android.resource://com.soldavo.android/2131296270') format('truetype');\n            }\n            * {\n                box-sizing: border-box;\n            }\n            body {\n                font-family: 'OpenSans';\n                padding: 24px;\n                margin: 0;\n                text-size-adjust: 100%;\n                user-select: none;\n                touch-action: manipulation;\n                overflow-x: hidden;\n                overflow-wrap: break-word;\n                word-wrap: break-word;\n                width: 100%;\n                max-width: 100%;\n            }\n            body, p, strong, h1, h2, h3, h4, h5, h6, li {\n                color: ",
                    textHex,
                    ";\n            }\n            h1, h2, h3, h4, h5, h6 {\n                font-family: 'OpenSansBold';\n                margin-top: 1em;\n                margin-bottom: 0.5em;\n                max-width: 100%;\n                overflow-wrap: break-word;\n                word-wrap: break-word;\n            }\n            p {\n                margin-top: 0;\n                margin-bottom: 1em;\n                max-width: 100%;\n                word-wrap: break-word;\n                overflow-wrap: break-word;\n            }\n            a {\n                color: ",
                    linkHex,
                    ";\n                margin-top: 0;\n                margin-bottom: 1em;\n                max-width: 100%;\n                word-wrap: break-word;\n                overflow-wrap: break-word;\n            }\n            @media (prefers-color-scheme: dark) {\n                body, p, strong, h1, h2, h3, h4, h5, h6, li {\n                    color: "
                )
                // These arguments carry the dark text and link colours, together with the markup
                // that ends the stylesheet and opens the instruction paragraph.
                `Scale$$ExternalSyntheticOutline0`.m(
                    builder, darkTextHex,
                    ";\n                }\n                a {\n                    color: ", darkLinkHex,
                    ";\n                }\n            }\n            </style>\n            </head>\n            <body>\n            <p>"
                )
                // The instruction fills the opening paragraph, and rawHtml is appended unchanged
                // after it. trimIndent drops the blank first and last lines and removes only the
                // indentation shared by all non-blank lines, rawHtml's lines included. Unindented
                // terms text therefore leaves the page markup indented.
                StringsKt__IndentKt.trimIndent(
                    builder.append(instruction).append("</p>\n            ").append(rawHtml)
                        .append("\n            </body>\n            </html>\n        ").toString()
                )
            }
        }
    }
}
