package com.soldavo.android.webservices

import android.graphics.Color
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.AudiobookChapter
import com.soldavo.android.bean.BorrowResponse
import com.soldavo.android.bean.BorrowedTitle
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ContentArtist
import com.soldavo.android.bean.Episode
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Language
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.MediaType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.PlayableContentCircRecord
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.bean.PostPlayContent
import com.soldavo.android.bean.PromptEpisode
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.RefreshableChatAttributes
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.Segment
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.Subtitle
import com.soldavo.android.bean.SubtitleFormat
import com.soldavo.android.bean.Subtitles
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.Track
import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.HighlightStyle
import com.soldavo.android.util.DateTime
import com.soldavo.android.util.DateUtil
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.UIBuilder
import com.soldavo.android.util.formatTimeForTitleDetails
import com.soldavo.android.util.i18nLabelFromComicIssueNumberDescription
import com.soldavo.android.util.i18nLabelFromLendingStatus
import com.soldavo.android.util.getAccessibilityTextForComicBrowseCard
import com.soldavo.android.util.getAccessibilityTextForNonVideoBrowseCard
import com.soldavo.android.util.getAccessibilityTextForVideoBrowseCard
import com.soldavo.android.video.isClosedCaptionsSupported
import o.coil.ImageLoaders
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.graphql.RecommendedTitlesData
import com.soldavo.android.bean.graphql.v2.Aggregation
import com.soldavo.android.bean.graphql.v2.Bucket
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.bean.v4.Overlay
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.bean.v4.PromoType
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.SubjectSummary
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import o.kotlin.InitializedLazyImpl
import o.kotlin.time.getSpineIndexForCfi
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object JSONResponseParser {
    /**
     * This is read when the object first initializes, so Framework.instance must be ready before
     * any parser method is called.
     */
    @JvmField
    val businessAnalytics: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService

    /**
     * An aggregation with any malformed bucket, or without a "name", is dropped whole instead of
     * being kept with fewer buckets.
     */
    fun aggregationsFromJson(jsonArray: JSONArray): ArrayList<Aggregation> {
        val aggregations = ArrayList<Aggregation>()
        try {
            val count = jsonArray.length()
            for (index in 0 until count) {
                try {
                    val aggregationJson = jsonArray.getJSONObject(index)
                    val bucketsJson = aggregationJson.getJSONArray("buckets")
                    val buckets = ArrayList<Bucket>()
                    val bucketTotal = bucketsJson.length()
                    for (bucketIndex in 0 until bucketTotal) {
                        val bucketJson = bucketsJson.getJSONObject(bucketIndex)
                        val value = bucketJson.getString("value")
                        val key = bucketJson.getString("key")
                        buckets.add(Bucket(value = value, key = key))
                    }
                    val name = aggregationJson.getString("name")
                    aggregations.add(Aggregation(buckets = buckets, name = name))
                } catch (ex: Throwable) {
                    // NOP
                }
            }
        } catch (ex: Throwable) {
            // NOP
        }
        return aggregations
    }

    /**
     * Turns whole seconds into "Nh Mm". Leftover seconds are dropped. Example: 3725 gives "1h 2m",
     * 3600 gives "1h", 125 gives "2m". Anything under 60, zero or negative gives "".
     */
    fun buildBundledContentDurationLabel(durationSeconds: Int): String {
        val hours = durationSeconds / 3600
        val minutes = (durationSeconds - hours * 3600) / 60
        var label = ""
        if (hours > 0) {
            label = "${hours}h"
        }
        if (minutes > 0) {
            if (hours > 0) {
                label = "$label "
            }
            label = label + minutes + "m"
        }
        return label
    }

    /**
     * Joins the details shown for a title, separated by four spaces, in a fixed order per kind.
     * Audiobooks always end with the abridged or unabridged label. BINGEPASS and UNKNOWN give "".
     */
    fun generateTitleInfo(title: Title): String {
        var info = ""

        when (title.kindName) {
            KindName.AUDIOBOOK -> {
                if (title.year > 0) {
                    info = "${title.year}"
                }
                if (title.seconds.toInt() > 0) {
                    if (info.isNotBlank()) info += "    "
                    info += formatTimeForTitleDetails(title.seconds.toInt())
                }
                val language = title.language
                if (language != null) {
                    val label = language.label
                    if (label.isNotBlank()) {
                        if (info.isNotBlank()) info += "    "
                        info += label.uppercase(Locale.getDefault())
                    }
                }
                if (info.isNotBlank()) info += "    "
                info += Framework.getString(if (title.isAbridged) R.string.abridged_label else R.string.unabridged_label)
            }
            KindName.COMIC -> {
                try {
                    // Comic details need contents[0]. An empty or non-Content list throws before
                    // anything is added, and the catch returns "". A later failure keeps whatever
                    // was already joined.
                    val content = title.contents[0] as Content
                    if (content.subtitle.isNotBlank()) {
                        info = "" + content.subtitle
                    }
                    if (title.year > 0) {
                        if (info.isNotBlank()) info += "    "
                        info += title.year
                    }
                    if (title.pages > 0) {
                        if (info.isNotBlank()) info += "    "
                        info = info + title.pages + " " + Framework.getString(R.string.pages_label).uppercase(Locale.getDefault())
                    }
                    val language = title.language
                    if (language != null) {
                        val label = language.label
                        if (label.isNotBlank()) {
                            if (info.isNotBlank()) info += "    "
                            info += label.uppercase(Locale.getDefault())
                        }
                    }
                } catch (ignored: Throwable) {}
            }
            KindName.EBOOK -> {
                if (title.year > 0) {
                    info = "${title.year}"
                }
                if (title.pages > 0) {
                    if (info.isNotBlank()) info += "    "
                    info = info + title.pages + " " + Framework.getString(R.string.pages_label).uppercase(Locale.getDefault())
                }
                val language = title.language
                if (language != null) {
                    val label = language.label
                    if (label.isNotBlank()) {
                        if (info.isNotBlank()) info += "    "
                        info += label.uppercase(Locale.getDefault())
                    }
                }
                if (title.isAbridged) {
                    if (info.isNotBlank()) info += "    "
                    info += Framework.getString(R.string.abridged_label)
                }
            }
            KindName.MOVIE -> {
                if (title.rating.isNotBlank()) {
                    info = title.rating
                }
                if (title.year > 0) {
                    if (info.isNotBlank()) info += "    "
                    info += title.year
                }
                if (title.seconds.toInt() > 0) {
                    if (info.isNotBlank()) info += "    "
                    info += formatTimeForTitleDetails(title.seconds.toInt())
                }
                val language = title.language
                if (language != null) {
                    val label = language.label
                    if (label.isNotBlank()) {
                        if (info.isNotBlank()) info += "    "
                        info += label.uppercase(Locale.getDefault())
                    }
                }
                try {
                    // Only the CC marker depends on contents[0]. An empty list skips the marker
                    // and keeps rating, year, length and language.
                    if (isClosedCaptionsSupported((title.contents[0] as Content).subtitles)) {
                        if (info.isNotBlank()) info += "    "
                        info += "CC"
                    }
                } catch (ignored: Throwable) {}
            }
            KindName.MUSIC -> {
                if (title.year > 0) {
                    info = title.year.toString()
                }
                val language = title.language
                if (language != null) {
                    val label = language.label
                    if (label.isNotBlank()) {
                        if (info.isNotBlank()) info += "    "
                        info += label.uppercase(Locale.getDefault())
                    }
                }
            }
            KindName.TELEVISION -> {
                if (title.rating.isNotBlank()) {
                    info = title.rating
                }
                if (title.year > 0) {
                    if (info.isNotBlank()) info += "    "
                    info += title.year
                }
                val language = title.language
                if (language != null) {
                    val label = language.label
                    if (label.isNotBlank()) {
                        if (info.isNotBlank()) info += "    "
                        info += label.uppercase(Locale.getDefault())
                    }
                }
            }
            KindName.BINGEPASS, KindName.UNKNOWN -> {}
        }

        return info
    }

    fun getSubTitles(json: JSONObject, kindName: KindName, comicIssueNumberPrefix: String): Subtitles {
        val context = Framework.getApplicationContext()

        var subTitle1: String = ""
        var subTitle2: String = ""

        when (kindName) {
            KindName.AUDIOBOOK -> {
                subTitle1 = json.optJSONObject("primaryArtist")?.optString("name").orEmpty()

                try {
                    var year = json.optInt("year")
                    val duration = json.optInt("seconds")
                    val language = json.optJSONObject("language")?.optString("label").orEmpty()

                    val sb = StringBuilder(30)
                    if (year == 0 && duration == 0 && language.isBlank()) {
                        throw Exception()
                    }
                    if (year > 0) sb.append(year)
                    if (duration > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(buildBundledContentDurationLabel(duration))
                    }
                    if (language.isNotBlank()) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(language)
                    }
                    subTitle2 = sb.toString()
                } catch (ignored: Throwable) {}
            }
            KindName.COMIC -> {
                try {
                    var issueNumber = optNonNullString(json, "issueNumberDescription")
                    if (issueNumber.isBlank()) throw Exception()
                    subTitle1 = comicIssueNumberPrefix + issueNumber
                } catch (ignored: Throwable) {}
                try {
                    var rating = optNonNullString(json, "rating")
                    var pages = json.optInt("pages")
                    var language = json.optJSONObject("language")?.optString("label").orEmpty()
                    var year = json.optInt("year")

                    if (rating.isBlank() && pages == 0 && language.isBlank() && year <= 0) throw Exception()

                    val sb = StringBuilder(30)
                    if (rating.isNotBlank()) sb.append(rating)
                    if (pages > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(pages).append(" ").append(context.getString(R.string.pages_label))
                    }
                    if (language.isNotBlank()) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(language)
                    }
                    if (year > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(year)
                    }
                    subTitle2 = sb.toString()
                } catch (ignored: Throwable) {}
            }
            KindName.EBOOK -> {
                subTitle1 = json.optJSONObject("primaryArtist")?.optString("name").orEmpty()

                try {
                    var year = json.optInt("year")
                    var pages = json.optInt("pages")
                    val language = json.optJSONObject("language")?.optString("label").orEmpty()
                    if (year == 0 && pages == 0 && language.isBlank()) {
                        throw Exception()
                    }

                    val sb = StringBuilder(30)
                    if (year > 0) sb.append(year)
                    if (pages > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(pages).append(" ").append(context.getString(R.string.pages_label))
                    }
                    if (language.isNotBlank()) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(language)
                    }
                    subTitle2 = sb.toString()
                } catch (ignored: Throwable) {}
            }
            KindName.TELEVISION -> {
                try {
                    var season = json.optInt("season")
                    var episode = json.optInt("episode")
                    // A season or episode of 0 or missing, or a missing "episodeTitle", leaves
                    // subTitle1 "". Otherwise the format is "S2 E5: Title".
                    if (season == 0 || episode == 0) throw Exception()
                    subTitle1 = "S" + season + " E" + episode + ": " + json.getString("episodeTitle")
                } catch (ignored: Throwable) {}
                try {
                    var rating = optNonNullString(json, "rating")
                    var duration = json.optInt("seconds")
                    var language = json.optJSONObject("language")?.optString("label").orEmpty()
                    var year = json.optInt("year")
                    var supportsCC = bundledContentSupportsCC(json)

                    if (rating.isBlank() && duration == 0 && language.isBlank() && !supportsCC && year <= 0) {
                        throw Exception()
                    }

                    val sb = StringBuilder(30)
                    // Rating is appended as-is. A blank rating adds nothing, so the next part
                    // still starts without a leading separator, because isNotBlank() is checked
                    // first.
                    sb.append(rating)
                    if (duration > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(buildBundledContentDurationLabel(duration))
                    }
                    if (language.isNotBlank()) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(language)
                    }
                    if (year > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(year)
                    }
                    if (supportsCC) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append("CC")
                    }
                    subTitle2 = sb.toString()
                } catch (ignored: Throwable) {}
            }
            KindName.MOVIE -> {
                try {
                    var rating = optNonNullString(json, "rating")
                    var duration = json.optInt("seconds")
                    val language = json.optJSONObject("language")?.optString("label").orEmpty()

                    if (rating.isBlank() && duration == 0 && language.isBlank()) {
                        throw Exception()
                    }

                    val sb = StringBuilder(30)
                    if (rating.isNotBlank()) sb.append(rating)
                    if (duration > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(buildBundledContentDurationLabel(duration))
                    }
                    if (language.isNotBlank()) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(language)
                    }
                    subTitle1 = sb.toString()
                } catch (ignored: Throwable) {}
                try {
                    var year = json.optInt("year")
                    var supportsCC = bundledContentSupportsCC(json)

                    if (!supportsCC && year <= 0) throw Exception()

                    val sb = StringBuilder(30)
                    if (year > 0) sb.append(year)
                    if (supportsCC) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append("CC")
                    }
                    subTitle2 = sb.toString()
                } catch (ignored: Throwable) {}
            }
            KindName.MUSIC -> {
                subTitle1 = json.optJSONObject("primaryArtist")?.optString("name").orEmpty()

                try {
                    // "trackCount" is read as text and converted with toInt(). When it is missing,
                    // "null" or not a whole number, toInt() throws and all of subTitle2 stays "",
                    // including duration, year and language.
                    var count = optNonNullString(json, "trackCount").toInt()
                    var duration = json.optInt("seconds")
                    if (count == 0 && duration == 0) { throw Exception() }

                    val sb = StringBuilder(30)
                    if (count > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(context.getString(R.string.track_count_label, count))
                    }
                    if (duration > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(buildBundledContentDurationLabel(duration))
                    }

                    var ac = json.optBoolean("parentalAdvisory")
                    var year = json.optInt("year")
                    var language = json.optJSONObject("language")?.optString("label").orEmpty()

                    // This check runs after track count and duration were appended. When there is
                    // no parental advisory flag, no year and no language, it throws, and the count
                    // and duration already in the builder are dropped too, leaving subTitle2 "".
                    if (!ac && year == 0 && language.isBlank()) { throw Exception() }
                    if (ac) sb.append(" | ").append("PA")
                    if (year > 0) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(year)
                    }
                    if (language.isNotBlank()) {
                        if (sb.isNotBlank()) sb.append(" | ")
                        sb.append(language)
                    }
                    subTitle2 = sb.toString()
                } catch (ignored: Throwable) {}
            }
            KindName.UNKNOWN, KindName.BINGEPASS -> {}
        }

        val subtitles = Subtitles()
        subtitles.subTitle1 = subTitle1
        subtitles.subTitle2 = subTitle2

        return subtitles
    }

    /**
     * Fills the passed-in item in place instead of returning a new one. Callers pass plain and
     * bundled items, and this sets the fields they share. Exceptions thrown here are left to the
     * caller, and getTitleListItems and getBundledTitleListItems drop that entry.
     */
    fun getTitleListItem(titleListItem: TitleListItem, json: JSONObject, deviceConfiguration: DeviceConfiguration, application: App, dateFormat2: SimpleDateFormat,
                         comicIssueNumberPrefix: String, anchored: Boolean) {

        val kindJson = json.optJSONObject("kind")
        val primaryArtistJson = json.optJSONObject("primaryArtist")

        val artistName = if (primaryArtistJson != null) optNonNullString(primaryArtistJson, "name") else ""
        val issueNumber = optNonNullString(json, "issueNumberDescription")

        val artKey = json.optString("artKey")
        val kindNameString = kindJson?.optString("name") ?: ""

        val kindName = KindName.fromString(kindNameString)

        var lendingStatus = LendingStatus.fromString(json.optString("status", "NONE"))

        // A television title with no lending status is shown as borrowable rather than with no
        // status.
        if (lendingStatus == LendingStatus.NONE && kindName == KindName.TELEVISION) {
            lendingStatus = LendingStatus.BORROW
        }

        // "titleId" is preferred over "id" when both are present, so hits carrying both report the
        // title's id.
        titleListItem.id = if (json.has("titleId")) json.optLong("titleId") else json.optLong("id")
        titleListItem.title = json.optString("title")
        titleListItem.demo = json.optBoolean("demo")
        titleListItem.pa = if (json.optBoolean("parentalAdvisory")) "PA" else ""
        titleListItem.kindName = kindName
        titleListItem.kindId = kindJson?.optLong("id") ?: 0L
        titleListItem.thumbnail = if (artKey.isBlank()) null else deviceConfiguration.getThumbnail(artKey)
        // A missing license type counts as PPU, which picks the instant-borrow label below. Only
        // EST gets the flex label.
        titleListItem.licenseType = LicenseType.fromString(json.optString("licenseType", "PPU"))
        titleListItem.availabilityText = application.getString(lendingStatus.stringId)
        titleListItem.releaseDate = ""
        // Each call makes a new carousel item id, so re-parsing the same JSON gives items with
        // different ids.
        titleListItem.carouselItemId = businessAnalytics.createCarouselItemId()
        titleListItem.overlay = getOverlayObject(json.optJSONObject("overlay"))

        val borrowOptionLabel = if (titleListItem.licenseType == LicenseType.EST)
            application.getString(R.string.flex_borrow_label)
        else
            application.getString(R.string.instant_borrow_label)

        val kindLabel = titleListItem.kindName!!.getLabel(application, 1)

        val availabilityLabel = if (lendingStatus == LendingStatus.NONE) {
            ""
        } else {
            i18nLabelFromLendingStatus(application, lendingStatus)
        }

        // For COMIC, an issue number wins over the artist name as subtitle. Accessibility text is
        // only built when anchored is true, except for BINGEPASS, which always gets it.
        when (titleListItem.kindName!!) {
            KindName.COMIC -> {
                var date: String = ""

                try {
                    // The release date is only filled for comics. A missing or unparsable
                    // "releaseDate" leaves it "".
                    date = dateFormat2.format(DateTime.parseRfc3339(json.optString("releaseDate", "")).value)
                } catch (ignored: Throwable) {}

                titleListItem.releaseDate = date

                if (issueNumber.isNotBlank()) {
                    titleListItem.subtitle = comicIssueNumberPrefix + issueNumber
                    if (anchored) {
                        val comicIssueNumberLabel = i18nLabelFromComicIssueNumberDescription(application, issueNumber)
                        titleListItem.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(application,
                            CardAccessibilityData(
                                titleListItem.title!!, "",
                                comicIssueNumberLabel, "", kindLabel,
                                borrowOptionLabel, availabilityLabel,
                                titleListItem.overlay?.name ?: ""
                            )
                        )
                    }
                } else if (artistName.isNotBlank()) {
                    titleListItem.subtitle = artistName
                    if (anchored) {
                        titleListItem.accessibilityContentDescription = getAccessibilityTextForNonVideoBrowseCard(application,
                            CardAccessibilityData(
                                titleListItem.title!!,
                                titleListItem.subtitle,
                                "", "", kindLabel,
                                borrowOptionLabel, availabilityLabel,
                                titleListItem.overlay?.name ?: ""
                            )
                        )
                    }
                } else {
                    titleListItem.subtitle = ""
                    if (anchored) {
                        // Without an issue number or artist, the spoken text is joined by hand:
                        // title, kind, borrow option, availability and overlay name, each followed
                        // by ". ". Empty parts still keep their separator.
                        titleListItem.accessibilityContentDescription = (titleListItem.title + ". " +
                                kindLabel + ". " +
                                borrowOptionLabel + ". " +
                                availabilityLabel + ". " +
                                (titleListItem.overlay?.name?.ifBlank { "" } ?: ""))
                    }
                }
            }
            KindName.BINGEPASS -> {
                titleListItem.subtitle = ""
                titleListItem.accessibilityContentDescription = (titleListItem.title + ". " +
                        kindLabel + ". " +
                        borrowOptionLabel + ". " +
                        availabilityLabel + ". " +
                        (titleListItem.overlay?.name?.ifBlank { "" } ?: ""))
            }
            else -> {
                if (artistName.isNotBlank()) {
                    titleListItem.subtitle = artistName
                    if (anchored) {
                        if (KindName.MOVIE == titleListItem.kindName!! || KindName.TELEVISION == titleListItem.kindName!!) {
                            titleListItem.accessibilityContentDescription = getAccessibilityTextForVideoBrowseCard(application,
                                CardAccessibilityData(
                                    titleListItem.title!!,
                                    titleListItem.subtitle,
                                    "", "", kindLabel,
                                    borrowOptionLabel, availabilityLabel,
                                    titleListItem.overlay?.name ?: ""
                                )
                            )
                        } else {
                            titleListItem.accessibilityContentDescription = getAccessibilityTextForNonVideoBrowseCard(application,
                                CardAccessibilityData(
                                    titleListItem.title!!,
                                    titleListItem.subtitle,
                                    "", "", kindLabel,
                                    borrowOptionLabel, availabilityLabel,
                                    titleListItem.overlay?.name ?: ""
                                )
                            )
                        }
                    }
                } else {
                    titleListItem.subtitle = ""
                    if (anchored) {
                        titleListItem.accessibilityContentDescription = (titleListItem.title + ". " +
                                kindLabel + ". " +
                                borrowOptionLabel + ". " +
                                availabilityLabel + ". " +
                                (titleListItem.overlay?.name?.ifBlank { "" } ?: ""))
                    }
                }
            }
        }
    }

    /**
     * Each hit is parsed on its own, so one malformed hit is skipped without losing the rest. A
     * failure before the loop, such as reading resources, returns an empty list.
     */
    fun getTitleListItems(jsonArray: JSONArray): ArrayList<TitleListItem> {
        val results = ArrayList<TitleListItem>()
        try {
            val application = Framework.getApplicationContext()
            val deviceConfiguration = Framework.getDeviceConfiguration()
            // A new SimpleDateFormat is made on each call and shared only within this loop.
            // SimpleDateFormat instances are not thread-safe.
            val dateFormat = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
            val comicIssueNumberPrefix = application.getString(R.string.comic_issue_number_prefix)
            val count = jsonArray.length()

            for (i in 0 until count) {
                try {
                    val hit = jsonArray.getJSONObject(i)
                    // Hits may wrap the title in a "title" object
                    val json = hit.optJSONObject("title") ?: hit
                    val titleListItem = TitleListItem()
                    getTitleListItem(titleListItem, json, deviceConfiguration, application, dateFormat, comicIssueNumberPrefix, true)
                    results.add(titleListItem)
                } catch (ignored: Throwable) {}
            }
        } catch (ignored: Throwable) {}

        return results
    }

    /**
     * "format" must match a SubtitleFormat constant name exactly, in the same case, or the caption
     * is skipped.
     */
    fun toCaptions(captionsJson: JSONArray): ArrayList<Subtitle> {
        val captions = ArrayList<Subtitle>()
        val length = captionsJson.length()

        for (i in 0 until length) {
            try {
                val json = captionsJson.getJSONObject(i)
                val caption = Subtitle()
                caption.cc = json.optBoolean("cc")
                caption.format = SubtitleFormat.valueOf(json.getString("format"))

                captions.add(caption)
            } catch (ignored: Throwable) {}
        }

        return captions
    }

    /**
     * Color fields are hex without "#", in RRGGBB or AARRGGBB form as Color.parseColor expects.
     * Example: "FF0000" is red. A missing or bad backColor falls back to the app's primary color,
     * and a bad foreColor falls back to white. A null overlay object gives null, not a default
     * overlay.
     */
    fun getOverlayObject(json: JSONObject?): Overlay? {
        if (json == null) return null

        var backColor: Int
        var foreColor: Int

        try {
            backColor = Color.parseColor("#" + json.getString("backColor"))
        } catch (ignored: Throwable) {
            backColor = Framework.getApplicationContext().getColor(R.color.primary_color)
        }

        try {
            foreColor = Color.parseColor("#" + json.getString("foreColor"))
        } catch (ignored: Throwable) {
            foreColor = Color.WHITE
        }

        return Overlay(backColor, foreColor, optNonNullString(json, "name"))
    }

    /**
     * A promo without "target" or "image" is skipped. A target that names no PromoType constant
     * after upper-casing becomes UNKNOWN and is still kept. Failing to get the device
     * configuration returns an empty list.
     */
    fun getPromoList(jsonArray: JSONArray): List<Promo> {
        val promos = ArrayList<Promo>()
        try {
            val deviceConfiguration = (ImageLoaders.getInstance() as InitializedLazyImpl).getDeviceConfiguration()
            val length = jsonArray.length()

            for (index in 0 until length) {
                try {
                    val json = jsonArray.getJSONObject(index)

                    val overlayText = optNonNullString(json, "overlayText")
                    val overlayColor = optNonNullString(json, "overlayColor")
                    val type = json.getString("target")
                    val promoType: PromoType = try {
                        PromoType.valueOf(type.uppercase(Locale.getDefault()))
                    } catch (ignored: Throwable) {
                        PromoType.UNKNOWN
                    }
                    val altText = optNonNullString(json, "altText")
                    // For EXTERNAL promos, "targetId" holds a link string, not a number, so id is
                    // -1 and the string goes to targetUrl. For every other type, a non-numeric
                    // targetId makes getLong throw and the promo is skipped.
                    val id = if (promoType == PromoType.EXTERNAL) {
                        -1L
                    } else {
                        json.getLong("targetId")
                    }
                    val imageName = json.getString("image")

                    // Low-memory devices get images from the low-resolution path. Both paths add
                    // the ".jpg" suffix to the image name.
                    val imageUrl = if (deviceConfiguration.lowMemory) {
                        "https://promo-images.media.example/low/" + imageName + ".jpg"
                    } else {
                        "https://promo-images.media.example/" + imageName + ".jpg"
                    }

                    promos.add(
                        Promo(
                            id = id,
                            type = promoType,
                            imageUrl = imageUrl,
                            overlayText = if (overlayText.isBlank()) "" else overlayText,
                            overlayColor = overlayColor,
                            carouselItemId = businessAnalytics.createCarouselItemId(),
                            targetUrl = if (promoType == PromoType.EXTERNAL) json.getString("targetId") else "", // for external links
                            altText = altText
                        )
                    )
                } catch (ignored: Throwable) {}
            }
        } catch (ignored: Throwable) {
            return emptyList<Promo>()
        }
        return promos
    }

    /**
     * "id" and "kind" with its name and id are required, and their absence throws out of this
     * method. Everything else has a default. Both id and titleId are taken from "id".
     */
    fun getBorrowedTitle(json: JSONObject): BorrowedTitle {
        val circRecord = json.optJSONObject("circulation")?.let { toCirculation(it) }

        // A missing "bundledContent" array gives an empty list. A single entry without a numeric
        // id is skipped and the others are kept.
        val bundledContent = try {
            val bundledIds = json.getJSONArray("bundledContent")
            val bundledContentIds = ArrayList<Long>()

            for (i in 0 until bundledIds.length()) {

                try {
                    bundledContentIds.add(bundledIds.getJSONObject(i).getLong("id"))
                } catch (e: Throwable) {
                }
            }

            bundledContentIds
        } catch (e: Throwable) {
            emptyList<Long>()
        }

        val kindName = KindName.fromString(json.getJSONObject("kind").getString("name"))
        val overlay = getOverlayObject(json.optJSONObject("overlay"))

        // A comic counts as manga here only when both "manga" and "traditionalManga" are true.
        val isComicManga = kindName == KindName.COMIC && json.optBoolean("manga") && json.optBoolean("traditionalManga")

        return BorrowedTitle(
            id = json.getLong("id"),
            titleId = json.getLong("id"),
            kindName = kindName,
            kindId = json.getJSONObject("kind").getLong("id"),

            circulation = circRecord,

            mediaKey = optNonNullString(json, "mediaKey"),
            artKey = optNonNullString(json, "artKey"),
            title = optNonNullString(json, "title"),
            artistName = json.optJSONObject("primaryArtist")?.let { optNonNullString(it, "name") } ?: "",
            issueNumberDescription = optNonNullString(json, "issueNumberDescription"),
            demo = json.optBoolean("demo"),
            mediaType = MediaType.fromString(optNonNullString(json, "mediaType")),
            fixedLayout = json.optBoolean("fixedLayout"),
            readAlong = json.optBoolean("readAlong"),
            parentalAdvisory = json.optBoolean("parentalAdvisory"),
            childrens = json.optBoolean("childrens"),
            licenseType = LicenseType.fromString(json.optString("licenseType")),
            status = LendingStatus.fromString(json.optString("status")),

            percentComplete = json.optJSONObject("playbackPosition")?.optInt("percentComplete") ?: 0,
            seconds = json.optInt("seconds"),
            year = json.optInt("year"),
            isInternal = json.optString("bingePassType") == "INTERNAL",

            chapters = json.optJSONArray("chapters")?.let { toAudiobookChapters(it) } ?: emptyList(),
            tracks = json.optJSONArray("tracks")?.let { getTracks(it) } ?: emptyList(),
            episodes = json.optJSONArray("episodes")?.let { array ->
                ArrayList<Episode>().apply {
                    for (i in 0 until array.length()) {
                        try {
                            add(toEpisode(array.getJSONObject(i)))
                        } catch (ignored: Throwable) {}
                    }
                }
            } ?: emptyList(),
            bundledContent = bundledContent,

            isComicManga = isComicManga,
            overlay = overlay
        )
    }

    /**
     * Builds a path such as "Fiction / Mystery / Cozy" from ancestors ["Fiction", "Mystery"] and
     * the name "Cozy". With no ancestors the result is just the name. A malformed ancestor gives
     * "" for the whole path, not a partial one.
     */
    fun getAncestorNames(ancestors: JSONArray, name: String): String {
        var ancestorNames = ""

        try {
            val builder = StringBuilder()
            for (index in 0 until ancestors.length()) {
                val ancestor = ancestors.getJSONObject(index)
                builder.append(ancestor.getString("name")).append(" / ")
            }
            ancestorNames = builder.append(name).toString()
        } catch (ignored: Throwable) {}

        return ancestorNames
    }

    /**
     * Formats the length as minutes:seconds, with each part padded to two digits and minutes not
     * wrapped at an hour. Example: 65 gives "01:05" and 3725 gives "62:05". For zero or a missing
     * value, formattedLength is not set.
     */
    fun toSegment(json: JSONObject): Segment {
        val segment = Segment()

        val durationInSeconds = json.optInt("seconds")
        if (durationInSeconds > 0) {
            val minutes = durationInSeconds / 60
            val seconds = durationInSeconds % 60

            val minutesString = if (minutes < 10) {
                "0$minutes"
            } else {
                "$minutes"
            }
            val secondsString = if (seconds < 10) {
                "0$seconds"
            } else {
                "$seconds"
            }

            segment.formattedLength = "$minutesString:$secondsString"
        }
        // A missing id becomes -1, not 0.
        segment.id = json.optLong("id", -1)
        segment.name = json.optString("name")
        segment.seconds = durationInSeconds
        segment.mediaKey = json.optString("mediaKey")

        return segment
    }

    /**
     * A track without a numeric "id" or a "mediaKey" is skipped. A missing name becomes "" and
     * missing seconds become 0.
     */
    fun getTracks(tracksJson: JSONArray): ArrayList<Track> {
        val tracks = ArrayList<Track>()
        val length = tracksJson.length()

        for (i in 0 until length) {
            try {
                val json = tracksJson.getJSONObject(i)

                val id = json.getLong("id")
                val mediaKey = json.getString("mediaKey")
                val name = optNonNullString(json, "name")
                val seconds = json.optInt("seconds")

                tracks.add(Track(
                    seconds = seconds,
                    id = id,
                    mediaKey = mediaKey,
                    name = name
                ))
            } catch (ignored: Throwable) {}
        }

        return tracks
    }

    fun toAudiobookChapters(chaptersJson: JSONArray): ArrayList<AudiobookChapter> {
        val chapters = ArrayList<AudiobookChapter>()
        val length = chaptersJson.length()

        for (i in 0 until length) {
            try {
                val json = chaptersJson.getJSONObject(i)

                val id = json.optLong("id")
                val title = json.optString("title")
                val start = json.optInt("start")
                val duration = json.optInt("duration")

                // trackNum is the entry's position in the source array, so it always matches the
                // JSON order.
                val chapter = AudiobookChapter(id = id, title = title, startSeconds = start, durationSeconds = duration, trackNum = i)

                chapters.add(chapter)
            } catch (ignored: Throwable) {}
        }

        return chapters
    }

    /**
     * "id" is required and null is returned without it. An unparsable dueDate or maxDue becomes 0
     * instead of failing the record. patronId comes from the signed-in user, not the JSON.
     */
    fun toCirculation(json: JSONObject): CircRecord? {
        return try {
            val id = json.getLong("id")
            val dueDate = try { DateTime.parseRfc3339(json.optString("dueDate", "")).value } catch (ignored: Throwable) { 0L }
            val maxDue = try { DateTime.parseRfc3339(json.optString("maxDue", "")).value } catch (ignored: Throwable) { 0L }
            val renewable = json.optBoolean("isRenewable")
            val downloadable = json.optBoolean("downloadable")
            val licenseType = LicenseType.fromString(json.optString("licenseType"))

            val patronId = Framework.instance.user.patronId

            CircRecord(id = id, dueDate = dueDate, maxDue = maxDue, renewable = renewable, downloadable = downloadable, licenseType = licenseType, patronId = patronId)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * A null object gives a default Kind instead of throwing.
     */
    fun getKind(json: JSONObject?): Kind {
        return try {
            json!!
            val kind = Kind()

            kind.id = json.optLong("id")
            kind.name = json.optString("name")
            kind.plural = json.optString("plural")
            kind.singular = json.optString("singular")
            kind.enabled = json.optBoolean("enabled")

            kind
        } catch (t: Throwable) {
            Kind()
        }
    }

    /**
     * "id" and "mediaKey" are required and throw when missing. A circulation that fails to parse
     * becomes null, and the episode is still kept.
     */
    fun toEpisode(json: JSONObject): Episode {
        val id = json.getLong("id")
        val mediaKey = json.getString("mediaKey")
        val seconds = json.optInt("seconds")

        val circJson = json.optJSONObject("circulation")
        val circulation = if (circJson != null) toCirculation(circJson) else null

        val name = optNonNullString(json, "name")

        return Episode(id = id, mediaKey = mediaKey, seconds = seconds, circulation = circulation, name = name)
    }

    fun getGenreList(jsonArray: JSONArray): ArrayList<Genre> {
        val genres = ArrayList<Genre>()
        val length = jsonArray.length()

        for (i in 0 until length) {
            try {
                val json = jsonArray.getJSONObject(i)
                val genre = Genre()

                // A genre needs id, name, kind id and the isParent flag, or it is skipped. If an
                // ancestor is malformed, the label with ancestors becomes "".
                genre.id = json.getLong("id")
                genre.label = json.getString("name")
                genre.kindId = json.getJSONObject("kind").getLong("id")
                genre.parent = json.getBoolean("isParent")
                genre.labelWithAncestorNames = if (json.has("ancestors")) {
                    getAncestorNames(json.getJSONArray("ancestors"), genre.label!!)
                } else {
                    genre.label
                }

                genres.add(genre)
            } catch (ignored: Throwable) {}
        }

        return genres
    }

    fun getSubjectList(jsonArray: JSONArray): ArrayList<Subject> {
        val subjects = ArrayList<Subject>()
        val length = jsonArray.length()

        for (i in 0 until length) {
            try {
                val json = jsonArray.getJSONObject(i)

                val id = json.getString("id")
                val shortName = json.getString("name")
                var fullName: String

                if (json.has("ancestors")) {
                    val ancestors = json.getJSONArray("ancestors")
                    fullName = getAncestorNames(ancestors, json.getString("name"))
                } else {
                    fullName = json.getString("name")
                }

                val isParent = json.optBoolean("isParent", false)

                subjects.add(
                    Subject(
                        id = id,
                        shortName = shortName,
                        fullName = fullName,
                        isParent = isParent
                    )
                )

            } catch (ignored: Throwable) {}
        }

        return subjects
    }

    fun toPublisher(json: JSONObject, deviceConfiguration: DeviceConfiguration): Publisher {
        val artKey = optNonNullString(json, "imageFileName")

        // A blank image name gives an empty URL instead of a path ending in the base address.
        var imageUrl = if (artKey.isBlank())
            ""
        else
            "https://publisher-art.media.example/" + artKey

        return Publisher(
            name = json.optString("name"),
            imageUrl = imageUrl,
            id = json.optLong("id", -1),
            carouselItemId = businessAnalytics.createCarouselItemId()
        )
    }

    fun toLanguage(json: JSONObject): Language {
        val id = json.optLong("id")
        val label = json.optString("label")

        return Language(id = id, label = label)
    }

    fun getLibrary(json: JSONObject): Library {
        val library = Library()

        library.id = json.optLong("id", -1)
        library.name = json.optString("name")
        json.optBoolean("enabled")
        library.country = json.optString("country")
        library.city = json.optString("city")
        library.state = json.optString("state")
        json.optBoolean("demo")
        json.optInt("circsPerPatronMonth")
        json.optString("supportPhone")
        json.optString("supportEmail")
        // When the field is absent, a PIN is treated as required.
        library.pinRequired = json.optBoolean("pinRequired", true)
        library.provisional = json.optBoolean("provisionalSignupAllowed")
        library.provisionalStart = json.optLong("provisionalRegisterStart")
        library.provisionalEnd = json.optLong("provisionalRegisterEnd")
        json.optBoolean("requiresIPAuthentication")
        library.registrationMessage = json.optString("registrationMessage")
        library.libraryCardUrl = json.optString("libraryCardUrl")
        json.optBoolean("enablePpu")
        json.optBoolean("enableEst")
        json.optBoolean("enableHolds")
        json.optBoolean("enableTitleRequests")
        library.autoBorrowsAllowed = json.optBoolean("enableAutoLend")
        json.optInt("holdReservationHours")
        json.optInt("maxConcurrentEstCircs")

        try {
            val filter = optNonNullString(json, "defaultAvailabilityFilter").uppercase(Locale.getDefault())
            if (filter != "ALL_TITLES_IN_HOOPLA")
                throw Exception()
        } catch (e: Throwable) {
        }

        return library
    }

    fun getPostPlayContent(json: JSONObject): PostPlayContent {
        return try {
            PostPlayContent(
                json.optLong("contentId"),
                json.optString("artKey"),
                json.optString("issueNumberDescription"),
                getKind(json.optJSONObject("kind")),
                json.optBoolean("parentalAdvisory"),
                // holds the primary artist's name
                try {
                    // With no primaryArtist object, the !! throws into the catch below, which uses
                    // an empty InitializedLazyImpl(1).
                    val primaryArtist = json.optJSONObject("primaryArtist")!!
                    InitializedLazyImpl(1).also {
                        primaryArtist.optLong("id")
                        it.value = primaryArtist.optString("name")
                        primaryArtist.optString("bio")
                        primaryArtist.optString("artKey")
                    }
                } catch (ignored: Throwable) {
                    InitializedLazyImpl(1)
                },
                json.optString("title"),
                json.optLong("titleId")
            )
        } catch (ignored: Throwable) {
            PostPlayContent(
                0L,
                "",
                "",
                Kind(),
                false,
                InitializedLazyImpl(1),
                "",
                0L
            )
        }
    }

    /**
     * Unlike toCirculation, every field here is strict. A missing patron, id or license type, or
     * an unparsable dueDate or maxDue, returns null for the whole record.
     */
    fun toPlayableContentCircRecord(json: JSONObject): PlayableContentCircRecord? {
        return try {
            val circRecord = json.getJSONObject("circulation")

            val titleId = json.getLong("id")
            val patronId = circRecord.getJSONObject("patron").getLong("id")
            val circId = circRecord.getLong("id")
            val licenseType = LicenseType.fromString(circRecord.getString("licenseType"))
            val dueDate = DateTime.parseRfc3339(circRecord.optString("dueDate")).value
            val maxDue = DateTime.parseRfc3339(circRecord.optString("maxDue")).value

            PlayableContentCircRecord(
                titleId = titleId,
                patronId = patronId,
                circId = circId,
                licenseType = licenseType,
                dueDate = dueDate,
                maxDue = maxDue
            )
        } catch (ignored: Throwable) {
            null
        }
    }

    fun toContentArtist(json: JSONObject): ContentArtist {
        val artist = ContentArtist()

        artist.id = json.optLong("id")
        artist.name = json.optString("name")
        artist.relationship = json.optString("relationship")

        return artist
    }

    /**
     * The hold, rating, episodes and playback position objects are optional. "isFavorite" and
     * "status" are required, and their absence throws out of this method.
     */
    fun getRefreshableChatAttributes(json: JSONObject, titleId: String): RefreshableChatAttributes {
        val holdJSON = json.optJSONObject("hold")
        val ratingJSON = json.optJSONObject("titleRating")

        val weightedAverage = try {
            // weightedAverage is read as text and parsed, which takes both "4.5" and 4.5. A
            // missing rating object or an unparsable value gives 0.
            ratingJSON!!.getString("weightedAverage").toFloat()
        } catch (ignored: Throwable) {
            0f
        }

        val episodesJSON = json.optJSONArray("episodes")
        val playbackPositionJSON = json.optJSONObject("playbackPosition")

        val holdReserveUntil = try {
            Date(DateTime.parseRfc3339(holdJSON?.optString("reserveUntil")).value)
        } catch (ignored: Throwable) {
            null
        }

        val totalCount = ratingJSON?.optInt("totalCount", 0) ?: 0
        val activeHold = holdJSON != null
        // A hold object must carry a status that names a HoldStatus constant exactly. Otherwise
        // valueOf throws IllegalArgumentException out of this method.
        val holdStatus = if (holdJSON != null && holdJSON.optString("status") != null)
            HoldStatus.valueOf(holdJSON.optString("status"))
        else
            null
        val holdPosition = holdJSON?.optInt("position") ?: 0
        val holdPositionPerCopy = holdJSON?.optInt("positionPerCopy", 0) ?: 0
        val holdZombie = holdJSON?.optBoolean("zombie", false) ?: false
        val holdRequestStart = DateTime.parseRfc3339MonthDate(holdJSON?.optString("requestStart"))
        val holdRequestEnd = DateTime.parseRfc3339MonthDate(holdJSON?.optString("requestEnd"))

        val isFavorite = json.getBoolean("isFavorite")
        val lendingStatus = LendingStatus.fromString(json.getString("status"))

        val promptedEpisodes = ArrayList<PromptEpisode>()
        if (episodesJSON != null) {
            for (i in 0 until episodesJSON.length()) {
                try {
                    // An episode needs an "id". Without one it is skipped and the rest are kept. A
                    // missing season number counts as 1.
                    with (episodesJSON.getJSONObject(i)) {
                        PromptEpisode(
                            id = getString("id"),
                            licenseType = optString("licenseType", ""),
                            seasonNumber = optInt("seasonNumber", 1),
                            status = LendingStatus.fromString(optString("status")),
                            title = optString("title", "")
                        )
                    }.also {
                        promptedEpisodes.add(it)
                    }
                } catch (ignored: Throwable) {}
            }
        }

        val zombieHolds = json.optInt("zombieHolds", 0)
        val holdsPerCopy = json.optInt("holdsPerCopy", 0)
        val playbackPositionPercentage = playbackPositionJSON?.optInt("percentComplete", 0) ?: 0

        return RefreshableChatAttributes(
            titleId,
            totalCount,
            weightedAverage,
            activeHold,
            holdStatus,
            holdPosition,
            holdPositionPerCopy,
            holdZombie,
            isFavorite,
            lendingStatus,
            promptedEpisodes,
            playbackPositionPercentage,
            holdsPerCopy,
            holdRequestStart,
            holdRequestEnd,
            holdReserveUntil,
            zombieHolds
        )
    }

    /**
     * Every field read with get here is required. A title without artKey, a kind flag or a license
     * type throws to the caller instead of giving a partial message.
     */
    fun getResponseTitle(json: JSONObject, messageId: String, timestamp: String, body: String): ChatMessage.ResponseTitle {
        val kindJSON = json.getJSONObject("kind")
        val primaryArtist = json.optJSONObject("primaryArtist")

        val titleId = json.getString("id")
        val mediaKey = json.getString("artKey")
        val title = json.getString("title")

        val kindId = kindJSON.getString("id")
        val kindEnabled = kindJSON.getBoolean("isEnabled")
        val kindName = kindJSON.getString("name")
        val kindPlural = kindJSON.getString("plural")
        val kindSingular = kindJSON.getString("singular")

        val primaryArtistName = primaryArtist?.getString("name") ?: ""

        val licenseType = LicenseType.fromString(json.getString("licenseType"))
        val isInternal = optNonNullString(json, "bingePassType") == "INTERNAL"
        val lendingMessage = optNonNullString(json, "lendingMessage")
        val overlay = getOverlayObject(json.optJSONObject("overlay"))
        val refreshableChatAttributes = getRefreshableChatAttributes(json, titleId)

        return ChatMessage.ResponseTitle(
            messageId,
            System.currentTimeMillis(),
            timestamp,
            mediaKey,
            title,
            titleId,
            body,
            kindId,
            kindEnabled,
            kindName,
            kindPlural,
            kindSingular,
            primaryArtistName,
            licenseType,
            overlay,
            isInternal,
            lendingMessage,
            refreshableChatAttributes
        )
    }

    /**
     * "id" and "cfi" are required. The spine index is derived from the same CFI string. A bad or
     * missing creation date becomes 0.
     */
    fun toBookmark(json: JSONObject): Bookmark {
        val id = json.getString("id")
        val timestamp = try { DateTime.parseRfc3339(json.optString("createdDate", "")).value } catch (e: Throwable) { 0L }
        val cfi = json.getString("cfi")
        val spineIndex = json.getString("cfi").getSpineIndexForCfi()
        val pageInChapter = json.optInt("pageInChapter", 0)
        val snippet = json.optString("snippet")
        val note = json.optString("note")

        return Bookmark(id, timestamp, cfi, spineIndex, pageInChapter, snippet, note)
    }

    fun toHighlight(json: JSONObject): Highlight {
        val id = json.getString("id")
        val timestamp = try { DateTime.parseRfc3339(json.optString("createdDate", "")).value } catch (e: Throwable) { 0L }
        val cfi = json.getString("cfi")
        val spineIndex = json.getString("cfi").getSpineIndexForCfi()
        val pageInChapter = json.optInt("pageInChapter", 0)
        val snippet = json.optString("snippet")
        val note = json.optString("note")
        val decoration = json.optString("decoration")
        // "decoration" must equal a HighlightStyle constant name exactly. Anything else, including
        // "", becomes STYLE_1.
        val style = try { HighlightStyle.valueOf(decoration) } catch (e: Throwable) { HighlightStyle.STYLE_1 }

        return Highlight(id, timestamp, cfi, spineIndex, pageInChapter, snippet, note, style)
    }

    /**
     * org.json's optString gives the text "null" for a JSON null and "" for a missing key. Both
     * come back here as "". Any value equal to "null" in any letter case does too, so a stored
     * string "Null" is also returned empty.
     */
    fun optNonNullString(json: JSONObject, key: String): String {
        return json.optString(key).let {
            if (it.equals("null", ignoreCase = true))
                ""
            else
                it
        }
    }

    fun jsonToBorrowResponse(data: String): BorrowResponse {
        val json = JSONObject(data)

        return BorrowResponse(
            message = json.optString("message"),
            showComicTutorial = json.optBoolean("showComicTutorial"),
            showChildrensTutorial = json.optBoolean("showKidsModeTutorial"),
            showTraditionalMangaTutorial = json.optBoolean("showTraditionalMangaTutorial")
        )
    }

    fun jsonToAudiobookBookmark(data: String): AudiobookBookmark {
        val data = JSONObject(data)
            .getJSONObject("data")

        // The data object is tried as a create result, then an update, then a delete. Only the
        // last is required, so a response with none of the three throws.
        val json = data.optJSONObject("createBookmark") ?: data.optJSONObject("updateBookmark") ?: data.getJSONObject("deleteBookmark")

        return toAudiobookBookmark(json)
    }

    fun jsonToSearchCollectionList(data: String): ArrayList<SearchCollection> {
        val json = JSONObject(data)
            .getJSONObject("data")
            .getJSONObject("searchCollections")
        val collectionsJSON = json.getJSONArray("collections")

        val collections = ArrayList<SearchCollection>()
        for (i in 0 until collectionsJSON.length()) {
            try {
                val collectionJSON = collectionsJSON.getJSONObject(i)
                val collection = SearchCollection(
                    id = collectionJSON.getLong("id"),
                    label = collectionJSON.getString("name"),
                    carouselItemId = Framework.instance.businessAnalyticsService.createCarouselItemId()
                )

                collections.add(collection)
            } catch (ignored: Throwable) {}
        }

        return collections
    }

    /**
     * A null array gives an empty list. Each entry needs a "kind" with a name. An entry that fails
     * anywhere is skipped.
     */
    fun getBundledTitleListItems(bundledContentJSON: JSONArray?): ArrayList<TitleListItem> {
        val results = ArrayList<TitleListItem>()
        if (bundledContentJSON != null) {
            try {
                val application = Framework.getApplicationContext()
                val deviceConfiguration = Framework.getDeviceConfiguration()
                val dateFormat = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
                val comicIssueNumberPrefix = application.getString(R.string.comic_issue_number_prefix)
                val episodeLabel = application.getString(R.string.episode_label)

                val count = bundledContentJSON.length()
                for (i in 0 until count) {
                    try {
                        val data = bundledContentJSON.getJSONObject(i)
                        val json = data

                        val kindJson = json.getJSONObject("kind")
                        val seriesJson = json.optJSONObject("series")
                        val kindName = KindName.fromString(kindJson.getString("name"))
                        val subTitles = getSubTitles(json, kindName!!, comicIssueNumberPrefix)
                        val playbackPositionJson = json.optJSONObject("playbackPosition")

                        val titleListItem = BundledTitleListItem(
                            id = json.optLong("id"),
                            kindId = kindJson.optString("name"),
                            seriesNumber = optNonNullString(json, "seriesNumberLabel"),
                            seriesName = seriesJson?.let { optNonNullString(it, "name") } ?: "",
                            subtitle1 = subTitles.subTitle1,
                            subtitle2 = subTitles.subTitle2,
                            isManga = json.optBoolean("manga"),
                            isTraditionalManga = json.optBoolean("traditionalManga"),

                            synopsis = optNonNullString(json, "synopsis"),
                            playbackPositionPercentComplete = playbackPositionJson?.optInt("percentComplete") ?: 0,
                            lastPlayedMessage = DateUtil.getBundledContentLastPlayedMessage(playbackPositionJson?.let { optNonNullString(it, "lastPlayed") })
                        ).also {
                            it.overlay = getOverlayObject(json.optJSONObject("overlay"))
                        }

                        // This must run after the bundled item is built. It overwrites subtitle,
                        // kindName and the other shared fields on the same object. The television
                        // episode label below depends on that order: moved earlier, it would be
                        // replaced by the artist name or "".
                        getTitleListItem(titleListItem, json, deviceConfiguration, application, dateFormat, comicIssueNumberPrefix, true)

                        if (titleListItem.kindName == KindName.TELEVISION) {
                            val episode = json.optInt("episode")
                            if (episode != 0) {
                                // Only a non-zero "episode" replaces the subtitle, so episodes
                                // numbered 0 or missing keep the artist name or "" set by
                                // getTitleListItem.
                                titleListItem.subtitle = "$episodeLabel $episode"
                            }
                        }

                        results.add(titleListItem)

                    } catch (ignored: Throwable) {}
                }
            } catch (ignored: Throwable) {}
        }
        return results
    }

    /**
     * "id", "patronId", "contentId" and a valid "status" are required. A missing suspendDays
     * defaults to 90. The timestamps stay 0 when absent.
     */
    fun jsonToHoldRecord(data: String): HoldRecord {
        val json = JSONObject(data)

        return HoldRecord(
            id = json.getString("id"),
            patronId = json.getLong("patronId"),
            contentId = json.getLong("contentId"),

            library = json.optString("libraryName"),
            status = HoldStatus.valueOf(json.getString("status")),
            position = json.optInt("position"),
            positionPerCopy = json.optInt("positionPerCopy"),
            suspendDays = json.optInt("suspendDays", 90),

            inserted = json.optLong("inserted"),
            updated = json.optLong("updated"),
            reserveUntil = json.optLong("reserveUntil"),
            suspendUntil = json.optLong("suspendUntil"),
            snoozeUntil = json.optLong("snoozeUntil"),

            zombie = json.optBoolean("zombie")
        )
    }

    /**
     * A missing "data" object throws to the caller. Only a missing "marquee" array is treated as
     * no promos.
     */
    fun jsonToMarqueePromos(data: String): List<Promo> {
        val json = JSONObject(data)
            .getJSONObject("data")

        var promos = emptyList<Promo>()
        try {
            val promotions = json.getJSONArray("marquee")
            promos = getPromoList(promotions)
        } catch (ignored: Throwable) {
        }

        return promos
    }

    /**
     * Two date styles are used. "MM/dd" goes into the visible details and "MMMM d" into the spoken
     * description. Both follow the default locale.
     */
    fun jsonToHoldListItemList(data: String): ArrayList<HoldListItem> {
        val json = JSONArray(data)
        val holds = ArrayList<HoldListItem>()
        val dateFormat1 = SimpleDateFormat("MM/dd")
        val dateFormat2 = SimpleDateFormat("MMMM d")

        val length = json.length()
        for (i in 0 until length) {
            try {
                val hold = json.getJSONObject(i)
                holds.add(getHoldListItem(hold, dateFormat1, dateFormat2))
            } catch (ignored: Throwable) {}
        }

        return holds
    }

    /**
     * "status" must name a HoldStatus constant, and otherwise valueOf throws.
     * jsonToHoldListItemList then drops that hold. Statuses not listed below keep empty details
     * and position 0.
     */
    fun getHoldListItem(json: JSONObject, dateFormat1: SimpleDateFormat, dateFormat2: SimpleDateFormat): HoldListItem {
        val contentDescription = ImageLoaders.getInstance() as InitializedLazyImpl

        // A missing status gives "" to valueOf, which also throws.
        val status = HoldStatus.valueOf(json.optString("status"))
        val title = json.optString("title")
        val artistName = json.optString("artistName")
        val kind = KindName.fromString(json.optString("kindName"))

        var details: String = ""
        var waitingPosition: Int = 0
        var contentDescriptionDetails: String = (title + ". "
                + artistName + ". "
                + kind.getLabel(App.getInstance(), 1) + ". ")

        when (status) {
            HoldStatus.RESERVED -> {
                details = DateUtil.getReservedHoldCardMessage(json.optLong("reserveUntil"), false)

                contentDescriptionDetails += contentDescription.getString(R.string.reserved_availability_content_description) + ". " + details
            }
            HoldStatus.APPROVED -> {
                val approved = Date(json.optLong("updated"))
                details = contentDescription.getString(R.string.title_request_approved_date_message, dateFormat1.format(approved))
                contentDescriptionDetails += contentDescription.getString(R.string.approved_availability_content_description) + ". " +
                        contentDescription.getString(R.string.title_request_approved_date_message, dateFormat2.format(approved))
            }
            HoldStatus.SNOOZED -> {
                val snoozeUntil = json.optLong("snoozeUntil")
                details = DateUtil.getSnoozedAndSuspendedHoldMessage(snoozeUntil)

                contentDescriptionDetails += contentDescription.getString(R.string.snoozed_availability_content_description) + ". " + details
            }
            HoldStatus.SUSPENDED -> {
                val suspendUntil = json.optLong("suspendUntil")
                details = DateUtil.getSnoozedAndSuspendedHoldMessage(suspendUntil)

                contentDescriptionDetails += contentDescription.getString(R.string.suspended_availability_content_description) + ". " + details
            }
            HoldStatus.WAITING -> {
                val position = json.optInt("position")
                val positionPerCopy = json.optInt("positionPerCopy")
                val zombie = json.optBoolean("zombie")
                // The waiting position shown is the overall queue position for zombie holds and
                // the per-copy position otherwise. Example: position 12 and positionPerCopy 3 give
                // 12 when zombie and 3 when not.
                waitingPosition = if (zombie) position else positionPerCopy

                details = UIBuilder.createHoldPositionString(App.getInstance(), zombie, position, positionPerCopy)
                contentDescriptionDetails += contentDescription.getString(R.string.held_availability_content_description) + ". " + details
            }
            HoldStatus.REQUESTED -> {
                val inserted = Date(json.optLong("inserted"))
                details = contentDescription.getString(R.string.title_requested_date_message, dateFormat1.format(inserted))
                contentDescriptionDetails += contentDescription.getString(R.string.requested_availability_content_description) + ". " +
                        contentDescription.getString(R.string.title_requested_date_message, dateFormat2.format(inserted))
            }
            HoldStatus.DENIED -> {
                val denied = Date(json.optLong("updated"))
                details = contentDescription.getString(R.string.title_request_denied_date_message, dateFormat1.format(denied))
                contentDescriptionDetails += contentDescription.getString(R.string.denied_availability_content_description) + ". " +
                        contentDescription.getString(R.string.title_request_denied_date_message, dateFormat2.format(denied))
            }
            else -> {}
        }

        val artKey = json.optString("artKey")

        return HoldListItem(
            id = json.optString("id"),
            title = title,
            artistName = artistName,
            kindName = kind,
            thumbnail = contentDescription.getDeviceConfiguration().getThumbnail(artKey),
            titleId = json.optLong("titleId"),
            details = details,
            status = status,
            contentDescriptionDetails = contentDescriptionDetails,
            position = waitingPosition
        )
    }

    fun jsonToUserRatingSummary(data: String): UserRatingSummary {
        val json = JSONObject(data)

        val summary = UserRatingSummary()
        // A missing patron rating counts as 0 stars, and a missing or unparsable average counts as
        // 0.
        summary.userRating = json.optJSONObject("patronRating")?.optInt("stars") ?: 0
        summary.averageRating = try {
            json.getString("weightedAverage").toFloat()
        } catch (ignored: Throwable) {
            0f
        }
        summary.totalRatings = json.optInt("totalCount")

        return summary
    }

    fun jsonToRecommendedTitleListItems(data: String): RecommendedTitlesData {
        val data = JSONObject(data)
            .getJSONObject("data")
        val json = data.getJSONObject("recommendedTitlesV2")

        val algorithm = json.optString("algorithm")

        val titles = json.getJSONArray("hits")
        val hits = getTitleListItems(titles)

        return RecommendedTitlesData(
            algorithm = algorithm,
            hits = hits
        )
    }

    fun jsonToBrowseCollection(data: String): ArrayList<TitleListItem> {
        val json = JSONObject(data)

        val data = json.getJSONObject("data")
        val search = data.getJSONObject("search")
        val titles = search.getJSONArray("hits")

        return getTitleListItems(titles)
    }

    /**
     * The response is keyed by the kind's name, so kind.name must be set and must match the key
     * returned.
     */
    fun jsonToKindSearchResults(kind: Kind, data: String): CarouselTitlesData {
        val json = JSONObject(data)

        val data = json.getJSONObject("data")
        val kindSearch = data.getJSONObject(kind.name!!)
        val titles = kindSearch.getJSONArray("hits")
        val hits = getTitleListItems(titles)

        val algorithm = optNonNullString(kindSearch, "algorithm")

        return CarouselTitlesData(
            algorithm = algorithm,
            hits = hits
        )
    }

    fun jsonToLegacyKindSearchResults(kind: Kind, data: String): ArrayList<TitleListItem> {
        val json = JSONObject(data)

        val data = json.getJSONObject("data")
        val kindSearch = data.getJSONObject(kind.name!!)
        val titles = kindSearch.getJSONArray("hits")

        return getTitleListItems(titles)
    }

    /**
     * As with the marquee, a missing "data" throws, while a missing "promotions" array gives an
     * empty list.
     */
    fun jsonToPromoList(data: String): List<Promo> {
        val json = JSONObject(data)
            .getJSONObject("data")

        var promos = emptyList<Promo>()
        try {
            val promotions = json.getJSONArray("promotions")
            promos = getPromoList(promotions)
        } catch (ignored: Throwable) {
        }

        return promos
    }

    fun jsonToCollectionList(data: String): ArrayList<Collection> {
        val json = JSONObject(data)

        val data = json.getJSONObject("data")
        val searchCollections = data.getJSONObject("searchCollections")

        val collectionsJSON = searchCollections.getJSONArray("collections")

        val collections = ArrayList<Collection>()
        for (i in 0 until collectionsJSON.length()) {
            try {
                val collectionJSON = collectionsJSON.getJSONObject(i)
                collections.add(toCollection(collectionJSON))
            } catch (ignored: Throwable) {}
        }

        return collections
    }

    fun jsonToGenericSearchTitleListItems(data: String): ArrayList<TitleListItem> {
        val json = JSONObject(data)

        val data = json.getJSONObject("data")
        val search = data.getJSONObject("search")
        val titles = search.getJSONArray("hits")

        return getTitleListItems(titles)
    }

    fun jsonToLibraries(data: String): ArrayList<Library> {
        val libraries = ArrayList<Library>()
        val json = JSONArray(data)
        val length = json.length()
        for (i in 0 until length) {
            try {
                val library = json.getJSONObject(i)
                libraries.add(getLibrary(library))
            } catch (ignored: Throwable) {}
        }
        return libraries
    }

    /**
     * The "position" field is overloaded. A number, or a string org.json can read as a number,
     * becomes seconds and replaces the "seconds" value read above. Any other string is kept as an
     * EPUB CFI. Example: 125 gives seconds = 125, while "epubcfi(/6/4!/4/2)" sets cfi and leaves
     * seconds at its "seconds" value.
     */
    fun jsonToPlaybackPosition(data: String): PlaybackPosition {
        val json = JSONObject(data)

        val position = PlaybackPosition()
        position.patronId = json.optLong("patronId", -1)
        position.contentId = json.optLong("contentId", -1)
        try { position.seconds = json.optInt("seconds") } catch (ignored: Throwable) {}
        if (json.has("position")) {
            try { position.seconds = json.getInt("position") }
            catch (t: Throwable) {
                try {
                    position.cfi = json.getString("position")
                } catch (ignored: Throwable) {}
            }
        }
        try { position.timestamp = json.optLong("saved", 0) } catch (ignored: Throwable) {}

        return position
    }

    /**
     * True only when some caption has "cc" set to true and "format" exactly "VTT". Other formats,
     * a missing array or malformed entries count as no captions.
     */
    fun bundledContentSupportsCC(data: JSONObject): Boolean {
        try {
            val content = data.getJSONArray("captions")

            for (index in 0 until content.length()) {
                try {
                    val captionObj = content.getJSONObject(index)
                    val ccAhead = captionObj.getBoolean("cc")
                    val format = captionObj.getString("format")
                    if (ccAhead && format == "VTT") {
                        return true
                    }
                } catch (ignored: Throwable) {}
            }
        } catch (ignored: Throwable) {}
        return false
    }

    /**
     * The circulation object with its id, patron id, license type and both parseable dates, plus
     * titleId, id, kind and mediaKey, are all required. Missing any of them returns null. A
     * missing or unknown media type becomes OTHER instead.
     */
    fun toPlayableContent(data: JSONObject): PlayableContent? {
        return try {
            val circulationJson = data.getJSONObject("circulation")

            val circId = circulationJson.getLong("id")
            val patronId = circulationJson.getJSONObject("patron").getLong("id")
            val circDueDate = DateTime.parseRfc3339(circulationJson.optString("dueDate")).value
            val circMaxDue = DateTime.parseRfc3339(circulationJson.optString("maxDue")).value
            val kindName = KindName.fromString(data.getJSONObject("kind").getString("name"))
            val titleId = data.getLong("titleId")
            val id = data.getLong("id")
            val kindId = data.getJSONObject("kind").getLong("id")
            val mediaKey = data.getString("mediaKey")
            val artKey = optNonNullString(data, "artKey")
            val licenseType = LicenseType.fromString(circulationJson.getString("licenseType"))
            val title = optNonNullString(data, "title")
            val episodeTitle = optNonNullString(data, "episodeTitle")
            val artistName = data.optJSONObject("primaryArtist")?.let { optNonNullString(it, "name") } ?: ""
            val mediaType = try { MediaType.fromString(data.getString("mediaType")) } catch (t: Throwable) { MediaType.OTHER }
            val seconds = data.optInt("seconds")
            val childrens = data.optBoolean("childrens")
            val parentalAdvisory = data.optBoolean("parentalAdvisory")
            val fixedLayout = data.optBoolean("fixedLayout")
            val readAlong = data.optBoolean("readAlong")
            val demo = data.optBoolean("demo")
            val year = data.optInt("year")

            val tracks = data.optJSONArray("tracks")?.let { tracks ->
                getTracks(tracks)
            } ?: emptyList()

            val chapters = data.optJSONArray("chapters")?.let { chapters ->
                toAudiobookChapters(chapters)
            } ?: emptyList()

            // Same rule as getBorrowedTitle: a comic is manga only when both manga flags are true.
            val isComicManga = kindName == KindName.COMIC && data.optBoolean("manga") && data.optBoolean("traditionalManga")

            PlayableContent(
                titleId = titleId,
                id = id,
                kindId = kindId,
                kindName = kindName,
                mediaKey = mediaKey,
                artKey = artKey,
                licenseType = licenseType,
                title = title,
                episodeTitle = episodeTitle,
                artistName = artistName,
                circId = circId,
                patronId = patronId,
                circDueDate = circDueDate,
                circMaxDue = circMaxDue,
                mediaType = mediaType,
                seconds = seconds,
                childrens = childrens,
                parentalAdvisory = parentalAdvisory,
                fixedLayout = fixedLayout,
                readAlong = readAlong,
                demo = demo,
                year = year,
                tracks = tracks,
                chapters = chapters,
                isComicManga = isComicManga
            )
        } catch (ignored: Throwable) {
            null
        }
    }

    fun jsonToHighlight(data: String): Highlight {
        val data = JSONObject(data)
            .getJSONObject("data")

        val json = data.optJSONObject("createHighlight") ?: data.getJSONObject("updateHighlight")

        return toHighlight(json)
    }

    /**
     * An entry missing its id or name is dropped through continue, and the remaining entries are
     * still read.
     */
    fun getSeriesListItemList(jsonArray: JSONArray): ArrayList<SeriesListItem> {
        val seriesListItems = ArrayList<SeriesListItem>()
        var obj: JSONObject
        val application = Framework.getApplicationContext()
        val deviceConfiguration = Framework.getDeviceConfiguration()

        val length = jsonArray.length()
        for (index in 0 until length) {
            try {
                obj = jsonArray.getJSONObject(index)
                val seriesListItem = try {
                    toSeriesListItem(obj, application, deviceConfiguration)
                } catch (e: Throwable) {
                    continue
                }
                seriesListItems.add(seriesListItem)
            } catch (ignored: Throwable) {}

        }
        return seriesListItems
    }

    /**
     * Joins names as "Ann, Bob". A null array gives "". While the builder is still blank no
     * separator is added, so blank leading names do not leave a stray ", ".
     */
    fun getSeriesTitleArtists(artists: JSONArray?): String {
        var names = ""
        try {
            val builder = StringBuilder()
            val length = artists!!.length()
            for (i in 0 until length) {
                if (builder.isNotBlank()) {
                    builder.append(", ")
                }
                builder.append(artists.getJSONObject(i).optString("name"))
            }
            names = builder.toString()
        } catch (ignored: Throwable) {}
        return names
    }

    /**
     * count is looked up by this title's id in countsById. Titles absent from the map get 0, so
     * hasCount is false for them.
     */
    fun getSeriesTitleListItem(json: JSONObject, countsById: Map<Long, Int>): SeriesTitleListItem {
        val deviceConfiguration = (ImageLoaders.getInstance() as InitializedLazyImpl).getDeviceConfiguration()
        val id = json.optLong("id", -1)
        val count = countsById[id] ?: 0
        val title = json.optString("title")
        val subtitle = optNonNullString(json, "subtitle")
        val seriesNumber = optNonNullString(json, "seriesNumber")
        val artKey = json.optString("artKey")
        val zombie = json.optJSONObject("hold")?.optBoolean("zombie") ?: false
        val holdStatusName = json.optJSONObject("hold")?.optString("status")
        // A hold object without "status" gives "" here, which valueOf rejects with an exception. A
        // present hold must carry a valid status.
        val holdStatus = if (holdStatusName != null) HoldStatus.valueOf(holdStatusName) else null
        val lendingStatus = LendingStatus.fromString(json.optString("status"))

        val authors = getSeriesTitleArtists(json.optJSONArray("authors"))
        val authorsLabel = if (authors.isBlank()) "" else Framework.getString(R.string.series_artist_label, authors)
        val readers = getSeriesTitleArtists(json.optJSONArray("readers"))
        val readersLabel = if (readers.isBlank()) "" else Framework.getString(R.string.read_by_label, readers)

        val titleRatingJson = json.optJSONObject("titleRating")
        val licenseType = LicenseType.fromString(json.optString("licenseType"))
        val patronRatingJson = json.optJSONObject("patronRating")
        val userRating = patronRatingJson?.optInt("stars", 0)?.toFloat() ?: 0f
        val averageRating = titleRatingJson?.optDouble("weightedAverage")?.toFloat() ?: 0f
        val totalCount = titleRatingJson?.optInt("totalCount") ?: 0
        val zombieHoldCount = json.optInt("zombieHoldCount")
        val holdsPerCopy = json.optInt("holdsPerCopy")
        // An unrecognized or missing kind falls back to EBOOK.
        val kindName = KindName.fromString(json.optJSONObject("kind")?.optString("name")) ?: KindName.EBOOK
        val overlay = getOverlayObject(json.optJSONObject("overlay"))

        // The last-borrowed text uses "MM/dd/yy". A missing or unparsable date gives "".
        val lastBorrowed = try {
            val dateFormat = SimpleDateFormat("MM/dd/yy")
            val lastBorrowedDate = Date(DateTime.parseRfc3339(json.optString("lastBorrowed")).value)
            Framework.getString(R.string.last_borrowed_label, dateFormat.format(lastBorrowedDate))
        } catch (ignored: Throwable) {
            ""
        }

        val thumbnail = if (artKey.isBlank()) null else deviceConfiguration.getThumbnail(artKey)
        val demo = json.optBoolean("demo")
        val availabilityText = Framework.getString(lendingStatus.stringId)
        val hasCount = count > 0
        val lendingMessage = json.optString("lendingMessage")
        val application = Framework.getApplicationContext()

        // The user's own rating takes priority over the average. The average is only described
        // when the user gave none and it is at least 1. Example: no user rating, average 4.5 from
        // 12 ratings uses the multi-user, multi-star text with (12, 4.5). An average below 1 gives
        // "".
        val ratingDescription = if (userRating == 1.0f) {
            Framework.getString(R.string.your_single_star_rating_description)
        } else if (userRating > 1.0f) {
            Framework.getString(R.string.your_multi_stars_rating_description, userRating)
        } else if (averageRating == 1.0f && totalCount == 1) {
            Framework.getString(R.string.single_user_single_star_rating_description)
        } else if (averageRating == 1.0f && totalCount > 1) {
            Framework.getString(R.string.multi_users_single_star_rating_description, totalCount)
        } else if (averageRating > 1.0f && totalCount == 1) {
            Framework.getString(R.string.single_user_multi_stars_rating_description, averageRating)
        } else if (averageRating > 1.0f && totalCount > 1) {
            Framework.getString(R.string.multi_users_multi_stars_rating_description, totalCount, averageRating)
        } else {
            ""
        }

        var holdMessage = ""
        // The hold message is only used for titles on HOLD. A zombie hold count takes priority
        // over holds per copy. With neither, the "next in line" text is used.
        if (lendingStatus == LendingStatus.HOLD) {
            holdMessage = if (zombieHoldCount == 1) {
                Framework.getString(R.string.single_waiting_zombie_hold_message)
            } else if (zombieHoldCount > 1) {
                Framework.getString(R.string.multiple_waiting_zombie_hold_message, zombieHoldCount)
            } else if (holdsPerCopy == 1) {
                Framework.getString(R.string.single_waiting_hold_message)
            } else if (holdsPerCopy > 1) {
                Framework.getString(R.string.multiple_waiting_hold_message, holdsPerCopy)
            } else {
                Framework.getString(R.string.would_be_next_in_line_message)
            }
        }

        // Every part is followed by ". " even when it is empty, so a screen reader pauses at fixed
        // places whichever fields are missing.
        val contentDescription = StringBuilder()
            .append(title).append(". ")
            .append(subtitle).append(". ")
            .append(seriesNumber).append(". ")
            .append(authorsLabel).append(". ")
            .append(readersLabel).append(". ")
            .append(lastBorrowed).append(". ")
            .append(ratingDescription).append(". ")
            .append(holdMessage).append(". ")
            .append(kindName.getLabel(application, 1)).append(". ")
            .append(if (LicenseType.EST == licenseType) Framework.getString(R.string.flex_borrow_label)
                    else Framework.getString(R.string.instant_borrow_label)).append(". ")
            .append(i18nLabelFromLendingStatus(application, lendingStatus)).append(". ")
            .toString()

        return SeriesTitleListItem(
            id,
            title,
            subtitle,
            seriesNumber,
            thumbnail,
            demo,
            licenseType,
            availabilityText,
            lendingStatus,
            averageRating,
            userRating,
            totalCount,
            authorsLabel,
            readersLabel,
            zombie,
            zombieHoldCount,
            holdStatus,
            holdsPerCopy,
            hasCount,
            lendingMessage,
            contentDescription,
            overlay,
            lastBorrowed
        )
    }

    /**
     * "id" and "name" are required. The kind must equal a KindName constant name exactly, or it
     * falls back to EBOOK. This is stricter than the fromString lookups used elsewhere.
     */
    fun toSeriesListItem(json: JSONObject, application: App, deviceConfiguration: DeviceConfiguration): SeriesListItem {
        val seriesListItem = SeriesListItem()
        seriesListItem.seriesId = json.getLong("id")
        seriesListItem.name = json.getString("name")
        val artKey = json.optString("artKey")
        seriesListItem.thumbnail = deviceConfiguration.getThumbnail(artKey)
        seriesListItem.kindName = try {
            KindName.valueOf(json.getJSONObject("kind").getString("name"))
        } catch (ignored: Throwable) {
            KindName.EBOOK
        }
        val licenseTypeLabel = ""
        val licenseTypeLabelAvailability = ""
        val promoLabel = ""
        // The license and promo labels are empty here, so the description keeps their ". "
        // separators with nothing between them.
        seriesListItem.accessibilityContentDescription = (seriesListItem.name + ". "
                + seriesListItem.kindName!!.getLabel(application, 1) + ". "
                + licenseTypeLabel + ". "
                + licenseTypeLabelAvailability + ". "
                + (if (!promoLabel.isBlank()) promoLabel else ""))

        seriesListItem.carouselItemId = businessAnalytics.createCarouselItemId()

        return seriesListItem
    }

    fun toAudiobookBookmark(json: JSONObject): AudiobookBookmark {
        val id = json.getString("id")
        val timestamp = try { DateTime.parseRfc3339(json.optString("createdDate", "")).value } catch (t: Throwable) { 0L }
        val note = optNonNullString(json, "note")
        val chapterTitle = json.optJSONObject("chapter")?.let { optNonNullString(it, "title") } ?: ""
        val seconds = json.optInt("seconds")

        return AudiobookBookmark(id, timestamp, seconds, note = note, chapterTitle = chapterTitle)
    }

    fun toCollection(json: JSONObject): Collection {
        val collection = Collection()

        // "collectionId" is preferred. Without it, "id" is used, and -1 when both are missing.
        collection.id = try { json.getLong("collectionId") } catch (t: Throwable) { json.optLong("id", -1) }
        collection.label = json.optString("name")

        return collection
    }

    /**
     * Only the first ancestor is used, giving "Parent > Name". Example: ancestors ["Fiction",
     * "Mystery"] and name "Cozy" give "Fiction > Cozy". Without ancestors the name is used alone.
     */
    fun toGenreSummary(json: JSONObject): GenreSummary {
        val id = json.getLong("id")
        var name = json.getString("name")
        var parent = ""
        try {
            val ancestors = json.getJSONArray("ancestors")
            parent = ancestors.getJSONObject(0).getString("name")
        } catch (t: Throwable) {}
        if (!parent.isBlank()) name = "$parent > $name"
        val carouselItemId = Framework.instance.businessAnalyticsService.createCarouselItemId()

        return GenreSummary(id = id, name = name, carouselItemId = carouselItemId)
    }

    fun toSubjectSummary(json: JSONObject): SubjectSummary {
        val id = json.getString("id")
        val shortName = json.getString("name")
        var parent = ""
        try {
            val ancestors = json.getJSONArray("ancestors")
            parent = ancestors.getJSONObject(0).getString("name")
        } catch (t: Throwable) {}
        // Same rule as toGenreSummary: the first ancestor only, "Parent > Short name", or the
        // short name alone.
        return SubjectSummary(id = id, shortName = shortName, fullName = if (parent.isBlank()) shortName else "$parent > $shortName")
    }

}
