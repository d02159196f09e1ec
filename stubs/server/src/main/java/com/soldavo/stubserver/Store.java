/*
 * Stand-in for the app's own servers, for local runs and tests (not the real service).
 * The changing state (sign-ins, loans, holds, title requests, favorites, ratings, history,
 * positions, sessions, bookmarks) and the lending rules, all in memory.
 */
package com.soldavo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldavo.stubserver.Catalog.Library;
import com.soldavo.stubserver.Catalog.Title;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** A refusal in the form the app reads: HTTP status, message, and an optional action or reason. */
    static final class Fail extends RuntimeException {
        final int status; final String action, reason;
        Fail(int status, String message) { this(status, message, null, null); }
        Fail(int status, String message, String action, String reason) { super(message); this.status = status; this.action = action; this.reason = reason; }
    }

    static final class User {
        String userId, email, password, firstName, lastName;
        final List<Patron> patrons = new ArrayList<>();
    }

    static final class Patron {
        long id; User user; Library library; String card, label; boolean provisional;
        String termsStatus = "ACTIVE"; long termsAccepted; boolean hideHistory, reviewPrompted;
        boolean consentEmail = true, consentPush = true, sendHoldEmail = true, sendHoldPush = true, autoLendHolds;
        final Map<Long, Instant> favTitles = new LinkedHashMap<>(), favSeries = new LinkedHashMap<>(), favArtists = new LinkedHashMap<>();
        final Map<Long, Integer> ratings = new HashMap<>();
        final Set<Long> favGenres = new LinkedHashSet<>();
        final Map<Long, Position> positions = new HashMap<>();
        final Map<Long, List<Integer>> audioMarks = new HashMap<>();
    }

    static final class Circ {
        long id; Patron patron; Title title; Circ parent; Instant borrowed, due, maxDue, returned; boolean hidden;
        final List<Instant> renewals = new ArrayList<>();
        final List<Circ> children = new ArrayList<>();
        boolean active() { return returned == null; }
    }

    static final class Hold {
        String id, status; Patron patron; Title title; boolean request;
        Instant inserted, updated, reserveUntil, suspendUntil, snoozeUntil;
    }

    static final class Position { int seconds, percentComplete; String cfi; Instant saved; }

    static final class Note {
        String id, cfi, note, snippet, decoration, createdDate; Patron patron; long contentId; Integer pageInChapter, seconds; boolean highlight;
    }

    static final class Session { String deviceId; Instant seen; }

    final Catalog cat = new Catalog();
    final Instant started = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Long, Patron> patrons = new LinkedHashMap<>();
    final Map<String, Patron> tokens = new HashMap<>();
    final List<Circ> circs = new ArrayList<>();
    final List<Hold> holds = new ArrayList<>();
    final Map<String, Note> notes = new LinkedHashMap<>();
    final Map<Long, Session> sessions = new HashMap<>();
    final Map<String, String> rendezvous = new HashMap<>();
    final Map<String, Integer> searches = new LinkedHashMap<>();
    final List<JsonObject> received = new ArrayList<>();
    final JsonObject terms;
    private long nextCirc = 90001, nextId = 1;

    Store() {
        JsonObject pj = cat.patronsJson;
        terms = pj.getAsJsonObject("terms");
        for (JsonElement e : pj.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject(); User u = new User();
            u.userId = Catalog.s(o, "userId"); u.email = Catalog.s(o, "email"); u.password = Catalog.s(o, "password");
            u.firstName = Catalog.s(o, "firstName"); u.lastName = Catalog.s(o, "lastName");
            for (JsonElement pe : o.getAsJsonArray("patrons")) {
                JsonObject po = pe.getAsJsonObject();
                Patron p = addPatron(u, po.get("id").getAsLong(), cat.libraries.get(po.get("libraryId").getAsLong()), Catalog.s(po, "card"));
                p.label = Catalog.s(po, "label");
                if (po.has("loans")) for (JsonElement loan : po.getAsJsonArray("loans")) borrow(p, loan.getAsLong());
            }
            users.put(u.userId, u);
        }
        // the first patron has accepted the current terms; the others are asked at sign-in
        patrons.values().iterator().next().termsAccepted = termsDocId();
    }

    private Patron addPatron(User u, long id, Library lib, String card) {
        Patron p = new Patron(); p.id = id; p.user = u; p.library = lib; p.card = card; p.label = lib.name;
        u.patrons.add(p); patrons.put(id, p);
        return p;
    }

    Instant now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS); }
    String newId(String prefix) { return prefix + (nextId++); }
    long termsDocId() { return terms.get("docId").getAsLong(); }

    // ---- sign-in ----------------------------------------------------------------------------

    /** Email and password, or library card and PIN (the PIN is not checked where the library needs none). */
    Patron login(String username, String password) {
        if (username == null || password == null) return null;
        for (User u : users.values())
            if (u.email != null && u.email.equalsIgnoreCase(username.trim()) && u.password.equals(password)) return u.patrons.get(0);
        for (Patron p : patrons.values())
            if (p.card.equals(username.trim()) && pinMatches(p.library, p.card, password)) return p;
        return null;
    }

    boolean pinMatches(Library lib, String card, String pin) {
        String known = lib.cards.get(card);
        return known != null && (!lib.pinRequired || known.equals(pin));
    }

    String issueToken(Patron p) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, p);
        return token;
    }

    /** The patron a bearer token stands for; the patron-id header may pick another patron of the same user. */
    Patron patronFor(String token, String patronIdHeader) {
        Patron p = tokens.get(token);
        if (p != null && patronIdHeader != null) {
            try {
                Patron other = patrons.get(Long.parseLong(patronIdHeader.trim()));
                if (other != null && other.user == p.user) return other;
            } catch (NumberFormatException ignored) { }
        }
        return p;
    }

    /** Card check against the library, as a registration step; a wrong PIN is CARD_PIN_ERROR. */
    void checkCard(Library lib, String card, String pin, boolean provisional) {
        if (lib == null) throw new Fail(400, "That library is not one we know.", null, "LIBRARY_ERROR");
        if (provisional) {
            if (!lib.provisionalSignupAllowed) throw new Fail(400, lib.name + " does not offer provisional sign-up.", null, "PROVISIONAL_ERROR");
            return;
        }
        if (card == null || !lib.cards.containsKey(card) || !pinMatches(lib, card, pin))
            throw new Fail(400, "The library card number or PIN is incorrect.", null, "CARD_PIN_ERROR");
    }

    /** A caller inside the library's network (inLibrary) may sign up there without a card, as the library's own patron. */
    Patron register(Library lib, String card, String pin, String first, String last, String email, String password, boolean provisional, boolean inLibrary) {
        boolean byNetwork = inLibrary && !provisional && (card == null || card.isEmpty());
        if (!byNetwork) checkCard(lib, card, pin, provisional);
        for (Patron p : patrons.values())
            if (!provisional && p.library == lib && p.card.equals(card)) throw new Fail(400, "This library card is already registered.", null, "CARD_EXISTS_ERROR");
        if (email != null && password == null) throw new Fail(400, "An email needs a password.", null, "EMAIL_PASSWORD_MISSING_ERROR");
        User u = null;
        if (email != null) for (User x : users.values()) if (email.equalsIgnoreCase(x.email)) u = x;
        if (u != null && !u.password.equals(password)) throw new Fail(400, "An account with this email already exists.", null, "PATRON_EXISTS_ERROR");
        if (u == null) {
            u = new User(); u.userId = String.valueOf(1000 + users.size() + 1); u.email = email; u.password = password;
            u.firstName = first; u.lastName = last; users.put(u.userId, u);
        }
        long id = 2000 + patrons.size() + 1;
        Patron p = addPatron(u, id, lib, provisional ? "P" + id : byNetwork ? "N" + id : card);
        p.provisional = provisional;
        return p;
    }

    /** Another library card on a signed-in account: the card must be the library's and not registered yet. */
    Patron addCard(User u, Library lib, String card, String pin) {
        checkCard(lib, card, pin, false);
        for (Patron p : patrons.values())
            if (p.library == lib && p.card.equals(card)) throw new Fail(400, "This library card is already registered.", null, "CARD_EXISTS_ERROR");
        return addPatron(u, 2000 + patrons.size() + 1, lib, card);
    }

    // ---- lending ----------------------------------------------------------------------------

    /** Ends what has run out: loans past due, reservations not taken up, suspensions and snoozes that are over. */
    void tick() {
        Instant now = now();
        for (Circ c : new ArrayList<>(circs))
            if (c.active() && c.parent == null && c.due.isBefore(now)) close(c, now);
        for (Hold h : new ArrayList<>(holds)) {
            if ("RESERVED".equals(h.status) && h.reserveUntil.isBefore(now)) { h.status = "EXPIRED"; h.updated = now; passOn(h.title, h.patron.library); }
            if ("SUSPENDED".equals(h.status) && h.suspendUntil.isBefore(now)) { h.status = "WAITING"; h.updated = now; }
            if ("SNOOZED".equals(h.status) && h.snoozeUntil.isBefore(now)) { h.status = "WAITING"; h.updated = now; }
        }
    }

    Circ activeCirc(Patron p, Title t) {
        if (p == null) return null;
        for (Circ c : circs) if (c.active() && c.patron == p && c.title == t) return c;
        return null;
    }

    Circ circById(Patron p, long id) {
        for (Circ c : circs) if (c.id == id && (p == null || c.patron == p)) return c;
        return null;
    }

    List<Circ> activeCircs(Patron p) {
        List<Circ> out = new ArrayList<>();
        for (Circ c : circs) if (c.active() && c.patron == p && c.parent == null) out.add(c);
        out.sort(Comparator.comparing((Circ c) -> c.borrowed).reversed());
        return out;
    }

    Hold activeHold(Patron p, Title t, boolean request) {
        if (p == null) return null;
        for (Hold h : holds)
            if (h.patron == p && h.title == t && h.request == request && isOpen(h)) return h;
        return null;
    }

    static boolean isOpen(Hold h) {
        return h.request ? "REQUESTED".equals(h.status) || "APPROVED".equals(h.status)
                : "WAITING".equals(h.status) || "SUSPENDED".equals(h.status) || "SNOOZED".equals(h.status) || "RESERVED".equals(h.status);
    }

    /** Copies of an EST title free at a library for this patron: copies less loans and reservations for others. */
    int available(Title t, Library lib, Patron forPatron) {
        int used = 0;
        for (Circ c : circs) if (c.active() && c.title == t && c.patron.library == lib) used++;
        for (Hold h : holds) if (h.title == t && "RESERVED".equals(h.status) && h.patron.library == lib && h.patron != forPatron) used++;
        return t.copies - used;
    }

    int waiting(Title t, Library lib) {
        int n = 0;
        for (Hold h : holds) if (!h.request && h.title == t && h.patron.library == lib && isOpen(h) && !"RESERVED".equals(h.status)) n++;
        return n;
    }

    /** What the patron can do with the title now, as the app's LendingStatus names it. */
    String status(Title t, Patron p) {
        t = t.lent();
        if ("NONE".equals(t.license)) return "NONE";
        if (activeCirc(p, t) != null) return "BORROWED";
        if (!t.owned) return activeHold(p, t, true) != null ? "REQUESTED" : "REQUEST";
        Hold h = activeHold(p, t, false);
        if (t.comingSoon()) return h != null ? "COMING_SOON_HELD" : "COMING_SOON";
        if (p != null && !p.library.enabledKinds.contains(t.kind.name)) return "NOT_AVAILABLE";
        if ("EST".equals(t.license)) {
            if (h != null) return "RESERVED".equals(h.status) ? "BORROW" : "HELD";
            Library lib = p != null ? p.library : cat.libraries.values().iterator().next();
            return available(t, lib, p) > 0 ? "BORROW" : "HOLD";
        }
        return "BORROW";
    }

    static Instant monthStart(Instant now) {
        ZonedDateTime z = now.atZone(ZoneOffset.UTC);
        return z.withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS).toInstant();
    }

    /** PPU borrows and renewals in this calendar month. */
    int borrowsThisMonth(Patron p) {
        Instant from = monthStart(now());
        int n = 0;
        for (Circ c : circs) {
            if (c.patron != p || c.parent != null || !"PPU".equals(c.title.license)) continue;
            if (!c.borrowed.isBefore(from)) n++;
            for (Instant r : c.renewals) if (!r.isBefore(from)) n++;
        }
        return n;
    }

    int borrowsRemaining(Patron p) { return Math.max(0, p.library.maxPPU - borrowsThisMonth(p)); }

    int estInUse(Patron p) {
        int n = 0;
        for (Circ c : activeCircs(p)) if ("EST".equals(c.title.license)) n++;
        return n;
    }

    Title title(long id) {
        Title t = cat.titles.get(id);
        if (t == null) throw new Fail(404, "No title has the id " + id + ".");
        return t;
    }

    /** Borrows a title for the patron, or refuses in the app's form (hold or request needed, limit reached). */
    Circ borrow(Patron p, long titleId) {
        Title t = title(titleId).lent();
        if (!p.library.enabledKinds.contains(t.kind.name)) throw new Fail(400, p.library.name + " does not lend " + t.kind.plural.toLowerCase(Locale.ROOT) + ".");
        if ("LOCKED".equals(p.termsStatus)) throw new Fail(400, "Your account is locked until you accept the terms of use.");
        if (activeCirc(p, t) != null) throw new Fail(400, "You have already borrowed " + t.title + ".");
        if (!t.owned) throw new Fail(400, t.title + " is not in the library's collection yet. You can request it.", "TITLEREQUEST_REQUIRED", null);
        if (t.comingSoon()) throw new Fail(400, t.title + " is not released yet. You can place a hold.", "HOLD_REQUIRED", null);
        Hold mine = activeHold(p, t, false);
        if ("EST".equals(t.license)) {
            boolean reserved = mine != null && "RESERVED".equals(mine.status);
            if (!reserved && available(t, p.library, p) <= 0)
                throw new Fail(400, "All copies of " + t.title + " are out. Place a hold to borrow it next.", "HOLD_REQUIRED", null);
            if (estInUse(p) >= p.library.maxEst)
                throw new Fail(400, "You can have " + p.library.maxEst + " flex titles at a time. Return one to borrow this.", "EST_RETURN_REQUIRED", null);
        } else if (borrowsRemaining(p) <= 0) {
            throw new Fail(400, "You have used all " + p.library.maxPPU + " of this month's borrows.");
        }
        if (mine != null) { mine.status = "BORROWED"; mine.updated = now(); }
        Instant now = now();
        Circ c = newCirc(p, t, null, now);
        for (Title e : t.episodes) c.children.add(newCirc(p, e, c, now));
        return c;
    }

    private Circ newCirc(Patron p, Title t, Circ parent, Instant now) {
        Circ c = new Circ(); c.id = nextCirc++; c.patron = p; c.title = t; c.parent = parent; c.borrowed = now;
        c.due = now.plus(t.kind.loanDays, ChronoUnit.DAYS); c.maxDue = c.due;
        circs.add(c);
        return c;
    }

    void giveBack(Patron p, long titleId) {
        Title t = title(titleId);
        Circ c = activeCirc(p, t.lent());
        if (c == null) throw new Fail(400, "You have not borrowed " + t.title + ".");
        close(c, now());
    }

    private void close(Circ c, Instant when) {
        c.returned = when;
        for (Circ child : c.children) child.returned = when;
        if ("EST".equals(c.title.license)) passOn(c.title, c.patron.library);
    }

    /** A freed EST copy goes to the longest-waiting hold at that library (lent at once where both allow it). */
    void passOn(Title t, Library lib) {
        if (available(t, lib, null) <= 0) return;
        Hold next = null;
        for (Hold h : holds)
            if (!h.request && h.title == t && h.patron.library == lib && "WAITING".equals(h.status)
                    && (next == null || h.inserted.isBefore(next.inserted))) next = h;
        if (next == null) return;
        Instant now = now();
        next.status = "RESERVED"; next.updated = now; next.reserveUntil = now.plus(lib.holdReservationHours, ChronoUnit.HOURS);
        if (lib.enableAutoLend && next.patron.autoLendHolds && estInUse(next.patron) < lib.maxEst) borrow(next.patron, t.id);
    }

    boolean renewable(Circ c) {
        if (c == null || !c.active()) return false;
        Circ top = c.parent != null ? c.parent : c;
        if ("EST".equals(top.title.license)) return waiting(top.title, top.patron.library) == 0;
        return borrowsRemaining(top.patron) > 0;
    }

    Circ renew(Patron p, long titleId) {
        Title t = title(titleId);
        Circ c = activeCirc(p, t.lent());
        if (c == null) throw new Fail(400, "You have not borrowed " + t.title + ".");
        if (!renewable(c)) throw new Fail(400, "EST".equals(c.title.license)
                ? "Others are waiting for " + c.title.title + ", so it cannot be renewed."
                : "You have no borrows left this month to renew " + c.title.title + ".");
        Instant now = now();
        c.renewals.add(now);
        Instant from = c.due.isAfter(now) ? c.due : now;
        c.due = from.plus(c.title.kind.loanDays, ChronoUnit.DAYS); c.maxDue = c.due;
        for (Circ child : c.children) { child.due = c.due; child.maxDue = c.due; }
        return c;
    }

    boolean firstOfItsSort(Patron p, Circ c, java.util.function.Predicate<Title> sort) {
        for (Circ o : circs) if (o != c && o.patron == p && o.parent == null && sort.test(o.title)) return false;
        return sort.test(c.title);
    }

    // ---- holds and title requests -------------------------------------------------------------

    Hold placeHold(Patron p, long titleId, boolean request) {
        Title t = title(titleId);
        if (t.parent != null) t = t.parent;
        if (activeCirc(p, t) != null) throw new Fail(400, "You have already borrowed " + t.title + ".");
        if (activeHold(p, t, request) != null) throw new Fail(400, request ? "You have already requested " + t.title + "." : "You already have a hold on " + t.title + ".");
        Instant now = now();
        if (request) {
            if (t.owned) throw new Fail(400, t.title + " is already in the collection.");
            int n = 0;
            for (Hold h : holds) if (h.request && h.patron == p && !h.inserted.isBefore(monthStart(now))) n++;
            if (n >= p.library.maxRequests)
                throw new Fail(400, "You can request " + p.library.maxRequests + " titles a month.", "REQUEST_FAILED_MAX_REQUESTS", null);
        } else {
            if (!t.owned) throw new Fail(400, t.title + " is not in the collection. You can request it.", "TITLEREQUEST_REQUIRED", null);
            if (!"EST".equals(t.license) && !t.comingSoon()) throw new Fail(400, t.title + " is always available. Borrow it now.");
            if (!t.comingSoon() && available(t, p.library, p) > 0) throw new Fail(400, t.title + " is available. Borrow it now.");
            int n = 0;
            for (Hold h : holds) if (!h.request && h.patron.user == p.user && isOpen(h)) n++;
            if (n >= p.library.maxHolds)
                throw new Fail(400, "You can have " + p.library.maxHolds + " holds at a time.", "HOLD_FAILED_MAX_HOLDS", null);
        }
        Hold h = new Hold(); h.id = newId(request ? "r" : "h"); h.patron = p; h.title = t; h.request = request;
        h.status = request ? "REQUESTED" : "WAITING"; h.inserted = now; h.updated = now;
        holds.add(h);
        return h;
    }

    Hold hold(User u, String id, boolean request) {
        for (Hold h : holds) if (h.id.equals(id) && h.patron.user == u && h.request == request) return h;
        throw new Fail(404, (request ? "No title request " : "No hold ") + id + ".");
    }

    void cancel(Hold h) {
        boolean wasReserved = "RESERVED".equals(h.status);
        h.status = "CANCELED"; h.updated = now();
        if (wasReserved) passOn(h.title, h.patron.library);
    }

    Hold suspend(Hold h, int days) {
        if (!"WAITING".equals(h.status)) throw new Fail(400, "Only a waiting hold can be suspended.");
        Instant now = now();
        h.status = "SUSPENDED"; h.updated = now; h.suspendUntil = now.plus(days, ChronoUnit.DAYS);
        return h;
    }

    Hold unsuspend(Hold h) {
        if (!"SUSPENDED".equals(h.status)) throw new Fail(400, "This hold is not suspended.");
        h.status = "WAITING"; h.updated = now(); h.suspendUntil = null;
        return h;
    }

    Hold snooze(Hold h) {
        if (!"RESERVED".equals(h.status)) throw new Fail(400, "Only a hold that is ready can be snoozed.");
        Instant now = now();
        h.status = "SNOOZED"; h.updated = now; h.snoozeUntil = now.plus(7, ChronoUnit.DAYS); h.reserveUntil = null;
        passOn(h.title, h.patron.library);
        return h;
    }

    void decline(Hold h) {
        if (!"RESERVED".equals(h.status)) throw new Fail(400, "Only a hold that is ready can be declined.");
        h.status = "DECLINED"; h.updated = now();
        passOn(h.title, h.patron.library);
    }

    /** Place in the queue among waiting holds at the patron's library (1 = next). */
    int position(Hold h) {
        if (h.request || !"WAITING".equals(h.status) && !"SUSPENDED".equals(h.status) && !"SNOOZED".equals(h.status)) return 0;
        int pos = 1;
        for (Hold o : holds)
            if (o != h && !o.request && o.title == h.title && o.patron.library == h.patron.library && isOpen(o)
                    && !"RESERVED".equals(o.status) && o.inserted.isBefore(h.inserted)) pos++;
        return pos;
    }

    List<Hold> holdsOf(User u, boolean request) {
        List<Hold> out = new ArrayList<>();
        for (Hold h : holds) if (h.patron.user == u && h.request == request && (isOpen(h) || request && "DENIED".equals(h.status))) out.add(h);
        return out;
    }

    // ---- positions, sessions, notes -----------------------------------------------------------

    /** A circulation id, or a title/episode id the patron has borrowed, to the content it stands for. */
    Title content(Patron p, long id) {
        Circ c = circById(p, id);
        if (c != null) return c.title;
        Title t = cat.titles.get(id);
        if (t != null) return t;
        throw new Fail(404, "No loan or title has the id " + id + ".");
    }

    Position position(Patron p, long contentId) { return p.positions.get(contentId); }

    Position savePosition(Patron p, long contentId, Integer seconds, String cfi, Integer percent) {
        Position pos = p.positions.computeIfAbsent(contentId, k -> new Position());
        if (seconds != null) pos.seconds = seconds;
        if (cfi != null) pos.cfi = cfi;
        if (percent != null) pos.percentComplete = Math.max(0, Math.min(100, percent));
        else if (seconds != null) {
            Title t = cat.titles.get(contentId);
            if (t != null && t.seconds > 0) pos.percentComplete = Math.min(100, seconds * 100 / t.seconds);
        }
        pos.saved = now();
        return pos;
    }

    /** One device plays at a time for each patron; another device must ask to take over. */
    void session(Patron p, String deviceId, boolean takeOver, int timeoutSeconds) {
        Instant now = now();
        Session s = sessions.get(p.id);
        if (s != null && deviceId != null && !deviceId.equals(s.deviceId) && !takeOver
                && s.seen.plusSeconds(Math.max(timeoutSeconds, 1)).isAfter(now))
            throw new Fail(412, "You are playing a title on another device. Take over the session to play here.");
        s = new Session(); s.deviceId = deviceId; s.seen = now;
        sessions.put(p.id, s);
    }

    List<Note> notes(Patron p, long contentId, boolean highlight) {
        List<Note> out = new ArrayList<>();
        for (Note n : notes.values()) if (n.patron == p && n.contentId == contentId && n.highlight == highlight) out.add(n);
        return out;
    }

    Note note(Patron p, String id) {
        Note n = notes.get(id);
        return n != null && n.patron == p ? n : null;
    }

    // ---- ratings ------------------------------------------------------------------------------

    int ratingCount(Title t) {
        int n = t.ratings.size();
        for (Patron p : patrons.values()) if (p.ratings.containsKey(t.id)) n++;
        return n;
    }

    double ratingAverage(Title t) {
        double sum = 0; int n = 0;
        for (int r : t.ratings) { sum += r; n++; }
        for (Patron p : patrons.values()) { Integer r = p.ratings.get(t.id); if (r != null) { sum += r; n++; } }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** Popularity from the catalog plus this server's own borrows. */
    int popularity(Title t) {
        int n = t.popularity;
        for (Circ c : circs) if (c.title == t) n += 5;
        return n;
    }

    Library library(long id) {
        Library l = cat.libraries.get(id);
        if (l == null) throw new Fail(404, "No library has the id " + id + ".");
        return l;
    }

    List<Circ> history(Patron p) {
        List<Circ> out = new ArrayList<>();
        for (Circ circ : circs) if (circ.patron == p && circ.parent == null && !circ.hidden) out.add(circ);
        out.sort(Comparator.comparing((Circ x) -> x.borrowed).reversed().thenComparing(x -> -x.id));
        return out;
    }

}
