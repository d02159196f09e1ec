/*
 * Turns a JSON response string into a typed result chosen by an integer code. Each branch parses
 * the string with org.json, walks down a fixed path (usually under "data"), and then either builds
 * the beans itself or hands the node to a method of the JSONResponseParser it was given. Because
 * the mapper is a Function1, one instance with a fixed classId can be passed wherever a
 * one-argument converter is expected, and classId never changes after construction. Most list
 * branches drop items that fail to parse, but a missing top-level path throws out of invoke.
 * Several branches read singletons (FrameworkServiceFactory, Framework, App) for configuration,
 * context and resources, so those must be reachable before invoke runs; otherwise the branch
 * returns an empty list or throws.
 */
package o.com.soldavo.android.webservices.manager

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.util.DateTime
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.getAccessibilityTextForBingePassHomeCard
import com.soldavo.android.util.getAccessibilityTextForGenericHomeCard
import com.soldavo.android.util.getAccessibilityTextForNonVideoHomeCard
import com.soldavo.android.util.getAccessibilityTextForVideoHomeCard
import com.soldavo.android.util.getFullyQualifiedOfflineSplashScreenImageUrl
import com.soldavo.android.util.getFullyQualifiedSplashScreenImageUrl

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import o.com.soldavo.android.bean.graphql.LibraryHoldsInfo
import o.com.soldavo.android.bean.graphql.LibraryLendingInfo
import o.com.soldavo.android.bean.graphql.PatronLibrarySettings
import o.com.soldavo.android.bean.graphql.v2.FilterLabels
import o.com.soldavo.android.bean.v4.HistoryTitleListItem
import o.com.soldavo.android.bean.v4.HomeBorrowedTitleListItem
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.service.FrameworkService
import o.com.soldavo.android.webservices.JSONResponseParser

import org.json.JSONArray
import org.json.JSONObject
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Keeps the branch code and the parser used for delegation. p1 must be the raw response body;
 * every branch casts it to String or String?, so any other argument type throws
 * ClassCastException.
 */
