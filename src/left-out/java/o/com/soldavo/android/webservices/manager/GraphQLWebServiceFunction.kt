/*
 * Turns the JSON text of GraphQL responses into the app's bean objects, with one parsing routine
 * for each kind of response. The class is a one-argument function: invoke hands its argument to
 * the routine picked by the classId given at construction, and that routine casts the argument to
 * a String. Ids 0 to 28 map to named routines, and any other value falls through to the title
 * refresh summary. Routines either build beans directly from org.json objects or pass arrays and
 * whole responses to JSONResponseParser. Several also pull device configuration, the app context
 * and analytics from Framework. Apart from classId, nothing is stored, so each call parses its
 * input from scratch.
 */
package o.com.soldavo.android.webservices.manager

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.BundledContentRefreshSummary
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ContentArtist
import com.soldavo.android.bean.ContentRefreshSummary
import com.soldavo.android.bean.ContentType
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.MediaType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.PostPlaySuggestion
import com.soldavo.android.bean.PublishedReview
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.SearchSuggestion
import com.soldavo.android.bean.SearchSuggestionSet
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.SeriesSummary
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TitleRefreshSummary
import com.soldavo.android.util.DateTime
import com.soldavo.android.util.DateUtil
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.video.isClosedCaptionsSupported
import kotlin.jvm.internal.FunctionReferenceImpl
import o.com.soldavo.android.bean.v4.SubjectSummary
import o.com.soldavo.android.bean.v4.TitleListItem
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.webservices.JSONResponseParser
import kotlin.jvm.functions.Function1
import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Parses a GraphQL JSON response; [classId] selects which kind of response is parsed.
 */
