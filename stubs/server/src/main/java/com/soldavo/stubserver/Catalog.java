/*
 * Stand-in for the app's own servers, for local runs and tests (not the real service).
 * The fixed data: kinds, titles and their people, genres, series, publishers, collections,
 * promotions, libraries and patrons, read from the small JSON files in resources/stubserver.
 */
package com.soldavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

    static final class Kind { long id; String name, singular, plural; int loanDays; }
    static final class Language { long id; String name, label; }
    static final class Artist { long id; String name, bio; }
    static final class Credit { Artist artist; String role; Credit(Artist a, String r) { artist = a; role = r; } }
    static final class Genre { long id; String name; Kind kind; Long parent; boolean manga; }
    static final class Bisac { String id, name, parent; }
    static final class Imprint { long id; String name; Publisher publisher; }
    static final class Publisher { long id; String name; final List<Imprint> imprints = new ArrayList<>(); }
    static final class Series { long id; String name; Kind kind; Publisher publisher; Imprint imprint; boolean manga; }
    static final class Collection { long id; String name, type; Kind kind; boolean manga; final List<Long> titles = new ArrayList<>(); }
    static final class Promotion { String image, overlayText, overlayColor, target, targetId; Kind kind; boolean home, marquee, children, manga; }
    static final class Chapter { long id; String title; int start, duration; }
    static final class Track { long id; String name, mediaKey; int seconds; }

    /** A title, or an episode of a TV title (then parent is set). */
    static final class Title {
        long id; String title, subtitle, synopsis, license, isbn, rating, comicType, issue, released, bingePass, partnerUrl;
        Kind kind; Title parent; Language language; Publisher publisher; Imprint imprint; Series series;
        int seriesNumber = -1, year, pages, seconds, copies, popularity, addedDaysAgo, season, episode;
        boolean owned = true, featured, children, pa, abridged, fixedLayout, readAlong, manga, traditionalManga, captions;
        final List<Credit> credits = new ArrayList<>();
        final List<Genre> genres = new ArrayList<>();
        final List<Bisac> bisacs = new ArrayList<>();
        final List<Integer> ratings = new ArrayList<>();
        final List<Chapter> chapters = new ArrayList<>();
        final List<Track> tracks = new ArrayList<>();
        final List<Title> episodes = new ArrayList<>();
        /** A Binge Pass bundle's titles, by id. */
        final List<Long> bundle = new ArrayList<>();

        String mediaKey() { return "m" + id; }
        String artKey() { return "art" + (parent == null ? id : parent.id); }
        Artist primaryArtist() { Title t = parent == null ? this : parent; return t.credits.isEmpty() ? null : t.credits.get(0).artist; }
        Instant releaseDate() { return LocalDate.parse(released).atStartOfDay(ZoneOffset.UTC).toInstant(); }
        boolean comingSoon() { return addedDaysAgo < 0; }
        Instant displayDate(Instant started) { return started.minus(addedDaysAgo, ChronoUnit.DAYS).truncatedTo(ChronoUnit.DAYS); }
        /** What a loan of this title covers: an episode's series, unless the series is lent per episode (licence NONE); else the title. */
        Title lent() { return parent != null && !"NONE".equals(parent.license) ? parent : this; }
    }

    static final class Library {
        long id, countryId; String name, city, state, country, supportEmail, libraryCardUrl, defaultAvailabilityFilter;
        double latitude, longitude; boolean pinRequired, provisionalSignupAllowed, localNetwork, enableAutoLend;
        int maxPPU, maxEst, maxHolds, maxRequests, holdReservationHours;
        final List<String> enabledKinds = new ArrayList<>();
        JsonObject splash, branding;
        final Map<String, String> cards = new LinkedHashMap<>();
    }

    final Map<String, Kind> kinds = new LinkedHashMap<>();
    final Map<Long, Language> languages = new LinkedHashMap<>();
    final Map<Long, Artist> artists = new LinkedHashMap<>();
    final Map<Long, Genre> genres = new LinkedHashMap<>();
    final Map<String, Bisac> bisacs = new LinkedHashMap<>();
    final Map<Long, Publisher> publishers = new LinkedHashMap<>();
    final Map<Long, Imprint> imprints = new LinkedHashMap<>();
    final Map<Long, Series> series = new LinkedHashMap<>();
    final Map<Long, Collection> collections = new LinkedHashMap<>();
    final List<Promotion> promotions = new ArrayList<>();
    /** Every title and episode by id. */
    final Map<Long, Title> titles = new LinkedHashMap<>();
    final Map<Long, Library> libraries = new LinkedHashMap<>();
    final JsonObject patronsJson;

    Catalog() {
        JsonObject c = read("catalog.json");
        for (JsonElement e : c.getAsJsonArray("kinds")) {
            JsonObject o = e.getAsJsonObject(); Kind k = new Kind();
            k.id = o.get("id").getAsLong(); k.name = s(o, "name"); k.singular = s(o, "singular"); k.plural = s(o, "plural");
            k.loanDays = o.get("loanDays").getAsInt(); kinds.put(k.name, k);
        }
        for (JsonElement e : c.getAsJsonArray("languages")) {
            JsonObject o = e.getAsJsonObject(); Language l = new Language();
            l.id = o.get("id").getAsLong(); l.name = s(o, "name"); l.label = s(o, "label"); languages.put(l.id, l);
        }
        for (JsonElement e : c.getAsJsonArray("artists")) {
            JsonObject o = e.getAsJsonObject(); Artist a = new Artist();
            a.id = o.get("id").getAsLong(); a.name = s(o, "name"); a.bio = s(o, "bio"); artists.put(a.id, a);
        }
        for (JsonElement e : c.getAsJsonArray("genres")) {
            JsonObject o = e.getAsJsonObject(); Genre g = new Genre();
            g.id = o.get("id").getAsLong(); g.name = s(o, "name"); g.kind = kinds.get(s(o, "kind"));
            g.parent = o.has("parent") ? o.get("parent").getAsLong() : null; g.manga = b(o, "manga"); genres.put(g.id, g);
        }
        for (JsonElement e : c.getAsJsonArray("bisacs")) {
            JsonObject o = e.getAsJsonObject(); Bisac x = new Bisac();
            x.id = s(o, "id"); x.name = s(o, "name"); x.parent = s(o, "parent"); bisacs.put(x.id, x);
        }
        for (JsonElement e : c.getAsJsonArray("publishers")) {
            JsonObject o = e.getAsJsonObject(); Publisher p = new Publisher();
            p.id = o.get("id").getAsLong(); p.name = s(o, "name");
            for (JsonElement ie : o.getAsJsonArray("imprints")) {
                Imprint i = new Imprint(); i.id = ie.getAsJsonObject().get("id").getAsLong();
                i.name = s(ie.getAsJsonObject(), "name"); i.publisher = p; p.imprints.add(i); imprints.put(i.id, i);
            }
            publishers.put(p.id, p);
        }
        for (JsonElement e : c.getAsJsonArray("series")) {
            JsonObject o = e.getAsJsonObject(); Series x = new Series();
            x.id = o.get("id").getAsLong(); x.name = s(o, "name"); x.kind = kinds.get(s(o, "kind")); x.manga = b(o, "manga");
            x.publisher = o.has("publisher") ? publishers.get(o.get("publisher").getAsLong()) : null;
            x.imprint = o.has("imprint") ? imprints.get(o.get("imprint").getAsLong()) : null;
            series.put(x.id, x);
        }
        for (JsonElement e : c.getAsJsonArray("collections")) {
            JsonObject o = e.getAsJsonObject(); Collection x = new Collection();
            x.id = o.get("id").getAsLong(); x.name = s(o, "name"); x.type = s(o, "type"); x.kind = kinds.get(s(o, "kind"));
            x.manga = b(o, "manga");
            for (JsonElement t : o.getAsJsonArray("titles")) x.titles.add(t.getAsLong());
            collections.put(x.id, x);
        }
        for (JsonElement e : c.getAsJsonArray("promotions")) {
            JsonObject o = e.getAsJsonObject(); Promotion p = new Promotion();
            p.image = s(o, "image"); p.overlayText = s(o, "overlayText"); p.overlayColor = s(o, "overlayColor");
            p.target = s(o, "target"); p.targetId = s(o, "targetId"); p.kind = kinds.get(s(o, "kind"));
            p.home = b(o, "home"); p.marquee = b(o, "marquee"); p.children = b(o, "children"); p.manga = b(o, "manga");
            promotions.add(p);
        }
        for (JsonElement e : c.getAsJsonArray("titles")) readTitle(e.getAsJsonObject());

        patronsJson = read("patrons.json");
        for (JsonElement e : patronsJson.getAsJsonArray("libraries")) {
            JsonObject o = e.getAsJsonObject(); Library l = new Library();
            l.id = o.get("id").getAsLong(); l.name = s(o, "name"); l.city = s(o, "city"); l.state = s(o, "state");
            l.country = s(o, "country"); l.countryId = o.get("countryId").getAsLong(); l.supportEmail = s(o, "supportEmail");
            l.libraryCardUrl = s(o, "libraryCardUrl"); l.latitude = o.get("latitude").getAsDouble(); l.longitude = o.get("longitude").getAsDouble();
            l.pinRequired = b(o, "pinRequired"); l.provisionalSignupAllowed = b(o, "provisionalSignupAllowed");
            l.localNetwork = b(o, "localNetwork"); l.enableAutoLend = b(o, "enableAutoLend");
            l.maxPPU = o.get("maxPPUCirculationsPerMonth").getAsInt(); l.maxEst = o.get("maxConcurrentEstCirculations").getAsInt();
            l.maxHolds = o.get("maxHolds").getAsInt(); l.maxRequests = o.get("maxTitleRequests").getAsInt();
            l.holdReservationHours = o.get("holdReservationHours").getAsInt(); l.defaultAvailabilityFilter = s(o, "defaultAvailabilityFilter");
            for (JsonElement k : o.getAsJsonArray("enabledKinds")) l.enabledKinds.add(k.getAsString());
            l.splash = o.getAsJsonObject("splash"); l.branding = o.getAsJsonObject("branding");
            for (Map.Entry<String, JsonElement> card : o.getAsJsonObject("cards").entrySet()) l.cards.put(card.getKey(), card.getValue().getAsString());
            libraries.put(l.id, l);
        }
    }

    private void readTitle(JsonObject o) {
        Title t = new Title();
        t.id = o.get("id").getAsLong(); t.title = s(o, "title"); t.subtitle = s(o, "subtitle"); t.synopsis = s(o, "synopsis");
        t.kind = kinds.get(s(o, "kind")); t.license = s(o, "license"); t.isbn = s(o, "isbn"); t.rating = s(o, "rating");
        t.comicType = s(o, "comicType"); t.issue = s(o, "issue"); t.released = s(o, "released");
        t.bingePass = s(o, "bingePass"); t.partnerUrl = s(o, "partnerUrl");
        if (o.has("bundle")) for (JsonElement b : o.getAsJsonArray("bundle")) t.bundle.add(b.getAsLong());
        t.language = languages.get(o.get("language").getAsLong());
        t.publisher = o.has("publisher") ? publishers.get(o.get("publisher").getAsLong()) : null;
        t.imprint = o.has("imprint") ? imprints.get(o.get("imprint").getAsLong()) : null;
        t.series = o.has("series") ? series.get(o.get("series").getAsLong()) : null;
        t.seriesNumber = i(o, "seriesNumber", -1); t.year = i(o, "year", 0); t.pages = i(o, "pages", 0);
        t.seconds = i(o, "seconds", 0); t.copies = i(o, "copies", 0); t.popularity = i(o, "popularity", 0);
        t.addedDaysAgo = i(o, "addedDaysAgo", 0);
        t.owned = !o.has("owned") || o.get("owned").getAsBoolean();
        t.featured = b(o, "featured"); t.children = b(o, "children"); t.pa = b(o, "pa"); t.abridged = b(o, "abridged");
        t.fixedLayout = b(o, "fixedLayout"); t.readAlong = b(o, "readAlong"); t.manga = b(o, "manga");
        t.traditionalManga = b(o, "traditionalManga"); t.captions = b(o, "captions");
        for (JsonElement a : o.getAsJsonArray("artists")) {
            JsonArray pair = a.getAsJsonArray();
            t.credits.add(new Credit(artists.get(pair.get(0).getAsLong()), pair.get(1).getAsString()));
        }
        for (JsonElement g : o.getAsJsonArray("genres")) t.genres.add(genres.get(g.getAsLong()));
        if (o.has("bisacs")) for (JsonElement g : o.getAsJsonArray("bisacs")) t.bisacs.add(bisacs.get(g.getAsString()));
        if (o.has("ratings")) for (JsonElement r : o.getAsJsonArray("ratings")) t.ratings.add(r.getAsInt());
        int n = 0;
        if (o.has("chapters")) for (JsonElement ch : o.getAsJsonArray("chapters")) {
            JsonArray a = ch.getAsJsonArray(); Chapter c = new Chapter();
            c.id = t.id * 100 + (++n); c.title = a.get(0).getAsString(); c.start = a.get(1).getAsInt(); c.duration = a.get(2).getAsInt();
            t.chapters.add(c);
        }
        n = 0;
        if (o.has("tracks")) for (JsonElement tr : o.getAsJsonArray("tracks")) {
            JsonArray a = tr.getAsJsonArray(); Track x = new Track();
            x.id = t.id * 100 + (++n); x.name = a.get(0).getAsString(); x.seconds = a.get(1).getAsInt(); x.mediaKey = "m" + x.id;
            t.tracks.add(x);
        }
        titles.put(t.id, t);
        if (o.has("episodes")) for (JsonElement ep : o.getAsJsonArray("episodes")) {
            JsonArray a = ep.getAsJsonArray(); Title e = new Title();
            e.id = a.get(0).getAsLong(); e.title = a.get(1).getAsString(); e.season = a.get(2).getAsInt(); e.episode = a.get(3).getAsInt();
            e.parent = t; e.kind = t.kind; e.license = a.size() > 4 ? a.get(4).getAsString() : t.license; e.language = t.language; e.released = t.released; e.year = t.year;
            e.seconds = 1; e.captions = t.captions; e.rating = t.rating; e.synopsis = t.title + ", episode " + e.episode + ".";
            e.addedDaysAgo = t.addedDaysAgo; e.publisher = t.publisher;
            t.episodes.add(e); titles.put(e.id, e);
        }
    }

    /** Top-level titles only (no episodes), in file order. */
    List<Title> topTitles() {
        List<Title> out = new ArrayList<>();
        for (Title t : titles.values()) if (t.parent == null) out.add(t);
        return out;
    }

    Kind kindById(long id) {
        for (Kind k : kinds.values()) if (k.id == id) return k;
        return null;
    }

    /** Finds the title or episode whose media key (or one of whose track keys) is the given one. */
    Title byMediaKey(String key) {
        for (Title t : titles.values()) {
            if (t.mediaKey().equals(key)) return t;
            for (Track tr : t.tracks) if (tr.mediaKey.equals(key)) return t;
        }
        return null;
    }

    private static JsonObject read(String name) {
        try (Reader r = new InputStreamReader(Catalog.class.getResourceAsStream("/stubserver/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }
    static boolean b(JsonObject o, String k) { return o.has(k) && o.get(k).getAsBoolean(); }
    static int i(JsonObject o, String k, int d) { return o.has(k) ? o.get(k).getAsInt() : d; }
}
