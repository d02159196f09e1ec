/*
 * Turns a JSON response string into a parsed value, picking one of about thirty parsing routines
 * by the integer given at construction. The companion table maps that integer to a
 * JSONResponseParser member name and JVM signature, which are handed to FunctionReferenceImpl so
 * the object carries that reference metadata. invoke does the parsing itself: most branches read
 * the root "data" object, take one named node and pass it, or each element of it, to a
 * JSONResponseParser helper. Many branches catch Throwable around each element, so a bad entry is
 * dropped and the rest are kept. Other branches let the exception from a missing node propagate to
 * the caller.
 */
package com.soldavo.android.webservices.manager

import com.google.common.base.Ascii
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.graphql.AIMLTitlesData
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.v4.BorrowedTitleSummary
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.bean.v4.HomeBorrowedTitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.util.DateTime
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.webservices.JSONResponseParser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.text.isBlank
import org.json.JSONArray
import org.json.JSONObject

/**
 * classId is fixed for the life of the object and picks both the reference metadata and the invoke
 * branch. reference(classId) is evaluated twice in the super call: element 0 supplies the name and
 * element 1 the signature. The arity of 1 matches Function1<String, Any?>.
 */
class JsonResponseFunction(
    private val classId: Int
) : FunctionReferenceImpl(1, JSONResponseParser, JSONResponseParser::class.java, reference(classId)[0], reference(classId)[1]), Function1<String, Any?> {

    companion object {
        /**
         * Returns a two-element array of member name and JVM descriptor. For example, 19 gives
         * "jsonContentPercentComplete" with a descriptor ending in "I", an int return. Ids 1 and 4
         * share an entry, as do 0 and 7, and 6, 18 and 26; any id outside 0..29 falls to the
         * genres entry.
         */
        private fun reference(classId: Int): Array<String> = when (classId) {
            0 -> arrayOf("jsonToGenresList", "jsonToGenresList(Ljava/lang/String;)Ljava/util/List;")
            1 -> arrayOf("jsonToAudiobookBookmark", "jsonToAudiobookBookmark(Ljava/lang/String;)Lcom/soldavo/android/audio/AudiobookBookmark;")
            2 -> arrayOf("jsonToEbookBookmark", "jsonToEbookBookmark(Ljava/lang/String;)Lcom/soldavo/android/ui/ebook/presenter/reflowable/Bookmark;")
            3 -> arrayOf("jsonToHighlight", "jsonToHighlight(Ljava/lang/String;)Lcom/soldavo/android/ui/ebook/presenter/reflowable/Highlight;")
            4 -> arrayOf("jsonToAudiobookBookmark", "jsonToAudiobookBookmark(Ljava/lang/String;)Lcom/soldavo/android/audio/AudiobookBookmark;")
            5 -> arrayOf("jsonToAIMLTitlesListItems", "jsonToAIMLTitlesListItems(Ljava/lang/String;)Lcom/soldavo/android/bean/graphql/AIMLTitlesData;")
            6 -> arrayOf("jsonToCollectionList", "jsonToCollectionList(Ljava/lang/String;)Ljava/util/List;")
            7 -> arrayOf("jsonToGenresList", "jsonToGenresList(Ljava/lang/String;)Ljava/util/List;")
            8 -> arrayOf("jsonToSubjectList", "jsonToSubjectList(Ljava/lang/String;)Ljava/util/List;")
            9 -> arrayOf("jsonToAudiobookBookmarks", "jsonToAudiobookBookmarks(Ljava/lang/String;)Ljava/util/List;")
            10 -> arrayOf("jsonToBingePassBundledTitleListItem", "jsonToBingePassBundledTitleListItem(Ljava/lang/String;)Ljava/util/List;")
            11 -> arrayOf("jsonToGenericSearchTitleListItems", "jsonToGenericSearchTitleListItems(Ljava/lang/String;)Ljava/util/List;")
            12 -> arrayOf("jsonToBorrowedTitlesList", "jsonToBorrowedTitlesList(Ljava/lang/String;)Ljava/util/List;")
            13 -> arrayOf("jsonToBorrowedTitlesSummaries", "jsonToBorrowedTitlesSummaries(Ljava/lang/String;)Ljava/util/List;")
            14 -> arrayOf("jsonToGenreSummaries", "jsonToGenreSummaries(Ljava/lang/String;)Ljava/util/List;")
            15 -> arrayOf("jsonToBundledPlayableContents", "jsonToBundledPlayableContents(Ljava/lang/String;)Ljava/util/List;")
            16 -> arrayOf("jsonToCircRecord", "jsonToCircRecord(Ljava/lang/String;)Lcom/soldavo/android/bean/CircRecord;")
            17 -> arrayOf("jsonToBrowseCollection", "jsonToBrowseCollection(Ljava/lang/String;)Ljava/util/List;")
            18 -> arrayOf("jsonToCollectionList", "jsonToCollectionList(Ljava/lang/String;)Ljava/util/List;")
            19 -> arrayOf("jsonContentPercentComplete", "jsonContentPercentComplete(Ljava/lang/String;)I")
            20 -> arrayOf("jsonToEbookBookmarks", "jsonToEbookBookmarks(Ljava/lang/String;)Ljava/util/List;")
            21 -> arrayOf("jsonToHighlights", "jsonToHighlights(Ljava/lang/String;)Ljava/util/List;")
            22 -> arrayOf("jsonToKindList", "jsonToKindList(Ljava/lang/String;)Ljava/util/List;")
            23 -> arrayOf("jsonToFavoriteArtistList", "jsonToFavoriteArtistList(Ljava/lang/String;)Ljava/util/List;")
            24 -> arrayOf("jsonToFavoriteSeriesList", "jsonToFavoriteSeriesList(Ljava/lang/String;)Ljava/util/List;")
            25 -> arrayOf("jsonToFavoriteTitleListItems", "jsonToFavoriteTitleListItems(Ljava/lang/String;)Ljava/util/List;")
            26 -> arrayOf("jsonToCollectionList", "jsonToCollectionList(Ljava/lang/String;)Ljava/util/List;")
            27 -> arrayOf("jsonToFilterLabels", "jsonToFilterLabels(Ljava/lang/String;)Lcom/soldavo/android/bean/graphql/v2/FilterLabels;")
            28 -> arrayOf("jsonToHistoryTitleListItems", "jsonToHistoryTitleListItems(Ljava/lang/String;)Ljava/util/List;")
            29 -> arrayOf("jsonToHomeBorrowedTitleListItems", "jsonToHomeBorrowedTitleListItems(Ljava/lang/String;)Ljava/util/List;")
            else -> arrayOf("jsonToGenresList", "jsonToGenresList(Ljava/lang/String;)Ljava/util/List;")
        }
    }

    /**
     * Every branch except 27 builds a JSONObject from json, so a string that is not JSON throws
     * JSONException. That exception reaches the caller unless the branch wraps the parse in its
     * own try.
     */
    override fun invoke(json: String): Any? = when (classId) {
        // The genres array under "data" is required; getJSONArray throws if "genres" is absent or
        // is not an array.
        0 ->
            JSONResponseParser.getGenreList(JSONObject(json).getJSONObject("data").getJSONArray("genres"))
        // Both ids hand the whole string to the same parser method, so they behave identically.
        1, 4 ->
            JSONResponseParser.jsonToAudiobookBookmark(json)
        // Reads data.createBookmark as an object; a null or missing node throws instead of
        // yielding an empty bookmark.
        2 ->
            JSONResponseParser.toBookmark(JSONObject(json).getJSONObject("data").getJSONObject("createBookmark"))
        3 ->
            JSONResponseParser.jsonToHighlight(json)
        5 -> {
            // Only "hits" is required. optString returns "" for a missing "algorithm" or
            // "collectionTitle", so those fields default to empty strings.
            val flexObject: JSONObject = JSONObject(json).getJSONObject("data").getJSONObject("dsgFlexRecommendations")
            val titleListItems = JSONResponseParser.getTitleListItems(flexObject.getJSONArray("hits"))
            AIMLTitlesData(flexObject.optString("algorithm"), flexObject.optString("collectionTitle"), titleListItems)
        }
        // Three ids share one parser and give the same result for the same input.
        6, 18, 26 ->
            JSONResponseParser.jsonToCollectionList(json)
        7 ->
            JSONResponseParser.getGenreList(JSONObject(json).getJSONObject("data").getJSONArray("genres"))
        // Subjects are read from the "bisacs" array, not from a node named after subjects.
        8 ->
            JSONResponseParser.getSubjectList(JSONObject(json).getJSONObject("data").getJSONArray("bisacs"))
        9 -> {
            // A missing "bookmarks" array throws out of invoke, because this lookup sits outside
            // any try.
            val bookmarks: JSONArray = JSONObject(json).getJSONObject("data").getJSONArray("bookmarks")
            val result: MutableList<AudiobookBookmark> = mutableListOf<AudiobookBookmark>()
            for (i in 0 until bookmarks.length()) {
                // Each bookmark is converted on its own, so a malformed entry is skipped. For
                // example, three entries where the second lacks a field give a two-element list.
                try {
                    result.add(JSONResponseParser.toAudiobookBookmark(bookmarks.getJSONObject(i)))
                } catch (ignore: Throwable) {

                }
            }
            result
        }
        10 -> {
            // Walks data.curatedBingePassContent.results and passes the whole array to one helper,
            // so there is no per-item skipping at this level.
            JSONResponseParser.getBundledTitleListItems(
                JSONObject(json)
                .getJSONObject("data")
                .getJSONObject("curatedBingePassContent")
                .getJSONArray("results")
            )
        }
        11 ->
            JSONResponseParser.jsonToGenericSearchTitleListItems(json)
        12 -> {
            // The list is typed Any? and holds whatever getBorrowedTitle returns for each entry
            // that converts without throwing.
            val borrowedTitles: MutableList<Any?> = mutableListOf<Any?>()
            val items: JSONArray = JSONObject(json).getJSONObject("data").getJSONArray("currentlyBorrowed")
            for (i in 0 until items.length()) {
                try {
                    borrowedTitles.add(JSONResponseParser.getBorrowedTitle(items.getJSONObject(i)))
                } catch (ignore: Throwable) {

                }
            }
            borrowedTitles
        }
        13 -> {
            // Uses two layers of catch. The inner one drops a single bad entry; the outer one
            // turns an unparsable document or a missing data.currentlyBorrowed into an empty list.
            val summaries: MutableList<BorrowedTitleSummary> = mutableListOf<BorrowedTitleSummary>()
            try {
                val items = JSONObject(json).getJSONObject("data").getJSONArray("currentlyBorrowed")
                for (i in 0 until items.length()) {
                    try {
                        val item: JSONObject = items.getJSONObject(i)
                        // Each summary needs an "id" long and a kind object with a "name". The
                        // bundle flag is true only when bingePassType equals exactly "INTERNAL";
                        // any other value gives false.
                        summaries.add(
                            BorrowedTitleSummary(
                                item.getLong("id"),
                                KindName.fromString(item.getJSONObject("kind").getString("name")),
                                JSONResponseParser.optNonNullString("bingePassType", item) == "INTERNAL"
                            )
                        )
                    } catch (ignore: Throwable) {

                    }
                }
                summaries
            } catch (ignore: Throwable) {
                emptyList<BorrowedTitleSummary>()
            }
        }
        14 -> {
            // Same shape as the borrowed summaries: entries that fail in toGenreSummary are
            // skipped, and a missing data.genres yields an empty list rather than an exception.
            val genres: MutableList<Any?> = mutableListOf<Any?>()
            try {
                val items: JSONArray = JSONObject(json).getJSONObject("data").getJSONArray("genres")
                for (i in 0 until items.length()) {
                    try {
                        val genre: JSONObject = items.getJSONObject(i)
                        genres.add(JSONResponseParser.toGenreSummary(genre))
                    } catch (ignore: Throwable) {

                    }
                }
                genres
            } catch (ignore: Throwable) {
                emptyList<Any?>()
            }
        }
        15 -> {
            val contents = mutableListOf<PlayableContent>()
            try {
                val results = JSONObject(json).getJSONObject("data").getJSONObject("curatedBingePassContent").getJSONArray("results")
                for (i in 0 until results.length()) {
                    try {
                        // toPlayableContent can return null, and those nulls are left out, so the
                        // list may be shorter than "results" even when nothing throws.
                        JSONResponseParser.toPlayableContent(results.getJSONObject(i))?.also { contents.add(it) }
                    } catch (ignore: Throwable) {

                    }
                }
                contents
            } catch (ignore: Throwable) {
                emptyList<PlayableContent>()
            }
        }
        // Any failure along data.title.circulation, including a non-JSON string, returns null
        // rather than throwing.
        16 ->
            try {
                JSONResponseParser.toCirculation(JSONObject(json).getJSONObject("data").getJSONObject("title").getJSONObject("circulation"))
            } catch (ignore: Throwable) {
                null
            }
        17 ->
            JSONResponseParser.jsonToBrowseCollection(json)
        19 ->
            try {
                // Takes the first element of data.contents.contents. An empty array makes get(0)
                // throw, which is caught and gives 0. optInt also gives 0 when "percentComplete"
                // is absent. For example, {"percentComplete":42} on the first element yields 42.
                JSONObject(json).getJSONObject("data").getJSONObject("contents")
                    .getJSONArray("contents")[0]
                    .let { it as JSONObject }
                    .getJSONObject("playbackPosition").optInt("percentComplete")
            } catch (ignore: Throwable) {
                0
            }
        20 -> {
            val result: MutableList<Any?> = mutableListOf()
            // A missing "bookmarks" array throws. Individual entries that fail in toBookmark are
            // skipped.
            JSONObject(json).getJSONObject("data").getJSONArray("bookmarks").let {
                for (i in 0 until it.length()) {
                    try {
                        result.add(JSONResponseParser.toBookmark(it.getJSONObject(i)))
                    } catch (ignore: Throwable) {}
                }
            }
            result
        }
        21 -> {
            val result: MutableList<Any?> = mutableListOf()
            // Same pattern as the bookmarks branch: the "highlights" array is required, and
            // entries that fail in toHighlight are skipped.
            JSONObject(json).getJSONObject("data").getJSONArray("highlights").let {
                for (i in 0 until it.length()) {
                    try {
                        result.add(JSONResponseParser.toHighlight(it.getJSONObject(i)))
                    } catch (ignore: Throwable) {}
                }
            }
            result
        }
        22 -> {
            // There is no catch here. Each kind must have id, name, enabled, singular and plural,
            // and one bad entry makes the whole call throw.
            val kinds = mutableListOf<Kind>()
            JSONObject(json).getJSONObject("data").getJSONArray("kinds").let {
                for (i in 0 until it.length()) {
                    it.getJSONObject(i).let { item ->
                        kinds.add(
                            Kind().apply {
                                id = item.getLong("id")
                                name = item.getString("name")
                                enabled = item.getBoolean("enabled")
                                singular = item.getString("singular")
                                plural = item.getString("plural")
                            }
                        )
                    }
                }
            }
            kinds
        }
        23 -> {
            // The path data.favoriteItems.results is required and outside any try, so a missing
            // node throws out of invoke.
            val artists = JSONObject(json).getJSONObject("data").getJSONObject("favoriteItems").getJSONArray("results").let { jsonArray ->
                val result = mutableListOf<ArtistSummary>()
                try {
                    // deviceConfiguration is read once, before the loop. If reading it throws, the
                    // outer catch returns the still-empty list.
                    val deviceConfiguration = App.instance.deviceConfiguration
                    for (i in 0 until jsonArray.length()) {
                        try {
                            val artistJson = jsonArray.getJSONObject(i).getJSONObject("artist")
                            // A blank "artKey" leaves the thumbnail as "" instead of calling
                            // getArtistThumbnail. Each artist also gets a fresh id from
                            // businessAnalytics.createCarouselItemId().
                            val artistPortrait = JSONResponseParser.optNonNullString("artKey", artistJson)
                            val artistId = artistJson.getLong("id")
                            val artistName = artistJson.getString("name")
                            result.add(
                                ArtistSummary(
                                    artistId,
                                    artistName,
                                    if (artistPortrait.isBlank()) "" else deviceConfiguration.getArtistThumbnail(artistPortrait),
                                    JSONResponseParser.businessAnalytics.createCarouselItemId()
                                )
                            )
                        } catch (ignore: Throwable) {}
                    }
                } catch (ignore: Throwable) {}

                result
            }

            artists
        }
        24 -> {
            val result = mutableListOf<Any?>()
            // The results path is required. Inside the loop, the local json shadows the parameter
            // and holds each entry's "series" object.
            JSONObject(json).getJSONObject("data").getJSONObject("favoriteItems").getJSONArray("results").let { jsonArray ->
                try {
                    // The same context object is passed to toSeriesListItem for every entry. A
                    // failure in obtaining it leaves the result empty.
                    val context = App.instance
                    val deviceConfiguration = context.deviceConfiguration
                    for (i in 0 until jsonArray.length()) {
                        try {
                            val json = jsonArray.getJSONObject(i).getJSONObject("series")
                            result.add(JSONResponseParser.toSeriesListItem(json, context, deviceConfiguration))
                        } catch (ignore: Throwable) {}
                    }
                } catch (ignore: Throwable) {}
            }

            result
        }
        25 ->
            JSONResponseParser.getTitleListItems(JSONObject(json).getJSONObject("data").getJSONObject("favoriteItems").getJSONArray("results"))
        27 ->
            if (json.isNullOrBlank()) {
                FilterLabels()
            } else {
                val data = JSONObject(json).getJSONObject("data")
                val kinds = mutableMapOf<Long, String>()
                val languages = mutableMapOf<Long, String>()

                // Maps kind id to its plural label, and a later duplicate id overwrites an earlier
                // one. An error partway through the array keeps the entries already stored. The
                // languages block below is independent, so a bad "kinds" node does not affect it.
                try {
                    val kindsNode = data.getJSONArray("kinds")
                    for (i in 0 until kindsNode.length()) {
                        val kind = kindsNode.getJSONObject(i)
                        kinds[kind.getLong("id")] = kind.getString("plural")
                    }
                } catch (ignore: Throwable) {}

                try {
                    // Maps language id to "label", with the same partial-keep and overwrite rules
                    // as kinds.
                    val languagesNode = data.getJSONArray("languages")
                    for (i in 0 until languagesNode.length()) {
                        val language = languagesNode.getJSONObject(i)
                        languages[language.getLong("id")] = language.getString("label")
                    }
                } catch (ignore: Throwable) {}

                FilterLabels(
                    kinds,
                    languages
                )
            }
        28 -> {
            // The "history" array is required and is read before the try, so its absence throws
            // out of invoke.
            val historyJSONArray: JSONArray = JSONObject(json).getJSONObject("data").getJSONArray("history")
            val items: MutableList<HistoryTitleListItem> = ArrayList<HistoryTitleListItem>()
            try {
                val context = Framework.getApplicationContext()
                // The "MM/dd" format uses the default locale and is used for the short return-date
                // text. serverDateFormat is passed on to getTitleListItem.
                val dateFormat = SimpleDateFormat("MM/dd")
                val serverDateFormat = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
                val comicIssuePrefix: String = context.getString(R.string.comic_issue_number_prefix)
                val deviceConfiguration: DeviceConfiguration = Framework.getDeviceConfiguration()
                // Walks from the last entry to the first and inserts each item at index 0, so the
                // output keeps the server order. For example, [A,B,C] gives [C], then [B,C], then
                // [A,B,C]. Skipped entries simply leave no item.
                for (i in historyJSONArray.length() - 1 downTo 0) {
                    try {
                        val historyJSONObject: JSONObject = historyJSONArray.getJSONObject(i)
                        val titleJSONObject: JSONObject = historyJSONObject.getJSONObject("title")
                        val item = HistoryTitleListItem()
                        // The last argument is false here and true in the else branch below.
                        JSONResponseParser.getTitleListItem(item, titleJSONObject, deviceConfiguration, context, serverDateFormat, comicIssuePrefix, false)
                        // circId comes from the history entry, while status comes from its nested
                        // title. optString returns "" when either is missing.
                        item.circId = historyJSONObject.optString("id")
                        item.status = titleJSONObject.optString("status")
                        // For BINGEPASS items, the subtitle set by getTitleListItem is replaced
                        // with the singular form of the external plural.
                        if (item.kindName == KindName.BINGEPASS) {
                            item.subtitle = context.resources.getQuantityString(R.plurals.external, 1)
                        }
                        // A missing or unparsable "returnedDate" leaves returnDate null instead of
                        // failing the item.
                        val returnDate: Date? = try {
                            Date(DateTime.parseRfc3339(historyJSONObject.optString("returnedDate")).value)
                        } catch (ignore: Throwable) {
                            null
                        }
                        // An absent date gives an empty string. Otherwise the text is
                        // returned_on_message filled with the "MM/dd" date, so 5 March becomes
                        // "03/05".
                        item.returnDate = if (returnDate == null) {
                            ""
                        } else {
                            context.getString(R.string.returned_on_message, dateFormat.format(returnDate!!))
                        }
                        var accessibleDate = ""
                        try {
                            if (returnDate != null) {
                                val calendar = Calendar.getInstance()
                                calendar.time = returnDate
                                val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                                // Chooses an English ordinal suffix by day of month. Days 1, 21
                                // and 31 get "st", days 2 and 22 get "nd", days 3 and 23 get "rd",
                                // and every other day, including 11, 12 and 13, gets "th". For
                                // example, 22 March formats as "March 22" + "nd".
                                val adjective = when (dayOfMonth) {
                                    1, 21, 31 -> {
                                        "st"
                                    } 2, 22 -> {
                                        "nd"
                                    } 3, 23 -> {
                                        "rd"
                                    } else -> {
                                        "th"
                                    }
                                }
                                val longFormat = SimpleDateFormat("MMMM d")
                                accessibleDate = context.getString(R.string.returned_on_message, longFormat.format(returnDate!!) + adjective)
                            }
                        } catch (ignore: Throwable) {}
                        try {
                            // A licence type of NONE is changed to PPU and stored on the item. EST
                            // then selects the flex borrow label; every other type gets the
                            // instant borrow label.
                            if (item.licenseType === LicenseType.NONE) {
                                item.licenseType = LicenseType.PPU
                            }
                            val kindText = item.kindName.getLabel(context, 1)
                            val licenseType = if (LicenseType.EST == item.licenseType) context.getString(R.string.flex_borrow_label)
                            else context.getString(R.string.instant_borrow_label)
                            val subtitle = item.subtitle
                            // With a blank subtitle, the generic card puts the spoken date second.
                            // Otherwise the card builder is chosen by kind: movie and television,
                            // BINGEPASS, or anything else, with the date in the fourth slot. If
                            // this block throws, the description stays unset but the item is still
                            // added.
                            if (subtitle.isBlank()) {
                                item.accessibilityContentDescription = Ascii.getAccessibilityTextForGenericHomeCard(
                                    CardAccessibilityData(item.title, accessibleDate, "", "", kindText, licenseType, "")
                                )
                            } else {
                                if (item.kindName === KindName.MOVIE || KindName.TELEVISION === item.kindName) {
                                    item.accessibilityContentDescription = Ascii.getAccessibilityTextForVideoHomeCard(
                                        context,
                                        CardAccessibilityData(
                                            item.title, subtitle, "", accessibleDate, kindText, licenseType, "")
                                    )
                                } else if (KindName.BINGEPASS === item.kindName) {
                                    item.accessibilityContentDescription = Ascii.getAccessibilityTextForBingePassHomeCard(
                                        CardAccessibilityData(item.title, subtitle, "", accessibleDate, kindText, licenseType, "")
                                    )
                                } else {
                                    item.accessibilityContentDescription = Ascii.getAccessibilityTextForNonVideoHomeCard(
                                        context,
                                        CardAccessibilityData(
                                            item.title, subtitle, "", accessibleDate, kindText, licenseType, "")
                                    )
                                }
                            }
                        } catch (ignore: Throwable) {}
                        items.add(0, item)
                    } catch (ignore: Throwable) {

                    }
                }
            } catch (ignore: Throwable) {

            }
            items
        }
        else -> {
            // Handles id 29 and any id not matched above. There is no outer catch, so failures in
            // the context lookup or a missing data.currentlyBorrowed throw to the caller.
            val items: MutableList<HomeBorrowedTitleListItem> = mutableListOf<HomeBorrowedTitleListItem>()
            val context: App = Framework.getApplicationContext()
            val deviceConfiguration: DeviceConfiguration = Framework.getDeviceConfiguration()
            // This "M/d/yyyy" format in the default locale is the same pattern that branch 28
            // passes as its server date format.
            val dateFormat = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
            val comicIssuePrefix: String = context.getString(R.string.comic_issue_number_prefix)
            val titleJSONArray: JSONArray = JSONObject(json).getJSONObject("data").getJSONArray("currentlyBorrowed")
            var i = 0
            while (i < titleJSONArray.length()) {
                try {
                    val titleJSONObject: JSONObject = titleJSONArray.getJSONObject(i)
                    val item = HomeBorrowedTitleListItem()
                    JSONResponseParser.getTitleListItem(
                        item,
                        titleJSONObject,
                        deviceConfiguration,
                        context,
                        dateFormat,
                        comicIssuePrefix,
                        true
                    )
                    // optInt gives 0 when "percentComplete" is absent. The bundle flag is true
                    // only for the exact string "INTERNAL".
                    item.percentComplete = titleJSONObject.optInt("percentComplete")
                    item.isBingePassBundle = titleJSONObject.optString("bingePassType") == "INTERNAL"
                    items.add(item)
                } catch (ignore: Throwable) {

                }
                // The index advances outside the try, so an entry that throws is skipped rather
                // than retried forever.
                i++
            }
            items
        }
    }
}
