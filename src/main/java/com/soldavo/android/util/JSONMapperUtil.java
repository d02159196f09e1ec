/*
 * Turns JSON objects and arrays from the service into the app's beans: full titles with their
 * contents, segments, chapters, artists and reviews, lightweight title list items for browse
 * cards, circulation records, and account, sign-up, search, splash and favorites data. getTitle is
 * the heaviest path. It reads the title's own fields and builds its kind first, then maps each
 * entry of "contents" through getContent with the partly built title, and finally composes a
 * display line, titleInfo, whose parts depend on the kind. Most list readers wrap each element in
 * a try and drop elements that fail, while a few let the first failure escape to the caller.
 * Several shapes are handed to JSONResponseParser, sometimes after the input is wrapped in the
 * envelope that parser reads.
 */
package com.soldavo.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.soldavo.android.util.TextUtilsKt;
import com.soldavo.android.video.ClosedCaptionUtilKt;
import com.soldavo.android.R;
import com.soldavo.android.bean.ApiPatron;
import com.soldavo.android.bean.AudiobookChapter;
import com.soldavo.android.bean.ErrorResponseAction;
import com.soldavo.android.bean.Patron;
import com.soldavo.android.bean.Prospect;
import com.soldavo.android.bean.RegistrationResponse;
import com.soldavo.android.bean.SignUpResponse;
import com.soldavo.android.bean.TermsDoc;
import com.soldavo.android.bean.User;
import com.soldavo.android.bean.UserAccountInfo;
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient;
import com.soldavo.android.bean.CardAccessibilityData;
import com.soldavo.android.bean.CircRecord;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.ContentArtist;
import com.soldavo.android.bean.Kind;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.Language;
import com.soldavo.android.bean.LendingStatus;
import com.soldavo.android.bean.LicenseType;
import com.soldavo.android.bean.MediaType;
import com.soldavo.android.bean.PublishedReview;
import com.soldavo.android.bean.ReturnableCircRecord;
import com.soldavo.android.bean.Publisher;
import com.soldavo.android.bean.Segment;
import com.soldavo.android.bean.SeriesSummary;
import com.soldavo.android.bean.Subtitle;
import com.soldavo.android.bean.SubtitleFormat;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.v4.Genre;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.bean.BorrowData;
import com.soldavo.android.bean.GenericSearchResults;
import com.soldavo.android.bean.Library;
import com.soldavo.android.bean.PlaybackPosition;
import com.soldavo.android.bean.SearchResultType;
import com.soldavo.android.bean.Series;
import com.soldavo.android.bean.SplashConfig;
import com.soldavo.android.bean.v4.FavoriteTitlesGroup;
import com.soldavo.android.bean.v4.Favorites;
import com.soldavo.android.bean.v4.HistoryTitleListItem;
import com.soldavo.android.bean.v4.Promo;
import com.soldavo.android.service.Framework;
import com.soldavo.android.webservices.JSONResponseParser;

import com.soldavo.android.bean.SearchSuggestion;
import com.soldavo.android.bean.v4.Categories;
import com.soldavo.android.bean.v4.HoldListItem;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its four fields are final and set only in the constructor; the static readers use none of them,
 * while the instance readers use them for the current user, localized strings and thumbnails.
 */
public class JSONMapperUtil
{
    /**
     * Supplies the signed-in user, whose patron id goes on every circulation record, localized
     * strings by resource id, and the environment used for splash image URLs.
     */
    public final FrameworkService frameworkService;
    public final Context context;
    /**
     * Turns an art key into a thumbnail for title list items.
     */
    public final DeviceConfiguration deviceConfiguration;
    /**
     * Comic issue prefix; getTitleListItem joins it directly to the issue text with no space, so
     * any spacing must be part of the resource itself.
     */
    public final String issuePrefix;

    /**
     * The steps must run in this order, because context and the device configuration come from the
     * framework service and the prefix lookup needs the context.
     */
    public JSONMapperUtil()
    {
        this.frameworkService = new DefaultFrameworkService();
        this.context = frameworkService.getContext();
        this.deviceConfiguration = frameworkService.getDeviceConfiguration();
        // The prefix is resolved once, so a mapper keeps the prefix of the locale that was active
        // when it was created.
        this.issuePrefix = context.getString(R.string.comic_issue_number_prefix);
    }

    /**
     * Returns null instead of throwing on any failure. Examples are a null jsonObject, which
     * getContent and getTitle pass when "circ" is absent because optJSONObject returns null, a
     * missing or non-numeric "id" or "due", or a failure while reading the signed-in user's patron
     * id. A title without a readable "circ" therefore simply has no circulation record.
     */
    public CircRecord getCircRecord(JSONObject jsonObject) throws Throwable
    {
        CircRecord circRecord = null;

        try
        {
            /* Custom mapping logic so that we don't assign this if it's invalid. */
            Long patronId = frameworkService.getUser().getPatronId();

            // When "licenseType" is absent the PPU name is looked up, so such a record counts as
            // PPU.
            LicenseType licenseType = LicenseType.Companion.fromString(jsonObject.optString("licenseType", LicenseType.PPU.name()));

            // renewable is false when the key is absent, downloadable is always true, and the
            // patron id comes from the signed-in user, not from the JSON.
            circRecord = new CircRecord(
                Long.valueOf(jsonObject.getLong("id")),
                Long.valueOf(jsonObject.getLong("due")), Long.valueOf(jsonObject.getLong("due")),
                jsonObject.optBoolean("renewable"), true,
                licenseType,
                patronId
            );
        }
        catch (Throwable t)
        {
        }

        return circRecord;
    }

    /** The circ record with its return time ("returned", epoch ms; 0 while still on loan); null as getCircRecord. */
    public ReturnableCircRecord getReturnableCircRecord(JSONObject jsonObject) throws Throwable
    {
        CircRecord c = getCircRecord(jsonObject);
        // The base record's Date fields are turned back into epoch numbers with getTime before
        // they are passed on. The circ id, license type and patron id carry over unchanged.
        return c == null ? null : new ReturnableCircRecord(c.circId, c.due.getTime(), c.maxDue.getTime(), c.renewable, c.downloadable, c.licenseType, c.patronId, jsonObject.optLong("returned"));
    }

