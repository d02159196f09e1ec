/*
 * Converts GraphQL and REST response bodies into the app's beans: title details and card lists,
 * bundled and borrowed content, holds, promos, series, publishers and imprints, bookmarks and
 * highlights, library and patron settings, chat replies and small scalar results. The jsonTo*
 * entry points parse the raw string and walk to a fixed data path, which usually must exist. They
 * hand arrays to shared helpers such as getTitleListItems, getBundledTitleListItems,
 * getSeriesListItemList and getRefreshableChatAttributes, which catch per entry, so a malformed
 * entry is left out and the rest are returned. getTitleListItem fills a card in place and is
 * reused by search, bundled, history, favorite and borrowed lists. jsonToTitle builds a full Title
 * and derives its info line from the contents it created; the only shared state is the analytics
 * service that mints carousel item ids.
 */
package com.soldavo.android.webservices

import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.v4.User
import com.soldavo.android.bean.v4.UserProfile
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
import com.soldavo.android.util.getAccessibilityTextForNonVideoHomeCard
import com.soldavo.android.util.getAccessibilityTextForBingePassHomeCard
import com.soldavo.android.util.getAccessibilityTextForVideoHomeCard
import com.soldavo.android.util.getAccessibilityTextForGenericHomeCard
import com.soldavo.android.util.getAccessibilityTextForNonVideoBrowseCard
import com.soldavo.android.util.getAccessibilityTextForVideoBrowseCard
import com.soldavo.android.video.ClosedCaptionUtilKt.isClosedCaptionsSupported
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
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.ui.ebook.presenter.reflowable.CfiUtils.Companion.getSpineIndexForCfi
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

import com.soldavo.android.bean.AuthTokenResponse
import com.soldavo.android.bean.Artist
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.bean.LendingMessages
import com.soldavo.android.bean.PatronHoldSettings
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.PostPlaySuggestion
import com.soldavo.android.bean.RegistrationResult
import com.soldavo.android.bean.RegistrationSuccess
import com.soldavo.android.bean.SearchSuggestion
import com.soldavo.android.bean.SearchSuggestionSet
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.bean.Tag
import com.soldavo.android.bean.TitleRefreshSummary
import com.soldavo.android.bean.graphql.AIMLTitlesData
import com.soldavo.android.bean.graphql.LibraryHoldsInfo
import com.soldavo.android.bean.graphql.LibraryLendingInfo
import com.soldavo.android.bean.graphql.PatronLibrarySettings
import com.soldavo.android.bean.graphql.TrendingTitlesData
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.bean.v4.ArtistProfile
import com.soldavo.android.bean.v4.BorrowedTitleSummary
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.bean.v4.HomeBorrowedTitleListItem
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.SplashScreenUtil.getFullyQualifiedOfflineSplashScreenImageUrl
import com.soldavo.android.util.SplashScreenUtil.getFullyQualifiedSplashScreenImageUrl
import java.util.Calendar
import com.soldavo.android.bean.BundledContentRefreshSummary
import com.soldavo.android.bean.ContentRefreshSummary
import com.soldavo.android.bean.ContentType
import com.soldavo.android.bean.PublishedReview
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.SeriesSummary
import org.apache.commons.lang3.StringUtils
import com.soldavo.android.bean.HomePopularResult
import com.soldavo.android.bean.BorrowData

/**
 * Has a single field, the analytics service. Context, resources and device configuration are
 * looked up per call through Framework, App or FrameworkServiceFactory.
 */
object JSONResponseParser {
    @JvmField
    val businessAnalytics: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService

    /**
     * Each aggregation is an object with a name and a buckets array of key/value objects. The
     * bucket loop has no catch of its own, so a missing buckets array or a bucket without key or
     * value drops that whole aggregation. The aggregations around it are still returned in array
     * order.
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
                    aggregations.add(Aggregation(name, buckets))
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
     * Splits seconds into whole hours and leftover minutes, dropping leftover seconds and any zero
     * part. 5400 gives "1h 30m", 7200 gives "2h", 90 gives "1m", and anything under a minute gives
     * "".
     */
    fun buildBundledContentDurationLabel(durationSeconds: Int): String {
        val hours = durationSeconds / 3600
        // Minutes come from the remainder after whole hours. For 3725, hours is 1 and minutes is
        // (3725 - 3600) / 60 = 2, giving "1h 2m".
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
     * Builds the one-line info text for a title detail screen, choosing parts per kind and joining
     * them with four spaces. A separator is added only once something precedes it. It reads
     * title.contents for comics and movies, so jsonToTitle calls it only after the contents are
     * set. For example, a movie with rating "PG", year 2019 and label "English" gives "PG    2019
     * ENGLISH", plus any running time and CC.
     */
    fun generateTitleInfo(title: Title): String {
        var info = ""

        when (title.kindName) {
            KindName.AUDIOBOOK -> {
                // Only a positive year is shown, and 0 means no year.
                if (title.year > 0) {
                    info = "${title.year}"
                }
                if (title.seconds.toInt() > 0) {
                    if (info.isNotBlank()) info += "    "
                    info += formatTimeForTitleDetails(title.seconds.toInt())
                }
                // A null language or a blank label adds nothing. The label is upper-cased with the
                // default locale.
                val language = title.language
                if (language != null) {
                    val label = language.label
                    if (label.isNotBlank()) {
                        if (info.isNotBlank()) info += "    "
                        info += label.uppercase(Locale.getDefault())
                    }
                }
                // Audiobooks always end with the abridged or unabridged label, so this separator
                // is skipped only when nothing came before it.
                if (info.isNotBlank()) info += "    "
                info += Framework.getString(if (title.isAbridged) R.string.abridged_label else R.string.unabridged_label)
            }
            KindName.COMIC -> {
                try {
                    // Comic info opens with the first content's subtitle. A title without contents
                    // throws at this line, and the catch leaves the info empty.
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
                        // Pages are written as the number, a space and the pages label upper-cased
                        // in the default locale.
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
                // Ebooks mention abridgement only when isAbridged is true; unabridged ebooks get
                // no label.
                if (title.isAbridged) {
                    if (info.isNotBlank()) info += "    "
                    info += Framework.getString(R.string.abridged_label)
                }
            }
            // Movies list rating, year, running time and language, then CC when the first
            // content's subtitles support it.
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
                    // The first content's subtitles decide CC. A missing content or a failed cast
                    // is swallowed, and the line then simply has no CC part.
                    if (isClosedCaptionsSupported((title.contents[0] as Content).subtitles)) {
                        if (info.isNotBlank()) info += "    "
                        info += "CC"
                    }
                } catch (ignored: Throwable) {}
            }
            // Music shows only year and language.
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
            // Television lists rating, year and language, with no running time or CC part.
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

    /**
     * Produces the two subtitle lines for a bundled title, chosen by kind. Parts are joined with "
     * | ", and a separator is added only after existing text. Each block runs in its own try: the
     * deliberate throw Exception() when nothing is present jumps to the empty catch and leaves
     * that line "", and any read failure does the same. UNKNOWN and BINGEPASS return two empty
     * lines.
     */
    fun getSubTitles(json: JSONObject, kindName: KindName, comicIssueNumberPrefix: String): Subtitles {
        val context = Framework.applicationContext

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
            // Ebooks follow the audiobook layout with pages instead of duration. Year 2015, 320
            // pages and "French" give "2015 | 320 ", then the pages label, then " | French".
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
                    if (season == 0 || episode == 0) throw Exception()
                    subTitle1 = "S" + season + " E" + episode + ": " + json.getString("episodeTitle")
                } catch (ignored: Throwable) {}
                try {
                    var rating = optNonNullString(json, "rating")
                    var duration = json.optInt("seconds")
                    var language = json.optJSONObject("language")?.optString("label").orEmpty()
                    var year = json.optInt("year")
                    // True only when some caption has cc set and format VTT.
                    var supportsCC = bundledContentSupportsCC(json)

                    if (rating.isBlank() && duration == 0 && language.isBlank() && !supportsCC && year <= 0) {
                        throw Exception()
                    }

                    val sb = StringBuilder(30)
                    // Rating is appended unconditionally. A blank rating leaves the builder blank,
                    // so the duration that follows still starts without a separator.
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

        return Subtitles(subTitle1, subTitle2)
    }

    /**
     * Fills a TitleListItem, or a subclass such as a bundled, history or borrowed item, in place
     * from one title object. The subtitle is chosen by kind, and when anchored is true a spoken
     * description is built; BINGEPASS always gets one whatever anchored says. The overlay name is
     * passed into every description variant.
     */
    fun getTitleListItem(titleListItem: TitleListItem, json: JSONObject, deviceConfiguration: DeviceConfiguration, application: App, dateFormat2: SimpleDateFormat,
                         comicIssueNumberPrefix: String, anchored: Boolean) {

        val kindJson = json.optJSONObject("kind")
        val primaryArtistJson = json.optJSONObject("primaryArtist")

        val artistName = if (primaryArtistJson != null) optNonNullString(primaryArtistJson, "name") else ""
        val issueNumber = optNonNullString(json, "issueNumberDescription")

        val artKey = json.optString("artKey")
        val kindNameString = kindJson?.optString("name") ?: ""

        // A missing kind object gives "", which goes to fromString like any other name.
        val kindName = KindName.fromString(kindNameString)

        // A missing status is read as "NONE". A television title with no status is treated as
        // BORROW below, and that adjusted value drives the availability text and the spoken label.
        var lendingStatus = LendingStatus.fromString(json.optString("status", "NONE"))

        if (lendingStatus == LendingStatus.NONE && kindName == KindName.TELEVISION) {
            lendingStatus = LendingStatus.BORROW
        }

        // has() decides which key is read. A titleId that is present but not numeric gives 0
        // rather than falling back to id.
        titleListItem.id = if (json.has("titleId")) json.optLong("titleId") else json.optLong("id")
        titleListItem.title = json.optString("title")
        titleListItem.demo = json.optBoolean("demo")
        titleListItem.pa = if (json.optBoolean("parentalAdvisory")) "PA" else ""
        titleListItem.kindName = kindName
        titleListItem.kindId = kindJson?.optLong("id") ?: 0L
        // A blank artKey leaves the thumbnail null. Otherwise the device configuration builds it
        // from the key.
        titleListItem.thumbnail = if (artKey.isBlank()) null else deviceConfiguration.getThumbnail(artKey)
        // A missing licenseType is read as "PPU".
        titleListItem.licenseType = LicenseType.fromString(json.optString("licenseType", "PPU"))
        titleListItem.availabilityText = application.getString(lendingStatus.getStringId())
        titleListItem.releaseDate = ""
        // A new carousel item id is requested for every card, including when the same title
        // appears in several lists.
        titleListItem.carouselItemId = businessAnalytics.createCarouselItemId()
        titleListItem.overlay = getOverlayObject(json.optJSONObject("overlay"))

        // An EST license is described as a flex borrow, and every other license as an instant
        // borrow.
        val borrowOptionLabel = if (titleListItem.licenseType == LicenseType.EST)
            application.getString(R.string.flex_borrow_label)
        else
            application.getString(R.string.instant_borrow_label)

        // kindName was just set from KindName.fromString, so this !! throws only if that returned
        // null. The caller's per-entry catch then drops the card.
        val kindLabel = titleListItem.kindName!!.getLabel(application, 1)

        // A NONE status gives no availability words, leaving an empty part in the spoken text.
        val availabilityLabel = if (lendingStatus == LendingStatus.NONE) {
            ""
        } else {
            i18nLabelFromLendingStatus(application, lendingStatus)
        }

        when (titleListItem.kindName!!) {
            KindName.COMIC -> {
                var date: String = ""

                try {
                    // releaseDate is parsed as RFC 3339, and the millisecond value is formatted
                    // with dateFormat2, the M/d/yyyy formatter the list builders pass in. A
                    // missing or bad date leaves it "".
                    date = dateFormat2.format(DateTime.parseRfc3339(json.optString("releaseDate", "")).value)
                } catch (ignored: Throwable) {}

                titleListItem.releaseDate = date

                // Comics with an issue description show the prefixed description. Otherwise they
                // fall back to the artist name, and then to no subtitle.
                if (issueNumber.isNotBlank()) {
                    titleListItem.subtitle = comicIssueNumberPrefix + issueNumber
                    if (anchored) {
                        // The spoken text uses the localized issue label from
                        // i18nLabelFromComicIssueNumberDescription, not the prefixed subtitle.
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
                        // The fallback text is title, kind label, borrow label, availability and
                        // overlay name joined by ". ". A title without an overlay therefore ends
                        // in ". " followed by nothing.
                        titleListItem.accessibilityContentDescription = (titleListItem.title + ". " +
                                kindLabel + ". " +
                                borrowOptionLabel + ". " +
                                availabilityLabel + ". " +
                                (titleListItem.overlay?.name?.ifBlank { "" } ?: ""))
                    }
                }
            }
            // BINGEPASS cards never get a subtitle and always get a description, regardless of
            // anchored.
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
                        // Movies and TV use the video card wording, and all other kinds use the
                        // non-video wording.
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
     * Builds a card for each hit through getTitleListItem with descriptions turned on. A bad hit
     * is skipped, and a failure before the loop, such as reading the context or resources, returns
     * an empty list.
     */
    fun getTitleListItems(jsonArray: JSONArray): ArrayList<TitleListItem> {
        val results = ArrayList<TitleListItem>()
        try {
            val application = Framework.applicationContext
            val deviceConfiguration = Framework.deviceConfiguration
            // Created once, so every comic release date in the batch uses the same M/d/yyyy
            // formatter in the default locale.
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
     * A caption's format must match a SubtitleFormat name exactly, or the caption is skipped. cc
     * defaults to false.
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
     * Returns null when the title has no overlay. The label is the overlay's name, with a literal
     * "null" blanked.
     */
    fun getOverlayObject(json: JSONObject?): Overlay? {
        if (json == null) return null

        var backColor: Int
        var foreColor: Int

        try {
            // The server sends hex colors without the '#', which is prepended, so "FF8800" becomes
            // "#FF8800". A missing or unparsable value falls back to the app's primary color
            // resource.
            backColor = Color.parseColor("#" + json.getString("backColor"))
        } catch (ignored: Throwable) {
            backColor = Framework.applicationContext.getColor(R.color.primary_color)
        }

        try {
            // A missing or unparsable text color falls back to white.
            foreColor = Color.parseColor("#" + json.getString("foreColor"))
        } catch (ignored: Throwable) {
            foreColor = Color.WHITE
        }

        return Overlay(optNonNullString(json, "name"), backColor, foreColor)
    }

    /**
     * Turns promo entries into Promo objects. target and image are required; target is upper-cased
     * and matched against PromoType, with anything unmatched becoming UNKNOWN. altText,
     * overlayText and overlayColor default to "" and blank a literal null. A failing entry is
     * skipped.
     */
    fun getPromoList(jsonArray: JSONArray): List<Promo> {
        val promos = ArrayList<Promo>()
        try {
            val deviceConfiguration = FrameworkServiceFactory.getInstance().getDeviceConfiguration()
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
                    // EXTERNAL promos keep -1 as the numeric id and carry targetId as text in
                    // externalUrl. Every other type needs a numeric targetId, or the promo is
                    // skipped.
                    val id = if (promoType == PromoType.EXTERNAL) {
                        -1L
                    } else {
                        json.getLong("targetId")
                    }
                    val imageName = json.getString("image")

                    // lowMemory picks the "/low/" image variant. Both URLs pass the promo host
                    // through DeviceConfiguration.coverHost and end with the image name plus
                    // ".jpg".
                    val imageUrl = if (deviceConfiguration.lowMemory) {
                        DeviceConfiguration.coverHost("https://promo-images.media.example") + "/low/" + imageName + ".jpg"
                    } else {
                        DeviceConfiguration.coverHost("https://promo-images.media.example") + "/" + imageName + ".jpg"
                    }

                    promos.add(
                        Promo(
                            id = id,
                            type = promoType,
                            image = imageUrl,
                            overlayText = if (overlayText.isBlank()) "" else overlayText,
                            overlayColor = overlayColor,
                            carouselItemId = businessAnalytics.createCarouselItemId(),
                            externalUrl = if (promoType == PromoType.EXTERNAL) json.getString("targetId") else "", // for external links
                            altText = altText
                        )
                    )
                } catch (ignored: Throwable) {}
            }
        } catch (ignored: Throwable) {
            // Reached only when the device configuration or the array length cannot be read. It
            // returns an empty list rather than a partial one.
            return emptyList<Promo>()
        }
        return promos
    }

    /**
     * Maps one currently-borrowed entry to BorrowedTitle. id and the kind object with both id and
     * name are required, and the call throws without them. Other fields fall back through opt
     * reads to 0, false, "" or empty lists. Bundled ids, tracks and episodes are collected entry
     * by entry, so one bad entry is skipped without failing the title.
     */
    fun getBorrowedTitle(json: JSONObject): BorrowedTitle {
        // A missing circulation object gives null, and so does one that toCirculation cannot read.
        val circRecord = json.optJSONObject("circulation")?.let { toCirculation(it) }

        // Only each bundled entry's numeric id is kept. An entry without one is skipped, and no
        // bundledContent array gives an empty list.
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

        // Right-to-left reading needs all three of a COMIC kind, manga true and traditionalManga
        // true.
        val isComicManga = kindName == KindName.COMIC && json.optBoolean("manga") && json.optBoolean("traditionalManga")

        // contentId and titleId both come from the entry's "id" field. percentComplete is read
        // from the nested playbackPosition object and is 0 without it.
        return BorrowedTitle(
            contentId = json.getLong("id"),
            titleId = json.getLong("id"),
            kindName = kindName,
            kindId = json.getJSONObject("kind").getLong("id"),

            circRecord = circRecord,

            mediaKey = optNonNullString(json, "mediaKey"),
            artKey = optNonNullString(json, "artKey"),
            title = optNonNullString(json, "title"),
            artist = json.optJSONObject("primaryArtist")?.let { optNonNullString(it, "name") } ?: "",
            issueNumberDescription = optNonNullString(json, "issueNumberDescription"),
            demo = json.optBoolean("demo"),
            mediaType = MediaType.fromString(optNonNullString(json, "mediaType")),
            fixedLayout = json.optBoolean("fixedLayout"),
            readAlong = json.optBoolean("readAlong"),
            parentalAdvisory = json.optBoolean("parentalAdvisory"),
            childrens = json.optBoolean("childrens"),
            licenseType = LicenseType.fromString(json.optString("licenseType")),
            lendingStatus = LendingStatus.fromString(json.optString("status")),

            percentComplete = json.optJSONObject("playbackPosition")?.optInt("percentComplete") ?: 0,
            duration = json.optInt("seconds"),
            year = json.optInt("year"),
            bingePassBundle = json.optString("bingePassType") == "INTERNAL",

            chapters = json.optJSONArray("chapters")?.let { toAudiobookChapters(it) } ?: emptyList(),
            tracks = json.optJSONArray("tracks")?.let { getTracks(it) } ?: emptyList(),
            episodes = json.optJSONArray("episodes")?.let { array ->
                ArrayList<Episode>().apply {
                    for (i in 0 until array.length()) {
                        try {
                            // Each episode needs id and mediaKey, or it is skipped.
                            add(toEpisode(array.getJSONObject(i)))
                        } catch (ignored: Throwable) {}
                    }
                }
            } ?: emptyList(),
            bundledContentIds = bundledContent,

            readsRTL = isComicManga,
            overlay = overlay
        )
    }

    /**
     * Joins every ancestor name and then the entry's own name with " / ", in array order, so
     * ancestors A and B with name C give "A / B / C". An empty array returns just the name, and an
     * ancestor without a name makes the result "".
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
     * formattedLength is mm:ss with both parts zero-padded: 125 seconds give "02:05", and 3725
     * give "62:05", since minutes are not capped. Zero or missing seconds leave formattedLength
     * unset, while id defaults to -1.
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
        segment.id = json.optLong("id", -1)
        segment.name = json.optString("name")
        segment.seconds = durationInSeconds
        segment.mediaKey = json.optString("mediaKey")

        return segment
    }

    /**
     * Tracks need id and mediaKey, or they are skipped. A null-valued name becomes "", and seconds
     * default to 0.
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
                    duration = seconds,
                    id = id,
                    mediaKey = mediaKey,
                    title = name
                ))
            } catch (ignored: Throwable) {}
        }

        return tracks
    }

    /**
     * chapterListIndex is the array index and counts entries that fail, so a skipped chapter
     * leaves a gap. Missing start and duration read as 0.
     */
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

                val chapter = AudiobookChapter(id = id, title = title, chapterStart = start, chapterDuration = duration, chapterListIndex = i)

                chapters.add(chapter)
            } catch (ignored: Throwable) {}
        }

        return chapters
    }

    /**
     * Returns null only when id is missing or unreadable. A dueDate or maxDue that fails to parse
     * becomes 0. The patron id is taken from the current Framework user, not from the JSON.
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

            // Positional order: id, due date, max due date, renewable, downloadable, license type
            // and patron id.
            CircRecord(id, dueDate, maxDue, renewable, downloadable, licenseType, patronId)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * A null argument makes the bare json!! throw, and the catch returns a default Kind. A present
     * object fills every field with opt defaults of 0, "" and false.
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
     * id and mediaKey are required, and the call throws without either. circulation is optional
     * and may still come back null from toCirculation.
     */
    fun toEpisode(json: JSONObject): Episode {
        val id = json.getLong("id")
        val mediaKey = json.getString("mediaKey")
        val seconds = json.optInt("seconds")

        val circJson = json.optJSONObject("circulation")
        val circulation = if (circJson != null) toCirculation(circJson) else null

        val name = optNonNullString(json, "name")

        return Episode(contentId = id, mediaKey = mediaKey, duration = seconds, circRecord = circulation, title = name)
    }

    /**
     * Each genre needs id, name, kind.id and isParent, or it is skipped. Without an ancestors key
     * the label doubles as the full label; with one, the full label is the " / " path from
     * getAncestorNames.
     */
    fun getGenreList(jsonArray: JSONArray): ArrayList<Genre> {
        val genres = ArrayList<Genre>()
        val length = jsonArray.length()

        for (i in 0 until length) {
            try {
                val json = jsonArray.getJSONObject(i)
                val genre = Genre()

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

    /**
     * Each subject needs an id and a name, and isParent defaults to false. With an ancestors
     * array, the full label is the " / " path, which is "" if an ancestor has no name.
     */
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
                        label = shortName,
                        labelWithAncestorNames = fullName,
                        isParent = isParent
                    )
                )

            } catch (ignored: Throwable) {}
        }

