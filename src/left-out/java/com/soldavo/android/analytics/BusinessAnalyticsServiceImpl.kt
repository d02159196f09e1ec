/*
 * Builds business-analytics events for conversions, the chat assistant, carousels, grids and the
 * terms-of-use screens, and sends them through analyticsWebService. Every event starts as
 * createBaseEventData's map of time, app, device and user fields. Each handler then adds
 * interactionType, category and label, plus optional value, view and eventSource strings that are
 * either built by hand or JSON-serialized by JsonUtil. The finished map goes to logEvent, mostly
 * from a coroutine on the IO dispatcher. Carousel clicks and see-more taps look up a CarouselItem
 * by id in analyticsDataStore, so the logged value, ordinal and section come from that record.
 * Both collaborators are nullable vars, and while either is null the calls that need it do
 * nothing.
 */
package com.soldavo.android.analytics

import android.os.Build
import coil.size.Dimension
import com.soldavo.android.analytics.eventmodels.AnalyticsSearchCriteria
import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.ChatMessage.ErrorData
import com.soldavo.android.bean.ChatMessage.ResponseMessage
import com.soldavo.android.bean.ChatMessage.ResponseTitle
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.graphql.CuratedBingePassContentCriteria
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.bean.v4.PromoType
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.util.JsonUtil
import com.soldavo.android.util.getAppName
import com.soldavo.android.util.getDeviceId
import com.soldavo.android.util.launchOnDispatcher
import java.io.Serializable
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BusinessAnalyticsServiceImpl : BusinessAnalyticsService {

    /**
     * Receives each finished event map through logEvent; while it is null every logging call here
     * skips the send, though the coroutine still launches and the map is still built.
     */
    var analyticsWebService: AnalyticsWebService? = null
    /**
     * Holds the CarouselItem records that the click and see-more handlers look up by id and that
     * clearHomeCarouselItems empties; while null those lookups give nothing, so no carousel click
     * or see-more event is logged.
     */
    var analyticsDataStore: BusinessAnalyticsSQLiteOpenHelper? = null

    /**
     * Every coroutine launched in this class runs here, so event building, the SQLite lookups and
     * the web calls stay off the calling thread.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val jsonUtil = JsonUtil()
    /**
     * The JSON map form of a default SearchCriteria, built once per instance; createCriteriaObject
     * drops any criteria entry whose value equals the value under the same key here.
     */
    private val defaultSearchCriteriaMap: Map<*, *>? = jsonUtil.fromJson(
        jsonUtil.toJson(SearchCriteria()),
        Map::class.java
    ) as Map<*, *>?

    /**
     * SERVICE METHODS
     */

    fun clearHomeCarouselItems() {
        // The clear runs inside launchOnDispatcher on the IO dispatcher rather than on the calling
        // thread.
        launchOnDispatcher(dispatcher) {
            analyticsDataStore?.clearHomeCarouselItems()
        }
    }

    /**
     * Each call returns a new random UUID string, used as the lookup key of a carousel item.
     */
    fun createCarouselItemId(): String = UUID.randomUUID().toString()

    /**
     * Turns any criteria object into compact JSON for an event value: it serializes the object,
     * reads it back as a generic map and keeps only entries that differ from the default
     * SearchCriteria, are not -1L and are not an empty string, with pagination kept whatever its
     * value. For example, if the given sort equals the default sort, the query is "" and
     * pagination is set, sort and query are dropped and pagination stays.
     */
    @Suppress("UNCHECKED_CAST")
    fun createCriteriaObject(searchCriteria: Serializable): String {
        // The serialize-then-parse round trip gives a key/value view of any Serializable, whatever
        // its class, so one filter serves every criteria type.
        val searchCriteriaMap = jsonUtil.fromJson(
            jsonUtil.toJson(searchCriteria),
            Map::class.java
        ) as Map<*, *>?

        val trimmedSearchCriteriaMap = searchCriteriaMap
            ?.filter { (key, value) ->
                // filter out values that were just set to the defaults
                return@filter (value != defaultSearchCriteriaMap?.get(key) &&
                        value != -1L &&
                        value != "") ||
                        // include all pagination values
                        key == "pagination"
            }
            ?.mapValues { it.value as Any }

        // The logged criteria are the JSON of the AnalyticsSearchCriteria built from the trimmed
        // map, not the trimmed map itself.
        return jsonUtil.toJson(
            jsonUtil.fromJson(
                jsonUtil.toJson(trimmedSearchCriteriaMap),
                AnalyticsSearchCriteria::class.java
            ) as AnalyticsSearchCriteria?
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun createCuratedBingepassCriteriaObject(criteria: CuratedBingePassContentCriteria): String {
        val criteriaMap = (jsonUtil.fromJson(jsonUtil.toJson(criteria), Map::class.java) as Map<*, *>?)
            ?.filter { (_, value) -> value != "" }
            ?.mapValues { it.value as Any }
        // an audience of ALL is not reported
        if (criteriaMap?.get("audience") == "ALL") {
            (criteriaMap as MutableMap<Any?, Any>).remove("audience")
        }
        return jsonUtil.toJson(criteriaMap)
    }

    /**
     * Builds the value JSON for one title: type title, the numeric id as a string, the kind and
     * license enum names, and the availability text as status.
     */
    fun createTitleListItemValue(titleListItem: TitleListItem): String {
        return jsonUtil.toJson(
            ValueListItem(
                type = "title",
                id = titleListItem.id.toString(),
                kindName = titleListItem.kindName.name,
                licenseType = titleListItem.licenseType.name,
                status = titleListItem.availabilityText
            )
        )
    }

    /**
     * Numbers only the DynamicViewType entries, from 0 in list order, and skips every other entry
     * without using up a number. For example, [rowA, header, rowB] gives rowA ordinal 0 and rowB
     * ordinal 1, whereas createCarouselItemsList keeps list positions.
     */
    fun mapOrdinals(itemList: List<Any?>) {
        // The counter starts at -1 and is incremented before each assignment, so the first
        // matching entry gets 0.
        var ordinal = -1
        itemList.forEach {
            if (it is DynamicViewType) {
                ordinal++
                it.ordinal = ordinal
            }
        }
    }

    /**
     * Builds the fields common to every event in a LinkedHashMap, so these keys keep this order
     * and the keys callers add afterwards follow them. patronId and libraryId are sent as strings,
     * and each is left out entirely when the user's value is -1L.
     */
    fun createBaseEventData(): LinkedHashMap<String, Any?> {
        // The user is read from Framework.instance on every call, so the ids are the ones current
        // when the event is built, not when this service was created.
        val user = Framework.instance.user
        val eventData = LinkedHashMap<String, Any?>()
        eventData["timestamp"] = System.currentTimeMillis()
        eventData["app"] = "ANDROID"
        eventData["appVersion"] = "4.84.3"
        eventData["deviceId"] = getDeviceId()
        eventData["deviceModel"] = Build.MODEL
        eventData["deviceVersion"] = Build.DEVICE
        eventData["os"] = getAppName()
        eventData["osVersion"] = Build.VERSION.RELEASE
        val patronId = user.patronId
        if (patronId != -1L) {
            eventData["patronId"] = patronId.toString()
        }
        val libraryId = user.libraryId
        if (libraryId != -1L) {
            eventData["libraryId"] = libraryId.toString()
        }
        return eventData
    }

    /**
     * Builds the view JSON from the view's name alone, e.g. {"name":"HOOTIE"}.
     */
    fun createViewEventName(viewName: BusinessAnalyticsViewName): String =
        "{\"name\":\"${viewName.name}\"}"

    /**
     * The name comes from viewName's string form rather than .name, and the id is inserted as
     * given, in quotes and without escaping.
     */
    fun createViewEventNameAndId(viewName: BusinessAnalyticsViewName, viewId: String): String =
        "{\"name\":\"$viewName\", \"id\":\"$viewId\"}"

    /**
     * The id part is added only when viewId is non-null. For example, viewName BROWSE_KIND with
     * viewId 12 gives {"name":"BROWSE_KIND", "id":"12"}, and a null viewId gives
     * {"name":"BROWSE_KIND"}.
     */
    fun createViewEventNameAndId(carouselItem: CarouselItem): String {
        val id = carouselItem.viewId?.let { ", \"id\":\"${it.toLong()}\"" } ?: ""
        return "{\"name\":\"${carouselItem.viewName}\"$id}"
    }

    // ==== Conversion events ==============================================================================================================

    fun onConversionEvent(label: String, value: String, view: String, source: String? = null) {
        // Logs a conversion the user took (interactionType EVENT, category CONVERSION);
        // eventSource is added only when source is non-null. Each call creates a new
        // CoroutineScope that is not stored, so nothing here can cancel the launch.
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "CONVERSION")
                        put("label", label)
                        put("value", value)
                        put("view", view)
                        source?.let {
                            put("eventSource", it)
                        }
                    }
            )
        }
    }

    /**
     * Same event shape as onConversionEvent but with interactionType APP_EVENT; in this class it
     * carries the borrow, hold and request failures and the chat action statuses.
     */
    fun onConversionAppEvent(label: String, value: String, view: String, source: String? = null) {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "APP_EVENT")
                        put("category", "CONVERSION")
                        put("label", label)
                        put("value", value)
                        put("view", view)
                        source?.let {
                            put("eventSource", it)
                        }
                    }
            )
        }
    }

    // ==== Borrow and Hold Conversion events ==============================================================================================================

    override fun onBorrowFailure(title: Title, itemId: Long, reason: String) {
        // Television titles are typed content and all others title. The value holds the itemId
        // argument, while the TITLE_DETAILS view carries title.id.
        val attributes = ValueListItem(
            type = if (title.kindName == KindName.TELEVISION) "content" else "title",
            id = itemId.toString(),
            error = reason
        )
        onConversionAppEvent(
            "borrow_failure",
            jsonUtil.toJson(attributes),
            createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                title.id.toString()
            )
        )
    }

    /**
     * The hold and request failures below log a title-typed ValueListItem with the error text. The
     * title-detail ones use the item id in both the value and the view, while the series ones put
     * the title id in the value and the series id in a BROWSE_SERIES view.
     */
    override fun onHoldFailure(itemId: Long, errorMessage: String) {
        val attributes = ValueListItem(
            type = "title",
            id = itemId.toString(),
            error = errorMessage
        )
        onConversionAppEvent(
            "hold_failure",
            jsonUtil.toJson(attributes),
            createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                itemId.toString()
            )
        )
    }

    /**
     * A request selection is a user action, so it goes through onConversionEvent (EVENT) and
     * carries no error field.
     */
    override fun onRequestSelected(itemId: Long) {

        val attributes = ValueListItem(
            type = "title",
            id = itemId.toString()
        )
        onConversionEvent(
            "request_selected",
            jsonUtil.toJson(attributes),
            createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                itemId.toString()
            )
        )
    }

    override fun onRequestFailure(itemId: Long, errorMessage: String) {
        val attributes = ValueListItem(
            type = "title",
            id = itemId.toString(),
            error = errorMessage
        )
        onConversionAppEvent(
            "request_failure",
            jsonUtil.toJson(attributes),
            createViewEventNameAndId(
                BusinessAnalyticsViewName.TITLE_DETAILS,
                itemId.toString()
            )
        )
    }

    /**
     * Reuses the borrow_failure label; the BROWSE_SERIES view name and the series id are what set
     * it apart from a title-detail borrow failure.
     */
    override fun onSeriesBorrowFailure(seriesId: Long, titleId: Long, reason: String) {
        val attributes = ValueListItem(
            type = "title",
            id = titleId.toString(),
            error = reason
        )
        onConversionAppEvent(
            "borrow_failure",
            jsonUtil.toJson(attributes),
            createViewEventNameAndId(
                BusinessAnalyticsViewName.BROWSE_SERIES,
                seriesId.toString()
            )
        )
    }

    override fun onSeriesHoldFailure(seriesId: Long, titleId: Long, errorMessage: String) {
        val attributes = ValueListItem(
            type = "title",
            id = titleId.toString(),
            error = errorMessage
        )
        onConversionAppEvent(
            "hold_failure",
            jsonUtil.toJson(attributes),
            createViewEventNameAndId(
                BusinessAnalyticsViewName.BROWSE_SERIES,
                seriesId.toString()
            )
        )
    }

    override fun onSeriesRequestFailure(seriesId: Long, titleId: Long, errorMessage: String) {
        val attributes = ValueListItem(
            type = "title",
            id = titleId.toString(),
            error = errorMessage
        )
        onConversionAppEvent(
            "request_failure",
            jsonUtil.toJson(attributes),
            createViewEventNameAndId(
                BusinessAnalyticsViewName.BROWSE_SERIES,
                seriesId.toString()
            )
        )
    }

    // ==== PDP ================================================================================================================================
    override fun onPDPClicked(itemId: Long, type: String, baseType: String) {
        // type becomes the view name verbatim and baseType becomes the value's type. For example,
        // type "search", baseType "title" and itemId 7 log the value {type title, id "7"} and the
        // view {"name":"search"}.
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "PDP")
                        put("label", "item_clicked")
                        put("value", jsonUtil.toJson(ValueListItem(type = baseType, id = itemId.toString())))
                        put("view", "{\"name\":\"$type\"}")
                    }
            )
        }
    }

    // ==== Billing ================================================================================================================================

    override fun onCardAuthError() {
        // The launched coroutine only calls onConversionEvent, which launches its own; the event
        // is an EVENT conversion with an empty value under the ADD_CARD view.
        CoroutineScope(dispatcher).launch {
            onConversionEvent("ecpErrorEncrypt", "", createViewEventName(BusinessAnalyticsViewName.ADD_CARD))
        }
    }

    // ==== Chat Assistant ================================================================================================================================

    fun onHootieEvent(
        interactionType: String,
        category: String = "HOOTIE",
        label: String,
        value: String? = null,
        view: String,
        eventSource: String? = null
    ) {
        // The shared builder for chat-assistant events: category defaults to HOOTIE, and value and
        // eventSource become keys only when non-null, so callers can leave them out entirely.
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", interactionType)
                        put("category", category)
                        put("label", label)
                        value?.let {
                            put("value", it)
                        }
                        put("view", view)
                        eventSource?.let {
                            put("eventSource", it)
                        }
                    }
            )
        }
    }

    /**
     * The value JSON is serialized from a HashMap, so its key order is not fixed. The title's
     * source becomes eventSource when it is non-null.
     */
    fun onChatAction(label: String, title: ResponseTitle) {
        val value = jsonUtil.toJson(
            hashMapOf(
                "type" to "title",
                "id" to title.id,
                "caseId" to title.caseId,
                "licenseType" to title.licenseType.name
            )
        )
        onConversionEvent(label, value, createViewEventName(BusinessAnalyticsViewName.HOOTIE), title.source)
    }

    /**
     * Same value and view as onChatAction, but logged as an APP_EVENT conversion.
     */
    fun onChatActionStatus(label: String, title: ResponseTitle) {
        val value = jsonUtil.toJson(
            hashMapOf(
                "type" to "title",
                "id" to title.id,
                "caseId" to title.caseId,
                "licenseType" to title.licenseType.name
            )
        )
        onConversionAppEvent(label, value, createViewEventName(BusinessAnalyticsViewName.HOOTIE), title.source)
    }

    fun onChatAssistantGreetingDisplayed(result: List<ChatMessage>) {
        // first() throws on an empty list; the empty catch swallows that and any other failure, so
        // a malformed reply logs nothing and nothing reaches the caller.
        try {
            if (result.first() is ResponseMessage) {
                // The case id is inserted raw between quotes, while the text goes through
                // jsonUtil.toJson, so quotes or line breaks in it arrive escaped.
                onHootieEvent(
                    "APP_EVENT",
                    label = "greeting",
                    value = "{\"caseId\":\"${(result[0] as ResponseMessage).caseId}\", \"topMessage\":${jsonUtil.toJson(result[0].text)}}",
                    view = createViewEventName(BusinessAnalyticsViewName.HOOTIE)
                )
            }
        } catch (e: Throwable) {
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun onChatAssistantResponseToUser(result: List<ChatMessage>) {
        try {
            // an error alone is not reported
            if (result.size == 1 && result.first() is ErrorData) {
                return
            }
            // eventSource comes from the first ResponseTitle anywhere in the list; when there is
            // none it is null and onHootieEvent leaves the key out.
            val source = (result.firstOrNull { it is ResponseTitle } as ResponseTitle?)?.source
            // The first element must be a ResponseMessage; if it is anything else, this cast
            // throws and the catch drops the event.
            val caseId = (result.first() as ResponseMessage).caseId
            val message = (result.first() as ResponseMessage).text
            // Takes indices from 1 up to but not including lastIndex, which leaves out the first
            // and last elements; for example, a list of 5 yields elements 1 to 3. The cast is
            // unchecked, so a non-title entry only fails when its id is read while the value is
            // built, which still happens inside the try.
            val titleResponses = result.subList(1, result.lastIndex) as List<ResponseTitle>
            onHootieEvent(
                "APP_EVENT",
                label = "response",
                value = createHootieResponseToUser(
                    caseId,
                    message,
                    (result.first() as ResponseMessage).bottomMessage,
                    titleResponses
                ),
                view = createViewEventName(BusinessAnalyticsViewName.HOOTIE),
                eventSource = source
            )
        } catch (e: Throwable) {
        }
    }

    fun onUserMessageToChatAssistant(message: String, result: List<ChatMessage>) {
        // Logs the user's question together with the case id of the reply's first message. Nothing
        // is logged when the reply is empty or does not start with a ResponseMessage.
        try {
            if (result.first() is ResponseMessage) {
                onHootieEvent(
                    "EVENT",
                    label = "user_q",
                    value = "{\"caseId\":\"${(result.first() as ResponseMessage).caseId}\", \"q\":${jsonUtil.toJson(message)}}",
                    view = createViewEventName(BusinessAnalyticsViewName.HOOTIE)
                )
            }
        } catch (e: Throwable) {
        }
    }

    // ==== Carousel and See More clicks for Home =====================================================================================================

    override fun onHomeCarouselItemClicked(itemId: String) {
        // Looks up the stored carousel item by its id; an unknown id or a null data store logs
        // nothing.
        CoroutineScope(dispatcher).launch {
            analyticsDataStore?.getCarouselItem(itemId)?.let {
                onCarouselItemClickEvent(it)
            }
        }
    }

    /**
     * See-more taps use the same lookup but log carousel_see_more_clicked, which carries no value
     * or ordinal.
     */
    override fun onHomeSeeMoreClicked(itemId: String) {
        CoroutineScope(dispatcher).launch {
            analyticsDataStore?.getCarouselItem(itemId)?.let {
                onCarouselSeeMoreClickEvent(it)
            }
        }
    }

    // ==== See More clicks for Favorites =====================================================================================================

    override fun onFavoritesSeeMoreClicked(itemId: String) {
        // Favorites uses the same lookup and event as home; the stored item's view name and
        // section header are what tell the two apart in the log.
        CoroutineScope(dispatcher).launch {
            analyticsDataStore?.getCarouselItem(itemId)?.let {
                onCarouselSeeMoreClickEvent(it)
            }
        }
    }

    // ==== See More clicks for Browse Kinds =====================================================================================================

    override fun onBrowseKindCarouselItemClicked(itemId: String) {
        // Browse-kind item clicks resolve the stored item exactly as home clicks do and log the
        // same carousel_item_clicked event.
        CoroutineScope(dispatcher).launch {
            analyticsDataStore?.getCarouselItem(itemId)?.let {
                onCarouselItemClickEvent(it)
            }
        }
    }

    override fun onBrowseKindSeeMoreClicked(itemId: String) {
        // See-more for a browse-kind carousel; the stored item's algorithm becomes eventSource
        // only when it is not empty.
        CoroutineScope(dispatcher).launch {
            analyticsDataStore?.getCarouselItem(itemId)?.let {
                onCarouselSeeMoreClickEvent(it)
            }
        }
    }

    // ==== See More clicks for Curated Search =====================================================================================================

    override fun onCuratedSearchCarouselItemClicked(itemId: String) {
        // Curated-search item clicks also log nothing unless the id matches a stored item.
        CoroutineScope(dispatcher).launch {
            analyticsDataStore?.getCarouselItem(itemId)?.let {
                onCarouselItemClickEvent(it)
            }
        }
    }

    private fun onPublisherClickEvent(publisherId: String) {
        analyticsWebService?.logEvent(
            createBaseEventData()
                .apply {
                    put("interactionType", "EVENT")
                    put("category", "CLICK")
                    put("label", "publisher_click")
                    put("view", createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_KIND_PUBLISHERS, publisherId))
                }
        )
    }

    // ==== Page Loaded Events =====================================================================================================================

    override fun onGridViewLoaded(viewName: BusinessAnalyticsViewName,
                                  viewId: String?,
                                  itemList: List<Any?>,
                                  searchCriteria: Serializable,
                                  algorithm: String) {
        // Empty grids log nothing; the coroutine is only started when there is at least one item.
        if (itemList.isNotEmpty()) {
            CoroutineScope(dispatcher).launch {
                analyticsWebService?.logEvent(
                    createBaseEventData()
                        .apply {
                            putGridViewLoadedInteractionCategoryLabel(this)
                            // Branch order matters. The publishers view is tested first because
                            // its items are plain strings; then only the first item's type picks
                            // artist or series values, and filterIsInstance drops entries of other
                            // types. Anything else, including title grids and non-HashMap
                            // criteria, becomes CarouselItems and is logged with ordinals and the
                            // algorithm.
                            put(
                                "value",
                                when {
                                    viewName == BusinessAnalyticsViewName.BROWSE_KIND_PUBLISHERS &&
                                            searchCriteria is HashMap<*, *> ->
                                        createPublishersGridLoadValue(searchCriteria, itemList.filterIsInstance<String>())
                                    itemList.first() is ArtistSummary && searchCriteria is HashMap<*, *> ->
                                        createFavoriteArtistGridLoadValue(searchCriteria, itemList.filterIsInstance<ArtistSummary>())
                                    itemList.first() is SeriesListItem && searchCriteria is HashMap<*, *> ->
                                        createSeriesGridLoadValue(searchCriteria, itemList.filterIsInstance<SeriesListItem>())
                                    else -> createSeriesGridLoadValue(
                                        searchCriteria,
                                        createCarouselItemsList(itemList, "", viewName, viewId?.toLongOrNull(), algorithm),
                                        algorithm
                                    )
                                }
                            )
                            put("view", createViewEventNameAndId(viewName, viewId.toString()))
                            // An empty algorithm means no eventSource key at all, rather than an
                            // empty one.
                            if (algorithm.isNotEmpty()) {
                                put("eventSource", algorithm)
                            }
                        }
                )
            }
        }
    }

    /**
     * Writes the header shared by every grid_loaded event; it runs on the event map before value
     * and view are added.
     */
    private fun putGridViewLoadedInteractionCategoryLabel(eventData: LinkedHashMap<String, Any?>) {
        eventData["interactionType"] = "APP_EVENT"
        eventData["category"] = "GRID"
        eventData["label"] = "grid_loaded"
    }

    private fun createComicPublisherGridLoadValue(publisherId: Long, titles: List<TitleListItem>): String {
        return "{\"criteria\":{\"id\":$publisherId},\"items\":[" +
                titles.joinToString(",") { "{\"type\":\"title\",\"id\":\"${it.id}\"}" } +
                "]}"
    }

    /**
     * Artist ids become quoted strings typed artist; the criteria goes through
     * createCriteriaObject, so values equal to the defaults are dropped.
     */
    private fun createFavoriteArtistGridLoadValue(searchCriteria: HashMap<*, *>, artists: List<ArtistSummary>): String {
        val items = artists.joinToString(",") { "{\"type\":\"artist\",\"id\":\"${it.id}\"}" }
        return "{\"criteria\":${createCriteriaObject(searchCriteria)},\"items\":[$items]}"
    }

    /**
     * Publisher ids arrive as strings and are inserted as given, in quotes and without escaping.
     */
    private fun createPublishersGridLoadValue(searchCriteria: HashMap<*, *>, publisherIds: List<String>): String {
        val items = publisherIds.joinToString(",") { "{\"type\":\"publisher\",\"id\":\"$it\"}" }
        return "{\"criteria\":${createCriteriaObject(searchCriteria)},\"items\":[$items]}"
    }

    private fun createRequestsGridLoadValue(titles: List<TitleListItem>): String {
        return "{\"items\":[${titles.joinToString(",") { "{\"type\":\"title\",\"id\":\"${it.id}\"}" }}]}"
    }

    /**
     * Logs each series by its seriesId, typed series, after the trimmed criteria.
     */
    private fun createSeriesGridLoadValue(searchCriteria: HashMap<*, *>, seriesList: List<SeriesListItem>): String {
        return "{\"criteria\":${createCriteriaObject(searchCriteria)},\"items\":[" +
                seriesList.joinToString(",") { "{\"type\":\"series\",\"id\":\"${it.seriesId}\"}" } +
                "]}"
    }

    /**
     * This overload takes items that are already CarouselItems. Each item's value is embedded as
     * raw JSON next to its ordinal and the shared algorithm, e.g.
     * {"value":{...},"ordinal":2,"eventSource":"trending"}.
     */
    private fun createSeriesGridLoadValue(
        searchCriteria: Serializable,
        carouselItems: ArrayList<CarouselItem>,
        algorithm: String
    ): String {
        // it.value is inserted without quotes, so it must already be valid JSON; the values
        // createCarouselItemsList produces meet this.
        return "{\"criteria\":${createCriteriaObject(searchCriteria)},\"items\":[" +
                carouselItems.joinToString(",") {
                    "{\"value\":${it.value},\"ordinal\":${it.ordinal},\"eventSource\":\"$algorithm\"}"
                } +
                "]}"
    }

    /**
     * Logs a screen_view whose view is the string form of the given Dimension.
     */
    override fun onPageLoaded(dimension: Dimension) {
        launchOnDispatcher(dispatcher) {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "DISPLAY")
                        put("label", "screen_view")
                        put("view", dimension.toString())
                    }
            )
        }
    }

    // ==== Carousel events =============================================================================================================

    fun onCarouselLoadedEvent(value: String, sectionHeader: String, eventSource: String, view: String, ordinal: Int) {
        // Sends directly without launching a coroutine, so the caller decides the thread.
        // createCarouselLoadedAttributes can supply the value, header, algorithm and view this
        // takes.
        analyticsWebService?.logEvent(
            createBaseEventData()
                .apply {
                    put("interactionType", "APP_EVENT")
                    put("category", "CAROUSEL")
                    put("label", "carousel_loaded")
                    put("value", value)
                    put("ordinal", ordinal)
                    put("sectionHeader", sectionHeader)
                    put("view", view)
                    if (eventSource.isNotEmpty()) {
                        put("eventSource", eventSource)
                    }
                }
        )
    }

    /**
     * Logs one tapped item with its stored value, ordinal and section header. It runs on the
     * caller's thread, which for every caller in this class is a coroutine on the IO dispatcher.
     */
    private fun onCarouselItemClickEvent(carouselItem: CarouselItem) {
        analyticsWebService?.logEvent(
            createBaseEventData()
                .apply {
                    put("interactionType", "EVENT")
                    put("category", "CAROUSEL")
                    put("label", "carousel_item_clicked")
                    put("value", carouselItem.value)
                    put("ordinal", carouselItem.ordinal)
                    put("sectionHeader", carouselItem.sectionHeader)
                    if (carouselItem.algorithm.isNotEmpty()) {
                        put("eventSource", carouselItem.algorithm)
                    }
                    put("view", createViewEventNameAndId(carouselItem))
                }
        )
    }

    // ==== See More click events =============================================================================================================
    override fun onCarouselSeeMoreClickEvent(carouselItem: CarouselItem) {
        // Sends no value or ordinal, so placeholder items from createDataForSeeMoreEvent, which
        // have an empty value and ordinal 0, are enough here.
        analyticsWebService?.logEvent(
            createBaseEventData()
                .apply {
                    put("interactionType", "EVENT")
                    put("category", "CAROUSEL")
                    put("label", "carousel_see_more_clicked")
                    put("sectionHeader", carouselItem.sectionHeader)
                    carouselItem.algorithm.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        put("eventSource", carouselItem.algorithm)
                    }
                    put("view", createViewEventNameAndId(carouselItem))
                }
        )
    }

    // ==== Terms Of Use =============================================================================================================
    override fun onTermsOfUseLoaded() {
        // Each terms-of-use handler sends one fixed event; only the interaction type, category,
        // label and view differ between them.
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

    override fun onTermsOfUseAdultModalClicked() {
        // These views are written as literal JSON strings rather than through createViewEventName.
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

    /**
     * Declining and accepting are APP_EVENT events in category ACCOUNT under the TERMS_OF_USE
     * view.
     */
    override fun onTermsOfUseDeclined() {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "APP_EVENT")
                        put("category", "ACCOUNT")
                        put("label", "terms_of_use_declined")
                        put("view", createViewEventName(BusinessAnalyticsViewName.TERMS_OF_USE))
                    }
            )
        }
    }

    override fun onTermsOfUseAccepted() {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "APP_EVENT")
                        put("category", "ACCOUNT")
                        put("label", "terms_of_use_accepted")
                        put("view", createViewEventName(BusinessAnalyticsViewName.TERMS_OF_USE))
                    }
            )
        }
    }

    // ==== HOME ==========================================================================================================
    fun onSignUpClicked(viewName: BusinessAnalyticsViewName, viewId: String? = null) {
        // Uses the view with an id when viewId is given and the name-only view otherwise; the
        // value names the signUp button.
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "CTA")
                        put("label", "button_click")
                        put("value", "{\"name\":\"signUp\"}")
                        put(
                            "view",
                            viewId?.let { createViewEventNameAndId(viewName, it) } ?: createViewEventName(viewName)
                        )
                    }
            )
        }
    }

    /**
     * A nav_back CTA event under the name-only form of the given view.
     */
    override fun onBackButtonSelected(viewName: BusinessAnalyticsViewName) {
        CoroutineScope(dispatcher).launch {
            analyticsWebService?.logEvent(
                createBaseEventData()
                    .apply {
                        put("interactionType", "EVENT")
                        put("category", "CTA")
                        put("label", "nav_back")
                        put("view", createViewEventName(viewName))
                    }
            )
        }
    }

    /**
     * Summarizes a loaded carousel. The value is a JSON array of every item's value, e.g. two
     * titles give [{...},{...}], while the section header, algorithm and view come from the first
     * item alone. An empty list gives [] with an empty header and algorithm.
     */
    fun createCarouselLoadedAttributes(carouselItems: ArrayList<CarouselItem>): CarouselLoadedDynamicAttributes {
        val firstItem = carouselItems.firstOrNull()
        return CarouselLoadedDynamicAttributes(
            carouselItems.joinToString(",", "[", "]") { it.value },
            firstItem?.sectionHeader ?: "",
            firstItem?.algorithm ?: "",
            firstItem?.let { createViewEventNameAndId(it) }.toString()
        )
    }

    /**
     * Adds a placeholder item for a carousel's see-more link, with ordinal 0 and an empty value.
     * onCarouselSeeMoreClickEvent reads only its header, algorithm and view, so the empty value is
     * never sent.
     */
    fun createDataForSeeMoreEvent(
        carouselItems: ArrayList<CarouselItem>,
        carouselItemId: String,
        sectionHeader: String,
        algorithm: String,
        viewName: BusinessAnalyticsViewName,
        viewId: Long?
    ) {
        carouselItems.add(
            CarouselItem(
                carouselItemId,
                0,
                sectionHeader,
                "",
                algorithm,
                viewName,
                viewId
            )
        )
    }

    /**
     * Maps list entries to CarouselItems and keeps each entry's list index as its ordinal even
     * when other entries are skipped, so [title, banner, series] gives ordinals 0 and 2. Titles
     * use createTitleListItemValue, series and artists a type-and-id JSON, and any other type,
     * null included, is dropped.
     */
    fun createCarouselItemsList(
        list: List<Any?>,
        sectionHeader: String,
        viewName: BusinessAnalyticsViewName,
        viewId: Long? = null,
        algorithm: String = ""
    ): ArrayList<CarouselItem> {
        val carouselItems = ArrayList<CarouselItem>()
        list.forEachIndexed { index, item ->
            when (item) {
                is TitleListItem -> CarouselItem(
                    item.carouselItemId,
                    index,
                    sectionHeader,
                    createTitleListItemValue(titleListItem = item),
                    algorithm,
                    viewName,
                    viewId
                )
                is SeriesListItem -> CarouselItem(
                    item.carouselItemId,
                    index,
                    sectionHeader,
                    "{\"type\":\"series\",\"id\":\"${item.seriesId}\"}",
                    algorithm,
                    viewName,
                    viewId
                )
                is ArtistSummary -> CarouselItem(
                    item.carouselItemId,
                    index,
                    sectionHeader,
                    "{\"type\":\"artist\",\"id\":\"${item.id}\"}",
                    algorithm,
                    viewName,
                    viewId
                )
                else -> {
                    // Unsupported entries give null, so the let below adds nothing for them.
                    null
                }
            }?.let {
                carouselItems.add(it)
            }
        }
        return carouselItems
    }

    /**
     * Only Promo entries become items, under section header Marquee with no algorithm. Ordinals
     * keep list positions, as they do in createCarouselItemsList.
     */
    fun createMarqueeCarouselItems(
        marqueeCarouselItems: List<Any?>,
        viewName: BusinessAnalyticsViewName,
        viewId: Long?
    ): ArrayList<CarouselItem> {
        val carouselItems = ArrayList<CarouselItem>()
        marqueeCarouselItems.forEachIndexed { index, item ->
            (item as? Promo)?.let {
                carouselItems.add(
                    CarouselItem(
                        it.carouselItemId,
                        index,
                        "Marquee",
                        createPromoValue(promo = it),
                        "",
                        viewName,
                        viewId
                    )
                )
            }
        }
        return carouselItems
    }

    /**
     * Assembles the chat-response value: the case id raw between quotes, the top and bottom
     * messages JSON-escaped, and one title entry per ResponseTitle by id. toString turns a null
     * message into the text null before it is escaped.
     */
    fun createHootieResponseToUser(
        caseId: String?,
        message: String?,
        promoMessage: String?,
        titleResponses: List<ResponseTitle>
    ): String {
        return "{" +
                "\"caseId\":\"${caseId}\"," +
                "\"topMessage\":${jsonUtil.toJson(message.toString())}," +
                "\"titleList\":${titleResponses.joinToString(",", "[", "]") { "{\"type\":\"title\",\"id\":\"${it.id}\"}" }}," +
                "\"bottomMessage\":${jsonUtil.toJson(promoMessage.toString())}" +
                "}"
    }

    /**
     * Every entry must be a TitleListItem, or the cast throws ClassCastException. The keys
     * kindname and licensetype are lower-case, the enum fields are written in their string form,
     * and commas go only between entries, so an empty list gives [].
     */
    fun createItemsArray(itemList: List<Any?>): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("[")
        for (i in itemList.indices) {
            val item = itemList[i] as TitleListItem
            val id = item.id
            val kindName = item.kindName
            val licenseType = item.licenseType
            val availabilityText = item.availabilityText
            stringBuilder
                .append("{")
                .append("\"type\":\"title\",")
                .append("\"id\":\"$id\",")
                .append("\"kindname\":\"$kindName\",")
                .append("\"licensetype\":\"$licenseType\",")
                .append("\"status\":\"$availabilityText\"")
                .append("}")
            if (i < itemList.size - 1) {
                stringBuilder.append(",")
            }
        }
        stringBuilder.append("]")
        return stringBuilder.toString()
    }

    /**
     * External promos are identified by their URL and all others by their numeric id. The enum
     * name is lowercased with Locale.ENGLISH, so EXTERNAL becomes external whatever the device
     * locale.
     */
    fun createPromoValue(promo: Promo): String {
        return "{" +
                "\"type\":\"${promo.type.name.lowercase(Locale.ENGLISH)}\"," +
                "\"id\":\"${if (promo.type == PromoType.EXTERNAL) promo.externalUrl else promo.id.toString()}\"" +
                "}"
    }
}
