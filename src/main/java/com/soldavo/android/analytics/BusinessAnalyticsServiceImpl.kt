/*
 * Builds business-analytics events and sends them through a BusinessAnalyticsWebService, keeping
 * carousel items in a BusinessAnalyticsDataStore so later clicks can be logged with an item's
 * value, position and section. Each event starts as the companion's createBaseEventData map of
 * time, app, device and user fields. Handlers add interactionType, category, label and optional
 * value, eventSource and view JSON strings, then call logEvent, usually in a coroutine on the
 * injected dispatcher. Both collaborators come from providers read once at construction, and while
 * either is null the steps needing it are skipped. Many later handlers pass work to task and
 * logger classes or package functions.
 */
package com.soldavo.android.analytics

import android.os.Build
import com.soldavo.android.analytics.CarouselItem
import com.soldavo.android.analytics.eventmodels.AnalyticsSearchCriteria
import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.analytics.eventmodels.NetworkStatusValue
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.util.JsonUtil
import com.soldavo.android.util.getDeviceId
import com.soldavo.android.util.launchOnDispatcher
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.analytics.onRegistrationConnectToLibraryDisplayed as logRegistrationConnectToLibraryDisplayed
import com.soldavo.android.analytics.onRegistrationMissingLibraryDisplayed as logRegistrationMissingLibraryDisplayed
import com.soldavo.android.analytics.onRegistrationSelectLibraryDisplayed as logRegistrationSelectLibraryDisplayed
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.bean.SearchSuggestion
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.HoldListItem
import java.io.Serializable
import java.util.Locale
import java.util.UUID
import com.soldavo.android.bean.graphql.CuratedBingePassContentCriteria
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.bean.v4.PromoType
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.webservices.manager.BusinessAnalyticsWebService
import com.soldavo.android.util.appName
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * dispatcher runs every coroutine this class launches. The two providers are called once, during
 * construction, and their results can later be replaced through the public vars.
 */
