/*
 * Turns JSON bodies from the content service into the app's beans: title cards, borrowed titles,
 * holds, promos, series rows, libraries, bookmarks, highlights, chat title replies and small
 * summaries. Most parsers walk a JSONArray and wrap each entry in its own try/catch, so a
 * malformed entry is dropped and the others still come back. The jsonTo* entry points build a
 * JSONObject or JSONArray from the raw string, and a missing top-level path usually throws to
 * their caller. getTitleListItem is the shared filler: getTitleListItems and
 * getBundledTitleListItems create an item per hit and let it set id, kind, thumbnail, license,
 * availability, subtitle and spoken text. getSubTitles, getOverlayObject,
 * getRefreshableChatAttributes and the to* extension functions act as building blocks, and the
 * analytics service hands out carousel item ids for the cards, promos, series rows and publishers
 * built here.
 */
package com.soldavo.android.webservices

import android.graphics.Color
import androidx.compose.ui.unit.isClosedCaptionsSupported
import androidx.core.os.CancellationSignal
import coil.ImageLoaders
import coil.network.HttpException
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.Artist
import com.soldavo.android.bean.AudiobookChapter
import com.soldavo.android.bean.BorrowResponse
import com.soldavo.android.bean.BorrowedTitle
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.CircRecord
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
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.HighlightStyle
import com.soldavo.android.util.DateTime
import com.soldavo.android.util.DateUtil
import com.soldavo.android.util.UIBuilder
import com.soldavo.android.util.formatTimeForTitleDetails
import com.soldavo.android.util.i18nLabelFromLendingStatus
import com.soldavo.android.util.i18nLabelFromComicIssueNumberDescription
import com.soldavo.android.util.getAccessibilityTextForComicBrowseCard
import com.soldavo.android.util.getAccessibilityTextForNonVideoBrowseCard
import com.soldavo.android.util.getAccessibilityTextForVideoBrowseCard
import kotlin.math.getSpineIndexForCfi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no mutable state of its own. The only field is the analytics service; context, resources
 * and device configuration are looked up from Framework or App inside each call.
 */
object JSONResponseParser {
    /**
     * Fetched once, when the object is first used, and shared by every call that needs a carousel
     * item id. Title cards, promos, series rows and publishers all get their ids from this one
     * service.
     */
    val businessAnalytics: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService

    /**
     * Each aggregation is an object with a name and a buckets array of key/value objects, and each
     * becomes an Aggregation holding its Bucket list. Aggregations are kept in array order, and a
     * failure on one does not stop the loop.
     */
    fun aggregationsFromJson(aggregations: JSONArray): ArrayList<Aggregation> {
        val list: ArrayList<Aggregation> = ArrayList()

        try {
            val length = aggregations.length()
            for (i in 0 until length) {
                try {
                    val aggregationJson = aggregations.getJSONObject(i)
                    // buckets is required. The bucket loop has no catch of its own, so a missing
                    // buckets array or a bucket without key or value drops that whole aggregation,
                    // while the aggregations around it are still returned.
                    val bucketsJson = aggregationJson.getJSONArray("buckets")
                    val buckets = ArrayList<Bucket>()
                    val bucketsLength = bucketsJson.length()
                    for (j in 0 until bucketsLength) {
                        val bucketJson = bucketsJson.getJSONObject(j)
                        buckets.add(
                            Bucket(
                                key = bucketJson.getString("key"),
                                value = bucketJson.getString("value")
                            )
                        )
                    }
                    val aggregation = Aggregation(
                        name = aggregationJson.getString("name"),
                        buckets = buckets
                    )
                    list.add(aggregation)
                } catch (t: Throwable) {
                }
            }
        } catch (t: Throwable) {
        }
        return list
    }

    /**
     * Splits a duration in seconds into whole hours and leftover minutes, dropping leftover
     * seconds and any part that is zero. 5400 gives "1h 30m", 3600 gives "1h", 150 gives "2m", and
     * anything under 60 seconds gives an empty string.
     */
    fun buildBundledContentDurationLabel(seconds: Int): String {
        val hours = seconds / 3600
        // Minutes come from what is left after the whole hours. For 3725 seconds, hours is 1 and
        // minutes is (3725 - 3600) / 60 = 2, so the label is "1h 2m".
        val minutes = (seconds - hours * 3600) / 60
        var result = ""
        if (hours > 0) {
            result += (hours.toString() + "h")
        }
        if (minutes > 0) {
            // The space only separates two parts, so a label with minutes alone has no leading
            // blank.
            if (hours > 0) {
                result += " "
            }
            result += (minutes.toString() + "m")
        }
        return result
    }

    /**
     * Returns true as soon as one caption entry has cc set and a format of exactly "VTT". With no
     * captions array, or when no entry matches, the result is false.
     */
    fun bundledContentSupportsCC(bundledContent: JSONObject): Boolean {
        val captions: JSONArray
        try {
            captions = bundledContent.getJSONArray("captions")
        } catch (t: Throwable) {
            return false
        }
        val captionsLength: Int
        try {
            captionsLength = captions.length()
        } catch (t: Throwable) {
            return false
        }
        for (i in 0 until captionsLength) {
            try {
                val captionJSON = captions.getJSONObject(i)
                // The format test is case-sensitive, so "vtt" does not count. A caption object
                // lacking cc or format is skipped by the catch, and the scan continues with the
                // next entry.
                if (captionJSON.getBoolean("cc") && captionJSON.getString("format") == "VTT") {
                    return true
                }
            } catch (t: Throwable) {
            }
        }
        return false
    }

    /**
     * Builds the one-line info text for a title detail screen. Parts are chosen per kind and
     * joined by four spaces, and a separator is added only once something precedes it, so the line
     * never starts with a gap. For example, an audiobook with year 2018, no seconds, label
     * "English" and not abridged gives "2018    ENGLISH    " followed by the unabridged label.
     */
    fun generateTitleInfo(title: Title): String {
        var result = ""
        when (title.kindName) {
            KindName.AUDIOBOOK -> {
                // year is compared after toInt, so only a positive year is shown and 0 means no
                // year.
                if (title.year.toInt() > 0) {
                    result += title.year
                }
                if (title.seconds.toInt() > 0) {
                    if (result.isNotBlank()) {
                        result += "    "
                    }
                    result += formatTimeForTitleDetails(title.seconds.toInt())
                }
                // A blank label adds nothing. The label is upper-cased with the default locale, so
                // "English" is shown as "ENGLISH".
                title.language?.label?.let { label ->
                    if (label.isNotBlank()) {
                        if (result.isNotBlank()) {
                            result += "    "
                        }
                        result += label.uppercase(Locale.getDefault())
                    }
                }
                // Audiobooks always end with the abridged or unabridged label, so this separator
                // is skipped only when nothing came before it.
                if (result.isNotBlank()) {
                    result += "    "
                }
                if (title.isAbridged) {
                    result += Framework.getString(R.string.abridged_label)
                } else {
                    result += Framework.getString(R.string.unabridged_label)
                }
            }

            // Comic info opens with the first content's subtitle. The whole branch sits in one
            // try, so a title with no contents fails at the first line and yields an empty info
            // line.
            KindName.COMIC -> {
                try {
                    val content = title.contents[0]
                    content.subtitle.let { subtitle ->
                        if (subtitle.isNotBlank()) {
                            result += content.subtitle
                        }
                    }
                    if (title.year.toInt() > 0) {
                        if (result.isNotBlank()) {
                            result += "    "
                        }
                        result += title.year
                    }
                    if (title.pages.toInt() > 0) {
                        if (result.isNotBlank()) {
                            result += "    "
                        }
                        // Page count is written as the number, a space and the pages label
                        // upper-cased. For example, 48 pages gives "48 " followed by the label.
                        result += (title.pages.toString() + " " + Framework.getString(R.string.pages_label).uppercase(Locale.getDefault()))
                    }
                    title.language?.label?.let { label ->
                        if (label.isNotBlank()) {
                            if (result.isNotBlank()) {
                                result += "    "
                            }
                            result += label.uppercase(Locale.getDefault())
                        }
                    }
                } catch (t: Throwable) {
                }
            }

            // Ebooks show year, pages and language. The abridged label appears only when
            // isAbridged is true, and an unabridged ebook gets no label at all.
            KindName.EBOOK -> {
                if (title.year.toInt() > 0) {
                    result += title.year
                }
                if (title.pages.toInt() > 0) {
                    if (result.isNotBlank()) {
                        result += "    "
                    }
                    result += (title.pages.toString() + " " + Framework.getString(R.string.pages_label).uppercase(Locale.getDefault()))
                }
                title.language?.label?.let { label ->
                    if (label.isNotBlank()) {
                        if (result.isNotBlank()) {
                            result += "    "
                        }
                        result += label.uppercase(Locale.getDefault())
                    }
                }
                if (title.isAbridged) {
                    if (result.isNotBlank()) {
                        result += "    "
                    }
                    result += Framework.getString(R.string.abridged_label)
                }
            }

            // Television lists rating, year, running time and language, and then CC when the first
            // content's subtitles allow it.
            KindName.TELEVISION -> {
                if (title.rating.isNotBlank()) {
                    result += title.rating
                }
                if (title.year.toInt() > 0) {
                    if (result.isNotBlank()) {
                        result += "    "
                    }
                    result += title.year
                }
                if (title.seconds.toInt() > 0) {
                    if (result.isNotBlank()) {
                        result += "    "
                    }
                    result += formatTimeForTitleDetails(title.seconds.toInt())
                }
                title.language?.label?.let { label ->
                    if (label.isNotBlank()) {
                        if (result.isNotBlank()) {
                            result += "    "
                        }
                        result += label.uppercase(Locale.getDefault())
                    }
                }
                // CC is judged from the first content's subtitles. A title without contents throws
                // here, and the catch leaves the line without a CC part.
                try {
                    val content = title.contents[0]
                    val caption = content.subtitles
                    if (caption.isClosedCaptionsSupported()) {
                        if (result.isNotBlank()) {
                            result += "    "
                        }
                        result += "CC"
                    }
                } catch (t: Throwable) {
                }
            }

            // Music shows only year and language.
            KindName.MUSIC -> {
                if (title.year.toInt() > 0) {
                    result += title.year.toString()
                }
                title.language?.label?.let { label ->
                    if (label.isNotBlank()) {
                        if (result.isNotBlank()) {
                            result += "    "
                        }
                        result += label.uppercase(Locale.getDefault())
                    }
                }
            }

            // Movies show rating, year and language, with no running time or CC part.
            KindName.MOVIE -> {
                if (title.rating.isNotBlank()) {
                    result += title.rating
                }
                if (title.year.toInt() > 0) {
                    if (result.isNotBlank()) {
                        result += "    "
                    }
                    result += title.year
                }
                title.language?.label?.let { label ->
                    if (label.isNotBlank()) {
                        if (result.isNotBlank()) {
                            result += "    "
                        }
                        result += label.uppercase(Locale.getDefault())
                    }
                }
            }

            KindName.BINGEPASS, KindName.UNKNOWN -> {
                // Nothing to do, doesn't need either header or info
            }

            else -> {
                throw HttpException()
            }
        }
        return result
    }

