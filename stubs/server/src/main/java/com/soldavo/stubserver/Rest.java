/*
 * Stand-in for the app's own servers, for local runs and tests (not the real service).
 * The REST bases: /core (accounts, libraries, registration, terms, loans, favorites, ratings,
 * history, downloads and the older browse calls), /holds, /play, /license (always refuses),
 * /binge, /gateway and /analytics. Bodies follow the JSON forms the app's parsers read.
 */
package com.soldavo.stubserver;

import com.google.gson.JsonObject;
import com.soldavo.stubserver.Catalog.Credit;
import com.soldavo.stubserver.Catalog.Genre;
import com.soldavo.stubserver.Catalog.Kind;
import com.soldavo.stubserver.Catalog.Library;
import com.soldavo.stubserver.Catalog.Title;
import com.soldavo.stubserver.StubServer.Call;
import com.soldavo.stubserver.StubServer.Reply;
import com.soldavo.stubserver.Store.Circ;
import com.soldavo.stubserver.Store.Fail;
import com.soldavo.stubserver.Store.Hold;
import com.soldavo.stubserver.Store.Patron;
import com.soldavo.stubserver.Store.Position;
import com.soldavo.stubserver.Store.User;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Routes each call to a handler by its base, and any base other than the six named ones goes to
 * the analytics handler. Handlers match the method and path segments, read and change the one
 * shared Store (patrons, loans, holds, tokens, positions, searches), and build replies from
 * LinkedHashMaps, so the JSON keys keep the order they are put in. Errors are thrown as Fail with
 * an HTTP status, and a route that matches nothing ends in a 404 that names the method and path.
 * Several POST and DELETE calls only record their path, body and time in the store's received list
 * through keep.
 */
final class Rest {

    private final Store st;
    private final Search search;

    Rest(Store st) { this.st = st; this.search = new Search(st); }

    Reply handle(Call c) {
        switch (c.base) {
            case "/core": return core(c);
            case "/holds": return holds(c);
            case "/play": return play(c);
            case "/license": return license(c);
            case "/binge": return binge(c);
            case "/gateway": return gateway(c);
            default: return analytics(c);
        }
    }

    private static Fail notFound(Call c) { return new Fail(404, "The stand-in server has no " + c.method + " " + c.base + c.path + "."); }

    static String iso(Instant i) { return i == null ? null : i.toString(); }
    static long ms(Instant i) { return i == null ? 0 : i.toEpochMilli(); }
    private static String day(Instant i) { return DateTimeFormatter.ofPattern("MMMM d", Locale.US).withZone(ZoneOffset.UTC).format(i); }

    // ---- /core ------------------------------------------------------------------------------

    private Reply core(Call c) {
        List<String> s = c.seg;
        String first = s.isEmpty() ? "" : s.get(0);
        switch (first) {
            case "tokens": if (c.is("POST", "tokens")) return token(c); break;
            case "users": return users(c);
            case "libraries": return libraries(c);
            case "v1": case "v2": case "v3": return versioned(c);
            case "patrons": return patrons(c);
            case "doc":
                if (c.is("GET", "doc", "ANDROID", "TERMS")) return Reply.html(st.terms.get("document").getAsString());
                if (c.is("GET", "doc", "ANDROID", "PRIVACY")) return Reply.html(st.cat.patronsJson.get("privacy").getAsString());
                break;
            case "link": return link(c);
            case "system":
                if (c.is("GET", "system", "multiple-patrons-enabled")) return Reply.ok(Map.of("enabled", true, "multiplePatronsEnabled", true));
                break;
            case "trendingsearch": return trending(c);
            case "titles": return titles(c);
            case "artists":
                if (c.is("GET", "artists", "*")) return Reply.ok(artistProfile(c.num(1), c.patron));
                if (c.is("GET", "artists", "*", "titles")) return legacyBrowse(c);
                break;
            case "playfailure":
                if (c.is("POST", "playfailure")) { keep(c); return Reply.none(); }
                break;
            case "kinds": case "genres": case "collections": case "tags": case "series": case "publishers": case "licenses": case "search":
                return legacyBrowse(c);
            default:
        }
        throw notFound(c);
    }

    private Reply token(Call c) {
        Patron p = st.login(c.value("username"), c.value("password"));
        if (p == null) {
            boolean looksLikeEmail = c.value("username") != null && c.value("username").contains("@");
            return Reply.ok(Map.of("tokenStatus", "FAILED", "token", "", "message",
                    looksLikeEmail ? "The email or password is incorrect." : "The library card number or PIN is incorrect."));
        }
        return Reply.ok(Map.of("tokenStatus", "SUCCESS", "token", st.issueToken(p), "message", ""));
    }

    private Reply users(Call c) {
        if (c.is("GET", "users")) return Reply.ok(account(c.requirePatron()));
        if (c.is("DELETE", "users", "password", "reset")) { keep(c); return Reply.none(); }
        Patron p = c.requirePatron();
        if (c.seg.size() >= 2 && !c.seg.get(1).equals(p.user.userId)) throw new Fail(403, "That account is not yours.");
        if (c.is("GET", "users", "*", "borrowed-titles")) {
            List<Object> out = new ArrayList<>();
            for (Circ circ : st.activeCircs(p)) out.add(legacyTitle(circ.title, p));
            return Reply.ok(out);
        }
        if (c.is("GET", "users", "*", "favorites", "genres")) return Reply.ok(new ArrayList<>(p.favGenres));
        if (c.is("POST", "users", "*", "patrons")) {
            Patron added = st.addCard(p.user, st.cat.libraries.get(parseLong(c.value("libraryId"))), c.value("libraryCard"), c.value("libraryPin"));
            return Reply.ok(Map.of("kindMessage", added.library.name + " lends " + added.library.enabledKinds.size() + " kinds of titles.",
                    "borrowMessage", "You can borrow " + added.library.maxPPU + " titles a month.",
                    "supportMessage", added.library.name));
        }
        if (c.is("PUT", "users", "*", "patrons", "*")) {
            Patron target = ownPatron(p, c.num(3));
            String label = c.value("label");
            if (label != null && !label.isBlank()) target.label = label;
            return Reply.none();
        }
        if (c.seg.size() < 4 || !c.seg.get(2).equals("patrons")) throw notFound(c);
        Patron target = ownPatron(p, c.num(3));
        List<String> rest = c.seg.subList(4, c.seg.size());
        if (c.method.equals("GET") && rest.equals(List.of("borrows-remaining"))) return Reply.ok(lending(target));
        if (rest.equals(List.of("settings"))) {
            if (c.method.equals("PUT")) {
                if (c.value("sendHoldEmail") != null) target.sendHoldEmail = Boolean.parseBoolean(c.value("sendHoldEmail"));
                if (c.value("sendHoldPush") != null) target.sendHoldPush = Boolean.parseBoolean(c.value("sendHoldPush"));
                if (c.value("autoLendHolds") != null) target.autoLendHolds = Boolean.parseBoolean(c.value("autoLendHolds"));
            } else if (!c.method.equals("GET")) throw notFound(c);
            return Reply.ok(Map.of("patronId", target.id, "sendHoldEmail", target.sendHoldEmail, "sendHoldPush", target.sendHoldPush, "autoLendHolds", target.autoLendHolds));
        }
        if (rest.size() >= 2 && rest.get(0).equals("borrowed-titles")) return loans(c, target, rest);
        throw notFound(c);
    }

