/*
 * Stand-in for the app's own servers, for local runs and tests (not the real service).
 * The /graphql and /hootie bases: graphql-java runs the app's queries against schema.graphqls
 * (written from those queries) and each field is computed from the catalog and the patron.
 */
package com.soldavo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.soldavo.stubserver.Catalog.Bisac;
import com.soldavo.stubserver.Catalog.Chapter;
import com.soldavo.stubserver.Catalog.Credit;
import com.soldavo.stubserver.Catalog.Genre;
import com.soldavo.stubserver.Catalog.Kind;
import com.soldavo.stubserver.Catalog.Title;
import com.soldavo.stubserver.StubServer.Call;
import com.soldavo.stubserver.StubServer.Reply;
import com.soldavo.stubserver.Store.Circ;
import com.soldavo.stubserver.Store.Fail;
import com.soldavo.stubserver.Store.Hold;
import com.soldavo.stubserver.Store.Note;
import com.soldavo.stubserver.Store.Patron;
import com.soldavo.stubserver.Store.Position;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLContext;
import graphql.GraphqlErrorBuilder;
import graphql.execution.CoercedVariables;
import graphql.execution.DataFetcherExceptionHandler;
import graphql.execution.DataFetcherExceptionHandlerResult;
import graphql.language.ArrayValue;
import graphql.language.BooleanValue;
import graphql.language.EnumValue;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.ObjectField;
import graphql.language.ObjectValue;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.language.VariableReference;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

final class Gql {

    private final Store st;
    private final Search search;
    private final GraphQL graphql;