    /**
     * Joins every ancestor name and then the entry's own name with " / ", in array order. For
     * example, ancestors A and B with name C give "A / B / C". An empty array returns just the
     * name, and an ancestor without a name makes the whole result an empty string.
     */
    fun getAncestorNames(ancestors: JSONArray, name: String): String {
        try {
            val result = StringBuilder()
            val length = ancestors.length()
            for (i in 0 until length) {
                // Each ancestor is followed by " / ", so the entry's own name closes the path
                // without a trailing separator.
                result.append(ancestors.getJSONObject(i).getString("name") + " / ")
            }
            return result.append(name).toString()
        } catch (t: Throwable) {
        }
        return ""
    }

    /**
     * Maps one currently-borrowed entry to BorrowedTitle. id and the kind object with both id and
     * name are required, and the call throws when any of them is missing. Every other field falls
     * back through opt reads to 0, false, an empty string or an empty list. Bundled content,
     * episodes and tracks are collected entry by entry, so a bad entry is skipped rather than
     * failing the title.
     */
    fun getBorrowedTitle(borrowJson: JSONObject): BorrowedTitle {
        // A missing circulation object gives null. A present one that toCirculation cannot read
        // also gives null, because toCirculation returns null on failure.
        val circulation = borrowJson.optJSONObject("circulation")?.toCirculation()
        // Only the numeric id of each bundled entry is kept. Entries without an id are skipped,
        // and no bundledContent array gives an empty list.
        val bundledTitleTitleIds: List<Long> = try {
            val bundledContentArray = borrowJson.getJSONArray("bundledContent")
            ArrayList<Long>().apply {
                val length = bundledContentArray.length()
                for (i in 0 until length) {
                    try {
                        add(bundledContentArray.getJSONObject(i).getLong("id"))
                    } catch (_: Throwable) {}
                }
            }
        } catch(_: Throwable) { emptyList() }
        // kind.name goes through KindName.fromString. The same kind object must also carry an id
        // for kindId below.
        val kindName: KindName = KindName.fromString(borrowJson.getJSONObject("kind").getString("name"))
        // Null when the entry has no overlay object.
        val overlay: Overlay? = getOverlayObject(borrowJson.optJSONObject("overlay"))

        // id and titleId both come from the entry's "id" field. percentComplete comes from the
        // nested playbackPosition object and is 0 without it. isTraditionalManga needs all three
        // of a COMIC kind, manga true and traditionalManga true.
        return BorrowedTitle(
            id = borrowJson.getLong("id"),
            titleId = borrowJson.getLong("id"),
            kind = kindName,
            kindId = borrowJson.getJSONObject("kind").getLong("id"),
            circulation = circulation,
            mediaKey = borrowJson.optNonNullString("mediaKey"),
            artKey = borrowJson.optNonNullString("artKey"),
            title = borrowJson.optNonNullString("title"),
            primaryArtists = borrowJson.optJSONObject("primaryArtist")?.optNonNullString("name") ?: "",
            issueNumberDescription = borrowJson.optNonNullString("issueNumberDescription"),
            demo = borrowJson.optBoolean("demo"),
            mediaType = MediaType.fromString(borrowJson.optNonNullString("mediaType")),
            fixedLayout = borrowJson.optBoolean("fixedLayout"),
            readAlong = borrowJson.optBoolean("readAlong"),
            parentalAdvisory = borrowJson.optBoolean("parentalAdvisory"),
            childrens = borrowJson.optBoolean("childrens"),
            licenseType = LicenseType.fromString(borrowJson.optString("licenseType")),
            status = LendingStatus.fromString(borrowJson.optString("status")),
            percentComplete = borrowJson.optJSONObject("playbackPosition")?.optInt("percentComplete") ?: 0,
            seconds = borrowJson.optInt("seconds"),
            year = borrowJson.optInt("year"),
            isInternalBingePass = borrowJson.optString("bingePassType") == "INTERNAL",
            chapters = borrowJson.optJSONArray("chapters")?.toAudiobookChapters() ?: emptyList(),
            tracks = borrowJson.optJSONArray("tracks")?.let { getTracks(it) } ?: emptyList(),
            episodes = borrowJson.optJSONArray("episodes")?.let { episodes ->
                ArrayList<Episode>().apply {
                    // Episodes are parsed one by one with toEpisode, which needs id and mediaKey.
                    // An episode lacking either is skipped and the others are kept.
                    val length = episodes.length()
                    for (i in 0 until length) {
                        try {
                            add(episodes.getJSONObject(i).toEpisode())
                        } catch (_: Throwable) {}
                    }
                }
            } ?: emptyList(),
            bundledContentTitleIds = bundledTitleTitleIds,
            isTraditionalManga = kindName == KindName.COMIC && borrowJson.optBoolean("manga") && borrowJson.optBoolean("traditionalManga"),
            overlay = overlay
        )
    }

    /**
     * Builds cards for the titles bundled inside another title. For each entry, the kind object is
     * required, getSubTitles gives the two subtitle lines, and BundledTitleListItem is created
     * with series, manga, synopsis and playback data. getTitleListItem then fills the common card
     * fields on the same object. A null array or a setup failure returns an empty list, and a
     * failing entry is skipped.
     */
    fun getBundledTitleListItems(bundledTitles: JSONArray?): ArrayList<TitleListItem> {
        val result = ArrayList<TitleListItem>()
        if (bundledTitles != null) {
            try {
                val app = Framework.getApplicationContext()
                val deviceConfiguration = Framework.getDeviceConfiguration()
                // Shared by all entries and passed to getTitleListItem, which uses it to format a
                // comic's release date in the default locale.
                val sdf = SimpleDateFormat("M/d/yyyy", Locale.getDefault())

                // Resource strings are read once before the loop, not once per entry.
                val comicIssueNumberPrefix = app.getString(R.string.comic_issue_number_prefix)
                val episodeLabel = app.getString(R.string.episode_label)

                val length = bundledTitles.length()
                for (i in 0 until length) {
                    try {
                        val bundledTitleJSON = bundledTitles.getJSONObject(i)
                        val bundledContentObj = bundledTitleJSON.getJSONObject("kind")
                        val seriesJson = bundledTitleJSON.optJSONObject("series")
                        val kindName = KindName.fromString(bundledContentObj.getString("name"))
                        // Two subtitle lines chosen by kind. getSubTitles leaves a line empty when
                        // the data for it is missing.
                        val subTitles = getSubTitles(bundledTitleJSON, kindName, comicIssueNumberPrefix)
                        val playbackPosition = bundledTitleJSON.optJSONObject("playbackPosition")

                        // Positional arguments: id, kind name as text, series number label, series
                        // name (empty without a series object), the two subtitle lines, the manga
                        // flags, synopsis, percent complete (0 without playbackPosition), and the
                        // last-played message built from playbackPosition.lastPlayed. The last one
                        // receives null when there is no playbackPosition.
                        val titleListItem = BundledTitleListItem(
                            bundledTitleJSON.optLong("id"),
                            bundledContentObj.optString("name"),
                            bundledTitleJSON.optNonNullString("seriesNumberLabel"),
                            seriesJson?.optNonNullString("name") ?: "",
                            subTitles.subTitle1,
                            subTitles.subTitle2,
                            bundledTitleJSON.optBoolean("manga"),
                            bundledTitleJSON.optBoolean("traditionalManga"),
                            bundledTitleJSON.optNonNullString("synopsis"),
                            playbackPosition?.optInt("percentComplete") ?: 0,
                            DateUtil.getBundledContentLastPlayedMessage(playbackPosition?.optNonNullString("lastPlayed")),
                        )

                        val overlay = getOverlayObject(bundledTitleJSON.optJSONObject("overlay"))
                        titleListItem.overlay = overlay

                        // Fills id, title, kind, thumbnail, license, availability text, overlay,
                        // subtitle and spoken description on the same item. The final true asks
                        // for the spoken description to be built.
                        getTitleListItem(
                            titleListItem,
                            bundledTitleJSON,
                            deviceConfiguration,
                            app,
                            sdf,
                            comicIssueNumberPrefix,
                            true
                        )

                        // Runs after getTitleListItem so it can replace the subtitle that method
                        // set. A TV entry with a nonzero episode number shows the episode label
                        // and the number, so episode 4 gives the label followed by " 4".
                        if (titleListItem.kindName == KindName.TELEVISION) {
                            val episode = bundledTitleJSON.optInt("episode")
                            if (episode != 0) {
                                titleListItem.subtitle = "$episodeLabel $episode"
                            }
                        }

                        result.add(titleListItem)
                    } catch (t: Throwable) {}
                }
            } catch (t: Throwable) {}
        } else {
            try {
                throw Exception()
            } catch (t: Throwable) {}
        }
        return result
    }

    /**
     * Each genre needs id, name, kind.id and isParent, or it is skipped. Without ancestors,
     * labelWithAncestorNames is the plain label; otherwise it is the " / " path from
     * getAncestorNames.
     */
    fun getGenreList(genreJson: JSONArray): ArrayList<Genre> {
        val genres = ArrayList<Genre>()
        val length = genreJson.length()
        for (i in 0 until length) {
            try {
                val obj = genreJson.getJSONObject(i)
                val genre = Genre()
                genre.id = obj.getLong("id")
                genre.label = obj.getString("name")
                genre.kindId = obj.getJSONObject("kind").getLong("id")
                genre.isParent = obj.getBoolean("isParent")
                // has() only checks that the key exists. An ancestors value that is not an array
                // makes getJSONArray throw, and the genre is skipped.
                genre.labelWithAncestorNames = if (obj.has("ancestors")) {
                    val ancestors = obj.getJSONArray("ancestors")
                    getAncestorNames(ancestors, genre.label)
                } else {
                    genre.label
                }

                genres.add(genre)
            } catch (t: Throwable) {}
        }
        return genres
    }