    static Patron ownPatron(Patron p, long id) {
        for (Patron o : p.user.patrons) if (o.id == id) return o;
        throw new Fail(403, "Patron " + id + " is not on your account.");
    }

    /** Borrow (POST), return (DELETE) and renew (POST …/renew), under /users and /v2/users. */
    private Reply loans(Call c, Patron p, List<String> rest) {
        long titleId = Long.parseLong(rest.get(1));
        if (c.method.equals("POST") && rest.size() == 2) {
            Circ circ = st.borrow(p, titleId);
            return Reply.ok(borrowResponse(p, circ, "Enjoy " + circ.title.title + "! "));
        }
        if (c.method.equals("POST") && rest.size() == 3 && rest.get(2).equals("renew")) {
            Circ circ = st.renew(p, titleId);
            return Reply.ok(borrowResponse(p, circ, "Renewed " + circ.title.title + ". "));
        }
        if (c.method.equals("DELETE") && rest.size() == 2) {
            st.giveBack(p, titleId);
            List<Object> out = new ArrayList<>();
            for (Circ circ : st.activeCircs(p)) out.add(legacyTitle(circ.title, p));
            return Reply.ok(out);
        }
        throw notFound(c);
    }

    private Map<String, Object> borrowResponse(Patron p, Circ circ, String lead) {
        Title t = circ.title;
        String msg = lead + ("PPU".equals(t.license)
                ? "You have " + st.borrowsRemaining(p) + (st.borrowsRemaining(p) == 1 ? " borrow" : " borrows") + " left this month. "
                : "") + "It is due back on " + day(circ.due) + ".";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", msg);
        m.put("showComicTutorial", st.firstOfItsSort(p, circ, x -> "COMIC".equals(x.kind.name)));
        m.put("showKidsModeTutorial", st.firstOfItsSort(p, circ, x -> x.children));
        m.put("showTraditionalMangaTutorial", st.firstOfItsSort(p, circ, x -> x.traditionalManga));
        m.put("circId", circ.id);
        m.put("contentId", t.id);
        m.put("due", ms(circ.due));
        m.put("dueDate", iso(circ.due));
        m.put("borrowsRemaining", st.borrowsRemaining(p));
        m.put("title", legacyTitle(t, p));
        return m;
    }

    Map<String, Object> lending(Patron p) {
        int left = st.borrowsRemaining(p), est = Math.max(0, p.library.maxEst - st.estInUse(p));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("borrowsRemaining", left);
        m.put("borrowsRemainingMessage", "You have " + left + " of " + p.library.maxPPU + " borrows left this month.");
        m.put("instantBorrowsRemainingMessage", left + " instant borrows left this month");
        m.put("flexBorrowsRemainingMessage", est + " of " + p.library.maxEst + " flex borrows free");
        m.put("estBorrowsRemaining", est);
        return m;
    }

