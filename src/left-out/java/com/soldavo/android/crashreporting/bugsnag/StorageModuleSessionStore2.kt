/*
 * Captures two values and runs one of many unrelated actions chosen by kind, casting each value to
 * what that branch expects. invoke handles kinds 0, 1, 2, 4 and 5 itself, returning a session
 * store, a cache directory, a carousel item, a network response or a launched job. It hands kind 3
 * and every kind above 5 to invoke2, which performs UI and analytics side effects and returns
 * Unit. Kinds 4 and 5 call the HTTP client directly on the invoking thread, then launch a
 * coroutine to apply the outcome. A value of the wrong type for its kind fails at the cast.
 */
package com.soldavo.android.crashreporting.bugsnag

import com.soldavo.android.analytics.IdPageLoadEvent
import com.soldavo.android.analytics.GenericPageLoadEvent
import com.soldavo.android.analytics.ChatPageLoadEvent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.app.NavUtils
import androidx.core.content.res.ComplexColorCompat
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.tracing.Trace
import com.bugsnag.android.internal.ImmutableConfig
import com.bumptech.glide.GlideExperiments
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.leanback.GroupedTitles
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.controller.`AudiobookPlayerControllerImpl$removeBookmark$1`
import com.soldavo.android.controller.BrowseMoreBingePassBundleControllerImpl
import com.soldavo.android.controller.`BrowseMoreBingePassBundleControllerImpl$updateLastPlayedBundledTitle$1$1$1`
import com.soldavo.android.controller.ChatAssistantController
import com.soldavo.android.controller.`ChatAssistantController$favoriteChange$1$1`
import com.soldavo.android.controller.`TitleRequestsTabControllerImpl$hideTitleRequest$1`
import com.soldavo.android.ui.activity.AudiobookPlayerActivity
import com.soldavo.android.ui.fragment.AudiobookEditBookmarkFragment
import com.soldavo.android.ui.fragment.BrowseKindFragment
import com.soldavo.android.ui.fragment.HomeFragment
import com.soldavo.android.ui.fragment.PostPlaySuggestionFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackBorrowedTitlesFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment
import com.soldavo.android.ui.leanback.presenter.TitleListItemPresenter
import com.soldavo.android.ui.tab.TitleRequestsTab
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.`GraphQLWebServiceImpl$getGenres$1`
import com.soldavo.android.webservices.manager.Query
import kotlin.jvm.internal.Lambda
import kotlin.text.`StringsKt__IndentKt$getIndentFunction$2`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okio.Okio
import com.soldavo.android.webservices.graphql.query.DefaultJDOMFactory
import com.bugsnag.android.Logger
import com.bugsnag.android.SessionStore