    /**
     * Builds a hold card with a status-specific message line and a spoken description. The
     * description starts with title, artist and singular kind label, then adds the status label
     * and a date or position text. holdDueDateFormat shapes the visible message and
     * expirationDateFormat the spoken one; jsonToHoldListItemList passes MM/dd and MMMM d. An
     * absent or unmatched status fails in HoldStatus.valueOf, and the caller drops the entry.
     */
    fun getHoldListItem(hold: JSONObject, holdDueDateFormat: SimpleDateFormat, expirationDateFormat: SimpleDateFormat): HoldListItem {
        ImageLoaders.getInstance()

        val status = HoldStatus.valueOf(hold.optString("status"))
        val title = hold.optString("title")
        val artistName = hold.optString("artistName")
        val kindName = KindName.fromString(hold.optString("kindName"))

        var holdExpirationDate = ""
        var holdPosition = 0
        // The spoken text starts as "title. artist. kind. ", and each status branch appends its
        // own label and detail after it.
        var accessibilityContentDescription = "$title. $artistName. ${kindName.getLabel(App.instance, 1)}. "

        when (status) {
            HoldStatus.APPROVED -> {
                // Approved and denied requests are dated by the record's updated time, and
                // requested ones below use inserted. A missing time reads as 0, so the epoch is
                // formatted.
                val holdExpiration = hold.optLong("updated")
                val date = Date(holdExpiration)
                holdExpirationDate = App.instance.getString(R.string.title_request_approved_date_message, holdDueDateFormat.format(date))
                accessibilityContentDescription += (App.instance.getString(R.string.approved_availability_content_description) + ". " + App.instance.getString(R.string.title_request_approved_date_message, expirationDateFormat.format(date)))
            }
            HoldStatus.DENIED -> {
                val holdExpiration = hold.optLong("updated")
                val date = Date(holdExpiration)
                holdExpirationDate = App.instance.getString(R.string.title_request_denied_date_message, holdDueDateFormat.format(date))
                accessibilityContentDescription += (App.instance.getString(R.string.denied_availability_content_description) + ". " + App.instance.getString(R.string.title_request_denied_date_message, expirationDateFormat.format(date)))
            }
            HoldStatus.REQUESTED -> {
                val holdCreationDate = hold.optLong("inserted")
                val date = Date(holdCreationDate)
                holdExpirationDate = App.instance.getString(R.string.title_requested_date_message, holdDueDateFormat.format(date))
                accessibilityContentDescription += (App.instance.getString(R.string.requested_availability_content_description) + ". " + App.instance.getString(R.string.title_requested_date_message, expirationDateFormat.format(date)))
            }
            HoldStatus.RESERVED -> {
                // Reserved holds show the reserveUntil time through getReservedHoldCardMessage.
                // Snoozed and suspended holds below pass their own until-times to a shared message
                // helper.
                val reserveUntil = hold.optLong("reserveUntil")
                holdExpirationDate = DateUtil.getReservedHoldCardMessage(reserveUntil, false)
                accessibilityContentDescription += (App.instance.getString(R.string.reserved_availability_content_description) + ". " + holdExpirationDate)
            }
            HoldStatus.SNOOZED -> {
                val snoozeUntil = hold.optLong("snoozeUntil")
                holdExpirationDate = DateUtil.getSnoozedAndSuspendedHoldMessage(snoozeUntil)
                accessibilityContentDescription += (App.instance.getString(R.string.snoozed_availability_content_description) + ". " + holdExpirationDate)
            }
            HoldStatus.SUSPENDED -> {
                val suspendUntil = hold.optLong("suspendUntil")
                holdExpirationDate = DateUtil.getSnoozedAndSuspendedHoldMessage(suspendUntil)
                accessibilityContentDescription += (App.instance.getString(R.string.suspended_availability_content_description) + ". " + holdExpirationDate)
            }
            HoldStatus.WAITING -> {
                val position = hold.optInt("position")
                val positionPerCopy = hold.optInt("positionPerCopy")
                val isZombie = hold.optBoolean("zombie")
                // A zombie hold reports its overall position, while other holds report the
                // position per copy. Both raw numbers still go to createHoldPositionString, which
                // builds the message.
                holdPosition = if (isZombie) position else positionPerCopy
                holdExpirationDate = UIBuilder.createHoldPositionString(App.instance, isZombie, position, positionPerCopy)
                accessibilityContentDescription += (App.instance.getString(R.string.held_availability_content_description) + ". " + holdExpirationDate)
            }
            else -> {}
        }

        val id = hold.optString("id")
        val image = App.instance.deviceConfiguration.getThumbnail(hold.optString("artKey"))
        val titleId = hold.optLong("titleId")

        // Positional: id, title, artist, kind, thumbnail, titleId, message line, status, spoken
        // description and waiting position. The waiting position stays 0 unless the status is
        // WAITING.
        return HoldListItem(id, title, artistName, kindName, image, titleId, holdExpirationDate, status, accessibilityContentDescription, holdPosition)
    }

    /**
     * A null argument makes the !! throw, and the catch turns that into a default Kind. A present
     * object fills id, name, plural, singular and enabled, with opt defaults of 0, "" and false
     * for missing keys.
     */
    fun getKind(kindJson: JSONObject?): Kind {
        return try {
            val kind = Kind()
            kind.id = kindJson!!.optLong("id")
            kind.name = kindJson.optString("name")
            kind.plural = kindJson.optString("plural")
            kind.singular = kindJson.optString("singular")
            kind.isEnabled = kindJson.optBoolean("enabled")
            kind
        } catch (t: Throwable) {
            Kind()
        }

    }

    /**
     * Copies the library fields that Library stores, using opt reads throughout, so no key is
     * required.
     */
    fun getLibrary(libraryJson: JSONObject): Library {
        val library = Library()

        // id defaults to -1 when absent.
        library.id = libraryJson.optLong("id", -1)
        library.name = libraryJson.optString("name")
        libraryJson.optBoolean("enabled")
        library.country = libraryJson.optString("country")
        library.city = libraryJson.optString("city")
        library.state = libraryJson.optString("state")
        libraryJson.optBoolean("demo")
        libraryJson.optInt("circsPerPatronMonth")
        libraryJson.optString("supportPhone")
        libraryJson.optString("supportEmail")
        // pinRequired defaults to true, so a record without the key is treated as needing a PIN.
        library.isPinRequired = libraryJson.optBoolean("pinRequired", true)
        library.isProvisional = libraryJson.optBoolean("provisionalSignupAllowed")
        library.provisionalStart = libraryJson.optLong("provisionalRegisterStart")
        library.provisionalEnd = libraryJson.optLong("provisionalRegisterEnd")
        libraryJson.optBoolean("requiresIPAuthentication")
        library.registrationMessage = libraryJson.optString("registrationMessage")
        library.libraryCardUrl = libraryJson.optString("libraryCardUrl")
        libraryJson.optBoolean("enablePpu")
        libraryJson.optBoolean("enableEst")
        libraryJson.optBoolean("enableHolds")
        libraryJson.optBoolean("enableTitleRequests")
        library.isAutoBorrowsAllowed = libraryJson.optBoolean("enableAutoLend")
        libraryJson.optInt("holdReservationHours")
        libraryJson.optInt("maxConcurrentEstCircs")
        try {
            when (libraryJson.optNonNullString("defaultAvailabilityFilter").uppercase(Locale.getDefault())) {
                "ALL_TITLES_IN_HOOPLA" -> {
                }
                else -> {
                    throw Exception()
                }
            }
        } catch (t: Throwable) {
        }
        return library
    }

    /**
     * Returns null when the title has no overlay. The label is the overlay's name, with a literal
     * "null" turned into an empty string.
     */
    fun getOverlayObject(overlayJson: JSONObject?): Overlay? {
        if (overlayJson == null) {
            return null
        }

        val backgroundColor = try {
            // The server sends colors as hex without the '#', which is added before parsing, so
            // "FF8800" becomes "#FF8800". A missing or unparsable value falls back to the app's
            // primary color resource.
            Color.parseColor("#${overlayJson.getString("backColor")}")
        } catch (t: Throwable) {
            Framework.getApplicationContext().getColor(R.color.primary_color)
        }

        // A missing or unparsable text color falls back to white.
        val textColor = try {
            Color.parseColor("#${overlayJson.getString("foreColor")}")
        } catch (t: Throwable) {
            Color.WHITE
        }

        return Overlay(
            text = overlayJson.optNonNullString("name"),
            backgroundColor = backgroundColor,
            textColor = textColor
        )
    }

    /**
     * Reads the post-play content with opt reads, so missing fields become 0, "" or false. A
     * missing kind object gives a default Kind through getKind.
     */
    fun getPostPlayContent(postPlayContentObject: JSONObject): PostPlayContent {
        return try {
            PostPlayContent(
                contentId = postPlayContentObject.optLong("contentId"),
                artKey = postPlayContentObject.optString("artKey"),
                issueNumberDescription = postPlayContentObject.optString("issueNumberDescription"),
                kind = getKind(postPlayContentObject.optJSONObject("kind")),
                isParentalAdvisory = postPlayContentObject.optBoolean("parentalAdvisory"),
                primaryArtist = try {
                    // With no primaryArtist object, the !! throws and the catch returns an empty
                    // Artist. When the object is present, only its name is copied onto the Artist.
                    val artistJSON = postPlayContentObject.optJSONObject("primaryArtist")!!
                    val artist = Artist()
                    artistJSON.optLong("id")
                    artist.name = artistJSON.optString("name")
                    artistJSON.optString("bio")
                    artistJSON.optString("artKey")
                    artist
                } catch (t: Throwable) {
                    Artist()
                },
                title = postPlayContentObject.optString("title"),
                titleId = postPlayContentObject.optLong("titleId")
            )
        } catch (t: Throwable) {
            // Fallback with zero ids, empty strings, a default Kind and an empty Artist, used if
            // building the object throws.
            PostPlayContent(0L, "", "", Kind(), false, Artist(), "", 0L)
        }
    }

    /**
     * Turns promo entries into Promo objects. target and image are required, and target is
     * upper-cased and matched against PromoType, with anything unmatched becoming UNKNOWN. A
     * failing entry is skipped while the rest are kept.
     */
    fun getPromoList(promoListJSON: JSONArray): List<Promo> {
        val promoList = ArrayList<Promo>()
        try {
            ImageLoaders.getInstance()
            val deviceConfiguration = App.instance.deviceConfiguration
            val length = promoListJSON.length()
            for (i in 0 until length) {
                try {
                    val promo = promoListJSON.getJSONObject(i)
                    var overlayText = promo.optNonNullString("overlayText")
                    val overlayColor = promo.optNonNullString("overlayColor")
                    val target = promo.getString("target")
                    val type = try {
                        PromoType.valueOf(target.uppercase(Locale.getDefault()))
                    } catch (t: Throwable) {
                        PromoType.UNKNOWN
                    }
                    // EXTERNAL promos keep -1 as the numeric id and store targetId as text for the
                    // link. Every other type needs a numeric targetId, or the entry is skipped.
                    val id = if (type != PromoType.EXTERNAL) {
                        promo.getLong("targetId")
                    } else {
                        -1L
                    }
                    val image = promo.getString("image")

                    // The image URL is the image name plus ".jpg" under the promo image host. A
                    // "/low" path segment is inserted when the device configuration's
                    // mCancelInProgress flag is set.
                    val imageUrl =
                        if (deviceConfiguration.mCancelInProgress) {
                            "https://promo-images.media.example/low/$image.jpg"
                        } else {
                            "https://promo-images.media.example/$image.jpg"
                        }
                    // An overlay text made only of whitespace is stored as an empty string.
                    if (overlayText.isBlank()) {
                        overlayText = ""
                    }

                    // Each promo gets its own carousel item id. The external link field is filled
                    // only for EXTERNAL targets and is empty otherwise.
                    promoList.add(
                        Promo(
                            id,
                            type,
                            imageUrl,
                            overlayText,
                            overlayColor,
                            businessAnalytics.createCarouselItemId(),
                            if (type == PromoType.EXTERNAL) promo.getString("targetId") else ""
                        )
                    )
                } catch (t: Throwable) {}
            }
            return promoList
        } catch (t: Throwable) {
        }
        // Reached only when something outside the per-entry catch fails, such as reading the
        // device configuration. It returns an empty list rather than a partial one.
        return emptyList()
    }