    Map<String, Object> account(Patron active) {
        User u = active.user;
        List<Object> list = new ArrayList<>();
        for (Patron p : u.patrons) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p.id); m.put("label", p.label); m.put("libraryId", p.library.id); m.put("libraryName", p.library.name);
            m.put("libraryCard", p.card); m.put("provisional", p.provisional); m.put("active", p == active);
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.userId); m.put("userId", u.userId); m.put("email", u.email);
        m.put("firstName", u.firstName); m.put("lastName", u.lastName);
        m.put("patronId", active.id); m.put("libraryId", active.library.id); m.put("libraryName", active.library.name);
        m.put("libraryCard", active.card); m.put("libraryCountryId", active.library.countryId); m.put("provisional", active.provisional);
        m.put("termsOfUseStatus", active.termsStatus); m.put("hideHistory", active.hideHistory);
        m.put("patrons", list);
        m.put("user", Map.of("id", u.userId, "email", u.email == null ? "" : u.email));
        return m;
    }

    private Reply libraries(Call c) {
        List<Library> all = new ArrayList<>(st.cat.libraries.values());
        if (c.is("GET", "libraries")) {
            List<Object> out = new ArrayList<>();
            boolean forIp = "true".equals(c.params.get("for-ip"));
            for (Library l : all) if (!forIp || inLibrary(c, l)) out.add(library(l, c.root));
            return Reply.ok(out);
        }
        if (c.is("GET", "libraries", "autocomplete")) {
            String q = c.params.getOrDefault("query", c.params.getOrDefault("q", "")).toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (Library l : all) if ((l.name + " " + l.city + " " + l.state).toLowerCase(Locale.ROOT).contains(q)) out.add(library(l, c.root));
            return Reply.ok(Search.page(out, null, 0, intParam(c, "limit", 25)));
        }
        if (c.is("GET", "libraries", "nearby")) {
            double lat = Double.parseDouble(c.params.getOrDefault("latitude", "0")), lon = Double.parseDouble(c.params.getOrDefault("longitude", "0"));
            double radiusKm = Double.parseDouble(c.params.getOrDefault("radius", "50")) * 1.609;
            all.sort(Comparator.comparingDouble(l -> km(lat, lon, l.latitude, l.longitude)));
            List<Object> out = new ArrayList<>();
            for (Library l : all) if (km(lat, lon, l.latitude, l.longitude) <= radiusKm) out.add(library(l, c.root));
            return Reply.ok(Search.page(out, null, 0, intParam(c, "limit", 4)));
        }
        Library l = st.library(c.num(1));
        if (c.is("GET", "libraries", "*")) return Reply.ok(library(l, c.root));
        if (c.is("GET", "libraries", "*", "kinds")) {
            List<Object> out = new ArrayList<>();
            for (Kind k : st.cat.kinds.values()) if (l.enabledKinds.contains(k.name)) out.add(kind(k, true));
            return Reply.ok(out);
        }
        if (c.is("GET", "libraries", "*", "splash-config")) return Reply.ok(l.splash);
        if (c.is("GET", "libraries", "*", "card", "*", "email")) {
            String card = c.seg.get(3);
            for (Patron p : st.patrons.values())
                if (p.library == l && p.card.equals(card) && p.user.email != null) return Reply.ok(Map.of("email", p.user.email));
            throw new Fail(404, "No account with an email uses that card.");
        }
        throw notFound(c);
    }

    /**
     * Whether the caller is on the library's own network: loopback counts as inside each library
     * marked localNetwork, unless the setting soldavo.stub.inLibrary is false (a device elsewhere).
     */
    private static boolean inLibrary(Call c, Library l) {
        return l != null && l.localNetwork && c.ex.getRemoteAddress().getAddress().isLoopbackAddress()
                && !"false".equals(System.getProperty("soldavo.stub.inLibrary"));
    }

    private static int intParam(Call c, String name, int d) {
        try { return Integer.parseInt(c.params.getOrDefault(name, String.valueOf(d))); } catch (NumberFormatException e) { return d; }
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Map<String, Object> library(Library l, String root) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", l.id); m.put("name", l.name); m.put("enabled", true); m.put("country", l.country); m.put("city", l.city);
        m.put("state", l.state); m.put("demo", false); m.put("circsPerPatronMonth", l.maxPPU); m.put("supportEmail", l.supportEmail);
        m.put("supportPhone", ""); m.put("pinRequired", l.pinRequired); m.put("provisionalSignupAllowed", l.provisionalSignupAllowed);
        m.put("provisionalRegisterStart", 0); m.put("provisionalRegisterEnd", 0); m.put("requiresIPAuthentication", false);
        m.put("registrationMessage", ""); m.put("libraryCardUrl", l.libraryCardUrl.replace("{root}", root)); m.put("enablePpu", true); m.put("enableEst", true);
        m.put("enableHolds", true); m.put("enableTitleRequests", true); m.put("enableAutoLend", l.enableAutoLend);
        m.put("holdReservationHours", l.holdReservationHours); m.put("maxConcurrentEstCircs", l.maxEst);
        m.put("latitude", l.latitude); m.put("longitude", l.longitude);
        return m;
    }

    static Map<String, Object> kind(Kind k, boolean enabled) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", k.id); m.put("name", k.name); m.put("singular", k.singular); m.put("plural", k.plural); m.put("enabled", enabled);
        return m;
    }

    /** /v1, /v2 and /v3: registration, terms, password and PIN, the v2 loans, history, favorites and downloads. */
    private Reply versioned(Call c) {
        List<String> s = c.seg;
        if (c.is("POST", "v1", "register", "library-check")) {
            st.checkCard(st.cat.libraries.get(parseLong(c.value("libraryId"))), c.value("libraryCard"), c.value("libraryPin"), "true".equals(c.value("provisional")));
            return Reply.none();
        }
        if (c.is("POST", "v1", "register") || c.is("POST", "v2", "register")) {
            Library lib = st.cat.libraries.get(parseLong(c.value("libraryId")));
            Patron p = st.register(lib, c.value("libraryCard"), c.value("libraryPin"), c.value("firstName"), c.value("lastName"),
                    c.value("email"), c.value("password"), "true".equals(c.value("provisional")), inLibrary(c, lib));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("token", st.issueToken(p));
            m.put("kindMessage", p.library.name + " lends " + p.library.enabledKinds.size() + " kinds of titles.");
            m.put("borrowMessage", "You can borrow " + p.library.maxPPU + " titles a month.");
            m.put("supportMessage", "Questions? Write to " + p.library.supportEmail + ".");
            return Reply.ok(m); // 200: the app's sign-up reads a created account only from an OK
        }
        if (c.is("POST", "v1", "register", "without-library")) { keep(c); return Reply.none(); }
        if (s.size() >= 2 && s.get(1).equals("terms")) return terms(c);
        if (c.is("DELETE", "v2", "users", "password", "reset")) { keep(c); return Reply.none(); }
        if (c.is("PUT", "v2", "users", "password")) {
            Patron p = c.patron != null ? c.patron : st.tokens.get(c.value("token"));
            if (p == null) throw new Fail(401, "The reset link has expired.");
            String pw = c.value("password");
            if (pw == null || pw.length() < 6) throw new Fail(400, "A password needs at least 6 characters.");
            if (!pw.equals(c.value("confirmPassword"))) throw new Fail(400, "The passwords do not match.");
            p.user.password = pw;
            return Reply.ok(Map.of("email", String.valueOf(p.user.email), "authToken", st.issueToken(p)));
        }
        if (c.is("POST", "v2", "users", "pin")) { c.requirePatron(); keep(c); return Reply.none(); }
        Patron p = c.requirePatron();
        if (s.size() >= 7 && s.get(1).equals("users") && s.get(3).equals("patrons") && s.get(5).equals("borrowed-titles")) {
            if (!s.get(2).equals(p.user.userId)) throw new Fail(403, "That account is not yours.");
            return loans(c, ownPatron(p, Long.parseLong(s.get(4))), s.subList(5, s.size()));
        }
        if (c.is("GET", "v2", "borrowed", "circ", "*")) {
            Circ circ = st.circById(p, c.num(3));
            if (circ == null) throw new Fail(404, "No loan " + s.get(3) + ".");
            return Reply.ok(circJson(circ));
        }
        if (c.is("GET", "v2", "borrowed", "history")) {
            List<Object> out = new ArrayList<>();
            if (!p.hideHistory) for (Circ circ : st.history(p)) out.add(historyItem(circ, p));
            return Reply.ok(out);
        }
        if (c.is("PUT", "v2", "borrowed", "history", "clear")) { for (Circ circ : st.history(p)) circ.hidden = true; return Reply.none(); }
        if (c.is("PUT", "v2", "borrowed", "history", "*", "hide")) {
            Circ circ = st.circById(p, c.num(3));
            if (circ == null) throw new Fail(404, "No loan " + s.get(3) + ".");
            circ.hidden = true;
            return Reply.none();
        }
        if (c.is("GET", "v2", "favorites")) return Reply.ok(favorites(p));
        if (s.size() == 4 && s.get(1).equals("favorites")) {
            Map<Long, Instant> set = s.get(2).equals("titles") ? p.favTitles : s.get(2).equals("series") ? p.favSeries : s.get(2).equals("artists") ? p.favArtists : null;
            if (set == null) throw notFound(c);
            long id = c.num(3);
            boolean known = s.get(2).equals("titles") ? st.cat.titles.containsKey(id) : s.get(2).equals("series") ? st.cat.series.containsKey(id) : st.cat.artists.containsKey(id);
            if (!known) throw new Fail(404, "Nothing to favorite with the id " + id + ".");
            if (c.method.equals("POST")) set.put(id, st.now());
            else if (c.method.equals("DELETE")) set.remove(id);
            else throw notFound(c);
            return Reply.none();
        }
        if (c.is("GET", "v2", "patrons", "downloads", "*")) { downloadable(p, s.get(3)); return Reply.none(); }
        if (c.is("GET", "v2", "patrons", "downloads", "*", "url")) return downloadUrl(c, p, s.get(3));
        if (c.is("GET", "v2", "patrons", "recommendations")) return Reply.ok(legacyList(search.recommended(p, null, 15), p));
        if (c.is("GET", "v3", "titles", "*")) return Reply.ok(legacyTitle(st.title(c.num(2)), p));
        throw notFound(c);
    }

    /** A genre in the older REST form, whose keys the app's legacy genre parser reads (label, kindId, parent). */
    private Map<String, Object> legacyGenre(Genre g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id); m.put("kindId", g.kind.id); m.put("label", g.name);
        if (g.parent != null) m.put("labelWithAncestorNames", st.cat.genres.get(g.parent).name + " / " + g.name);
        m.put("parent", st.cat.genres.values().stream().anyMatch(x -> x.parent != null && x.parent == g.id));
        return m;
    }

    private static long parseLong(String v) {
        try { return Long.parseLong(v); } catch (RuntimeException e) { return -1; }
    }

    private Map<String, Object> historyItem(Circ circ, Patron p) {
        Map<String, Object> m = titleItem(circ.title, p);
        m.put("circId", circ.id); m.put("borrowed", ms(circ.borrowed)); m.put("returned", ms(circ.returned));
        m.put("lastBorrowed", iso(circ.borrowed));
        return m;
    }

    static Map<String, Object> circJson(Circ circ) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", circ.id); m.put("circId", circ.id); m.put("contentId", circ.title.id); m.put("patronId", circ.patron.id);
        m.put("due", ms(circ.due)); m.put("dueDate", iso(circ.due)); m.put("maxDue", iso(circ.maxDue));
        m.put("returned", circ.returned != null); m.put("isPastDue", circ.returned == null && circ.due.isBefore(Instant.now()));
        m.put("licenseType", circ.title.license);
        return m;
    }

    private Title downloadable(Patron p, String mediaKey) {
        Title t = st.cat.byMediaKey(mediaKey);
        if (t == null) throw new Fail(404, "No media " + mediaKey + ".");
        if (st.activeCirc(p, t.lent()) == null) throw new Fail(400, "Borrow " + t.title + " before downloading it.");
        return t;
    }

    private Reply downloadUrl(Call c, Patron p, String mediaKey) {
        Title t = downloadable(p, mediaKey);
        String url = c.root + "/dash/" + mediaKey + "/" + Media.fileFor(t);
        Reply r = Reply.json(201, Map.of("url", url)); // created, as the app's download check reads it
        r.headers.put("Location", url);
        return r;
    }

    private Reply terms(Call c) {
        long doc = st.termsDocId();
        if (c.is("GET", "v2", "terms", "latest")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", doc); m.put("termsVersion", st.terms.get("termsVersion").getAsString()); m.put("status", "ACTIVE");
            m.put("majorVersion", st.terms.get("majorVersion").getAsLong()); m.put("minorVersion", st.terms.get("minorVersion").getAsLong());
            m.put("majorUpdate", true); m.put("effectiveDate", st.terms.get("effectiveDate").getAsString());
            m.put("document", st.terms.get("document").getAsString());
            return Reply.ok(m);
        }
        Patron p = c.requirePatron();
        if (c.is("GET", "v2", "terms", "status")) {
            boolean accepted = p.termsAccepted == doc;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("promptRequired", !accepted); m.put("docId", doc); m.put("reason", accepted ? "ALREADY_ACCEPTED" : "MAJOR_UPDATE");
            m.put("document", accepted ? "" : st.terms.get("document").getAsString()); m.put("effectiveDate", st.terms.get("effectiveDate").getAsString());
            m.put("termsOfUseStatus", p.termsStatus); m.put("canReactivate", "LOCKED".equals(p.termsStatus));
            return Reply.ok(m);
        }
        if (c.seg.size() == 4 && c.method.equals("POST")) {
            if (c.num(3) != doc) throw new Fail(400, "Document " + c.seg.get(3) + " is not the current terms of use.");
            String action = c.seg.get(2);
            if (action.equals("accept") || action.equals("reactivate")) { p.termsAccepted = doc; p.termsStatus = "ACTIVE"; }
            else if (action.equals("decline")) { p.termsAccepted = 0; p.termsStatus = "LOCKED"; }
            else throw notFound(c);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("result", "SUCCESS"); m.put("docId", doc); m.put("termsOfUseStatus", p.termsStatus);
            m.put("message", action.equals("decline") ? "Your account is locked until you accept the terms." : "Thank you.");
            m.put("timeStamp", iso(st.now()));
            return Reply.ok(m);
        }
        throw notFound(c);
    }

    private Reply patrons(Call c) {
        if (c.is("POST", "patrons", "errors")) { keep(c); return Reply.none(); }
        Patron p = c.requirePatron();
        if (c.seg.size() == 3 && c.seg.get(1).equals("consents")) {
            boolean email = c.seg.get(2).equals("EMAIL");
            if (!email && !c.seg.get(2).equals("PUSH")) throw notFound(c);
            if (c.method.equals("GET")) return Reply.text(String.valueOf(email ? p.consentEmail : p.consentPush));
            boolean value = c.method.equals("PUT");
            if (!value && !c.method.equals("DELETE")) throw notFound(c);
            if (email) p.consentEmail = value; else p.consentPush = value;
            return Reply.none();
        }
        if (c.is("PUT", "patrons")) {
            String card = c.value("libraryCard"), pin = c.value("libraryPin"), lib = c.value("libraryId");
            Library target = lib != null ? st.library(Long.parseLong(lib)) : p.library;
            if (card != null || lib != null) {
                String newCard = card != null ? card : p.card;
                st.checkCard(target, newCard, pin, false);
                p.card = newCard; p.library = target;
            }
            String email = c.value("email"), pw = c.value("password");
            if (email != null) {
                for (User u : st.users.values()) if (u != p.user && email.equalsIgnoreCase(u.email)) throw new Fail(400, "Another account uses " + email + ".");
                p.user.email = email;
            }
            if (pw != null) p.user.password = pw;
            return Reply.ok(account(p));
        }
        if (c.is("POST", "patrons", "profiles", "history", "enable")) { p.hideHistory = false; return Reply.none(); }
        if (c.is("POST", "patrons", "profiles", "history", "disable")) { p.hideHistory = true; return Reply.none(); }
        if (c.is("GET", "patrons", "should-review")) {
            boolean ask = !p.reviewPrompted && st.history(p).size() >= 3;
            if (ask) p.reviewPrompted = true;
            return Reply.text(String.valueOf(ask));
        }
        if (c.is("PUT", "patrons", "profile", "genres")) {
            long id = parseLong(c.value("genreId"));
            if (!st.cat.genres.containsKey(id)) throw new Fail(404, "No genre " + id + ".");
            p.favGenres.add(id);
            return Reply.none();
        }
        if (c.is("DELETE", "patrons", "profile", "genres", "*")) { p.favGenres.remove(c.num(3)); return Reply.none(); }
        if (c.is("GET", "patrons", "recommendations")) return Reply.ok(legacyList(search.recommended(p, null, 15), p));
        if (c.is("GET", "patrons", "downloads", "*", "url")) {
            Circ circ = st.circById(p, c.num(2));
            if (circ == null || !circ.active()) throw new Fail(400, "Borrow the title before downloading it.");
            return downloadUrl(c, p, circ.title.mediaKey());
        }
        if (c.is("POST", "patrons", "downloads", "*")) {
            Circ circ = st.circById(p, c.num(2));
            if (circ == null || !circ.active()) throw new Fail(400, "Borrow the title before downloading it.");
            keep(c);
            return Reply.none();
        }
        throw notFound(c);
    }

    private Reply link(Call c) {
        if (c.is("GET", "link")) {
            String code;
            do { code = String.format(Locale.ROOT, "%06d", (int) (Math.random() * 1_000_000)); } while (st.rendezvous.containsKey(code));
            st.rendezvous.put(code, "");
            return Reply.ok(Map.of("rendezvousCode", code));
        }
        if (c.is("GET", "link", "*", "token")) {
            String token = st.rendezvous.get(c.seg.get(1));
            if (token == null) throw new Fail(404, "That code is not known.");
            if (token.isEmpty()) throw new Fail(412, "Enter the code on your phone to sign in here.");
            st.rendezvous.remove(c.seg.get(1));
            return Reply.ok(Map.of("authToken", token));
        }
        if (c.is("PUT", "link", "*")) {
            Patron p = c.requirePatron();
            if (!st.rendezvous.containsKey(c.seg.get(1))) throw new Fail(404, "That code is not known.");
            st.rendezvous.put(c.seg.get(1), st.issueToken(p));
            return Reply.none();
        }
        throw notFound(c);
    }

    private Reply trending(Call c) {
        if (c.is("GET", "trendingsearch")) {
            List<Map.Entry<String, Integer>> all = new ArrayList<>(st.searches.entrySet());
            all.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : all) if (out.size() < intParam(c, "limit", 10)) out.add(e.getKey());
            return Reply.ok(out);
        }
        if (c.is("POST", "trendingsearch", "metric")) {
            String term = c.value("term") != null ? c.value("term") : c.value("searchString");
            if (term == null || term.isBlank()) throw new Fail(400, "No search term.");
            st.searches.merge(term.trim().toLowerCase(Locale.ROOT), 1, Integer::sum);
            return Reply.none();
        }
        throw notFound(c);
    }

    private Reply titles(Call c) {
        Title t = st.title(c.num(1));
        if (c.is("GET", "titles", "*", "suggestion")) return Reply.ok(suggestion(t, c.patron));
        if (c.is("GET", "titles", "*", "also-borrowed")) {
            Map<Title, Integer> score = new HashMap<>();
            for (Patron p : st.patrons.values()) {
                boolean had = false;
                for (Circ circ : st.circs) if (circ.patron == p && circ.title == t) had = true;
                if (had) for (Circ circ : st.circs) if (circ.patron == p && circ.parent == null && circ.title != t) score.merge(circ.title, 10, Integer::sum);
            }
            for (Title o : st.cat.topTitles())
                if (o != t && o.owned && o.kind == t.kind && o.genres.stream().anyMatch(t.genres::contains)) score.merge(o, 1, Integer::sum);
            List<Title> out = new ArrayList<>(score.keySet());
            out.sort(Comparator.comparingInt((Title o) -> -score.get(o)).thenComparingLong(o -> o.id));
            return Reply.ok(legacyList(out, c.patron));
        }
        if (c.seg.size() == 3 && c.seg.get(2).equals("patron-ratings")) {
            // anyone may read a title's ratings; rating it takes a patron
            if (c.method.equals("POST") || c.method.equals("PUT")) {
                Patron p = c.requirePatron();
                int stars = (int) parseLong(c.value("stars"));
                if (stars < 1 || stars > 5) throw new Fail(400, "A rating is 1 to 5 stars.");
                p.ratings.put(t.id, stars);
            } else if (!c.method.equals("GET")) throw notFound(c);
            return Reply.ok(ratingSummary(t, c.patron));
        }
        throw notFound(c);
    }

    Map<String, Object> ratingSummary(Title t, Patron p) {
        Map<String, Object> m = new LinkedHashMap<>();
        Integer mine = p == null ? null : p.ratings.get(t.id);
        m.put("patronRating", mine == null ? null : Map.of("stars", mine));
        m.put("weightedAverage", String.valueOf(st.ratingAverage(t)));
        m.put("totalCount", st.ratingCount(t));
        return m;
    }

    private Map<String, Object> artistProfile(long id, Patron p) {
        Catalog.Artist a = st.cat.artists.get(id);
        if (a == null) throw new Fail(404, "No artist " + id + ".");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id); m.put("name", a.name); m.put("favorite", p != null && p.favArtists.containsKey(a.id));
        m.put("artKey", "artist" + a.id); m.put("bio", a.bio);
        List<Object> similar = new ArrayList<>();
        for (Title t : st.cat.topTitles()) {
            boolean by = t.credits.stream().anyMatch(cr -> cr.artist == a);
            if (!by) continue;
            for (Title o : st.cat.topTitles())
                if (o.kind == t.kind && o.genres.stream().anyMatch(t.genres::contains))
                    for (Credit cr : o.credits)
                        if (cr.artist != a && similar.stream().noneMatch(x -> ((Map<?, ?>) x).get("id").equals(cr.artist.id)))
                            similar.add(Map.of("id", cr.artist.id, "name", cr.artist.name, "relationship", cr.role, "artKey", "artist" + cr.artist.id));
        }
        m.put("similar", similar);
        return m;
    }

    /** Favorites grouped the way the older favorites screen reads them. */
    private Map<String, Object> favorites(Patron p) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Object> artists = new ArrayList<>(), series = new ArrayList<>();
        for (long id : p.favArtists.keySet()) { Catalog.Artist a = st.cat.artists.get(id); artists.add(Map.of("id", a.id, "name", a.name, "artKey", "artist" + a.id)); }
        for (long id : p.favSeries.keySet()) { Catalog.Series x = st.cat.series.get(id); series.add(Map.of("id", x.id, "name", x.name, "artKey", "series" + x.id, "kind", Map.of("name", x.kind.name))); }
        m.put("artists", artists); m.put("series", series);
        List<Object> titles = new ArrayList<>();
        for (long id : p.favTitles.keySet()) titles.add(titleItem(st.cat.titles.get(id), p));
        m.put("titles", titles);
        return m;
    }

    /** The older browse and search calls, answered from the same catalog. */
    private Reply legacyBrowse(Call c) {
        Patron p = c.patron;
        List<String> s = c.seg;
        if (c.is("GET", "search")) {
            Map<String, Object> crit = new HashMap<>();
            crit.put("q", c.params.get("q"));
            Kind k = c.params.get("kind") != null ? st.cat.kinds.get(c.params.get("kind").toUpperCase(Locale.ROOT)) : null;
            if (k != null) crit.put("kindId", k.id);
            List<Title> all = search.find(crit, null, p);
            List<Title> page = Search.page(all, null, intParam(c, "offset", 0), intParam(c, "limit", 20));
            return Reply.ok(Map.of("found", all.size(), "titles", legacyList(page, p)));
        }
        if (s.size() == 3 && s.get(0).equals("kinds") && s.get(2).equals("promos")) {
            Kind k = st.cat.kindById(c.num(1));
            List<Object> out = new ArrayList<>();
            for (Catalog.Promotion pr : st.cat.promotions) if (pr.kind == k) out.add(Gql.promotion(pr, c.root));
            return Reply.ok(out);
        }
        if (s.size() == 3 && s.get(0).equals("kinds") && s.get(2).equals("genres")) {
            List<Object> out = new ArrayList<>();
            for (Genre g : st.cat.genres.values()) if (g.kind.id == c.num(1)) out.add(legacyGenre(g));
            return Reply.ok(out);
        }
        if ((s.size() == 3 || s.size() == 4) && s.get(0).equals("kinds") && s.get(2).equals("titles")) {
            // featured and top by popularity, new by the date added, the whole kind A to Z
            Map<String, Object> crit = new HashMap<>(Map.of("kindId", c.num(1)));
            String last = s.size() == 3 ? "" : s.get(3);
            if (last.equals("featured")) crit.put("featured", true);
            String sort = s.size() == 3 ? "A_Z" : last.equals("new") ? "DISPLAY_DATE" : "POPULARITY";
            return Reply.ok(legacyList(Search.page(search.find(crit, sort, p), null, intParam(c, "offset", 0), intParam(c, "limit", 25)), p));
        }
        if (s.size() == 3 && s.get(2).equals("titles") && c.method.equals("GET")) {
            // the titles of a genre, collection, publisher, series or artist, a page at a time
            String key = Map.of("genres", "genreId", "collections", "collectionId", "publishers", "publisherId",
                    "series", "seriesId", "artists", "artistId").get(s.get(0));
            if (key == null) throw notFound(c);
            List<Title> all = search.find(Map.of(key, c.num(1)), legacySort(c.params.get("sort")), p);
            return Reply.ok(legacyList(Search.page(all, null, intParam(c, "offset", 0), intParam(c, "limit", all.size())), p));
        }
        if (c.is("GET", "genres", "*")) {
            Genre g = st.cat.genres.get(c.num(1));
            if (g == null) throw new Fail(404, "No genre " + s.get(1) + ".");
            return Reply.ok(legacyGenre(g));
        }
        if (c.is("GET", "collections", "*")) {
            Catalog.Collection col = st.cat.collections.get(c.num(1));
            if (col == null) throw new Fail(404, "No collection " + s.get(1) + ".");
            return Reply.ok(Map.of("id", col.id, "collectionId", col.id, "name", col.name, "kindId", col.kind == null ? -1 : col.kind.id));
        }
        if (c.is("GET", "tags", "*")) throw new Fail(404, "No tag " + s.get(1) + ".");
        if (c.is("GET", "series", "*") || c.is("GET", "licenses", "series", "*")) {
            Catalog.Series x = st.cat.series.get(c.num(s.size() - 1));
            if (x == null) throw new Fail(404, "No series " + s.get(s.size() - 1) + ".");
            List<Title> titles = search.find(Map.of("seriesId", x.id), null, p);
            return Reply.ok(Map.of("id", x.id, "name", x.name, "kindId", x.kind.id, "favorite", p != null && p.favSeries.containsKey(x.id), "titles", legacyList(titles, p)));
        }
        if (c.is("GET", "publishers", "*")) {
            Catalog.Publisher pub = st.cat.publishers.get(c.num(1));
            if (pub == null) throw new Fail(404, "No publisher " + s.get(1) + ".");
            return Reply.ok(Map.of("id", pub.id, "name", pub.name, "titles", legacyList(search.find(Map.of("publisherId", pub.id), "RELEASE_DATE", p), p)));
        }
        throw notFound(c);
    }

    /** The older sort options (SortOption) in the catalog's terms; none keeps the list's own order. */
    private static String legacySort(String sort) {
        if (sort == null) return null;
        switch (sort) {
            case "TOP": return "POPULARITY";
            case "RECENT": return "DISPLAY_DATE";
            case "AZ": return "A_Z";
            case "PATRON_RATING": return "RATING";
            default: return null;
        }
    }

    /** What to take up after a title: the next of its series, else the first title recommended to the patron. */
    private Map<String, Object> suggestion(Title t, Patron p) {
        Title top = t.parent != null ? t.parent : t, next = null;
        if (top.series != null)
            for (Title o : st.cat.topTitles()) if (o.series == top.series && o.kind == top.kind && o.seriesNumber == top.seriesNumber + 1) next = o;
        String message = next == null ? null : "Up next in " + top.series.name + ": " + next.title;
        if (next == null)
            for (Title o : search.recommended(p, top.kind, 10)) if (o != top && next == null) { next = o; message = "You might also like " + o.title; }
        if (next == null) throw new Fail(404, "No suggestion after " + t.id + ".");
        return Map.of("contentId", next.id, "message", message, "artKey", next.artKey());
    }

    List<Object> legacyList(List<Title> titles, Patron p) {
        List<Object> out = new ArrayList<>();
        for (Title t : titles) out.add(titleItem(t, p));
        return out;
    }

    /** A title in the older list form (titleId, kind name, artistName). */
    Map<String, Object> titleItem(Title t, Patron p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("titleId", t.id); m.put("id", t.id); m.put("title", t.title); m.put("artKey", t.artKey());
        m.put("kind", t.kind.name); m.put("kindName", t.kind.name); m.put("kindId", t.kind.id);
        m.put("artistName", t.primaryArtist() == null ? "" : t.primaryArtist().name);
        m.put("licenseType", t.license); m.put("status", st.status(t, p)); m.put("pa", t.pa); m.put("demo", false);
        if (t.issue != null) m.put("issueNumberDescription", t.issue);
        return m;
    }

    /** A title in the older detail form (kind object, circ, contents). */
    Map<String, Object> legacyTitle(Title t, Patron p) {
        Map<String, Object> m = titleItem(t, p);
        m.put("kind", kind(t.kind, true));
        Catalog.Artist a = t.primaryArtist();
        if (a != null) m.put("artist", Map.of("id", a.id, "name", a.name));
        List<Object> artists = new ArrayList<>();
        for (Credit cr : t.credits) artists.add(Map.of("id", cr.artist.id, "name", cr.artist.name, "relationship", cr.role));
        m.put("artists", artists);
        if (t.publisher != null) m.put("publisher", Map.of("id", t.publisher.id, "name", t.publisher.name));
        m.put("language", Map.of("id", t.language.id, "label", t.language.label));
        m.put("year", t.year); m.put("releaseDate", ms(t.releaseDate())); m.put("synopsis", t.synopsis);
        m.put("seconds", t.seconds); m.put("pages", t.pages); m.put("abridged", t.abridged); m.put("children", t.children);
        m.put("fixedLayout", t.fixedLayout); m.put("readAlong", t.readAlong);
        if (t.series != null) { m.put("series", Map.of("id", t.series.id, "name", t.series.name)); m.put("seriesNumber", t.seriesNumber); }
        m.put("favorite", p != null && p.favTitles.containsKey(t.id));
        m.put("lendingMessage", Gql.lendingMessage(st, t, p));
        Circ circ = st.activeCirc(p, t);
        if (circ != null) m.put("circ", Map.of("id", circ.id, "due", ms(circ.due), "renewable", st.renewable(circ), "licenseType", t.license));
        List<Object> contents = new ArrayList<>();
        for (Title e : t.episodes.isEmpty() ? List.of(t) : t.episodes) {
            Map<String, Object> cm = new LinkedHashMap<>();
            cm.put("id", e.id); cm.put("title", e.title); cm.put("mediaKey", e.mediaKey()); cm.put("seconds", e.seconds);
            if (e.episode > 0) cm.put("episode", String.valueOf(e.episode));
            Circ ec = st.activeCirc(p, e);
            if (ec != null) cm.put("circ", Map.of("id", ec.id, "due", ms(ec.due), "renewable", st.renewable(ec)));
            contents.add(cm);
        }
        m.put("contents", contents);
        return m;
    }

    private void keep(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("path", c.base + c.path); o.addProperty("body", c.body); o.addProperty("at", iso(st.now()));
        st.received.add(o);
    }

    // ---- /holds -----------------------------------------------------------------------------

    private Reply holds(Call c) {
        Patron p = c.requirePatron();
        List<String> s = c.seg;
        if (s.size() < 3 || !s.get(0).equals("users") || !s.get(1).equals(p.user.userId)) throw notFound(c);
        if (s.get(2).equals("holds") || s.get(2).equals("title-requests")) {
            boolean request = s.get(2).equals("title-requests");
            if (c.method.equals("GET") && s.size() == 3) {
                List<Object> out = new ArrayList<>();
                for (Hold h : st.holdsOf(p.user, request)) out.add(holdJson(h));
                return Reply.ok(out);
            }
            if (c.method.equals("GET") && s.size() == 4) return Reply.ok(holdJson(st.hold(p.user, s.get(3), request)));
            throw notFound(c);
        }
        if (!s.get(2).equals("patrons") || s.size() < 5) throw notFound(c);
        Patron target = ownPatron(p, c.num(3));
        boolean request = s.get(4).equals("title-requests");
        if (!request && !s.get(4).equals("holds")) throw notFound(c);
        if (c.method.equals("GET") && s.size() == 6 && s.get(5).equals("status")) return Reply.ok(holdStatus(target, request));
        if (c.method.equals("POST") && s.size() == 6) return Reply.ok(holdJson(st.placeHold(target, c.num(5), request)));
        if (c.method.equals("DELETE") && s.size() == 6) { st.cancel(st.hold(p.user, s.get(5), request)); return Reply.none(); }
        if (c.method.equals("PUT") && s.size() == 7 && !request) {
            Hold h = st.hold(p.user, s.get(5), false);
            switch (s.get(6)) {
                case "suspend": {
                    String days = c.value("days");
                    return Reply.ok(holdJson(st.suspend(h, days == null ? 90 : Integer.parseInt(days))));
                }
                case "unsuspend": return Reply.ok(holdJson(st.unsuspend(h)));
                case "snooze": return Reply.ok(holdJson(st.snooze(h)));
                case "decline": st.decline(h); return Reply.none();
                default:
            }
        }
        throw notFound(c);
    }

    private Map<String, Object> holdStatus(Patron p, boolean request) {
        int open = 0;
        for (Hold h : st.holds) if (h.request == request && h.patron.user == p.user && Store.isOpen(h)) open++;
        int max = request ? p.library.maxRequests : p.library.maxHolds;
        int left = Math.max(0, max - open);
        return request
                ? Map.of("currentTitleRequestMessage", "You have " + open + " open title requests.", "remainingTitleRequestsMessage", "You can request " + left + " more titles.")
                : Map.of("currentHoldsMessage", "You have " + open + " of " + max + " holds.", "remainingHoldsMessage", "You can place " + left + " more holds.");
    }

    Map<String, Object> holdJson(Hold h) {
        Title t = h.title;
        Map<String, Object> m = new LinkedHashMap<>();
        int pos = st.position(h);
        m.put("id", h.id); m.put("patronId", h.patron.id); m.put("contentId", t.id); m.put("titleId", t.id);
        m.put("libraryName", h.patron.library.name); m.put("status", h.status); m.put("title", t.title);
        m.put("artistName", t.primaryArtist() == null ? "" : t.primaryArtist().name); m.put("kindName", t.kind.name);
        m.put("artKey", t.artKey()); m.put("position", pos); m.put("positionPerCopy", t.copies > 0 ? (pos + t.copies - 1) / t.copies : pos);
        m.put("suspendDays", 90); m.put("zombie", false);
        m.put("inserted", ms(h.inserted)); m.put("updated", ms(h.updated)); m.put("reserveUntil", ms(h.reserveUntil));
        m.put("suspendUntil", ms(h.suspendUntil)); m.put("snoozeUntil", ms(h.snoozeUntil));
        return m;
    }

    // ---- /play ------------------------------------------------------------------------------

    private Reply play(Call c) {
        Patron p = c.requirePatron();
        List<String> s = c.seg;
        if (s.size() == 2 && s.get(0).equals("playback-positions")) {
            Title t = st.content(p, c.num(1));
            if (c.method.equals("PUT") || c.method.equals("POST")) {
                st.savePosition(p, t.id, intOrNull(c.value("seconds")), nonNumeric(c.value("position")), intOrNull(c.value("percentComplete")));
                if (intOrNull(c.value("position")) != null) st.savePosition(p, t.id, intOrNull(c.value("position")), null, intOrNull(c.value("percentComplete")));
                return Reply.none();
            }
            if (!c.method.equals("GET")) throw notFound(c);
            Position pos = st.position(p, t.id);
            return pos == null ? Reply.none() : Reply.ok(positionJson(p, t, pos));
        }
        if (c.is("POST", "sessions", "*")) {
            Title t = st.content(p, c.num(1));
            if (st.activeCirc(p, t.lent()) == null) throw new Fail(401, "Borrow " + t.title + " before playing it.");
            st.session(p, c.value("deviceId"), "true".equals(c.value("takeOverSession")), intOrNull(c.value("timeout")) == null ? 30 : intOrNull(c.value("timeout")));
            Integer seconds = intOrNull(c.value("seconds"));
            Position pos = seconds != null ? st.savePosition(p, t.id, seconds, null, null) : st.position(p, t.id);
            return Reply.ok(positionJson(p, t, pos == null ? new Position() : pos));
        }
        if (c.is("POST", "plays", "record")) { keep(c); return Reply.none(); }
        if (s.size() >= 2 && s.get(0).equals("bookmarks")) {
            Title t = st.content(p, c.num(1));
            List<Integer> marks = p.audioMarks.computeIfAbsent(t.id, k -> new ArrayList<>());
            if (c.is("GET", "bookmarks", "*")) {
                List<Object> out = new ArrayList<>();
                for (int sec : marks) out.add(Map.of("seconds", sec, "contentId", t.id));
                return Reply.ok(Map.of("contentId", t.id, "bookmarks", out));
            }
            if (c.is("PUT", "bookmarks", "*")) {
                Integer sec = intOrNull(c.value("seconds"));
                if (sec == null) throw new Fail(400, "No seconds given.");
                if (!marks.contains(sec)) marks.add(sec);
                marks.sort(Integer::compare);
                return Reply.none();
            }
            if (c.is("DELETE", "bookmarks", "*", "*")) { marks.remove(Integer.valueOf((int) c.num(2))); return Reply.none(); }
        }
        throw notFound(c);
    }

    private static Integer intOrNull(String v) {
        try { return v == null ? null : (int) Double.parseDouble(v); } catch (NumberFormatException e) { return null; }
    }

    private static String nonNumeric(String v) { return v == null || intOrNull(v) != null ? null : v; }

    static Map<String, Object> positionJson(Patron p, Title t, Position pos) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("patronId", p.id); m.put("contentId", t.id); m.put("seconds", pos.seconds);
        m.put("position", pos.cfi != null ? pos.cfi : String.valueOf(pos.seconds));
        m.put("percentComplete", pos.percentComplete); m.put("saved", ms(pos.saved));
        return m;
    }

    // ---- /license, /binge, /gateway, /analytics ----------------------------------------------

    /** A licence server stand-in: every key, Widevine, castlabs token and geo request is refused (and kept). */
    private Reply license(Call c) {
        keep(c);
        return Reply.error(403, "The stand-in server issues no licences or keys.", null, "LICENSE_REFUSED");
    }

    private Reply binge(Call c) {
        Patron p = c.requirePatron();
        if (c.seg.size() == 2 && c.seg.get(0).equals("authorize")) {
            // the app sends the loan's circulation id
            Title t = st.content(p, c.num(1));
            if (t.partnerUrl == null || st.activeCirc(p, t) == null)
                throw new Fail(403, t.title + " is not part of a Binge Pass at " + p.library.name + ".");
            return Reply.ok(Map.of("bingePassUrl", t.partnerUrl.replace("{root}", c.root)));
        }
        throw notFound(c);
    }

    private Reply gateway(Call c) {
        Patron p = c.requirePatron();
        if (c.is("GET", "terms", "PATRON"))
            return Reply.ok(Map.of("id", st.termsDocId(), "html", st.terms.get("document").getAsString(), "agreed", p.termsAccepted == st.termsDocId()));
        if (c.is("POST", "terms")) {
            if (parseLong(c.value("docId")) != st.termsDocId()) throw new Fail(400, "That is not the current terms of use.");
            p.termsAccepted = st.termsDocId(); p.termsStatus = "ACTIVE";
            return Reply.none();
        }
        throw notFound(c);
    }

    private Reply analytics(Call c) {
        if (c.is("POST", "patron", "event")) {
            if (!c.body.trim().startsWith("{")) throw new Fail(400, "An event is a JSON object.");
            keep(c);
            return Reply.none();
        }
        throw notFound(c);
    }
}