        return subjects
    }

    /**
     * The thumbnail is the publisher art host plus imageFileName, or "" when that name is blank or
     * a literal null. id defaults to -1, and each publisher gets its own carousel item id.
     */
    fun toPublisher(json: JSONObject, deviceConfiguration: DeviceConfiguration): Publisher {
        val artKey = optNonNullString(json, "imageFileName")

        var imageUrl = if (artKey.isBlank())
            ""
        else
            "https://publisher-art.media.example/" + artKey

        return Publisher(
            name = json.optString("name"),
            thumbnail = imageUrl,
            id = json.optLong("id", -1),
            carouselItemId = businessAnalytics.createCarouselItemId()
        )
    }

    /**
     * id becomes 0 and label becomes "" when absent.
     */
    fun toLanguage(json: JSONObject): Language {
        val id = json.optLong("id")
        val label = json.optString("label")

        return Language(id = id, label = label)
    }

    /**
     * Every key is optional: id defaults to -1, pinRequired to true, and every other flag to false
     * or an empty string.
     */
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
        // Without pinRequired, the library is treated as needing a PIN.
        library.pinRequired = json.optBoolean("pinRequired", true)
        library.provisional = json.optBoolean("provisionalSignupAllowed")
        library.provisionalStart = json.optLong("provisionalRegisterStart")
        library.provisionalEnd = json.optLong("provisionalRegisterEnd")
        library.isIpAuthenticationRequired = json.optBoolean("requiresIPAuthentication")
        library.registrationMessage = json.optString("registrationMessage")
        library.libraryCardUrl = json.optString("libraryCardUrl")
        library.isPpuEnabled = json.optBoolean("enablePpu")
        library.isEstEnabled = json.optBoolean("enableEst")
        library.isHoldsEnabled = json.optBoolean("enableHolds")
        library.isRequestsEnabled = json.optBoolean("enableTitleRequests")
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

    /**
     * Reads the post-play content with opt reads, so missing fields become 0, "" or false. A
     * missing kind object becomes a default Kind through getKind. The arguments are positional:
     * content id, art key, issue description, kind, parental advisory, artist, title and title id.
     */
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
                    // an empty Artist.
                    val primaryArtist = json.optJSONObject("primaryArtist")!!
                    Artist().also {
                        it.id = primaryArtist.optLong("id")
                        it.name = primaryArtist.optString("name")
                        it.bio = primaryArtist.optString("bio")
                        it.artKey = primaryArtist.optString("artKey")
                    }
                } catch (ignored: Throwable) {
                    Artist()
                },
                json.optString("title"),
                json.optLong("titleId")
            )
        } catch (ignored: Throwable) {
            // Fallback with zero ids, empty strings, a default Kind and an empty Artist, used if
            // building the object throws.
            PostPlayContent(
                0L,
                "",
                "",
                Kind(),
                false,
                Artist(),
                "",
                0L
            )
        }
    }

    /**
     * Returns null unless the object has an id and a circulation with id, licenseType and
     * patron.id. A dueDate or maxDue parse that throws also gives null.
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
                contentId = titleId,
                patronId = patronId,
                circId = circId,
                licenseType = licenseType,
                circDueDate = dueDate,
                maxDueDate = maxDue
            )
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * All fields are optional: id becomes 0, and name and relationship become "".
     */
    fun toContentArtist(json: JSONObject): ContentArtist {
        val artist = ContentArtist()

        artist.id = json.optLong("id")
        artist.name = json.optString("name")
        artist.relationship = json.optString("relationship")

        return artist
    }

    /**
     * Collects the parts of a chat title card that can change after it is shown: rating, hold
     * state, lending status, favorite flag, episodes and progress. isFavorite and status are
     * required and throw when missing. Without a hold object, the hold fields fall back to false,
     * null or 0.
     */
    fun getRefreshableChatAttributes(json: JSONObject, titleId: String): RefreshableChatAttributes {
        val holdJSON = json.optJSONObject("hold")
        val ratingJSON = json.optJSONObject("titleRating")

        // A missing titleRating makes the !! throw, and a missing or non-numeric weightedAverage
        // fails the same way; both end in the catch with 0.
        val weightedAverage = try {
            ratingJSON!!.getString("weightedAverage").toFloat()
        } catch (ignored: Throwable) {
            0f
        }

        val episodesJSON = json.optJSONArray("episodes")
        val playbackPositionJSON = json.optJSONObject("playbackPosition")

        // reserveUntil is parsed as RFC 3339. Any failure, including no hold object, gives null.
        val holdReserveUntil = try {
            Date(DateTime.parseRfc3339(holdJSON?.optString("reserveUntil")).value)
        } catch (ignored: Throwable) {
            null
        }

        val totalCount = ratingJSON?.optInt("totalCount", 0) ?: 0
        // activeHold only records that a hold object exists. The hold's zombie flag is kept
        // separately.
        val activeHold = holdJSON != null
        // optString never returns null, so any hold object sends its status, even "", to
        // HoldStatus.valueOf. A hold without a status that valueOf accepts makes this method
        // throw.
        val holdStatus = if (holdJSON != null && holdJSON.optString("status") != null)
            HoldStatus.valueOf(holdJSON.optString("status"))
        else
            null
        val holdPosition = holdJSON?.optInt("position") ?: 0
        val holdPositionPerCopy = holdJSON?.optInt("positionPerCopy", 0) ?: 0
        val holdZombie = holdJSON?.optBoolean("zombie", false) ?: false
        // Both dates are passed to parseRfc3339MonthDate and receive null when there is no hold
        // object.
        val holdRequestStart = DateTime.parseRfc3339MonthDate(holdJSON?.optString("requestStart"))
        val holdRequestEnd = DateTime.parseRfc3339MonthDate(holdJSON?.optString("requestEnd"))

        val isFavorite = json.getBoolean("isFavorite")
        val lendingStatus = LendingStatus.fromString(json.getString("status"))

        val promptedEpisodes = ArrayList<PromptEpisode>()
        if (episodesJSON != null) {
            for (i in 0 until episodesJSON.length()) {
                try {
                    with (episodesJSON.getJSONObject(i)) {
                        // An episode needs an id, or it is skipped. seasonNumber defaults to 1,
                        // and licenseType and title default to "".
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

        // Pool sizes and percent complete default to 0 when absent.
        val zombieHolds = json.optInt("zombieHolds", 0)
        val holdsPerCopy = json.optInt("holdsPerCopy", 0)
        val playbackPositionPercentage = playbackPositionJSON?.optInt("percentComplete", 0) ?: 0

        // Arguments are positional and must follow the constructor's order. The copy-pool count
        // precedes the request dates, and the zombie-pool count comes last.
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
     * Builds a chat reply card for one title. id, artKey, title, licenseType and the kind's id,
     * isEnabled, name, plural and singular are all required, and so is name when a primaryArtist
     * object exists. Any missing key throws to the caller.
     */
    fun getResponseTitle(json: JSONObject, messageId: String, timestamp: String, body: String): ChatMessage.ResponseTitle {
        val kindJSON = json.getJSONObject("kind")
        val primaryArtist = json.optJSONObject("primaryArtist")

        val titleId = json.getString("id")
        // mediaKey is filled from the artKey field.
        val mediaKey = json.getString("artKey")
        val title = json.getString("title")

        val kindId = kindJSON.getString("id")
        val kindEnabled = kindJSON.getBoolean("isEnabled")
        val kindName = kindJSON.getString("name")
        val kindPlural = kindJSON.getString("plural")
        val kindSingular = kindJSON.getString("singular")

        val primaryArtistName = primaryArtist?.getString("name") ?: ""

        val licenseType = LicenseType.fromString(json.getString("licenseType"))
        // Only the exact text INTERNAL marks an internal binge pass. Absent or null values give
        // false.
        val isInternal = optNonNullString(json, "bingePassType") == "INTERNAL"
        val lendingMessage = optNonNullString(json, "lendingMessage")
        val overlay = getOverlayObject(json.optJSONObject("overlay"))
        // Reuses the same object, so getRefreshableChatAttributes' required isFavorite and status
        // keys apply to every chat title.
        val refreshableChatAttributes = getRefreshableChatAttributes(json, titleId)

        // Positional: messageId, the device clock at parse time, then the timestamp argument,
        // followed by mediaKey, title, id and body. The kind fields, artist, license, overlay,
        // binge-pass flag, lending message and refreshable attributes come last.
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
     * id and cfi are required. createdDate falls back to 0 when it does not parse, and the spine
     * index is derived from the cfi by getSpineIndexForCfi.
     */
    fun toBookmark(json: JSONObject): Bookmark {
        val id = json.getString("id")
        val timestamp = try { DateTime.parseRfc3339(json.optString("createdDate", "")).value } catch (e: Throwable) { 0L }
        val cfi = json.getString("cfi")
        val spineIndex = getSpineIndexForCfi(json.getString("cfi"))
        val pageInChapter = json.optInt("pageInChapter", 0)
        val snippet = json.optString("snippet")
        val note = json.optString("note")

        return Bookmark(id, timestamp, cfi, spineIndex, pageInChapter, snippet, note)
    }

    /**
     * A decoration that is missing or unmatched falls back to STYLE_1. The note field becomes the
     * highlight's text.
     */
    fun toHighlight(json: JSONObject): Highlight {
        val id = json.getString("id")
        val timestamp = try { DateTime.parseRfc3339(json.optString("createdDate", "")).value } catch (e: Throwable) { 0L }
        val cfi = json.getString("cfi")
        val spineIndex = getSpineIndexForCfi(json.getString("cfi"))
        val pageInChapter = json.optInt("pageInChapter", 0)
        val snippet = json.optString("snippet")
        val note = json.optString("note")
        val decoration = json.optString("decoration")
        val style = try { HighlightStyle.valueOf(decoration) } catch (e: Throwable) { HighlightStyle.STYLE_1 }

        return Highlight(id, timestamp, cfi, spineIndex, pageInChapter, snippet, note, style)
    }

    /**
     * optString gives "" for a missing key and the text "null" for a JSON null. Values equal to
     * null in any letter case are blanked, so a real string "NULL" is blanked too.
     */
    fun optNonNullString(json: JSONObject, key: String): String {
        return json.optString(key).let {
            if (it.equals("null", ignoreCase = true))
                ""
            else
                it
        }
    }

    /**
     * Every field is optional: a missing message gives "" and a missing tutorial flag gives false.
     */
    fun jsonToBorrowResponse(data: String): BorrowResponse {
        val json = JSONObject(data)

        return BorrowResponse(
            message = json.optString("message"),
            showComicTutorial = json.optBoolean("showComicTutorial"),
            showKidsModeTutorial = json.optBoolean("showKidsModeTutorial"),
            showTraditionalMangaTutorial = json.optBoolean("showTraditionalMangaTutorial")
        )
    }

    /**
     * data must hold one of createBookmark, updateBookmark or deleteBookmark, tried in that order.
     * The last is read with getJSONObject, so a body with none of them throws.
     */
    fun jsonToAudiobookBookmark(data: String): AudiobookBookmark {
        val data = JSONObject(data)
            .getJSONObject("data")

        val json = data.optJSONObject("createBookmark") ?: data.optJSONObject("updateBookmark") ?: data.getJSONObject("deleteBookmark")

        return toAudiobookBookmark(json)
    }

    /**
     * Requires data.searchCollections.collections. Each collection needs a numeric id and a name,
     * or it is skipped, and each gets its own carousel id.
     */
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
                    carouselId = Framework.instance.businessAnalyticsService.createCarouselItemId()
                )

                collections.add(collection)
            } catch (ignored: Throwable) {}
        }

        return collections
    }

    /**
     * Builds cards for titles bundled inside another title. For each entry, the kind object is
     * required, getSubTitles supplies two lines, and BundledTitleListItem gets series, manga,
     * synopsis and playback data before getTitleListItem fills the common fields. A null array
     * returns an empty list, and a failing entry is skipped.
     */
    fun getBundledTitleListItems(bundledContentJSON: JSONArray?): ArrayList<BundledTitleListItem> {
        val results = ArrayList<BundledTitleListItem>()
        if (bundledContentJSON != null) {
            try {
                val application = Framework.applicationContext
                val deviceConfiguration = Framework.deviceConfiguration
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
                        // The !! throws only if fromString returned null, which drops this entry.
                        val subTitles = getSubTitles(json, kindName!!, comicIssueNumberPrefix)
                        val playbackPositionJson = json.optJSONObject("playbackPosition")

                        val titleListItem = BundledTitleListItem(
                            contentId = json.optLong("id"),
                            kindLabel = kindJson.optString("name"),
                            seriesNumberLabel = optNonNullString(json, "seriesNumberLabel"),
                            seriesName = seriesJson?.let { optNonNullString(it, "name") } ?: "",
                            subTitle1 = subTitles.subTitle1,
                            subTitle2 = subTitles.subTitle2,
                            manga = json.optBoolean("manga"),
                            traditionalManga = json.optBoolean("traditionalManga"),

                            synopsis = optNonNullString(json, "synopsis"),
                            percentComplete = playbackPositionJson?.optInt("percentComplete") ?: 0,
                            lastPlayedMessage = DateUtil.getBundledContentLastPlayedMessage(playbackPositionJson?.let { optNonNullString(it, "lastPlayed") })
                        ).also {
                            it.overlay = getOverlayObject(json.optJSONObject("overlay"))
                        }

                        // Fills id, title, kind, thumbnail, license, availability, overlay,
                        // subtitle and spoken text on the same item, which is why this call comes
                        // after the item is created.
                        getTitleListItem(titleListItem, json, deviceConfiguration, application, dateFormat, comicIssueNumberPrefix, true)

                        // Runs after getTitleListItem so it can replace the subtitle that call
                        // set. A TV entry with episode 4 shows the episode label followed by " 4".
                        if (titleListItem.kindName == KindName.TELEVISION) {
                            val episode = json.optInt("episode")
                            if (episode != 0) {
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
     * id, patronId, contentId and a status that HoldStatus.valueOf accepts are required.
     * suspendDays defaults to 90, and the other positions, times and the zombie flag default to 0
     * or false.
     */
    fun jsonToHoldRecord(data: String): HoldRecord {
        val json = JSONObject(data)

        return HoldRecord(
            id = json.getString("id"),
            patronId = json.getLong("patronId"),
            contentId = json.getLong("contentId"),

            libraryName = json.optString("libraryName"),
            status = HoldStatus.valueOf(json.getString("status")),
            position = json.optInt("position"),
            positionPerCopy = json.optInt("positionPerCopy"),
            suspendDays = json.optInt("suspendDays", 90),

            inserted = json.optLong("inserted"),
            updated = json.optLong("updated"),
            reservedUntil = json.optLong("reserveUntil"),
            suspendedUntil = json.optLong("suspendUntil"),
            snoozedUntil = json.optLong("snoozeUntil"),

            zombie = json.optBoolean("zombie")
        )
    }

    /**
     * data is required. A missing marquee array, or a failure in getPromoList, leaves the result
     * empty.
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
     * The body is a top-level array of holds. dateFormat1 (MM/dd) feeds the visible message and
     * dateFormat2 (MMMM d) the spoken description, both in the default locale. A failing hold is
     * skipped.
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
     * Builds a hold card with a status-specific message and a spoken description. Strings come
     * through the framework service, and an absent or unmatched status makes valueOf throw, so the
     * caller drops the entry.
     */
    fun getHoldListItem(json: JSONObject, dateFormat1: SimpleDateFormat, dateFormat2: SimpleDateFormat): HoldListItem {
        val frameworkService = FrameworkServiceFactory.getInstance()

        val status = HoldStatus.valueOf(json.optString("status"))
        val title = json.optString("title")
        val artistName = json.optString("artistName")
        val kind = KindName.fromString(json.optString("kindName"))

        var details: String = ""
        var waitingPosition: Int = 0
        // The spoken text starts as "title. artist. kind. ", and each status branch appends its
        // label and detail.
        var contentDescriptionDetails: String = (title + ". "
                + artistName + ". "
                + kind.getLabel(App.getInstance(), 1) + ". ")

        when (status) {
            HoldStatus.RESERVED -> {
                // Reserved holds show the reserveUntil time. A missing value reads as 0 before
                // going to getReservedHoldCardMessage.
                details = DateUtil.getReservedHoldCardMessage(json.optLong("reserveUntil"), false)

                contentDescriptionDetails += frameworkService.getString(R.string.reserved_availability_content_description) + ". " + details
            }
            HoldStatus.APPROVED -> {
                // Approved and denied requests are dated by updated, and requested ones by
                // inserted. A missing time gives 0, so the epoch is formatted.
                val approved = Date(json.optLong("updated"))
                details = frameworkService.getString(R.string.title_request_approved_date_message, dateFormat1.format(approved))
                contentDescriptionDetails += frameworkService.getString(R.string.approved_availability_content_description) + ". " +
                        frameworkService.getString(R.string.title_request_approved_date_message, dateFormat2.format(approved))
            }
            HoldStatus.SNOOZED -> {
                val snoozeUntil = json.optLong("snoozeUntil")
                details = DateUtil.getSnoozedAndSuspendedHoldMessage(snoozeUntil)

                contentDescriptionDetails += frameworkService.getString(R.string.snoozed_availability_content_description) + ". " + details
            }
            HoldStatus.SUSPENDED -> {
                val suspendUntil = json.optLong("suspendUntil")
                details = DateUtil.getSnoozedAndSuspendedHoldMessage(suspendUntil)

                contentDescriptionDetails += frameworkService.getString(R.string.suspended_availability_content_description) + ". " + details
            }
            HoldStatus.WAITING -> {
                val position = json.optInt("position")
                val positionPerCopy = json.optInt("positionPerCopy")
                val zombie = json.optBoolean("zombie")
                // A zombie hold reports its overall position, while other holds report the
                // position per copy. createHoldPositionString still receives both raw numbers.
                waitingPosition = if (zombie) position else positionPerCopy

                details = UIBuilder.createHoldPositionString(App.getInstance(), zombie, position, positionPerCopy)
                contentDescriptionDetails += frameworkService.getString(R.string.held_availability_content_description) + ". " + details
            }
            HoldStatus.REQUESTED -> {
                val inserted = Date(json.optLong("inserted"))
                details = frameworkService.getString(R.string.title_requested_date_message, dateFormat1.format(inserted))
                contentDescriptionDetails += frameworkService.getString(R.string.requested_availability_content_description) + ". " +
                        frameworkService.getString(R.string.title_requested_date_message, dateFormat2.format(inserted))
            }
            HoldStatus.DENIED -> {
                val denied = Date(json.optLong("updated"))
                details = frameworkService.getString(R.string.title_request_denied_date_message, dateFormat1.format(denied))
                contentDescriptionDetails += frameworkService.getString(R.string.denied_availability_content_description) + ". " +
                        frameworkService.getString(R.string.title_request_denied_date_message, dateFormat2.format(denied))
            }
            else -> {}
        }

        // The thumbnail is requested even when artKey is "".
        val artKey = json.optString("artKey")

        return HoldListItem(
            id = json.optString("id"),
            title = title,
            subTitle = artistName,
            kindName = kind,
            thumbnail = frameworkService.deviceConfiguration.getThumbnail(artKey),
            titleId = json.optLong("titleId"),
            actionText = details,
            status = status,
            contentDescription = contentDescriptionDetails,
            position = waitingPosition
        )
    }

    /**
     * weightedAverage is read as text and converted with toFloat, so any failure gives 0. The
     * user's stars and the total count default to 0.
     */
    fun jsonToUserRatingSummary(data: String): UserRatingSummary {
        val json = JSONObject(data)

        val summary = UserRatingSummary()
        summary.userRating = json.optJSONObject("patronRating")?.optInt("stars") ?: 0
        summary.averageRating = try {
            json.getString("weightedAverage").toFloat()
        } catch (ignored: Throwable) {
            0f
        }
        summary.totalRatings = json.optInt("totalCount")

        return summary
    }

    /**
     * Requires data.recommendedTitlesV2.hits. The algorithm is "" when absent.
     */
    fun jsonToRecommendedTitleListItems(data: String): RecommendedTitlesData {
        val data = JSONObject(data)
            .getJSONObject("data")
        val json = data.getJSONObject("recommendedTitlesV2")

        val algorithm = json.optString("algorithm")

        val titles = json.getJSONArray("hits")
        val hits = getTitleListItems(titles)

        return RecommendedTitlesData(algorithm, hits)
    }

    /**
     * Requires data.search.hits, and a missing level throws. Bad hits are skipped by
     * getTitleListItems.
     */
    fun jsonToBrowseCollection(data: String): ArrayList<TitleListItem> {
        val json = JSONObject(data)

        val data = json.getJSONObject("data")
        val search = data.getJSONObject("search")
        val titles = search.getJSONArray("hits")

        return getTitleListItems(titles)
    }

    /**
     * The results sit under data, keyed by the kind's name, so a kind named EBOOK reads
     * data.EBOOK.hits. A null kind name throws at the !!.
     */
    fun jsonToKindSearchResults(kind: Kind, data: String): CarouselTitlesData {
        val json = JSONObject(data)

        val data = json.getJSONObject("data")
        val kindSearch = data.getJSONObject(kind.name!!)
        val titles = kindSearch.getJSONArray("hits")
        val hits = getTitleListItems(titles)

        // An algorithm that is absent or a literal null becomes "".
        val algorithm = optNonNullString(kindSearch, "algorithm")

        return CarouselTitlesData(
            algorithm = algorithm,
            titles = hits
        )
    }

    /**
     * Uses the same lookup as jsonToKindSearchResults but returns only the cards.
     */
    fun jsonToLegacyKindSearchResults(kind: Kind, data: String): ArrayList<TitleListItem> {
        val json = JSONObject(data)

        val data = json.getJSONObject("data")
        val kindSearch = data.getJSONObject(kind.name!!)
        val titles = kindSearch.getJSONArray("hits")

        return getTitleListItems(titles)
    }

    /**
     * data is required. A missing promotions array, or a failure in getPromoList, leaves the
     * result empty.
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

    /**
     * Requires data.searchCollections.collections. Each entry goes through toCollection, and one
     * that throws is skipped.
     */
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

    /**
     * Uses the same data.search.hits path and handling as jsonToBrowseCollection.
     */
    fun jsonToGenericSearchTitleListItems(data: String): ArrayList<TitleListItem> {
        val json = JSONObject(data)

        val data = json.getJSONObject("data")
        val search = data.getJSONObject("search")
        val titles = search.getJSONArray("hits")

        return getTitleListItems(titles)
    }

    /**
     * The body is a top-level array. getLibrary only uses opt reads, so only entries that are not
     * objects are skipped.
     */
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
     * patronId and contentId default to -1, and saved defaults to 0. seconds comes from the
     * seconds field first and is then overridden by position when that key exists.
     */
    fun jsonToPlaybackPosition(data: String): PlaybackPosition {
        val json = JSONObject(data)

        val position = PlaybackPosition()
        position.patronId = json.optLong("patronId", -1)
        position.contentId = json.optLong("contentId", -1)
        try { position.seconds = json.optInt("seconds") } catch (ignored: Throwable) {}
        if (json.has("position")) {
            // position may be a number or a string. getInt accepts numbers and numeric strings;
            // any other string is kept as cfi, and seconds keeps the earlier value.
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
     * Returns true as soon as one caption has cc set and format exactly "VTT", which is
     * case-sensitive. Captions lacking either key are passed over, and no captions array gives
     * false.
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
     * Returns null unless circulation (with id, licenseType and patron.id), titleId, id, kind.id,
     * kind.name and mediaKey are all present. The dueDate and maxDue parses are not wrapped on
     * their own, so a parse that throws also gives null.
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
            // A missing or unreadable mediaType becomes OTHER.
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

            // Right-to-left reading needs a COMIC kind with both manga and traditionalManga true.
            val isComicManga = kindName == KindName.COMIC && data.optBoolean("manga") && data.optBoolean("traditionalManga")

            PlayableContent(
                titleId = titleId,
                contentId = id,
                kindId = kindId,
                kindName = kindName,
                mediaKey = mediaKey,
                artKey = artKey,
                licenseType = licenseType,
                title = title,
                episodeTitle = episodeTitle,
                artist = artistName,
                circId = circId,
                patronId = patronId,
                circDueDate = circDueDate,
                maxDueDate = circMaxDue,
                mediaType = mediaType,
                duration = seconds,
                childrens = childrens,
                parentalAdvisory = parentalAdvisory,
                fixedLayout = fixedLayout,
                readAlong = readAlong,
                demo = demo,
                year = year,
                tracks = tracks,
                audiobookChapters = chapters,
                readsRTL = isComicManga
            )
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * createHighlight is preferred. Otherwise updateHighlight is required, and the call throws
     * without it.
     */
    fun jsonToHighlight(data: String): Highlight {
        val data = JSONObject(data)
            .getJSONObject("data")

        val json = data.optJSONObject("createHighlight") ?: data.getJSONObject("updateHighlight")

        return toHighlight(json)
    }

    /**
     * Converts each series object with toSeriesListItem. An entry that is not an object, or that
     * lacks id or name, is skipped, and the rest keep their order.
     */
    fun getSeriesListItemList(jsonArray: JSONArray): ArrayList<SeriesListItem> {
        val seriesListItems = ArrayList<SeriesListItem>()
        var seriesJson: JSONObject
        val application = Framework.applicationContext
        val deviceConfiguration = Framework.deviceConfiguration

        val length = jsonArray.length()
        for (index in 0 until length) {
            try {
                seriesJson = jsonArray.getJSONObject(index)
                val seriesListItem = try {
                    toSeriesListItem(seriesJson, application, deviceConfiguration)
                } catch (e: Throwable) {
                    // continue skips this entry, so a failing series adds nothing to the list.
                    continue
                }
                seriesListItems.add(seriesListItem)
            } catch (ignored: Throwable) {}

        }
        return seriesListItems
    }

    /**
     * Joins artist names with ", ", so two artists give "A, B". A null array makes the !! throw
     * and returns "". The comma is added only after non-blank text, so blank leading names do not
     * open with a separator.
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
     * Builds a series list row and its spoken description. countsById maps title ids to counts,
     * and a count above 0 sets the row's count flag. An id missing from the map counts as 0.
     */
    fun getSeriesTitleListItem(json: JSONObject, countsById: Map<Long, Int>): SeriesTitleListItem {
        val deviceConfiguration = FrameworkServiceFactory.getInstance().getDeviceConfiguration()
        val id = json.optLong("id", -1)
        val count = countsById[id] ?: 0
        val title = json.optString("title")
        val subtitle = optNonNullString(json, "subtitle")
        val seriesNumber = optNonNullString(json, "seriesNumber")
        val artKey = json.optString("artKey")
        val zombie = json.optJSONObject("hold")?.optBoolean("zombie") ?: false
        val holdStatusName = json.optJSONObject("hold")?.optString("status")
        // A hold object must carry a status that HoldStatus.valueOf accepts. optString gives ""
        // for a missing status, and valueOf then throws out of this method.
        val holdStatus = if (holdStatusName != null) HoldStatus.valueOf(holdStatusName) else null
        val lendingStatus = LendingStatus.fromString(json.optString("status"))

        val authors = getSeriesTitleArtists(json.optJSONArray("authors"))
        // Author and reader names are wrapped in their labels only when at least one name exists.
        val authorsLabel = if (authors.isBlank()) "" else Framework.getString(R.string.series_artist_label, authors)
        val readers = getSeriesTitleArtists(json.optJSONArray("readers"))
        val readersLabel = if (readers.isBlank()) "" else Framework.getString(R.string.read_by_label, readers)

        val titleRatingJson = json.optJSONObject("titleRating")
        val licenseType = LicenseType.fromString(json.optString("licenseType"))
        val patronRatingJson = json.optJSONObject("patronRating")
        val userRating = patronRatingJson?.optInt("stars", 0)?.toFloat() ?: 0f
        // Without titleRating the average is 0. When titleRating exists without weightedAverage,
        // optDouble gives NaN, which stays NaN, so every rating branch below is skipped.
        val averageRating = titleRatingJson?.optDouble("weightedAverage")?.toFloat() ?: 0f
        val totalCount = titleRatingJson?.optInt("totalCount") ?: 0
        val zombieHoldCount = json.optInt("zombieHoldCount")
        val holdsPerCopy = json.optInt("holdsPerCopy")
        // Falls back to EBOOK only when fromString returns null.
        val kindName = KindName.fromString(json.optJSONObject("kind")?.optString("name")) ?: KindName.EBOOK
        val overlay = getOverlayObject(json.optJSONObject("overlay"))

        // lastBorrowed is parsed as RFC 3339 and shown as MM/dd/yy in the default locale inside
        // the last-borrowed label. Any failure leaves it "".
        val lastBorrowed = try {
            val dateFormat = SimpleDateFormat("MM/dd/yy")
            val lastBorrowedDate = Date(DateTime.parseRfc3339(json.optString("lastBorrowed")).value)
            Framework.getString(R.string.last_borrowed_label, dateFormat.format(lastBorrowedDate))
        } catch (ignored: Throwable) {
            ""
        }

        val thumbnail = if (artKey.isBlank()) null else deviceConfiguration.getThumbnail(artKey)
        val demo = json.optBoolean("demo")
        val availabilityText = Framework.getString(lendingStatus.getStringId())
        val hasCount = count > 0
        val lendingMessage = json.optString("lendingMessage")
        val application = Framework.applicationContext

        // The user's own rating is preferred over the average. With no own rating and an average
        // of 4.5 from 12 ratings, the multi-user, multi-star sentence is used with 12 and 4.5. An
        // average between 0 and 1 gives "".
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
        // Hold text is built only for HOLD status. Zombie-pool counts are checked before copy-pool
        // counts, and with neither the row says the user would be next in line.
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

        // Every part is followed by ". ", even when empty, so missing parts leave runs such as ".
        // . " in the spoken text.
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

        // Arguments are positional and must follow the constructor's parameter order.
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
     * id and name are required. kind.name must match a KindName constant exactly, or the kind
     * falls back to EBOOK. Each series gets its own carousel item id.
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
        // With the three labels all empty, a series "Saga" with kind label X reads "Saga. X. . .
        // ".
        seriesListItem.accessibilityContentDescription = (seriesListItem.name + ". "
                + seriesListItem.kindName!!.getLabel(application, 1) + ". "
                + licenseTypeLabel + ". "
                + licenseTypeLabelAvailability + ". "
                + (if (!promoLabel.isBlank()) promoLabel else ""))

        seriesListItem.carouselItemId = businessAnalytics.createCarouselItemId()

        return seriesListItem
    }

    /**
     * id is required. createdDate falls back to 0, and the label is the nested chapter's title, or
     * "" without a chapter object.
     */
    fun toAudiobookBookmark(json: JSONObject): AudiobookBookmark {
        val id = json.getString("id")
        val timestamp = try { DateTime.parseRfc3339(json.optString("createdDate", "")).value } catch (t: Throwable) { 0L }
        val note = optNonNullString(json, "note")
        val chapterTitle = json.optJSONObject("chapter")?.let { optNonNullString(it, "title") } ?: ""
        val seconds = json.optInt("seconds")

        return AudiobookBookmark(id, timestamp, seconds, note = note, label = chapterTitle)
    }

    /**
     * Prefers collectionId. Without a readable one it falls back to id, or to -1.
     */
    fun toCollection(json: JSONObject): Collection {
        val collection = Collection()

        collection.id = try { json.getLong("collectionId") } catch (t: Throwable) { json.optLong("id", -1) }
        collection.label = json.optString("name")

        return collection
    }

    /**
     * Only the first ancestor is used, joined with " > ", so ancestor "Fiction" and name "Mystery"
     * give "Fiction > Mystery". Without ancestors the plain name is kept.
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

        return GenreSummary(genreId = id, label = name, carouselItemId = carouselItemId)
    }

    /**
     * Uses the same first-ancestor rule as toGenreSummary. The joined text goes to pathSummary,
     * and the short name stays as the label.
     */
    fun toSubjectSummary(json: JSONObject): SubjectSummary {
        val id = json.getString("id")
        val shortName = json.getString("name")
        var parent = ""
        try {
            val ancestors = json.getJSONArray("ancestors")
            parent = ancestors.getJSONObject(0).getString("name")
        } catch (t: Throwable) {}
        return SubjectSummary(id = id, label = shortName, pathSummary = if (parent.isBlank()) shortName else "$parent > $shortName")
    }

    // GraphQL bodies.

    fun jsonToTitle(json: String): Title {
        // Builds the full Title for a detail screen. data.curatedBingePassContent.results and
        // data.title with an id are required, and their absence throws. Fields are set in an order
        // that matters: contents are built from fields already on the title, and generateTitleInfo
        // runs only once contents exist.
        val dataJSONObject = JSONObject(json).getJSONObject("data")
        // Bundled items are parsed first and attached near the end. getBundledTitleListItems skips
        // bad entries, so only a missing path throws.
        val bingePassResults = dataJSONObject.getJSONObject("curatedBingePassContent").getJSONArray("results")
        val bundledTitleListItems = JSONResponseParser.getBundledTitleListItems(bingePassResults)
        val titleJSONObject = dataJSONObject.getJSONObject("title")
        val title = Title()
        val status = LendingStatus.fromString(titleJSONObject.optString("status"))
        val overlayJSONObject = titleJSONObject.optJSONObject("overlay")
        val circulationJSONObject = titleJSONObject.optJSONObject("circulation")
        // A null circulation leaves the title without a circ record. A present one that
        // toCirculation cannot read also gives null.
        title.setCircRecord(
            if (circulationJSONObject != null) JSONResponseParser.toCirculation(circulationJSONObject) else null
        )
        title.setLicenseType(LicenseType.fromString(titleJSONObject.optString("licenseType")))
        title.setLendingStatus(status)
        title.setHoldsPerCopy(titleJSONObject.optInt("holdsPerCopy"))
        title.setZombieHoldCount(titleJSONObject.optInt("zombieHoldCount"))
        title.setExternalCatalogUrl(JSONResponseParser.optNonNullString(titleJSONObject, "externalCatalogUrl"))
        title.setSeriesNumber(titleJSONObject.optInt("seriesNumber"))
        // The title counts as title-level licensed whenever its lending status is anything but
        // NONE.
        title.setTitleLevelLicense(status != LendingStatus.NONE)
        title.setId(titleJSONObject.getLong("id"))
        // The hold id is null when there is no hold object.
        title.setHoldId(titleJSONObject.optJSONObject("hold")?.optString("id"))

        val kindJSONObject = titleJSONObject.optJSONObject("kind")
        val kind: Kind?
        if (kindJSONObject != null) {
            // When the kind object is present, its id and name are required. enabled, singular and
            // plural fall back to opt defaults.
            kind = Kind()
            kind.id = kindJSONObject.getLong("id")
            kind.enabled = kindJSONObject.optBoolean("enabled")
            kind.name = kindJSONObject.getString("name")
            kind.singular = kindJSONObject.optString("singular")
            kind.plural = kindJSONObject.optString("plural")
        } else {
            kind = null
        }
        title.setKind(kind)
        // With no kind object, kindId becomes -1 and fromString receives null.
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
            // The publisher carries name, an empty thumbnail, id (0 when absent) and a new
            // carousel item id.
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
        try {
            val people = titleJSONObject.getJSONArray("people")
            for (i in 0 until people.length()) {
                try {
                    val person = people.getJSONObject(i)
                    // A person without a relationship makes getString throw, and that person is
                    // skipped.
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
        // Genres, subjects and reviews stay null when their arrays are missing, and become
        // possibly empty lists when present.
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
                    // Quotes longer than 399 characters are cut by StringUtils.abbreviate to 399
                    // characters ending in "...".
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
        title.setRating(JSONResponseParser.optNonNullString(titleJSONObject, "rating"))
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
                // A series without an id gets -1.
                SeriesSummary(seriesJSONObject.optLong("id", -1L), seriesJSONObject.optString("name"))
            } else {
                null
            }
        )
        title.setFavorite(titleJSONObject.optBoolean("favorite"))
        title.setKidFriendly(titleJSONObject.optBoolean("childrens"))
        title.setFixedLayout(titleJSONObject.optBoolean("fixedLayout"))
        title.setReadAlong(titleJSONObject.optBoolean("readAlong"))
        title.setBingePassBundle(titleJSONObject.optString("bingePassType") == "INTERNAL")
        title.setBundledTitleListItems(bundledTitleListItems)

        // A missing relatedTitles array leaves related null rather than empty.
        val related = try {
            JSONResponseParser.getTitleListItems(titleJSONObject.getJSONArray("relatedTitles"))
        } catch (e: Throwable) {
            null
        }
        title.setRelated(related)

        val releaseDate = try {
            // The release date is taken from createdDate and is null when that does not parse.
            Date(DateTime.parseRfc3339(titleJSONObject.optString("createdDate")).value)
        } catch (e: Throwable) {
            null
        }
        title.setReleaseDate(releaseDate)
        title.setManga(titleJSONObject.optBoolean("manga"))
        title.setTraditionalManga(titleJSONObject.optBoolean("traditionalManga"))

        // A title with an episodes array gets one Content per episode. Otherwise it gets a single
        // Content that copies the title's own fields plus tracks, chapters and captions.
        val episodesJSONArray = titleJSONObject.optJSONArray("episodes")
        val contents: List<Content>
        if (episodesJSONArray != null) {
            val episodeContents = ArrayList<Content>()
            contents = episodeContents
            // Reused across episodes and cleared after each one. Each episode's info line
            // therefore starts fresh, even after an episode that threw.
            val titleInfoBuilder = StringBuilder()
            for (i in 0 until episodesJSONArray.length()) {
                try {
                    val episode = episodesJSONArray.getJSONObject(i)
                    val content = Content()
                    content.setId(episode.getLong("id"))
                    // Every episode Content inherits the title's id, kind, kindId and kind name,
                    // and later its manga flags.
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
                    // Captions stay null when the episode has no captions array.
                    content.subtitles = try {
                        val captionsJSONArray = episode.optJSONArray("captions")
                        if (captionsJSONArray != null) JSONResponseParser.toCaptions(captionsJSONArray) else null
                    } catch (e: Throwable) {
                        null
                    }
                    content.setSeconds(episode.optInt("seconds"))
                    content.sapId = episode.optString("sapId")
                    content.mediaType = MediaType.OTHER
                    // An episode number is written as the upper-cased episode label, a space and
                    // the number.
                    if (episode.has("episode")) {
                        titleInfoBuilder.append(Framework.getString(R.string.episode_label).uppercase(Locale.getDefault()))
                        titleInfoBuilder.append(" ").append(episode.getString("episode"))
                    }
                    if (content.seconds > 0) {
                        if (titleInfoBuilder.length > 0) {
                            titleInfoBuilder.append("    ")
                        }
                        // Minutes come from seconds / 60 and are truncated, so 2730 seconds show
                        // 45 and the upper-cased minutes label. A full line reads as the episode
                        // label with " 3", four spaces, "45", the minutes label, four spaces and
                        // "CC".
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
                // Runs after the try, so a failed episode does not leak its partial text into the
                // next one.
                titleInfoBuilder.setLength(0)
            }
        } else {
            // The single Content reuses the title's id as both its id and its sapId, and copies
            // the circ record, license and lending status already set on the title.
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
            // Tracks become segments, and a track that fails toSegment is dropped by mapNotNullTo.
            // No tracks array leaves segments null.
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
            content.sapId = title.id.toString()
            // A missing or unreadable mediaType becomes OTHER.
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
        // Must follow setContents, because the comic and movie branches of generateTitleInfo read
        // the first content.
        title.setTitleInfo(JSONResponseParser.generateTitleInfo(title))
        title.setMarketingText(JSONResponseParser.optNonNullString(titleJSONObject, "marketingText"))
        title.setOverlay(JSONResponseParser.getOverlayObject(overlayJSONObject))
        return title
    }

    /**
     * The contents array sits at data.contents.contents, and any failure reaching it returns an
     * empty list. Items that toPlayableContent returns as null are left out.
     */
    fun jsonToPlayableContents(json: String): List<PlayableContent> {
        val contents: ArrayList<PlayableContent>
        val contentsJSONArray: JSONArray
        try {
            contents = ArrayList()
            contentsJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("contents")
                .getJSONArray("contents")
        } catch (e: Throwable) {
            return emptyList<PlayableContent>()
        }
        for (i in 0 until contentsJSONArray.length()) {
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
     * Each genre needs an id and a name, or it is skipped. Only the name is kept, without
     * ancestors, and each gets a carousel item id.
     */
    fun jsonToCuratedMangaSearchGenres(json: String): List<GenreSummary> {
        val genresJSONArray = JSONObject(json).getJSONObject("data").getJSONArray("genres")
        val genres = ArrayList<GenreSummary>()
        for (i in 0 until genresJSONArray.length()) {
            try {
                val genre = genresJSONArray.getJSONObject(i)
                val id = genre.getLong("id")
                val name = genre.getString("name")
                val carouselItemId = Framework.instance.businessAnalyticsService.createCarouselItemId()
                genres.add(GenreSummary(id, name, carouselItemId))
            } catch (e: Throwable) {
            }
        }
        return genres
    }

    /**
     * Requires data.searchSeries.series; each entry goes through getSeriesListItemList.
     */
    fun jsonToSearchSeriesListItemList(json: String): List<SeriesListItem> {
        val seriesJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("searchSeries")
            .getJSONArray("series")
        return JSONResponseParser.getSeriesListItemList(seriesJSONArray)
    }

    /**
     * data and postPlay are read with opt, but postPlay is then used directly, so a body without
     * either throws. stars is 0 without a current rating.
     */
    fun jsonToPostPlay(json: String): PostPlay {
        val postPlayJSONObject = JSONObject(json).optJSONObject("data").optJSONObject("postPlay")
        val stars = postPlayJSONObject.optJSONObject("current")
            ?.optJSONObject("patronTitleRating")
            ?.optInt("stars") ?: 0
        val suggestReturn = postPlayJSONObject.optBoolean("suggestReturn")
        val suggestedNext = postPlayJSONObject.optJSONObject("suggestedNext")
        // Without suggestedNext the !! throws, and the suggestion is null. A present suggestion
        // whose content is missing still goes to getPostPlayContent, which falls back to an empty
        // content.
        val suggestion: PostPlaySuggestion? = try {
            val postPlayContent = JSONResponseParser.getPostPlayContent(suggestedNext!!.optJSONObject("content"))
            val licenseType = LicenseType.fromString(suggestedNext.optString("licenseType"))
            val status = LendingStatus.fromString(suggestedNext.optString("status"))
            val typeName = suggestedNext.optString("type")
            val contentType = try {
                // A type that is missing or unmatched becomes TITLE.
                ContentType.valueOf(typeName!!)
            } catch (e: Throwable) {
                ContentType.TITLE
            }
            PostPlaySuggestion(postPlayContent, licenseType, status, contentType)
        } catch (e: Throwable) {
            null
        }
        // A missing suggestedTitles array is replaced by an empty one, giving no suggested cards.
        val suggestedTitles = JSONResponseParser.getTitleListItems(postPlayJSONObject.optJSONArray("suggestedTitles") ?: JSONArray())
        return PostPlay(stars, suggestReturn, suggestion, suggestedTitles)
    }

    /**
     * Requires data.publisher, which is converted through toPublisher.
     */
    fun jsonToPublisher(json: String): Publisher {
        val publisherJSONObject = JSONObject(json).getJSONObject("data").getJSONObject("publisher")
        return JSONResponseParser.toPublisher(publisherJSONObject, Framework.deviceConfiguration)
    }

    /**
     * Requires data.imprint with a numeric id and a name.
     */
    fun jsonToImprint(json: String): Imprint {
        val imprintJSONObject = JSONObject(json).getJSONObject("data").getJSONObject("imprint")
        return Imprint(imprintJSONObject.getLong("id"), imprintJSONObject.getString("name"))
    }

    /**
     * Requires data.imprint.series; each entry goes through getSeriesListItemList.
     */
    fun jsonToImprintSeriesListItemList(json: String): List<SeriesListItem> {
        val seriesJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("imprint")
            .getJSONArray("series")
        return JSONResponseParser.getSeriesListItemList(seriesJSONArray)
    }

    /**
     * Each imprint needs an id and a name, or it is skipped.
     */
    fun jsonToImprintList(json: String): List<Imprint> {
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

    /**
     * Requires data.publisher.series; each entry goes through getSeriesListItemList.
     */
    fun jsonToPublisherSeriesListItemList(json: String): List<SeriesListItem> {
        val seriesJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("publisher")
            .getJSONArray("series")
        return JSONResponseParser.getSeriesListItemList(seriesJSONArray)
    }

    /**
     * There is no per-entry catch, so an entry that is not an object makes the whole call throw.
     * toPublisher itself uses only opt reads.
     */
    fun jsonToPublisherList(json: String): List<Publisher> {
        JSONObject(json)
        val publishers = ArrayList<Publisher>()
        val deviceConfiguration = Framework.deviceConfiguration
        val publishersJSONArray = JSONObject(json).getJSONObject("data").getJSONArray("publishers")

        for (i in 0 until publishersJSONArray.length()) {
            publishers.add(JSONResponseParser.toPublisher(publishersJSONArray.getJSONObject(i), deviceConfiguration))
        }

        return publishers
    }

    /**
     * Returns a mixed list of TitleListItem and SeriesListItem in result order. Any failure
     * reaching data.favoriteItems.results, or reading the context and resources, returns an empty
     * list.
     */
    fun jsonToRecentFavoriteTitlesAndSeries(json: String): List<Any> {
        val resultsList: ArrayList<Any>
        val resultsJSONArray: JSONArray
        val context: App
        val deviceConfiguration: DeviceConfiguration
        val format: SimpleDateFormat
        val issueNumberPrefix: String

        try {
            resultsList = arrayListOf()
            resultsJSONArray = JSONObject(json).getJSONObject("data").getJSONObject("favoriteItems")
                .getJSONArray("results")
            context = Framework.applicationContext
            deviceConfiguration = Framework.deviceConfiguration
            format = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
            issueNumberPrefix = context.getString(R.string.comic_issue_number_prefix)
        } catch (e: Throwable) {
            return emptyList<Any>()
        }

        for (i in 0 until resultsJSONArray.length()) {
            try {
                val result = resultsJSONArray.getJSONObject(i)
                val titleJSONObject = result.optJSONObject("title")
                // A result with a title object becomes a title card, even if it also has a series.
                // One with only a series becomes a series row, and one with neither is skipped.
                val item: Any? = if (titleJSONObject != null) {
                    val titleListItem = TitleListItem()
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
     * Each entry carries "id" and "text"; an entry missing either is left out.
     */
    fun toSearchSuggestionList(jsonArray: JSONArray, type: SearchSuggestion.Type): List<SearchSuggestion> {
        val suggestions = ArrayList<SearchSuggestion>()
        for (i in 0 until jsonArray.length()) {
            try {
                val json = jsonArray.getJSONObject(i)
                suggestions.add(SearchSuggestion().apply {
                    id = json.getLong("id")
                    label = json.getString("text")
                    this.type = type
                })
            } catch (e: Throwable) {
            }
        }
        return suggestions
    }

    /**
     * Requires data.searchSuggestions with series, titles and artists arrays. Each suggestion is
     * tagged with its type: SERIES, PLAIN for titles, or ARTIST.
     */
    fun jsonToSearchSuggestionSet(json: String): SearchSuggestionSet {
        val searchSuggestions = JSONObject(json).getJSONObject("data").getJSONObject("searchSuggestions")
        val toSuggestionList = { jsonArray: JSONArray, type: SearchSuggestion.Type ->
            JSONResponseParser.toSearchSuggestionList(jsonArray, type)
        }

        val series = toSuggestionList(searchSuggestions.getJSONArray("series"), SearchSuggestion.Type.SERIES)
        val titles = toSuggestionList(searchSuggestions.getJSONArray("titles"), SearchSuggestion.Type.PLAIN)
        val artists = toSuggestionList(searchSuggestions.getJSONArray("artists"), SearchSuggestion.Type.ARTIST)

        return SearchSuggestionSet(series, titles, artists)
    }

    /**
     * Requires data.genre.children, which goes through getGenreList.
     */
    fun jsonToSubGenres(json: String): List<Genre> {
        val subGenresJSONArray: JSONArray = JSONObject(json).getJSONObject("data").getJSONObject("genre")
            .getJSONArray("children")

        return JSONResponseParser.getGenreList(subGenresJSONArray)
    }

    /**
     * Requires data.bisac.children, which goes through getSubjectList.
     */
    fun jsonToSubjectChildrenList(json: String): List<Subject> {
        val subGenresJSONArray: JSONArray = JSONObject(json).getJSONObject("data").getJSONObject("bisac")
            .getJSONArray("children")

        return JSONResponseParser.getSubjectList(subGenresJSONArray)
    }

    /**
     * Requires the data.bisacs array, which goes through getSubjectList.
     */
    fun jsonToSubjectList(json: String): List<Subject> {
        val rootSubjectsJSONArray: JSONArray = JSONObject(json).getJSONObject("data").getJSONArray("bisacs")

        return JSONResponseParser.getSubjectList(rootSubjectsJSONArray)
    }

    /**
     * Reads only the fields that change after a borrow or hold: favorite flag, hold id, pool
     * sizes, license, status, lending message, circulation, and per-episode and per-bundled
     * summaries. data.title is required.
     */
    fun jsonToTitleRefreshSummary(json: String): TitleRefreshSummary {
        val titleJSONObject = JSONObject(json).getJSONObject("data").getJSONObject("title")

        val episodeSummaries: List<ContentRefreshSummary> = try {
            val episodesJSONArray = titleJSONObject.getJSONArray("episodes")
            val summaries = ArrayList<ContentRefreshSummary>()
            for (i in 0 until episodesJSONArray.length()) {
                try {
                    val episode = episodesJSONArray.getJSONObject(i)
                    val id = episode.optLong("id", -1L)
                    // An unmatched episode license makes valueOf throw, and that episode is
                    // skipped. A missing license is read as "PPU".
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

        // A bundled entry needs an id, or it is skipped. Without playbackPosition the percent is 0
        // and the last-played message is "".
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
                    percentComplete = playbackPosition?.optInt("percentComplete") ?: 0
                } catch (e: Throwable) {
                    continue
                }
                val lastPlayedMessage = try {
                    DateUtil.getBundledContentLastPlayedMessage(
                        JSONResponseParser.optNonNullString(playbackPosition!!, "lastPlayed")
                    )
                } catch (e: Throwable) {
                    ""
                }
                try {
                    summaries.add(BundledContentRefreshSummary(id, percentComplete, lastPlayedMessage))
                } catch (e: Throwable) {
                }
            }
            summaries
        } catch (e: Throwable) {
            emptyList()
        }

        val favorite = titleJSONObject.optBoolean("favorite")
        val holdId = titleJSONObject.optJSONObject("hold")?.optString("id") ?: ""
        val holdsPerCopy = titleJSONObject.optInt("holdsPerCopy")
        val zombieHoldCount = titleJSONObject.optInt("zombieHoldCount")
        // The title's own license is not guarded, so a value that LicenseType.valueOf rejects
        // makes the whole call throw.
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

    /**
     * Requires the data.genres array, which goes through getGenreList.
     */
    fun jsonToGenresList(json: String): List<Genre> =
        JSONResponseParser.getGenreList(JSONObject(json).getJSONObject("data").getJSONArray("genres"))

    /**
     * Requires data.createBookmark, which goes through toBookmark.
     */
    fun jsonToEbookBookmark(json: String): Bookmark =
        JSONResponseParser.toBookmark(JSONObject(json).getJSONObject("data").getJSONObject("createBookmark"))

    /**
     * Requires data.dsgFlexRecommendations.hits. The algorithm and collection title are "" when
     * absent.
     */
    fun jsonToAIMLTitlesListItems(json: String): AIMLTitlesData = run {
        val flexObject: JSONObject = JSONObject(json).getJSONObject("data").getJSONObject("dsgFlexRecommendations")
        val titleListItems = JSONResponseParser.getTitleListItems(flexObject.getJSONArray("hits"))
        AIMLTitlesData(flexObject.optString("algorithm"), flexObject.optString("collectionTitle"), titleListItems)
    }

    /**
     * Requires data.bookmarks. A bookmark without an id is skipped.
     */
    fun jsonToAudiobookBookmarks(json: String): List<AudiobookBookmark> = run {
        val bookmarks: JSONArray = JSONObject(json).getJSONObject("data").getJSONArray("bookmarks")
        val result: MutableList<AudiobookBookmark> = mutableListOf<AudiobookBookmark>()
        for (i in 0 until bookmarks.length()) {
            try {
                result.add(JSONResponseParser.toAudiobookBookmark(bookmarks.getJSONObject(i)))
            } catch (ignore: Throwable) {

            }
        }
        result
    }

    /**
     * Requires data.curatedBingePassContent.results; the bundled cards come from
     * getBundledTitleListItems.
     */
    fun jsonToBingePassBundledTitleListItem(json: String): List<TitleListItem> = run {
        JSONResponseParser.getBundledTitleListItems(
            JSONObject(json)
            .getJSONObject("data")
            .getJSONObject("curatedBingePassContent")
            .getJSONArray("results")
        )
    }

    /**
     * Requires data.currentlyBorrowed. Each entry needs an id and a kind with id and name, or it
     * is skipped.
     */
    fun jsonToBorrowedTitlesList(json: String): List<Any?> = run {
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

    /**
     * Any failure reaching data.currentlyBorrowed returns an empty list. Each summary needs an id
     * and kind.name, and the binge-pass flag is true only for the exact text INTERNAL.
     */
    fun jsonToBorrowedTitlesSummaries(json: String): List<BorrowedTitleSummary> = run {
        val summaries: MutableList<BorrowedTitleSummary> = mutableListOf<BorrowedTitleSummary>()
        try {
            val items = JSONObject(json).getJSONObject("data").getJSONArray("currentlyBorrowed")
            for (i in 0 until items.length()) {
                try {
                    val item: JSONObject = items.getJSONObject(i)
                    summaries.add(
                        BorrowedTitleSummary(
                            item.getLong("id"),
                            KindName.fromString(item.getJSONObject("kind").getString("name")),
                            JSONResponseParser.optNonNullString(item, "bingePassType") == "INTERNAL"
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

    /**
     * Any failure reaching data.genres returns an empty list. Each genre needs an id and a name,
     * or it is skipped.
     */
    fun jsonToGenreSummaries(json: String): List<Any?> = run {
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

    /**
     * Any failure reaching data.curatedBingePassContent.results returns an empty list. Entries
     * that toPlayableContent returns as null are left out.
     */
    fun jsonToBundledPlayableContents(json: String): List<PlayableContent> = run {
        val contents = mutableListOf<PlayableContent>()
        try {
            val results = JSONObject(json).getJSONObject("data").getJSONObject("curatedBingePassContent").getJSONArray("results")
            for (i in 0 until results.length()) {
                try {
                    JSONResponseParser.toPlayableContent(results.getJSONObject(i))?.also { contents.add(it) }
                } catch (ignore: Throwable) {

                }
            }
            contents
        } catch (ignore: Throwable) {
            emptyList<PlayableContent>()
        }
    }

    /**
     * Returns null on any failure on the way to data.title.circulation, and also when
     * toCirculation cannot read the id.
     */
    fun jsonToCircRecord(json: String): CircRecord? =
        try {
            JSONResponseParser.toCirculation(JSONObject(json).getJSONObject("data").getJSONObject("title").getJSONObject("circulation"))
        } catch (ignore: Throwable) {
            null
        }

    /**
     * Reads only the first content's playbackPosition.percentComplete. An empty contents array or
     * a missing path gives 0.
     */
    fun jsonContentPercentComplete(json: String): Int =
        try {
            JSONObject(json).getJSONObject("data").getJSONObject("contents")
                .getJSONArray("contents")[0]
                .let { it as JSONObject }
                .getJSONObject("playbackPosition").optInt("percentComplete")
        } catch (ignore: Throwable) {
            0
        }

    /**
     * Requires data.bookmarks. A bookmark without an id or cfi is skipped.
     */
    fun jsonToEbookBookmarks(json: String): List<Any?> = run {
        val result: MutableList<Any?> = mutableListOf()
        JSONObject(json).getJSONObject("data").getJSONArray("bookmarks").let {
            for (i in 0 until it.length()) {
                try {
                    result.add(JSONResponseParser.toBookmark(it.getJSONObject(i)))
                } catch (ignore: Throwable) {}
            }
        }
        result
    }

    /**
     * Requires data.highlights. A highlight without an id or cfi is skipped.
     */
    fun jsonToHighlights(json: String): List<Any?> = run {
        val result: MutableList<Any?> = mutableListOf()
        JSONObject(json).getJSONObject("data").getJSONArray("highlights").let {
            for (i in 0 until it.length()) {
                try {
                    result.add(JSONResponseParser.toHighlight(it.getJSONObject(i)))
                } catch (ignore: Throwable) {}
            }
        }
        result
    }

    /**
     * There is no per-entry catch, so every kind must carry id, name, enabled, singular and
     * plural, or the whole call throws.
     */
    fun jsonToKindList(json: String): List<Kind> = run {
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

    /**
     * Each favorite result must wrap an artist with an id and a name, or it is skipped. Results
     * that are series or titles are passed over the same way.
     */
    fun jsonToFavoriteArtistList(json: String): List<ArtistSummary> = run {
        val artists = JSONObject(json).getJSONObject("data").getJSONObject("favoriteItems").getJSONArray("results").let { jsonArray ->
            val result = mutableListOf<ArtistSummary>()
            try {
                val deviceConfiguration = App.instance.deviceConfiguration
                for (i in 0 until jsonArray.length()) {
                    try {
                        val artistJson = jsonArray.getJSONObject(i).getJSONObject("artist")
                        // A blank or null artKey gives an empty thumbnail, while any other key
                        // goes through DeviceConfiguration.getArtistThumbnail.
                        val artistPortrait = JSONResponseParser.optNonNullString(artistJson, "artKey")
                        val artistId = artistJson.getLong("id")
                        val artistName = artistJson.getString("name")
                        result.add(
                            ArtistSummary(
                                artistId,
                                artistName,
                                if (artistPortrait.isBlank()) "" else DeviceConfiguration.getArtistThumbnail(artistPortrait),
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

    /**
     * Only results that wrap a series object are kept. The rest fail at getJSONObject and are
     * skipped.
     */
    fun jsonToFavoriteSeriesList(json: String): List<Any?> = run {
        val result = mutableListOf<Any?>()
        JSONObject(json).getJSONObject("data").getJSONObject("favoriteItems").getJSONArray("results").let { jsonArray ->
            try {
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

    /**
     * Requires data.favoriteItems.results. Each result becomes a card, using the result's title
     * object when it has one.
     */
    fun jsonToFavoriteTitleListItems(json: String): List<TitleListItem> =
        JSONResponseParser.getTitleListItems(JSONObject(json).getJSONObject("data").getJSONObject("favoriteItems").getJSONArray("results"))

    /**
     * A blank body gives empty labels. Otherwise data is required, and kinds and languages are
     * mapped from their id, as text, to the plural kind name or the language label.
     */
    fun jsonToFilterLabels(json: String): FilterLabels =
        if (json.isNullOrBlank()) {
            FilterLabels()
        } else {
            val data = JSONObject(json).getJSONObject("data")
            val kinds = mutableMapOf<String, String>()
            val languages = mutableMapOf<String, String>()

            try {
                val kindsNode = data.getJSONArray("kinds")
                for (i in 0 until kindsNode.length()) {
                    val kind = kindsNode.getJSONObject(i)
                    // A bad entry stops that section's loop, but the pairs already read are kept.
                    kinds[kind.getLong("id").toString()] = kind.getString("plural")
                }
            } catch (ignore: Throwable) {}

            try {
                val languagesNode = data.getJSONArray("languages")
                for (i in 0 until languagesNode.length()) {
                    val language = languagesNode.getJSONObject(i)
                    languages[language.getLong("id").toString()] = language.getString("label")
                }
            } catch (ignore: Throwable) {}

            FilterLabels(
                kinds,
                languages
            )
        }

    /**
     * Builds history cards in the order of the history array. Cards are created with anchored
     * false, so this method builds their spoken text itself, using the return date with an ordinal
     * day. A failing entry is skipped.
     */
    fun jsonToHistoryTitleListItems(json: String): List<HistoryTitleListItem> = run {
        val historyJSONArray: JSONArray = JSONObject(json).getJSONObject("data").getJSONArray("history")
        val items: MutableList<HistoryTitleListItem> = ArrayList<HistoryTitleListItem>()
        try {
            val context = Framework.applicationContext
            val dateFormat = SimpleDateFormat("MM/dd")
            val serverDateFormat = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
            val comicIssuePrefix: String = context.getString(R.string.comic_issue_number_prefix)
            val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration
            // Walks the array from the end while inserting each card at index 0, so the final list
            // keeps the array's order.
            for (i in historyJSONArray.length() - 1 downTo 0) {
                try {
                    val historyJSONObject: JSONObject = historyJSONArray.getJSONObject(i)
                    val titleJSONObject: JSONObject = historyJSONObject.getJSONObject("title")
                    val item = HistoryTitleListItem()
                    JSONResponseParser.getTitleListItem(item, titleJSONObject, deviceConfiguration, context, serverDateFormat, comicIssuePrefix, false)
                    item.circId = historyJSONObject.optString("id")
                    item.status = titleJSONObject.optString("status")
                    // Binge-pass history rows get the singular form of the external plural string
                    // as their subtitle.
                    if (item.kindName == KindName.BINGEPASS) {
                        item.subtitle = context.resources.getQuantityString(R.plurals.external, 1)
                    }
                    val returnDate: Date? = try {
                        Date(DateTime.parseRfc3339(historyJSONObject.optString("returnedDate")).value)
                    } catch (ignore: Throwable) {
                        null
                    }
                    // Shows the return date as MM/dd inside the returned-on message, or "" when
                    // returnedDate does not parse.
                    item.returnDate = if (returnDate == null) {
                        ""
                    } else {
                        context.getString(R.string.returned_on_message, dateFormat.format(returnDate!!))
                    }
                    // The borrow date, where the entry has one, reads like the return date; else
                    // it stays empty.
                    item.borrowDate = try {
                        context.getString(R.string.borrowed_on_message, dateFormat.format(Date(DateTime.parseRfc3339(historyJSONObject.optString("borrowedDate")).value)))
                    } catch (ignore: Throwable) {
                        ""
                    }
                    var accessibleDate = ""
                    try {
                        if (returnDate != null) {
                            val calendar = Calendar.getInstance()
                            calendar.time = returnDate
                            val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                            // Picks the ordinal suffix for the spoken date. Days 1, 21 and 31 take
                            // "st", 2 and 22 take "nd", 3 and 23 take "rd", and all others,
                            // including 11 to 13, take "th".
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
                        // A missing license is shown as an instant borrow by treating NONE as PPU
                        // before the label is chosen.
                        if (item.licenseType === LicenseType.NONE) {
                            item.licenseType = LicenseType.PPU
                        }
                        val kindText = item.kindName.getLabel(context, 1)
                        val licenseType = if (LicenseType.EST == item.licenseType) context.getString(R.string.flex_borrow_label)
                        else context.getString(R.string.instant_borrow_label)
                        val subtitle = item.subtitle
                        // A row without a subtitle uses the generic home card wording. Otherwise
                        // the wording depends on kind: video for movies and TV, binge-pass
                        // wording, or non-video.
                        if (subtitle.isBlank()) {
                            item.accessibilityContentDescription = getAccessibilityTextForGenericHomeCard(
                                CardAccessibilityData(item.title, accessibleDate, "", "", kindText, licenseType, "")
                            )
                        } else {
                            if (item.kindName === KindName.MOVIE || KindName.TELEVISION === item.kindName) {
                                item.accessibilityContentDescription = getAccessibilityTextForVideoHomeCard(
                                    context,
                                    CardAccessibilityData(
                                        item.title, subtitle, "", accessibleDate, kindText, licenseType, "")
                                )
                            } else if (KindName.BINGEPASS === item.kindName) {
                                item.accessibilityContentDescription = getAccessibilityTextForBingePassHomeCard(
                                    CardAccessibilityData(item.title, subtitle, "", accessibleDate, kindText, licenseType, "")
                                )
                            } else {
                                item.accessibilityContentDescription = getAccessibilityTextForNonVideoHomeCard(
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

    /**
     * Requires data.currentlyBorrowed, and the context and prefix are read before it. Each card is
     * filled by getTitleListItem, and a failing entry is skipped.
     */
    fun jsonToHomeBorrowedTitleListItems(json: String): List<HomeBorrowedTitleListItem> = run {
        val items: MutableList<HomeBorrowedTitleListItem> = mutableListOf<HomeBorrowedTitleListItem>()
        val context: App = Framework.applicationContext
        val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration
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
                // Percent complete is read from the title's own percentComplete field, not from a
                // playbackPosition object.
                item.percentComplete = titleJSONObject.optInt("percentComplete")
                item.isBingePassBundle = titleJSONObject.optString("bingePassType") == "INTERNAL"
                items.add(item)
            } catch (ignore: Throwable) {

            }
            i++
        }
        items
    }

    /**
     * Requires data.search with found, aggregations and hits. A bad aggregation or hit is skipped
     * by its helper.
     */
    fun jsonToSearchResult(json: String): SearchResult {
        val jsonObject = JSONObject(json).getJSONObject("data").getJSONObject("search")
        return SearchResult(jsonObject.getInt("found"), jsonObject.optString("algorithm"), aggregationsFromJson(jsonObject.getJSONArray("aggregations")), getTitleListItems(jsonObject.getJSONArray("hits")))
    }

    /**
     * Requires data.trendingTitles.hits. The algorithm is "" when absent.
     */
    fun jsonToTrendingTitles(json: String): TrendingTitlesData {
        val jsonObject = JSONObject(json).getJSONObject("data").getJSONObject("trendingTitles")
        return TrendingTitlesData(getTitleListItems(jsonObject.getJSONArray("hits")), jsonObject.optString("algorithm"))
    }

    fun jsonToPlayableContentCircRecord(json: String): List<PlayableContentCircRecord> {
        val list = ArrayList<PlayableContentCircRecord>()
        // A body that can't be read yields an empty list; single bad entries are skipped.
        return try {
            val jsonArray = JSONObject(json).getJSONObject("data").getJSONObject("contents").getJSONArray("contents")
            for (i in 0 until jsonArray.length()) {
                try {
                    toPlayableContentCircRecord(jsonArray.getJSONObject(i))?.let { list.add(it) }
                } catch (e: Throwable) {
                }
            }
            list
        } catch (e: Throwable) {
            emptyList()
        }
    }

    /**
     * Requires the data.history array; each entry becomes a card through getTitleListItems.
     */
    fun jsonToHomeHistoryTitleListItems(json: String): List<TitleListItem> =
        getTitleListItems(JSONObject(json).getJSONObject("data").getJSONArray("history"))

    /**
     * Requires the data.languages array. toLanguage uses opt reads, so only entries that are not
     * objects are skipped.
     */
    fun jsonToLanguages(json: String): List<Language> {
        val languages = ArrayList<Language>()
        val languagesJsonArray = JSONObject(json).getJSONObject("data").getJSONArray("languages")
        for (i in 0 until languagesJsonArray.length()) {
            try {
                languages.add(toLanguage(languagesJsonArray.getJSONObject(i)))
            } catch (e: Throwable) {
            }
        }
        return languages
    }

    // The patron library parsers below read the same settings path. Any missing level throws;
    // missing settings fields fall back to opt defaults: 0, false or "".
    private fun patronLibrarySettingsJson(json: String): JSONObject =
        JSONObject(json).getJSONObject("data").getJSONObject("patron").getJSONObject("library").getJSONObject("settings")

    /**
     * Returns "" when libraryCardUrl is absent or a literal null.
     */
    fun jsonToLibraryCardUrl(json: String): String =
        optNonNullString(patronLibrarySettingsJson(json), "libraryCardUrl")

    fun jsonToPatronLibraryHoldsInfo(json: String): LibraryHoldsInfo {
        val settingsJsonObject = patronLibrarySettingsJson(json)
        return LibraryHoldsInfo(settingsJsonObject.optInt("holdReservationHours"), settingsJsonObject.optBoolean("enableAutoLend"))
    }

    fun jsonToPatronLibraryLendingInfo(json: String): LibraryLendingInfo {
        val settingsJsonObject = patronLibrarySettingsJson(json)
        return LibraryLendingInfo(
            settingsJsonObject.optInt("maxPPUCirculationsPerMonth"),
            settingsJsonObject.optInt("maxConcurrentEstCirculations")
        )
    }

    fun jsonToPatronLibrarySettings(json: String): PatronLibrarySettings {
        val settingsJsonObject = patronLibrarySettingsJson(json)
        return PatronLibrarySettings(
            settingsJsonObject.optString("defaultAvailabilityFilter"),
            settingsJsonObject.optBoolean("enableEST"),
            settingsJsonObject.optBoolean("enableHolds"),
            settingsJsonObject.optBoolean("enablePPU"),
            settingsJsonObject.optBoolean("enableTitleRequests")
        )
    }

    /**
     * splashConfig is optional. Without it, the text, colors and image URLs are null, the duration
     * is 0 and the last flag is false.
     */
    fun jsonToPatronLibrarySplashConfig(json: String): SplashConfig {
        val splashConfigJsonObject = JSONObject(json).getJSONObject("data").getJSONObject("patron")
            .getJSONObject("library").optJSONObject("splashConfig")
        val imageName = if (splashConfigJsonObject == null) null else optNonNullString(splashConfigJsonObject, "imageName")
        val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
        // Both image URLs are built only when imageName is present and not blank. The online one
        // uses the framework environment and the offline one the framework context.
        val imageUrl = if (imageName.isNullOrBlank()) null else getFullyQualifiedSplashScreenImageUrl(frameworkService.environment, imageName)
        val offlineImageUrl = if (imageName.isNullOrBlank()) null else getFullyQualifiedOfflineSplashScreenImageUrl(frameworkService.context, imageName)
        // Colors are passed as text and become null when absent. The seconds value is multiplied
        // by 1000, so 3 gives 3000.
        return SplashConfig(
            false,
            if (splashConfigJsonObject == null) null else optNonNullString(splashConfigJsonObject, "displayText"),
            splashConfigJsonObject?.optString("textColor", null),
            imageUrl,
            offlineImageUrl,
            splashConfigJsonObject?.optString("backgroundColor", null),
            1000 * (splashConfigJsonObject?.optLong("seconds") ?: 0L),
            splashConfigJsonObject != null
        )
    }

    // REST bodies.

    // Returns the body unchanged.
    fun jsonToGenericString(json: String): String = json

    /**
     * Kotlin's toBoolean is true only for "true" in any letter case. "1", " true" or an empty body
     * give false.
     */
    fun jsonToBoolean(json: String): Boolean = json.toBoolean()

    /**
     * Throws when email is absent.
     */
    fun jsonToEmailString(json: String): String = JSONObject(json).getString("email")

    /**
     * The token is kept only when tokenStatus equals SUCCESS, ignoring case; otherwise it is "".
     * The message is "" when absent.
     */
    fun jsonToAuthTokenResponse(json: String): AuthTokenResponse {
        val jsonObject = JSONObject(json)
        return AuthTokenResponse(
            if (jsonObject.optString("tokenStatus").equals("SUCCESS", true)) jsonObject.optString("token", "") else "",
            jsonObject.optString("message", "")
        )
    }

    /**
     * Gives "" when token is absent.
     */
    fun jsonToChangePasswordResponse(json: String): String = JSONObject(json).optString("token")

    // Throws when rendezvousCode is absent.
    fun jsonToRendezvousToken(json: String): String = JSONObject(json).getString("rendezvousCode")

    // Throws when authToken is absent.
    fun jsonToRendezvousAuthToken(json: String): String = JSONObject(json).getString("authToken")

    // Parses the patron response into a UserProfile; authToken becomes the user's third field.
    fun jsonToUserProfile(json: String, authToken: String): UserProfile {
        // getJSONObject throws JSONException if data, patron or library is missing.
        val root = JSONObject(json)
        val data = root.getJSONObject("data")
        val patronJson = data.getJSONObject("patron")
        val libraryJson = patronJson.getJSONObject("library")
        val hooplaUserId = patronJson.optString("hooplaUserId")
        val userEmail = patronJson.optString("email")
        val userId = patronJson.optLong("id")
        val libraryId = libraryJson.optLong("id")
        val libraryName = libraryJson.optString("name")
        val libraryCard = optNonNullString(patronJson, "libraryCard")
        val libraryCountryJson = libraryJson.optJSONObject("country")
        // A library without a country object gets -1. A country object without an id throws.
        val libraryCountryId = libraryCountryJson?.getLong("id") ?: -1L
        val provisional = patronJson.optBoolean("provisional")
        val termsOfUseStatus = patronJson.optString("termsOfUseStatus")
        // locked is true only when the terms-of-use status maps to LOCKED.
        val locked = TermsOfUseStatus.fromString(termsOfUseStatus) == TermsOfUseStatus.LOCKED
        val user = User(hooplaUserId, userEmail, authToken, userId, libraryId, libraryName, libraryCard, libraryCountryId, provisional, locked)
        return UserProfile(user, patronJson.optBoolean("hideHistory"))
    }

    fun jsonToLendingInfo(json: String): LendingInfo {
        val jsonObj = JSONObject(json)
        // getInt and getString throw JSONException when a key is missing.
        return LendingInfo(jsonObj.getInt("borrowsRemaining"), jsonObj.getString("borrowsRemainingMessage"))
    }

    /**
     * Each message is "" when absent.
     */
    fun jsonToLendingMessages(json: String): LendingMessages {
        val jsObj = JSONObject(json)
        return LendingMessages(
            jsObj.optString("instantBorrowsRemainingMessage"),
            jsObj.optString("flexBorrowsRemainingMessage"),
            jsObj.optString("borrowsRemainingMessage")
        )
    }

    /**
     * Parses one library object through getLibrary, whose opt reads give defaults for every
     * missing key.
     */
    fun jsonToLibrary(json: String): Library = getLibrary(JSONObject(json))

    fun jsonToPatronHoldSettings(json: String): PatronHoldSettings {
        val jsObj = JSONObject(json)
        // A missing or non-boolean key becomes false rather than failing, so an empty object
        // yields all three settings off.
        return PatronHoldSettings(jsObj.optBoolean("sendHoldEmail"), jsObj.optBoolean("sendHoldPush"), jsObj.optBoolean("autoLendHolds"))
    }

    fun jsonToPatronHoldsStatusMessage(json: String): PatronHoldsStatusMessage {
        val jsonObject = JSONObject(json)
        // Each message is "" when absent.
        return PatronHoldsStatusMessage(jsonObject.optString("currentHoldsMessage"), jsonObject.optString("remainingHoldsMessage"))
    }

    fun jsonToPatronTitleRequestsStatusMessage(json: String): PatronTitleRequestsStatusMessage {
        val jsonObject = JSONObject(json)
        // Each message is "" when absent.
        return PatronTitleRequestsStatusMessage(jsonObject.optString("currentTitleRequestMessage"), jsonObject.optString("remainingTitleRequestsMessage"))
    }

    /**
     * id and tag are both required.
     */
    fun jsonToTag(json: String): Tag {
        val jo = JSONObject(json)
        return Tag(jo.getLong("id"), jo.getString("tag"))
    }

    /**
     * Every message and the token default to "" when absent.
     */
    fun jsonToRegistrationResult(json: String): RegistrationResult {
        val jObj = JSONObject(json)
        return RegistrationResult(
            RegistrationSuccess(jObj.optString("kindMessage"), jObj.optString("borrowMessage"), jObj.optString("supportMessage"), jObj.optString("token"))
        )
    }

    /**
     * The body must be a top-level array. Each element is read with getString, and a failure
     * throws out of the call.
     */
    fun jsonToStringList(json: String): List<String> {
        val ja = JSONArray(json)
        val cl = mutableListOf<String>()
        for (i in 0 until ja.length()) {
            cl.add(ja.getString(i))
        }
        return cl
    }

    /**
     * Parses one collection object through toCollection, which prefers collectionId over id.
     */
    fun legacyJsonToCollection(json: String): Collection = toCollection(JSONObject(json))

    /**
     * The body must be a JSON array of legacy title objects. Entries that throw are skipped, so the
     * list can be shorter than the array.
     */
    fun legacyJsonToTitleListItemsTitles(json: String): List<TitleListItem> =
        JSONMapperUtil().getTitleListItems(JSONArray(json))

    /**
     * id is required. The thumbnail is set only when the artKey key exists, name and bio default
     * to "", and the profile gets its own carousel id.
     */
    fun jsonToArtistProfile(json: String): ArtistProfile {
        val jsonObject = JSONObject(json)
        val deviceConfiguration = Framework.deviceConfiguration
        val artistProfile = ArtistProfile()
        artistProfile.id = jsonObject.getLong("id")
        artistProfile.name = jsonObject.optString("name")
        artistProfile.favorited = jsonObject.optBoolean("favorite")
        // has() only checks that the key exists, so a JSON null artKey is passed on as the text
        // "null".
        artistProfile.thumbnail = if (jsonObject.has("artKey")) DeviceConfiguration.getArtistThumbnail(jsonObject.getString("artKey")) else ""
        artistProfile.description = jsonObject.optString("bio")
        val similarArtists = ArrayList<ArtistSummary>()
        // A missing or malformed "similar" list keeps whatever was read so far.
        try {
            val similarArray = jsonObject.getJSONArray("similar")
            for (i in 0 until similarArray.length()) {
                val similarObject = similarArray.getJSONObject(i)
                val thumbnail = if (similarObject.has("artKey")) DeviceConfiguration.getArtistThumbnail(similarObject.getString("artKey")) else ""
                similarArtists.add(ArtistSummary(similarObject.getLong("id"), similarObject.optString("name"), thumbnail, businessAnalytics.createCarouselItemId()))
            }
        } catch (e: Throwable) {
        }
        artistProfile.similarArtists = similarArtists
        artistProfile.carouselId = businessAnalytics.createCarouselItemId()
        return artistProfile
    }

    // Chat assistant replies.

    fun jsonToChatSession(json: String): ChatMessage {
        // Reads the session object under data. The top message, case id and bottom message default
        // to "".
        val session = JSONObject(json).getJSONObject("data").getJSONObject("initializeHootieSession")
        return ChatMessage.ResponseMessage(session.optString("topMessage"), session.optString("caseId"), session.optString("bottomMessage"))
    }

    /**
     * The reply message comes first, followed by one title message per suggested title, in the
     * order the server sent them. A title that fails to parse is left out.
     */
    fun jsonToChatPrompt(json: String): List<ChatMessage> {
        // Reads the reply object under data. The reply's caseId and source are shared by every
        // title message built below.
        val reply = JSONObject(json).getJSONObject("data").getJSONObject("promptHootie")
        val caseId = reply.optString("caseId")
        val source = reply.optString("source")
        val messages = mutableListOf<ChatMessage>(
            ChatMessage.ResponseMessage(reply.optString("topMessage"), caseId, reply.optString("bottomMessage"))
        )
        val titles = reply.optJSONArray("titles")
        if (titles != null) {
            for (i in 0 until titles.length()) {
                try {
                    val item = titles.getJSONObject(i)
                    // Each title needs a teaser object. The title's description, the reply's
                    // source and its caseId fill getResponseTitle's messageId, timestamp and body
                    // parameters in that order.
                    messages.add(getResponseTitle(item.getJSONObject("teaser"), item.optString("description"), source, caseId))
                } catch (e: Throwable) {
                }
            }
        }
        return messages
    }

    /**
     * Requires data.titleTeasers. Each teaser needs an id, isFavorite and status, or it is
     * skipped.
     */
    fun jsonToTitleTeasers(json: String): List<RefreshableChatAttributes> {
        val teasers = JSONObject(json).getJSONObject("data").getJSONArray("titleTeasers")
        val attributes = mutableListOf<RefreshableChatAttributes>()
        for (i in 0 until teasers.length()) {
            try {
                val teaser = teasers.getJSONObject(i)
                attributes.add(getRefreshableChatAttributes(teaser, teaser.getString("id")))
            } catch (e: Throwable) {
            }
        }
        return attributes
    }

    /**
     * The single-title query does not ask for the id, so the caller passes the title id it asked
     * about.
     */
    fun jsonToTitleTeaser(json: String, titleId: String): RefreshableChatAttributes =
        getRefreshableChatAttributes(JSONObject(json).getJSONObject("data").getJSONObject("titleTeaser"), titleId)

    // The body must be a single JSON object, mapped by JSONMapperUtil.getGenre.
    fun legacyJsonToGenre(json: String): Genre = JSONMapperUtil.getGenre(JSONObject(json))

    /**
     * Requires data.popularTitles.hits. The algorithm is "" when absent.
     */
    fun jsonToHomePopularResult(json: String): HomePopularResult {
        val jsonObject = JSONObject(json).getJSONObject("data").getJSONObject("popularTitles")
        return HomePopularResult(jsonObject.optString("algorithm"), getTitleListItems(jsonObject.getJSONArray("hits")))
    }

    /**
     * id and name are required. A missing kind becomes a default Kind through getKind, and
     * isFavorited defaults to false.
     */
    fun jsonToSeries(json: String): Series {
        val seriesJSONObject = JSONObject(json).getJSONObject("data").getJSONObject("series")
        return Series(seriesJSONObject.getLong("id"), seriesJSONObject.getString("name"), getKind(seriesJSONObject.optJSONObject("kind")), seriesJSONObject.optBoolean("isFavorited"))
    }

    // The legacy REST body is a top-level JSON array of genres.
    fun legacyJsonToGenres(json: String): List<Genre> {
        // There is no per-entry catch, so one entry that fails makes the whole call throw.
        val genresJSONArray = JSONArray(json)
        return (0 until genresJSONArray.length()).map { JSONMapperUtil.getGenre(genresJSONArray.getJSONObject(it)) }
    }

    /**
     * The body must be a top-level array of numbers. A non-numeric element makes getLong throw.
     */
    fun jsonToLongList(json: String): List<Long> {
        val longsJSONArray = JSONArray(json)
        return (0 until longsJSONArray.length()).map { longsJSONArray.getLong(it) }
    }

    // The legacy borrow body lists the patron's borrowed titles under "borrowed".
    fun jsonToBorrowData(json: String): BorrowData {
        // A missing borrowed array gives an empty list. There is no per-entry catch, so a failing
        // entry makes the whole call throw.
        val borrowedJSONArray = JSONObject(json).optJSONArray("borrowed") ?: JSONArray()
        val mapper = JSONMapperUtil()
        return BorrowData().apply { borrowed = ArrayList((0 until borrowedJSONArray.length()).map { mapper.getTitle(borrowedJSONArray.getJSONObject(it)) }) }
    }

    /**
     * Requires the data.recommendedTitles array; each entry becomes a card through
     * getTitleListItems.
     */
    fun jsonToLegacyRecommendedTitles(json: String): List<TitleListItem> =
        getTitleListItems(JSONObject(json).getJSONObject("data").getJSONArray("recommendedTitles"))
}