    /**
     * Collects the parts of a chat title card that can change after the message is shown: rating,
     * hold state, lending status, favorite flag, episodes and progress. isFavorite and status are
     * required. Without a hold object, every hold field falls back to false, null or 0.
     */
    fun getRefreshableChatAttributes(json: JSONObject, id: String): RefreshableChatAttributes {
        val holdJson = json.optJSONObject("hold")
        val ratingJson = json.optJSONObject("titleRating")

        // Any failure, including a missing titleRating object or a missing weightedAverage, leaves
        // the average at 0.
        val rating = try {
            ratingJson.getString("weightedAverage").toFloat()
        } catch (t: Throwable) {
            0f
        }
        val episodes = json.optJSONArray("episodes")
        val playbackPositionJson = json.optJSONObject("playbackPosition")
        // reserveUntil is parsed as RFC 3339. Any failure, including no hold object, gives a null
        // expiration.
        val holdExpiration: Date? = try {
            Date((DateTime.parseRfc3339(holdJson?.optString("reserveUntil")).value))
        } catch (t: Throwable) {
            null
        }
        val totalRatings = ratingJson?.optInt("totalCount", 0) ?: 0
        // inZombieHoldPool only records that a hold object exists. The hold's own zombie flag goes
        // into isZombie.
        val inZombieHoldPool = holdJson != null
        // A hold object must carry a status that HoldStatus.valueOf accepts. optString returns ""
        // for a missing status, and valueOf then throws out of this method.
        val holdStatus = holdJson?.optString("status")?.let { HoldStatus.valueOf(it) }
        val holdPositon = holdJson?.optInt("position") ?: 0
        val holdPositionPerCopy = holdJson?.optInt("positionPerCopy", 0) ?: 0
        val isZombie = holdJson?.optBoolean("zombie", false) ?: false
        // Both dates are passed to parseRfc3339MonthDate, which receives null when there is no
        // hold object.
        val lastCheckOut = DateTime.parseRfc3339MonthDate(holdJson?.optString("requestStart"))
        val lastCheckIn = DateTime.parseRfc3339MonthDate(holdJson?.optString("requestEnd"))
        // isFavorite and status have no defaults, so a teaser missing either makes the whole call
        // throw.
        val isFavorite = json.getBoolean("isFavorite")
        val status = LendingStatus.fromString(json.getString("status"))

        val promptEpisodes: MutableList<PromptEpisode> = mutableListOf()
        if (episodes != null) {
            val size = episodes.length()
            for (i in 0 until size) {
                try {
                    val episodeJson = episodes.getJSONObject(i)
                    // An episode needs an id, or it is skipped. The season defaults to 1, and
                    // license type and title default to empty strings.
                    promptEpisodes.add(PromptEpisode(
                        id = episodeJson.getString("id"),
                        licenseType = episodeJson.optString("licenseType", ""),
                        season = episodeJson.optInt("seasonNumber", 1),
                        status = LendingStatus.fromString(episodeJson.optString("status")),
                        name = episodeJson.optString("title", "")
                    ))
                } catch (t: Throwable) {}
            }
        }

        // Pool sizes and percent complete default to 0 when absent.
        val totalHoldsInZombiePool = json.optInt("zombieHolds", 0)
        val totalHoldsInCopyPool = json.optInt("holdsPerCopy", 0)
        val pausePosition = playbackPositionJson?.optInt("percentComplete",0) ?: 0


        // Arguments are positional and must follow the constructor's parameter order. The
        // copy-pool count comes before the check-out dates, and the zombie-pool count comes last.
        return RefreshableChatAttributes(
            id,
            totalRatings,
            rating,
            inZombieHoldPool,
            holdStatus,
            holdPositon,
            holdPositionPerCopy,
            isZombie,
            isFavorite,
            status,
            promptEpisodes,
            pausePosition,
            totalHoldsInCopyPool,
            lastCheckOut,
            lastCheckIn,
            holdExpiration,
            totalHoldsInZombiePool,
        )
    }

    /**
     * Builds a chat reply card for one title. id, artKey, title, licenseType and the kind's id,
     * isEnabled, name, plural and singular are all required, as is name when a primaryArtist
     * object exists. A missing one throws to the caller.
     */
    fun getResponseTitle(responseTitleJson: JSONObject, messageId: String, title: String, subtitle: String): ChatMessage.ResponseTitle {
        val kind = responseTitleJson.getJSONObject("kind")
        val primaryArtist = responseTitleJson.optJSONObject("primaryArtist")

        val id = responseTitleJson.getString("id")
        // mediaKey is filled from the artKey field.
        val mediaKey = responseTitleJson.getString("artKey")
        val titleTitle = responseTitleJson.getString("title")
        val kindId = kind.getString("id")
        val kindIsEnabled = kind.getBoolean("isEnabled")
        val kindName = kind.getString("name")
        val kindPlural = kind.getString("plural")
        val kindSingular = kind.getString("singular")
        val primaryArtistName = primaryArtist?.getString("name") ?: ""
        val licenseType = LicenseType.fromString(responseTitleJson.getString("licenseType"))
        // Only the exact text INTERNAL marks an internal binge pass. An absent value or a literal
        // null gives false.
        val isInternalBingepass = responseTitleJson.optNonNullString("bingePassType") == "INTERNAL"
        val lendingMessage = responseTitleJson.optNonNullString("lendingMessage")
        val overlay = getOverlayObject(responseTitleJson.optJSONObject("overlay"))

        // Hold, rating and availability details come from the same object through
        // getRefreshableChatAttributes, so its required isFavorite and status keys apply here too.
        val refreshableChatAttributes = getRefreshableChatAttributes(responseTitleJson, id)


        // The timestamp is the device clock at parse time, not a value from the server.
        return ChatMessage.ResponseTitle(
            messageId = messageId,
            timestamp = System.currentTimeMillis(),
            title = title,
            mediaKey = mediaKey,
            name = titleTitle,
            id = id,
            subtitle = subtitle,
            kindId = kindId,
            kindIsEnabled = kindIsEnabled,
            kindName = kindName,
            kindPlural = kindPlural,
            kindSingular = kindSingular,
            primaryArtistName = primaryArtistName,
            licenseType = licenseType,
            overlay = overlay,
            isInternalBingePass = isInternalBingepass,
            lendingMessage = lendingMessage,
            refreshableChatAttributes = refreshableChatAttributes,
        )
    }

    /**
     * Converts each series object with toSeriesListItem, which needs id and name. Failing entries
     * are skipped, and the others keep their array order.
     */
    fun getSeriesListItemList(json: JSONArray): ArrayList<SeriesListItem> {
        val list = ArrayList<SeriesListItem>()
        val app = Framework.getApplicationContext()
        val deviceConfiguration = Framework.getDeviceConfiguration()

        val length = json.length()
        for (i in 0 until length) {
            try {
                val seriesListItemJson = json.getJSONObject(i)
                list.add(seriesListItemJson.toSeriesListItem(app, deviceConfiguration))
            } catch (t: Throwable) {}
        }

        return list
    }

    /**
     * Joins artist names with ", ", so two artists give "A, B". A null array makes the !! throw,
     * and the method returns "".
     */
    fun getSeriesTitleArtists(artists: JSONArray?): String {
        return try {
            val artistsString = StringBuilder()
            val len = artists!!.length()

            for (i in 0 until len) {
                val artist = artists.getJSONObject(i)

                // The comma is added only after non-blank text, so blank names at the start do not
                // open the string with a separator.
                if (!artistsString.isBlank()) {
                    artistsString.append(", ")
                }

                artistsString.append(artist.optString("name"))
            }

            return artistsString.toString()
        } catch (t: Throwable) {
            ""
        }
    }