    /**
     * Builds one content entry of a title. The title must already carry its kind, kind name,
     * license type, lending status, art key and id, which is why getTitle maps "contents" only
     * after it has set those. A missing id becomes -1 and a missing synopsis becomes the empty
     * string. For television the entry takes its license and status from its own JSON and gets its
     * own titleInfo line.
     */
    public Content getContent(JSONObject jsonObject, Title title) throws Throwable
    {
        Content content = new Content();
        content.setKind(title.getKind());
        content.setKindName(title.getKindName());
        content.titleId = title.getId();
        content.setArtKey(title.getArtKey());
        content.setKindId(title.getKind().id);

        // This is the entry's own record, or null when "circ" is absent or unreadable. For
        // television, getTitle later overwrites it with the title's record when that record is
        // non-null.
        content.setCircRecord(getCircRecord(jsonObject.optJSONObject("circ")));

        // Only television entries carry their own license type and lending status, with NONE as
        // the default for both; every other kind inherits the title's values. The status string is
        // looked up as sent, without the uppercasing that getTitle applies.
        if (KindName.TELEVISION.equals(title.getKindName()))
        {
            content.setLicenseType(LicenseType.Companion.fromString(jsonObject.optString("licenseType", LicenseType.NONE.name())));
            content.setLendingStatus(LendingStatus.Companion.fromString(jsonObject.optString("status", LendingStatus.NONE.name())));
        }
        else
        {
            content.setLicenseType(title.getLicenseType());
            content.setLendingStatus(title.getLendingStatus());
        }

        // -1 marks content that came without an id.
        if (jsonObject.has("id"))
        {
            content.setId(Long.valueOf(jsonObject.getLong("id")));
        }
        else
        {
            content.setId(Long.valueOf(-1));
        }

        if (jsonObject.has("title"))
        {
            content.setTitle(jsonObject.getString("title"));
        }
        if (jsonObject.has("synopsis"))
        {
            content.setSynopsis(jsonObject.getString("synopsis"));
        }
        else
        {
            content.setSynopsis("");
        }
        if (jsonObject.has("mediaKey"))
        {
            content.mediaKey = jsonObject.getString("mediaKey");
        }
        // A segment that fails to parse is dropped, so the list can be shorter than the array.
        // When "segments" is absent the field keeps whatever Content's constructor gave it.
        if (jsonObject.has("segments"))
        {
            JSONArray segments = jsonObject.getJSONArray("segments");
            ArrayList<Segment> list = new ArrayList<>(segments.length());
            for (int j = 0; j < segments.length(); j++)
            {
                try
                {
                    list.add(getSegment(segments.getJSONObject(j)));
                }
                catch (Throwable t)
                {
                }
            }
            content.segments = list;
        }

        // chapters stays null when the key is absent; an empty array gives an empty list.
        JSONArray chapters = jsonObject.optJSONArray("chapters");
        ArrayList<AudiobookChapter> chaptersList = null;

        if (chapters != null)
        {
            chaptersList = new ArrayList<>(chapters.length());

            for (int j = 0; j < chapters.length(); j++)
            {
                try
                {
                    JSONObject json = chapters.getJSONObject(j);

                    // The last argument is the position in the JSON array, not in the built list,
                    // so if entry 1 of 3 fails, the remaining chapters carry indices 0 and 2. The
                    // duration is passed both raw and formatted by formatTimeHMS, and absent
                    // numbers become 0.
                    AudiobookChapter chapter = new AudiobookChapter(
                        json.optLong("id", 0),
                        json.optString("title", ""),
                        json.optInt("start", 0),
                        json.optInt("duration", 0),
                        TextUtilsKt.formatTimeHMS(json.optInt("duration", 0)),
                        j
                    );

                    chaptersList.add(chapter);
                }
                catch (Throwable t)
                {
                }
            }
        }

        content.chapters = chaptersList;

        if (jsonObject.has("subtitle"))
        {
            content.subtitle = jsonObject.getString("subtitle");
        }
        // An entry whose "format" matches no SubtitleFormat constant makes valueOf throw, and that
        // subtitle is dropped. Entries without "cc" or "format" keep the Subtitle defaults.
        if (jsonObject.has("subtitles"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("subtitles");
            List<Subtitle> subtitles = new ArrayList<>(jsonArray.length());
            for (int s = 0; s < jsonArray.length(); s++)
            {
                try
                {
                    JSONObject subtitleJson = jsonArray.getJSONObject(s);
                    Subtitle subtitle = new Subtitle();
                    if (subtitleJson.has("cc"))
                    {
                        subtitle.cc = subtitleJson.getBoolean("cc");
                    }
                    if (subtitleJson.has("format"))
                    {
                        subtitle.format = SubtitleFormat.valueOf(subtitleJson.getString("format"));
                    }
                    subtitles.add(subtitle);
                }
                catch (Throwable e)
                {
                }
            }
            content.subtitles = subtitles;
        }

        // seconds stays null when absent. The television line below, and getTitle's audiobook and
        // movie lines, use that null to leave out the duration.
        if (jsonObject.has("seconds"))
        {
            content.setSeconds(Integer.valueOf(jsonObject.getInt("seconds")));
        }

        if (jsonObject.has("sapId"))
        {
            content.sapId = jsonObject.getString("sapId");
        }

        if (jsonObject.has("mediaType"))
        {
            content.mediaType = MediaType.fromString(jsonObject.getString("mediaType"));
        }

        if (jsonObject.has("fixedLayout"))
        {
            content.setFixedLayout(jsonObject.getBoolean("fixedLayout"));
        }

        if (jsonObject.has("readAlong"))
        {
            content.setReadAlong(jsonObject.getBoolean("readAlong"));
        }

        /* If television, compute "titleInfo" */
        if (KindName.TELEVISION.equals(content.getKindName()))
        {
            // Parts are joined with four spaces, and a separator is added only when something
            // comes before. For example, episode "3", 1530 seconds and a caption-capable subtitle
            // list give the uppercased episode label, " 3", four spaces, "25 ", the uppercased
            // minutes label, four spaces and "CC". Without "episode" the line starts at the
            // minutes.
            String computedTitleInfo = "";

            if (jsonObject.has("episode"))
            {
                // For example, episode "3" gives the uppercased episode label, a space and "3".
                computedTitleInfo = context.getString(R.string.episode_label).toUpperCase() + " " + jsonObject.getString("episode");
            }

            if (content.getSeconds() != null)
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                // Integer division drops the remainder, so 1530 seconds shows as 25 and 59 seconds
                // shows as 0.
                computedTitleInfo = computedTitleInfo + (content.getSeconds() / 60) + " " + context.getString(R.string.minutes_label).toUpperCase();
            }

            // The check reads the subtitle list mapped above, so this step has to stay after the
            // subtitles block.
            if (ClosedCaptionUtilKt.isClosedCaptionsSupported(content.subtitles))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo += "CC";
            }

            content.setTitleInfo(computedTitleInfo);
        }