    Gql(Store st) {
        this.st = st;
        this.search = new Search(st);
        GraphQLSchema schema = new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(new InputStreamReader(Gql.class.getResourceAsStream("/stubserver/schema.graphqls"), StandardCharsets.UTF_8)),
                wiring());
        DataFetcherExceptionHandler errors = params -> {
            Throwable e = params.getException();
            String code = e instanceof Fail ? (((Fail) e).status == 401 ? "UNAUTHENTICATED" : ((Fail) e).action != null ? ((Fail) e).action : "BAD_REQUEST") : "INTERNAL";
            return CompletableFuture.completedFuture(DataFetcherExceptionHandlerResult.newResult(
                    GraphqlErrorBuilder.newError().message(e.getMessage() == null ? e.toString() : e.getMessage())
                            .path(params.getPath()).location(params.getSourceLocation()).extensions(Map.of("code", code)).build()).build());
        };
        graphql = GraphQL.newGraphQL(schema).defaultDataFetcherExceptionHandler(errors).build();
    }

    Reply handle(Call c) {
        if (!c.method.equals("POST") && !c.method.equals("GET")) throw new Fail(405, "GraphQL takes POST.");
        JsonObject body = c.method.equals("GET") ? new JsonObject() : c.json();
        String query = body.has("query") ? body.get("query").getAsString() : c.params.get("query");
        if (query == null) throw new Fail(400, "No query in the request.");
        // The client asks for the patron's user id under a name with its own prefix (<prefix>UserId); it is userId here.
        query = query.replaceAll("(?<![\\w:$])(\\w+UserId)(?=[\\s}])", "$1: userId");
        JsonElement op = body.has("operationName") ? body.get("operationName") : body.get("operationname");
        Map<String, Object> vars = body.has("variables") && body.get("variables").isJsonObject()
                ? StubServer.GSON.fromJson(body.get("variables"), new TypeToken<Map<String, Object>>() { }.getType()) : Map.of();
        ExecutionInput.Builder in = ExecutionInput.newExecutionInput().query(query).variables(vars)
                .graphQLContext(Map.of("patron", c.patron == null ? "" : c.patron, "root", c.root));
        if (op != null && !op.isJsonNull()) in.operationName(op.getAsString());
        ExecutionResult result = graphql.execute(in.build());
        return Reply.ok(result.toSpecification());
    }

    // ---- scalars ------------------------------------------------------------------------------

    private static Object literal(Value<?> v, CoercedVariables vars) {
        if (v instanceof StringValue) return ((StringValue) v).getValue();
        if (v instanceof IntValue) return ((IntValue) v).getValue().longValue();
        if (v instanceof FloatValue) return ((FloatValue) v).getValue().doubleValue();
        if (v instanceof BooleanValue) return ((BooleanValue) v).isValue();
        if (v instanceof EnumValue) return ((EnumValue) v).getName();
        if (v instanceof VariableReference) return vars.get(((VariableReference) v).getName());
        if (v instanceof ArrayValue) {
            List<Object> out = new ArrayList<>();
            for (Value<?> x : ((ArrayValue) v).getValues()) out.add(literal(x, vars));
            return out;
        }
        if (v instanceof ObjectValue) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (ObjectField f : ((ObjectValue) v).getObjectFields()) out.put(f.getName(), literal(f.getValue(), vars));
            return out;
        }
        return null;
    }

    private static final GraphQLScalarType ANY = GraphQLScalarType.newScalar().name("Any").coercing(new Coercing<Object, Object>() {
        @Override public Object serialize(Object o, GraphQLContext c, Locale l) { return o; }
        @Override public Object parseValue(Object o, GraphQLContext c, Locale l) { return o; }
        @Override public Object parseLiteral(Value<?> v, CoercedVariables vars, GraphQLContext c, Locale l) { return literal(v, vars); }
    }).build();

    private static final GraphQLScalarType LONG = GraphQLScalarType.newScalar().name("Long").coercing(new Coercing<Long, Long>() {
        private Long of(Object o) {
            if (o instanceof Number) return ((Number) o).longValue();
            try { return Long.parseLong(o.toString().trim()); } catch (RuntimeException e) { throw new graphql.schema.CoercingParseValueException("Not a whole number: " + o); }
        }
        @Override public Long serialize(Object o, GraphQLContext c, Locale l) { return of(o); }
        @Override public Long parseValue(Object o, GraphQLContext c, Locale l) { return of(o); }
        @Override public Long parseLiteral(Value<?> v, CoercedVariables vars, GraphQLContext c, Locale l) { return of(literal(v, vars)); }
    }).build();

    // ---- wiring -------------------------------------------------------------------------------

    private static Patron patron(DataFetchingEnvironment env) {
        Object p = env.getGraphQlContext().get("patron");
        return p instanceof Patron ? (Patron) p : null;
    }

    private static String root(DataFetchingEnvironment env) { return env.getGraphQlContext().get("root"); }

    private static Patron needPatron(DataFetchingEnvironment env) {
        Patron p = patron(env);
        if (p == null) throw new Fail(401, "Please sign in first.");
        return p;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> crit(DataFetchingEnvironment env) {
        Object c = env.getArgument("criteria");
        return c instanceof Map ? (Map<String, Object>) c : new HashMap<>();
    }

    private RuntimeWiring wiring() {
        @SuppressWarnings("rawtypes") Map<String, DataFetcher> q = new LinkedHashMap<>();
        q.put("kinds", env -> {
            Patron p = patron(env);
            List<Object> out = new ArrayList<>();
            for (Kind k : st.cat.kinds.values()) {
                boolean on = p == null || p.library.enabledKinds.contains(k.name);
                if (on || !Search.flag(crit(env), "isEnabled")) out.add(kind(k, on));
            }
            return out;
        });
        q.put("languages", env -> {
            List<Object> out = new ArrayList<>();
            for (Catalog.Language l : st.cat.languages.values()) out.add(Map.of("id", l.id, "name", l.name, "label", l.label));
            return out;
        });
        q.put("promotions", env -> {
            Map<String, Object> c = crit(env);
            List<Object> out = new ArrayList<>();
            for (Catalog.Promotion pr : st.cat.promotions) {
                if (c.get("marquee") != null && Search.flag(c, "marquee") != pr.marquee) continue;
                if (Search.flag(c, "home") && !pr.home) continue;
                if (Search.num(c, "kindId") > 0 && (pr.kind == null || pr.kind.id != Search.num(c, "kindId"))) continue;
                if (Search.num(c, "kindId") <= 0 && !Search.flag(c, "home") && !Search.flag(c, "isManga") && pr.kind != null) continue;
                if (Search.flag(c, "isManga") != pr.manga) continue;
                if ("CHILDREN".equals(Search.str(c, "audience")) && !pr.children) continue;
                out.add(promotion(pr, root(env)));
            }
            return out;
        });
        q.put("searchCollections", env -> {
            Map<String, Object> c = crit(env);
            List<Object> out = new ArrayList<>();
            for (Catalog.Collection col : st.cat.collections.values()) {
                String query = Search.str(c, "q");
                if (query != null && !col.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) continue;
                if (Search.num(c, "kindId") > 0 && (col.kind == null || col.kind.id != Search.num(c, "kindId"))) continue;
                if (c.get("type") != null && !c.get("type").equals(col.type)) continue;
                if (Search.flag(c, "isManga") != col.manga) continue;
                if ("CHILDREN".equals(Search.str(c, "audience")) && col.titles.stream().noneMatch(id -> st.cat.titles.get(id).children)) continue;
                out.add(Map.of("id", col.id, "name", col.name, "kind", col.kind == null ? Map.of("id", 0L) : kind(col.kind, true)));
            }
            return Map.of("collections", Search.page(out, c, null, null));
        });
        q.put("search", env -> {
            Map<String, Object> c = crit(env);
            Object sort = env.getArgument("sort");
            List<Title> all = search.find(c, sort == null ? null : sort.toString(), patron(env));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("found", all.size());
            m.put("aggregations", search.aggregations(all, patron(env)));
            m.put("hits", Search.page(all, c, env.getArgument("from"), env.getArgument("size")));
            m.put("algorithm", "CATALOG_SEARCH");
            return m;
        });
        q.put("genres", env -> {
            Map<String, Object> c = crit(env);
            List<Genre> out = new ArrayList<>();
            for (Genre g : st.cat.genres.values()) {
                if (Search.num(c, "kindId") > 0 && g.kind.id != Search.num(c, "kindId")) continue;
                String query = Search.str(c, "q");
                if (query != null && !g.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) continue;
                if ("TOP_LEVEL".equals(c.get("type")) && g.parent != null) continue;
                if (Search.flag(c, "isManga") && !g.manga) continue;
                if (genreTitles(g, c).isEmpty() && ("CAROUSEL".equals(c.get("type")) || "CHILDREN".equals(Search.str(c, "audience")))) continue;
                out.add(g);
            }
            if ("CAROUSEL".equals(c.get("type")) || Search.flag(c, "isManga")) out.sort(Comparator.comparingInt((Genre g) -> -genreTitles(g, c).size()).thenComparingLong(g -> g.id));
            List<Object> maps = new ArrayList<>();
            for (Genre g : Search.page(out, c, null, null)) maps.add(genreMap(st, g));
            return maps;
        });
        q.put("genre", env -> {
            Genre g = st.cat.genres.get(((Number) env.getArgument("id")).longValue());
            if (g == null) throw new Fail(404, "No genre " + env.getArgument("id") + ".");
            Map<String, Object> m = genreMap(st, g);
            if ("CHILDREN".equals(String.valueOf((Object) env.getArgument("audience")))) {
                List<Object> kids = new ArrayList<>();
                for (Genre child : st.cat.genres.values())
                    if (child.parent != null && child.parent == g.id && !genreTitles(child, Map.of("audience", "CHILDREN")).isEmpty()) kids.add(genreMap(st, child));
                m.put("children", kids);
            }
            return m;
        });
        q.put("bisacs", env -> {
            Map<String, Object> c = crit(env);
            List<Object> out = new ArrayList<>();
            for (Bisac b : st.cat.bisacs.values()) {
                String query = Search.str(c, "q");
                if (query != null && !b.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) continue;
                if ("TOP_LEVEL".equals(c.get("type")) && b.parent != null) continue;
                if (!bisacUsed(b, c)) continue;
                out.add(bisacMap(b, c));
            }
            return out;
        });
        q.put("bisac", env -> {
            Bisac b = st.cat.bisacs.get(String.valueOf((Object) env.getArgument("id")));
            if (b == null) throw new Fail(404, "No subject " + env.getArgument("id") + ".");
            Map<String, Object> c = new HashMap<>();
            if (env.getArgument("kindId") != null) c.put("kindId", env.getArgument("kindId"));
            if (env.getArgument("audience") != null) c.put("audience", env.getArgument("audience"));
            return bisacMap(b, c);
        });
        q.put("publishers", env -> {
            Map<String, Object> c = crit(env);
            List<Catalog.Publisher> out = new ArrayList<>();
            for (Catalog.Publisher pub : st.cat.publishers.values()) {
                Map<String, Object> pc = new HashMap<>(c);
                pc.remove("pagination"); pc.put("publisherId", pub.id);
                if (!search.find(pc, null, patron(env)).isEmpty()) out.add(pub);
            }
            if ("Z_A".equals(c.get("sort"))) out.sort(Comparator.comparing((Catalog.Publisher x) -> x.name).reversed());
            else if ("A_Z".equals(c.get("sort"))) out.sort(Comparator.comparing((Catalog.Publisher x) -> x.name));
            List<Object> maps = new ArrayList<>();
            for (Catalog.Publisher pub : Search.page(out, c, null, null)) maps.add(publisherMap(pub));
            return maps;
        });
        q.put("publisher", env -> {
            Catalog.Publisher pub = st.cat.publishers.get(Search.num(crit(env), "id"));
            if (pub == null) throw new Fail(404, "No publisher " + Search.num(crit(env), "id") + ".");
            return publisherMap(pub);
        });
        q.put("imprint", env -> {
            Catalog.Imprint im = st.cat.imprints.get(Search.num(crit(env), "id"));
            if (im == null) throw new Fail(404, "No imprint " + Search.num(crit(env), "id") + ".");
            return Map.of("id", im.id, "name", im.name, "_imprint", im.id);
        });
        q.put("series", env -> {
            Object id = env.getArgument("id");
            long sid = id != null ? ((Number) id).longValue() : Search.num(crit(env), "id");
            Catalog.Series s = st.cat.series.get(sid);
            if (s == null) throw new Fail(404, "No series " + sid + ".");
            return seriesMap(s, patron(env));
        });
        q.put("favoriteItems", env -> Map.of("results", favoriteItems(needPatron(env), crit(env))));
        q.put("favorites", env -> {
            Patron p = needPatron(env);
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> artists = new ArrayList<>(), series = new ArrayList<>();
            for (long id : p.favArtists.keySet()) artists.add(artistMap(st.cat.artists.get(id), p, null, true));
            for (long id : p.favSeries.keySet()) series.add(seriesMap(st.cat.series.get(id), p));
            m.put("artists", artists); m.put("series", series);
            String[][] groups = {{"audiobooks", "AUDIOBOOK"}, {"comics", "COMIC"}, {"ebooks", "EBOOK"}, {"movies", "MOVIE"}, {"music", "MUSIC"}, {"television", "TELEVISION"}};
            for (String[] g : groups) {
                List<Title> list = new ArrayList<>();
                for (long id : p.favTitles.keySet()) { Title t = st.cat.titles.get(id); if (t.kind.name.equals(g[1])) list.add(t); }
                m.put(g[0], list);
            }
            return m;
        });
        q.put("recommendedTitlesV2", env -> hits(recommend(env, "kindName"), crit(env), "GENRE_AFFINITY", null));
        q.put("recommendedTitles", env -> Search.page(recommend(env, "kindId"), crit(env), null, null));
        q.put("dsgFlexRecommendations", env -> {
            Patron p = patron(env);
            String because = null;
            if (p != null) for (Circ c : st.history(p)) { because = "Because you borrowed " + c.title.title; break; }
            return hits(recommend(env, "kindName"), crit(env), "FLEX", because != null ? because : "Popular at your library");
        });
        q.put("popularTitles", env -> {
            Map<String, Object> c = new HashMap<>(crit(env));
            c.put("popular", true);
            return hits(search.find(c, "POPULARITY", patron(env)), c, "POPULARITY", null);
        });
        q.put("trendingTitles", env -> hits(search.find(crit(env), "POPULARITY", patron(env)), crit(env), "TRENDING", null));
        q.put("currentlyBorrowed", env -> {
            Patron p = needPatron(env);
            Map<String, Object> c = crit(env);
            List<Title> out = new ArrayList<>();
            // an episode lent on its own is listed as its series, whose episodes carry their loans
            for (Circ circ : st.activeCircs(p)) {
                Title t = circ.title.parent != null ? circ.title.parent : circ.title;
                if (!out.contains(t) && (!"CHILDREN".equals(Search.str(c, "audience")) || t.children)) out.add(t);
            }
            return Search.page(out, c, null, null);
        });
        q.put("history", env -> {
            Patron p = needPatron(env);
            Map<String, Object> c = crit(env);
            List<Object> out = new ArrayList<>();
            if (!p.hideHistory) for (Circ circ : st.history(p)) {
                if (circ.active() || "CHILDREN".equals(Search.str(c, "audience")) && !circ.title.children) continue;
                Map<String, Object> m = new HashMap<>();
                m.put("id", circ.id); m.put("returnedDate", Rest.iso(circ.returned)); m.put("title", circ.title);
                out.add(m);
            }
            return Search.page(out, c, null, null);
        });
        q.put("contents", env -> {
            List<Title> out = new ArrayList<>();
            Object ids = crit(env).get("contentIds");
            if (ids instanceof List) for (Object id : (List<?>) ids) {
                Title t = st.cat.titles.get(((Number) id).longValue());
                if (t != null) out.add(t);
            }
            return Map.of("contents", out);
        });
        q.put("title", env -> st.title(Search.num(crit(env), "id")));
        q.put("curatedBingePassContent", env -> {
            Map<String, Object> c = crit(env);
            Title pass = st.cat.titles.get(Search.num(c, "bingePassId"));
            List<Title> out = new ArrayList<>();
            if (pass != null) for (long id : pass.bundle) {
                Title t = st.title(id);
                if (Search.str(c, "kindName") == null || t.kind.name.equals(Search.str(c, "kindName"))) out.add(t);
            }
            return Map.of("results", out);
        });
        q.put("postPlay", env -> postPlay(needPatron(env), ((Number) env.getArgument("circulationId")).longValue(), crit(env)));
        q.put("searchSuggestions", env -> suggestions(String.valueOf((Object) env.getArgument("prefix")), patron(env)));
        q.put("patron", env -> patronMap(needPatron(env), root(env)));
        q.put("categories", env -> {
            long kindId = ((Number) env.getArgument("kindId")).longValue();
            List<Object> top = new ArrayList<>(), general = new ArrayList<>();
            for (Genre g : st.cat.genres.values())
                if (g.kind.id == kindId && g.parent == null) top.add(Map.of("id", g.id, "name", g.name, "type", "GENRE", "isParent", hasChildren(g)));
            for (Catalog.Collection col : st.cat.collections.values())
                if (col.kind != null && col.kind.id == kindId) general.add(Map.of("id", col.id, "name", col.name, "type", "COLLECTION", "isParent", false));
            return Map.of("top", top, "general", general);
        });
        q.put("bookmarks", env -> noteList(needPatron(env), env.getArgument("contentId"), false));
        q.put("highlights", env -> noteList(needPatron(env), env.getArgument("contentId"), true));
        q.put("libraryBranding", env -> {
            Patron p = needPatron(env);
            JsonObject b = p.library.branding;
            return Map.of("id", String.valueOf(p.library.id), "baseColor", b.get("baseColor").getAsString(), "logoUrl", b.get("logoUrl").getAsString().replace("{root}", root(env)));
        });
        q.put("titleTeasers", env -> {
            List<Object> out = new ArrayList<>();
            Object ids = ((Map<?, ?>) env.getArgument("input")).get("ids");
            if (ids instanceof List) for (Object id : (List<?>) ids) out.add(teaser(teaserTitle(needPatron(env), String.valueOf(id)), patron(env)));
            return out;
        });
        q.put("titleTeaser", env -> teaser(teaserTitle(needPatron(env), String.valueOf(((Map<?, ?>) env.getArgument("input")).get("id"))), patron(env)));
        q.put("initializeHootieSession", env -> {
            Patron p = needPatron(env);
            Map<String, Object> m = new HashMap<>();
            m.put("topMessage", "Hi " + (p.user.firstName == null ? "there" : p.user.firstName) + "! Ask me for a book, an album, a film or a show.");
            m.put("bottomMessage", "Try: a mystery by the sea.");
            m.put("caseId", UUID.randomUUID().toString());
            return m;
        });
        q.put("promptHootie", env -> hootie(needPatron(env), String.valueOf(((Map<?, ?>) env.getArgument("input")).get("statement"))));

        @SuppressWarnings("rawtypes") Map<String, DataFetcher> mut = new LinkedHashMap<>();
        mut.put("createBookmark", env -> noteMap(saveNote(needPatron(env), arg(env, "bookmark"), false, true)));
        mut.put("updateBookmark", env -> updateNote(needPatron(env), arg(env, "bookmark"), false));
        mut.put("deleteBookmark", env -> deleteNote(needPatron(env), String.valueOf((Object) env.getArgument("id")), false));
        mut.put("createHighlight", env -> noteMap(saveNote(needPatron(env), arg(env, "highlight"), true, true)));
        mut.put("updateHighlight", env -> updateNote(needPatron(env), arg(env, "highlight"), true));
        mut.put("deleteHighlight", env -> deleteNote(needPatron(env), String.valueOf((Object) env.getArgument("id")), true));

        return RuntimeWiring.newRuntimeWiring()
                .scalar(ANY).scalar(LONG)
                .type("Query", b -> b.dataFetchers(q))
                .type("Mutation", b -> b.dataFetchers(mut))
                .type("Title", b -> b.defaultDataFetcher(env -> {
                    Title t = env.getSource();
                    String f = env.getFieldDefinition().getName();
                    // the contents query names an episode's content by its show; the episode's own name is episodeTitle
                    if (f.equals("title") && t.parent != null && env.getExecutionStepInfo().getPath().toString().startsWith("/contents/")) return t.parent.title;
                    return titleField(t, f, patron(env));
                }))
                .type("Publisher", b -> b.dataFetcher("series", env -> seriesOf(env, "publisherId", "_publisher")))
                .type("Imprint", b -> b.dataFetcher("series", env -> seriesOf(env, "imprintId", "_imprint")))
                .type("BookmarkResult", b -> b.typeResolver(env -> env.getSchema().getObjectType((String) ((Map<?, ?>) env.getObject()).get("_type"))))
                .type("HighlightResult", b -> b.typeResolver(env -> env.getSchema().getObjectType((String) ((Map<?, ?>) env.getObject()).get("_type"))))
                .build();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> arg(DataFetchingEnvironment env, String name) {
        Object a = env.getArgument(name);
        return a instanceof Map ? (Map<String, Object>) a : new HashMap<>();
    }

    // ---- title fields -------------------------------------------------------------------------

    private Object titleField(Title t, String f, Patron p) {
        Title top = t.parent != null ? t.parent : t;
        switch (f) {
            case "id": case "titleId": case "contentId": return t.id;
            case "title": return t.title;
            case "subtitle": return t.subtitle;
            case "episodeTitle": return t.parent != null ? t.title : null;
            case "synopsis": case "marketingText": return t.synopsis;
            case "kind": return kind(t.kind, p == null || p.library.enabledKinds.contains(t.kind.name));
            case "primaryArtist": return artistMap(t.primaryArtist(), p, null, true);
            case "authors": return credits(top, p, "AUTHOR", "WRITER");
            case "readers": return credits(top, p, "NARRATOR");
            case "actors": return credits(top, p, "ACTOR");
            case "people": return credits(top, p);
            case "artKey": return t.artKey();
            case "mediaKey": return t.mediaKey();
            case "mediaType": return "COMIC".equals(t.kind.name) ? "COMIC" : "OTHER";
            case "demo": return false;
            case "parentalAdvisory": case "profanity": return top.pa;
            case "childrens": return top.children;
            case "abridged": return top.abridged;
            case "fixedLayout": return top.fixedLayout;
            case "readAlong": return top.readAlong;
            case "manga": return top.manga;
            case "traditionalManga": return top.traditionalManga;
            case "issueNumberDescription": return t.issue;
            case "releaseDate": return Rest.iso(t.releaseDate());
            case "displayDate": return Rest.iso(t.displayDate(st.started));
            case "year": return t.year;
            case "pages": return t.pages;
            case "seconds": return t.seconds;
            case "trackCount": return t.tracks.size();
            case "licenseType": return t.license;
            case "status": return st.status(t, p);
            case "lendingMessage": return lendingMessage(st, top, p);
            case "bingePassType": return top.bingePass == null ? "NONE" : top.bingePass;
            case "overlay": return overlay(top);
            case "percentComplete": return percent(t, p);
            case "playbackPosition": {
                Position pos = p == null ? null : p.positions.get(t.id);
                Map<String, Object> m = new HashMap<>();
                m.put("percentComplete", percent(t, p)); m.put("lastPlayed", pos == null ? null : Rest.iso(pos.saved));
                return m;
            }
            case "circulation": return circulation(st.activeCirc(p, t));
            case "hold": return holdMap(st.activeHold(p, top, false) != null ? st.activeHold(p, top, false) : st.activeHold(p, top, true));
            case "holdsPerCopy": return top.copies > 0 ? (st.waiting(top, library(p)) + top.copies - 1) / top.copies : 0;
            case "zombieHoldCount": return 0;
            case "favorite": case "isFavorite": return p != null && p.favTitles.containsKey(top.id);
            case "patronRating": case "patronTitleRating": {
                Integer r = p == null ? null : p.ratings.get(top.id);
                return r == null ? null : Map.of("stars", r);
            }
            case "titleRating": return Map.of("totalCount", st.ratingCount(top), "weightedAverage", String.valueOf(st.ratingAverage(top)));
            case "language": case "subtitleLanguage":
                return "subtitleLanguage".equals(f) && !t.captions ? null : Map.of("id", t.language.id, "name", t.language.name, "label", t.language.label);
            case "captions": return t.captions ? List.of(Map.of("cc", true, "format", "VTT")) : List.of();
            case "chapters": {
                List<Object> out = new ArrayList<>();
                for (Chapter ch : t.chapters) out.add(Map.of("id", ch.id, "title", ch.title, "start", ch.start, "duration", ch.duration));
                return out;
            }
            case "tracks": {
                List<Object> out = new ArrayList<>();
                for (Catalog.Track tr : t.tracks) out.add(Map.of("id", tr.id, "mediaKey", tr.mediaKey, "name", tr.name, "seconds", tr.seconds));
                return out;
            }
            case "episodes": return t.episodes.isEmpty() ? null : t.episodes;
            case "bundledContent": return t.episodes;
            case "episode": return t.parent != null ? t.episode : null;
            case "season": case "seasonNumber": return t.parent != null ? t.season : null;
            case "genres": {
                List<Object> out = new ArrayList<>();
                for (Genre g : top.genres) out.add(genreMap(st, g));
                return out;
            }
            case "bisacs": {
                List<Object> out = new ArrayList<>();
                for (Bisac b : top.bisacs) out.add(bisacMap(b, Map.of()));
                return out;
            }
            case "publisher": return top.publisher == null ? null : publisherMap(top.publisher);
            case "series": return top.series == null ? null : seriesMap(top.series, p);
            case "seriesNumber": return top.seriesNumber < 0 ? null : top.seriesNumber;
            case "seriesNumberLabel": return top.seriesNumber < 0 ? null : "Book " + top.seriesNumber;
            case "isbn": return top.isbn;
            case "copyright": return top.primaryArtist() == null ? null : "© " + top.year + " " + top.primaryArtist().name;
            case "rating": return t.rating;
            case "externalCatalogUrl": return null;
            case "reviews": return List.of();
            case "relatedTitles": {
                List<Title> out = new ArrayList<>();
                for (Title o : st.cat.topTitles())
                    if (o != top && o.owned && (top.series != null && o.series == top.series || o.kind == top.kind && o.genres.stream().anyMatch(top.genres::contains))) out.add(o);
                return out.size() > 5 ? out.subList(0, 5) : out;
            }
            case "lastBorrowed": {
                Instant last = null;
                for (Circ c : st.circs) if (c.patron == p && c.title == top && (last == null || c.borrowed.isAfter(last))) last = c.borrowed;
                return Rest.iso(last);
            }
            default: return null;
        }
    }

    private Catalog.Library library(Patron p) { return p != null ? p.library : st.cat.libraries.values().iterator().next(); }

    private int percent(Title t, Patron p) {
        if (p == null) return 0;
        if (!t.episodes.isEmpty()) {
            int sum = 0;
            for (Title e : t.episodes) { Position pos = p.positions.get(e.id); sum += pos == null ? 0 : pos.percentComplete; }
            return sum / t.episodes.size();
        }
        Position pos = p.positions.get(t.id);
        return pos == null ? 0 : pos.percentComplete;
    }

    static String lendingMessage(Store st, Title t, Patron p) {
        String status = st.status(t, p);
        if (p == null) return "";
        switch (status) {
            case "BORROWED": {
                Circ c = st.activeCirc(p, t);
                return "Due back on " + Rest.iso(c.due).substring(0, 10) + ".";
            }
            case "REQUEST": return "Not in the collection yet. Request it.";
            case "REQUESTED": return "You have requested this title.";
            case "COMING_SOON": case "COMING_SOON_HELD": return "Coming soon.";
            case "HOLD": case "HELD": {
                int w = st.waiting(t, p.library);
                return "All copies are out. " + w + (w == 1 ? " person is" : " people are") + " waiting.";
            }
            default: {
                Hold h = st.activeHold(p, t, false);
                if (h != null && "RESERVED".equals(h.status)) return "Your hold is ready. Borrow it by " + Rest.iso(h.reserveUntil).substring(0, 10) + ".";
            }
                if ("EST".equals(t.license)) return st.available(t, p.library, p) + " of " + t.copies + " copies available.";
                return st.borrowsRemaining(p) + " borrows left this month.";
        }
    }

    private static Map<String, Object> overlay(Title t) {
        if (t.comingSoon()) return Map.of("id", 2L, "name", "Coming Soon", "backColor", "E63946", "foreColor", "FFFFFF");
        if (t.addedDaysAgo <= 7) return Map.of("id", 1L, "name", "New", "backColor", "2A9D8F", "foreColor", "FFFFFF");
        return null;
    }

    private Map<String, Object> circulation(Circ c) {
        if (c == null) return null;
        Map<String, Object> m = new HashMap<>();
        m.put("id", c.id); m.put("dueDate", Rest.iso(c.due)); m.put("maxDue", Rest.iso(c.maxDue)); m.put("downloadable", true);
        m.put("isRenewable", st.renewable(c)); m.put("licenseType", c.title.license); m.put("patron", Map.of("id", c.patron.id));
        return m;
    }

    private Map<String, Object> holdMap(Hold h) {
        if (h == null) return null;
        Map<String, Object> m = new HashMap<>();
        int pos = st.position(h);
        m.put("id", h.id); m.put("status", h.status); m.put("position", pos);
        m.put("positionPerCopy", h.title.copies > 0 ? (pos + h.title.copies - 1) / h.title.copies : pos); m.put("zombie", false);
        m.put("reserveUntil", Rest.iso(h.reserveUntil)); m.put("snoozeUntil", Rest.iso(h.snoozeUntil));
        m.put("requestStart", Rest.iso(h.inserted)); m.put("requestEnd", null);
        return m;
    }

    private List<Object> credits(Title t, Patron p, String... roles) {
        List<Object> out = new ArrayList<>();
        for (Credit cr : t.credits)
            if (roles.length == 0 || List.of(roles).contains(cr.role)) out.add(artistMap(cr.artist, p, cr.role, false));
        return out;
    }

    private Map<String, Object> artistMap(Catalog.Artist a, Patron p, String role, boolean withSimilar) {
        if (a == null) return null;
        Map<String, Object> m = new HashMap<>();
        m.put("id", a.id); m.put("name", a.name); m.put("artKey", "artist" + a.id); m.put("bio", a.bio); m.put("relationship", role);
        m.put("isFavorited", p != null && p.favArtists.containsKey(a.id));
        List<Object> similar = new ArrayList<>();
        if (withSimilar) for (Title t : st.cat.topTitles())
            if (t.credits.stream().noneMatch(cr -> cr.artist == a) && t.genres.stream().anyMatch(g -> byArtistInGenre(a, g)))
                for (Credit cr : t.credits)
                    if (similar.stream().noneMatch(x -> ((Map<?, ?>) x).get("id").equals(cr.artist.id))) similar.add(artistMap(cr.artist, p, null, false));
        m.put("similarArtists", similar);
        return m;
    }

    private boolean byArtistInGenre(Catalog.Artist a, Genre g) {
        for (Title t : st.cat.topTitles()) if (t.genres.contains(g) && t.credits.stream().anyMatch(cr -> cr.artist == a)) return true;
        return false;
    }

    // ---- other types --------------------------------------------------------------------------

    static Map<String, Object> kind(Kind k, boolean enabled) {
        Map<String, Object> m = Rest.kind(k, enabled);
        m.put("isEnabled", enabled);
        return m;
    }

    static Map<String, Object> promotion(Catalog.Promotion pr, String root) {
        return Map.of("altText", pr.overlayText, "image", pr.image, "overlayText", pr.overlayText, "overlayColor", pr.overlayColor, "target", pr.target, "targetId", pr.targetId.replace("{root}", root));
    }

    private boolean hasChildren(Genre g) { return st.cat.genres.values().stream().anyMatch(x -> x.parent != null && x.parent == g.id); }

    static Map<String, Object> genreMap(Store st, Genre g) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", g.id); m.put("name", g.name); m.put("kind", kind(g.kind, true));
        List<Object> ancestors = new ArrayList<>(), children = new ArrayList<>();
        if (g.parent != null) { Genre parent = st.cat.genres.get(g.parent); ancestors.add(Map.of("id", parent.id, "name", parent.name)); }
        for (Genre x : st.cat.genres.values())
            if (x.parent != null && x.parent == g.id) children.add(Map.of("id", x.id, "name", x.name, "isParent", false, "kind", kind(x.kind, true)));
        m.put("ancestors", ancestors); m.put("children", children); m.put("isParent", !children.isEmpty());
        return m;
    }

    private List<Title> genreTitles(Genre g, Map<String, Object> c) {
        Map<String, Object> gc = new HashMap<>();
        gc.put("genreId", g.id);
        if (c.get("audience") != null) gc.put("audience", c.get("audience"));
        return search.find(gc, null, null);
    }

    private boolean bisacUsed(Bisac b, Map<String, Object> c) {
        for (Title t : st.cat.topTitles()) {
            if (Search.num(c, "kindId") > 0 && t.kind.id != Search.num(c, "kindId")) continue;
            if ("CHILDREN".equals(Search.str(c, "audience")) && !t.children) continue;
            for (Bisac x : t.bisacs) if (x == b || b.id.equals(x.parent)) return true;
        }
        return false;
    }

    private Map<String, Object> bisacMap(Bisac b, Map<String, Object> c) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", b.id); m.put("name", b.name);
        List<Object> ancestors = new ArrayList<>(), children = new ArrayList<>();
        if (b.parent != null) { Bisac parent = st.cat.bisacs.get(b.parent); ancestors.add(Map.of("id", parent.id, "name", parent.name)); }
        for (Bisac x : st.cat.bisacs.values())
            if (b.id.equals(x.parent) && bisacUsed(x, c)) children.add(Map.of("id", x.id, "name", x.name, "isParent", false, "ancestors", List.of(Map.of("name", b.name))));
        m.put("ancestors", ancestors); m.put("children", children);
        m.put("isParent", st.cat.bisacs.values().stream().anyMatch(x -> b.id.equals(x.parent)));
        return m;
    }

    private static Map<String, Object> publisherMap(Catalog.Publisher pub) {
        Map<String, Object> m = new HashMap<>();
        List<Object> imprints = new ArrayList<>();
        for (Catalog.Imprint im : pub.imprints) imprints.add(Map.of("id", im.id, "name", im.name, "_imprint", im.id));
        m.put("id", pub.id); m.put("name", pub.name); m.put("imageFileName", "publisher" + pub.id + ".png"); m.put("imprints", imprints);
        m.put("_publisher", pub.id);
        return m;
    }

    private Map<String, Object> seriesMap(Catalog.Series s, Patron p) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", s.id); m.put("name", s.name); m.put("artKey", "series" + s.id); m.put("kind", kind(s.kind, true));
        m.put("isFavorited", p != null && p.favSeries.containsKey(s.id));
        return m;
    }

    /** Series that have titles from this publisher or imprint, filtered by kind and paged. */
    private List<Object> seriesOf(DataFetchingEnvironment env, String key, String sourceKey) {
        long id = ((Number) ((Map<?, ?>) env.getSource()).get(sourceKey)).longValue();
        Map<String, Object> c = crit(env);
        List<Catalog.Series> out = new ArrayList<>();
        for (Title t : st.cat.topTitles()) {
            Long owner = key.equals("publisherId") ? (t.publisher == null ? null : t.publisher.id) : (t.imprint == null ? null : t.imprint.id);
            if (t.series == null || owner == null || owner != id || out.contains(t.series)) continue;
            if (Search.num(c, "kindId") > 0 && t.series.kind.id != Search.num(c, "kindId")) continue;
            out.add(t.series);
        }
        List<Object> maps = new ArrayList<>();
        for (Catalog.Series s : Search.page(out, c, null, null)) maps.add(seriesMap(s, patron(env)));
        return maps;
    }

    private Map<String, Object> patronMap(Patron p, String root) {
        Catalog.Library l = p.library;
        Map<String, Object> settings = new HashMap<>();
        settings.put("holdReservationHours", l.holdReservationHours); settings.put("enableAutoLend", l.enableAutoLend);
        settings.put("maxConcurrentEstCirculations", l.maxEst); settings.put("maxPPUCirculationsPerMonth", l.maxPPU);
        settings.put("libraryCardUrl", l.libraryCardUrl.replace("{root}", root));
        settings.put("defaultAvailabilityFilter", l.defaultAvailabilityFilter); settings.put("enablePPU", l.maxPPU > 0);
        settings.put("enableEST", l.maxEst > 0); settings.put("enableHolds", l.maxHolds > 0); settings.put("enableTitleRequests", l.maxRequests > 0);
        Map<String, Object> splash = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : l.splash.entrySet())
            splash.put(e.getKey(), e.getValue().getAsJsonPrimitive().isNumber() ? e.getValue().getAsInt() : e.getValue().getAsString());
        Map<String, Object> lib = new HashMap<>();
        lib.put("id", l.id); lib.put("name", l.name); lib.put("country", Map.of("id", l.countryId)); lib.put("settings", settings); lib.put("splashConfig", splash);
        Map<String, Object> m = new HashMap<>();
        m.put("id", p.id); m.put("userId", p.user.userId); m.put("email", p.user.email); m.put("libraryCard", p.card);
        m.put("provisional", p.provisional); m.put("termsOfUseStatus", p.termsStatus); m.put("hideHistory", p.hideHistory); m.put("library", lib);
        return m;
    }

    private List<Title> recommend(DataFetchingEnvironment env, String kindKey) {
        Patron p = patron(env);
        Map<String, Object> c = crit(env);
        Kind kind = kindKey.equals("kindName") ? st.cat.kinds.get(Search.str(c, "kindName")) : st.cat.kindById(Search.num(c, "kindId"));
        List<Title> out = new ArrayList<>();
        for (Title t : search.recommended(p, kind, Integer.MAX_VALUE)) {
            Map<String, Object> filter = new HashMap<>();
            filter.put("audience", c.get("audience"));
            filter.put("availability", c.get("availability"));
            if (search.matches(t, filter, p)) out.add(t);
        }
        return out;
    }

    private static Map<String, Object> hits(List<Title> all, Map<String, Object> c, String algorithm, String collectionTitle) {
        Map<String, Object> m = new HashMap<>();
        m.put("hits", Search.page(all, c, null, null)); m.put("algorithm", algorithm); m.put("collectionTitle", collectionTitle);
        return m;
    }

    private List<Object> favoriteItems(Patron p, Map<String, Object> c) {
        String type = Search.str(c, "type");
        List<Map<String, Object>> out = new ArrayList<>();
        if (type == null || type.equals("TITLE")) for (Map.Entry<Long, Instant> e : p.favTitles.entrySet()) {
            Title t = st.cat.titles.get(e.getKey());
            Map<String, Object> filter = new HashMap<>(c);
            filter.remove("type"); filter.remove("pagination"); filter.remove("sort");
            if (filter.get("availability") == null) filter.put("availability", "ANY"); // favorites include titles not owned
            if (!search.matches(t, filter, p)) continue;
            out.add(Map.of("title", t, "_name", t.title, "_at", e.getValue()));
        }
        String q = Search.str(c, "q");
        if (type == null || type.equals("SERIES")) for (Map.Entry<Long, Instant> e : p.favSeries.entrySet()) {
            Catalog.Series s = st.cat.series.get(e.getKey());
            if (Search.num(c, "kindId") > 0 && s.kind.id != Search.num(c, "kindId") || q != null && !s.name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) continue;
            out.add(Map.of("series", seriesMap(s, p), "_name", s.name, "_at", e.getValue()));
        }
        if ("ARTIST".equals(type)) for (Map.Entry<Long, Instant> e : p.favArtists.entrySet()) {
            Catalog.Artist a = st.cat.artists.get(e.getKey());
            if (q != null && !a.name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) continue;
            out.add(Map.of("artist", artistMap(a, p, null, false), "_name", a.name, "_at", e.getValue()));
        }
        String sort = Search.str(c, "sort");
        Comparator<Map<String, Object>> byName = Comparator.comparing(m -> ((String) m.get("_name")).toLowerCase(Locale.ROOT));
        if ("A_Z".equals(sort)) out.sort(byName);
        else if ("Z_A".equals(sort)) out.sort(byName.reversed());
        else if ("RELEASE_DATE".equals(sort)) out.sort(Comparator.comparing((Map<String, Object> m) -> m.get("title") == null ? Instant.EPOCH : ((Title) m.get("title")).releaseDate()).reversed());
        else out.sort(Comparator.comparing((Map<String, Object> m) -> (Instant) m.get("_at")).reversed());
        return new ArrayList<>(Search.page(out, c, null, null));
    }

    private Map<String, Object> postPlay(Patron p, long circulationId, Map<String, Object> c) {
        Circ circ = st.circById(p, circulationId);
        // the app's post-play screen sends the id of the borrowed content under this name
        if (circ == null && st.cat.titles.containsKey(circulationId)) circ = st.activeCirc(p, st.cat.titles.get(circulationId));
        if (circ == null) throw new Fail(404, "No loan " + circulationId + ".");
        Title t = circ.title, top = t.parent != null ? t.parent : t;
        Map<String, Object> m = new HashMap<>();
        m.put("current", top);
        m.put("suggestReturn", percent(t, p) >= 90 || "MOVIE".equals(top.kind.name));
        Title next = null; String type = null;
        if (t.parent != null) {
            int i = t.parent.episodes.indexOf(t);
            if (i + 1 < t.parent.episodes.size()) { next = t.parent.episodes.get(i + 1); type = "EPISODE"; }
        } else if (top.series != null) {
            for (Title o : st.cat.topTitles())
                if (o.series == top.series && o.kind == top.kind && o.seriesNumber == top.seriesNumber + 1) { next = o; type = "SERIES"; }
        }
        if (next != null) {
            Map<String, Object> s = new HashMap<>();
            s.put("content", next); s.put("licenseType", next.license); s.put("status", st.status(next, p)); s.put("type", type);
            m.put("suggestedNext", s);
        }
        List<Title> suggested = new ArrayList<>();
        for (Title o : search.recommended(p, top.kind, 10))
            if (o != top && (!"CHILDREN".equals(Search.str(c, "audience")) || o.children) && suggested.size() < 5) suggested.add(o);
        m.put("suggestedTitles", suggested);
        return m;
    }

    private Map<String, Object> suggestions(String prefix, Patron p) {
        String pre = prefix.toLowerCase(Locale.ROOT).trim();
        List<Object> artists = new ArrayList<>(), titles = new ArrayList<>(), series = new ArrayList<>();
        for (Catalog.Artist a : st.cat.artists.values()) if (starts(a.name, pre) && artists.size() < 5) artists.add(Map.of("id", a.id, "text", a.name));
        for (Title t : search.find(Map.of(), null, p)) if (starts(t.title, pre) && titles.size() < 5) titles.add(Map.of("id", t.id, "text", t.title));
        for (Catalog.Series s : st.cat.series.values()) if (starts(s.name, pre) && series.size() < 5) series.add(Map.of("id", s.id, "text", s.name));
        return Map.of("artists", artists, "titles", titles, "series", series);
    }

    /** The name or one of its words begins with the prefix. */
    private static boolean starts(String name, String pre) {
        if (pre.isEmpty()) return false;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith(pre)) return true;
        for (String w : n.split("[\\s:]+")) if (w.startsWith(pre)) return true;
        return false;
    }

    // ---- bookmarks and highlights ---------------------------------------------------------------

    private List<Object> noteList(Patron p, Object contentId, boolean highlight) {
        List<Note> notes = st.notes(p, ((Number) contentId).longValue(), highlight);
        notes.sort(Comparator.comparing((Note n) -> String.valueOf(n.createdDate)));
        List<Object> out = new ArrayList<>();
        for (Note n : notes) out.add(noteMap(n));
        return out;
    }

    private Note saveNote(Patron p, Map<String, Object> in, boolean highlight, boolean create) {
        Note n;
        if (create) {
            n = new Note(); n.id = st.newId(highlight ? "hl" : "bm"); n.patron = p; n.highlight = highlight;
            n.contentId = Search.num(in, "contentId");
            if (n.contentId == 0) throw new Fail(400, "A bookmark needs a contentId.");
            st.notes.put(n.id, n);
        } else {
            n = st.note(p, Search.str(in, "id"));
        }
        if (in.containsKey("cfi")) n.cfi = Search.str(in, "cfi");
        if (in.containsKey("note")) n.note = Search.str(in, "note");
        if (in.containsKey("snippet")) n.snippet = Search.str(in, "snippet");
        if (in.containsKey("decoration")) n.decoration = Search.str(in, "decoration");
        n.createdDate = in.containsKey("createdDate") ? Search.str(in, "createdDate") : n.createdDate != null ? n.createdDate : Rest.iso(st.now());
        if (in.containsKey("seconds")) n.seconds = (int) Search.num(in, "seconds");
        if (in.containsKey("pageInChapter")) {
            String page = Search.str(in, "pageInChapter");
            try { n.pageInChapter = page == null ? null : (int) Double.parseDouble(page); } catch (NumberFormatException e) { n.pageInChapter = null; }
        }
        return n;
    }

    private Object updateNote(Patron p, Map<String, Object> in, boolean highlight) {
        Note n = st.note(p, Search.str(in, "id"));
        if (n == null || n.highlight != highlight) return Map.of("_type", "Error", "message", "No " + (highlight ? "highlight " : "bookmark ") + Search.str(in, "id") + ".");
        return noteMap(saveNote(p, in, highlight, false));
    }

    private Object deleteNote(Patron p, String id, boolean highlight) {
        Note n = st.note(p, id);
        if (n == null || n.highlight != highlight) return Map.of("_type", "Error", "message", "No " + (highlight ? "highlight " : "bookmark ") + id + ".");
        st.notes.remove(id);
        return noteMap(n);
    }

    private Map<String, Object> noteMap(Note n) {
        Map<String, Object> m = new HashMap<>();
        m.put("_type", n.highlight ? "Highlight" : "Bookmark");
        m.put("id", n.id); m.put("createdDate", n.createdDate); m.put("cfi", n.cfi); m.put("snippet", n.snippet); m.put("note", n.note);
        m.put("pageInChapter", n.pageInChapter); m.put("decoration", n.decoration); m.put("seconds", n.seconds);
        Title t = st.cat.titles.get(n.contentId);
        if (t != null && n.seconds != null)
            for (Chapter ch : t.chapters)
                if (n.seconds >= ch.start && n.seconds < ch.start + Math.max(1, ch.duration)) m.put("chapter", Map.of("id", ch.id, "title", ch.title));
        return m;
    }

    // ---- chat assistant -------------------------------------------------------------------------

    private Title teaserTitle(Patron p, String id) {
        long n;
        try { n = Long.parseLong(id.trim()); } catch (NumberFormatException e) { throw new Fail(400, "Not a title id: " + id); }
        Circ c = st.circById(p, n);
        return c != null ? c.title : st.title(n);
    }

    private Map<String, Object> teaser(Title t, Patron p) {
        Map<String, Object> m = new HashMap<>();
        for (String f : new String[]{"id", "title", "artKey", "bingePassType", "lendingMessage", "licenseType", "status", "titleRating",
                "overlay", "hold", "holdsPerCopy", "kind", "playbackPosition", "primaryArtist"}) m.put(f, titleField(t, f, p));
        m.put("zombieHolds", 0);
        m.put("isFavorite", titleField(t, "favorite", p));
        List<Object> episodes = new ArrayList<>();
        for (Title e : t.episodes)
            episodes.add(Map.of("id", e.id, "licenseType", e.license, "seasonNumber", e.season, "status", st.status(e, p), "title", e.title));
        m.put("episodes", episodes);
        return m;
    }

    /** Finds titles whose words match the patron's words, best first, and answers with teasers. */
    private Map<String, Object> hootie(Patron p, String statement) {
        List<String> words = new ArrayList<>();
        for (String w : statement.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (w.length() > 3) words.add(w);
        Map<Title, Integer> score = new HashMap<>();
        for (Title t : search.find(Map.of(), null, p)) {
            String hay = search.haystack(t) + " " + t.synopsis.toLowerCase(Locale.ROOT) + " " + t.kind.plural.toLowerCase(Locale.ROOT);
            int s = 0;
            for (String w : words) if (hay.contains(w)) s++;
            if (s > 0) score.put(t, s);
        }
        List<Title> best = new ArrayList<>(score.keySet());
        best.sort(Comparator.comparingInt((Title t) -> -score.get(t)).thenComparingInt(t -> -st.popularity(t)));
        if (best.size() > 3) best = best.subList(0, 3);
        List<Object> titles = new ArrayList<>();
        for (Title t : best) titles.add(Map.of("description", t.synopsis, "teaser", teaser(t, p)));
        Map<String, Object> m = new HashMap<>();
        m.put("topMessage", best.isEmpty() ? "I found nothing for \"" + statement + "\"." : "Here is what I found for \"" + statement + "\":");
        m.put("bottomMessage", best.isEmpty() ? "Try other words, such as a kind, a genre or an author." : "Want something else? Ask again.");
        m.put("caseId", UUID.randomUUID().toString());
        m.put("source", "CATALOG");
        m.put("titles", titles);
        return m;
    }

}