// Shared lambda class; kind selects the action run on the two captured values.
class `StorageModule$sessionStore$2`(
        private val immutableConfig: Any,
        private val kind: Int,
        private val logger: Any
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        0 -> SessionStore(immutableConfig as ImmutableConfig, logger as Logger)
        1 -> (logger as Context).cacheDir
        // The safe call skips the fetch and returns null when the service has no analytics data
        // store.
        2 -> (immutableConfig as BusinessAnalyticsServiceImpl).analyticsDataStore
            ?.fetchCarouselItem(" browse_kinds_view_carousel_items", logger as String)
        3 -> {
            invoke2()
            Unit
        }
        4 -> {
            val compat = immutableConfig as ComplexColorCompat
            // The bundled title is read from mShader, and its contentId is the single ID placed
            // into the query's criteria.
            val contentId = (compat.mShader as BundledTitleListItem).contentId
            val controller = logger as BrowseMoreBingePassBundleControllerImpl
            val graphQLWebService = controller.webService.graphQLWebService
            // Any throw while building or sending the request becomes an ErrorResponse, so
            // response is always set.
            val response: GenericResponse = try {
                val experiments = GlideExperiments(4)
                val parameter = Query.ObjectQueryParameter()
                DefaultJDOMFactory.addLongArray(parameter, listOf(contentId))
                experiments.put(parameter, "criteria")
                val query = GraphQLWebServiceImpl.wrapQuery(
                    Query("contents", experiments, "contents{ playbackPosition{ percentComplete } }").buildQuery()
                )
                graphQLWebService.httpClient.execute(
                    Request(
                        Method.POST, graphQLWebService.url, graphQLWebService.defaultHeaders, null, query, true,
                        null, false, 0, null, `GraphQLWebServiceImpl$getGenres$1`(graphQLWebService, 19), null, 5784
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse(null, null, null, null, null, false, 63)
            }
            // Anything other than OkWithDataResponse, including the ErrorResponse above, is
            // returned as it is, with no update and no coroutine.
            val load = response as? OkWithDataResponse<*> ?: return response
            (compat.mShader as BundledTitleListItem).percentComplete = (load.data as Number).toInt()
            // percentComplete is set before this launch, so the item already holds the new value
            // when the coroutine starts.
            Trace.launchUICoroutine(
                `BrowseMoreBingePassBundleControllerImpl$updateLastPlayedBundledTitle$1$1$1`(controller, compat, null)
                    as suspend CoroutineScope.() -> Unit
            )
            load
        }
        5 -> {
            val message = immutableConfig as ChatMessage.ResponseTitle
            val chatAssistantController = logger as ChatAssistantController

            // The copy flips isFavorite, so the request uses the new state. The unmodified message
            // is kept and later passed to the coroutine as well.
            val modifiedMessage = message.copy(refreshableAttributes = message.refreshableAttributes.copy(isFavorite = message.refreshableAttributes.isFavorite.not()))
            val restWebService = chatAssistantController.webService.restWebService
            val titleId = modifiedMessage.id.toLong()
            val isFavorite = modifiedMessage.refreshableAttributes.isFavorite
            val response: GenericResponse = try {
                restWebService.httpClient.execute(
                    Request(
                        if (isFavorite) Method.POST else Method.DELETE,
                        restWebService.urlProvider.`$packageName` + "/v2/favorites/titles/" + titleId,
                        null, null, null, true, null, false, 0, null, null, null, 8124
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse(null, null, null, null, null, false, 63)
            }
            // Only OK_NO_RESPONSE counts as success. Any other status, including that of the
            // ErrorResponse from a throw, gives false.
            val success = response.status == ResponseStatus.OK_NO_RESPONSE
            // The main-thread coroutine receives the success flag plus both the modified and the
            // original message. The Job from launch is what invoke returns for this kind.
            CoroutineScope(Dispatchers.Main).launch(
                block = `ChatAssistantController$favoriteChange$1$1`(success, modifiedMessage, chatAssistantController, message, null)
                    as suspend CoroutineScope.() -> Unit
            )
        }
        else -> {
            // Reached for every kind above 5.
            invoke2()
            Unit
        }
    }

    fun invoke2() {
        when (kind) {
            3 -> {
                val hashMap = HashMap<String, String>()
                val event = immutableConfig as PageLoadEvent
                // Generic and chat events add only the name, and id events add both name and id.
                // Any other event leaves the map empty but is still logged.
                if (event is GenericPageLoadEvent || event is ChatPageLoadEvent) {
                    hashMap.put("name", event.pageViewName.name)
                } else if (event is IdPageLoadEvent) {
                    hashMap.put("name", event.pageViewName.name)
                    hashMap.put("id", event.id.toString())
                }
                // Only chat events get a category field; other events omit the key instead of
                // sending null.
                val category = if (event is ChatPageLoadEvent) "HOOTIE" else null
                val service = logger as BusinessAnalyticsServiceImpl
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
                eventData.put("interactionType", "PAGE_LOAD")
                if (category != null) {
                    eventData.put("category", category)
                }
                eventData.put("view", service.jsonUtil.toJson(hashMap))
                // When the service has no analytics web service, the event is built and then
                // dropped.
                service.analyticsWebService?.logEvent(eventData)
            }
            6 -> {
                val callback = (immutableConfig as AudiobookEditBookmarkFragment).callback
                // With no callback this kind does nothing; otherwise the callback is cast to the
                // player activity.
                if (callback != null) {
                    val bookmark = logger as AudiobookBookmarkListItem
                    val activity = callback as AudiobookPlayerActivity
                    // The edit screen is popped off the back stack before bookmark removal starts
                    // on the controller's dispatcher.
                    activity.supportFragmentManager.popBackStack()
                    val controller = activity.controller
                    CoroutineScope(controller.dispatcher).launch(
                        block = `AudiobookPlayerControllerImpl$removeBookmark$1`(controller, bookmark, null)
                            as suspend CoroutineScope.() -> Unit
                    )
                }
            }
            // Errors from building the intent or starting the activity, such as no activity that
            // can handle it, fall back to a generic error message passed through
            // ensureActivityAndFragmentState.
            7 -> try {
                val intent = Intent("android.intent.action.VIEW", Uri.parse((immutableConfig as Promo).externalUrl))
                (logger as BrowseKindFragment).startActivity(intent)
            } catch (e: Throwable) {
                val fragment = logger as BrowseKindFragment
                val errorMessage = fragment.getString(R.string.generic_error)
                fragment.ensureActivityAndFragmentState(`StringsKt__IndentKt$getIndentFunction$2`(errorMessage, 2))
            }
            8 -> (immutableConfig as FragmentActivity).startActivity(Okio.intentForLaunchBrowse(logger as String))
            // Same as kind 7, but for the home fragment, and the error appears directly as a short
            // toast.
            9 -> try {
                val intent = Intent("android.intent.action.VIEW", Uri.parse((immutableConfig as Promo).externalUrl))
                (logger as HomeFragment).startActivity(intent)
            } catch (e: Throwable) {
                val fragment = logger as HomeFragment
                Toast.makeText(fragment.activity, fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show()
            }
            10 -> {
                val fragment = immutableConfig as PostPlaySuggestionFragment
                val activity = logger as FragmentActivity
                // The dialog is stored on the fragment before the controller is read.
                fragment.dialog = Okio.displayBorrowTitleDialog(activity)
                // Fails fast when the controller is not initialized.
                fragment.controller
            }
            11 -> {
                val fragment = immutableConfig as LeanbackBorrowedTitlesFragment
                fragment.hideSpinner()
                // The no-title text is hidden before rows are added. An empty list still hides it
                // and adds no rows.
                fragment.setNoTitleTextVisibility(false)
                for (groupedTitles in logger as List<GroupedTitles>) {
                    // Each group becomes one row, with the group's label as its header and the
                    // group's titles as its items, in list order.
                    val adapter = ArrayObjectAdapter(TitleListItemPresenter(1))
                    adapter.addAll(0, groupedTitles.titles)
                    val listRow = ListRow(HeaderItem(groupedTitles.label), adapter)
                    fragment.rowsAdapter.add(listRow)
                }
                val fragmentHost = fragment.mainFragmentAdapter.mFragmentHost
                fragment.mainFragmentAdapter
                // The host is told the data is ready only after every group's row has been added.
                fragmentHost.notifyDataReady()
            }
            12 -> {
                val homeFragment = (immutableConfig as LeanbackBorrowedTitlesFragment).homeFragment
                // Without a home fragment the subtitle is dropped. Otherwise it is saved on the
                // fragment and shown on the title view when one exists.
                if (homeFragment != null) {
                    val subtitle = logger as String
                    homeFragment.fragmentSubtitle = subtitle
                    homeFragment.titleView?.setSubtitle(subtitle)
                }
            }
            13 -> {
                val fragment = immutableConfig as LeanbackTitleDetailsFragment
                val title = logger as Title
                // The toast text is chosen from the title's current favorite flag, and then the
                // details are refreshed with that title.
                Toast.makeText(
                        fragment.activity,
                        if (title.isFavorite) R.string.favorite_added else R.string.favorite_removed,
                        Toast.LENGTH_SHORT
                ).show()
                fragment.onTitleLoaded(title)
            }
            else -> {
                // Reached for any kind above 13.
                val adapter = immutableConfig as TitleRequestsTab.RequestsAdapter
                val item = logger as HoldListItem
                // The item is removed and the list redrawn before the hide request launches, so
                // the row disappears without waiting for the controller.
                adapter.items.remove(item)
                adapter.notifyDataSetChanged()
                val controller = adapter.controller
                CoroutineScope(controller.dispatcher).launch(
                    block = `TitleRequestsTabControllerImpl$hideTitleRequest$1`(controller, item, null)
                        as suspend CoroutineScope.() -> Unit
                )
            }
        }
    }
}
