/*
 * Maps each RestWSManager call onto one REST request. A method fills a string map or a JSON body,
 * builds an HttpRequest with a verb, a relative path, an optional parser and flags, and hands it
 * to the injected HttpClient, whose ServerResponse it returns unchanged. Ids are spliced into
 * paths by String.replace on {name} placeholders or by appending, and several catalog reads also
 * send the active library id from the shared FrameworkService. The User supplies the auth token
 * and user id, read at each call. The token login, the four library lookups (by id, nearby, by IP,
 * autocomplete), splash config, the two tokenless /link calls, password reset and all prospect
 * calls attach no token, and getUserAccountInfoWithAuthToken uses the caller's token instead.
 */
package com.soldavo.android.webservices.manager.rest;

import android.location.Location;
import android.text.TextUtils;

import com.soldavo.android.bean.ApiPatron;
import com.soldavo.android.bean.AuthenticationToken;
import com.soldavo.android.bean.BorrowData;
import com.soldavo.android.bean.ErrorReport;
import com.soldavo.android.bean.GenericSearchResults;
import com.soldavo.android.bean.Kind;
import com.soldavo.android.bean.LendingInfo;
import com.soldavo.android.bean.LendingMessages;
import com.soldavo.android.bean.Library;
import com.soldavo.android.bean.Patron;
import com.soldavo.android.bean.PatronData;
import com.soldavo.android.bean.PatronHoldSettings;
import com.soldavo.android.bean.v4.Promo;
import com.soldavo.android.bean.Prospect;
import com.soldavo.android.bean.Publisher;
import com.soldavo.android.bean.RegistrationResponse;
import com.soldavo.android.bean.ReturnableCircRecord;
import com.soldavo.android.bean.Series;
import com.soldavo.android.bean.SplashConfig;
import com.soldavo.android.bean.SignUpResponse;
import com.soldavo.android.bean.SortOption;
import com.soldavo.android.bean.Suggestion;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.User;
import com.soldavo.android.bean.UserAccountInfo;
import com.soldavo.android.bean.UserRatingSummary;
import com.soldavo.android.bean.graphql.AvailabilityType;
import com.soldavo.android.bean.v4.ArtistProfile;
import com.soldavo.android.bean.v4.Collection;
import com.soldavo.android.bean.v4.Favorites;
import com.soldavo.android.bean.v4.Genre;
import com.soldavo.android.bean.v4.HistoryTitleListItem;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.webservices.HttpRequest;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.client.HttpClient;
import com.soldavo.android.webservices.client.util.HttpRequestUtil;
import com.soldavo.android.webservices.responseparser.ArtistProfileParser;
import com.soldavo.android.webservices.responseparser.AuthenticationTokenParser;
import com.soldavo.android.webservices.responseparser.BooleanParser;
import com.soldavo.android.webservices.responseparser.BorrowDataParser;
import com.soldavo.android.webservices.responseparser.CheckDownloadParser;
import com.soldavo.android.webservices.responseparser.CollectionParser;
import com.soldavo.android.webservices.responseparser.FavoritesParser;
import com.soldavo.android.webservices.responseparser.GenericSearchResultsParser;
import com.soldavo.android.webservices.responseparser.GenreListParser;
import com.soldavo.android.webservices.responseparser.GenreParser;
import com.soldavo.android.webservices.responseparser.HistoryTitleListItemListParser;
import com.soldavo.android.webservices.responseparser.KindListParser;
import com.soldavo.android.webservices.responseparser.LendingInfoParser;
import com.soldavo.android.webservices.responseparser.LendingMessagesParser;
import com.soldavo.android.webservices.responseparser.LibraryListParser;
import com.soldavo.android.webservices.responseparser.LibraryParser;
import com.soldavo.android.webservices.responseparser.LongListParser;
import com.soldavo.android.webservices.responseparser.LongParser;
import com.soldavo.android.webservices.responseparser.MoreSearchResultsParser;
import com.soldavo.android.webservices.responseparser.MultiplePatronsEnabledParser;
import com.soldavo.android.webservices.responseparser.PatronHoldSettingsParser;
import com.soldavo.android.webservices.responseparser.SignUpResponseParser;
import com.soldavo.android.webservices.responseparser.PromoListParser;
import com.soldavo.android.webservices.responseparser.ProspectParser;
import com.soldavo.android.webservices.responseparser.PublisherParser;
import com.soldavo.android.webservices.responseparser.RegistrationParser;
import com.soldavo.android.webservices.responseparser.RendezvousAuthTokenParser;
import com.soldavo.android.webservices.responseparser.RendezvousCodeParser;
import com.soldavo.android.webservices.responseparser.ReturnableCircRecordParser;
import com.soldavo.android.webservices.responseparser.SeriesParser;
import com.soldavo.android.webservices.responseparser.SplashConfigParser;
import com.soldavo.android.webservices.responseparser.StringListParser;
import com.soldavo.android.webservices.responseparser.StringParser;
import com.soldavo.android.webservices.responseparser.SuggestionParser;
import com.soldavo.android.webservices.responseparser.TitleListItemListParser;
import com.soldavo.android.webservices.responseparser.TitleListParser;
import com.soldavo.android.webservices.responseparser.TitleParser;
import com.soldavo.android.webservices.responseparser.UpdatePatronParser;
import com.soldavo.android.webservices.responseparser.UserAccountInfoParser;
import com.soldavo.android.webservices.responseparser.UserRatingSummaryParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps no mutable state of its own: every method builds a new HttpRequest and a new parser
 * instance per call, so nothing carries over between requests except what User, HttpClient and
 * FrameworkService hold.
 */
public final class RestWSManagerImpl implements RestWSManager {

    /**
     * Source of the auth token and of the user id placed in /users/{user_id} paths; both are
     * fetched through this reference on each call rather than stored here, so whatever the object
     * returns at call time is what gets sent.
     */
    private final User user;
    /**
     * Runs every built request; its ServerResponse goes back to callers as is, with no retry or
     * post-processing in this class.
     */
    private final HttpClient httpClient;

    /**
     * Obtained once per instance when the object is created; supplies the active library id for
     * catalog queries and the active patron id for borrowing. If either getter returns null, the
     * toString call on it throws inside the try and the enclosing method returns null.
     */
    private final FrameworkService frameworkService = FrameworkServiceFactory.getInstance();

    /**
     * Neither argument is checked: a null httpClient makes every method return null through its
     * catch, and a null user does the same for each method that reads the token or the id.
     */
    public RestWSManagerImpl(User user, HttpClient httpClient) {
        this.user = user;
        this.httpClient = httpClient;
    }

