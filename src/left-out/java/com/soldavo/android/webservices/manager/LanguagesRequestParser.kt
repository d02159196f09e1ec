/*
 * Turns a JSON response string into a typed object, with the integer given at construction
 * choosing which path under "data" is read and what kind of object is returned. Many branches hand
 * the whole string to a JSONResponseParser helper. Others walk the nested objects themselves and
 * build beans such as library settings, splash configuration, post-play data or a progress map.
 * Loops over arrays usually catch errors per entry, so one bad element is dropped instead of
 * failing the list, while a missing top-level key usually throws out to the caller. Several
 * branches read App.instance or Framework, so those must be set up before invoke runs.
 */
package com.soldavo.android.webservices.manager

import com.google.common.base.Ascii
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.ContentType
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.PostPlaySuggestion
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.bean.graphql.LibraryHoldsInfo
import com.soldavo.android.bean.graphql.LibraryLendingInfo
import com.soldavo.android.bean.graphql.PatronLibrarySettings
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.JSONResponseParser

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

// Parses a GraphQL JSON response; classId selects which response shape is expected.
class LanguagesRequestParser(private val classId: Int) : Function1<String, Any?>{
    /**
     * p1 is the raw response body. The static return type is Any?, so each caller must cast to
     * whatever its classId branch produces.
     */
    override fun invoke(p1: String): Any? {

        // Every matched branch returns directly and there is no else, so only ids outside 0 to 28
        // reach the generic search parsing at the end.
        when (classId) {
            0 -> {
                // A missing "data" or "languages" key throws out of invoke, but an entry that
                // makes toLanguage throw is just skipped. For example, three entries with a
                // malformed middle one give a two-element list.
                val languages = mutableListOf<Any?>()
                val items = JSONObject(p1).getJSONObject("data").getJSONArray("languages")
                for (x in 0 until items.length()) {
                    try {
                        languages.add(JSONResponseParser.toLanguage(items.getJSONObject(x)))
                    } catch (e: Throwable) {
                    }
                }
                return languages
            }
            1 -> {
                return JSONResponseParser.jsonToBrowseCollection(p1)
            }
            2 -> {
                // getJSONArray throws if "history" is absent, so the let below only ever receives
                // a real array.
                val data = JSONObject(p1).getJSONObject("data").getJSONArray("history")
                return data.let {
                    JSONResponseParser.getTitleListItems(it)
                }
            }
            3 -> {
                return JSONResponseParser.jsonToRecommendedTitleListItems(p1)
            }
            // Ids 4 and 8 share this parser, as do 5 and 9 and also 7, 10 and 11. Changing one of
            // these helpers changes every id that uses it.
            4 -> {
                return JSONResponseParser.jsonToSearchCollectionList(p1)
            }
            5 -> {
                return JSONResponseParser.jsonToPromoList(p1)
            }
            6 -> {
                return JSONResponseParser.jsonToCollectionList(p1)
            }
            7 -> {
                return JSONResponseParser.jsonToMarqueePromos(p1)
            }
            8 -> {
                return JSONResponseParser.jsonToSearchCollectionList(p1)
            }
            9 -> {
                return JSONResponseParser.jsonToPromoList(p1)
            }
            10 -> {
                return JSONResponseParser.jsonToMarqueePromos(p1)
            }
            11 -> {
                return JSONResponseParser.jsonToMarqueePromos(p1)
            }
            12 -> {
                // Ids 12 to 15 all read data.patron.library.settings with getJSONObject, so a
                // missing level at any depth throws instead of giving defaults.
                val settingsJson = JSONObject(p1)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .getJSONObject("settings")
                return JSONResponseParser.optNonNullString("libraryCardUrl", settingsJson)
            }
            13 -> {
                val settingsJson = JSONObject(p1)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .getJSONObject("settings")
                // optInt and optBoolean return 0 and false when a key is absent or not
                // convertible, so a sparse settings object still builds a LibraryHoldsInfo.
                return LibraryHoldsInfo(
                    settingsJson.optInt("holdReservationHours"),
                    settingsJson.optBoolean("enableAutoLend")
                )
            }
            14 -> {
                val settingsJson = JSONObject(p1)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .getJSONObject("settings")
                // Absent limits come through as 0 here, which is indistinguishable from a library
                // that sends an explicit 0.
                return LibraryLendingInfo(
                    settingsJson.optInt("maxPPUCirculationsPerMonth"),
                    settingsJson.optInt("maxConcurrentEstCirculations")
                )
            }
            15 -> {
                val settingsJson = JSONObject(p1)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .getJSONObject("settings")
                // optString yields an empty string, not null, when defaultAvailabilityFilter is
                // missing. The four flags default to false.
                return PatronLibrarySettings(
                    settingsJson.optString("defaultAvailabilityFilter"),
                    settingsJson.optBoolean("enableEST"),
                    settingsJson.optBoolean("enableHolds"),
                    settingsJson.optBoolean("enablePPU"),
                    settingsJson.optBoolean("enableTitleRequests")
                )
            }
            16 -> {
                // Unlike the settings path, splashConfig is read with optJSONObject, so a library
                // without one gives null here rather than an exception.
                val splashConfig = JSONObject(p1)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .optJSONObject("splashConfig")

                val splashScreenImageFileName = splashConfig?.let { JSONResponseParser.optNonNullString("imageName", it) }

                val splashScreenImageUrl: String?
                val offlineSplashScreenImageUrl: String?

                App.instance.apply {
                    // A null or blank image name leaves both URLs null. Otherwise the online URL
                    // is built from the app's environment and the offline one from the App
                    // instance itself.
                    splashScreenImageUrl = if (splashScreenImageFileName.isNullOrBlank())
                        null
                    else Ascii.getFullyQualifiedSplashScreenImageUrl(environment, splashScreenImageFileName)

                    offlineSplashScreenImageUrl = if (splashScreenImageFileName.isNullOrBlank())
                        null
                    else Ascii.getFullyQualifiedOfflineSplashScreenImageUrl(
                        this,
                        splashScreenImageFileName
                    )
                }

                // The first argument is always false, and the last is true exactly when a
                // splashConfig object was present. seconds is scaled by 1000, for example 3
                // becomes 3000, and a missing config or key gives 0.
                return SplashConfig(
                    false,
                    splashConfig?.let { JSONResponseParser.optNonNullString("displayText", it) },
                    splashConfig?.optString("textColor", null),
                    splashScreenImageUrl,
                    offlineSplashScreenImageUrl,
                    splashConfig?.optString("backgroundColor", null),
                    splashConfig?.optLong("seconds")?.times(1000) ?: 0L,
                    splashConfig != null
                )
            }
            17 -> {
                // Maps each borrowed item's id to its percentComplete. A repeated id keeps the
                // later entry's value, and an entry without an id is stored under key 0 because
                // optLong defaults to 0.
                val map = mutableMapOf<Long, Int>()
                val borrowed = JSONObject(p1)
                    .getJSONObject("data")
                    .getJSONArray("currentlyBorrowed")
                for (x in 0 until borrowed.length()) {
                    try {
                        val item = borrowed.getJSONObject(x)
                        map[item.optLong("id")] = item.optInt("percentComplete")
                    } catch (e: Throwable) {
                    }
                }
                return map
            }
            18 -> {
                val contents = mutableListOf<PlayableContent>()
                // The outer try means even a missing data.contents.contents path returns an empty
                // list instead of throwing, unlike most other branches.
                try {
                    val contentsJson = JSONObject(p1)
                            .getJSONObject("data")
                            .getJSONObject("contents")
                            .getJSONArray("contents")
                    for (x in 0 until contentsJson.length()) {
                        try {
                            // Entries for which toPlayableContent returns null are left out, as
                            // are entries that throw.
                            JSONResponseParser.toPlayableContent(contentsJson.getJSONObject(x))?.let {
                                contents.add(it)
                            }
                        } catch (e: Throwable) {
                        }
                    }
                } catch (e: Throwable) {
                }
                return contents
            }
            19 -> {
                val genres = mutableListOf<GenreSummary>()
                val genresJson = JSONObject(p1).getJSONObject("data").getJSONArray("genres")
                for (x in 0 until genresJson.length()) {
                    try {
                        val item = genresJson.getJSONObject(x)
                        // id and name are required: getLong and getString throw on a missing key,
                        // so that genre is skipped. A carousel item id is created only for entries
                        // that got this far.
                        val id = item.getLong("id")
                        val name = item.getString("name")
                        val carouselItemId = Framework.instance.businessAnalyticsService.createCarouselItemId()
                        genres.add(GenreSummary(id, name, carouselItemId))
                    } catch (e: Throwable) {
                    }
                }
                return genres
            }
            20 -> {
                // A missing searchSeries or series key throws out of invoke.
                return JSONObject(p1).getJSONObject("data").getJSONObject("searchSeries").getJSONArray("series").let {
                    JSONResponseParser.getSeriesListItemList(it)
                }
            }
            21 -> {
                val jsonData = JSONObject(p1).optJSONObject("data")
                val postPlayJson = jsonData.optJSONObject("postPlay")

                // The rating falls back to 0 when any of current, patronTitleRating or stars is
                // absent.
                val userTitleRating = postPlayJson.optJSONObject("current")
                        ?.optJSONObject("patronTitleRating")?.optInt("stars") ?: 0
                val shouldSuggestReturn = postPlayJson.optBoolean("suggestReturn")

                val suggestedNextJson = postPlayJson.optJSONObject("suggestedNext")
                var suggestedNext: PostPlaySuggestion? = null
                // If suggestedNext is absent, the !! throws inside this try, so suggestedNext
                // stays null. Any other failure while building the suggestion also leaves it null.
                try {
                    suggestedNext = PostPlaySuggestion(
                            JSONResponseParser.getPostPlayContent(suggestedNextJson!!.optJSONObject("content")),
                            LicenseType.fromString(suggestedNextJson.optString("licenseType")),
                            LendingStatus.fromString(suggestedNextJson.optString("status")),
                            try {
                                // valueOf throws for an empty or unrecognised type string, and
                                // that case becomes TITLE instead of dropping the suggestion.
                                ContentType.valueOf(suggestedNextJson.optString("type"))
                            } catch (e: Throwable) {
                                // default to TITLE
                                ContentType.TITLE
                            }
                    )
                } catch (e: Throwable) {
                }

                // optJSONArray hands getTitleListItems whatever is under suggestedTitles, which is
                // null when the key is absent.
                val titleListItems = JSONResponseParser.getTitleListItems(postPlayJson.optJSONArray("suggestedTitles"))
                return PostPlay(userTitleRating, shouldSuggestReturn, suggestedNext, titleListItems)
            }
            22 -> {
                // The device configuration is passed so toPublisher can use it while building the
                // Publisher.
                return JSONObject(p1).let { JSONResponseParser.toPublisher(it.getJSONObject("data").getJSONObject("publisher"), Framework.deviceConfiguration) }
            }
            23 -> {
                // Both id and name are read with throwing getters, so a partial imprint fails the
                // whole call. By contrast, id 25 skips bad imprints.
                return JSONObject(p1).getJSONObject("data").getJSONObject("imprint").let {
                    Imprint(it.getLong("id"), it.getString("name"))
                }
            }
            24 -> {
                return JSONObject(p1).getJSONObject("data").getJSONObject("imprint").getJSONArray("series").let {
                    JSONResponseParser.getSeriesListItemList(it)
                }
            }
            25 -> {
                // The inner it inside the loop refers to each imprint object and shadows this
                // array.
                return JSONObject(p1).getJSONObject("data").getJSONObject("publisher").getJSONArray("imprints").let {
                    val list = mutableListOf<Imprint>()
                    for (i in 0 until it.length()) {
                        try {
                            it.getJSONObject(i).let {
                                list.add(Imprint(it.getLong("id"), it.getString("name")))
                            }
                        } catch (e: Throwable) {
                        }
                    }
                    list
                }
            }
            26 -> {
                return JSONObject(p1).getJSONObject("data").getJSONObject("publisher").getJSONArray("series").let {
                    JSONResponseParser.getSeriesListItemList(it)
                }
            }
            27 -> {
                val publishers = mutableListOf<Publisher>()
                val deviceConfiguration = Framework.deviceConfiguration
                JSONObject(p1).getJSONObject("data").getJSONArray("publishers").let {
                    for (x in 0 until it.length()) {
                        // There is no per-entry try here, so a single publisher that fails to
                        // parse aborts the branch and the exception reaches the caller.
                        publishers.add(JSONResponseParser.toPublisher(it.getJSONObject(x), deviceConfiguration))
                    }
                }
                return publishers
            }
            28 -> {
                // The list is typed Any because it mixes TitleListItem and series items. The outer
                // try turns a missing favoriteItems.results path into an empty list.
                val items = mutableListOf<Any>()
                try {
                    val jsonItems = JSONObject(p1).getJSONObject("data").getJSONObject("favoriteItems").getJSONArray("results")
                    val applicationContext = Framework.applicationContext
                    val deviceConfiguration = Framework.deviceConfiguration
                    // The date format, issue prefix and device configuration are created once per
                    // call and shared by every entry in the loop below.
                    val simpleDateFormat = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
                    val issue = applicationContext.getString(R.string.comic_issue_number_prefix)
                    for (x in 0 until jsonItems.length()) {
                        try {
                            val item = jsonItems.getJSONObject(x)
                            val titleJson = item.optJSONObject("title")
                            // An entry with a title object becomes a TitleListItem. Otherwise its
                            // series object is used. An entry with neither adds nothing.
                            val listItem = if (titleJson != null) {
                                TitleListItem().apply {
                                    JSONResponseParser.getTitleListItem(this, titleJson, deviceConfiguration, applicationContext, simpleDateFormat, issue, true)
                                }
                            } else {
                                item.optJSONObject("series")?.let {
                                    JSONResponseParser.toSeriesListItem(it, applicationContext, deviceConfiguration)
                                }
                            }
                            // A null result from toSeriesListItem is skipped, so items only ever
                            // holds non-null elements.
                            if (listItem != null) items.add(listItem)
                        } catch (e: Throwable) {
                        }
                    }
                } catch (e: Throwable) {
                }
                return items
            }
        }
        // This is reached only when classId matches none of the branches above.
        return JSONResponseParser.jsonToGenericSearchTitleListItems(p1)
    }
}