        return content;
    }

    /**
     * A missing id becomes -1; name and relationship are set only when their keys are present.
     */
    public ContentArtist getContentArtist(JSONObject jsonObject) throws Throwable
    {
        ContentArtist artist = new ContentArtist();
        if (jsonObject.has("id"))
        {
            artist.id = Long.valueOf(jsonObject.getLong("id"));
        }
        else
        {
            artist.id = Long.valueOf(-1);
        }
        if (jsonObject.has("name"))
        {
            artist.name = jsonObject.getString("name");
        }
        if (jsonObject.has("following"))
        {
            jsonObject.getBoolean("following");
        }
        if (jsonObject.has("relationship"))
        {
            artist.relationship = jsonObject.getString("relationship");
        }
        if (jsonObject.has("artKey"))
        {
            DeviceConfiguration.Companion.getArtistThumbnail(jsonObject.getString("artKey"));
        }
        return artist;
    }

    /**
     * A review that fails is dropped, and quote and source stay null when their keys are absent.
     * Each element is read on its own, so an empty array gives an empty list.
     */
    public List<PublishedReview> getPublishedReviews(JSONArray jsonArray) throws Throwable
    {
        List<PublishedReview> publishedReviewList = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                JSONObject publishReviewJson = jsonArray.getJSONObject(i);
                String quote = null;

                if (publishReviewJson.has("quote"))
                {
                    quote = publishReviewJson.getString("quote");
                    // With offset 0 and a maximum width of 399, a shorter quote is unchanged. A
                    // longer one is cut so that the result, including the trailing "...", is
                    // exactly 399 characters: a 500-character quote keeps its first 396
                    // characters.
                    quote = StringUtils.abbreviate(quote, "...", 0, 399);
                }

                String source = null;
                if (publishReviewJson.has("source"))
                {
                    source = publishReviewJson.getString("source");
                }

                publishedReviewList.add(new PublishedReview(quote, source));
            }
            catch (Throwable t)
            {
            }
        }

        return publishedReviewList;
    }

    /**
     * Maps one content segment. A missing id becomes -1, and the length is stored both as raw
     * seconds and as an "mm:ss" string.
     */
    public Segment getSegment(JSONObject jsonObject) throws Throwable
    {
        Segment segment = new Segment();

        if (jsonObject.has("id"))
        {
            segment.id = Long.valueOf(jsonObject.getLong("id"));
        }
        else
        {
            segment.id = Long.valueOf(-1);
        }

        if (jsonObject.has("name"))
        {
            segment.name = jsonObject.getString("name");
        }

        if (jsonObject.has("seconds"))
        {
            // Worked examples: 125 seconds gives minutes 2 and seconds 5, so "02:05"; 725 gives
            // "12:05". Minutes are padded only below 10, so 6000 gives "100:00". Without
            // "seconds", seconds is 0 and formattedLength keeps its default.
            int totalSeconds = jsonObject.getInt("seconds");
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            String formattedLength = minutes < 10 ? "0" + minutes + ":" : minutes + ":";
            formattedLength += (seconds < 10 ? "0" + seconds : seconds);
            segment.seconds = totalSeconds;
            segment.formattedLength = formattedLength;
        }
        else
        {
            segment.seconds = 0;
        }

        if (jsonObject.has("mediaKey"))
        {
            segment.mediaKey = jsonObject.getString("mediaKey");
        }

        return segment;
    }

    /**
     * Optional keys are guarded with has() or opt*, but a key that is present with the wrong type,
     * such as "kind" that is not an object, throws out of the method. Nested artists and contents
     * drop entries that fail, reviews go through getPublishedReviews, and related items go through
     * getTitleListItems.
     */
    public Title getTitle(JSONObject jsonObject) throws Throwable
    {
        Title title = new Title();

        title.setCircRecord(getCircRecord(jsonObject.optJSONObject("circ")));

        // The license defaults to NONE here, whereas getCircRecord and getTitleListItem default to
        // PPU.
        title.setLicenseType(LicenseType.Companion.fromString(jsonObject.optString("licenseType", LicenseType.NONE.name())));
        // The status is uppercased before lookup, so "borrow" and "BORROW" map to the same value,
        // and it defaults to NONE.
        title.setLendingStatus(LendingStatus.Companion.fromString(jsonObject.optString("status", LendingStatus.NONE.name()).toUpperCase()));

        // These counts default to 0, the deleted flag to false, and the catalog URL to the empty
        // string when absent.
        title.setHoldsPerCopy(jsonObject.optInt("holdsPerCopy"));
        title.setZombieHoldCount(jsonObject.optInt("zombieHoldCount"));
        title.setDeleted(jsonObject.optBoolean("deleted"));
        title.setExternalCatalogUrl(jsonObject.optString("externalCatalogUrl"));
        // -1 stands for no position in a series.
        title.setSeriesNumber(jsonObject.optInt("seriesNumber", -1));
        // True only when "licenseLevel" equals "TITLE" ignoring case, so "title" counts; an absent
        // key reads as "" and gives false.
        title.setTitleLevelLicense("TITLE".equalsIgnoreCase(jsonObject.optString("licenseLevel")));

        if (jsonObject.has("id"))
        {
            title.setId(Long.valueOf(jsonObject.getLong("id")));
        }
        else
        {
            title.setId(Long.valueOf(-1));
        }

        if (jsonObject.has("holdId"))
        {
            title.setHoldId(jsonObject.optString("holdId"));
        }

        // Inside the kind object, id defaults to 0, name to the MOVIE constant's name, and enabled
        // to false. The title's kind name enum is then looked up from that name string.
        if (jsonObject.has("kind"))
        {
            JSONObject kindObj = jsonObject.getJSONObject("kind");

            Kind kind = new Kind();

            if (kindObj.has("id"))
            {
                kind.id = Long.valueOf(kindObj.getLong("id"));
            }
            else
            {
                kind.id = Long.valueOf(0);
            }

            if (kindObj.has("name"))
            {
                kind.name = kindObj.getString("name");
            }
            else
            {
                kind.name = KindName.MOVIE.name();
            }

            if (kindObj.has("singular"))
            {
                kind.singular = kindObj.getString("singular");
            }

            if (kindObj.has("plural"))
            {
                kind.plural = kindObj.getString("plural");
            }

            if (kindObj.has("enabled"))
            {
                kind.enabled = Boolean.valueOf(kindObj.getBoolean("enabled"));
            }
            else
            {
                kind.enabled = Boolean.FALSE;
            }

            title.setKind(kind);
            title.setKindName(KindName.fromString(kind.name));
        }
        else
        {
            // A title without "kind" gets an empty-named kind with id 0 but the MOVIE kind name,
            // so it receives the movie titleInfo line below.
            Kind kind = new Kind();
            kind.id = Long.valueOf(0);
            kind.name = "";
            title.setKind(kind);
            title.setKindName(KindName.MOVIE);
        }

        // Both branches above set a kind, so getKind() is non-null here.
        title.setKindId(title.getKind().id);

        if (jsonObject.has("artist"))
        {
            ContentArtist artist = getContentArtist(jsonObject.getJSONObject("artist"));
            title.setPrimaryArtist(artist);
        }

        // The publisher id defaults to -1, and the two fields not sent here are filled with empty
        // strings.
        if (jsonObject.has("publisher"))
        {
            JSONObject publisherJson = jsonObject.getJSONObject("publisher");
            long id = publisherJson.optLong("id", -1);
            String name = publisherJson.optString("name");
            title.setPublisher(new Publisher(name, "", id, ""));
        }

        if (jsonObject.has("title"))
        {
            title.setTitle(jsonObject.getString("title"));
        }

        if (jsonObject.has("artKey"))
        {
            title.setArtKey(jsonObject.getString("artKey"));
        }

        // A language without a label gets "", and titleInfo then leaves the language out.
        if (jsonObject.has("language"))
        {
            JSONObject languageJson = jsonObject.getJSONObject("language");
            title.setLanguage(new Language(languageJson.optLong("id", -1), languageJson.optString("label")));
        }

        if (jsonObject.has("subtitleLanguage"))
        {
            JSONObject languageJson = jsonObject.getJSONObject("subtitleLanguage");
            title.setSubtitleLanguage(new Language(languageJson.optLong("id", -1), languageJson.optString("label")));
        }

        if (jsonObject.has("abridged"))
        {
            title.setAbridged(Boolean.valueOf(jsonObject.getBoolean("abridged")));
        }

        if (jsonObject.has("year"))
        {
            title.setYear(Integer.valueOf(jsonObject.getInt("year")));
        }

        // The value is read as epoch milliseconds; a value that cannot be read as a long is
        // ignored and no release date is set.
        if (jsonObject.has("releaseDate"))
        {
            try
            {
                title.setReleaseDate(new Date(jsonObject.getLong("releaseDate")));
            }
            catch (Throwable t)
            {
            }
        }

        if (jsonObject.has("pa"))
        {
            title.setPa(jsonObject.getBoolean("pa"));
        }

        if (jsonObject.has("demo"))
        {
            title.setDemo(jsonObject.getBoolean("demo"));
        }

        if (jsonObject.has("artists"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("artists");
            List<ContentArtist> contentArtists = new ArrayList<>(jsonArray.length());
            for (int a = 0; a < jsonArray.length(); a++)
            {
                try
                {
                    ContentArtist artist = getContentArtist(jsonArray.getJSONObject(a));
                    contentArtists.add(artist);
                }
                catch (Throwable t)
                {
                }
            }
            title.setArtists(contentArtists);
        }

        // Both "publishedReviews" and "reviews" fill the same field; when both are present,
        // "reviews" wins because it is applied second.
        if (jsonObject.has("publishedReviews"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("publishedReviews");
            List<PublishedReview> list = getPublishedReviews(jsonArray);
            title.setPublishedReviews(list);
        }

        if (jsonObject.has("reviews"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("reviews");
            List<PublishedReview> list = getPublishedReviews(jsonArray);
            title.setPublishedReviews(list);
        }

        // An absent rating becomes "", which the movie and television lines treat as no rating.
        if (jsonObject.has("rating"))
        {
            title.setRating(jsonObject.getString("rating"));
        }
        else
        {
            title.setRating("");
        }

        if (jsonObject.has("synopsis"))
        {
            title.setSynopsis(jsonObject.getString("synopsis"));
        }
        else
        {
            title.setSynopsis("");
        }

        if (jsonObject.has("seconds"))
        {
            title.setSeconds(Integer.valueOf(jsonObject.getInt("seconds")));
        }

        if (jsonObject.has("copyright"))
        {
            String copyright = jsonObject.getString("copyright");
            if (!copyright.contains("(C)") && !copyright.contains("(c)") && !copyright.contains("copyright") && !copyright.contains("Copyright"))
            {
                copyright = context.getString(R.string.copyright_header_label) + " " + copyright;
            }
            title.setCopyright(copyright);
        }

        if (jsonObject.has("lendingMessage"))
        {
            title.setLendingMessage(jsonObject.getString("lendingMessage"));
        }

        if (jsonObject.has("issueNumberDescription"))
        {
            title.setIssueNumberDescription(jsonObject.getString("issueNumberDescription"));
        }

        if (jsonObject.has("pages"))
        {
            title.setPages(Integer.valueOf(jsonObject.getInt("pages")));
        }

        if (jsonObject.has("series"))
        {
            JSONObject series = jsonObject.getJSONObject("series");
            title.setSeries(new SeriesSummary(series.optLong("id", -1), series.optString("name")));
        }

        if (jsonObject.has("favorite"))
        {
            title.setFavorite(jsonObject.getBoolean("favorite"));
        }

        if (jsonObject.has("related"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("related");
            List<TitleListItem> relatedItems = getTitleListItems(jsonArray);
            title.setRelated(relatedItems);
        }

        // getContent reads this title's kind, license, status, art key and id, so this block must
        // stay after all of them are set. If it ran before the kind was set, title.getKind().id
        // would throw for every entry and all contents would be dropped.
        if (jsonObject.has("contents"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("contents");
            List<Content> contents = new ArrayList<>(jsonArray.length());
            for (int a = 0; a < jsonArray.length(); a++)
            {
                try
                {
                    contents.add(getContent(jsonArray.getJSONObject(a), title));
                }
                catch (Throwable t)
                {
                }
            }
            title.setContents(contents);
        }

        // The "children" key sets the kid-friendly flag.
        if (jsonObject.has("children"))
        {
            title.setKidFriendly(jsonObject.getBoolean("children"));
        }

        if (jsonObject.has("fixedLayout"))
        {
            title.setFixedLayout(jsonObject.getBoolean("fixedLayout"));
        }

        if (jsonObject.has("readAlong"))
        {
            title.setReadAlong(jsonObject.getBoolean("readAlong"));
        }

        /* Compute "titleInfo" depending on the kind */
        if (KindName.AUDIOBOOK.equals(title.getKindName()))
        {
            // The audiobook line is year, first content's duration, uppercased language label,
            // then always the abridged or unabridged label. For example, 2019, 3600 seconds,
            // "English" and not abridged give "2019", the formatted duration, "ENGLISH" and the
            // unabridged label, joined by four spaces. A title with none of the first three gets
            // just the label, since the separator is added only when the line is non-empty.
            String computedTitleInfo = "";

            if (title.getYear() != null)
            {
                computedTitleInfo = computedTitleInfo + title.getYear().toString();
            }

            try
            {
                // get(0) throws when contents is null or empty; the catch below skips only the
                // duration part.
                if (title.getContents().get(0).getSeconds() != null)
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + TextUtilsKt.formatTimeForTitleDetails(title.getContents().get(0).getSeconds());
                }
            }
            catch (Throwable e)
            {
                // contents may be missing or empty
            }

            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().getLabel()))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.getLanguage().getLabel().toUpperCase();
            }

            if (computedTitleInfo.length() > 0)
            {
                computedTitleInfo = computedTitleInfo + "    ";
            }

            if (title.isAbridged())
            {
                computedTitleInfo = computedTitleInfo + context.getString(R.string.abridged_label);
            }
            else
            {
                computedTitleInfo = computedTitleInfo + context.getString(R.string.unabridged_label);
            }

            title.setTitleInfo(computedTitleInfo);
        }
        else if (KindName.COMIC.equals(title.getKindName()))
        {
            // The whole comic line sits in one try, so when contents is null or empty, get(0)
            // throws before anything is added and titleInfo stays "" even if year or pages are
            // known. Otherwise the parts are the first content's subtitle, year, pages with the
            // pages label, and language.
            String computedTitleInfo = "";

            try
            {
                Content comicContent = title.getContents().get(0);

                if (!TextUtils.isEmpty(comicContent.subtitle))
                {
                    computedTitleInfo = comicContent.subtitle;
                }

                if (title.getYear() != null)
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + title.getYear().toString();
                }

                if (title.getPages() != null)
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + title.getPages().toString() + " " + context.getString(R.string.pages_label).toUpperCase();
                }

                if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().getLabel()))
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + title.getLanguage().getLabel().toUpperCase();
                }
            }
            catch (Throwable t)
            {
            }

            title.setTitleInfo(computedTitleInfo);
        }
        else if (KindName.EBOOK.equals(title.getKindName()))
        {
            // The ebook line is year, pages, language, and the abridged label only when abridged;
            // unlike audiobooks there is no unabridged label. For example, 2015 and 320 pages give
            // "2015", four spaces, "320 " and the uppercased pages label.
            String computedTitleInfo = "";

            if (title.getYear() != null)
            {
                computedTitleInfo = computedTitleInfo + title.getYear().toString();
            }
            if (title.getPages() != null)
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }
                computedTitleInfo = computedTitleInfo + title.getPages().toString() + " " + context.getString(R.string.pages_label).toUpperCase();
            }

            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().getLabel()))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.getLanguage().getLabel().toUpperCase();
            }

            if (title.isAbridged())
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + context.getString(R.string.abridged_label);
            }

            title.setTitleInfo(computedTitleInfo);
        }
        else if (KindName.MOVIE.equals(title.getKindName()))
        {
            // The movie line is rating, year, first content's duration, language, then "CC" when
            // the first content's subtitles support captions. The duration and caption steps each
            // fail on their own when contents is empty, so rating "PG", year 2010 and no contents
            // give "PG    2010".
            String computedTitleInfo = "";

            if (!TextUtils.isEmpty(title.getRating()))
            {
                computedTitleInfo = title.getRating();
            }
            if (title.getYear() != null)
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.getYear().toString();
            }
            try
            {
                if (title.getContents().get(0).getSeconds() != null)
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + TextUtilsKt.formatTimeForTitleDetails(title.getContents().get(0).getSeconds());
                }
            }
            catch (Throwable e)
            {
                // contents may be missing or empty
            }

            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().getLabel()))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.getLanguage().getLabel().toUpperCase();
            }

            try
            {
                if (ClosedCaptionUtilKt.isClosedCaptionsSupported(title.getContents().get(0).subtitles))
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo += "CC";
                }
            }
            catch (Throwable t)
            {
            }

            title.setTitleInfo(computedTitleInfo);
        }
        else if (KindName.TELEVISION.equals(title.getKindName()))
        {
            // The television line has only rating, year and language; episode length and captions
            // appear per episode through getContent.
            String computedTitleInfo = "";

            if (!TextUtils.isEmpty(title.getRating()))
            {
                computedTitleInfo = title.getRating();
            }
            if (title.getYear() != null)
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.getYear().toString();
            }

            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().getLabel()))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.getLanguage().getLabel().toUpperCase();
            }

            title.setTitleInfo(computedTitleInfo);
        }
        else if (KindName.MUSIC.equals(title.getKindName()))
        {
            // The music line is year and language. A kind name that matches none of the branches
            // leaves titleInfo unset.
            String computedTitleInfo = "";

            if (title.getYear() != null)
            {
                computedTitleInfo = computedTitleInfo + title.getYear().toString();
            }
            if (title.getLanguage() != null && !TextUtils.isEmpty(title.getLanguage().getLabel()))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.getLanguage().getLabel().toUpperCase();
            }

            title.setTitleInfo(computedTitleInfo);
        }

        try
        {
            /* TV: every episode shares the title's circ record */
            if (KindName.TELEVISION.equals(title.getKindName()))
            {
                // When the title has no record, episodes keep the ones mapped from their own
                // "circ". When contents is null the loop throws and the catch leaves the title as
                // built.
                if (title.getCircRecord() != null)
                {
                    for (Content content : title.getContents())
                    {
                        content.setCircRecord(title.getCircRecord());
                    }
                }
            }
        }
        catch (Throwable t)
        {
        }

        return title;
    }

    /**
     * Builds a browse card item. The id comes from "titleId", not "id", and stays unset when
     * absent; kindId is 0 when absent, and a thumbnail is made only when "artKey" is present.
     */
    public TitleListItem getTitleListItem(JSONObject jsonObject) throws Throwable
    {
        TitleListItem titleListItem = new TitleListItem();

        if (jsonObject.has("titleId"))
        {
            titleListItem.id = Long.valueOf(jsonObject.getLong("titleId"));
        }

        titleListItem.kindId = Long.valueOf(jsonObject.optLong("kindId"));

        if (jsonObject.has("artKey"))
        {
            titleListItem.thumbnail = deviceConfiguration.getThumbnail(jsonObject.getString("artKey"));
        }

        // Here "kind" is a plain string rather than the object getTitle reads. "kindName" is
        // consulted only when the "kind" step left kindName null.
        if (jsonObject.has("kind"))
        {
            titleListItem.kindName = KindName.fromString(jsonObject.getString("kind"));
        }
        if (titleListItem.kindName == null && jsonObject.has("kindName"))
        {
            titleListItem.kindName = KindName.fromString(jsonObject.getString("kindName"));
        }
        if (jsonObject.has("title"))
        {
            titleListItem.title = jsonObject.getString("title");
        }
        try
        {
            // pa becomes the string "PA" only when the flag is true; a value that cannot be read
            // as a boolean is ignored.
            if (jsonObject.has("pa") && jsonObject.getBoolean("pa"))
            {
                titleListItem.pa = "PA";
            }
        }
        catch (Throwable t)
        {
        }

        // License defaults to PPU and status to BORROW, unlike the NONE defaults in getTitle.
        LicenseType licenseType = LicenseType.Companion.fromString(jsonObject.optString("licenseType", LicenseType.PPU.name()));
        titleListItem.licenseType = licenseType;

        LendingStatus status = LendingStatus.Companion.fromString(jsonObject.optString("status", LendingStatus.BORROW.name()));
        // A television item reported as NONE is shown as BORROW. kindName must be non-null by now:
        // if neither key produced a kind, this line or the label line below throws, and
        // getTitleListItems drops the item.
        if (status.equals(LendingStatus.NONE) && titleListItem.kindName.equals(KindName.TELEVISION))
        {
            status = LendingStatus.BORROW;
        }
        // The availability text is the string resource that the status names.
        titleListItem.availabilityText = frameworkService.getString(status.getStringId());

        // The singular form of the kind label, count 1, goes into the accessibility text.
        String kindName = titleListItem.kindName.getLabel(context, 1);
        String lendingStatusLabel = AccessibilityUtilKt.i18nLabelFromLendingStatus(context, status);
        // EST items get the flex borrow label; every other license type gets the instant borrow
        // label.
        String action = LicenseType.EST.equals(licenseType) ? context.getString(R.string.flex_borrow_label) : context.getString(R.string.instant_borrow_label);

        // For comics the subtitle comes first from "issueNumberDescription", then from a numeric
        // "episode", then from "artistName", and otherwise is empty. For example "12" gives the
        // issue prefix followed by "12". Issue text goes in the third slot of
        // CardAccessibilityData and an artist in the second.
        if (KindName.COMIC.equals(titleListItem.kindName))
        {
            if (jsonObject.has("issueNumberDescription"))
            {
                String word = issuePrefix + jsonObject.getString("issueNumberDescription");

                titleListItem.subtitle = word;
                String accessibilityContentDescription = AccessibilityUtilKt.getAccessibilityTextForComicBrowseCard(context, new CardAccessibilityData(titleListItem.title, "", word, "", kindName, action, lendingStatusLabel));
                titleListItem.accessibilityContentDescription = accessibilityContentDescription;
            }
            else if (jsonObject.has("episode"))
            {
                // The episode is read with getInt, so a value that cannot be read as an int throws
                // and the item is dropped.
                String word = issuePrefix + jsonObject.getInt("episode");

                titleListItem.subtitle = word;
                String accessibilityContentDescription = AccessibilityUtilKt.getAccessibilityTextForComicBrowseCard(context, new CardAccessibilityData(titleListItem.title, "", word, "", kindName, action, lendingStatusLabel));
                titleListItem.accessibilityContentDescription = accessibilityContentDescription;
            }
            else if (jsonObject.has("artistName"))
            {
                String artist = jsonObject.getString("artistName");

                titleListItem.subtitle = artist;
                String accessibilityContentDescription = AccessibilityUtilKt.getAccessibilityTextForComicBrowseCard(context, new CardAccessibilityData(titleListItem.title, artist, "", "", kindName, action, lendingStatusLabel));
                titleListItem.accessibilityContentDescription = accessibilityContentDescription;
            }
            else
            {
                titleListItem.subtitle = "";
                // Without any subtitle the generic card text is used, which takes no context.
                String accessibilityContentDescription = AccessibilityUtilKt.getAccessibilityTextForGenericBrowseCard(new CardAccessibilityData(titleListItem.title, "", "", "", kindName, action, lendingStatusLabel));
                titleListItem.accessibilityContentDescription = accessibilityContentDescription;
            }
        }
        else if (jsonObject.has("artistName"))
        {
            // For other kinds an artist becomes the subtitle; movies and television get the video
            // card text, and every other kind gets the non-video text.
            String artist = jsonObject.getString("artistName");

            titleListItem.subtitle = artist;

            if (KindName.MOVIE.equals(titleListItem.kindName) || KindName.TELEVISION.equals(titleListItem.kindName))
            {
                String accessibilityContentDescription = AccessibilityUtilKt.getAccessibilityTextForVideoBrowseCard(context, new CardAccessibilityData(titleListItem.title, titleListItem.subtitle, "", "", kindName, action, lendingStatusLabel));
                titleListItem.accessibilityContentDescription = accessibilityContentDescription;
            }
            else
            {
                String accessibilityContentDescription = AccessibilityUtilKt.getAccessibilityTextForNonVideoBrowseCard(context, new CardAccessibilityData(titleListItem.title, titleListItem.subtitle, "", "", kindName, action, lendingStatusLabel));
                titleListItem.accessibilityContentDescription = accessibilityContentDescription;
            }
        }
        else
        {
            titleListItem.subtitle = "";
            String accessibilityContentDescription = AccessibilityUtilKt.getAccessibilityTextForGenericBrowseCard(new CardAccessibilityData(titleListItem.title, "", "", "", kindName, action, lendingStatusLabel));
            titleListItem.accessibilityContentDescription = accessibilityContentDescription;
        }

        if (jsonObject.has("demo"))
        {
            titleListItem.demo = jsonObject.getBoolean("demo");
        }

        return titleListItem;
    }

    /**
     * Failing elements are dropped and the rest keep their order, so the result can be shorter
     * than the array but no element failure escapes.
     */
    public List<TitleListItem> getTitleListItems(JSONArray jsonArray)
    {
        List<TitleListItem> list = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                list.add(getTitleListItem(jsonArray.getJSONObject(i)));
            }
            catch (Throwable t)
            {
            }
        }

        return list;
    }

    /**
     * A legacy REST title array; as with getTitleListItems, a title that fails is dropped.
     */
    public List<Title> getTitles(JSONArray jsonArray)
    {
        // The array length is only a capacity hint; failed titles leave the list shorter.
        List<Title> list = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                list.add(getTitle(jsonArray.getJSONObject(i)));
            }
            catch (Throwable t)
            {
            }
        }
        return list;
    }

    // The legacy REST objects below, like the genre, carry the bean's field names as keys.

    /**
     * The action of a legacy error body; an absent or unknown action gives NONE.
     */
    public static ErrorResponseAction getErrorResponseAction(JSONObject jsonObject)
    {
        // optString gives "" when "action" is absent, and HttpUrlConnectionClient maps that
        // string.
        return HttpUrlConnectionClient.Companion.getResponseActionFromString(jsonObject.optString("action"));
    }

    public static Patron getPatron(JSONObject jsonObject)
    {
        // Both ids default to 0 and provisional to false when their keys are absent.
        return new Patron(jsonObject.optLong("id"), jsonObject.optLong("libraryId"), jsonObject.optBoolean("provisional"));
    }

    public static Prospect getProspect(JSONObject jsonObject)
    {
        // libraryId defaults to -1 here, unlike the 0 in getPatron; absent strings become "" and
        // absent flags false.
        return new Prospect(jsonObject.optString("id"), jsonObject.optLong("libraryId", -1L), jsonObject.optString("card"), jsonObject.optString("pin"),
                jsonObject.optBoolean("emailConsent"), jsonObject.optBoolean("notificationConsent"), jsonObject.optString("firstName"),
                jsonObject.optString("lastName"), jsonObject.optBoolean("provisional"));
    }

    public static Boolean getMultiplePatronsEnabled(JSONObject jsonObject)
    {
        // False when "enabled" is absent.
        return jsonObject.optBoolean("enabled");
    }

    /**
     * The support text comes under supportMessage, as in the registration answer.
     */
    public static SignUpResponse getSignUpResponse(JSONObject jsonObject)
    {
        // Absent keys give empty strings.
        SignUpResponse signUpResponse = new SignUpResponse();
        signUpResponse.kindMessage = jsonObject.optString("kindMessage");
        signUpResponse.borrowMessage = jsonObject.optString("borrowMessage");
        signUpResponse.supportContact = jsonObject.optString("supportMessage");
        return signUpResponse;
    }

    public static TermsDoc getTermsDoc(JSONObject jsonObject) throws org.json.JSONException
    {
        // "id" and "html" are required and throw JSONException when missing; "agreed" defaults to
        // false.
        return new TermsDoc(jsonObject.getLong("id"), jsonObject.getString("html"), jsonObject.optBoolean("agreed"));
    }

    /**
     * The sign-up texts and the new patron's auth token, sent as token.
     */
    public RegistrationResponse getRegistrationResponse(JSONObject jsonObject) throws org.json.JSONException
    {
        // The sign-up texts are optional, but a missing "token" throws JSONException.
        return new RegistrationResponse(getSignUpResponse(jsonObject), jsonObject.getString("token"));
    }

    /**
     * "user", "patrons" and each patron's "id" are required. Patrons are not read in a try, so one
     * bad patron fails the whole call. Other patron fields default to "", 0 or false.
     */
    public UserAccountInfo getUserAccountInfo(JSONObject jsonObject) throws Throwable
    {
        JSONObject userJson = jsonObject.getJSONObject("user");
        User user = new User(userJson.optString("id"), userJson.optString("email"), userJson.optString("authToken"));
        JSONArray patronsJson = jsonObject.getJSONArray("patrons");
        List<ApiPatron> patrons = new ArrayList<>(patronsJson.length());
        for (int i = 0; i < patronsJson.length(); i++)
        {
            JSONObject p = patronsJson.getJSONObject(i);
            patrons.add(new ApiPatron(p.getLong("id"), p.optString("label"), p.optLong("libraryId"), p.optString("libraryName"), p.optString("libraryCard"), p.optBoolean("provisional")));
        }
        // hideHistory defaults to false.
        return new UserAccountInfo(user, patrons, jsonObject.optBoolean("hideHistory"));
    }

    /**
     * A legacy REST genre object, whose keys carry the bean's field names. A missing ancestor
     * label falls back to the plain label.
     */
    public static Genre getGenre(JSONObject jsonObject)
    {
        Genre genre = new Genre();
        // Ids default to 0 and parent to false when absent.
        genre.id = jsonObject.optLong("id");
        genre.kindId = jsonObject.optLong("kindId");
        genre.label = jsonObject.optString("label");
        genre.labelWithAncestorNames = jsonObject.optString("labelWithAncestorNames", genre.label);
        genre.parent = jsonObject.optBoolean("parent");
        return genre;
    }

    /** A legacy REST publisher object, mapped like the GraphQL one. */
    public static Publisher getPublisher(JSONObject jsonObject)
    {
        // The device configuration comes from the static Framework accessor, because this static
        // method cannot use the instance field.
        return JSONResponseParser.INSTANCE.toPublisher(jsonObject, Framework.getDeviceConfiguration());
    }

    /**
     * The search body: "titles" (as in a further page of results) and the optional "types" filter
     * choices, each with "label" and "kind".
     */
    public GenericSearchResults getGenericSearchResults(JSONObject jsonObject)
    {
        // types is never null. Non-object entries are skipped, and a missing "titles" gives an
        // empty result list instead of an error.
        GenericSearchResults results = new GenericSearchResults();
        results.types = new ArrayList<>();
        JSONArray types = jsonObject.optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++)
        {
            JSONObject type = types.optJSONObject(i);
            if (type != null)
            {
                results.types.add(new SearchResultType(type.optString("label"), type.optString("kind")));
            }
        }
        JSONArray titles = jsonObject.optJSONArray("titles");
        results.results = titles == null ? new ArrayList<>() : getSearchResults(titles);
        return results;
    }

    /** The bookmarked positions in seconds, from the "bookmarks" array; none when it is absent. */
    public static List<Integer> getAudioBookmarks(JSONObject jsonObject)
    {
        // Entries that cannot be read as numbers become 0 through optInt, so positions in the
        // array are kept.
        List<Integer> bookmarks = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray("bookmarks");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            bookmarks.add(array.optInt(i));
        }
        return bookmarks;
    }

    /** A library's splash config object; the image name becomes the online and offline image URLs. */
    public SplashConfig getSplashConfig(JSONObject jsonObject)
    {
        // A blank image name, empty or only whitespace, leaves both image URLs null. The colors
        // are null when absent, enabled defaults to true, and the first flag is always false.
        String imageName = jsonObject.optString("imageName");
        boolean hasImage = !StringUtils.isBlank(imageName);
        return new SplashConfig(false,
                jsonObject.optString("displayText"),
                jsonObject.optString("textColor", null),
                hasImage ? SplashScreenUtil.getFullyQualifiedSplashScreenImageUrl(frameworkService.getEnvironment(), imageName) : null,
                hasImage ? SplashScreenUtil.getFullyQualifiedOfflineSplashScreenImageUrl(context, imageName) : null,
                jsonObject.optString("backgroundColor", null),
                1000 * jsonObject.optLong("seconds"),
                jsonObject.optBoolean("enabled", true));
    }

    public List<Kind> getKinds(JSONArray jsonArray)
    {
        List<Kind> kinds = new ArrayList<>();
        // One kind per array position; entries are not filtered, so a non-object entry reaches
        // getKind as null.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            kinds.add(JSONResponseParser.INSTANCE.getKind(jsonArray.optJSONObject(i)));
        }
        return kinds;
    }

    public List<Promo> getPromos(JSONArray jsonArray)
    {
        // Promo mapping is shared with JSONResponseParser.
        return JSONResponseParser.INSTANCE.getPromoList(jsonArray);
    }

    /** Search hits are legacy title list items. */
    public List<TitleListItem> getSearchResults(JSONArray jsonArray)
    {
        // Search hits use the same mapping as other title lists, so failing hits are dropped.
        return getTitleListItems(jsonArray);
    }

    /** The titles now borrowed ("borrowed") and the server's "message". */
    public BorrowData getBorrowData(JSONObject jsonObject) throws Throwable
    {
        // borrowed is never null, but titles are not read in a try, so one bad title fails the
        // whole call. message is null when absent.
        BorrowData borrowData = new BorrowData();
        borrowData.borrowed = new ArrayList<>();
        JSONArray borrowed = jsonObject.optJSONArray("borrowed");
        for (int i = 0; borrowed != null && i < borrowed.length(); i++)
        {
            borrowData.borrowed.add(getTitle(borrowed.getJSONObject(i)));
        }
        borrowData.message = jsonObject.optString("message", null);
        return borrowData;
    }

    public static PlaybackPosition getPlaybackPosition(JSONObject jsonObject)
    {
        // The object is serialized again so the parser can read it from text.
        return JSONResponseParser.INSTANCE.jsonToPlaybackPosition(jsonObject.toString());
    }

    /** A flat list of favorite titles, grouped by kind in the order each kind first appears. */
    public Favorites getFavorites(JSONArray jsonArray)
    {
        // The LinkedHashMap keeps kinds in the order they first appear, and items keep array order
        // within each group. For example, [ebook A, movie B, ebook C] gives an ebook group with A
        // and C, then a movie group with B. Every item that reaches here has a kind, because
        // getTitleListItem throws on items without one.
        Favorites favorites = new Favorites();
        Map<KindName, FavoriteTitlesGroup> groups = new LinkedHashMap<>();
        for (TitleListItem item : getTitleListItems(jsonArray))
        {
            FavoriteTitlesGroup group = groups.get(item.kindName);
            if (group == null)
            {
                group = new FavoriteTitlesGroup();
                group.kind = item.kindName;
                groups.put(item.kindName, group);
            }
            group.titleListItems.add(item);
        }
        favorites.titleGroups.addAll(groups.values());
        return favorites;
    }

    public static List<String> getStrings(JSONArray jsonArray)
    {
        // One string per position, read with optString.
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            strings.add(jsonArray.optString(i));
        }
        return strings;
    }

    public List<Genre> getGenres(JSONArray jsonArray)
    {
        // Non-object entries are skipped.
        List<Genre> genres = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject genre = jsonArray.optJSONObject(i);
            if (genre != null)
            {
                genres.add(getGenre(genre));
            }
        }
        return genres;
    }

    public ArrayList<ContentArtist> getContentArtists(JSONArray jsonArray) throws Throwable
    {
        // Entries are not read in a try; a non-object entry makes getJSONObject throw, and the
        // whole call fails.
        ArrayList<ContentArtist> artists = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            artists.add(getContentArtist(jsonArray.getJSONObject(i)));
        }
        return artists;
    }

    /** A legacy REST series object; "favorite" is the patron's flag, as on an artist profile. */
    public static Series getSeries(JSONObject jsonObject) throws Throwable
    {
        // "id" and "name" are required; the kind is read from an optional object, which is null
        // when absent.
        return new Series(jsonObject.getLong("id"), jsonObject.getString("name"),
                JSONResponseParser.INSTANCE.getKind(jsonObject.optJSONObject("kind")), jsonObject.optBoolean("favorite"));
    }

    /** History entries have the shape the GraphQL history list uses, so its mapping is shared. */
    public List<HistoryTitleListItem> getHistoryTitleListItems(JSONArray jsonArray) throws Throwable
    {
        // The array is wrapped as {"data":{"history":[...]}} and serialized, the envelope that the
        // parser reads.
        JSONObject body = new JSONObject().put("data", new JSONObject().put("history", jsonArray));
        return JSONResponseParser.INSTANCE.jsonToHistoryTitleListItems(body.toString());
    }

    /** Holds have the shape JSONResponseParser reads for the holds list, so its mapping is shared. */
    public List<HoldListItem> getHolds(JSONArray jsonArray)
    {
        // The array is passed to the parser as text, without any wrapping.
        return JSONResponseParser.INSTANCE.jsonToHoldListItemList(jsonArray.toString());
    }

    /** The body holds "top" and "general" as the GraphQL categories do, so its mapping is shared. */
    public Categories getCategories(JSONObject jsonObject) throws Throwable
    {
        // The object is wrapped as {"data":{"categories":{...}}} before conversion.
        JSONObject body = new JSONObject().put("data", new JSONObject().put("categories", jsonObject));
        return JSONUtilsKt.convertJsonToCategories(body.toString());
    }

    /**
     * At most limit suggestions, each read from "id" and "label" and given the type of its group;
     * entries that are not objects are skipped.
     */
    public List<SearchSuggestion> getSearchSuggestions(JSONArray jsonArray, SearchSuggestion.Type type, int limit)
    {
        // The limit counts only added suggestions, so a limit of 0 or less gives an empty list.
        // For example, a limit of 3 over [object, 5, object, object, object] gives the first,
        // third and fourth elements.
        List<SearchSuggestion> suggestions = new ArrayList<>();
        for (int i = 0; i < jsonArray.length() && suggestions.size() < limit; i++)
        {
            JSONObject json = jsonArray.optJSONObject(i);
            if (json != null)
            {
                SearchSuggestion suggestion = new SearchSuggestion();
                suggestion.setId(json.optLong("id"));
                suggestion.setLabel(json.optString("label"));
                suggestion.setType(type);
                suggestions.add(suggestion);
            }
        }
        return suggestions;
    }

    public static List<Long> getLongList(JSONArray jsonArray)
    {
        // Entries that cannot be read as numbers become 0 through optLong.
        List<Long> longs = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            longs.add(jsonArray.optLong(i));
        }
        return longs;
    }

    public List<Library> getLibraries(JSONArray jsonArray)
    {
        // Non-object entries are skipped; each library object is mapped by JSONResponseParser.
        List<Library> libraries = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject library = jsonArray.optJSONObject(i);
            if (library != null)
            {
                libraries.add(JSONResponseParser.INSTANCE.getLibrary(library));
            }
        }
        return libraries;
    }
}
