package com.soldavo.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.soldavo.android.util.TextUtilsKt;
import com.soldavo.android.video.ClosedCaptionUtilKt;
import com.soldavo.android.R;
import com.soldavo.android.bean.AudiobookChapter;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONMapperUtil
{
    public final FrameworkService frameworkService;
    public final Context context;
    public final DeviceConfiguration deviceConfiguration;
    public final String issuePrefix;

    public JSONMapperUtil()
    {
        this.frameworkService = new DefaultFrameworkService();
        this.context = frameworkService.getContext();
        this.deviceConfiguration = frameworkService.getDeviceConfiguration();
        // The issue prefix is resolved once here and reused for every comic list item.
        this.issuePrefix = context.getString(R.string.comic_issue_number_prefix);
    }

    public CircRecord getCircRecord(JSONObject jsonObject) throws Throwable
    {
        // Any failure leaves this null: a null argument (optJSONObject on a missing "circ"), a
        // missing or non-numeric "id" or "due", or getUser failing. Callers get null rather than
        // an exception.
        CircRecord circRecord = null;

        try
        {
            /* Custom mapping logic so that we don't assign this if it's invalid. */
            Long patronId = frameworkService.getUser().patronId;

            // A missing licenseType falls back to PPU, whereas getTitle and getContent fall back
            // to NONE.
            LicenseType licenseType = LicenseType.Companion.fromString(jsonObject.optString("licenseType", LicenseType.PPU.name()));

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
    public ReturnableCircRecord getReturnableCircRecord(JSONObject jsonObject)
    {
        CircRecord c = getCircRecord(jsonObject);
        return c == null ? null : new ReturnableCircRecord(c.circId, c.due.getTime(), c.maxDue.getTime(), c.renewable, c.downloadable, c.licenseType, c.patronId, jsonObject.optLong("returned"));
    }

    public Content getContent(JSONObject jsonObject, Title title) throws Throwable
    {
        Content content = new Content();
        content.kind = title.kind;
        content.kindName = title.kindName;
        content.titleId = title.id;
        content.artKey = title.artKey;
        // title.kind must be non-null here. getTitle always assigns a Kind before parsing
        // contents, but a caller passing another Title has to do the same.
        content.kindId = title.kind.id;

        content.circRecord = getCircRecord(jsonObject.optJSONObject("circ"));

        // Only TV episodes carry their own license and lending status, defaulting to NONE; every
        // other kind inherits them from the parent title.
        if (KindName.TELEVISION.equals(title.kindName))
        {
            content.licenseType = LicenseType.Companion.fromString(jsonObject.optString("licenseType", LicenseType.NONE.name()));
            content.lendingStatus = LendingStatus.Companion.fromString(jsonObject.optString("status", LendingStatus.NONE.name()));
        }
        else
        {
            content.licenseType = title.licenseType;
            content.lendingStatus = title.lendingStatus;
        }

        // -1 stands for "no id" here, as in getContentArtist, getSegment and getTitle.
        if (jsonObject.has("id"))
        {
            content.id = Long.valueOf(jsonObject.getLong("id"));
        }
        else
        {
            content.id = Long.valueOf(-1);
        }

        if (jsonObject.has("title"))
        {
            content.title = jsonObject.getString("title");
        }
        if (jsonObject.has("synopsis"))
        {
            content.synopsis = jsonObject.getString("synopsis");
        }
        else
        {
            // synopsis defaults to "", whereas title and mediaKey stay unset when absent.
            content.synopsis = "";
        }
        if (jsonObject.has("mediaKey"))
        {
            content.mediaKey = jsonObject.getString("mediaKey");
        }
        if (jsonObject.has("segments"))
        {
            JSONArray segments = jsonObject.getJSONArray("segments");
            // Entries that fail to parse are skipped, so the list can be shorter than the JSON
            // array.
            List<Segment> list = new ArrayList<>(segments.length());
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

        JSONArray chapters = jsonObject.optJSONArray("chapters");
        // Chapters stay null, not empty, when there is no "chapters" array.
        List<AudiobookChapter> chaptersList = null;

        if (chapters != null)
        {
            chaptersList = new ArrayList<>(chapters.length());

            for (int j = 0; j < chapters.length(); j++)
            {
                try
                {
                    JSONObject json = chapters.getJSONObject(j);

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
                        // An unknown format name makes valueOf throw, and the catch below then
                        // drops the whole subtitle entry, including its cc flag, not just the
                        // format.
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

        if (jsonObject.has("seconds"))
        {
            content.seconds = Integer.valueOf(jsonObject.getInt("seconds"));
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
            content.fixedLayout = jsonObject.getBoolean("fixedLayout");
        }

        if (jsonObject.has("readAlong"))
        {
            content.readAlong = jsonObject.getBoolean("readAlong");
        }

        /* If television, compute "titleInfo" */
        if (KindName.TELEVISION.equals(content.kindName))
        {
            String computedTitleInfo = "";

            if (jsonObject.has("episode"))
            {
                // For example, episode "3" gives the uppercased episode label followed directly by
                // "3", with no space added here.
                computedTitleInfo = context.getString(R.string.episode_label).toUpperCase() + jsonObject.getString("episode");
            }

            if (content.seconds != null)
            {
                if (computedTitleInfo.length() > 0)
                {
                    // Parts are joined by four spaces, and only between non-empty parts, so no
                    // leading separator appears. The other titleInfo builders follow the same
                    // rule.
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                // Integer division drops leftover seconds: 2700 gives "45", and anything under 60
                // gives "0".
                computedTitleInfo = computedTitleInfo + (content.seconds / 60) + " " + context.getString(R.string.minutes_label).toUpperCase();
            }

            // content.subtitles is still null when the JSON has no "subtitles" array.
            if (ClosedCaptionUtilKt.isClosedCaptionsSupported(content.subtitles))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo += "CC";
            }

            content.titleInfo = computedTitleInfo;
        }

        return content;
    }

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
            deviceConfiguration.getArtistThumbnail(jsonObject.getString("artKey"));
        }
        return artist;
    }

    public List<PublishedReview> getPublishedReviews(JSONArray jsonArray) throws Throwable
    {
        // A null array throws here, outside the per-entry try; only individual bad entries are
        // skipped.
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
                    // Quotes longer than 399 characters are cut to 396 characters plus "...", so a
                    // 500-character quote becomes exactly 399 characters. Shorter quotes are
                    // unchanged.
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
            int totalSeconds = jsonObject.getInt("seconds");
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            // Formats as mm:ss with both parts zero-padded to two digits; minutes are not capped
            // at 59. For example, 125 gives "02:05" and 3725 gives "62:05".
            String formattedLength = minutes < 10 ? "0" + minutes + ":" : minutes + ":";
            formattedLength += (seconds < 10 ? "0" + seconds : seconds);
            segment.seconds = totalSeconds;
            segment.formattedLength = formattedLength;
        }
        else
        {
            // Without "seconds", formattedLength stays unset.
            segment.seconds = 0;
        }

        if (jsonObject.has("mediaKey"))
        {
            segment.mediaKey = jsonObject.getString("mediaKey");
        }

        return segment;
    }

    public Title getTitle(JSONObject jsonObject) throws Throwable
    {
        Title title = new Title();

        title.circRecord = getCircRecord(jsonObject.optJSONObject("circ"));

        title.licenseType = LicenseType.Companion.fromString(jsonObject.optString("licenseType", LicenseType.NONE.name()));
        // The status is uppercased before parsing, but licenseType is passed as received.
        title.lendingStatus = LendingStatus.Companion.fromString(jsonObject.optString("status", LendingStatus.NONE.name()).toUpperCase());

        title.holdsPerCopy = jsonObject.optInt("holdsPerCopy");
        title.zombieHoldCount = jsonObject.optInt("zombieHoldCount");
        title.deleted = jsonObject.optBoolean("deleted");
        title.externalCatalogUrl = jsonObject.optString("externalCatalogUrl");
        // -1 marks "no series number"; holdsPerCopy and zombieHoldCount default to 0.
        title.seriesNumber = jsonObject.optInt("seriesNumber", -1);
        // True only for a case-insensitive "TITLE"; a missing licenseLevel gives false.
        title.titleLevelLicense = "TITLE".equalsIgnoreCase(jsonObject.optString("licenseLevel"));

        if (jsonObject.has("id"))
        {
            title.id = Long.valueOf(jsonObject.getLong("id"));
        }
        else
        {
            title.id = Long.valueOf(-1);
        }

        if (jsonObject.has("holdId"))
        {
            title.holdId = jsonObject.optString("holdId");
        }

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
                // A kind object without an id gets 0, without a name counts as MOVIE, and without
                // "enabled" is disabled.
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

            title.kind = kind;
            title.kindName = KindName.fromString(kind.name);
        }
        else
        {
            // With no kind object at all, kind.name is "" but kindName is still MOVIE, so
            // titleInfo follows the movie branch.
            Kind kind = new Kind();
            kind.id = Long.valueOf(0);
            kind.name = "";
            title.kind = kind;
            title.kindName = KindName.MOVIE;
        }

        // Safe to dereference because both branches above always assign title.kind.
        title.kindId = title.kind.id;

        if (jsonObject.has("artist"))
        {
            ContentArtist artist = getContentArtist(jsonObject.getJSONObject("artist"));
            title.primaryArtist = artist;
        }

        if (jsonObject.has("publisher"))
        {
            JSONObject publisherJson = jsonObject.getJSONObject("publisher");
            long id = publisherJson.optLong("id", -1);
            String name = publisherJson.optString("name");
            title.publisher = new Publisher(id, name, "");
        }

        if (jsonObject.has("title"))
        {
            title.title = jsonObject.getString("title");
        }

        if (jsonObject.has("artKey"))
        {
            title.artKey = jsonObject.getString("artKey");
        }

        if (jsonObject.has("language"))
        {
            JSONObject languageJson = jsonObject.getJSONObject("language");
            title.language = new Language(languageJson.optLong("id", -1), languageJson.optString("label"));
        }

        if (jsonObject.has("subtitleLanguage"))
        {
            JSONObject languageJson = jsonObject.getJSONObject("subtitleLanguage");
            title.subtitleLanguage = new Language(languageJson.optLong("id", -1), languageJson.optString("label"));
        }

        if (jsonObject.has("abridged"))
        {
            title.abridged = Boolean.valueOf(jsonObject.getBoolean("abridged"));
        }

        if (jsonObject.has("year"))
        {
            title.year = Integer.valueOf(jsonObject.getInt("year"));
        }

        if (jsonObject.has("releaseDate"))
        {
            try
            {
                // releaseDate is taken as epoch milliseconds; a non-numeric value leaves
                // releaseDate null instead of failing the title.
                title.releaseDate = new Date(jsonObject.getLong("releaseDate"));
            }
            catch (Throwable t)
            {
            }
        }

        if (jsonObject.has("pa"))
        {
            title.pa = jsonObject.getBoolean("pa");
        }

        if (jsonObject.has("demo"))
        {
            title.demo = jsonObject.getBoolean("demo");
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
            title.artists = contentArtists;
        }

        if (jsonObject.has("publishedReviews"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("publishedReviews");
            List<PublishedReview> list = getPublishedReviews(jsonArray);
            title.publishedReviews = list;
        }

        if (jsonObject.has("reviews"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("reviews");
            List<PublishedReview> list = getPublishedReviews(jsonArray);
            // When both "publishedReviews" and "reviews" are present, "reviews" is parsed last and
            // replaces the earlier list.
            title.publishedReviews = list;
        }

        if (jsonObject.has("rating"))
        {
            title.rating = jsonObject.getString("rating");
        }
        else
        {
            title.rating = "";
        }

        if (jsonObject.has("synopsis"))
        {
            title.synopsis = jsonObject.getString("synopsis");
        }
        else
        {
            title.synopsis = "";
        }

        if (jsonObject.has("seconds"))
        {
            title.seconds = Integer.valueOf(jsonObject.getInt("seconds"));
        }

        if (jsonObject.has("copyright"))
        {
            String copyright = jsonObject.getString("copyright");
            if (!copyright.contains("(C)") && !copyright.contains("(c)") && !copyright.contains("copyright") && !copyright.contains("Copyright"))
            {
                context.getString(R.string.copyright_header_label);
            }
        }

        if (jsonObject.has("lendingMessage"))
        {
            title.lendingMessage = jsonObject.getString("lendingMessage");
        }

        if (jsonObject.has("issueNumberDescription"))
        {
            title.issueNumberDescription = jsonObject.getString("issueNumberDescription");
        }

        if (jsonObject.has("pages"))
        {
            title.pages = Integer.valueOf(jsonObject.getInt("pages"));
        }

        if (jsonObject.has("series"))
        {
            JSONObject series = jsonObject.getJSONObject("series");
            title.series = new SeriesSummary(series.optLong("id", -1), series.optString("name"));
        }

        if (jsonObject.has("favorite"))
        {
            title.favorite = jsonObject.getBoolean("favorite");
        }

        if (jsonObject.has("related"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("related");
            List<TitleListItem> relatedItems = getTitleListItems(jsonArray);
            title.related = relatedItems;
        }

        if (jsonObject.has("contents"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("contents");
            List<Content> contents = new ArrayList<>(jsonArray.length());
            for (int a = 0; a < jsonArray.length(); a++)
            {
                try
                {
                    // getContent reads this title's kind, kindName, id, artKey, licenseType and
                    // lendingStatus, so "contents" must stay after all of those are assigned;
                    // moving it earlier would hand each Content unset values or throw on
                    // title.kind.id.
                    contents.add(getContent(jsonArray.getJSONObject(a), title));
                }
                catch (Throwable t)
                {
                }
            }
            title.contents = contents;
        }

        if (jsonObject.has("children"))
        {
            title.kidFriendly = jsonObject.getBoolean("children");
        }

        if (jsonObject.has("fixedLayout"))
        {
            title.fixedLayout = jsonObject.getBoolean("fixedLayout");
        }

        if (jsonObject.has("readAlong"))
        {
            title.readAlong = jsonObject.getBoolean("readAlong");
        }

        /* Compute "titleInfo" depending on the kind */
        if (KindName.AUDIOBOOK.equals(title.kindName))
        {
            String computedTitleInfo = "";

            if (title.year != null)
            {
                computedTitleInfo = computedTitleInfo + title.year.toString();
            }

            try
            {
                // Duration comes only from the first content entry; a missing or empty contents
                // list throws and is caught below.
                if (title.contents.get(0).seconds != null)
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + TextUtilsKt.formatTimeForTitleDetails(title.contents.get(0).seconds);
                }
            }
            catch (Throwable e)
            {
                // contents may be missing or empty
            }

            if (title.language != null && !TextUtils.isEmpty(title.language.label))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.language.label.toUpperCase();
            }

            // Unlike the other parts, this separator is added whenever anything precedes it,
            // because an abridged or unabridged label always follows. For example: "2015
            // <duration>    ENGLISH    <unabridged label>".
            if (computedTitleInfo.length() > 0)
            {
                computedTitleInfo = computedTitleInfo + "    ";
            }

            if (title.abridged)
            {
                computedTitleInfo = computedTitleInfo + context.getString(R.string.abridged_label);
            }
            else
            {
                computedTitleInfo = computedTitleInfo + context.getString(R.string.unabridged_label);
            }

            title.titleInfo = computedTitleInfo;
        }
        else if (KindName.COMIC.equals(title.kindName))
        {
            String computedTitleInfo = "";

            try
            {
                // Everything for comics sits inside this try, so a missing or empty contents list
                // leaves titleInfo as "" even when year, pages or language are known.
                Content comicContent = title.contents.get(0);

                if (!TextUtils.isEmpty(comicContent.subtitle))
                {
                    computedTitleInfo = comicContent.subtitle;
                }

                if (title.year != null)
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + title.year.toString();
                }

                if (title.pages != null)
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + title.pages.toString() + " " + context.getString(R.string.pages_label).toUpperCase();
                }

                if (title.language != null && !TextUtils.isEmpty(title.language.label))
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + title.language.label.toUpperCase();
                }
            }
            catch (Throwable t)
            {
            }

            title.titleInfo = computedTitleInfo;
        }
        else if (KindName.EBOOK.equals(title.kindName))
        {
            String computedTitleInfo = "";

            if (title.year != null)
            {
                computedTitleInfo = computedTitleInfo + title.year.toString();
            }
            if (title.pages != null)
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }
                computedTitleInfo = computedTitleInfo + title.pages.toString() + " " + context.getString(R.string.pages_label).toUpperCase();
            }

            if (title.language != null && !TextUtils.isEmpty(title.language.label))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.language.label.toUpperCase();
            }

            // Ebooks show the abridged label only when abridged; nothing is shown for unabridged.
            if (title.abridged)
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + context.getString(R.string.abridged_label);
            }

            title.titleInfo = computedTitleInfo;
        }
        else if (KindName.MOVIE.equals(title.kindName))
        {
            String computedTitleInfo = "";

            // For movies and TV the rating leads, followed by the year; TV never shows a duration
            // or CC.
            if (!TextUtils.isEmpty(title.rating))
            {
                computedTitleInfo = title.rating;
            }
            if (title.year != null)
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.year.toString();
            }
            try
            {
                if (title.contents.get(0).seconds != null)
                {
                    if (computedTitleInfo.length() > 0)
                    {
                        computedTitleInfo = computedTitleInfo + "    ";
                    }

                    computedTitleInfo = computedTitleInfo + TextUtilsKt.formatTimeForTitleDetails(title.contents.get(0).seconds);
                }
            }
            catch (Throwable e)
            {
                // contents may be missing or empty
            }

            if (title.language != null && !TextUtils.isEmpty(title.language.label))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.language.label.toUpperCase();
            }

            try
            {
                // CC is decided from the first content entry's subtitles only.
                if (ClosedCaptionUtilKt.isClosedCaptionsSupported(title.contents.get(0).subtitles))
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

            title.titleInfo = computedTitleInfo;
        }
        else if (KindName.TELEVISION.equals(title.kindName))
        {
            String computedTitleInfo = "";

            if (!TextUtils.isEmpty(title.rating))
            {
                computedTitleInfo = title.rating;
            }
            if (title.year != null)
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.year.toString();
            }

            if (title.language != null && !TextUtils.isEmpty(title.language.label))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.language.label.toUpperCase();
            }

            title.titleInfo = computedTitleInfo;
        }
        else if (KindName.MUSIC.equals(title.kindName))
        {
            String computedTitleInfo = "";

            if (title.year != null)
            {
                computedTitleInfo = computedTitleInfo + title.year.toString();
            }
            if (title.language != null && !TextUtils.isEmpty(title.language.label))
            {
                if (computedTitleInfo.length() > 0)
                {
                    computedTitleInfo = computedTitleInfo + "    ";
                }

                computedTitleInfo = computedTitleInfo + title.language.label.toUpperCase();
            }

            title.titleInfo = computedTitleInfo;
        }

        try
        {
            /* TV: every episode shares the title's circ record */
            if (KindName.TELEVISION.equals(title.kindName))
            {
                if (title.circRecord != null)
                {
                    // A null contents list throws here and is swallowed, so the title keeps its
                    // circ record and no episode is touched. This replaces any circ record parsed
                    // per episode in getContent.
                    for (Content content : title.contents)
                    {
                        content.circRecord = title.circRecord;
                    }
                }
            }
        }
        catch (Throwable t)
        {
        }

        return title;
    }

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

        if (jsonObject.has("kind"))
        {
            // "kind" takes precedence; "kindName" is consulted only when "kind" is absent or did
            // not resolve.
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
            // "PA" is set only for a true boolean; a non-boolean value is ignored rather than
            // failing the item.
            if (jsonObject.has("pa") && jsonObject.getBoolean("pa"))
            {
                titleListItem.pa = "PA";
            }
        }
        catch (Throwable t)
        {
        }

        LicenseType licenseType = LicenseType.Companion.fromString(jsonObject.optString("licenseType", LicenseType.PPU.name()));
        titleListItem.licenseType = licenseType;

        LendingStatus status = LendingStatus.Companion.fromString(jsonObject.optString("status", LendingStatus.BORROW.name()));
        // A TV item reported as NONE is shown as BORROW. The status default here is BORROW, unlike
        // NONE in getTitle.
        if (status.equals(LendingStatus.NONE) && titleListItem.kindName.equals(KindName.TELEVISION))
        {
            status = LendingStatus.BORROW;
        }
        titleListItem.availabilityText = frameworkService.getString(status.getStringId());

        // kindName must have resolved from "kind" or "kindName"; if it is null this call throws,
        // and getTitleListItems then drops the item.
        String kindName = titleListItem.kindName.getLabel(context, 1);
        String lendingStatusLabel = AccessibilityUtilKt.i18nLabelFromLendingStatus(context, status);
        // EST licenses get the flex borrow label; every other license type, including the PPU
        // default, gets the instant one.
        String action = LicenseType.EST.equals(licenseType) ? context.getString(R.string.flex_borrow_label) : context.getString(R.string.instant_borrow_label);

        // Comic subtitle priority is issue description, then episode number, then artist name,
        // then "". Both issue forms get the issue prefix.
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
                // With no subtitle source the generic card text is used, which takes no context.
                String accessibilityContentDescription = AccessibilityUtilKt.getAccessibilityTextForGenericBrowseCard(new CardAccessibilityData(titleListItem.title, "", "", "", kindName, action, lendingStatusLabel));
                titleListItem.accessibilityContentDescription = accessibilityContentDescription;
            }
        }
        else if (jsonObject.has("artistName"))
        {
            String artist = jsonObject.getString("artistName");

            titleListItem.subtitle = artist;

            // Only movies and TV use the video card text; all other kinds with an artist use the
            // non-video form.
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

    public List<TitleListItem> getTitleListItems(JSONArray jsonArray)
    {
        List<TitleListItem> list = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                // A failing item is dropped and the rest keep their order, so the result can be
                // shorter than the array.
                list.add(getTitleListItem(jsonArray.getJSONObject(i)));
            }
            catch (Throwable t)
            {
            }
        }

        return list;
    }

    /**
     * A legacy REST genre object, whose keys carry the bean's field names. A missing ancestor
     * label falls back to the plain label.
     */
    public static Genre getGenre(JSONObject jsonObject)
    {
        Genre genre = new Genre();
        genre.id = jsonObject.optLong("id");
        genre.kindId = jsonObject.optLong("kindId");
        genre.label = jsonObject.optString("label");
        genre.labelWithAncestorNames = jsonObject.optString("labelWithAncestorNames", genre.label);
        genre.parent = jsonObject.optBoolean("parent");
        return genre;
    }

}