    /**
     * Builds a series list row and its spoken description. feedContent maps title ids to counts,
     * and any count above 0 marks the row as a feed item. An id missing from the map counts as 0.
     */
    fun getSeriesTitleListItem(item: JSONObject, feedContent: Map<Long, Int>): SeriesTitleListItem {
        ImageLoaders.getInstance()
        val deviceConfiguration = App.instance.deviceConfiguration

        val id = item.optLong("id", -1)
        val isFeedItem = feedContent[id] ?: 0
        val title = item.optString("title")
        val subtitle = item.optNonNullString("subtitle")
        val format = item.optNonNullString("seriesNumber")
        val artKey = item.optString("artKey")
        val isZombieHold = item.optJSONObject("hold")?.optBoolean("zombie") ?: false
        // A hold object must carry a status that HoldStatus.valueOf accepts. An empty status
        // string makes valueOf throw out of this method.
        val holdStatus = item.optJSONObject("hold")?.optString("status")?.let { HoldStatus.valueOf(it) }
        val availabilityText = LendingStatus.fromString(item.optString("status"))
        // Author names are wrapped in the series artist label only when at least one name exists;
        // readers below work the same way with the read-by label.
        val artist = getSeriesTitleArtists(item.optJSONArray("authors")).let { artists ->
            if (artists.isBlank()) {
                ""
            } else {
                Framework.getString(R.string.series_artist_label, artists)
            }
        }
        val reader = getSeriesTitleArtists(item.optJSONArray("readers")).let { artists ->
            if (artists.isBlank()) {
                ""
            } else {
                Framework.getString(R.string.read_by_label, artists)
            }
        }
        val titleRating = item.optJSONObject("titleRating")
        val licenseType = LicenseType.fromString(item.optString("licenseType"))
        val patronRating = item.optJSONObject("patronRating")?.optInt("stars", 0)?.toFloat() ?: 0f
        // Without titleRating the average is 0. When titleRating exists but lacks weightedAverage,
        // optDouble gives NaN, which stays NaN after toFloat, so every rating comparison below is
        // false and no rating sentence is added.
        val avgRating = titleRating?.optDouble("weightedAverage")?.toFloat() ?: 0f
        val totalRatings = titleRating?.optInt("totalCount") ?: 0
        val totalHoldsInZombiePool = item.optInt("zombieHoldCount")
        val totalHoldsInCopyPool = item.optInt("holdsPerCopy")
        // Falls back to EBOOK only when fromString returns null.
        val kindName = KindName.fromString(item.optJSONObject("kind")?.optString("name")) ?: KindName.EBOOK
        val overlay = getOverlayObject(item.optJSONObject("overlay"))

        // lastBorrowed is parsed as RFC 3339 and shown as MM/dd/yy in the default locale inside
        // the last-borrowed label. Any failure leaves the text empty.
        val lastCheckout = try {
            val lastBorrowedFormat = SimpleDateFormat("MM/dd/yy")
            val lastBorrowed = DateTime.parseRfc3339(item.optString("lastBorrowed")).value
            Framework.getString(R.string.last_borrowed_label, lastBorrowedFormat.format(Date(lastBorrowed)))
        } catch(_: Throwable) {
            ""
        }

        return SeriesTitleListItem(
            id = id,
            name = title,
            subtitle = subtitle,
            format = format,
            thumbnail = if (artKey.isBlank()) {
                // A blank artKey gives no thumbnail.
                null
            } else {
                deviceConfiguration.getThumbnail(artKey)
            },
            isDemo = item.optBoolean("demo"),
            licenseType = licenseType,
            availabilityText = Framework.getString(availabilityText.stringId),
            availabilityStatus = availabilityText,
            avgRating = avgRating,
            patronRating = patronRating,
            totalRatings = totalRatings,
            artist = artist,
            reader = reader,
            inZombieHoldPool = isZombieHold,
            totalHoldsInZombiPool = totalHoldsInZombiePool,
            holdStatus = holdStatus,
            totalHoldsInCopyPool = totalHoldsInCopyPool,
            isFeedItem = isFeedItem > 0,
            lendingMessage = item.optString("lendingMessage"),
            accessibilityContentDescription = Framework.getApplicationContext().let { context ->
                buildString {
                    // Parts are appended in a fixed order, each followed by ". ", so empty parts
                    // leave runs such as ". . " in the spoken text.
                    append(title)
                    append(". ")
                    append(subtitle)
                    append(". ")
                    append(format)
                    append(". ")
                    append(artist)
                    append(". ")
                    append(reader)
                    append(". ")
                    append(lastCheckout)
                    append(". ")
                    when {
                        // The user's own rating is preferred over the average. With no own rating
                        // and an average of 4.5 from 12 ratings, the multi-user, multi-star
                        // sentence is used with 12 and 4.5. An average above 0 but below 1 matches
                        // no case and adds nothing.
                        patronRating == 1f -> append(Framework.getString(R.string.your_single_star_rating_description))
                        patronRating > 1f -> append(Framework.getString(R.string.your_multi_stars_rating_description, patronRating))
                        avgRating == 1f && totalRatings == 1 -> append(Framework.getString(R.string.single_user_single_star_rating_description))
                        avgRating == 1f && totalRatings > 1 -> append(Framework.getString(R.string.multi_users_single_star_rating_description, totalRatings))
                        avgRating > 1f && totalRatings == 1 -> append(Framework.getString(R.string.single_user_multi_stars_rating_description, avgRating))
                        avgRating > 1f && totalRatings > 1 -> append(Framework.getString(R.string.multi_users_multi_stars_rating_description, totalRatings, avgRating))
                    }
                    append(". ")
                    when {
                        // Hold text is added only for HOLD status. Zombie-pool counts are checked
                        // before copy-pool counts, and with neither the row says the user would be
                        // next in line.
                        availabilityText == LendingStatus.HOLD && totalHoldsInZombiePool == 1 -> append(Framework.getString(R.string.single_waiting_zombie_hold_message))
                        availabilityText == LendingStatus.HOLD && totalHoldsInZombiePool > 1 -> append(Framework.getString(R.string.multiple_waiting_zombie_hold_message, totalHoldsInZombiePool))
                        availabilityText == LendingStatus.HOLD && totalHoldsInCopyPool == 1 -> append(Framework.getString(R.string.single_waiting_hold_message))
                        availabilityText == LendingStatus.HOLD && totalHoldsInCopyPool > 1 -> append(Framework.getString(R.string.multiple_waiting_hold_message, totalHoldsInCopyPool))
                        availabilityText == LendingStatus.HOLD -> append(Framework.getString(R.string.would_be_next_in_line_message))
                    }
                    append(". ")
                    append(kindName.getLabel(context, 1))
                    append(". ")
                    // An EST license is described as a flex borrow, and every other license as an
                    // instant borrow.
                    append(if(licenseType == LicenseType.EST) Framework.getString(R.string.flex_borrow_label) else Framework.getString(R.string.instant_borrow_label))
                    append(". ")
                    // The last part is the localized label for the lending status.
                    append(context.i18nLabelFromLendingStatus(availabilityText))
                    append(". ")
                }
            },
            overlay = overlay,
            lastCheckoutMessage = lastCheckout
        )
    }

    /**
     * Produces the two subtitle lines for a bundled title, chosen by kind. Parts are joined with "
     * | ", and a separator is added only after existing text. Each block runs in its own try: the
     * deliberate throw Exception() when no part is present jumps to the empty catch and leaves
     * that line empty, and any read failure does the same. BINGEPASS and UNKNOWN get two empty
     * lines.
     */
    fun getSubTitles(item: JSONObject, kindName: KindName, comicIssueNumberPrefix: String): Subtitles {
        var subTitleL1 = ""
        var subTitleL2 = ""

        val app = Framework.getApplicationContext()

        when (kindName) {
            KindName.BINGEPASS -> {
            }

            KindName.AUDIOBOOK -> {
                val author = item.optJSONObject("primaryArtist")?.optString("name") ?: ""
                subTitleL1 = author

                try {
                    val year = item.optInt("year")
                    val seconds = item.optInt("seconds")
                    val language = item.optJSONObject("language")?.optString("label") ?: ""

                    if (year == 0 && seconds == 0 && language.isBlank()) {
                        throw Exception()
                    } else {
                        val subText = StringBuilder(30)
                        if (year > 0) {
                            subText.append(year)
                        }
                        if (seconds > 0) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(buildBundledContentDurationLabel(seconds))
                        }
                        if (language.isNotBlank()) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(language)
                        }
                        subTitleL2 = subText.toString()
                    }
                } catch (t: Throwable) {
                }
            }

