/*
 * Each call declared here returns the marker Response, so the signatures fix only the arguments
 * and not what a result holds. Two getters hand out the license and binge sub-services, and the
 * remaining calls are grouped into account and lending, title and browse, and home carousels.
 */
package com.soldavo.android.webservices.manager;

import android.location.Location;

import com.soldavo.android.bean.HoldRecord;
import com.soldavo.android.bean.graphql.Audience;
import com.soldavo.android.bean.graphql.Sort;
import com.soldavo.android.webservices.Response;
import com.soldavo.android.webservices.WebServiceAudience;

/**
 * Single type combining the analytics and chat assistant calls with the facade calls below.
 */
public interface WebService extends BusinessAnalyticsWebService, ChatAssistantWebService {
    // The sub-services, for calls made on them directly.
    LicenseWebService getLicenseWebService();

    BingeWebService getBingeWebService();

    // Account, library and lending calls.
    Response getIPAuthenticatedLibraries();

    Response validateLibraryCredentials(long libraryId, String libraryCard, String libraryPin, boolean provisionalCard, Location location);

    Response registerPatron(long libraryId, String libraryCard, String libraryPin, String firstName, String lastName, String email, String password, boolean emailConsent, boolean pushNotificationConsent);

    Response requestLibrary(String email, String zipCode);

    /**
     * Argument order differs between lending calls: borrow takes circulationId, patronId and then
     * userId, while renew and return take userId first, then titleId and patronId; since every id
     * except userId is a long, a swapped pair of ids still compiles.
     */
    Response borrowContentForUser(long circulationId, long patronId, String userId);

    Response renewContentForUser(String userId, long titleId, long patronId);

    Response returnContentForUser(String userId, long titleId, long patronId);

    /**
     * A hold is cancelled by passing its HoldRecord, not a bare id.
     */
    Response cancelHold(String userId, HoldRecord holdRecord);

    Response checkDASHContentDownloadable(String mediaKey);

    Response getPlaybackPosition(long contentId);

    Response getBorrowedTitles();

    Response getLendingInfo(long patronId, String userId);

    // Title and browse calls.
    Response getTitle(long titleId);

    Response rateTitle(long titleId, int rating);

    Response getTitleRating(long titleId);

    /**
     * Audience here is WebServiceAudience, while the browse calls below take the graphql Audience;
     * the two are distinct types.
     */
    Response getPostPlaySuggestion(long circulationId, WebServiceAudience audience);

    Response getArtistProfile(long artistId);

    Response favoriteSeries(long seriesId, boolean favorite);

    Response getEnabledKinds();

    Response getPatronLibrarySettings();

    Response getFilterLabels();

    Response getTitles(long kindId, int page, Audience audience, Sort sort);

    Response getStaticPromosForKind(long kindId);

    Response getSearchCollections(long libraryId, Audience audience);

    Response getMangaSearchCollections(Audience audience);

    Response getMangaStaticPromos(Audience audience);

    /**
     * The three legacy lookups each take a single long criteria value.
     */
    Response legacyGetCollection(long criteria);

    Response legacyGetGenre(long criteria);

    Response legacyGetTag(long criteria);

    Response getPublisher(long publisherId);

    Response getPublisherImprints(long libraryId);

    Response getRecentPublisherTitles(long libraryId, long publisherId, Audience audience);

    /**
     * Paged with page and then pageSize; getRecentPublisherImprintTitles takes a single
     * paginationIndex instead.
     */
    Response getRecentPublisherSeries(long publisherId, long kindId, Audience audience, int page, int pageSize);

    Response getImprint(long imprintId, Audience audience);

    Response getRecentPublisherImprintTitles(long libraryId, long publisherId, long imprintId, Audience audience, int paginationIndex);

    Response getPublisherImprintSeries(long libraryId, long publisherId, Audience audience, int page, int pageSize);

    // Home carousels.
    Response getHomeBorrowedTitles(Audience audience);

    /**
     * Takes a page size but no page number, unlike the paged browse calls.
     */
    Response getHomeHistoryTitles(int pageSize, Audience audience);
}