internal class JsonResponseMapper(private val classId: Int, private val receiver: JSONResponseParser) :
    Function1<Any?, Any?> {

    // classId selects which response parser this function stands for
    override fun invoke(p1: Any?): Any {
        // Every classId outside 0 to 28, including negative values, falls to the else branch and
        // is parsed as a splash configuration.
        return when (classId) {
            0 -> {

                // Expects data.genres. getJSONObject and getJSONArray throw JSONException when a
                // key is missing, so a malformed body fails the whole call instead of giving an
                // empty list.
                val jsonObject = JSONObject(p1 as String?)
                val dataJsonObject = jsonObject.getJSONObject("data")
                val genresJsonArray = dataJsonObject.getJSONArray("genres")
                val genreList = receiver.getGenreList(genresJsonArray)
                genreList
            }
            1 -> {

                // Cases 1, 9 and 19 all pass the whole string to jsonToCollectionList, so they
                // produce the same result for the same body.
                val collections = receiver.jsonToCollectionList(p1 as String?)
                collections
            }
            2 -> {
                val json = p1 as String
                // Starts at 0 so that any failure below, including an unparsable body, yields 0
                // rather than an exception.
                var percentageComplete = 0

                // Only the first element of data.contents.contents is read. An empty array makes
                // get(0) throw, which is caught, so the result is 0. optInt gives 0 when
                // percentComplete is missing or not numeric. For example, {"percentComplete":42}
                // yields 42.
                try {
                    val contentsJsonArray = JSONObject(json).getJSONObject("data")
                        .getJSONObject("contents")
                        .getJSONArray("contents")
                    val contentsJsonObject = contentsJsonArray.get(0) as JSONObject
                    percentageComplete = contentsJsonObject.getJSONObject("playbackPosition")
                        .optInt("percentComplete")
                } catch (e: Throwable) {
                }

                percentageComplete
            }
            3 -> {

                // The path lookups sit outside the loop's try, so a missing data.bookmarks throws.
                // Inside the loop only per-element failures are swallowed, which drops that
                // bookmark and keeps the rest in server order.
                val bookmarks = ArrayList<Any?>()
                val bookmarksJsonArray = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONArray("bookmarks")
                val size = bookmarksJsonArray.length()

                for (i in 0 until size) {
                    try {
                        val bookmarkJsonObject = bookmarksJsonArray.getJSONObject(i)
                        val bookmark = receiver.toBookmark(bookmarkJsonObject)
                        bookmarks.add(bookmark)
                    } catch (e: Throwable) {
                    }
                }
                bookmarks
            }
            4 -> {

                // Same shape as the bookmark branch: a missing data.highlights throws, and a
                // single bad highlight is skipped without affecting the others.
                val highlights = ArrayList<Any?>()
                val highlightsJsonArray = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONArray("highlights")
                val size = highlightsJsonArray.length()

                for (i in 0 until size) {
                    try {
                        val highlightJsonObject = highlightsJsonArray.getJSONObject(i)
                        val highlight = receiver.toHighlight(highlightJsonObject)
                        highlights.add(highlight)
                    } catch (e: Throwable) {
                    }
                }
                highlights
            }
            5 -> {

                // Unlike the bookmark and highlight branches, this loop has no try. A kind that is
                // missing id, name, enabled, singular or plural, or that holds a value of the
                // wrong type, makes the getter throw and the whole call fails with no partial
                // list.
                val kinds = ArrayList<Kind>()
                val kindsJsonArray = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONArray("kinds")
                val size = kindsJsonArray.length()

                for (i in 0 until size) {
                    val kindJsonObject = kindsJsonArray.getJSONObject(i)
                    val kind = Kind()
                    kind.id = kindJsonObject.getLong("id")
                    kind.name = kindJsonObject.getString("name")
                    kind.enabled = kindJsonObject.getBoolean("enabled")
                    kind.singular = kindJsonObject.getString("singular")
                    kind.plural = kindJsonObject.getString("plural")
                    kinds.add(kind)
                }

                kinds
            }
            6 -> {

                // Each element of data.favoriteItems.results wraps its payload under "artist".
                val results = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONObject("favoriteItems")
                    .getJSONArray("results")
                val list = ArrayList<ArtistSummary?>()

                val deviceConfiguration: DeviceConfiguration
                // Device configuration is fetched once before the loop. If it cannot be obtained,
                // the branch returns an empty list even when results exist.
                try {
                    deviceConfiguration = FrameworkServiceFactory.getInstance().deviceConfiguration
                } catch (t: Throwable) {
                    return list
                }

                val size = results.length()

                for (i in 0 until size) {
                    try {
                        val artist = results.getJSONObject(i)
                            .getJSONObject("artist")
                        // A blank artKey gives an empty thumbnail string and skips
                        // getArtistThumbnail. A carousel item id is requested from
                        // businessAnalytics once for every artist that gets this far.
                        val key = receiver.optNonNullString(
                            artist,
                            "artKey"
                        )
                        // id and name are required. getLong or getString throws when either is
                        // absent, and the surrounding catch skips only that artist.
                        val id = artist.getLong("id")
                        val name = artist.getString("name")
                        val artistSummary = ArtistSummary(
                            name,
                            if (key.isBlank()) "" else deviceConfiguration.getArtistThumbnail(key),
                            id,
                            JSONResponseParser.businessAnalytics.createCarouselItemId()
                        )
                        list.add(artistSummary)
                    } catch (e: Throwable) {
                    }
                }
                list
            }
            7 -> {

                val results = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONObject("favoriteItems")
                    .getJSONArray("results")
                // Same path as the artist favourites, but each result's payload sits under
                // "series" and is converted by receiver.toSeriesListItem.
                val list = ArrayList<Any?>()

                val deviceConfiguration: DeviceConfiguration
                val app: App?
                try {
                    // Both the device configuration and the App instance are fetched once, and a
                    // failure returns an empty list. If getInstance returns null, the app!! below
                    // throws inside the per-item try, so every entry is skipped and the list comes
                    // back empty.
                    deviceConfiguration = FrameworkServiceFactory.getInstance().deviceConfiguration
                    app = App.getInstance()
                } catch (t: Throwable) {
                    return list
                }

                val size = results.length()

                for (i in 0 until size) {
                    try {
                        val seriesJsonObject = results.getJSONObject(i)
                            .getJSONObject("series")
                        val seriesListItem = receiver.toSeriesListItem(
                            seriesJsonObject,
                            app!!,
                            deviceConfiguration
                        )
                        list.add(seriesListItem)
                    } catch (e: Throwable) {
                    }
                }
                list
            }
            8 -> {

                val results = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONObject("favoriteItems")
                    .getJSONArray("results")
                // Favourite titles are converted as a whole array by getTitleListItems, with no
                // per-item handling here.
                val list = receiver.getTitleListItems(results)
                list
            }
            9 -> {

                val collections = receiver.jsonToCollectionList(p1 as String?)
                collections
            }
            10 -> {

                // A null or blank body gives a default FilterLabels. A non-blank body without
                // "data" throws from getJSONObject.
                val json = p1 as String?
                val filterLabels: FilterLabels
                if (!json.isNullOrBlank()) {
                    val dataJsonObject = JSONObject(json).getJSONObject("data")
                    // LinkedHashMap keeps server order. A duplicate id overwrites the earlier
                    // label but keeps the position of its first insertion.
                    val kinds = LinkedHashMap<Long, String>()
                    val languages = LinkedHashMap<Long, String>()

                    // Each array has its own try, so a broken kinds array does not stop languages.
                    // An error partway through keeps the entries added before it: if the third
                    // kind lacks "plural", the first two stay and the rest are dropped.
                    try {
                        val kindsJsonArray = dataJsonObject.getJSONArray("kinds")
                        val size = kindsJsonArray.length()

                        for (i in 0 until size) {
                            val kindJsonObject = kindsJsonArray.getJSONObject(i)
                            // Maps each kind id to its plural name, which is the form a filter
                            // label uses.
                            kinds[kindJsonObject.getLong("id")] =
                                kindJsonObject.getString("plural")
                        }
                    } catch (t: Throwable) {
                    }

                    try {
                        val languagesJsonArray =
                            dataJsonObject.getJSONArray("languages")
                        val size = languagesJsonArray.length()

                        for (i in 0 until size) {
                            val languageJsonObject = languagesJsonArray.getJSONObject(i)
                            // Maps each language id to its display label.
                            languages[languageJsonObject.getLong("id")] =
                                languageJsonObject.getString("label")
                        }
                    } catch (t: Throwable) {
                    }

                    filterLabels = FilterLabels(
                        kinds,
                        languages
                    )
                } else {
                    filterLabels = FilterLabels()
                }
                filterLabels
            }
            11 -> {

                // History branch with per-item processing, unlike case 14, which hands the whole
                // array to getTitleListItems.
                val historyJsonArray = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONArray("history")

                var historyTitles = ArrayList<HistoryTitleListItem>()

                // These values are built once and shared by every item. df gives the short date in
                // the returned-on text, smf gives the month-and-day text for accessibility, and
                // sdf is passed to getTitleListItem. Any failure while building them returns an
                // empty list.
                val context: App
                val df: SimpleDateFormat
                val smf: SimpleDateFormat
                val deviceConfiguration: DeviceConfiguration
                val sdf: SimpleDateFormat
                val issuePrefix: String
                val size: Int
                try {
                    context = Framework.getApplicationContext()
                    df = SimpleDateFormat("MM/dd")
                    smf = SimpleDateFormat("MMMM d")
                    deviceConfiguration = Framework.getDeviceConfiguration()
                    sdf = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
                    issuePrefix = context.getString(R.string.comic_issue_number_prefix)
                    size = historyJsonArray.length()
                } catch (t: Throwable) {
                    return historyTitles
                }

                for (x in 0 until size) {
                    val titleObject: JSONObject
                    val brewMasterObject: JSONObject
                    val titleItem: HistoryTitleListItem

                    try {
                        // Each history entry wraps the title under "title". The entry's own id
                        // becomes circId, while status is read from the title object. An entry
                        // whose title cannot be converted is skipped.
                        titleObject = historyJsonArray.getJSONObject(x)
                        brewMasterObject = titleObject.getJSONObject("title")
                        titleItem = HistoryTitleListItem()
                        // Case 12 passes true for this last argument. Here it is false.
                        receiver.getTitleListItem(
                            titleItem,
                            brewMasterObject,
                            deviceConfiguration,
                            context,
                            sdf,
                            issuePrefix,
                            false
                        )
                    } catch (ex: Throwable) {
                        continue
                    }

                    try {
                        titleItem.circId = titleObject.optString("id")
                        titleItem.status = brewMasterObject.optString("status")

                        // For BINGEPASS titles, the subtitle set by getTitleListItem is replaced
                        // with the singular form of the external plural resource.
                        if (titleItem.kindName == KindName.BINGEPASS) {
                            val resources = context.resources
                            titleItem.subtitle = resources.getQuantityString(R.plurals.external, 1)
                        }
                    } catch (ex: Throwable) {
                        continue
                    }

                    // Stays null when returnedDate is missing or fails to parse, which leads to an
                    // empty returnedOn below.
                    var returnDate: Date? = null

                    try {
                        // The value from parseRfc3339 is passed straight to Date(long).
                        returnDate =
                            Date(DateTime.parseRfc3339(titleObject.optString("returnedDate")).value)
                    } catch (e: Throwable) {
                    }

                    val returnedOn: String
                    if (returnDate == null) {
                        returnedOn = ""
                    } else {
                        try {
                            // df uses the pattern MM/dd, so a return on March 5 is inserted into
                            // returned_on_message as "03/05". A failure here skips the whole
                            // entry.
                            returnedOn =
                                context.getString(R.string.returned_on_message, df.format(returnDate as Date))
                        } catch (t: Throwable) {
                            continue
                        }
                    }

                    var fullDate = ""
                    try {
                        titleItem.returnDate = returnedOn
                    } catch (t: Throwable) {
                        continue
                    }

                    // Builds the long form of the date for accessibility. When returnDate is null,
                    // Calendar.setTime throws, the catch swallows it, and fullDate stays "".
                    try {
                        val calendar = Calendar.getInstance()
                        calendar.time = returnDate
                        val month = smf.format(returnDate)
                        val day = calendar.get(Calendar.DAY_OF_MONTH)

                        val dayString: String
                        // Picks the ordinal suffix: days 1, 21 and 31 get "st", 2 and 22 get "nd",
                        // 3 and 23 get "rd", and all others, including 11, 12 and 13, get "th".
                        // Because smf is "MMMM d", month already holds the day, so a return on
                        // March 22 gives "March 22" + "nd" = "March 22nd".
                        when (day) {
                            1 -> dayString = "st"
                            2 -> dayString = "nd"
                            3 -> dayString = "rd"
                            21 -> dayString = "st"
                            22 -> dayString = "nd"
                            23 -> dayString = "rd"
                            31 -> dayString = "st"
                            else -> dayString =
                                "th"
                        }

                        fullDate = context.getString(R.string.returned_on_message, month + dayString)
                    } catch (t: Throwable) {
                    }

                    try {
                        // NONE is turned into PPU before the label is chosen. As a result, only
                        // EST gets the flex label and every other license type gets the instant
                        // label.
                        if (titleItem.licenseType == LicenseType.NONE) {
                            titleItem.licenseType = LicenseType.PPU
                        }


                        val accessibilityKindName =
                            titleItem.kindName.getLabel(context, 1)

                        val accessibilityLicenseType: String
                        if (titleItem.licenseType == LicenseType.EST) {
                            accessibilityLicenseType = context.getString(R.string.flex_borrow_label)
                        } else {
                            accessibilityLicenseType = context.getString(R.string.instant_borrow_label)
                        }


                        // The blank-subtitle test runs first, so a movie with no subtitle still
                        // gets the generic description, which puts fullDate in the subtitle slot.
                        // Otherwise movie and television use the video builder, BINGEPASS uses its
                        // own builder, and everything else uses the non-video builder. A failure
                        // here leaves the description unset but keeps the item.
                        if (titleItem.subtitle.isBlank()) {
                            titleItem.accessibilityContentDescription =
                                    getAccessibilityTextForGenericHomeCard(
                                        CardAccessibilityData(
                                            titleItem.title,
                                            fullDate,
                                            "",
                                            "",
                                            accessibilityKindName,
                                            accessibilityLicenseType,
                                            ""
                                        )
                                    )
                        } else if (KindName.MOVIE == titleItem.kindName || KindName.TELEVISION == titleItem.kindName) {
                            titleItem.accessibilityContentDescription =
                                    getAccessibilityTextForVideoHomeCard(
                                        context,
                                        CardAccessibilityData(
                                            titleItem.title,
                                            titleItem.subtitle,
                                            "",
                                            fullDate,
                                            accessibilityKindName,
                                            accessibilityLicenseType,
                                            ""
                                        )
                                    )
                        } else if (KindName.BINGEPASS == titleItem.kindName) {
                            titleItem.accessibilityContentDescription =
                                    getAccessibilityTextForBingePassHomeCard(
                                        CardAccessibilityData(
                                            titleItem.title,
                                            titleItem.subtitle,
                                            "",
                                            fullDate,
                                            accessibilityKindName,
                                            accessibilityLicenseType,
                                            ""
                                        )
                                    )
                        } else {
                            titleItem.accessibilityContentDescription =
                                    getAccessibilityTextForNonVideoHomeCard(
                                        context,
                                        CardAccessibilityData(
                                            titleItem.title,
                                            titleItem.subtitle,
                                            "",
                                            fullDate,
                                            accessibilityKindName,
                                            accessibilityLicenseType,
                                            ""
                                        )
                                    )
                        }
                    } catch (t: Throwable) {
                    }

                    // Items reach this point only if none of the earlier continue paths fired.
                    // Accessibility and fullDate failures do not remove an item.
                    try {
                        historyTitles.add(titleItem)
                    } catch (e: Throwable) {
                    }
                }

                historyTitles
            }
            12 -> {

                // Currently borrowed titles sit directly in data.currentlyBorrowed, with no
                // "title" wrapper as in history entries.
                val titles = ArrayList<HomeBorrowedTitleListItem>()

                val titlesJsonArray = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONArray("currentlyBorrowed")

                // There is no try around these lookups. If configuration, context or the string
                // resource cannot be obtained, the exception leaves invoke, unlike case 11, which
                // returns an empty list.
                val deviceConfiguration = Framework.getDeviceConfiguration()

                val context = Framework.getApplicationContext()
                val sdf = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
                val issuePrefix = context.getString(R.string.comic_issue_number_prefix)

                val size = titlesJsonArray.length()

                for (x in 0 until size) {
                    try {
                        val titleObject = titlesJsonArray.getJSONObject(x)

                        val titleItem = HomeBorrowedTitleListItem()

                        receiver.getTitleListItem(
                            titleItem,
                            titleObject,
                            deviceConfiguration,
                            context,
                            sdf,
                            issuePrefix,
                            true
                        )

                        // optInt gives 0 when percentComplete is absent. isBingePassBundle is true
                        // only when bingePassType is exactly "INTERNAL". optString gives "" for a
                        // missing key, so the flag is then false.
                        titleItem.percentComplete =
                            titleObject.optInt("percentComplete")
                        titleItem.isBingePassBundle = "INTERNAL" == titleObject
                            .optString("bingePassType")

                        titles.add(titleItem)
                    } catch (t: Throwable) {
                    }
                }

                titles
            }
            13 -> {

                // Passes the whole body to jsonToBrowseCollection.
                val homeContent = receiver.jsonToBrowseCollection(p1 as String?)
                homeContent
            }
            14 -> {

                val historyJsonArray = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONArray("history")
                // Converts the whole history array at once with getTitleListItems, without the
                // return-date and accessibility handling of case 11.
                val titles = receiver.getTitleListItems(historyJsonArray)
                titles
            }
            15 -> {

                // Passes the whole body to jsonToRecommendedTitleListItems.
                val titles = receiver.jsonToRecommendedTitleListItems(p1 as String?)
                titles
            }
            16 -> {

                // Cases 16 and 21 both use jsonToSearchCollectionList.
                val collections = receiver.jsonToSearchCollectionList(p1 as String?)
                collections
            }
            17 -> {

                // Cases 17 and 22 both use jsonToPromoList.
                val collections = receiver.jsonToPromoList(p1 as String?)
                collections
            }
            18 -> {

                // Same per-element pattern as bookmarks: a missing data.languages throws, and a
                // single bad language is skipped.
                val languages = ArrayList<Any?>()
                val languagesJsonArray = JSONObject(p1 as String?)
                    .getJSONObject("data")
                    .getJSONArray("languages")
                val size = languagesJsonArray.length()

                for (i in 0 until size) {
                    try {
                        val languageJsonObject = languagesJsonArray.getJSONObject(i)
                        val language = receiver.toLanguage(languageJsonObject)
                        languages.add(language)
                    } catch (e: Throwable) {
                    }
                }
                languages
            }
            19 -> {

                val collections = receiver.jsonToCollectionList(p1 as String?)
                collections
            }
            20 -> {

                // Cases 20, 23 and 24 all use jsonToMarqueePromos.
                val promos = receiver.jsonToMarqueePromos(p1 as String?)
                promos
            }
            21 -> {

                val collections = receiver.jsonToSearchCollectionList(p1 as String?)
                collections
            }
            22 -> {

                val collections = receiver.jsonToPromoList(p1 as String?)
                collections
            }
            23 -> {

                val promos = receiver.jsonToMarqueePromos(p1 as String?)
                promos
            }
            24 -> {

                val promos = receiver.jsonToMarqueePromos(p1 as String?)
                promos
            }
            25 -> {

                // Cases 25 to 28 require data.patron.library.settings and throw when any level is
                // missing. The non-null cast also fails on a null body.
                val settingsJsonObject = JSONObject(p1 as String)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .getJSONObject("settings")
                // Returns only the libraryCardUrl setting, read through optNonNullString.
                val url = receiver.optNonNullString(
                    settingsJsonObject,
                    "libraryCardUrl"
                )
                url
            }
            26 -> {

                val settingsJsonObject = JSONObject(p1 as String)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .getJSONObject("settings")
                // optInt and optBoolean default to 0 and false, so a setting missing from the
                // response reads as zero hours and auto-lend off.
                val libraryHoldsInfo = LibraryHoldsInfo(
                    settingsJsonObject.optInt("holdReservationHours"),
                    settingsJsonObject.optBoolean("enableAutoLend")
                )
                libraryHoldsInfo
            }
            27 -> {

                val settingsJsonObject = JSONObject(p1 as String)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .getJSONObject("settings")
                // Both limits default to 0 when absent.
                val libraryLendingInfo = LibraryLendingInfo(
                    settingsJsonObject.optInt("maxPPUCirculationsPerMonth"),
                    settingsJsonObject.optInt("maxConcurrentEstCirculations")
                )
                libraryLendingInfo
            }
            28 -> {

                val settingsJsonObject = JSONObject(p1 as String)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .getJSONObject("settings")
                // optString gives "" for a missing defaultAvailabilityFilter, and each enable flag
                // defaults to false.
                val patronLibrarySettings = PatronLibrarySettings(
                    settingsJsonObject.optString("defaultAvailabilityFilter"),
                    settingsJsonObject.optBoolean("enableEST"),
                    settingsJsonObject.optBoolean("enableHolds"),
                    settingsJsonObject.optBoolean("enablePPU"),
                    settingsJsonObject.optBoolean("enableTitleRequests")
                )
                patronLibrarySettings
            }
            else -> {

                val splashConfig: SplashConfig
                // splashConfig is optional. optJSONObject returns null when it is missing or not
                // an object, and every field read below then falls back to null or 0.
                val splashConfigJsonObject = JSONObject(p1 as String)
                    .getJSONObject("data")
                    .getJSONObject("patron")
                    .getJSONObject("library")
                    .optJSONObject("splashConfig")
                var imageName =
                    if (splashConfigJsonObject == null) null else receiver.optNonNullString(
                        splashConfigJsonObject, "imageName"
                    )
                // The service is fetched without a try, so a failure here throws out of invoke. It
                // supplies the environment for the online URL and the context for the offline one.
                val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
                // Both URLs are null when imageName is null or blank. Otherwise the same name is
                // resolved twice, once against the environment and once against the context.
                val imageUrl = if (imageName.isNullOrBlank()) {
                    null
                } else {
                    getFullyQualifiedSplashScreenImageUrl(
                        frameworkService.environment,
                        imageName
                    )
                }
                val offlineImageUrl = if (imageName.isNullOrBlank()) {
                    null
                } else {
                    getFullyQualifiedOfflineSplashScreenImageUrl(
                        frameworkService.context,
                        imageName
                    )
                }
                // The first argument is always false. Colours use optString with a null fallback,
                // so a missing key gives null rather than "". seconds is turned into milliseconds,
                // so 3 gives 3000 and a missing value gives 0. The last argument is true only when
                // the splashConfig object was present.
                splashConfig = SplashConfig(
                    false,
                    if (splashConfigJsonObject == null) null else receiver.optNonNullString(
                        splashConfigJsonObject,
                        "displayText"
                    ),
                    splashConfigJsonObject?.optString(
                        "textColor",
                        null
                    ),
                    imageUrl,
                    offlineImageUrl,
                    splashConfigJsonObject?.optString(
                        "backgroundColor",
                        null
                    ),
                    1000 * (splashConfigJsonObject?.optLong("seconds")
                        ?: 0L),
                    splashConfigJsonObject != null
                )

                splashConfig
            }
        }
    }
}