            // Ebooks follow the audiobook layout with pages in place of duration. Year 2015, 320
            // pages and "French" give "2015 | 320 ", then the pages label, then " | French".
            KindName.EBOOK -> {
                val author = item.optJSONObject("primaryArtist")?.optString("name") ?: ""
                subTitleL1 = author

                try {
                    val year = item.optInt("year")
                    val pages = item.optInt("pages")
                    val language = item.optJSONObject("language")?.optString("label") ?: ""

                    if (year == 0 && pages == 0 && language.isBlank()) {
                        throw Exception()
                    } else {
                        val subText = StringBuilder(30)
                        if (year > 0) {
                            subText.append(year)
                        }
                        if (pages > 0) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(pages).append(" ").append(app.getString(R.string.pages_label))
                        }
                        if (language.isNotBlank()) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(language)
                        }
                        subTitleL2 = subText.toString()
                    }
                } catch (t: Throwable) {
                }
            }

            KindName.COMIC -> {
                try {
                    val issueNumberDescription = item.optNonNullString("issueNumberDescription")
                    if (issueNumberDescription.isBlank()) {
                        throw Exception()
                    } else {
                        subTitleL1 = "$comicIssueNumberPrefix$issueNumberDescription"
                    }
                } catch (t: Throwable) {
                }

                try {
                    val rating = item.optNonNullString("rating")
                    val pages = item.optInt("pages")
                    val language = item.optJSONObject("language")?.optString("label") ?: ""
                    val year = item.optInt("year")

                    if (rating.isBlank() && pages == 0 && language.isBlank() && year <= 0) {
                        throw Exception()
                    } else {
                        val subText = StringBuilder(30)
                        if (rating.isNotBlank()) {
                            subText.append(rating)
                        }
                        if (pages > 0) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(pages).append(" ").append(app.getString(R.string.pages_label))
                        }
                        if (language.isNotBlank()) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(language)
                        }
                        if (year > 0) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(year)
                        }
                        subTitleL2 = subText.toString()
                    }
                } catch (t: Throwable) {
                }
            }

            KindName.MUSIC -> {
                val author = item.optJSONObject("primaryArtist")?.optString("name") ?: ""
                subTitleL1 = author

                try {
                    val trackCount = item.optNonNullString("trackCount").toInt()
                    val seconds = item.optInt("seconds")

                    if (trackCount == 0 && seconds == 0) {
                        throw Exception()
                    } else {
                        val subText = StringBuilder(30)
                        if (trackCount > 0) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(app.getString(R.string.track_count_label, trackCount))
                        }
                        if (seconds > 0) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(buildBundledContentDurationLabel(seconds))
                        }

                        val parentalAdvisory = item.optBoolean("parentalAdvisory")
                        val year = item.optInt("year")
                        val language = item.optJSONObject("language")?.optString("label") ?: ""

                        if (!parentalAdvisory && year == 0 && language.isBlank()) {
                            throw Exception()
                        } else {
                            if (parentalAdvisory) {
                                subText.append(" | ").append("PA")
                            }
                            if (year > 0) {
                                if (subText.isNotBlank()) {
                                    subText.append(" | ")
                                }
                                subText.append(year)
                            }
                            if (language.isNotBlank()) {
                                if (subText.isNotBlank()) {
                                    subText.append(" | ")
                                }
                                subText.append(language)
                            }
                            subTitleL2 = subText.toString()
                        }
                    }
                } catch (t: Throwable) {
                }
            }

            KindName.TELEVISION -> {
                try {
                    val season = item.optInt("season")
                    val episode = item.optInt("episode")

                    if (season == 0 || episode == 0) {
                        throw Exception()
                    } else {
                        subTitleL1 = "S${season} E${episode}: ${item.getString("episodeTitle")}"
                    }
                } catch (t: Throwable) {
                }

                try {
                    val rating = item.optNonNullString("rating")
                    val seconds = item.optInt("seconds")
                    val language = item.optJSONObject("language")?.optString("label") ?: ""
                    val year = item.optInt("year")
                    // CC means at least one caption with cc set and format VTT, as decided by
                    // bundledContentSupportsCC.
                    val supportsCC = bundledContentSupportsCC(item)

                    if (rating.isBlank() && seconds == 0 && language.isBlank() && !supportsCC && year <= 0) {
                        throw Exception()
                    } else {
                        val subText = StringBuilder(30)
                        // Rating is appended unconditionally. A blank rating leaves the builder
                        // blank, so the next part still starts without a separator.
                        subText.append(rating)
                        if (seconds > 0) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(buildBundledContentDurationLabel(seconds))
                        }
                        if (language.isNotBlank()) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(language)
                        }
                        if (year > 0) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(year)
                        }
                        if (supportsCC) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append("CC")
                        }
                        subTitleL2 = subText.toString()
                    }
                } catch (t: Throwable) {
                }
            }

            KindName.MOVIE -> {
                try {
                    val rating = item.optNonNullString("rating")
                    val seconds = item.optInt("seconds")
                    val language = item.optJSONObject("language")?.optString("label") ?: ""

                    if (rating.isBlank() && seconds == 0 && language.isBlank()) {
                        throw Exception()
                    } else {
                        val subText = StringBuilder(30)
                        if (rating.isNotBlank()) {
                            subText.append(rating)
                        }
                        if (seconds > 0) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(buildBundledContentDurationLabel(seconds))
                        }
                        if (language.isNotBlank()) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append(language)
                        }
                        subTitleL1 = subText.toString()
                    }
                } catch (t: Throwable) {
                }

                try {
                    val year = item.optInt("year")
                    val supportsCC = bundledContentSupportsCC(item)

                    if (!supportsCC && year <= 0) {
                        throw Exception()
                    } else {
                        val subText = StringBuilder(30)
                        if (year > 0) {
                            subText.append(year)
                        }
                        if (supportsCC) {
                            if (subText.isNotBlank()) {
                                subText.append(" | ")
                            }
                            subText.append("CC")
                        }
                        subTitleL2 = subText.toString()
                    }
                } catch (t: Throwable) {
                }
            }

            KindName.UNKNOWN -> {
                // Nothing to do, doesn't need either header or info
            }

            else -> {
                throw HttpException()
            }
        }
        return Subtitles().apply{
            subTitle1 = subTitleL1
            subTitle2 = subTitleL2
        }
    }

    /**
     * Each subject needs an id and a name, and isParent defaults to false. With an ancestors
     * array, the full label is the " / " path built by getAncestorNames.
     */
    fun getSubjectList(subjectJson: JSONArray): ArrayList<Subject> {
        val list = ArrayList<Subject>()
        val length = subjectJson.length()
        for (i in 0 until length) {
            try {
                val subject = subjectJson.getJSONObject(i)
                val label = subject.getString("name")

                list.add(
                    Subject(
                        id = subject.getString("id"),
                        name = label,
                        labelWithAncestorNames = if (subject.has("ancestors")) {
                            val ancestors = subject.getJSONArray("ancestors")
                            getAncestorNames(ancestors, subject.getString("name"))
                        } else {
                            subject.getString("name")
                        },
                        isParent = subject.optBoolean("isParent", false)
                    )
                )
            } catch (t: Throwable) {}
        }
        return list
    }

    /**
     * Fills a list card in place from one title object, for getTitleListItems and
     * getBundledTitleListItems. The subtitle depends on kind: comics prefer the issue description
     * and then the artist, BINGEPASS has none, and other kinds show the primary artist. When
     * generateAccessibleCardDescription is false the spoken description is left alone, except for
     * BINGEPASS, which always sets it.
     */
    fun getTitleListItem(item: TitleListItem,
                         titleJSON: JSONObject,
                         deviceConfiguration: CancellationSignal,
                         app: App,
                         comicNumberDf: SimpleDateFormat,
                         comicNumberDesPrefix: String,
                         generateAccessibleCardDescription: Boolean) {
        val kindJson = titleJSON.optJSONObject("kind")
        val primaryArtist = titleJSON.optJSONObject("primaryArtist")
        val primaryArtistName = primaryArtist?.optNonNullString("name") ?: ""
        val issueNumberDescription = titleJSON.optNonNullString("issueNumberDescription")
        val artKey = titleJSON.optString("artKey")
        val kindName = kindJson?.optString("name") ?: ""
        val kind = KindName.fromString(kindName)
        // A missing status is read as "NONE".
        val lendingStatus = LendingStatus.fromString(titleJSON.optString("status", "NONE"))
        // A television title with no lending status is shown as BORROW, and that adjusted status
        // drives both the availability text and the spoken label.
        val statusInfo = if ((lendingStatus == LendingStatus.NONE) && (kind == KindName.TELEVISION)) {
            LendingStatus.BORROW
        } else {
            lendingStatus
        }

        // has() decides which key is read. A titleId that is present but not numeric gives 0
        // rather than falling back to id.
        item.id = if(titleJSON.has("titleId")) {
            titleJSON.optLong("titleId", 0)
        } else {
            titleJSON.optLong("id", 0)
        }

        item.title = titleJSON.optString("title")
        item.demo = titleJSON.optBoolean("demo")
        item.pa = if (titleJSON.optBoolean("parentalAdvisory")) "PA" else ""
        item.kindName = kind
        item.kindId = kindJson?.optLong("id") ?: 0L
        // A blank artKey leaves the thumbnail null. Otherwise the device configuration's
        // getThumbnail builds it.
        item.thumbnail = if (artKey.isBlank()) null else deviceConfiguration.getThumbnail(artKey)
        // A missing licenseType is read as "PPU".
        item.licenseType = LicenseType.fromString(titleJSON.optString("licenseType", "PPU"))
        item.availabilityText = app.getString(statusInfo.stringId)
        item.releaseDate = ""
        // A new carousel item id is requested for every card built.
        item.carouselItemId = businessAnalytics.createCarouselItemId()
        item.overlay = getOverlayObject(titleJSON.optJSONObject("overlay"))

        val borrowType =
            if (item.licenseType == LicenseType.EST)
                app.getString(R.string.flex_borrow_label)
            else
                app.getString(R.string.instant_borrow_label)
        val kindLabel = item.kindName.getLabel(app, 1)
        val availLabel =
            if (statusInfo == LendingStatus.NONE) "" else app.i18nLabelFromLendingStatus(statusInfo)

        when (item.kindName) {
            KindName.COMIC -> {
                // The release date stays empty unless releaseDate parses as RFC 3339. The parsed
                // millisecond value is then formatted with comicNumberDf.
                item.releaseDate = ""
                try {
                    item.releaseDate = comicNumberDf.format(
                        DateTime.parseRfc3339(titleJSON.optString("releaseDate", "")).value
                    )
                } catch (t: Throwable) {}
                // Comics with an issue description show the prefixed description and use the comic
                // card wording with the localized issue label. Comics without one fall back to the
                // artist, then to no subtitle.
                if (issueNumberDescription.isNotBlank()) {
                    item.subtitle = "$comicNumberDesPrefix$issueNumberDescription"
                    if (generateAccessibleCardDescription) {
                        item.accessibilityContentDescription = getAccessibilityTextForComicBrowseCard(
                            app,
                            data = CardAccessibilityData(
                                title = item.title,
                                issueNumberDescription = app.i18nLabelFromComicIssueNumberDescription(
                                    issueNumberDescription
                                ),
                                kindLabel = kindLabel,
                                licenseLabel = borrowType,
                                availabilityLabel = availLabel
                            )
                        )
                    }
                } else if (primaryArtistName.isNotBlank()) {
                    item.subtitle = primaryArtistName
                    if (generateAccessibleCardDescription) {
                        item.accessibilityContentDescription = getAccessibilityTextForNonVideoBrowseCard(
                            app,
                            data = CardAccessibilityData(
                                title = item.title,
                                artist = item.subtitle,
                                kindLabel = kindLabel,
                                licenseLabel = borrowType,
                                availabilityLabel = availLabel
                            )
                        )
                    }
                } else {
                    item.subtitle = ""
                    if (generateAccessibleCardDescription) { // Subtitle not included in content description
                        // The plain fallback is title, kind label, borrow type and availability
                        // joined by ". ", so an empty availability leaves the text ending in ". ".
                        item.accessibilityContentDescription =
                            "${item.title}. ${kindLabel}. $borrowType. $availLabel"
                    }
                }
            }
            // BINGEPASS cards never get a subtitle and always get a description, regardless of
            // generateAccessibleCardDescription.
            KindName.BINGEPASS -> {
                item.subtitle = ""
                item.accessibilityContentDescription =
                    "${item.title}. ${kindLabel}. $borrowType. $availLabel."
            }
            else -> {
                if (primaryArtistName.isNotBlank()) {
                    item.subtitle = primaryArtistName
                    if (generateAccessibleCardDescription) {
                        // Movies and TV use the video card wording, and every other kind uses the
                        // non-video wording.
                        if ((item.kindName == KindName.MOVIE) || (item.kindName == KindName.TELEVISION)) {
                            item.accessibilityContentDescription = getAccessibilityTextForVideoBrowseCard(
                                app,
                                data = CardAccessibilityData(
                                    title = item.title,
                                    artist = item.subtitle,
                                    kindLabel = kindLabel,
                                    licenseLabel = borrowType,
                                    availabilityLabel = availLabel
                                )
                            )
                        } else {
                            item.accessibilityContentDescription =
                                getAccessibilityTextForNonVideoBrowseCard(
                                    app,
                                    data = CardAccessibilityData(
                                        title = item.title,
                                        artist = item.subtitle,
                                        kindLabel = kindLabel,
                                        licenseLabel = borrowType,
                                        availabilityLabel = availLabel
                                    )
                                )
                        }
                    }
                } else {
                    item.subtitle = ""
                    if (generateAccessibleCardDescription) { // Subtitle not included in content description
                        item.accessibilityContentDescription =
                            "${item.title}. ${kindLabel}. $borrowType. $availLabel"
                    }
                }
            }
        }
    }

    /**
     * Builds a card for each hit. A hit is either the title object itself or wraps it under
     * "title", and both shapes go through getTitleListItem. Bad hits are skipped, and a failure
     * while reading the context or resources before the loop returns an empty list.
     */
    fun getTitleListItems(searchResultsJSON: JSONArray): ArrayList<TitleListItem> {
        val result = ArrayList<TitleListItem>()

        try {
            val app = Framework.getApplicationContext()
            val deviceConfiguration = Framework.getDeviceConfiguration()
            // Created once, so every card's comic release date uses the same M/d/yyyy formatter in
            // the default locale.
            val comicNumberDf = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
            val comicNumberDesPrefix = app.getString(R.string.comic_issue_number_prefix)

            val length = searchResultsJSON.length()
            for (i in 0 until length) {
                try {
                    val searchResult = searchResultsJSON.getJSONObject(i)
                    // optJSONObject gives null for a hit without a title object, and the hit
                    // itself is then used.
                    val titleJSON = searchResult.optJSONObject("title") ?: searchResult
                    val titleListItem = TitleListItem()
                    // true asks for each search card's spoken description to be built.
                    getTitleListItem(titleListItem, titleJSON, deviceConfiguration, app, comicNumberDf, comicNumberDesPrefix, true)
                    result.add(titleListItem)
                } catch (t: Throwable) {}
            }
        } catch (t: Throwable) {}

        return result
    }

    /**
     * Tracks need id and mediaKey, or they are skipped. seconds defaults to 0, and a name that is
     * missing or a literal null becomes an empty string.
     */
    fun getTracks(tracksJson: JSONArray): ArrayList<Track> {
        val result = ArrayList<Track>()

        val length = tracksJson.length()
        for (i in 0 until length) {
            try {
                val trackJSON = tracksJson.getJSONObject(i)
                result.add(
                    Track(
                        seconds = trackJSON.optInt("seconds"),
                        id = trackJSON.getLong("id"),
                        mediaKey = trackJSON.getString("mediaKey"),
                        name = trackJSON.optNonNullString("name")
                    )
                )
            } catch (t: Throwable) {}
        }

        return result
    }

    /**
     * The mutation response holds one of createBookmark, updateBookmark or deleteBookmark under
     * data, tried in that order. The last one is required, so a body with none of the three
     * throws.
     */
    fun jsonToAudiobookBookmark(json: String): AudiobookBookmark {
        val rootJSON = JSONObject(json).getJSONObject("data")
        val updateBookmark = rootJSON.optJSONObject("createBookmark")
            ?: rootJSON.optJSONObject("updateBookmark")
            ?: rootJSON.getJSONObject("deleteBookmark")

        return updateBookmark.toAudiobookBookmark()
    }

    /**
     * Every field is optional: a missing message gives "" and a missing tutorial flag gives false.
     */
    fun jsonToBorrowResponse(json: String): BorrowResponse {
        val responseJSON = JSONObject(json)

        val message = responseJSON.optString("message")
        val showComicTutorial = responseJSON.optBoolean("showComicTutorial")
        val showKidsModeTutorial = responseJSON.optBoolean("showKidsModeTutorial")
        val showTradtionalMangaTutorial = responseJSON.optBoolean("showTraditionalMangaTutorial")

        return BorrowResponse(
            message = message,
            showComicTutorial = showComicTutorial,
            showKidsModeTutorial = showKidsModeTutorial,
            showTraditionalMangaTutorial = showTradtionalMangaTutorial
        )
    }

    /**
     * Requires data.search.hits, and a missing level throws to the caller. Bad hits are skipped
     * inside getTitleListItems.
     */
    fun jsonToBrowseCollection(json: String): ArrayList<TitleListItem> {
        val searchResultJSON = JSONObject(json).getJSONObject("data").getJSONObject("search")
        val searchResults = searchResultJSON.getJSONArray("hits")

        return getTitleListItems(searchResults)
    }

    /**
     * Requires data.searchCollections.collections. Each entry goes through toCollection, and one
     * that throws is skipped.
     */
    fun jsonToCollectionList(json: String): ArrayList<Collection> {
        val collectionJSON = JSONObject(json).getJSONObject("data").getJSONObject("searchCollections").getJSONArray("collections")
        val collectionList = ArrayList<Collection>()
        val listLength = collectionJSON.length()
        for (i in 0 until listLength) {
            try {
                collectionList.add(collectionJSON.getJSONObject(i).toCollection())
            } catch (t: Throwable) {}
        }
        return collectionList
    }

    /**
     * Same path and handling as jsonToBrowseCollection.
     */
    fun jsonToGenericSearchTitleListItems(json: String): ArrayList<TitleListItem> {
        val searchResultsJSON = JSONObject(json).getJSONObject("data").getJSONObject("search").getJSONArray("hits")
        return getTitleListItems(searchResultsJSON)
    }

    /**
     * createHighlight is used when present; otherwise updateHighlight is required, and the call
     * throws without it.
     */
    fun jsonToHighlight(json: String): Highlight {
        val rootJSON = JSONObject(json).getJSONObject("data")
        val updateBookmark = rootJSON.optJSONObject("createHighlight")
            ?: rootJSON.getJSONObject("updateHighlight")

        return updateBookmark.toHighlight()
    }

    /**
     * The body is a top-level array of holds. Both formatters use the default locale: MM/dd feeds
     * the visible message and MMMM d the spoken description. An entry that fails is skipped.
     */
    fun jsonToHoldListItemList(json: String): ArrayList<HoldListItem> {
        val holdJSON = JSONArray(json)
        val list = ArrayList<HoldListItem>()
        val modifiedDf = SimpleDateFormat("MM/dd")
        val expiredDf = SimpleDateFormat("MMMM d")

        val length = holdJSON.length()
        for (i in 0 until length) {
            try {
                list.add(getHoldListItem(holdJSON.getJSONObject(i), modifiedDf, expiredDf))
            } catch (t: Throwable) {}
        }

        return list
    }

    /**
     * id, patronId, contentId and a status that HoldStatus.valueOf accepts are required.
     * suspendDays defaults to 90, and the other times, positions and the zombie flag default to 0
     * or false.
     */
    fun jsonToHoldRecord(json: String): HoldRecord {
        val responseJSON = JSONObject(json)

        val id = responseJSON.getString("id")
        val patronId = responseJSON.getLong("patronId")
        val contentId = responseJSON.getLong("contentId")
        val libraryName = responseJSON.optString("libraryName")
        val status = HoldStatus.valueOf(responseJSON.getString("status"))
        val position = responseJSON.optInt("position")
        val positionPerCopy = responseJSON.optInt("positionPerCopy")
        val suspendDays = responseJSON.optInt("suspendDays", 90)
        val inserted = responseJSON.optLong("inserted")
        val updated = responseJSON.optLong("updated")
        val reserveUntil = responseJSON.optLong("reserveUntil")
        val suspendUntil = responseJSON.optLong("suspendUntil")
        val snoozeUntil = responseJSON.optLong("snoozeUntil")
        val zombie = responseJSON.optBoolean("zombie")

        return HoldRecord(
            id = id,
            patronId = patronId,
            contentId = contentId,
            libraryName = libraryName,
            status = status,
            position = position,
            positionPerCopy = positionPerCopy,
            suspendDays = suspendDays,
            inserted = inserted,
            updated = updated,
            reserveUntil = reserveUntil,
            suspendUntil = suspendUntil,
            snoozeUntil = snoozeUntil,
            zombie = zombie
        )
    }

    /**
     * The results sit under data, keyed by the kind's name, so a kind named EBOOK reads
     * data.EBOOK.hits. An algorithm that is absent or a literal null becomes "".
     */
    fun jsonToKindSearchResults(json: String, kind: Kind): CarouselTitlesData {
        val searchResultsJSON = JSONObject(json).getJSONObject("data").getJSONObject(kind.name)
        val searchResults = searchResultsJSON.getJSONArray("hits")

        return CarouselTitlesData(
            titles = getTitleListItems(searchResults),
            algorithm = searchResultsJSON.optNonNullString("algorithm")
        )
    }

    /**
     * Uses the same lookup as jsonToKindSearchResults but returns the cards without the algorithm.
     */
    fun jsonToLegacyKindSearchResults(json: String, kind: Kind): ArrayList<TitleListItem> {
        val searchResultsJSON = JSONObject(json).getJSONObject("data").getJSONObject(kind.name)
        val searchResults = searchResultsJSON.getJSONArray("hits")
        return getTitleListItems(searchResults)
    }

    /**
     * The body is a top-level array. getLibrary uses only opt reads, so only entries that are not
     * objects are skipped.
     */
    fun jsonToLibraries(json: String): ArrayList<Library> {
        val librariesList = ArrayList<Library>()
        val libraryJSON = JSONArray(json)

        val length = libraryJSON.length()
        for (i in 0 until length) {
            try {
                librariesList.add(getLibrary(libraryJSON.getJSONObject(i)))
            } catch (t: Throwable) {}
        }

        return librariesList
    }
    /**
     * data is required. A missing marquee array, or a failure inside getPromoList, gives an empty
     * list.
     */
    fun jsonToMarqueePromos(json: String): List<Promo> {
        val rootJSON = JSONObject(json).getJSONObject("data")

        val result = try {
            rootJSON.getJSONArray("marquee").let {
                getPromoList(it)
            }
        } catch (t: Throwable) {
            emptyList<Promo>()
        }

        return result
    }

    /**
     * patronId and contentId default to -1. seconds comes from the seconds field first and is then
     * overridden by position when that key exists.
     */
    fun jsonToPlaybackPosition(json: String) = PlaybackPosition().apply {
        val rootJSON = JSONObject(json)

        patronId = rootJSON.optLong("patronId", -1)

        contentId = rootJSON.optLong("contentId", -1)

        try {
            seconds = rootJSON.optInt("seconds")
        } catch (t: Throwable) {}

        // position may hold a number or a string. getInt accepts numbers and numeric strings; any
        // other string is stored as cfi, and seconds keeps the earlier value.
        if (rootJSON.has("position")) {
            try {
                seconds = rootJSON.getInt("position")
            } catch (t: Throwable) {
                try {
                    cfi = rootJSON.getString("position")
                } catch (t: Throwable) {}
            }
        }
        try {
            timestamp = rootJSON.optLong("saved", 0)
        } catch (t: Throwable) {}
    }

    /**
     * Works like jsonToMarqueePromos but reads the promotions array.
     */
    fun jsonToPromoList(json: String): List<Promo> {
        val rootJSON = JSONObject(json).getJSONObject("data")

        val result = try {
            rootJSON.getJSONArray("promotions").let {
                getPromoList(it)
            }
        } catch (t: Throwable) {
            emptyList<Promo>()
        }

        return result
    }

    /**
     * Requires data.recommendedTitlesV2.hits. The algorithm is "" when absent.
     */
    fun jsonToRecommendedTitleListItems(json: String): RecommendedTitlesData {
        val rootJSON = JSONObject(json).getJSONObject("data").getJSONObject("recommendedTitlesV2")
        val algorithm = rootJSON.optString("algorithm")
        val recommendedTitles = rootJSON.getJSONArray("hits")

        return RecommendedTitlesData(algorithm, getTitleListItems(recommendedTitles))
    }

    /**
     * Each collection needs a numeric id and a name, or it is skipped. Each one gets its own
     * carousel item id.
     */
    fun jsonToSearchCollectionList(json: String): ArrayList<SearchCollection> {
        val collectionJSON = JSONObject(json).getJSONObject("data").getJSONObject("searchCollections").getJSONArray("collections")

        val list = ArrayList<SearchCollection>()

        val length = collectionJSON.length()
        for (i in 0 until length) {
            try {
                val searchCollection = collectionJSON.getJSONObject(i)
                list.add(SearchCollection(
                    id = searchCollection.getLong("id"),
                    name = searchCollection.getString("name"),
                    carouselItemId = Framework.instance.businessAnalyticsService.createCarouselItemId()
                ))
            } catch (t: Throwable) {}
        }

        return list
    }

    /**
     * weightedAverage is read as text and converted with toFloat, so any failure gives 0. The
     * user's stars and the total count default to 0.
     */
    fun jsonToUserRatingSummary(json: String): UserRatingSummary {
        val ratingsResponse = JSONObject(json)

        val userRating = ratingsResponse.optJSONObject("patronRating")?.optInt("stars") ?: 0
        val averageRating = try {
            ratingsResponse.getString("weightedAverage").toFloat()
        } catch (t: Throwable) {
            0f
        }
        val totalRatings = ratingsResponse.optInt("totalCount")

        val summary = UserRatingSummary()
        summary.userRating = userRating
        summary.averageRating = averageRating
        summary.totalRatings = totalRatings
        return summary

    }

    /**
     * optString already gives "" for a missing key. JSON null reaches this as the text "null", and
     * any value spelled null in any case is blanked the same way.
     */
    fun JSONObject.optNonNullString(name: String) = this.optString(name).let {
        // Convert literal "null" values to blank strings
        if (it.equals("null", ignoreCase = true)) "" else it
    }

    /**
     * id is required. A createdDate that fails to parse gives 0. The chapter title comes from the
     * nested chapter object and is "" without it.
     */
    fun JSONObject.toAudiobookBookmark() = AudiobookBookmark(
        id = getString("id"),
        created = try {
            DateTime.parseRfc3339(optString("createdDate", "")).value
        } catch (t: Throwable) {
            0L
        },
        seconds = optInt("seconds"),
        note = optNonNullString("note"),
        chapterTitle = optJSONObject("chapter")?.optNonNullString("title") ?: ""
    )

    /**
     * order is the array index and counts entries that fail, so a skipped chapter leaves a gap in
     * the order numbers. Missing start and duration read as 0.
     */
    fun JSONArray.toAudiobookChapters(): ArrayList<AudiobookChapter> {
        val result = ArrayList<AudiobookChapter>()

        val length = length()
        for (i in 0 until length) {
            try {
                val chapterJSON = getJSONObject(i)
                result.add(
                    AudiobookChapter(
                        id = chapterJSON.optLong("id"),
                        name = chapterJSON.optString("title"),
                        startTime = chapterJSON.optInt("start"),
                        seconds = chapterJSON.optInt("duration"),
                        order = i
                    )
                )
            } catch (t: Throwable) {}
        }

        return result
    }

    /**
     * id and cfi are required. The spine index is derived from the cfi by getSpineIndexForCfi, and
     * pageInChapter defaults to 0.
     */
    fun JSONObject.toBookmark() = Bookmark(
        id = getString("id"),
        created = try {
            DateTime.parseRfc3339(optString("createdDate", "")).value
        } catch (t: Throwable) {
            0L
        },
        cfi = getString("cfi"),
        spineIndex = getSpineIndexForCfi(getString("cfi")),
        pageInChapter = optInt("pageInChapter", 0),
        snippet = optString("snippet"),
        note = optString("note")
    )

    /**
     * A caption's format must match a SubtitleFormat name exactly, or the caption is skipped. cc
     * defaults to false.
     */
    fun JSONArray.toCaptions(): ArrayList<Subtitle> {
        val captions: ArrayList<Subtitle> = ArrayList()
        val length = length()
        for (i in 0 until length) {
            try {
                val captionJSON = getJSONObject(i)
                val subtitle = Subtitle()
                subtitle.cc = captionJSON.optBoolean("cc")
                subtitle.format = SubtitleFormat.valueOf(captionJSON.getString("format"))
                captions.add(subtitle)
            } catch (t: Throwable) {}
        }
        return captions
    }

    /**
     * Returns null only when id is missing or unreadable. A dueDate or maxDue that fails to parse
     * becomes 0. The patron id is taken from the current Framework user, not from the JSON.
     */
    fun JSONObject.toCirculation() = try {
        CircRecord(
            id = getLong("id"),
            checkedOut = try {
                DateTime.parseRfc3339(optString("dueDate", "")).value
            } catch (t: Throwable) {
                0L
            },
            expires = try {
                DateTime.parseRfc3339(optString("maxDue", "")).value
            } catch (t: Throwable) {
                0L
            },
            renewable = optBoolean("isRenewable"),
            downloadable = optBoolean("downloadable"),
            licenseType = LicenseType.fromString(optString("licenseType")),
            patronId = Framework.instance.user.patronId
        )
    } catch (t: Throwable) {
        null
    }

    /**
     * Prefers collectionId. Without a readable one it falls back to id, or to -1 when that is
     * absent too.
     */
    fun JSONObject.toCollection(): Collection {
        val collection = Collection()
        collection.id = try {
            getLong("collectionId")
        } catch (t: Throwable) {
            optLong("id", -1)
        }
        collection.label = optString("name")
        return collection
    }

    /**
     * All three fields are optional: id becomes 0, and name and relationship become empty strings.
     */
    fun JSONObject.toContentArtist(): ContentArtist {
        val contentArtist = ContentArtist()

        contentArtist.id = optLong("id")
        contentArtist.name = optString("name")
        contentArtist.relationship = optString("relationship")

        return contentArtist
    }

    /**
     * id and mediaKey are required. circulation is optional and goes through toCirculation, which
     * may return null.
     */
    fun JSONObject.toEpisode() = Episode(
        id = getLong("id"),
        mediaKey = getString("mediaKey"),
        seconds = optInt("seconds"),
        circulation = optJSONObject("circulation")?.toCirculation(),
        name = optNonNullString("name")
    )

    /**
     * Only the first ancestor is used, joined with " > ", so ancestor "Fiction" and name "Mystery"
     * give "Fiction > Mystery". Without ancestors, the plain name is kept.
     */
    fun JSONObject.toGenreSummary(): GenreSummary {
        val id = getLong("id")

        var label = getString("name")

        var ancestorName = ""
        try {
            ancestorName = getJSONArray("ancestors").getJSONObject(0).getString("name")
        } catch (t: Throwable) {}

        if (ancestorName.isNotBlank()) {
            label = "$ancestorName > $label"
        }

        return GenreSummary(
            id = id,
            label = label,
            carouselItemId = Framework.instance.businessAnalyticsService.createCarouselItemId()
        )
    }

    /**
     * A decoration that is missing or unmatched falls back to STYLE_1. The highlight text is taken
     * from the note field.
     */
    fun JSONObject.toHighlight() = Highlight(
        id = getString("id"),
        created = try {
            DateTime.parseRfc3339(optString("createdDate", "")).value
        } catch (t: Throwable) {
            0L
        },
        cfi = getString("cfi"),
        spineIndex = getSpineIndexForCfi(getString("cfi")),
        pageInChapter = optInt("pageInChapter", 0),
        snippet = optString("snippet"),
        text = optString("note"),
        style = optString("decoration").let {
            try {
                HighlightStyle.valueOf(it)
            } catch (t: Throwable) {
                HighlightStyle.STYLE_1
            }
        }
    )

    /**
     * id becomes 0 and label becomes an empty string when absent.
     */
    fun JSONObject.toLanguage(): Language {
        val id = optLong("id")
        val label = optString("label")

        return Language(
            id = id,
            label = label
        )
    }

    /**
     * Returns null unless the object has a circulation with id, licenseType and patron.id, plus
     * titleId, id, kind.id, kind.name and mediaKey. The dueDate and maxDue parses are not wrapped
     * on their own, so a parse that throws also gives null. The media type falls back to OTHER.
     */
    fun JSONObject.toPlayableContent(): PlayableContent? = try {
        val circulation = getJSONObject("circulation")

        PlayableContent(
            titleId = getLong("titleId"),
            contentId = getLong("id"),
            kindId = getJSONObject("kind").getLong("id"),
            kindName = KindName.fromString(getJSONObject("kind").getString("name")),
            mediaKey = getString("mediaKey"),
            artKey = optNonNullString("artKey"),
            licenseType = LicenseType.fromString(circulation.getString("licenseType")),
            title = optNonNullString("title"),
            titleName = optNonNullString("episodeTitle"),
            primaryArtist = optJSONObject("primaryArtist")?.optNonNullString("name") ?: "",
            contentKindName = try {
                MediaType.fromString(getString("mediaType"))
            } catch (t: Throwable) {
                MediaType.OTHER
            },
            seconds = optInt("seconds"),
            childrens = optBoolean("childrens"),
            parentalAdvisory = optBoolean("parentalAdvisory"),
            fixedLayout = optBoolean("fixedLayout"),
            readAlong = optBoolean("readAlong"),
            demo = optBoolean("demo"),
            year = optInt("year"),
            chapters = optJSONArray("chapters")?.toAudiobookChapters() ?: emptyList(),
            tracks = optJSONArray("tracks")?.let { getTracks(it) } ?: emptyList(),
            circulationId = circulation.getLong("id"),
            patronId = circulation.getJSONObject("patron").getLong("id"),
            dueDate = DateTime.parseRfc3339(circulation.optString("dueDate")).value,
            maxDueDate = DateTime.parseRfc3339(circulation.optString("maxDue")).value,
            isTraditionalManga = KindName.fromString(getJSONObject("kind").getString("name")) == KindName.COMIC && optBoolean("manga") && optBoolean("traditionalManga")
        )
    } catch (t: Throwable) {
        null
    }

    /**
     * Needs the same circulation fields as toPlayableContent. titleId here is filled from the
     * content's own id.
     */
    fun JSONObject.toPlayableContentCircRecord(): PlayableContentCircRecord? = try {
        val x = getJSONObject("circulation")

        PlayableContentCircRecord(
            titleId = getLong("id"),
            patronId = x.getJSONObject("patron").getLong("id"),
            circulationId = x.getLong("id"),
            licenseType = LicenseType.fromString(x.getString("licenseType")),
            dueDate = DateTime.parseRfc3339(x.optString("dueDate")).value,
            maxDueDate = DateTime.parseRfc3339(x.optString("maxDue")).value
        )
    } catch (t: Throwable) {
        null
    }

    /**
     * The image URL is the publisher art host plus imageFileName, or "" when that name is blank or
     * null. id defaults to -1, and each publisher gets its own carousel item id.
     */
    fun JSONObject.toPublisher(deviceConfiguration: CancellationSignal): Publisher {
        val imageFilename = optNonNullString("imageFileName")
        val imageUrl = if (imageFilename.isBlank()) {
            ""
        } else {
            "https://publisher-art.media.example/" + imageFilename
        }
        return Publisher(
            id = optLong("id", -1),
            name = optString("name"),
            imageUrl = imageUrl,
            carouselItemId = businessAnalytics.createCarouselItemId()
        )
    }

    /**
     * formattedLength is mm:ss with both parts zero-padded: 125 seconds give "02:05", 600 give
     * "10:00", and 3725 give "62:05", since minutes are not capped. Zero or missing seconds leave
     * formattedLength unset.
     */
    fun JSONObject.toSegment(): Segment {
        val segment = Segment()

        val seconds = optInt("seconds")
        if (seconds > 0) {
            val minutes = seconds / 60
            val leftoverSeconds = seconds % 60
            val minuteLabel = if (minutes < 10) {
                "0$minutes:"
            } else {
                "$minutes:"
            }
            val secondsLabel = if (leftoverSeconds < 10) {
                "0$leftoverSeconds"
            } else {
                leftoverSeconds.toString()
            }
            segment.formattedLength = "$minuteLabel$secondsLabel"
        }

        segment.id = optLong("id", -1)
        segment.name = optString("name")
        segment.seconds = seconds
        segment.mediaKey = optString("mediaKey")

        return segment
    }

    /**
     * id and name are required. kind.name must match a KindName constant exactly, or the kind
     * falls back to EBOOK.
     */
    fun JSONObject.toSeriesListItem(app: App, deviceConfiguration: CancellationSignal): SeriesListItem {
        val seriesListItem = SeriesListItem()
        seriesListItem.seriesId = getLong("id")
        seriesListItem.name = getString("name")
        seriesListItem.thumbnail = deviceConfiguration.getThumbnail(optString("artKey"))
        seriesListItem.kindName = try {
            KindName.valueOf(getJSONObject("kind").getString("name"))
        } catch (t: Throwable) {
            KindName.EBOOK
        }
        // The description is the name and the singular kind label followed by two empty parts. A
        // series "Saga" with kind label X reads "Saga. X. . ".
        seriesListItem.accessibilityContentDescription = seriesListItem.name + ". " + seriesListItem.kindName.getLabel(app, 1) + ". " + ". " + ""
        seriesListItem.carouselItemId = businessAnalytics.createCarouselItemId()
        return seriesListItem
    }

    /**
     * Uses the same first-ancestor rule as toGenreSummary. The ancestor and label are joined with
     * " > " into labelWithAncestorNames.
     */
    fun JSONObject.toSubjectSummary(): SubjectSummary {
        val label = getString("name")

        val ancestorName = try {
            this.getJSONArray("ancestors").getJSONObject(0).getString("name")
        } catch (_: Throwable) {
            ""
        }

        return SubjectSummary(
            id = getString("id"),
            name = label,
            labelWithAncestorNames = if (ancestorName.isBlank()) {
                label
            } else {
                "$ancestorName > $label"
            }
        )
    }
}
