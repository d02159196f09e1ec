/*
 * Stand-in for the app's own servers, for local runs and tests (not the real service).
 * Catalog search: the criteria the app sends (query, kind, genre, series, filters, dates),
 * the sort it asks for, the page it wants, and the filter counts (aggregations) it shows.
 */
package com.soldavo.stubserver;

import com.soldavo.stubserver.Catalog.Credit;
import com.soldavo.stubserver.Catalog.Genre;
import com.soldavo.stubserver.Catalog.Title;
import com.soldavo.stubserver.Catalog.Kind;
import com.soldavo.stubserver.Store.Circ;
import com.soldavo.stubserver.Store.Patron;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Search {

    static final String[] RANGES = {"LAST_7_DAYS", "LAST_30_DAYS", "LAST_3_MONTHS", "LAST_6_MONTHS", "LAST_12_MONTHS"};
    private static final int[] RANGE_DAYS = {7, 30, 91, 182, 365};

    private final Store st;

    Search(Store st) { this.st = st; }

    static String str(Map<String, Object> m, String k) { Object v = m == null ? null : m.get(k); return v == null ? null : v.toString(); }
    static long num(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try { return v == null ? 0 : Long.parseLong(v.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }
    static boolean flag(Map<String, Object> m, String k) { Object v = m == null ? null : m.get(k); return v != null && Boolean.parseBoolean(v.toString()); }

    /** Top-level titles matching the criteria, in the requested order (sort may be null). */
    List<Title> find(Map<String, Object> c, String sort, Patron p) {
        List<Title> out = new ArrayList<>();
        for (Title t : st.cat.topTitles()) if (matches(t, c, p)) out.add(t);
        out.sort(order(sort, c, p));
        return out;
    }

    boolean matches(Title t, Map<String, Object> c, Patron p) {
        if (p != null && !p.library.enabledKinds.contains(t.kind.name)) return false;
        String q = str(c, "q");
        if (q != null && !q.isBlank()) {
            String hay = haystack(t);
            for (String word : q.toLowerCase(Locale.ROOT).split("\\s+")) if (!hay.contains(word)) return false;
        }
        if (num(c, "artistId") > 0 && t.credits.stream().noneMatch(cr -> cr.artist.id == num(c, "artistId"))) return false;
        if (has(c, "artistName") && t.credits.stream().noneMatch(cr -> contains(cr.artist.name, str(c, "artistName")))) return false;
        if (has(c, "genreName") && t.genres.stream().noneMatch(g -> contains(g.name, str(c, "genreName")))) return false;
        if (num(c, "genreId") > 0 && t.genres.stream().noneMatch(g -> g.id == num(c, "genreId") || g.parent != null && g.parent == num(c, "genreId"))) return false;
        if (num(c, "collectionId") > 0) { // the app sends -1 for "no collection"
            Catalog.Collection col = st.cat.collections.get(num(c, "collectionId"));
            if (col == null || !col.titles.contains(t.id)) return false;
        }
        if (num(c, "tagId") > 0) return false;
        if (has(c, "isbn") && !str(c, "isbn").equals(t.isbn)) return false;
        if (num(c, "imprintId") > 0 && (t.imprint == null || t.imprint.id != num(c, "imprintId"))) return false;
        if (num(c, "publisherId") > 0 && (t.publisher == null || t.publisher.id != num(c, "publisherId"))) return false;
        if (has(c, "publisherName") && (t.publisher == null || !contains(t.publisher.name, str(c, "publisherName")))) return false;
        if (num(c, "seriesId") > 0 && (t.series == null || t.series.id != num(c, "seriesId"))) return false;
        if (has(c, "seriesName") && (t.series == null || !contains(t.series.name, str(c, "seriesName")))) return false;
        if (has(c, "title") && !contains(t.title, str(c, "title"))) return false;
        if (num(c, "kindId") > 0 && t.kind.id != num(c, "kindId")) return false;
        if (has(c, "kindName") && !"ALL".equals(str(c, "kindName")) && !t.kind.name.equals(str(c, "kindName"))) return false;
        if (has(c, "bisacId") && t.bisacs.stream().noneMatch(b -> b.id.equals(str(c, "bisacId")) || str(c, "bisacId").equals(b.parent))) return false;
        if (flag(c, "featured") && !t.featured) return false;
        if (flag(c, "isManga") && !t.manga) return false;
        if (flag(c, "excludeAbridged") && t.abridged) return false;
        if (flag(c, "excludeParentalAdvisory") && t.pa) return false;
        if (("CHILDREN".equals(str(c, "audience")) || flag(c, "children")) && !t.children) return false;
        if (num(c, "languageId") > 0 && t.language.id != num(c, "languageId")) return false;
        String availability = str(c, "availability");
        if (availability == null || "ALL_TITLES".equals(availability)) { if (!t.owned) return false; }
        else if ("AVAILABLE_NOW".equals(availability)) { if (!"BORROW".equals(st.status(t, p))) return false; }
        else if ("COMING_SOON".equals(availability)) { if (!t.comingSoon()) return false; }
        else if ("TITLE_REQUEST".equals(availability)) { if (t.owned) return false; }
        if (has(c, "comicType") && !"ALL".equals(str(c, "comicType")) && !str(c, "comicType").equals(t.comicType)) return false;
        if (has(c, "borrowType") && !"NONE".equals(str(c, "borrowType")) && !str(c, "borrowType").equals(t.license)) return false;
        if (num(c, "stars") > 0 && st.ratingAverage(t) < num(c, "stars")) return false;
        if (has(c, "releaseDate") && !inRange(t.releaseDate(), str(c, "releaseDate"))) return false;
        if (has(c, "displayDate") && !inRange(t.displayDate(st.started), str(c, "displayDate"))) return false;
        if (!between(t.releaseDate(), str(c, "releaseDateMin"), str(c, "releaseDateMax"))) return false;
        return between(t.displayDate(st.started), str(c, "displayDateMin"), str(c, "displayDateMax"));
    }

    private static boolean has(Map<String, Object> c, String k) { String v = str(c, k); return v != null && !v.isBlank(); }
    private static boolean contains(String a, String b) { return a != null && a.toLowerCase(Locale.ROOT).contains(b.toLowerCase(Locale.ROOT)); }

    String haystack(Title t) {
        StringBuilder sb = new StringBuilder(t.title).append(' ').append(t.subtitle == null ? "" : t.subtitle);
        for (Credit cr : t.credits) sb.append(' ').append(cr.artist.name);
        for (Genre g : t.genres) sb.append(' ').append(g.name);
        if (t.series != null) sb.append(' ').append(t.series.name);
        if (t.publisher != null) sb.append(' ').append(t.publisher.name);
        if (t.isbn != null) sb.append(' ').append(t.isbn);
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    boolean inRange(Instant when, String range) {
        for (int i = 0; i < RANGES.length; i++)
            if (RANGES[i].equals(range)) {
                Instant now = st.now();
                return !when.isAfter(now) && when.isAfter(now.minus(RANGE_DAYS[i], ChronoUnit.DAYS));
            }
        return true;
    }

    private static boolean between(Instant when, String min, String max) {
        try {
            if (min != null && when.isBefore(Instant.parse(min))) return false;
            return max == null || !when.isAfter(Instant.parse(max));
        } catch (RuntimeException e) {
            return true;
        }
    }

    Comparator<Title> order(String sort, Map<String, Object> c, Patron p) {
        Comparator<Title> byPopularity = Comparator.comparingInt((Title t) -> -st.popularity(t)).thenComparingLong(t -> t.id);
        if (sort == null || "NONE".equals(sort) || "DEFAULT".equals(sort)) {
            if (num(c, "seriesId") > 0) return Comparator.comparingInt((Title t) -> t.seriesNumber < 0 ? 999 : t.seriesNumber).thenComparingLong(t -> t.id);
            String q = str(c, "q");
            if (q != null && !q.isBlank()) {
                String lq = q.toLowerCase(Locale.ROOT);
                return Comparator.comparingInt((Title t) -> t.title.toLowerCase(Locale.ROOT).contains(lq) ? 0 : 1).thenComparing(byPopularity);
            }
            return byPopularity;
        }
        switch (sort) {
            case "A_Z": return Comparator.comparing((Title t) -> t.title.toLowerCase(Locale.ROOT)).thenComparingLong(t -> t.id);
            case "Z_A": return Comparator.comparing((Title t) -> t.title.toLowerCase(Locale.ROOT)).thenComparingLong(t -> t.id).reversed();
            case "RATING": return Comparator.comparingDouble((Title t) -> -st.ratingAverage(t)).thenComparingLong(t -> t.id);
            case "DISPLAY_DATE": return Comparator.comparing((Title t) -> t.displayDate(st.started)).reversed().thenComparingLong(t -> t.id);
            case "RELEASE_DATE": return Comparator.comparing(Title::releaseDate).reversed().thenComparingLong(t -> t.id);
            default: return byPopularity;
        }
    }

    /** The slice the app asked for: pagination {page, pageSize} (page from 1), or from/size. */
    static <T> List<T> page(List<T> all, Map<String, Object> c, Integer from, Integer size) {
        long start = 0, count = 25;
        Object pg = c == null ? null : c.get("pagination");
        if (pg instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) pg;
            count = num(m, "pageSize") > 0 ? num(m, "pageSize") : 25;
            start = (Math.max(1, num(m, "page")) - 1) * count;
        } else if (from != null || size != null) {
            start = from == null ? 0 : from; count = size == null ? 25 : size;
        } else if (num(c, "limit") > 0) {
            count = num(c, "limit");
        } else {
            count = Integer.MAX_VALUE;
        }
        if (start >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) start, (int) Math.min(all.size(), start + count)));
    }

    /** Filter counts over the matching titles, under the names the app's filter screen reads. */
    List<Map<String, Object>> aggregations(List<Title> found, Patron p) {
        Map<String, Map<String, Integer>> agg = new LinkedHashMap<>();
        for (String name : new String[]{"kindId", "licenseType", "availability", "languageId", "stars", "children", "abridged", "parentalAdvisory", "releaseDate", "displayDate"})
            agg.put(name, new LinkedHashMap<>());
        for (Title t : found) {
            bump(agg, "kindId", String.valueOf(t.kind.id));
            bump(agg, "licenseType", t.license);
            bump(agg, "availability", "ALL_TITLES");
            if ("BORROW".equals(st.status(t, p))) bump(agg, "availability", "AVAILABLE_NOW");
            if (t.comingSoon()) bump(agg, "availability", "COMING_SOON");
            bump(agg, "languageId", String.valueOf(t.language.id));
            for (int s = 1; s <= 5; s++) if (st.ratingCount(t) > 0 && st.ratingAverage(t) >= s) bump(agg, "stars", String.valueOf(s));
            if (t.children) bump(agg, "children", "true");
            if (t.abridged) bump(agg, "abridged", "true");
            if (t.pa) bump(agg, "parentalAdvisory", "true");
            for (String r : RANGES) {
                if (inRange(t.releaseDate(), r)) bump(agg, "releaseDate", r);
                if (inRange(t.displayDate(st.started), r)) bump(agg, "displayDate", r);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> e : agg.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            List<Map<String, Object>> buckets = new ArrayList<>();
            for (Map.Entry<String, Integer> b : e.getValue().entrySet()) buckets.add(Map.of("key", b.getKey(), "value", String.valueOf(b.getValue())));
            out.add(Map.of("name", e.getKey(), "buckets", buckets));
        }
        return out;
    }

    private static void bump(Map<String, Map<String, Integer>> agg, String name, String key) {
        agg.get(name).merge(key, 1, Integer::sum);
    }

    /** Titles for the patron, favoring genres the patron borrowed or picked, then popular ones. */
    List<Title> recommended(Patron p, Kind kind, int limit) {
        Map<Genre, Integer> liked = new HashMap<>();
        if (p != null) {
            for (Circ circ : st.circs) if (circ.patron == p) for (Genre g : circ.title.genres) liked.merge(g, 2, Integer::sum);
            for (long g : p.favGenres) liked.merge(st.cat.genres.get(g), 3, Integer::sum);
        }
        List<Title> out = new ArrayList<>();
        for (Title t : st.cat.topTitles())
            if (t.owned && (kind == null || t.kind == kind) && (p == null || p.library.enabledKinds.contains(t.kind.name))
                    && st.activeCirc(p, t) == null) out.add(t);
        out.sort(Comparator.comparingInt((Title t) -> -t.genres.stream().mapToInt(g -> liked.getOrDefault(g, 0)).sum())
                .thenComparingInt(t -> -st.popularity(t)).thenComparingLong(t -> t.id));
        return out.size() > limit ? out.subList(0, limit) : out;
    }

}
