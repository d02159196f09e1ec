/*
 * Declares operations for titles, borrowing, bookmarks and highlights, browsing, favorites,
 * publishers, series, search and collections. Each operation returns a Response, which exposes a
 * responseStatus. Per-title calls are keyed by a Long titleId, and list calls are paged with an
 * offset and a limit. Many calls also take an Audience. A kind is passed as a Kind object in some
 * methods and as a Long kindId in others, so callers must match the signature they call.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.BorrowedTitle
import com.soldavo.android.bean.BrowseCollection
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Language
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.PublisherSort
import com.soldavo.android.bean.SearchSuggestionSet
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TitleRefreshSummary
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.FavoritesFilter
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SeriesSearchResult
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Favorites
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.bean.v4.HomePopularTitles
import com.soldavo.android.bean.v4.HomePromos
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.webservices.Response

interface GraphQLWebService {

    /**
     * Read as a property with no arguments, like enabledKinds and borrowedTitles below.
     */
    val languages: Response

    val enabledKinds: Response

    val borrowedTitles: Response

    fun getCircForTitle(titleId: Long): Response

    fun getBorrowedTitle(titleId: Long): Response

    fun getTitleRefreshData(titleId: Long): Response

    /**
     * Creating a bookmark takes the owning titleId together with the bookmark. Update and delete
     * take only the bookmark, so the bookmark object alone must carry whatever identifies the
     * stored record.
     */
    fun createAudiobookBookmark(titleId: Long, bookmark: AudiobookBookmark): Response

    fun updateAudioBookBookmark(bookmark: AudiobookBookmark): Response

    fun deleteAudiobookBookmark(bookmark: AudiobookBookmark): Response

    fun getAudiobookBookmarks(titleId: Long): Response

    /**
     * Ebook bookmarks can be created, deleted and fetched, but there is no update call, unlike
     * audiobook bookmarks and ebook highlights.
     */
    fun createEbookBookmark(titleId: Long, bookmark: Bookmark): Response

    fun deleteEbookBookmark(bookmark: Bookmark): Response

    fun getEbookBookmarks(titleId: Long): Response

    fun createEbookHighlight(titleId: Long, highlight: Highlight): Response

    fun updateEbookHighlight(highlight: Highlight): Response

    fun deleteEbookHighlight(highlight: Highlight): Response

    fun getEbookHighlights(titleId: Long): Response

    /**
     * Takes no title id, and only an Audience scopes the request.
     */
    fun getPercentCompleteForBorrowedTitles(audience: Audience): Response

    fun getTitle(titleId: Long): Response

    fun getBundledPlayableContent(titleId: Long): Response

    fun getPostPlaySuggestion(titleId: Long): Response

    /**
     * getSeriesTitleListItems reuses the same SearchCriteria type and also takes a facet-count
     * map.
     */
    fun search(criteria: SearchCriteria): Response

    /**
     * parentId is a String here, and getSubjectChildren also uses a String subjectId. getSubGenres
     * takes a Long parentGenreId instead.
     */
    fun getGenres(parentId: String, kindId: Long, audience: Audience): Response

    /**
     * Takes only a kind id and no Audience, unlike getGenres.
     */
    fun getAllTopLevelGenres(kindId: Long): Response

    fun getSubGenres(parentGenreId: Long, audience: Audience): Response

    fun getSubjectChildren(subjectId: String, kindId: Long, audience: Audience): Response

    fun getPopularTitles(kind: Kind, licenseType: LicenseType, audience: Audience, offset: Int, limit: Int): Response

    /**
     * This is one of two overloads, and Kotlin chooses between them by argument types. This one
     * takes a single Kind plus a LicenseType, while the next takes a list of kinds and no license
     * type.
     */
    fun getHomePopularTitles(kind: Kind, licenseType: LicenseType, audience: Audience): Response

    fun getHomePopularTitles(kinds: List<Kind>, audience: Audience): Response

    /**
     * Filters by AvailabilityType, and so do getRecentFavoriteTitles and getRecommendedTitles.
     */
    fun getHomeRecommendedTitles(availabilityType: AvailabilityType, audience: Audience): Response

    /**
     * Capped by maxRecords rather than paged, unlike getHistoryTitles, which takes an offset and a
     * limit.
     */
    fun getHomeHistoryTitles(maxRecords: Int, audience: Audience): Response

    fun getFeaturedTitles(kind: Kind, licenseType: LicenseType, audience: Audience, offset: Int, limit: Int): Response

    fun getBrowseKindCollections(kindId: Long, audience: Audience): Response

    /**
     * Promos for a kind take only a kindId with no Audience, whereas getHomePromos takes only an
     * Audience.
     */
    fun getPromosForKind(kindId: Long): Response

    fun getHomePromos(audience: Audience): Response

    /**
     * Audience comes before availabilityType here, and there is a limit but no offset, so
     * positional callers must follow this order.
     */
    fun getRecommendedTitles(kindId: Long, audience: Audience, availabilityType: AvailabilityType, limit: Int): Response

    fun getRecentTitles(kindId: Long, audience: Audience, offset: Int, limit: Int): Response

    fun getRecentPublisherTitles(publisherId: Long, kindId: Long, audience: Audience, offset: Int, limit: Int): Response

    /**
     * Narrows getRecentPublisherTitles to one imprint of the publisher through imprintId.
     */
    fun getRecentPublisherImprintTitles(publisherId: Long, imprintId: Long, kindId: Long, audience: Audience, offset: Int, limit: Int): Response

    fun getRecentFavoriteTitles(availabilityType: AvailabilityType, audience: Audience): Response

    /**
     * Takes no arguments but is declared as a function, unlike the three properties above.
     */
    fun getFilterLabels(): Response

    fun getHistoryTitles(offset: Int, limit: Int, audience: Audience): Response

    fun getFavoritesSummary(kinds: List<Kind>, audience: Audience): Response

    /**
     * Takes no Audience. getFavoriteSeries and getFavoriteArtists do take an Audience, select by a
     * String formatType instead of a kind id, and use a limit with no offset.
     */
    fun getFavoriteTitles(kindId: Long, filter: FavoritesFilter, sort: FavoritesSort, offset: Int, limit: Int): Response

    fun getFavoriteSeries(formatType: String, sort: FavoritesSort, limit: Int, audience: Audience): Response

    fun getFavoriteArtists(formatType: String, sort: FavoritesSort, limit: Int, audience: Audience): Response

    fun getPublishers(kindId: Long, audience: Audience, sort: PublisherSort, offset: Int, limit: Int): Response

    fun getPublisher(publisherId: Long): Response

    fun getPublisherSeries(publisherId: Long, kindId: Long, audience: Audience, offset: Int, limit: Int): Response

    /**
     * getPublisherImprints and getPublisherImprint both take only a publisherId, and neither takes
     * an imprint id.
     */
    fun getPublisherImprints(publisherId: Long): Response

    fun getPublisherImprint(publisherId: Long): Response

    fun getPublisherImprintSeries(publisherId: Long, imprintId: Long, audience: Audience, offset: Int, limit: Int): Response

    fun getSeries(seriesId: Long): Response

    /**
     * Collected editions, special editions and issues of one series all share the same seriesId,
     * audience, offset and limit parameters.
     */
    fun getSeriesCollectedEditionTitles(seriesId: Long, audience: Audience, offset: Int, limit: Int): Response

    fun getSeriesSpecialEditionTitles(seriesId: Long, audience: Audience, offset: Int, limit: Int): Response

    fun getSeriesIssuesTitles(seriesId: Long, audience: Audience, offset: Int, limit: Int): Response

    /**
     * Suggestions are driven by the free-text term alone.
     */
    fun getSearchSuggestions(term: String): Response

    fun getRecentSeriesTitles(seriesId: Long, audience: Audience, offset: Int, limit: Int): Response

    /**
     * All, featured and library collections share the same kindId, offset and limit parameters,
     * with no Audience. getCollections takes a String parent id and an Audience instead.
     */
    fun getAllCollections(kindId: Long, offset: Int, limit: Int): Response

    fun getFeaturedCollections(kindId: Long, offset: Int, limit: Int): Response

    fun getLibraryCollections(kindId: Long, offset: Int, limit: Int): Response

    fun getCollections(parentId: String, kindId: Long, audience: Audience): Response

    /**
     * facetCounts is a MutableMap with nullable Long keys and nullable Int values, so the callee
     * receives a map it is able to modify.
     */
    fun getSeriesTitleListItems(criteria: SearchCriteria, facetCounts: MutableMap<Long?, Int?>): Response

    /**
     * Sorting here uses the Sort type, which is different from the FavoritesSort and PublisherSort
     * used above.
     */
    fun getBingePassTitles(kindId: Long, audience: Audience, sort: Sort, offset: Int, limit: Int): Response

}