    /**
     * Exchanges credentials for a token with a POST to /tokens; username and password travel in
     * the form body, not the path, and no existing token is attached, since none is needed to call
     * this.
     */
    @Override
    public WSAsyncTask.ServerResponse<AuthenticationToken> getAuthenticationToken(String username, String password) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("username", username);
            data.put("password", password);
            HttpRequest<AuthenticationToken> httpRequest = new HttpRequest.Builder<AuthenticationToken>().
                    setMethod(Method.POST).
                    setRelativeUrl("/tokens").
                    setFormBody(data).
                    setResponseParser(new AuthenticationTokenParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            // Catching Throwable turns any exception or error raised while building or executing
            // the request into a null return, with nothing logged; the same pattern closes each
            // method below, so callers must test for null as well as read the ServerResponse.
            return null;
        }
    }

    /**
     * Fetches one library by id with the caching flag set and no token. The id is appended by
     * string concatenation, so a null id does not throw here: the path simply becomes
     * /libraries/null.
     */
    @Override
    public WSAsyncTask.ServerResponse<Library> getLibrary(Long libraryId) {
        try {
            HttpRequest<Library> httpRequest = new HttpRequest.Builder<Library>().
                    setMethod(Method.GET).
                    setRelativeUrl("/libraries/" + libraryId).
                    setHttpCachedRequest(true).
                    setResponseParser(new LibraryParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Lists the kinds a library offers, with the user's token. Unlike getLibrary this calls
     * toString on the id, so a null id throws inside the try and the method returns null without
     * sending anything.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<Kind>> getKindsForLibraryWithId(Long libraryId) {
        try {
            HttpRequest<List<Kind>> httpRequest = new HttpRequest.Builder<List<Kind>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/libraries/{libraryId}/kinds".replace("{libraryId}", libraryId.toString())).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new KindListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Coordinates are sent only as a pair: both must be non-null, so one missing value drops both
     * and the request carries only radius and limit. Example: (40.7, null) sends radius=50 and
     * limit=4 with no latitude or longitude keys.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<Library>> getNearbyLibraries(Double latitude, Double longitude) {
        try {
            // Capacity 7 gives an 8-slot table that resizes only after 6 entries, enough for the
            // at most four keys put here.
            Map<String, String> data = new HashMap<>(7);
            // add latitude & longitude
            if (latitude != null && longitude != null) {
                data.put("latitude", latitude.toString());
                data.put("longitude", longitude.toString());
            }
            // add which radius to search
            data.put("radius", "50");
            // limit the returned nearby libraries to 4 libraries
            data.put("limit", "4");
            HttpRequest<List<Library>> httpRequest = new HttpRequest.Builder<List<Library>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/libraries/nearby").
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setResponseParser(new LibraryListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * The only parameter is for-ip=true on the plain /libraries path; no coordinates, query or
     * token are sent.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<Library>> getIPAuthenticatedLibraries() {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("for-ip", "true");
            HttpRequest<List<Library>> httpRequest = new HttpRequest.Builder<List<Library>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/libraries").
                    setFormBody(data).
                    setResponseParser(new LibraryListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * limit is passed through as text with no clamping, so 0 or negative values go out unchanged,
     * and includePatronDemo is always false. Example: ("spring", 5) sends query=spring, limit=5,
     * includePatronDemo=false.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<Library>> fetchLibrariesBy(String searchString, int limit) {
        try {
            Map<String, String> data = new HashMap<>(5);
            data.put("query", searchString);
            data.put("limit", String.valueOf(limit));
            data.put("includePatronDemo", "false");
            HttpRequest<List<Library>> httpRequest = new HttpRequest.Builder<List<Library>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/libraries/autocomplete").
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setResponseParser(new LibraryListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Per-library splash configuration, fetched with the caching flag and no token; a null
     * libraryId makes toString throw, so the method returns null without a request.
     */
    @Override
    public WSAsyncTask.ServerResponse<SplashConfig> getSplashConfig(Long libraryId) {
        try {
            HttpRequest<SplashConfig> httpRequest = new HttpRequest.Builder<SplashConfig>().
                    setMethod(Method.GET).
                    setRelativeUrl("/libraries/{libraryId}/splash-config".replace("{libraryId}", libraryId.toString())).
                    setHttpCachedRequest(true).
                    setResponseParser(new SplashConfigParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * The collection id goes into the path by concatenation while the library scope comes from the
     * active library id in the form body; both the caching flag and the user's token are set.
     */
    @Override
    public WSAsyncTask.ServerResponse<Collection> getCollection(Long collectionId) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("libraryId", frameworkService.getActiveLibraryId().toString());
            HttpRequest<Collection> httpRequest = new HttpRequest.Builder<Collection>().
                    setMethod(Method.GET).
                    setRelativeUrl("/collections/" + collectionId).
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new CollectionParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Delegates paging and the optional sort to innerGetTitles, which fills {id} with the
     * collection id; e.g. id 9 gives /collections/9/titles.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getTitlesForCollection(Long collectionId, int offset, int limit, SortOption sortOption) {
        return innerGetTitles("/collections/{id}/titles", collectionId, offset, limit, sortOption);
    }

    /**
     * Promotions for a kind, filtered by the active library id; same cached, token-bearing shape
     * as the other kind reads but with no paging values.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<Promo>> getPromos(Long kindId) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("libraryId", frameworkService.getActiveLibraryId().toString());
            HttpRequest<List<Promo>> httpRequest = new HttpRequest.Builder<List<Promo>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/kinds/{kindId}/promos".replace("{kindId}", kindId.toString())).
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new PromoListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Builds the same form as innerGetTitles (active library id, offset, limit) but never a sort
     * key, and uses its own {kindId} placeholder. Example: kind 3, offset 20, limit 10 gives
     * /kinds/3/titles/featured with offset=20 and limit=10.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getFeaturedTitles(Long kindId, int offset, int limit) {
        try {
            Map<String, String> data = new HashMap<>(5);
            data.put("libraryId", frameworkService.getActiveLibraryId().toString());
            data.put("offset", String.valueOf(offset));
            data.put("limit", String.valueOf(limit));
            HttpRequest<List<TitleListItem>> httpRequest = new HttpRequest.Builder<List<TitleListItem>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/kinds/{kindId}/titles/featured".replace("{kindId}", kindId.toString())).
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new TitleListItemListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Same request shape as getFeaturedTitles except for the /top suffix; the two build their maps
     * separately, so a change to the paging keys has to be made in both.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getTopTitles(Long kindId, int offset, int limit) {
        try {
            Map<String, String> data = new HashMap<>(5);
            data.put("libraryId", frameworkService.getActiveLibraryId().toString());
            data.put("offset", String.valueOf(offset));
            data.put("limit", String.valueOf(limit));
            HttpRequest<List<TitleListItem>> httpRequest = new HttpRequest.Builder<List<TitleListItem>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/kinds/{kindId}/titles/top".replace("{kindId}", kindId.toString())).
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new TitleListItemListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Passes a null sort, so innerGetTitles adds no sort key and only the path separates this call
     * from getAllTitles.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getNewTitles(Long kindId, int offset, int limit) {
        // The kind's titles, the most recently added first.
        return innerGetTitles("/kinds/{id}/titles/new", kindId, offset, limit, null);
    }

    /**
     * Same call as getNewTitles but without the /new suffix; neither sends a sort value.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getAllTitles(Long kindId, int offset, int limit) {
        // All of the kind's titles, A to Z.
        return innerGetTitles("/kinds/{id}/titles", kindId, offset, limit, null);
    }

    /**
     * Genre list for one kind in the active library; a null kindId or a null active library id
     * makes toString throw and the method return null.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<Genre>> getGenres(Long kindId) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("libraryId", frameworkService.getActiveLibraryId().toString());
            HttpRequest<List<Genre>> httpRequest = new HttpRequest.Builder<List<Genre>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/kinds/{kindId}/genres".replace("{kindId}", kindId.toString())).
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new GenreListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Single genre lookup; the genre id is appended by concatenation, while the library scope
     * comes from the active library id in the form.
     */
    @Override
    public WSAsyncTask.ServerResponse<Genre> getGenre(Long genreId) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("libraryId", frameworkService.getActiveLibraryId().toString());
            HttpRequest<Genre> httpRequest = new HttpRequest.Builder<Genre>().
                    setMethod(Method.GET).
                    setRelativeUrl("/genres/" + genreId).
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new GenreParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Example through innerGetTitles: genre 12, offset 40, limit 20, sort null gives
     * /genres/12/titles with libraryId, offset=40, limit=20 and no sort key.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getTitlesForGenre(Long genreId, int offset, int limit, SortOption sortOption) {
        return innerGetTitles("/genres/{id}/titles", genreId, offset, limit, sortOption);
    }

    /**
     * Reads the favorites from the v2 path with the user's token only; the caching flag is not set
     * here, unlike the catalog reads.
     */
    @Override
    public WSAsyncTask.ServerResponse<Favorites> getFavorites() {
        try {
            HttpRequest<Favorites> httpRequest = new HttpRequest.Builder<Favorites>().
                    setMethod(Method.GET).
                    setRelativeUrl("/v2/favorites").
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new FavoritesParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * One path serves both directions and only the verb changes. The id is concatenated, so null
     * yields /v2/favorites/series/null rather than an exception, and no body or parser is set, so
     * the Void result carries no payload.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> favoriteSeries(Long seriesId, boolean isFavorite) {
        try {
            // selecting http method based on isFavorite flag,
            // since the api uses POST to favorite a series and DELETE to remove the favorite from a series
            Method method = isFavorite ? Method.POST : Method.DELETE;
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(method).
                    setRelativeUrl("/v2/favorites/series/" + seriesId).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Title variant of favoriteSeries; the three favorite methods differ only in the path segment,
     * so a change to one usually calls for the same change in the other two.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> favoriteTitle(Long titleId, boolean isFavorite) {
        try {
            // selecting http method based on isFavorite flag,
            // since the api uses POST to favorite a title and DELETE to remove the favorite from a title
            Method method = isFavorite ? Method.POST : Method.DELETE;
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(method).
                    setRelativeUrl("/v2/favorites/titles/" + titleId).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Artist variant: true sends POST and false sends DELETE to /v2/favorites/artists/{id}, with
     * the user's token and no body.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> favoriteArtist(Long artistId, boolean isFavorite) {
        try {
            // selecting http method based on isFavorite flag,
            // since the api uses POST to favorite an artist and DELETE to remove the favorite from an artist
            Method method = isFavorite ? Method.POST : Method.DELETE;
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(method).
                    setRelativeUrl("/v2/favorites/artists/" + artistId).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Paged borrow history with offset and limit passed as text; unlike the catalog title lists it
     * sends no library id and no caching flag.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<HistoryTitleListItem>> getHistory(int offset, int limit) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("offset", String.valueOf(offset));
            data.put("limit", String.valueOf(limit));
            HttpRequest<List<HistoryTitleListItem>> httpRequest = new HttpRequest.Builder<List<HistoryTitleListItem>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/v2/borrowed/history").
                    setFormBody(data).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new HistoryTitleListItemListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Passes an empty availability so the helper leaves that key out, giving the older path with
     * only limit and kindId. Example: kind 4, limit 10 sends limit=10 and kindId=4.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getLegacyRecommendedTitles(Long kindId, int limit) {
        return innerGetRecommendedTitles("/patrons/recommendations", kindId, limit, "");
    }

    /**
     * availability.name() runs here, before the helper's try block, so a null availability throws
     * NullPointerException to the caller instead of producing a null result; the enum constant's
     * name is what gets sent.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getRecommendedTitles(Long kindId, int limit, AvailabilityType availability) {
        return innerGetRecommendedTitles("/v2/patrons/recommendations", kindId, limit, availability.name());
    }

    /**
     * Partial patron update: only a non-null libraryId and non-empty text fields are put, so a
     * PatronData with everything blank sends an empty PUT form. The PIN is read from libraryPIN
     * but sent under the key libraryPin, and a timeout of 60000 is set, the same value the
     * prospect card-and-PIN save uses.
     */
    @Override
    public WSAsyncTask.ServerResponse<Patron> update(PatronData patronData) {
        try {
            // Capacity 8 gives an 8-slot table that resizes after 6 entries; at most five keys are
            // put.
            Map<String, String> data = new HashMap<>(8);
            if (patronData.libraryId != null) {
                data.put("libraryId", patronData.libraryId.toString());
            }
            if (!TextUtils.isEmpty(patronData.email)) {
                data.put("email", patronData.email);
            }
            if (!TextUtils.isEmpty(patronData.password)) {
                data.put("password", patronData.password);
            }
            if (!TextUtils.isEmpty(patronData.libraryCard)) {
                data.put("libraryCard", patronData.libraryCard);
            }
            if (!TextUtils.isEmpty(patronData.libraryPIN)) {
                data.put("libraryPin", patronData.libraryPIN);
            }
            HttpRequest<Patron> httpRequest = new HttpRequest.Builder<Patron>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/patrons").
                    setFormBody(data).
                    setTimeout(60000L).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new UpdatePatronParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Series metadata by id with the user's token; no library scope is sent, unlike the collection
     * and genre lookups.
     */
    @Override
    public WSAsyncTask.ServerResponse<Series> getSeries(Long seriesId) {
        try {
            HttpRequest<Series> httpRequest = new HttpRequest.Builder<Series>().
                    setMethod(Method.GET).
                    setRelativeUrl("/series/" + seriesId).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new SeriesParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Maps a license id to its series id; LongParser turns the body into the Long result, and the
     * request is cached and token-bearing.
     */
    @Override
    public WSAsyncTask.ServerResponse<Long> getSeriesIdFromLicenseId(Long licenseId) {
        try {
            HttpRequest<Long> httpRequest = new HttpRequest.Builder<Long>().
                    setMethod(Method.GET).
                    setRelativeUrl("/licenses/series/" + licenseId).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new LongParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Uses its own {seriesId} placeholder instead of innerGetTitles, so it sends neither the
     * active library id nor the caching flag.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getTitlesForSeries(Long seriesId) {
        try {
            // The whole series in one list, in series order; no paging values are sent.
            HttpRequest<List<TitleListItem>> httpRequest = new HttpRequest.Builder<List<TitleListItem>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/series/{seriesId}/titles".replace("{seriesId}", seriesId.toString())).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new TitleListItemListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * The query string is part of the path template itself, so the artist id lands before it: 55
     * gives /artists/55?idtype=cloudsearch.
     */
    @Override
    public WSAsyncTask.ServerResponse<ArtistProfile> getArtist(Long artistId) {
        try {
            HttpRequest<ArtistProfile> httpRequest = new HttpRequest.Builder<ArtistProfile>().
                    setMethod(Method.GET).
                    setRelativeUrl("/artists/{artistId}?idtype=cloudsearch".replace("{artistId}", artistId.toString())).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new ArtistProfileParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Only offset comes from the caller and the limit is fixed at 40, so offset 80 asks for the
     * third page (0, 40, 80).
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getTitlesForArtist(Long artistId, int offset) {
        // Pages of 40, the page size the older browse screens ask for.
        return innerGetTitles("/artists/{id}/titles", artistId, offset, 40, null);
    }

    /**
     * Returns one GenericSearchResults for the query; kind narrows the search only when non-null.
     * offset and limit go through unchanged, and the request is cached and sent with the token.
     */
    @Override
    public WSAsyncTask.ServerResponse<GenericSearchResults> search(String query, String kind, int offset, int limit) {
        try {
            // Capacity 7 leaves room for the four possible keys without a resize.
            Map<String, String> data = new HashMap<>(7);
            data.put("q", query);
            data.put("offset", String.valueOf(offset));
            data.put("limit", String.valueOf(limit));
            if (kind != null) {
                data.put("kind", kind);
            }
            HttpRequest<GenericSearchResults> httpRequest = new HttpRequest.Builder<GenericSearchResults>().
                    setMethod(Method.GET).
                    setRelativeUrl("/search").
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new GenericSearchResultsParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Same /search endpoint as search, but MoreSearchResultsParser reads the reply into a List of
     * TitleListItem rather than a GenericSearchResults.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> fetchMoreSearchResults(String query, String kind, int offset, int limit) {
        try {
            Map<String, String> data = new HashMap<>(7);
            data.put("q", query);
            data.put("offset", String.valueOf(offset));
            data.put("limit", "20");
            if (kind != null) {
                data.put("kind", kind);
            }
            HttpRequest<List<TitleListItem>> httpRequest = new HttpRequest.Builder<List<TitleListItem>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/search").
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new MoreSearchResultsParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * limit is a boxed Integer: null makes toString throw and the method return null. The reply is
     * parsed into plain strings by StringListParser.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<String>> getTrendingSearches(Integer limit) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("limit", limit.toString());
            HttpRequest<List<String>> httpRequest = new HttpRequest.Builder<List<String>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/trendingsearch").
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new StringListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Reports one term by POST with the user's token and no response parser; the Void result
     * carries no payload.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> sendTrendingSearchMetric(String term) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("term", term);
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.POST).
                    setRelativeUrl("/trendingsearch/metric").
                    setFormBody(data).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * includeDeleted=true is part of the path template, so the title id lands before the query: 17
     * gives /v3/titles/17?includeDeleted=true.
     */
    @Override
    public WSAsyncTask.ServerResponse<Title> getTitle(Long titleId) {
        try {
            HttpRequest<Title> httpRequest = new HttpRequest.Builder<Title>().
                    setMethod(Method.GET).
                    setRelativeUrl("/v3/titles/{titleId}?includeDeleted=true".replace("{titleId}", titleId.toString())).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new TitleParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Related titles for one title id, cached and token-bearing; no paging values or library id
     * are sent.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getAlsoBorrowed(Long titleId) {
        try {
            HttpRequest<List<TitleListItem>> httpRequest = new HttpRequest.Builder<List<TitleListItem>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/titles/{titleId}/also-borrowed".replace("{titleId}", titleId.toString())).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new TitleListItemListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Shares the patron-ratings path with rateTitle: GET here reads the summary, POST there writes
     * a rating.
     */
    @Override
    public WSAsyncTask.ServerResponse<UserRatingSummary> getTitleRating(Long titleId) {
        try {
            HttpRequest<UserRatingSummary> httpRequest = new HttpRequest.Builder<UserRatingSummary>().
                    setMethod(Method.GET).
                    setRelativeUrl("/titles/{titleId}/patron-ratings".replace("{titleId}", titleId.toString())).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new UserRatingSummaryParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Posts the star count and reads the reply with the same UserRatingSummaryParser as
     * getTitleRating, so the caller gets a rating summary back from the write. stars is not
     * range-checked here; a null makes toString throw and the method return null.
     */
    @Override
    public WSAsyncTask.ServerResponse<UserRatingSummary> rateTitle(Long titleId, Integer stars) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("stars", stars.toString());
            HttpRequest<UserRatingSummary> httpRequest = new HttpRequest.Builder<UserRatingSummary>().
                    setMethod(Method.POST).
                    setRelativeUrl("/titles/{titleId}/patron-ratings".replace("{titleId}", titleId.toString())).
                    setFormBody(data).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new UserRatingSummaryParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Suggestion for one content id, placed in the same /titles/{id} position that a title id
     * takes in the neighbouring title calls.
     */
    @Override
    public WSAsyncTask.ServerResponse<Suggestion> getSuggestion(Long contentId) {
        try {
            HttpRequest<Suggestion> httpRequest = new HttpRequest.Builder<Suggestion>().
                    setMethod(Method.GET).
                    setRelativeUrl("/titles/{contentId}/suggestion".replace("{contentId}", contentId.toString())).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new SuggestionParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Sets the caching flag to false explicitly rather than leaving it unset, and reads one
     * circulation record with the user's token.
     */
    @Override
    public WSAsyncTask.ServerResponse<ReturnableCircRecord> getCircRecord(Long circId) {
        try {
            HttpRequest<ReturnableCircRecord> httpRequest = new HttpRequest.Builder<ReturnableCircRecord>().
                    setMethod(Method.GET).
                    setRelativeUrl("/v2/borrowed/circ/{circId}".replace("{circId}", circId.toString())).
                    setAuthToken(user.getAuthToken()).
                    setHttpCachedRequest(false).
                    setResponseParser(new ReturnableCircRecordParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * false sends DELETE to the same /patrons/consents/EMAIL path; getConsentReceiveEmails reads
     * it back with GET.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> setConsentReceiveEmails(boolean isEnabled) {
        try {
            // If the user has consented to receive emails, a PUT is sent to the Api
            Method method = isEnabled ? Method.PUT : Method.DELETE;
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(method).
                    setRelativeUrl("/patrons/consents/EMAIL").
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * PUSH counterpart of setConsentReceiveEmails; the channel name at the end of the path is the
     * only difference.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> setConsentReceiveNotifications(boolean isEnabled) {
        try {
            // If the user has consented to receive push notifications, a PUT is sent to the Api
            Method method = isEnabled ? Method.PUT : Method.DELETE;
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(method).
                    setRelativeUrl("/patrons/consents/PUSH").
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * BooleanParser turns the body into the EMAIL consent flag, read from the path the setter
     * writes to.
     */
    @Override
    public WSAsyncTask.ServerResponse<Boolean> getConsentReceiveEmails() {
        try {
            HttpRequest<Boolean> httpRequest = new HttpRequest.Builder<Boolean>().
                    setMethod(Method.GET).
                    setRelativeUrl("/patrons/consents/EMAIL").
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new BooleanParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Reads the PUSH consent flag the same way getConsentReceiveEmails reads the EMAIL one.
     */
    @Override
    public WSAsyncTask.ServerResponse<Boolean> getConsentReceiveNotifications() {
        try {
            HttpRequest<Boolean> httpRequest = new HttpRequest.Builder<Boolean>().
                    setMethod(Method.GET).
                    setRelativeUrl("/patrons/consents/PUSH").
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new BooleanParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Fixed document path fetched as a string with the token and the caching flag;
     * getPrivacyPolicy differs only in the last path segment.
     */
    @Override
    public WSAsyncTask.ServerResponse<String> getTermsAndConditions() {
        try {
            HttpRequest<String> httpRequest = new HttpRequest.Builder<String>().
                    setMethod(Method.GET).
                    setRelativeUrl("/doc/ANDROID/TERMS").
                    setAuthToken(user.getAuthToken()).
                    setHttpCachedRequest(true).
                    setResponseParser(new StringParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Same request as getTermsAndConditions with PRIVACY in place of TERMS.
     */
    @Override
    public WSAsyncTask.ServerResponse<String> getPrivacyPolicy() {
        try {
            HttpRequest<String> httpRequest = new HttpRequest.Builder<String>().
                    setMethod(Method.GET).
                    setRelativeUrl("/doc/ANDROID/PRIVACY").
                    setAuthToken(user.getAuthToken()).
                    setHttpCachedRequest(true).
                    setResponseParser(new StringParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Requests a new link code with no token and caching off; the string it yields is the value
     * that linkRendezvousCodeAndPatron and getAuthTokenFromRendezvousCode put into their paths.
     */
    @Override
    public WSAsyncTask.ServerResponse<String> getRendezvousCode() {
        try {
            HttpRequest<String> httpRequest = new HttpRequest.Builder<String>().
                    setMethod(Method.GET).
                    setRelativeUrl("/link").
                    setHttpCachedRequest(false).
                    setResponseParser(new RendezvousCodeParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Looks up the token bound to a rendezvous code with no auth token attached; a null code makes
     * String.replace throw, so the method returns null.
     */
    @Override
    public WSAsyncTask.ServerResponse<String> getAuthTokenFromRendezvousCode(String rendezvousCode) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest.Builder<String>().
                    setMethod(Method.GET).
                    setRelativeUrl("/link/{rendezvousCode}/token".replace("{rendezvousCode}", rendezvousCode)).
                    setHttpCachedRequest(false).
                    setResponseParser(new RendezvousAuthTokenParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Text fields are sent only when non-empty and kindId only when non-null; sapId is checked
     * only against null, so an empty sapId is still put. Device metrics are added after these, so
     * any key they share with the report would take the metrics' value.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> submitErrorReport(ErrorReport errorReport) {
        try {
            // create a map with a size bigger than normally needed
            Map<String, String> data = new HashMap<>(19);
            if (!TextUtils.isEmpty(errorReport.title)) {
                data.put("title", errorReport.title);
            }
            if (errorReport.kindId != null) {
                data.put("kindId", errorReport.kindId.toString());
            }
            if (!TextUtils.isEmpty(errorReport.issues)) {
                data.put("issues", errorReport.issues);
            }
            if (errorReport.sapId != null) {
                data.put("sapId", errorReport.sapId);
            }
            if (!TextUtils.isEmpty(errorReport.note)) {
                data.put("note", errorReport.note);
            }
            // add device metrics
            HttpRequestUtil.addDeviceMetricsTo(data);
            // send error report
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.POST).
                    setRelativeUrl("/patrons/errors").
                    setFormBody(data).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * app is always ANDROID and source is LOCAL for a local file, STREAM otherwise. partId null or
     * -1 both mean no segment, so segmentId is left out; e.g. partId 3 sends segmentId=3. A null
     * contentId throws on toString and the method returns null.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> sendPlayFailure(Long contentId, Long partId, boolean isLocalFile, String errorString) {
        try {
            // create a map with a size bigger than normally needed
            Map<String, String> data = new HashMap<>(19);
            data.put("contentId", contentId.toString());
            data.put("app", "ANDROID");
            // The null test must come first: comparing with -1 unboxes the Long and would throw on
            // null.
            if (partId != null && partId != -1) {
                data.put("segmentId", partId.toString());
            }
            if (isLocalFile) {
                data.put("source", "LOCAL");
            } else {
                data.put("source", "STREAM");
            }
            if (!TextUtils.isEmpty(errorString)) {
                data.put("error", errorString);
            }
            // add device metrics
            HttpRequestUtil.addDeviceMetricsTo(data);
            // send play failure
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.POST).
                    setRelativeUrl("/playfailure").
                    setFormBody(data).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * The reply is parsed by CheckDownloadParser into the String result; the token is attached and
     * no caching flag is set.
     */
    @Override
    public WSAsyncTask.ServerResponse<String> getDownloadUrl(Long contentId) {
        try {
            HttpRequest<String> httpRequest = new HttpRequest.Builder<String>().
                    setMethod(Method.GET).
                    setRelativeUrl("/patrons/downloads/{circId}/url".replace("{circId}", contentId.toString())).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new CheckDownloadParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * POST with no body or parser; the id is concatenated, so null becomes the text null in the
     * path.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> incrementDownload(Long circId) {
        try {
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.POST).
                    setRelativeUrl("/patrons/downloads/" + circId).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Sends a DELETE with a form body holding the email and mobile=true, and attaches no auth
     * token.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> resetPassword(String email) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("email", email);
            data.put("mobile", Boolean.toString(true));
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.DELETE).
                    setRelativeUrl("/users/password/reset").
                    setFormBody(data).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * true adds the genre by PUT to the collection path with genreId in the form, while false
     * removes it by DELETE with the id in the path and no body. Example: genre 8 and true gives
     * PUT /patrons/profile/genres/ with genreId=8; false gives DELETE /patrons/profile/genres/8.
     * The token is set on the builder before the branch, so both requests carry it.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> updateGenrePreference(Long genreId, boolean value) {
        try {
            HttpRequest.Builder<Void> builder = new HttpRequest.Builder<Void>().
                    setAuthToken(user.getAuthToken());
            if (value) {
                Map<String, String> data = new HashMap<>();
                data.put("genreId", genreId.toString());
                builder.setMethod(Method.PUT).
                        setRelativeUrl("/patrons/profile/genres/").
                        setFormBody(data);
            } else {
                builder.setMethod(Method.DELETE).
                        setRelativeUrl("/patrons/profile/genres/" + genreId);
            }
            return httpClient.execute(builder.build());
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * PUT with no body and no parser to the history clear path, sent with the user's token.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> clearHistory() {
        try {
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/v2/borrowed/history/clear").
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * circId is a String here, unlike the Long ids elsewhere, and fills the placeholder verbatim;
     * a null circId makes replace throw. The PUT carries an empty JSON object as its body.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> hideCirc(String circId) {
        try {
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/v2/borrowed/history/{circId}/hide".replace("{circId}", circId)).
                    setJsonBody("{}").
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Always a POST; the boolean only picks between the enable and disable paths.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> enableHistory(boolean value) {
        try {
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.POST).
                    setRelativeUrl(value ? "/patrons/profiles/history/enable" : "/patrons/profiles/history/disable").
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Boolean answer parsed by BooleanParser, the same parser the consent reads use.
     */
    @Override
    public WSAsyncTask.ServerResponse<Boolean> shouldReview() {
        try {
            HttpRequest<Boolean> httpRequest = new HttpRequest.Builder<Boolean>().
                    setMethod(Method.GET).
                    setRelativeUrl("/patrons/should-review").
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new BooleanParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Binds the given code to the current user with a PUT carrying the user's token; of the three
     * /link calls this is the only one that attaches a token.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> linkRendezvousCodeAndPatron(String rendezvousCode) {
        try {
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/link/{token}".replace("{token}", rendezvousCode)).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Publisher by id with the token and caching flag; toString is called on the id, so null
     * throws and the method returns null without a request.
     */
    @Override
    public WSAsyncTask.ServerResponse<Publisher> getPublisher(Long publisherId) {
        try {
            HttpRequest<Publisher> httpRequest = new HttpRequest.Builder<Publisher>().
                    setMethod(Method.GET).
                    setRelativeUrl("/publishers/" + publisherId.toString()).
                    setAuthToken(user.getAuthToken()).
                    setHttpCachedRequest(true).
                    setResponseParser(new PublisherParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Paged, optionally sorted publisher titles through innerGetTitles; e.g. publisher 6 gives
     * /publishers/6/titles.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<TitleListItem>> getTitlesForPublisher(Long publisherId, int offset, int limit, SortOption sortOption) {
        return innerGetTitles("/publishers/{id}/titles", publisherId, offset, limit, sortOption);
    }

    // prospect methods

    @Override
    public WSAsyncTask.ServerResponse<Prospect> createProspect(String email, String password, Double latitude, Double longitude) {
        // Creates a prospect from email and password with no token; ProspectParser reads the reply
        // into the Prospect whose id the other prospect methods put into their paths.
        try {
            Map<String, String> data = new HashMap<>();
            data.put("email", email);
            data.put("password", password);
            HttpRequest<Prospect> httpRequest = new HttpRequest.Builder<Prospect>().
                    setMethod(Method.POST).
                    setRelativeUrl("/prospects").
                    setFormBody(data).
                    setHeaderParameters(null).
                    setResponseParser(new ProspectParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Stores the chosen library on the prospect; libraryId is a primitive long, so it cannot be
     * null, while a null prospectId makes replace throw.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> updateLibraryForProspect(String prospectId, long libraryId) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("libraryId", Long.toString(libraryId));
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/prospects/{prospectId}/save-library".replace("{prospectId}", prospectId)).
                    setFormBody(data).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Sends card and PIN together with provisional=false in one PUT, with the same 60000 timeout
     * that update uses.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> updateLibraryCardAndPinForProspect(String prospectId, String libraryCard, String libraryPin) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("libraryCard", libraryCard);
            data.put("libraryPin", libraryPin);
            data.put("provisional", "false");
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/prospects/{prospectId}/save-card-and-pin".replace("{prospectId}", prospectId)).
                    setFormBody(data).
                    setTimeout(60000).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Both consent flags go as "true" or "false" text in a single PUT form.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> updateConsentForProspect(String prospectId, boolean emailConsent, boolean notificationConsent) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("emailConsent", String.valueOf(emailConsent));
            data.put("notificationConsent", String.valueOf(notificationConsent));
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/prospects/{prospectId}/save-consent".replace("{prospectId}", prospectId)).
                    setFormBody(data).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * First and last name are put as given; unlike update, no empty or null check filters them.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> updateNameForProspect(String prospectId, String firstName, String lastName) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("firstName", firstName);
            data.put("lastName", lastName);
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/prospects/{prospectId}/save-name".replace("{prospectId}", prospectId)).
                    setFormBody(data).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Sends only the provisional flag, as "true" or "false".
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> updateProvisionalForProspect(String prospectId, boolean provisional) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("provisional", String.valueOf(provisional));
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/prospects/{prospectId}/save-provisional".replace("{prospectId}", prospectId)).
                    setFormBody(data).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * POST with no form body to the prospect's register path; RegistrationParser reads the reply
     * into a RegistrationResponse.
     */
    @Override
    public WSAsyncTask.ServerResponse<RegistrationResponse> registerProspectAsPatron(String prospectId) {
        try {
            HttpRequest<RegistrationResponse> httpRequest = new HttpRequest.Builder<RegistrationResponse>().
                    setMethod(Method.POST).
                    setRelativeUrl("/prospects/{prospectId}/register".replace("{prospectId}", prospectId)).
                    setResponseParser(new RegistrationParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Latitude and longitude come from the Location's doubles through String.valueOf; a null
     * location makes getLatitude throw and the method return null.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> updateLocationForProspect(String prospectId, Location location) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("latitude", String.valueOf(location.getLatitude()));
            data.put("longitude", String.valueOf(location.getLongitude()));
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/prospects/{prospectId}/save-location".replace("{prospectId}", prospectId)).
                    setFormBody(data).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Sends the label as a JSON body rather than a form. The path is the user id template with the
     * patron's id appended: user 12, patron 7 gives /users/12/patrons/7. With org.json, putting a
     * null label removes the key, so the body becomes {}.
     */
    @Override
    public WSAsyncTask.ServerResponse<Void> updatePatronLabelForUser(ApiPatron patron, String label) {
        try {
            // JSONObject.put declares a checked JSONException; the catch of Throwable below
            // absorbs it into a null result.
            JSONObject data = new JSONObject();
            data.put("label", label);
            HttpRequest<Void> httpRequest = new HttpRequest.Builder<Void>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/users/{user_id}/patrons/".replace("{user_id}", user.getId()) +
                            patron.getId()).
                    setJsonBody(data.toString()).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Older path without the /v2 prefix; otherwise the same as borrowContentForUser, both going
     * through innerBorrowContentForUser with the active patron.
     */
    @Override
    public WSAsyncTask.ServerResponse<BorrowData> legacyBorrowContentForUser(long contentId) {
        return innerBorrowContentForUser("/users/{user_id}/patrons/{patron_id}/borrowed-titles/", contentId);
    }

    /**
     * The patron comes from the active patron in FrameworkService, not from a parameter, unlike
     * return and renew.
     */
    @Override
    public WSAsyncTask.ServerResponse<BorrowData> borrowContentForUser(long contentId) {
        return innerBorrowContentForUser("/v2/users/{user_id}/patrons/{patron_id}/borrowed-titles/", contentId);
    }

    /**
     * Unlike borrowing, the patron id comes from the caller. DELETE to the borrowed-titles path
     * with the content id appended, and the reply is read as a list of titles: user 12, patron 7,
     * content 345 gives /users/12/patrons/7/borrowed-titles/345.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<Title>> returnContentForUser(long patronId, long contentId) {
        try {
            HttpRequest<List<Title>> httpRequest = new HttpRequest.Builder<List<Title>>().
                    setMethod(Method.DELETE).
                    setRelativeUrl("/users/{user_id}/patrons/{patron_id}/borrowed-titles/".
                            replace("{user_id}", user.getId()).
                            replace("{patron_id}", String.valueOf(patronId)) +
                            contentId).
                    setResponseParser(new TitleListParser()).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Older renew path; {content_id} sits before /renew, so it is replaced rather than appended.
     */
    @Override
    public WSAsyncTask.ServerResponse<BorrowData> legacyRenewContentForUser(long patronId, long contentId) {
        return innerRenewContentForUser("/users/{user_id}/patrons/{patron_id}/borrowed-titles/{content_id}/renew", patronId, contentId);
    }

    /**
     * v2 renew path through the same helper as the legacy call; only the /v2 prefix differs.
     */
    @Override
    public WSAsyncTask.ServerResponse<BorrowData> renewContentForUser(long patronId, long contentId) {
        return innerRenewContentForUser("/v2/users/{user_id}/patrons/{patron_id}/borrowed-titles/{content_id}/renew", patronId, contentId);
    }

    /**
     * Uses the token passed in rather than the User's, so the lookup depends only on the argument
     * and not on user.getAuthToken().
     */
    @Override
    public WSAsyncTask.ServerResponse<UserAccountInfo> getUserAccountInfoWithAuthToken(String authToken) {
        try {
            HttpRequest<UserAccountInfo> httpRequest = new HttpRequest.Builder<UserAccountInfo>().
                    setMethod(Method.GET).
                    setRelativeUrl("/users").
                    setResponseParser(new UserAccountInfoParser()).
                    setAuthToken(authToken).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * All borrowed titles under the user id with no patron segment, parsed into full Title objects
     * by TitleListParser.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<Title>> getBorrowedTitlesForUser() {
        try {
            HttpRequest<List<Title>> httpRequest = new HttpRequest.Builder<List<Title>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/users/{user_id}/borrowed-titles".replace("{user_id}", user.getId())).
                    setResponseParser(new TitleListParser()).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * POSTs library, card and PIN under the user's patrons path; SignUpResponseParser reads the
     * reply.
     */
    @Override
    public WSAsyncTask.ServerResponse<SignUpResponse> addPatronForUser(long libraryId, String libraryCard, String libraryPin) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("libraryId", String.valueOf(libraryId));
            data.put("libraryCard", libraryCard);
            data.put("libraryPin", libraryPin);
            HttpRequest<SignUpResponse> httpRequest = new HttpRequest.Builder<SignUpResponse>().
                    setMethod(Method.POST).
                    setRelativeUrl("/users/{user_id}/patrons".replace("{user_id}", user.getId())).
                    setFormBody(data).
                    setResponseParser(new SignUpResponseParser()).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * getLendingInfoForPatron and getLendingMessagesForPatron request the same borrows-remaining
     * path and differ only in parser, so each needs its own request for the same resource.
     */
    @Override
    public WSAsyncTask.ServerResponse<LendingInfo> getLendingInfoForPatron(long patronId) {
        try {
            HttpRequest<LendingInfo> httpRequest = new HttpRequest.Builder<LendingInfo>().
                    setMethod(Method.GET).
                    setRelativeUrl("/users/{user_id}/patrons/{patron_id}/borrows-remaining".
                            replace("{user_id}", user.getId()).
                            replace("{patron_id}", String.valueOf(patronId))).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new LendingInfoParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Same path as getLendingInfoForPatron; LendingMessagesParser reads the body into
     * LendingMessages instead.
     */
    @Override
    public WSAsyncTask.ServerResponse<LendingMessages> getLendingMessagesForPatron(long patronId) {
        try {
            HttpRequest<LendingMessages> httpRequest = new HttpRequest.Builder<LendingMessages>().
                    setMethod(Method.GET).
                    setRelativeUrl("/users/{user_id}/patrons/{patron_id}/borrows-remaining".
                            replace("{user_id}", user.getId()).
                            replace("{patron_id}", String.valueOf(patronId))).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new LendingMessagesParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * The path keeps its trailing slash; LongListParser reads the reply into a list of Long ids.
     */
    @Override
    public WSAsyncTask.ServerResponse<List<Long>> getFavoriteGenresForUser() {
        try {
            HttpRequest<List<Long>> httpRequest = new HttpRequest.Builder<List<Long>>().
                    setMethod(Method.GET).
                    setRelativeUrl("/users/{user_id}/favorites/genres/".
                            replace("{user_id}", user.getId())).
                    setResponseParser(new LongListParser()).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Field names are mapped to the server's keys: autoCheckoutHolds to autoLendHolds,
     * sendHoldEmails to sendHoldEmail, sendHoldPushNotifications to sendHoldPush. patronId goes in
     * both the path and the body, and the reply is read back with the same parser
     * getPatronHoldSettings uses.
     */
    @Override
    public WSAsyncTask.ServerResponse<PatronHoldSettings> updatePatronHoldSettings(long patronId, PatronHoldSettings patronHoldSettings) {
        try {
            JSONObject data = new JSONObject();
            data.put("patronId", patronId);
            data.put("autoLendHolds", patronHoldSettings.autoCheckoutHolds);
            data.put("sendHoldEmail", patronHoldSettings.sendHoldEmails);
            data.put("sendHoldPush", patronHoldSettings.sendHoldPushNotifications);
            HttpRequest<PatronHoldSettings> httpRequest = new HttpRequest.Builder<PatronHoldSettings>().
                    setMethod(Method.PUT).
                    setRelativeUrl("/users/{user_id}/patrons/{patron_id}/settings".
                            replace("{user_id}", user.getId()).
                            replace("{patron_id}", String.valueOf(patronId))).
                    setJsonBody(data.toString()).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new PatronHoldSettingsParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * GET on the same settings path that updatePatronHoldSettings writes with PUT.
     */
    @Override
    public WSAsyncTask.ServerResponse<PatronHoldSettings> getPatronHoldSettings(long patronId) {
        try {
            HttpRequest<PatronHoldSettings> httpRequest = new HttpRequest.Builder<PatronHoldSettings>().
                    setMethod(Method.GET).
                    setRelativeUrl("/users/{user_id}/patrons/{patron_id}/settings".
                            replace("{user_id}", user.getId()).
                            replace("{patron_id}", String.valueOf(patronId))).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new PatronHoldSettingsParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * A flag read with the user's token; MultiplePatronsEnabledParser turns the body into the
     * Boolean result.
     */
    @Override
    public WSAsyncTask.ServerResponse<Boolean> checkMultiplePatronsEnabled() {
        try {
            HttpRequest<Boolean> httpRequest = new HttpRequest.Builder<Boolean>().
                    setMethod(Method.GET).
                    setRelativeUrl("/system/multiple-patrons-enabled").
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new MultiplePatronsEnabledParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    // private methods

    private WSAsyncTask.ServerResponse<List<TitleListItem>> innerGetRecommendedTitles(String url, Long kindId, int limit, String availability) {
        // Shared by the legacy and v2 recommendation calls. availability must be non-null, and an
        // empty string leaves the key out. No library id or caching flag is sent, unlike
        // innerGetTitles. Example: limit 10, kind 4 sends limit=10 and kindId=4, plus availability
        // when it is non-empty.
        try {
            Map<String, String> data = new HashMap<>();
            data.put("limit", String.valueOf(limit));
            data.put("kindId", kindId.toString());
            if (!availability.isEmpty()) {
                data.put("availability", availability);
            }
            HttpRequest<List<TitleListItem>> httpRequest = new HttpRequest.Builder<List<TitleListItem>>().
                    setMethod(Method.GET).
                    setRelativeUrl(url).
                    setFormBody(data).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser((new TitleListItemListParser())).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * One page of titles under the path's id, for the active library. A null sort sends none and
     * keeps the server's order; otherwise the option's name is sent, e.g. "RECENT".
     */
    private WSAsyncTask.ServerResponse<List<TitleListItem>> innerGetTitles(String urlTemplate, Long id, int offset, int limit, SortOption sortOption) {
        // Every paged catalog list built here gets the active library id, the caching flag and the
        // token. Only {id} is replaced, so any template passed in must use that placeholder. A
        // null id or a null active library id throws on toString and the method returns null.
        try {
            // Capacity 5 gives an 8-slot table resized after 6 entries; at most four keys go in.
            Map<String, String> data = new HashMap<>(5);
            data.put("libraryId", frameworkService.getActiveLibraryId().toString());
            data.put("offset", String.valueOf(offset));
            data.put("limit", String.valueOf(limit));
            if (sortOption != null) {
                data.put("sort", sortOption.name());
            }
            HttpRequest<List<TitleListItem>> httpRequest = new HttpRequest.Builder<List<TitleListItem>>().
                    setMethod(Method.GET).
                    setRelativeUrl(urlTemplate.replace("{id}", id.toString())).
                    setFormBody(data).
                    setHttpCachedRequest(true).
                    setAuthToken(user.getAuthToken()).
                    setResponseParser(new TitleListItemListParser()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * The caller gives only the content id; the patron is the active patron from FrameworkService.
     * Placeholders are replaced before the id is appended after the trailing slash: user 12,
     * active patron 7, content 345 on the legacy template gives
     * /users/12/patrons/7/borrowed-titles/345. A null active patron id throws and the method
     * returns null.
     */
    private WSAsyncTask.ServerResponse<BorrowData> innerBorrowContentForUser(String urlTemplate, long contentId) {
        try {
            HttpRequest<BorrowData> httpRequest = new HttpRequest.Builder<BorrowData>().
                    setMethod(Method.POST).
                    setRelativeUrl(urlTemplate.
                            replace("{user_id}", user.getId()).
                            replace("{patron_id}", frameworkService.getActivePatronId().toString()) +
                            contentId).
                    setResponseParser(new BorrowDataParser()).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * All three placeholders are replaced, with the patron and content ids from the arguments:
     * user 12, patron 7, content 345 on the v2 template gives
     * /v2/users/12/patrons/7/borrowed-titles/345/renew. POST with no body, and BorrowDataParser
     * reads the reply as it does for borrowing.
     */
    private WSAsyncTask.ServerResponse<BorrowData> innerRenewContentForUser(String urlTemplate, long patronId, long contentId) {
        try {
            HttpRequest<BorrowData> httpRequest = new HttpRequest.Builder<BorrowData>().
                    setMethod(Method.POST).
                    setRelativeUrl(urlTemplate.
                            replace("{user_id}", user.getId()).
                            replace("{patron_id}", String.valueOf(patronId)).
                            replace("{content_id}", String.valueOf(contentId))).
                    setResponseParser(new BorrowDataParser()).
                    setAuthToken(user.getAuthToken()).
                    build();
            return httpClient.execute(httpRequest);
        } catch (Throwable ignore) {
            return null;
        }
    }

}