class GraphQLWebServiceFunction(
    arity: Int,
    receiverValue: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val classId: Int
) : FunctionReferenceImpl(arity, receiverValue, owner, name, signature, flags),
    Function1<Any?, Any?> {
    /**
     * The chosen routine's result is returned as Any, so callers must know which bean type their
     * classId produces. For example, 13 gives the parser's generic title list and 20 a
     * SearchSuggestionSet. A classId outside 0..28, negative ones included, always parses a
     * TitleRefreshSummary.
     */
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> getTitle(p1)
        1 -> getCurrentlyBorrowedProgress(p1)
        2 -> getPlayableContents(p1)
        3 -> getGenres(p1)
        4 -> getSearchSeries(p1)
        5 -> getPostPlay(p1)
        6 -> getPublisher(p1)
        7 -> getImprint(p1)
        8 -> getImprintSeries(p1)
        9 -> getPublisherImprints(p1)
        10 -> getPublisherSeries(p1)
        11 -> getPublishers(p1)
        12 -> getRecentFavoriteTitlesAndSeries(p1)
        13 -> getRecentlyFinishedTitles(p1)
        14 -> getRecentSeriesFavorites(p1)
        15 -> getRecentSeriesTitles(p1)
        16 -> getRecentTitles(p1)
        17 -> getRecommendedTitles(p1)
        18 -> getSTBHomeRecommendedTitles(p1)
        19 -> getSearchCollections(p1)
        20 -> getSearchSuggestions(p1)
        21 -> getSeries(p1)
        22 -> getSeriesCollectedEditionTitles(p1)
        23 -> getSeriesIssuesTitles(p1)
        24 -> getSeriesSpecialEditionTitles(p1)
        25 -> getStaticPromosForKind(p1)
        26 -> getSubGenres(p1)
        27 -> getSubjectChildren(p1)
        28 -> getSubjects(p1)
        else -> getTitleRefreshSummary(p1)
    }

    /**
     * Builds a map from borrowed item id to percent complete for data.currentlyBorrowed. A missing
     * data object or array throws to the caller, but a bad entry is skipped. Because optLong and
     * optInt fall back to 0, an entry with no id lands under key 0 and one with no progress maps
     * to 0. The LinkedHashMap keeps response order, and a repeated id keeps its first position but
     * takes the later value. For example, [{id:5,percentComplete:20},{id:5,percentComplete:60}]
     * yields {5=60}.
     */
    private fun getCurrentlyBorrowedProgress(input: Any?): Any {
        val json = input as String
        val root = JSONObject(json)
        val progress = LinkedHashMap<Long, Int>()
        val borrowedJSONArray = root.getJSONObject("data").getJSONArray("currentlyBorrowed")
        for (i in 0 until borrowedJSONArray.length()) {
            try {
                val borrowed = borrowedJSONArray.getJSONObject(i)
                progress[borrowed.optLong("id")] = borrowed.optInt("percentComplete")
            } catch (e: Throwable) {
            }
        }
        return progress
    }

    private fun getPlayableContents(input: Any?): Any {
        val json = input as String
        val contents: ArrayList<PlayableContent>
        val contentsJSONArray: JSONArray
        try {
            contents = ArrayList()
            // Any failure while reaching data.contents.contents, including malformed JSON, ends
            // the call with an empty list instead of an exception.
            contentsJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("contents")
                .getJSONArray("contents")
        } catch (e: Throwable) {
            return emptyList<PlayableContent>()
        }
        for (i in 0 until contentsJSONArray.length()) {
            // Each entry is parsed on its own, so one bad entry drops only itself. Entries for
            // which the parser returns null are also left out.
            try {
                val content = JSONResponseParser.toPlayableContent(contentsJSONArray.getJSONObject(i))
                if (content != null) {
                    contents.add(content)
                }
            } catch (e: Throwable) {
            }
        }
        return contents
    }

    /**
     * Every entry that has both a numeric id and a name becomes a GenreSummary. Because getLong
     * and getString throw when a key is absent, such entries are skipped rather than filled with
     * defaults.
     */
    private fun getGenres(input: Any?): Any {
        val json = input as String
        val genresJSONArray = JSONObject(json).getJSONObject("data").getJSONArray("genres")
        val genres = ArrayList<GenreSummary>()
        for (i in 0 until genresJSONArray.length()) {
            try {
                val genre = genresJSONArray.getJSONObject(i)
                val id = genre.getLong("id")
                val name = genre.getString("name")
                // A fresh carousel item id is requested for each genre, so every call gives every
                // genre a new id.
                val carouselItemId = Framework.instance.businessAnalyticsService.createCarouselItemId()
                genres.add(GenreSummary(id, name, carouselItemId))
            } catch (e: Throwable) {
            }
        }
        return genres
    }

    /**
     * The same series list parser serves data.searchSeries.series here, data.imprint.series and
     * data.publisher.series. Only the path to the array differs between these routines.
     */
    private fun getSearchSeries(input: Any?): Any {
        val json = input as String
        val seriesJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("searchSeries")
            .getJSONArray("series")
        return JSONResponseParser.getSeriesListItemList(seriesJSONArray)
    }

    /**
     * Builds the after-playback screen data: the patron's star rating for the current item,
     * whether a return is suggested, one suggested next item and a list of suggested titles.
     */
    private fun getPostPlay(input: Any?): Any {
        val json = input as String
        val postPlayJSONObject = JSONObject(json).optJSONObject("data").optJSONObject("postPlay")
        // The rating falls back to 0 when current, patronTitleRating or stars is absent.
        val stars = postPlayJSONObject.optJSONObject("current")
            ?.optJSONObject("patronTitleRating")
            ?.optInt("stars") ?: 0
        val suggestReturn = postPlayJSONObject.optBoolean("suggestReturn")
        val suggestedNext = postPlayJSONObject.optJSONObject("suggestedNext")
        // Any failure while building the suggestion makes it null while the rest of the PostPlay
        // is still returned. For instance, an absent suggestedNext trips the non-null assertion
        // and is caught here.
        val suggestion: PostPlaySuggestion? = try {
            val postPlayContent = JSONResponseParser.getPostPlayContent(suggestedNext!!.optJSONObject("content"))
            val licenseType = LicenseType.fromString(suggestedNext.optString("licenseType"))
            val status = LendingStatus.fromString(suggestedNext.optString("status"))
            val typeName = suggestedNext.optString("type")
            // A type string that names no ContentType, including the empty string optString gives
            // for a missing key, falls back to TITLE.
            val contentType = try {
                ContentType.valueOf(typeName!!)
            } catch (e: Throwable) {
                ContentType.TITLE
            }
            PostPlaySuggestion(postPlayContent, licenseType, status, contentType)
        } catch (e: Throwable) {
            null
        }
        val suggestedTitles = JSONResponseParser.getTitleListItems(postPlayJSONObject.optJSONArray("suggestedTitles"))
        return PostPlay(stars, suggestReturn, suggestion, suggestedTitles)
    }

    /**
     * Unlike getImprint, publisher fields are mapped by the shared parser, which also takes the
     * current device configuration.
     */
    private fun getPublisher(input: Any?): Any {
        val json = input as String
        val publisherJSONObject = JSONObject(json).getJSONObject("data").getJSONObject("publisher")
        return JSONResponseParser.toPublisher(publisherJSONObject, Framework.getDeviceConfiguration())
    }

    /**
     * The id and name are both required, so a response without either throws to the caller.
     */
    private fun getImprint(input: Any?): Any {
        val json = input as String
        val imprintJSONObject = JSONObject(json).getJSONObject("data").getJSONObject("imprint")
        return Imprint(imprintJSONObject.getLong("id"), imprintJSONObject.getString("name"))
    }

    private fun getImprintSeries(input: Any?): Any {
        val json = input as String
        val seriesJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("imprint")
            .getJSONArray("series")
        return JSONResponseParser.getSeriesListItemList(seriesJSONArray)
    }

    /**
     * Collects each imprint under data.publisher.imprints. An entry missing its id or name is
     * skipped, while a missing publisher or imprints array throws.
     */
    private fun getPublisherImprints(input: Any?): Any {
        val json = input as String
        val publisherImprints = JSONObject(json).getJSONObject("data").getJSONObject("publisher")
            .getJSONArray("imprints")
        val imprintList = arrayListOf<Imprint>()

        for (i in 0 until publisherImprints.length()) {
            try {
                val imprint = publisherImprints.getJSONObject(i)
                imprintList += Imprint(imprint.getLong("id"), imprint.getString("name"))
            } catch (e: Throwable) {
            }
        }

        return imprintList
    }

    private fun getPublisherSeries(input: Any?): Any {
        val json = input as String
        val seriesJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("publisher")
            .getJSONArray("series")
        return JSONResponseParser.getSeriesListItemList(seriesJSONArray)
    }

    /**
     * The publisher entries have no per-entry guard, so a single entry that fails to parse makes
     * the whole call throw. The device configuration is read once and shared by all entries.
     */
    private fun getPublishers(input: Any?): Any {
        val json = input as String
        JSONObject(json)
        val publishers = ArrayList<Publisher>()
        val deviceConfiguration = Framework.getDeviceConfiguration()
        val publishersJSONArray = JSONObject(json).getJSONObject("data").getJSONArray("publishers")

        for (i in 0 until publishersJSONArray.length()) {
            publishers.add(JSONResponseParser.toPublisher(publishersJSONArray.getJSONObject(i), deviceConfiguration))
        }

        return publishers
    }

    /**
     * Builds one mixed list from data.favoriteItems.results, holding TitleListItem objects for
     * title results and series list items for series results, in response order.
     */
    private fun getRecentFavoriteTitlesAndSeries(input: Any?): Any {
        val json = input as String
        val resultsList: ArrayList<Any>
        val resultsJSONArray: JSONArray
        val context: App
        val deviceConfiguration: DeviceConfiguration
        val format: SimpleDateFormat
        val issueNumberPrefix: String

        // Everything shared by the loop is prepared up front: the array, the app context, the
        // device configuration, a M/d/yyyy formatter in the default locale and the localized
        // issue-number prefix. If any of it fails, the call returns an empty list.
        try {
            resultsList = arrayListOf()
            resultsJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("favoriteItems")
                .getJSONArray("results")
            context = Framework.getApplicationContext()
            deviceConfiguration = Framework.getDeviceConfiguration()
            format = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
            issueNumberPrefix = context.getString(R.string.comic_issue_number_prefix)
        } catch (e: Throwable) {
            return emptyList<Any>()
        }

        for (i in 0 until resultsJSONArray.length()) {
            try {
                val result = resultsJSONArray.getJSONObject(i)
                val titleJSONObject = result.optJSONObject("title")
                // A result carrying a title object is always treated as a title, even if it also
                // carries a series. Only results without a title are checked for a series, and
                // results with neither are dropped.
                val item: Any? = if (titleJSONObject != null) {
                    val titleListItem = TitleListItem()
                    // The parser fills the freshly created TitleListItem in place, so that same
                    // object is what gets added.
                    JSONResponseParser.getTitleListItem(
                        titleListItem,
                        titleJSONObject,
                        deviceConfiguration,
                        context,
                        format,
                        issueNumberPrefix,
                        true
                    )
                    titleListItem
                } else {
                    val seriesListItemJSONObject = result.optJSONObject("series")
                    if (seriesListItemJSONObject != null) {
                        JSONResponseParser.toSeriesListItem(seriesListItemJSONObject, context, deviceConfiguration)
                    } else {
                        null
                    }
                }
                if (item != null) {
                    resultsList += item
                }
            } catch (e: Throwable) {
            }
        }

        return resultsList
    }

    /**
     * Recently finished titles, series favorites, series titles and recent titles, along with the
     * three series edition routines below, share the generic title list parser. That parser takes
     * the whole response text rather than a pre-selected array.
     */
    private fun getRecentlyFinishedTitles(input: Any?): Any =
        JSONResponseParser.jsonToGenericSearchTitleListItems(input as String)

    private fun getRecentSeriesFavorites(input: Any?): Any =
        JSONResponseParser.jsonToGenericSearchTitleListItems(input as String)

    private fun getRecentSeriesTitles(input: Any?): Any =
        JSONResponseParser.jsonToGenericSearchTitleListItems(input as String)

    private fun getRecentTitles(input: Any?): Any =
        JSONResponseParser.jsonToGenericSearchTitleListItems(input as String)

    /**
     * The general recommendations and the set-top home recommendations share one parser, which
     * also takes the whole response text.
     */
    private fun getRecommendedTitles(input: Any?): Any =
        JSONResponseParser.jsonToRecommendedTitleListItems(input as String)

    private fun getSTBHomeRecommendedTitles(input: Any?): Any =
        JSONResponseParser.jsonToRecommendedTitleListItems(input as String)

    private fun getSearchCollections(input: Any?): Any =
        JSONResponseParser.jsonToSearchCollectionList(input as String)

    /**
     * The series, titles and artists arrays under data.searchSuggestions must all be present,
     * since a missing one throws and no partial set is returned.
     */
    private fun getSearchSuggestions(input: Any?): Any {
        val json = input as String
        val searchSuggestions = JSONObject(json).getJSONObject("data").getJSONObject("searchSuggestions")
        // The local lambda only forwards to the parser. Each list is tagged with the type it was
        // read as, and titles are marked PLAIN.
        val toSuggestionList = { jsonArray: JSONArray, type: SearchSuggestion.Type ->
            JSONResponseParser.toSearchSuggestionList(jsonArray, type)
        }

        val series = toSuggestionList(searchSuggestions.getJSONArray("series"), SearchSuggestion.Type.SERIES)
        val titles = toSuggestionList(searchSuggestions.getJSONArray("titles"), SearchSuggestion.Type.PLAIN)
        val artists = toSuggestionList(searchSuggestions.getJSONArray("artists"), SearchSuggestion.Type.ARTIST)

        return SearchSuggestionSet(series, titles, artists)
    }

    /**
     * The kind object is required, while a missing id gives -1, a missing name an empty string,
     * and a missing isFavorited false.
     */
    private fun getSeries(input: Any?): Any {
        val json = input as String
        val seriesJSONObject = JSONObject(json).getJSONObject("data").getJSONObject("series")

        return Series(
            seriesJSONObject.optLong("id", -1L),
            seriesJSONObject.optString("name"),
            JSONResponseParser.getKind(seriesJSONObject.getJSONObject("kind")),
            seriesJSONObject.optBoolean("isFavorited")
        )
    }

    private fun getSeriesCollectedEditionTitles(input: Any?): Any =
        JSONResponseParser.jsonToGenericSearchTitleListItems(input as String)

    private fun getSeriesIssuesTitles(input: Any?): Any =
        JSONResponseParser.jsonToGenericSearchTitleListItems(input as String)

    private fun getSeriesSpecialEditionTitles(input: Any?): Any =
        JSONResponseParser.jsonToGenericSearchTitleListItems(input as String)

    private fun getStaticPromosForKind(input: Any?): Any =
        JSONResponseParser.jsonToPromoList(input as String)

    /**
     * Sub-genres are read from data.genre.children and handed to the genre list parser.
     */
    private fun getSubGenres(input: Any?): Any {
        val json = input as String
        val subGenresJSONArray: JSONArray = JSONObject(json).getJSONObject("data").getJSONObject("genre")
            .getJSONArray("children")

        return JSONResponseParser.getGenreList(subGenresJSONArray)
    }

    /**
     * Child subjects come from data.bisac.children, while getSubjects reads the top-level
     * data.bisacs array. Both are passed to the same subject list parser.
     */
    private fun getSubjectChildren(input: Any?): Any {
        val json = input as String
        val subGenresJSONArray: JSONArray = JSONObject(json).getJSONObject("data").getJSONObject("bisac")
            .getJSONArray("children")

        return JSONResponseParser.getSubjectList(subGenresJSONArray)
    }

    private fun getSubjects(input: Any?): Any {
        val json = input as String
        val rootSubjectsJSONArray: JSONArray = JSONObject(json).getJSONObject("data").getJSONArray("bisacs")

        return JSONResponseParser.getSubjectList(rootSubjectsJSONArray)
    }

    /**
     * Builds a full Title from data.title, together with the bingeable bundle items from
     * data.curatedBingePassContent.results. Both paths and the title id are required, and a
     * missing one throws to the caller. Most other fields fall back to org.json's defaults of 0,
     * false or an empty string, or to null for absent objects.
     */
    private fun getTitle(input: Any?): Any {
        val json = input as String
        val dataJSONObject = JSONObject(json).getJSONObject("data")
        val bingePassResults = dataJSONObject.getJSONObject("curatedBingePassContent").getJSONArray("results")
        val bundledTitleListItems = JSONResponseParser.getBundledTitleListItems(bingePassResults)
        val titleJSONObject = dataJSONObject.getJSONObject("title")
        val title = Title()
        val status = LendingStatus.fromString(titleJSONObject.optString("status"))
        val overlayJSONObject = titleJSONObject.optJSONObject("overlay")
        val circulationJSONObject = titleJSONObject.optJSONObject("circulation")
        title.setCircRecord(
            if (circulationJSONObject != null) JSONResponseParser.toCirculation(circulationJSONObject) else null
        )
        title.setLicenseType(LicenseType.fromString(titleJSONObject.optString("licenseType")))
        title.setLendingStatus(status)
        title.setHoldsPerCopy(titleJSONObject.optInt("holdsPerCopy"))
        title.setZombieHoldCount(titleJSONObject.optInt("zombieHoldCount"))
        title.setExternalCatalogUrl(JSONResponseParser.optNonNullString(titleJSONObject, "externalCatalogUrl"))
        title.setSeriesNumber(titleJSONObject.optInt("seriesNumber"))
        // The title counts as title-level licensed for every lending status except NONE.
        title.setTitleLevelLicense(status != LendingStatus.NONE)
        title.setId(titleJSONObject.getLong("id"))
        // When the response has no hold object, the hold id is null.
        title.setHoldId(titleJSONObject.optJSONObject("hold")?.optString("id"))

        val kindJSONObject = titleJSONObject.optJSONObject("kind")
        val kind: Kind?
        if (kindJSONObject != null) {
            kind = Kind()
            kind.id = kindJSONObject.getLong("id")
            kind.enabled = kindJSONObject.optBoolean("enabled")
            kind.name = kindJSONObject.getString("name")
            kind.singular = kindJSONObject.optString("singular")
            kind.plural = kindJSONObject.optString("plural")
        } else {
            kind = null
        }
        // The kind is set first because the kind id and kind name below are read back from
        // title.kind. Without a kind, the id becomes -1 and the name is whatever
        // KindName.fromString gives for null.
        title.setKind(kind)
        title.setKindId(title.kind?.id ?: -1L)
        title.setKindName(KindName.fromString(title.kind?.name))

        val primaryArtistJSONObject = titleJSONObject.optJSONObject("primaryArtist")
        title.setPrimaryArtist(
            if (primaryArtistJSONObject != null) JSONResponseParser.toContentArtist(primaryArtistJSONObject) else null
        )

        val publisherJSONObject = titleJSONObject.optJSONObject("publisher")
        val publisher: Publisher?
        if (publisherJSONObject != null) {
            val publisherId = publisherJSONObject.optLong("id")
            val publisherName = publisherJSONObject.optString("name")
            val carouselItemId = JSONResponseParser.businessAnalytics.createCarouselItemId()
            // Publishers built here get an empty second argument and a newly created carousel item
            // id.
            publisher = Publisher(publisherName, "", publisherId, carouselItemId)
        } else {
            publisher = null
        }
        title.setPublisher(publisher)
        title.setTitle(titleJSONObject.optString("title"))
        title.setArtKey(titleJSONObject.optString("artKey"))
        val languageJSONObject = titleJSONObject.optJSONObject("language")
        title.setLanguage(if (languageJSONObject != null) JSONResponseParser.toLanguage(languageJSONObject) else null)
        val subtitleLanguageJSONObject = titleJSONObject.optJSONObject("subtitleLanguage")
        title.setSubtitleLanguage(
            if (subtitleLanguageJSONObject != null) JSONResponseParser.toLanguage(subtitleLanguageJSONObject) else null
        )
        title.setAbridged(titleJSONObject.optBoolean("abridged"))
        title.setYear(titleJSONObject.optInt("year"))
        title.setPa(titleJSONObject.optBoolean("parentalAdvisory"))
        title.setDemo(titleJSONObject.optBoolean("demo"))

        // Producers are not listed among the artists
        val artists = ArrayList<ContentArtist>()
        // When the people array is absent, artists end up as an empty list rather than null,
        // unlike genres, subjects and reviews below. The relationship test ignores case, and a
        // person with no relationship is skipped by the inner catch.
        try {
            val people = titleJSONObject.getJSONArray("people")
            for (i in 0 until people.length()) {
                try {
                    val person = people.getJSONObject(i)
                    if (!person.getString("relationship").equals("PRODUCER", ignoreCase = true)) {
                        artists.add(JSONResponseParser.toContentArtist(person))
                    }
                } catch (e: Throwable) {
                }
            }
        } catch (e: Throwable) {
        }
        title.setArtists(artists)

        val genresJSONArray = titleJSONObject.optJSONArray("genres")
        val genres: ArrayList<GenreSummary>?
        if (genresJSONArray != null) {
            genres = ArrayList()
            for (i in 0 until genresJSONArray.length()) {
                try {
                    genres.add(JSONResponseParser.toGenreSummary(genresJSONArray.getJSONObject(i)))
                } catch (e: Throwable) {
                }
            }
        } else {
            genres = null
        }
        title.setGenres(genres)

        val subjectsJSONArray = titleJSONObject.optJSONArray("bisacs")
        val subjects: ArrayList<SubjectSummary>?
        if (subjectsJSONArray != null) {
            subjects = ArrayList()
            for (i in 0 until subjectsJSONArray.length()) {
                try {
                    subjects.add(JSONResponseParser.toSubjectSummary(subjectsJSONArray.getJSONObject(i)))
                } catch (e: Throwable) {
                }
            }
        } else {
            subjects = null
        }
        title.setSubjectSummaries(subjects)

        val reviewsJSONArray = titleJSONObject.optJSONArray("reviews")
        val reviews: ArrayList<PublishedReview>?
        if (reviewsJSONArray != null) {
            reviews = ArrayList()
            for (i in 0 until reviewsJSONArray.length()) {
                try {
                    val review = reviewsJSONArray.getJSONObject(i)
                    // StringUtils.abbreviate limits the quote to 399 characters, with the trailing
                    // ellipsis counted in that width. Shorter quotes are kept unchanged.
                    val quote = StringUtils.abbreviate(review.optString("quote"), 399)
                    val source = review.optString("source")
                    reviews.add(PublishedReview(source, quote))
                } catch (e: Throwable) {
                }
            }
        } else {
            reviews = null
        }
        title.setPublishedReviews(reviews)
        title.setRating(titleJSONObject.optString("rating"))
        title.setSynopsis(JSONResponseParser.optNonNullString(titleJSONObject, "synopsis"))
        title.setSeconds(titleJSONObject.optInt("seconds"))

        // The header label is only prepended when the text carries no copyright marker of its own
        val copyright = titleJSONObject.optString("copyright")
        title.setCopyright(
            if (!copyright.isBlank() && !copyright.contains("(C)", ignoreCase = true) &&
                !copyright.contains("copyright", ignoreCase = true)
            ) {
                "${Framework.getString(R.string.copyright_header_label)} $copyright"
            } else {
                copyright
            }
        )
        title.setLendingMessage(titleJSONObject.optString("lendingMessage"))
        title.setIssueNumberDescription(titleJSONObject.optString("issueNumberDescription"))
        title.setPages(titleJSONObject.optInt("pages"))

        val seriesJSONObject = titleJSONObject.optJSONObject("series")
        title.setSeries(
            if (seriesJSONObject != null) {
                SeriesSummary(seriesJSONObject.optLong("id", -1L), seriesJSONObject.optString("name"))
            } else {
                null
            }
        )
        title.setFavorite(titleJSONObject.optBoolean("favorite"))
        title.setKidFriendly(titleJSONObject.optBoolean("childrens"))
        title.setFixedLayout(titleJSONObject.optBoolean("fixedLayout"))
        title.setReadAlong(titleJSONObject.optBoolean("readAlong"))
        // Only the exact, case-sensitive value INTERNAL marks the title as a bingeable bundle.
        title.setBingePassBundle(titleJSONObject.optString("bingePassType") == "INTERNAL")
        title.setBundledTitleListItems(bundledTitleListItems)

        // Related titles are null when relatedTitles is absent or fails to parse, which is
        // different from an empty list.
        val related = try {
            JSONResponseParser.getTitleListItems(titleJSONObject.getJSONArray("relatedTitles"))
        } catch (e: Throwable) {
            null
        }
        title.setRelated(related)

        // createdDate is read as an RFC 3339 timestamp. A missing or unparsable value leaves the
        // release date null.
        val releaseDate = try {
            Date(DateTime.parseRfc3339(titleJSONObject.optString("createdDate")).value)
        } catch (e: Throwable) {
            null
        }
        title.setReleaseDate(releaseDate)
        // The manga, fixed-layout and read-along flags must be set before the contents are built,
        // because each Content copies them from the title.
        title.setManga(titleJSONObject.optBoolean("manga"))
        title.setTraditionalManga(titleJSONObject.optBoolean("traditionalManga"))

        val episodesJSONArray = titleJSONObject.optJSONArray("episodes")
        val contents: List<Content>
        // A title with an episodes array gets one Content per episode that parses. A title without
        // one gets a single Content that mirrors the title itself.
        if (episodesJSONArray != null) {
            val episodeContents = ArrayList<Content>()
            contents = episodeContents
            val titleInfoBuilder = StringBuilder()
            for (i in 0 until episodesJSONArray.length()) {
                try {
                    val episode = episodesJSONArray.getJSONObject(i)
                    val content = Content()
                    content.setId(episode.getLong("id"))
                    // Each episode inherits the title's id and kind fields, so the title id and
                    // kind must already be set by this point.
                    content.titleId = title.id
                    content.sapId = content.id.toString()
                    content.setKind(title.kind)
                    content.setKindId(title.kindId)
                    content.setKindName(title.kindName)
                    content.setArtKey(episode.optString("artKey"))
                    val episodeCirculation = episode.optJSONObject("circulation")
                    content.setCircRecord(
                        if (episodeCirculation != null) JSONResponseParser.toCirculation(episodeCirculation) else null
                    )
                    content.setLicenseType(LicenseType.fromString(episode.optString("licenseType")))
                    content.setLendingStatus(LendingStatus.fromString(episode.optString("status")))
                    content.setTitle(episode.optString("title"))
                    content.setSynopsis(JSONResponseParser.optNonNullString(episode, "synopsis"))
                    content.mediaKey = episode.optString("mediaKey")
                    content.subtitle = JSONResponseParser.optNonNullString(episode, "subtitle")
                    content.subtitles = try {
                        val captionsJSONArray = episode.optJSONArray("captions")
                        if (captionsJSONArray != null) JSONResponseParser.toCaptions(captionsJSONArray) else null
                    } catch (e: Throwable) {
                        null
                    }
                    content.setSeconds(episode.optInt("seconds"))
                    content.sapId = episode.optString("sapId")
                    content.mediaType = MediaType.OTHER
                    // Parts of the episode's info line are joined with four spaces. For example,
                    // episode "3", 1530 seconds and supported captions give the uppercased episode
                    // label followed directly by 3, then 25 (by integer division), a space and the
                    // uppercased minutes label, then CC.
                    if (episode.has("episode")) {
                        titleInfoBuilder.append(Framework.getString(R.string.episode_label).uppercase(Locale.getDefault()))
                        titleInfoBuilder.append(episode.getString("episode"))
                    }
                    // Durations under one minute but above zero still print, as 0 minutes.
                    if (content.seconds > 0) {
                        if (titleInfoBuilder.length > 0) {
                            titleInfoBuilder.append("    ")
                        }
                        titleInfoBuilder.append(content.seconds / 60)
                        titleInfoBuilder.append(" ")
                        titleInfoBuilder.append(Framework.getString(R.string.minutes_label).uppercase(Locale.getDefault()))
                    }
                    if (isClosedCaptionsSupported(content.subtitles)) {
                        if (titleInfoBuilder.length > 0) {
                            titleInfoBuilder.append("    ")
                        }
                        titleInfoBuilder.append("CC")
                    }
                    content.setTitleInfo(titleInfoBuilder.toString())
                    content.setManga(title.isManga)
                    content.setTraditionalManga(title.isTraditionalManga)
                    episodeContents.add(content)
                } catch (e: Throwable) {
                }
                // The builder is cleared after every episode, including ones that threw, so text
                // from one episode never carries into the next.
                titleInfoBuilder.setLength(0)
            }
        } else {
            // For the single-Content case, most fields are copied from the already-filled title.
            // Media key, tracks, chapters, subtitle and captions are read straight from the title
            // JSON.
            val content = Content()
            content.setId(title.id)
            content.titleId = title.id
            content.setKind(title.kind)
            content.setKindId(title.kindId)
            content.setKindName(title.kindName)
            content.setArtKey(title.artKey)
            content.setCircRecord(title.circRecord)
            content.setLicenseType(title.licenseType)
            content.setLendingStatus(title.lendingStatus)
            content.setTitle(title.title)
            content.setSynopsis(title.synopsis)
            content.mediaKey = titleJSONObject.optString("mediaKey")
            // Each track is parsed on its own, and failures are dropped. The segment list is null
            // when tracks are absent.
            content.segments = try {
                val tracksJSONArray = titleJSONObject.optJSONArray("tracks")
                if (tracksJSONArray != null) {
                    (0 until tracksJSONArray.length()).mapNotNullTo(ArrayList()) { i ->
                        try {
                            JSONResponseParser.toSegment(tracksJSONArray.getJSONObject(i))
                        } catch (e: Throwable) {
                            null
                        }
                    }
                } else {
                    null
                }
            } catch (e: Throwable) {
                null
            }
            val chaptersJSONArray = titleJSONObject.optJSONArray("chapters")
            content.chapters =
                if (chaptersJSONArray != null) JSONResponseParser.toAudiobookChapters(chaptersJSONArray) else null
            content.subtitle = JSONResponseParser.optNonNullString(titleJSONObject, "subtitle")
            content.subtitles = try {
                val captionsJSONArray = titleJSONObject.optJSONArray("captions")
                if (captionsJSONArray != null) JSONResponseParser.toCaptions(captionsJSONArray) else null
            } catch (e: Throwable) {
                null
            }
            content.setSeconds(title.seconds)
            // Without episodes, the content's sapId is the title id written as text.
            content.sapId = title.id.toString()
            // A missing or unrecognized-by-exception media type falls back to OTHER.
            content.mediaType = try {
                MediaType.fromString(titleJSONObject.getString("mediaType"))
            } catch (e: Throwable) {
                MediaType.OTHER
            }
            content.setFixedLayout(title.isFixedLayout)
            content.setReadAlong(title.isReadAlong)
            content.setManga(title.isManga)
            content.setTraditionalManga(title.isTraditionalManga)
            contents = listOf(content)
        }
        title.setContents(contents)
        // Title info is generated only after every other field, contents included, has been set on
        // the title.
        title.setTitleInfo(JSONResponseParser.generateTitleInfo(title))
        title.setMarketingText(JSONResponseParser.optNonNullString(titleJSONObject, "marketingText"))
        title.setOverlay(JSONResponseParser.getOverlayObject(overlayJSONObject))
        return title
    }

    /**
     * Builds the lighter TitleRefreshSummary from data.title: lending fields for the title,
     * per-episode lending summaries and per-bundled-item playback progress.
     */
    private fun getTitleRefreshSummary(input: Any?): Any {
        val json = input as String
        val titleJSONObject = JSONObject(json).getJSONObject("data").getJSONObject("title")

        // A missing episodes array gives an empty list. Inside the loop, an episode whose
        // licenseType names no LicenseType constant is skipped, because valueOf throws. A missing
        // licenseType defaults to PPU, and a missing status to NONE.
        val episodeSummaries: List<ContentRefreshSummary> = try {
            val episodesJSONArray = titleJSONObject.getJSONArray("episodes")
            val summaries = ArrayList<ContentRefreshSummary>()
            for (i in 0 until episodesJSONArray.length()) {
                try {
                    val episode = episodesJSONArray.getJSONObject(i)
                    val id = episode.optLong("id", -1L)
                    val licenseType = LicenseType.valueOf(episode.optString("licenseType", "PPU"))
                    val status = LendingStatus.fromString(episode.optString("status", "NONE"))
                    val circulationJSONObject = episode.optJSONObject("circulation")
                    val circRecord =
                        if (circulationJSONObject != null) JSONResponseParser.toCirculation(circulationJSONObject) else null
                    summaries.add(ContentRefreshSummary(id, licenseType, status, circRecord))
                } catch (e: Throwable) {
                }
            }
            summaries
        } catch (e: Throwable) {
            emptyList()
        }

        // A missing bundledContent array gives an empty list, and an entry without a numeric id is
        // skipped with continue.
        val bundledSummaries: List<BundledContentRefreshSummary> = try {
            val bundledJSONArray = titleJSONObject.getJSONArray("bundledContent")
            val summaries = ArrayList<BundledContentRefreshSummary>()
            for (i in 0 until bundledJSONArray.length()) {
                val playbackPosition: JSONObject?
                val id: Long
                val percentComplete: Int
                try {
                    val bundled = bundledJSONArray.getJSONObject(i)
                    playbackPosition = bundled.optJSONObject("playbackPosition")
                    id = bundled.getLong("id")
                    // Progress falls back to 0 when there is no playbackPosition object.
                    percentComplete = playbackPosition?.optInt("percentComplete") ?: 0
                } catch (e: Throwable) {
                    continue
                }
                // With no playbackPosition, the non-null assertion throws and the message becomes
                // an empty string, as it does for any failure formatting lastPlayed.
                val lastPlayedMessage = try {
                    DateUtil.getBundledContentLastPlayedMessage(
                        JSONResponseParser.optNonNullString(playbackPosition!!, "lastPlayed")
                    )
                } catch (e: Throwable) {
                    ""
                }
                try {
                    summaries.add(BundledContentRefreshSummary(percentComplete, lastPlayedMessage, id))
                } catch (e: Throwable) {
                }
            }
            summaries
        } catch (e: Throwable) {
            emptyList()
        }

        val favorite = titleJSONObject.optBoolean("favorite")
        // Unlike getTitle, a missing hold gives an empty hold id rather than null.
        val holdId = titleJSONObject.optJSONObject("hold")?.optString("id") ?: ""
        val holdsPerCopy = titleJSONObject.optInt("holdsPerCopy")
        val zombieHoldCount = titleJSONObject.optInt("zombieHoldCount")
        // The title-level licenseType goes through valueOf with no guard, so a value that names no
        // constant makes the whole call throw. An absent value defaults to PPU.
        val licenseType = LicenseType.valueOf(titleJSONObject.optString("licenseType", "PPU"))
        val status = LendingStatus.fromString(titleJSONObject.optString("status", "NONE"))
        val lendingMessage = titleJSONObject.optString("lendingMessage")
        val circulationJSONObject = titleJSONObject.optJSONObject("circulation")
        val circRecord =
            if (circulationJSONObject != null) JSONResponseParser.toCirculation(circulationJSONObject) else null
        return TitleRefreshSummary(
            favorite,
            holdId,
            holdsPerCopy,
            zombieHoldCount,
            licenseType,
            status,
            lendingMessage,
            circRecord,
            episodeSummaries,
            bundledSummaries
        )
    }
}