class BusinessAnalyticsServiceImpl(
    val dispatcher: CoroutineDispatcher,
    analyticsWebServiceProvider: () -> BusinessAnalyticsWebService?,
    analyticsDataStoreProvider: () -> BusinessAnalyticsDataStore?
) : BusinessAnalyticsService {

    /**
     * Read once from its provider; reassigning it redirects every later event, and while it is
     * null each logEvent call is skipped.
     */
    var analyticsWebService: BusinessAnalyticsWebService? = analyticsWebServiceProvider()

    /**
     * Holds the stored carousel items, the PDP source and view name, and the scroll flag; while it
     * is null, every read and write on it does nothing.
     */
    var analyticsDataStore: BusinessAnalyticsDataStore? = analyticsDataStoreProvider()

    val jsonUtil = JsonUtil()

    // Criteria values equal to these defaults are left out of the logged criteria
    val defaultSearchCriteriaMap: Map<*, *>? =
        jsonUtil.fromJson(jsonUtil.toJson(SearchCriteria()), Map::class.java) as Map<*, *>?

    override fun onPageLoaded(page: PageLoadEvent) {
        // Before page_loaded is logged, per-page state is reset: clearHomeCarouselItems schedules
        // an empty carousel list, and the scroll-emitted flag is set back to false.
        launchOnDispatcher(dispatcher) {
            clearHomeCarouselItems()
            analyticsDataStore?.setScrollEventEmitted(false)
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "APP_EVENT"
                event["category"] = "USER_FLOW"
                event["label"] = "page_loaded"
                // The view is the PageLoadEvent's own string form, not JSON built by
                // createViewEventName.
                event["view"] = page.toString()
            }
            analyticsWebService?.logEvent(event)
        }
    }

    fun onGridViewLoaded(
        view: BusinessAnalyticsViewName,
        resultsLabel: String,
        results: List<Any>,
        searchCriteria: Serializable?,
        source: String
    ) {
        // Empty results log nothing. Every value builder below casts the results to TitleListItem,
        // so a grid of another item type fails inside the coroutine, not at this call.
        if (results.isNotEmpty()) {
            CoroutineScope(dispatcher).launch {
                val event = createBaseEventData().also { event ->
                    putGridViewLoadedInteractionCategoryLabel(event)
                    // The criteria's runtime type picks the value format, and order matters:
                    // HashMap and Long are Serializable too, so they must be tested before else. A
                    // Long 55 gives {"criteria":{"id":55},"items":[...]}, null gives only the
                    // items, and any other criteria adds count from resultsLabel and the full
                    // title array.
                    event["value"] = when (searchCriteria) {
                        is CuratedBingePassContentCriteria ->
                            "{\"criteria\":${createCuratedBingepassCriteriaObject(searchCriteria)}," +
                                "\"items\":${createItemsArray(results)}}"
                        is HashMap<*, *> -> createSeriesGridLoadValue(searchCriteria, results)
                        is Long -> createComicPublisherGridLoadValue(searchCriteria, results)
                        null -> createRequestsGridLoadValue(results)
                        else -> "{\"count\":\"$resultsLabel\"," +
                            "\"criteria\":${createCriteriaObject(searchCriteria)},\"items\":${createItemsArray(results)}}"
                    }
                    // An empty source leaves the eventSource key out entirely.
                    if (source.isNotEmpty()) event["eventSource"] = source
                    event["view"] = createViewEventName(view)
                }
                analyticsWebService?.logEvent(event)
            }
        }
    }

    /**
     * This back event has no category key, only the interaction type, the label and the name-only
     * view.
     */
    fun onBackButtonSelected(view: BusinessAnalyticsViewName) {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "EVENT"
                event["label"] = "back_button_selected"
                event["view"] = createViewEventName(view)
            }
            analyticsWebService?.logEvent(event)
        }
    }

    /**
     * A request tap is a user action, so it is logged as an EVENT conversion, with the title id in
     * both the value and the TITLE_DETAILS view.
     */
    fun onRequestSelected(titleId: Long) {
        onConversionEvent(
            "request_selected",
            jsonUtil.toJson(ValueListItem(type = "title", id = titleId.toString())),
            createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, titleId.toString())
        )
    }

    /**
     * Television titles are typed content and all others title. The value uses the titleId
     * argument, while the view uses title.id.
     */
    fun onBorrowFailure(title: Title, titleId: Long, reason: String) {
        val titleType = if (title.kindName == KindName.TELEVISION) "content" else "title"
        onConversionAppEvent(
            "borrow_failure",
            jsonUtil.toJson(ValueListItem(type = titleType, id = titleId.toString(), msg = reason)),
            createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, title.id.toString())
        )
    }

    /**
     * Title-level failures are APP_EVENT conversions that carry the error text as msg, with the
     * same id in both the value and the TITLE_DETAILS view.
     */
    fun onHoldFailure(titleId: Long, errorMessage: String) {
        onConversionAppEvent(
            "hold_failure",
            jsonUtil.toJson(ValueListItem(type = "title", id = titleId.toString(), msg = errorMessage)),
            createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, titleId.toString())
        )
    }

    fun onRequestFailure(titleId: Long, errorMessage: String) {
        onConversionAppEvent(
            "request_failure",
            jsonUtil.toJson(ValueListItem(type = "title", id = titleId.toString(), msg = errorMessage)),
            createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, titleId.toString())
        )
    }

    /**
     * Series-level failures put the failed title's id in the value and the series id in a
     * BROWSE_SERIES view.
     */
    fun onSeriesBorrowFailure(seriesId: Long, titleId: Long, reason: String) {
        onConversionAppEvent(
            "borrow_failure",
            jsonUtil.toJson(ValueListItem(type = "title", id = titleId.toString(), msg = reason)),
            createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_SERIES, seriesId.toString())
        )
    }

    fun onSeriesHoldFailure(seriesId: Long, titleId: Long, errorMessage: String) {
        onConversionAppEvent(
            "hold_failure",
            jsonUtil.toJson(ValueListItem(type = "title", id = titleId.toString(), msg = errorMessage)),
            createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_SERIES, seriesId.toString())
        )
    }

    fun onSeriesRequestFailure(seriesId: Long, titleId: Long, errorMessage: String) {
        onConversionAppEvent(
            "request_failure",
            jsonUtil.toJson(ValueListItem(type = "title", id = titleId.toString(), msg = errorMessage)),
            createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_SERIES, seriesId.toString())
        )
    }

    /**
     * Confirmation cancelled, displayed and declined, and the accepted and declined outcomes, are
     * all USER_FLOW app events under TERMS_OF_USE; only the label tells them apart.
     */
    fun onTermsOfUseConfirmationCancelled() {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "APP_EVENT"
                event["category"] = "USER_FLOW"
                event["label"] = "terms_of_use_confirmation_cancelled"
                event["view"] = createViewEventName(BusinessAnalyticsViewName.TERMS_OF_USE)
            }
            analyticsWebService?.logEvent(event)
        }
    }

    /**
     * Stores an empty carousel list inside launchOnDispatcher, so the write happens on the
     * dispatcher and not on the calling thread.
     */
    fun clearHomeCarouselItems() {
        launchOnDispatcher(dispatcher) {
            analyticsDataStore?.setCarouselItems(listOf())
        }
    }

    fun onBrowseKindInterstitialCarouselLoaded(promo: Promo, index: Int, kind: Kind) {
        launchOnDispatcher(dispatcher) {
            // Only these six kinds map to a browse view. Any other result of KindName.fromString
            // gives null, and the ?: return below ends the block without logging.
            val viewName = when (KindName.fromString(kind.name)) {
                KindName.MOVIE -> {
                    BusinessAnalyticsViewName.BROWSE_MOVIES
                }
                KindName.AUDIOBOOK -> {
                    BusinessAnalyticsViewName.BROWSE_AUDIOBOOKS
                }
                KindName.COMIC -> {
                    BusinessAnalyticsViewName.BROWSE_COMICS
                }
                KindName.EBOOK -> {
                    BusinessAnalyticsViewName.BROWSE_EBOOKS
                }
                KindName.TELEVISION -> {
                    BusinessAnalyticsViewName.BROWSE_TV
                }
                KindName.MUSIC -> {
                    BusinessAnalyticsViewName.BROWSE_MUSIC
                }
                else -> null
            } ?: return@launchOnDispatcher Unit
            // The interstitial promo gets a fresh random id, its index as ordinal, section
            // Interstitial, and no algorithm or view id; this method logs it but does not store it
            // in analyticsDataStore.
            val item = CarouselItem(
                createCarouselItemId(),
                index,
                "Interstitial",
                createPromoValue(promo),
                "",
                viewName,
                null
            )
            // Wrapping the one item gives a value that is a one-element array holding the promo
            // JSON, and a name-only view because viewId is null.
            val attributes = createCarouselLoadedAttributes(arrayListOf(item))
            onCarouselLoadedEvent(
                attributes.value,
                attributes.sectionHeader,
                attributes.algorithm,
                attributes.view,
                item.ordinal
            )
        }
    }

    fun onBrowseKindCarouselItemClicked(itemId: String) {
        CoroutineScope(dispatcher).launch {
            // Takes the first stored item with this id; a null store or no match gives null.
            val item = analyticsDataStore?.getCarouselItems()?.firstOrNull { it.id == itemId }
            // A tap whose id matches no stored item, including when the data store is null, is
            // logged as publisher_click with that id as the publisher id.
            if (item != null) {
                onCarouselItemClickEvent(item)
            } else {
                onPublisherClickEvent(itemId)
            }
        }
    }

    /**
     * The see-more and item-click handlers below all look up the stored item the same way and log
     * nothing when it is missing; only the event they send differs.
     */
    fun onBrowseKindSeeMoreClicked(itemId: String) {
        CoroutineScope(dispatcher).launch {
            val item = analyticsDataStore?.getCarouselItems()?.firstOrNull { it.id == itemId }
            item?.let { carouselItem ->
                onCarouselSeeMoreClickEvent(carouselItem)
            }
        }
    }

    fun onHomeCarouselItemClicked(itemId: String) {
        CoroutineScope(dispatcher).launch {
            val item = analyticsDataStore?.getCarouselItems()?.firstOrNull { it.id == itemId }
            item?.let { carouselItem ->
                onCarouselItemClickEvent(carouselItem)
            }
        }
    }

    fun onHomeSeeMoreClicked(itemId: String) {
        CoroutineScope(dispatcher).launch {
            val item = analyticsDataStore?.getCarouselItems()?.firstOrNull { it.id == itemId }
            item?.let { carouselItem ->
                onCarouselSeeMoreClickEvent(carouselItem)
            }
        }
    }

    fun onFavoritesSeeMoreClicked(itemId: String) {
        CoroutineScope(dispatcher).launch {
            val item = analyticsDataStore?.getCarouselItems()?.firstOrNull { it.id == itemId }
            item?.let { carouselItem ->
                onCarouselSeeMoreClickEvent(carouselItem)
            }
        }
    }

    fun onCuratedSearchCarouselItemClicked(itemId: String) {
        CoroutineScope(dispatcher).launch {
            val item = analyticsDataStore?.getCarouselItems()?.firstOrNull { it.id == itemId }
            item?.let { carouselItem ->
                onCarouselItemClickEvent(carouselItem)
            }
        }
    }

    /**
     * The section and TITLE_DETAILS are written to the data store as PDP source and main view name
     * before the event is built, so they are recorded even when the web service is null.
     */
    fun onPDPClicked(titleId: Long, section: String, eventSource: String?) {
        CoroutineScope(dispatcher).launch {
            analyticsDataStore?.setPDPSource(section)
            analyticsDataStore?.setPDPMainViewName(BusinessAnalyticsViewName.TITLE_DETAILS)
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "EVENT"
                event["label"] = "pdp_clicked"
                // isNullOrEmpty leaves the key out for both a null and an empty source.
                if (!eventSource.isNullOrEmpty()) event["eventSource"] = eventSource
                event["view"] = createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, titleId.toString())
            }
            analyticsWebService?.logEvent(event)
        }
    }

    /**
     * A null viewId gives the name-only view; otherwise the id is written as a string, so
     * BROWSE_KIND with 9 gives {"name":"BROWSE_KIND", "id":"9"}.
     */
    fun onSignUpClicked(view: BusinessAnalyticsViewName, viewId: Long? = null) {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "EVENT"
                event["label"] = "sign_up_clicked"
                event["view"] = if (viewId == null) {
                    createViewEventName(view)
                } else {
                    createViewEventNameAndId(view, viewId.toString())
                }
            }
            analyticsWebService?.logEvent(event)
        }
    }

    /**
     * Acceptance is an APP_EVENT in USER_FLOW, while the terms screen views and CTA taps below are
     * EVENTs in DISPLAY or CTA.
     */
    override fun onTermsOfUseAccepted() {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "APP_EVENT"
                event["category"] = "USER_FLOW"
                event["label"] = "terms_of_use_accepted"
                event["view"] = createViewEventName(BusinessAnalyticsViewName.TERMS_OF_USE)
            }
            analyticsWebService?.logEvent(event)
        }
    }

    /**
     * Terms-flow screen views are DISPLAY screen_view events. The main screen's view comes from
     * createViewEventName, while the adult modal, review and account-locked screens use literal
     * view JSON.
     */
    override fun onTermsOfUseLoaded() {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "DISPLAY")
                        put("label", "screen_view")
                        put("view", createViewEventName(BusinessAnalyticsViewName.TERMS_OF_USE))
                    }
            )
        }
    }

    /**
     * CTA taps in the terms flow: confirming in the adult modal is button_confirm, and opening the
     * review is button_click under the termsUse view.
     */
    override fun onTermsOfUseAdultModalClicked() {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "CTA")
                        put("label", "button_confirm")
                        put("view", "{\"name\":\"adult_modal\"}")
                    }
            )
        }
    }

    override fun onTermsOfUseReviewClicked() {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "CTA")
                        put("label", "button_click")
                        put("view", "{\"name\":\"termsUse\"}")
                    }
            )
        }
    }

    fun onTermsOfUseConfirmationDisplayed() {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "APP_EVENT"
                event["category"] = "USER_FLOW"
                event["label"] = "terms_of_use_confirmation_displayed"
                event["view"] = createViewEventName(BusinessAnalyticsViewName.TERMS_OF_USE)
            }
            analyticsWebService?.logEvent(event)
        }
    }

    fun onTermsOfUseConfirmationDeclined() {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "APP_EVENT"
                event["category"] = "USER_FLOW"
                event["label"] = "terms_of_use_confirmation_declined"
                event["view"] = createViewEventName(BusinessAnalyticsViewName.TERMS_OF_USE)
            }
            analyticsWebService?.logEvent(event)
        }
    }

    /**
     * This is a display of the adult modal, so it uses the same literal view as the confirm tap
     * but the screen_view label.
     */
    fun onTermsOfUseAskAdultModalDisplayed() {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "DISPLAY")
                        put("label", "screen_view")
                        put("view", "{\"name\":\"adult_modal\"}")
                    }
            )
        }
    }

    fun onReviewTermsOfUseDisplayed() {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "DISPLAY")
                        put("label", "screen_view")
                        put("view", "{\"name\":\"termsUse\"}")
                    }
            )
        }
    }

    fun onTermsOfUseAccountLockedDisplayed() {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "DISPLAY")
                        put("label", "screen_view")
                        put("view", "{\"name\":\"account_locked\"}")
                    }
            )
        }
    }

    override fun onTermsOfUseDeclined() {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "APP_EVENT"
                event["category"] = "USER_FLOW"
                event["label"] = "terms_of_use_declined"
                event["view"] = createViewEventName(BusinessAnalyticsViewName.TERMS_OF_USE)
            }
            analyticsWebService?.logEvent(event)
        }
    }

    fun onUserMessageToChatAssistant(message: String, chatAssistantGreetingAndResponseToUser: List<ChatMessage>) {
        // first() throws on an empty list; the empty catch swallows that and any other error, so a
        // malformed reply logs nothing and nothing reaches the caller.
        try {
            if (chatAssistantGreetingAndResponseToUser.first() is ChatMessage.ResponseMessage) {
                // The case id is inserted raw between quotes, while the question goes through
                // jsonUtil.toJson, so its quotes and line breaks arrive escaped.
                onHootieEvent(
                    eventType = "EVENT",
                    action = "user_q",
                    value = "{\"caseId\":\"${(chatAssistantGreetingAndResponseToUser.first() as ChatMessage.ResponseMessage).caseId}\", " +
                        "\"q\":${jsonUtil.toJson(message)}}",
                    view = createViewEventName(BusinessAnalyticsViewName.HOOTIE)
                )
            }
        } catch (e: Throwable) { }
    }

    /**
     * The shared builder for chat-assistant events: category defaults to HOOTIE, and value and
     * source become keys only when non-null.
     */
    fun onHootieEvent(
        eventType: String,
        category: String = "HOOTIE",
        action: String,
        value: String? = null,
        view: String,
        source: String? = null,
    ) {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = eventType
                event["category"] = category
                event["label"] = action
                if (value != null) event["value"] = value
                if (source != null) event["eventSource"] = source
                event["view"] = view
            }
            analyticsWebService?.logEvent(event)
        }
    }

    fun onChatAssistantGreetingDisplayed(result: List<ChatMessage>) {
        try {
            // Logs the greeting only when the first message is a ResponseMessage; its text is
            // JSON-escaped into topMessage.
            if (result.first() is ChatMessage.ResponseMessage) {
                onHootieEvent(
                    eventType = "APP_EVENT",
                    action = "greeting",
                    value = "{\"caseId\":\"${(result[0] as ChatMessage.ResponseMessage).caseId}\", " +
                        "\"topMessage\":${jsonUtil.toJson(result[0].text)}}",
                    view = createViewEventName(BusinessAnalyticsViewName.HOOTIE)
                )
            }
        } catch (e: Throwable) { }
    }

    fun onChatAssistantResponseToUser(chatAssistantGreetingAndResponseToUser: List<ChatMessage>) {
        try {
            // A reply made of a single error entry is not logged.
            if (chatAssistantGreetingAndResponseToUser.size == 1 &&
                chatAssistantGreetingAndResponseToUser.first() is ChatMessage.ErrorData
            ) return
            // eventSource comes from the first ResponseTitle anywhere in the list and is left out
            // when there is none.
            val firstTitle = chatAssistantGreetingAndResponseToUser.filterIsInstance<ChatMessage.ResponseTitle>().firstOrNull()
            val source = firstTitle?.source
            // The first element is cast to ResponseMessage; if it is anything else, the cast
            // throws and the catch drops the event. subList(1, lastIndex) leaves out the first and
            // last elements, so 5 entries give indices 1 to 3. Its cast is unchecked, so a
            // non-title entry fails only when its fields are read while the value is built, which
            // is still inside the try.
            @Suppress("UNCHECKED_CAST")
            onHootieEvent(
                eventType = "APP_EVENT",
                action = "response",
                value = createHootieResponseToUser(
                    (chatAssistantGreetingAndResponseToUser.first() as ChatMessage.ResponseMessage).caseId,
                    (chatAssistantGreetingAndResponseToUser.first() as ChatMessage.ResponseMessage).text,
                    (chatAssistantGreetingAndResponseToUser.first() as ChatMessage.ResponseMessage).bottomMessage,
                    chatAssistantGreetingAndResponseToUser
                        .subList(1, chatAssistantGreetingAndResponseToUser.lastIndex) as List<ChatMessage.ResponseTitle>
                ),
                view = createViewEventName(BusinessAnalyticsViewName.HOOTIE),
                source = source
            )
        } catch (e: Throwable) { }
    }

    /**
     * Sends directly without launching a coroutine, so it runs on the caller's thread;
     * onBrowseKindInterstitialCarouselLoaded calls it from inside launchOnDispatcher.
     */
    fun onCarouselLoadedEvent(
        value: String,
        sectionHeader: String,
        algorithm: String,
        view: String,
        ordinal: Int
    ) {
        analyticsWebService?.logEvent(createBaseEventData().also {
            it["interactionType"] = "APP_EVENT"
            it["category"] = "CAROUSEL"
            it["label"] = "carousel_loaded"
            it["value"] = value
            it["ordinal"] = ordinal
            it["sectionHeader"] = sectionHeader
            it["view"] = view
            if (algorithm.isNotEmpty()) {
                it["eventSource"] = algorithm
            }
        })
    }

    /**
     * Sends no value or ordinal, so see-more placeholders from createDataForSeeMoreEvent can hold
     * an empty value and ordinal 0.
     */
    fun onCarouselSeeMoreClickEvent(item: CarouselItem) {
        analyticsWebService?.logEvent(createBaseEventData().also {
            it["interactionType"] = "EVENT"
            it["category"] = "CAROUSEL"
            it["label"] = "carousel_see_more_clicked"
            it["sectionHeader"] = item.sectionHeader
            if (item.algorithm.isNotEmpty()) {
                it["eventSource"] = item.algorithm
            }
            it["view"] = createViewEventNameAndId(item)
        })
    }

    /**
     * Logs a tapped carousel item with its stored value, ordinal and section. The click handlers
     * above call it from inside their coroutines, so it launches none of its own.
     */
    fun onCarouselItemClickEvent(item: CarouselItem) {
        analyticsWebService?.logEvent(createBaseEventData().also {
            it["interactionType"] = "EVENT"
            it["category"] = "CAROUSEL"
            it["label"] = "carousel_item_clicked"
            it["value"] = item.value
            it["ordinal"] = item.ordinal
            it["sectionHeader"] = item.sectionHeader
            if (item.algorithm.isNotEmpty()) {
                it["eventSource"] = item.algorithm
            }
            it["view"] = createViewEventNameAndId(item)
        })
    }

    /**
     * The publisher id appears only as the id of a BROWSE_KIND_PUBLISHERS view, inserted without
     * escaping.
     */
    fun onPublisherClickEvent(publisherId: String) {
        analyticsWebService?.logEvent(createBaseEventData().also {
            it["interactionType"] = "EVENT"
            it["category"] = "CLICK"
            it["label"] = "publisher_click"
            it["view"] = createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_KIND_PUBLISHERS, publisherId)
        })
    }

    /**
     * Writes the fixed APP_EVENT, GRID, grid_loaded header into an event map; onGridViewLoaded
     * adds the value, source and view afterwards.
     */
    fun putGridViewLoadedInteractionCategoryLabel(data: LinkedHashMap<String, Any>) {
        data["interactionType"] = "APP_EVENT"
        data["category"] = "GRID"
        data["label"] = "grid_loaded"
    }

    /**
     * For a publisher grid the criteria is just the numeric id, unquoted, and every result must be
     * a TitleListItem or the cast throws.
     */
    fun createComicPublisherGridLoadValue(publisherId: Long, results: List<*>): String {
        return "{\"criteria\":{\"id\":$publisherId},\"items\":[" +
            results.joinToString(",") { "{\"type\":\"title\",\"id\":\"${(it as TitleListItem).id}\"}" } + "]}"
    }

    /**
     * The requests grid has no criteria, only a list of title ids.
     */
    fun createRequestsGridLoadValue(results: List<*>): String {
        return "{\"items\":[" +
            results.joinToString(",") { "{\"type\":\"title\",\"id\":\"${(it as TitleListItem).id}\"}" } + "]}"
    }

    /**
     * Each result is cast to TitleListItem and logged as a title id, after the criteria map has
     * been trimmed by createCriteriaObject.
     */
    fun createSeriesGridLoadValue(criteria: Serializable, results: List<*>): String {
        return "{\"criteria\":" + createCriteriaObject(criteria) + ",\"items\":[" +
            results.joinToString(",") { "{\"type\":\"title\",\"id\":\"${(it as TitleListItem).id}\"}" } + "]}"
    }

    fun createCuratedBingepassCriteriaObject(criteria: CuratedBingePassContentCriteria): String {
        // Round-trips the criteria to a generic map, drops empty-string values and removes
        // audience when it is ALL; for example, {"title":"", "audience":"ALL", "size":20} becomes
        // {"size":20}.
        val criteriaMap = jsonUtil.fromJson(Map::class.java, jsonUtil.toJson(criteria))
            ?.filter { it.value != "" }
            ?.mapValues { it.value as Any }
        // The filtered map is cast to MutableMap so the key can be removed in place; Kotlin's
        // filter and mapValues return LinkedHashMaps, so the cast holds.
        if (criteriaMap?.get("audience") == "ALL") {
            @Suppress("UNCHECKED_CAST")
            (criteriaMap as MutableMap<Any?, Any>).remove("audience")
        }
        return jsonUtil.toJson(criteriaMap)
    }

    /**
     * Each call returns a new random UUID string, used as the id of a carousel item.
     */
    fun createCarouselItemId(): String = UUID.randomUUID().toString()

    /**
     * Logs a conversion the user took: interactionType EVENT, with eventSource added only for a
     * non-null source.
     */
    fun onConversionEvent(label: String, value: String, view: String, source: String? = null) {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "EVENT"
                event["category"] = "CONVERSION"
                event["label"] = label
                event["value"] = value
                if (source != null) event["eventSource"] = source
                event["view"] = view
            }
            analyticsWebService?.logEvent(event)
        }
    }

    /**
     * Reports a failed network call with the state of the connection at that time.
     */
    fun onNetworkConnectionFailed(networkStatusValue: NetworkStatusValue) {
        CoroutineScope(dispatcher).launch {
            NetworkConnectionFailedLogger(this@BusinessAnalyticsServiceImpl, networkStatusValue, null)
                .invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * The APP_EVENT form of onConversionEvent, which this class uses for the failures and the chat
     * action statuses.
     */
    fun onConversionAppEvent(label: String, value: String, view: String, source: String? = null) {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "APP_EVENT"
                event["category"] = "CONVERSION"
                event["label"] = label
                event["value"] = value
                if (source != null) event["eventSource"] = source
                event["view"] = view
            }
            analyticsWebService?.logEvent(event)
        }
    }

    /**
     * Artist ids are typed artist and quoted; the criteria goes through createCriteriaObject
     * first.
     */
    fun createFavoriteArtistGridLoadValue(searchCriteria: HashMap<*, *>, artists: List<ArtistSummary>): String {
        val items = artists.joinToString(",") { "{\"type\":\"artist\",\"id\":\"${it.id}\"}" }
        return "{\"criteria\":${createCriteriaObject(searchCriteria)},\"items\":[$items]}"
    }

    /**
     * Publisher ids are inserted as given, in quotes and without escaping.
     */
    fun createPublishersGridLoadValue(searchCriteria: HashMap<*, *>, publisherIds: List<String>): String {
        val items = publisherIds.joinToString(",") { "{\"type\":\"publisher\",\"id\":\"$it\"}" }
        return "{\"criteria\":${createCriteriaObject(searchCriteria)},\"items\":[$items]}"
    }

    /**
     * Serializes the criteria, reads it back as a map and keeps the entries that differ from the
     * default SearchCriteria and are neither -1L nor an empty string, with pagination kept
     * whatever its value. The kept map is then read as AnalyticsSearchCriteria and serialized
     * again, so criteria that match the defaults except for pagination give a result built from
     * pagination alone.
     */
    fun createCriteriaObject(searchCriteria: Serializable?): String {
        val filteredMap = jsonUtil.fromJson(Map::class.java, jsonUtil.toJson(searchCriteria))
            ?.filter {
                (it.value != defaultSearchCriteriaMap?.get(it.key) &&
                    it.value != -1L &&
                    it.value != "") || it.key == "pagination"
            }
            ?.mapValues { it.value as Any }
        return jsonUtil.toJson(
            jsonUtil.fromJson(
                AnalyticsSearchCriteria::class.java,
                jsonUtil.toJson(filteredMap)
            )
        )
    }

    /**
     * The arguments are positional, so their order must match ValueListItem's constructor: title,
     * the id as a string, the kind and license enum names, and the availability text.
     */
    fun createTitleListItemValue(item: TitleListItem): String {
        val titleListItemValue = ValueListItem(
            "title",
            item.id.toString(),
            item.kindName.name,
            item.licenseType.name,
            item.availabilityText
        )
        return jsonUtil.toJson(titleListItemValue)
    }

    /**
     * Numbers only the DynamicViewType entries, from 0 in list order, and skips others without
     * using a number: [rowA, label, rowB] gives 0 and 1.
     */
    fun mapOrdinals(itemList: List<Any>) {
        var ordinal = -1
        itemList.forEach {
            if (it is DynamicViewType) {
                ordinal++
                it.ordinal = ordinal
            }
        }
    }

    /**
     * Only Promo entries become items, in section Marquee with no algorithm. The ordinal is the
     * list index, so skipped entries leave gaps, and a null carouselItemId is stored as an empty
     * id.
     */
    fun createMarqueeCarouselItems(itemList: List<*>, view: BusinessAnalyticsViewName, id: Long?) =
        arrayListOf<CarouselItem>()
            .also { newList ->
                itemList.forEachIndexed { index, item ->
                    if (item is Promo) {
                        val carouselItem = CarouselItem(
                            item.carouselItemId ?: "",
                            index,
                            "Marquee",
                            createPromoValue(item),
                            "",
                            view,
                            id
                        )
                        newList.add(carouselItem)
                    }
                }
            }

    /**
     * Titles, series and artists become CarouselItems whose ordinal is their list index; other
     * entries are skipped without renumbering, so [title, ad, artist] gives ordinals 0 and 2.
     * Titles get the full createTitleListItemValue JSON, series and artists only type and id.
     */
    fun createCarouselItemsList(
        itemList: List<*>,
        sectionHeader: String,
        view: BusinessAnalyticsViewName,
        id: Long? = null,
        algorithm: String = ""
    ) = arrayListOf<CarouselItem>()
        .also { newList ->
            itemList.forEachIndexed { index, item ->
                when (item) {
                    is TitleListItem -> {
                        val carouselItem = CarouselItem(
                            item.carouselItemId,
                            index,
                            sectionHeader,
                            createTitleListItemValue(item),
                            algorithm,
                            view,
                            id
                        )
                        newList.add(carouselItem)
                    }
                    is SeriesListItem -> {
                        val carouselItem = CarouselItem(
                            item.carouselItemId,
                            index,
                            sectionHeader,
                            "{\"type\":\"series\",\"id\":\"${item.seriesId}\"}",
                            algorithm,
                            view,
                            id
                        )
                        newList.add(carouselItem)
                    }
                    is ArtistSummary -> {
                        val carouselItem = CarouselItem(
                            item.carouselItemId,
                            index,
                            sectionHeader,
                            "{\"type\":\"artist\",\"id\":\"${item.id}\"}",
                            algorithm,
                            view,
                            id
                        )
                        newList.add(carouselItem)
                    }
                }
            }
        }

    /**
     * Builds the chat-response value. The case id goes in raw between quotes, both messages are
     * JSON-escaped after toString, so a null message is sent as the text null, and each title
     * carries its id, its kindName as type, and its licenseType.
     */
    fun createHootieResponseToUser(
        caseId: String?,
        topMessage: String?,
        bottomMessage: String?,
        titles: List<ChatMessage.ResponseTitle>
    ) = "{\"caseId\":\"$caseId\",\"topMessage\":${jsonUtil.toJson(topMessage.toString())}," +
        "\"titleList\":${titles.joinToString(
            prefix = "[",
            postfix = "]",
            separator = ",",
            transform = { responseTitle ->
                val id = responseTitle.id
                val type = responseTitle.kindName
                val licenseType = responseTitle.licenseType
                "{\"id\":\"$id\",\"type\":\"$type\",\"licenseType\":\"$licenseType\"}"
            }
        )},\"bottomMessage\":${jsonUtil.toJson(bottomMessage.toString())}}"

    /**
     * Card authorization errors have no category and a fixed error value, and are logged under the
     * LIBRARY_SETTINGS view.
     */
    fun onCardAuthError() {
        CoroutineScope(dispatcher).launch {
            val event = createBaseEventData().also { event ->
                event["interactionType"] = "EVENT"
                event["label"] = "card_auth_error"
                event["value"] = "{\"error\":\"Invalid card\"}"
                event["view"] = createViewEventName(BusinessAnalyticsViewName.LIBRARY_SETTINGS)
            }
            analyticsWebService?.logEvent(event)
        }
    }

    /**
     * The value is serialized from a HashMap, so its JSON key order is not fixed; the title's
     * source becomes eventSource when non-null.
     */
    fun onChatAction(label: String, title: ChatMessage.ResponseTitle) {
        val value = jsonUtil.toJson(
            hashMapOf(
                "type" to "title",
                "id" to title.id,
                "caseId" to title.caseId,
                "licenseType" to title.licenseType.name
            )
        )
        val view = createViewEventName(BusinessAnalyticsViewName.HOOTIE)
        onConversionEvent(label, value, view, title.source)
    }

    /**
     * Same value and view as onChatAction, but logged as an APP_EVENT conversion.
     */
    fun onChatActionStatus(label: String, title: ChatMessage.ResponseTitle) {
        val value = jsonUtil.toJson(
            hashMapOf(
                "type" to "title",
                "id" to title.id,
                "caseId" to title.caseId,
                "licenseType" to title.licenseType.name
            )
        )
        val view = createViewEventName(BusinessAnalyticsViewName.HOOTIE)
        onConversionAppEvent(label, value, view, title.source)
    }

    // Events whose work lives in this package's event classes and functions; each runs on dispatcher.
    fun onBrowseImprintRecentCarouselLoaded(recentItems: List<TitleListItem?>, imprintId: Long, carouselId: String) =
        launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnBrowseImprintRecentCarouselLoaded(this, recentItems, imprintId, carouselId)() }

    fun onBrowseKindGenreGridViewLoaded(kindId: Long, topGenres: List<Genre?>) =
        launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnBrowseKindGenreGridViewLoaded(this, kindId, topGenres)() }

    /**
     * Both of these run CarouselLoadTask with this service and the analytic on the dispatcher;
     * they differ only in the integer they pass.
     */
    fun onBrowseKindTitleCarouselLoaded(analytic: CarouselAnalytic) = launchOnDispatcher(dispatcher) { CarouselLoadTask(this, analytic, 2)() }

    fun onFavoriteCarouselLoaded(analytic: CarouselAnalytic) = launchOnDispatcher(dispatcher) { CarouselLoadTask(this, analytic, 3)() }

    // A view's stored carousel items are cleared when it is shown, before its carousels load.
    fun onBrowseImprintRecentCarouselViewed() = launchOnDispatcher(dispatcher) { DeleteCarouselTablesTask(this, 0)() }

    fun onArtistsPageViewed() = launchOnDispatcher(dispatcher) { DeleteCarouselTablesTask(this, 1)() }

    /**
     * Only CURATED_SEARCH_RESULTS starts any work; any other Screen value passes through the when
     * with nothing done.
     */
    fun onScreenViewed(screen: BusinessAnalyticsService.Screen) = launchOnDispatcher(dispatcher) {
        when (screen) { BusinessAnalyticsService.Screen.CURATED_SEARCH_RESULTS -> DeleteCarouselTablesTask(this, 3)() }
    }

    fun onFavoritesLoadStarted() = launchOnDispatcher(dispatcher) { DeleteCarouselTablesTask(this, 4)() }

    fun onBrowseKindViewLoaded() = launchOnDispatcher(dispatcher) { DeleteCarouselTablesTask(this, 5)() }

    fun onBrowseKindMarqueeCarouselLoaded(analytic: CarouselAnalytic) =
        launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnBrowseKindMarqueeCarouselLoaded(this, analytic)() }

    // Similar-artists carousel: artist values, stored in the similar-artists table.
    fun onCarouselLoaded(analytic: CarouselAnalytic, view: BusinessAnalyticsViewName) = launchOnDispatcher(dispatcher) {
        // The key lambda casts every item to ArtistSummary, so an item of another type throws
        // inside the task; the value and final steps come from CarouselItemAction.
        CarouselItemsLoadTask(analytic, { (it as ArtistSummary).carouselItemId }, { CarouselItemAction(this, 0)(it) as String }, view, true, this) { CarouselItemAction(this, 7)(it) }()
    }

    fun onCuratedSearchCarouselLoaded(analytic: CarouselAnalytic) = launchOnDispatcher(dispatcher) { CarouselLoadTask(this, analytic, 1)() }

    fun onCuratedSearchGenreCarouselLoaded(analytic: CarouselAnalytic) = launchOnDispatcher(dispatcher) {
        // Genre items may have no carouselItemId; orEmpty turns that null into an empty id.
        CarouselItemsLoadTask(analytic, { (it as GenreSummary).carouselItemId.orEmpty() }, { CarouselItemAction(this, 1)(it) as String }, BusinessAnalyticsViewName.CURATED_SEARCH_MANGA, false, this) { CarouselItemAction(this, 2)(it) }()
    }

    fun onBrowseKindPublishersCarouselLoaded(analytic: CarouselAnalytic) = launchOnDispatcher(dispatcher) {
        // Each item is cast to Publisher to read its id; this passes true where the curated-search
        // genre carousel above passes false.
        CarouselItemsLoadTask(analytic, { (it as Publisher).carouselItemId }, { CarouselItemAction(this, 3)(it) as String }, BusinessAnalyticsViewName.BROWSE_KIND, true, this) { CarouselItemAction(this, 4)(it) }()
    }

    fun onBrowseKindGenreCarouselLoaded(analytic: CarouselAnalytic) = launchOnDispatcher(dispatcher) {
        CarouselItemsLoadTask(analytic, { (it as GenreSummary).carouselItemId.orEmpty() }, { CarouselItemAction(this, 5)(it) as String }, BusinessAnalyticsViewName.BROWSE_KIND, true, this) { CarouselItemAction(this, 6)(it) }()
    }

    fun onBundledContentCarouselItemClicked(itemId: String) =
        launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnBundledContentCarouselItemClicked(this, itemId)() }

    fun onFavoritesCarouselItemClicked(itemId: String) =
        launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnFavoritesCarouselItemClicked(this, itemId).invoke() }

    fun onCuratedSearchMarqueeCarouselLoaded(analytic: CarouselAnalytic) =
        launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnCuratedSearchMarqueeCarouselLoaded(this, analytic).invoke() }

    fun onCuratedSearchSeeMoreClicked(itemId: String) =
        launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnCuratedSearchSeeMoreClicked(this, itemId).invoke() }

    /**
     * The logger takes query, page, audience, sort, the service and the items, an order that
     * differs from this method's parameters.
     */
    fun onFavoriteArtistsGridViewLoaded(items: List<ArtistSummary>, query: String, sort: FavoritesSort, audience: Audience, page: Int) =
        launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnFavoriteArtistsGridViewLoaded(query, page, audience, sort, this, items).invoke() }

    fun onFavoriteSeriesGridViewLoaded(items: List<SeriesListItem>, query: String, sort: FavoritesSort, audience: Audience, page: Int) =
        launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnFavoriteSeriesGridViewLoaded(query, page, audience, sort, this, items).invoke() }

    fun onGetStartedButtonSelected() =
        launchSuspendOnDispatcher(dispatcher) { com.soldavo.android.analytics.onGetStartedButtonSelected(this@BusinessAnalyticsServiceImpl) }

    fun onHelpDocsSelected() =
        launchSuspendOnDispatcher(dispatcher) { com.soldavo.android.analytics.onHelpDocsSelected(this@BusinessAnalyticsServiceImpl) }

    fun onHistoryGridViewLoaded(historyTitles: List<TitleListItem>) =
        launchSuspendOnDispatcher(dispatcher) { com.soldavo.android.analytics.onHistoryGridViewLoaded(this@BusinessAnalyticsServiceImpl, historyTitles) }

    fun onHoldsGridViewLoaded(holdsTitles: List<*>) =
        launchSuspendOnDispatcher(dispatcher) { com.soldavo.android.analytics.onHoldsGridViewLoaded(this@BusinessAnalyticsServiceImpl, holdsTitles) }

    /**
     * The logger is built with a null last argument and started with a success result; the login,
     * logout, missing-library and privacy-policy handlers below follow the same pattern.
     */
    fun onImprintSeriesGridViewLoaded(imprintId: Long, items: List<*>) = launchOnDispatcher(dispatcher) {
        ImprintSeriesGridViewLoadedLogger(imprintId, this, items, null).invokeSuspend(Result.success(Unit))
    }

    fun onLoginClicked(viewName: BusinessAnalyticsViewName, kindId: Long? = null) = launchOnDispatcher(dispatcher) {
        LoginClickedLogger(this, viewName, kindId, null).invokeSuspend(Result.success(Unit))
    }

    fun onLogoutClicked() = launchOnDispatcher(dispatcher) { LogoutClickedLogger(this, null).invokeSuspend(Result.success(Unit)) }

    fun onMissingLibrarySelected() =
        launchOnDispatcher(dispatcher) { MissingLibrarySelectedLogger(this, null).invokeSuspend(Result.success(Unit)) }

    fun onExploreHooplaClicked() = launchOnDispatcher(dispatcher) { BusinessAnalyticsServiceImplOnExploreHooplaClicked(this).invoke() }

    /**
     * These three call the top-level functions imported under log-prefixed aliases; without the
     * aliases, the calls would resolve to these same methods.
     */
    fun onRegistrationConnectToLibraryDisplayed() = launchOnDispatcher(dispatcher) { logRegistrationConnectToLibraryDisplayed() }

    fun onRegistrationMissingLibraryDisplayed() = launchOnDispatcher(dispatcher) { logRegistrationMissingLibraryDisplayed() }

    fun onRegistrationSelectLibraryDisplayed() = launchOnDispatcher(dispatcher) { logRegistrationSelectLibraryDisplayed() }

    fun onRegistrationWelcomeDisplayed() =
        launchSuspendOnDispatcher(dispatcher) { OnRegistrationWelcomeDisplayedLogger(this@BusinessAnalyticsServiceImpl).run() }

    fun onPrivacyPolicySelected() =
        launchOnDispatcher(dispatcher) { PrivacyPolicySelectedLogger(this, null).invokeSuspend(Result.success(Unit)) }

    fun onRequestLibraryCard() = launchSuspendOnDispatcher(dispatcher) { OnRequestLibraryCardLogger(this@BusinessAnalyticsServiceImpl).run() }

    // The requests grid is logged by the titles of its requests.
    fun onRequestsGridViewLoaded(requests: List<HoldListItem>) = launchSuspendOnDispatcher(dispatcher) {
        // mapNotNull drops holds whose title is null, so three holds with one missing title log
        // two titles.
        OnRequestsGridViewLoadedLogger(this@BusinessAnalyticsServiceImpl, requests.mapNotNull { it.title }).run()
    }

    fun onSearchResultTitleSelected(algorithm: String, title: TitleListItem) = launchSuspendOnDispatcher(dispatcher) {
        OnSearchResultTitleSelectedLogger(this@BusinessAnalyticsServiceImpl, algorithm, title).run()
    }

    fun onSearchResults(hits: List<*>, algorithm: String) = launchSuspendOnDispatcher(dispatcher) {
        OnSearchResultsLogger(ArrayList<Any?>(hits), this@BusinessAnalyticsServiceImpl, algorithm).run()
    }

    fun onSearchTerm(query: String) = launchSuspendOnDispatcher(dispatcher) { OnSearchTermLogger(this@BusinessAnalyticsServiceImpl, query).run() }

    fun onSelectLibraryNextButtonSelected(library: UILibrary) = launchOnDispatcher(dispatcher) { logSelectLibraryNextButtonSelected(library) }

    fun onSeriesFavoriteClicked(seriesId: Long, isFavorite: Boolean) =
        launchOnDispatcher(dispatcher) { logSeriesFavoriteClicked(seriesId, isFavorite) }

    fun onStartRegistrationSelected() = launchOnDispatcher(dispatcher) { logStartRegistrationSelected() }

    fun onSuggestedArtistSelected(suggestion: SearchSuggestion) = launchOnDispatcher(dispatcher) { logSuggestedArtistSelected(suggestion) }

    fun onSuggestedSeriesSelected(suggestion: SearchSuggestion) = launchOnDispatcher(dispatcher) { logSuggestedSeriesSelected(suggestion) }

    fun onSuggestedTitleSelected(suggestion: SearchSuggestion) = launchOnDispatcher(dispatcher) { logSuggestedTitleSelected(suggestion) }

    fun onTermsAndConditionsSelected() = launchOnDispatcher(dispatcher) { logTermsAndConditionsSelected() }

    fun onTitleDetailsLoaded(title: Title) = launchSuspendOnDispatcher(dispatcher) { titleDetailsLoaded(title) }

    fun onTrendingSearch(term: String) = launchSuspendOnDispatcher(dispatcher) { trendingSearch(term) }

    companion object {
        @JvmStatic
        fun createPromoValue(promo: Promo): String {
            // External promos are identified by their URL and all others by numeric id.
            // Lowercasing with Locale.ENGLISH keeps the result the same on any device locale, so
            // EXTERNAL gives external.
            val id = if (promo.type == PromoType.EXTERNAL) promo.externalUrl else promo.id.toString()
            val type = promo.type.name.lowercase(Locale.ENGLISH)
            return "{\"type\":\"$type\",\"id\":\"$id\"}"
        }

        @JvmStatic
        fun createItemsArray(results: List<*>): String {
            // Each result must be a TitleListItem, or the cast throws. Commas go only between
            // entries, so one title gives [{...}] and none gives []; the keys kindname and
            // licensetype are lower-case.
            val array = StringBuilder("[")
            results.forEachIndexed { index, result ->
                val item = result as TitleListItem
                val titleId = item.id
                val kindName = item.kindName
                val licenseType = item.licenseType
                val availabilityText = item.availabilityText
                array.append(
                    "{\"type\":\"title\",\"id\":\"$titleId\",\"kindname\":\"$kindName\",\"licensetype\":\"$licenseType\"," +
                        "\"status\":\"$availabilityText\"}"
                )
                if (index < results.size - 1) array.append(",")
            }
            return array.append("]").toString()
        }

        @JvmStatic
        fun createViewEventName(view: BusinessAnalyticsViewName): String {
            // Name-only view JSON built from .name, e.g. {"name":"HOOTIE"}.
            return "{\"name\":\"${view.name}\"}"
        }

        @JvmStatic
        fun createViewEventNameAndId(view: BusinessAnalyticsViewName, id: String): String {
            // Uses the view's string form and the id as given, in quotes and without escaping,
            // e.g. {"name":"TITLE_DETAILS", "id":"42"}.
            return "{\"name\":\"$view\"" +
                ", \"id\":\"$id\"" +
                "}"
        }

        @JvmStatic
        fun createViewEventNameAndId(carouselItem: CarouselItem): String {
            val viewId = carouselItem.viewId
            // The id part exists only for a non-null viewId: 12 gives , "id":"12", and null gives
            // the name-only form.
            val idString = if (viewId == null) {
                ""
            } else {
                ", \"id\":\"${viewId.toLong()}\""
            }
            return "{\"name\":\"${carouselItem.viewName}\"$idString" +
                "}"
        }

        @JvmStatic
        fun createCarouselLoadedAttributes(
            carouselItems: List<CarouselItem>
        ): CarouselLoadedDynamicAttributes {
            // The header, algorithm and view come from the first item alone, while the value lists
            // every item's value JSON, so an empty list gives [] with an empty header and
            // algorithm.
            val firstItem = carouselItems.firstOrNull()
            val sectionHeaders = firstItem?.sectionHeader ?: ""
            val source = firstItem?.algorithm ?: ""
            val value = carouselItems.joinToString(
                separator = ",",
                prefix = "[",
                postfix = "]",
                transform = { it.value }
            )
            val view = firstItem?.let { createViewEventNameAndId(it) }
            return CarouselLoadedDynamicAttributes(value, sectionHeaders,
                source, view.toString())
        }

        @JvmStatic
        fun createDataForSeeMoreEvent(
            itemsList: MutableList<CarouselItem>,
            id: String,
            sectionHeader: String,
            algorithm: String,
            view: BusinessAnalyticsViewName,
            viewId: Long?
        ) {
            // The see-more placeholder has ordinal 0 and an empty value, neither of which
            // onCarouselSeeMoreClickEvent reads.
            itemsList.add(CarouselItem(id, 0, sectionHeader, "", algorithm, view, viewId))
        }

        @JvmStatic
        fun createBaseEventData() = LinkedHashMap<String, Any>().also { data ->
            val user = Framework.instance.user
            data["timestamp"] = System.currentTimeMillis()
            data["app"] = "ANDROID"
            data["appVersion"] = "4.86"
            data["deviceId"] = getDeviceId()
            data["deviceModel"] = Build.MODEL
            data["deviceVersion"] = Build.DEVICE
            data["os"] = appName
            data["osVersion"] = Build.VERSION.RELEASE
            if (user.patronId != -1L) data["patronId"] = user.patronId.toString()
            if (user.libraryId != -1L) data["libraryId"] = user.libraryId.toString()
        }
    }
}
