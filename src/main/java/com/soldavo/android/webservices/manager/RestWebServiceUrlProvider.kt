/*
 * Declares the URL builders for the general REST calls: libraries, users and patrons, favorites,
 * ratings, downloads, consent, history, registration, tokens and circulation. Each builder returns
 * a String and takes only the IDs, keys or tokens that its path needs.
 */
package com.soldavo.android.webservices.manager

interface RestWebServiceUrlProvider {

    fun fetchIpAuthLibrariesUrl(): String

    fun fetchLibrariesByNameUrl(): String

    fun fetchTrendingSearchesUrl(): String

    fun fetchNearbyLibrariesUrl(): String

    fun fetchLibrarySplashConfigUrl(libraryId: Long): String

    fun fetchLibraryUrl(libraryId: Long): String

    fun fetchUserUrl(): String

    fun updatePatronUrl(): String

    /**
     * Adding a genre takes no ID while removing one takes genreId, so the genre being added cannot
     * be part of the add URL.
     */
    fun addGenrePreferenceUrl(): String

    fun removeGenrePreferenceUrl(genreId: Long): String

    fun fetchTitleRatingUrl(titleId: Long): String

    fun favoriteTitleUrl(titleId: Long): String

    fun favoriteArtistUrl(artistId: Long): String

    fun favoriteSeriesUrl(seriesId: Long): String

    fun fetchArtistProfileUrl(artistId: Long): String

    fun tokensUrl() : String

    /**
     * The download, download-check and download-count builders are keyed by a String mediaKey
     * instead of a numeric ID.
     */
    fun fetchDownloadsUrl(mediaKey: String): String

    fun fetchDownloadsCheckUrl(mediaKey: String): String

    fun fetchLendingInfoUrl(userId: String, patronId: Long): String

    fun fetchPrivacyPolicyTextUrl(): String

    fun fetchTermsAndConditionsTextUrl(): String

    fun fetchPushNotificationsConsentUrl(): String

    fun fetchEmailConsentUrl(): String

    fun fetchAuthTokenFromRendezvousTokenUrl(token: String): String

    fun fetchModifyDownloadCountUrl(mediaKey: String): String

    fun resetPasswordUrl(): String

    fun getFavoriteGenresUrl(userId: String): String

    fun updatePatronSettingsUrl(userId: String, patronId: Long): String

    fun fetchAlsoBorrowedTitlesUrl(titleId: Long): String

    fun sendTrendingSearchMetricUrl(): String

    fun legacyFetchTagUrl(tagId: Long): String

    fun legacyFetchGenreUrl(genreId: Long): String

    fun legacyFetchGenresUrl(kindId: Long): String

    fun legacyFetchCollectionUrl(collectionId: Long): String

    fun reportErrorUrl(): String

    fun clearHistoryUrl(): String

    /**
     * Showing and hiding history use two separate URLs, one per state, instead of a flag argument.
     */
    fun showHistoryUrl(): String

    fun hideHistoryUrl(): String

    fun registerPatronUrl(): String

    fun requestLibraryUrl(): String

    /**
     * Fetching a rendezvous token takes no argument, whereas linking or exchanging one takes the
     * token.
     */
    fun fetchRendezvousTokenUrl(): String

    fun linkRendezvousTokenUrl(token: String): String

    fun fetchShouldPromptForAppReviewUrl(): String

    fun hideCircUrl(circId: String): String

    fun reportPlayFailureUrl(): String

    fun validateLibraryCredentialsUrl(): String

    /**
     * Borrow, return, renew and legacy borrow all take the same userId, patronId and titleId.
     */
    fun borrowContentUrl(userId: String, patronId: Long, titleId: Long): String

    /**
     * These builders take userId, patronId, titleId in that order, while the RestWebService
     * borrow, return and renew methods take titleId before patronId. Both Long values must be
     * passed in the opposite order when forwarding.
     */
    fun returnContentUrl(userId: String, patronId: Long, titleId: Long): String

    /**
     * The third parameter is named contentId but holds the position titleId has in the other three
     * builders.
     */
    fun renewContentUrl(userId: String, patronId: Long, contentId: Long): String

    fun legacyBorrowContentUrl(userId: String, patronId: Long, titleId: Long): String

}
