/*
 * Builds absolute REST endpoint addresses by joining one fixed base address with resource paths
 * and filling in user, patron, title and other ids. Each method only builds and returns a string:
 * it keeps no state beyond the constructor's baseUrl and sends no request, so callers may use the
 * methods in any order. Paths that carry ids either interpolate them directly or start from a
 * template whose brace placeholders are swapped out with replace. In both styles the base is
 * prepended exactly as given, and no slash is added or trimmed where the base and the path meet.
 */
package com.soldavo.android.webservices.manager

/**
 * baseUrl is prefixed verbatim to every path, and every path starts with a slash. With base B,
 * fetchUserUrl yields B/users, and a base ending in a slash would give a double slash.
 */
class RestWebServiceUrlProviderImpl(
    val baseUrl: String
) : RestWebServiceUrlProvider {

    override fun addGenrePreferenceUrl(): String {
        return "${baseUrl}/patrons/profile/genres/"
    }

    /**
     * With userId "u1", patronId 7 and titleId 42, the result is
     * B/v2/users/u1/patrons/7/borrowed-titles/42?returnBorrowedTitles=false.
     */
    override fun borrowContentUrl(userId: String, patronId: Long, titleId: Long): String {
        val url = "/v2/users/{user_id}/patrons/{patron_id}/borrowed-titles/"
        // Member calls bind tighter than +, so the replace and plus chain runs on the path
        // template alone and baseUrl is prepended last. Placeholder text inside baseUrl is
        // therefore never replaced. plus(titleId) appends the Long's decimal text straight after
        // the trailing slash.
        return baseUrl + url
            .replace(oldValue = "{user_id}", newValue = userId)
            .replace(oldValue = "{patron_id}", newValue = patronId.toString())
            .plus(titleId)
            .plus("?returnBorrowedTitles=false")
    }

    override fun clearHistoryUrl(): String {
        return "${baseUrl}/v2/borrowed/history/clear"
    }

    override fun favoriteArtistUrl(artistId: Long): String {
        return "${baseUrl}/v2/favorites/artists/${artistId}"
    }

    override fun favoriteSeriesUrl(seriesId: Long): String {
        return "${baseUrl}/v2/favorites/series/${seriesId}"
    }

    override fun favoriteTitleUrl(titleId: Long): String {
        return "${baseUrl}/v2/favorites/titles/${titleId}"
    }

    override fun fetchAlsoBorrowedTitlesUrl(titleId: Long): String {
        return baseUrl + "/titles/{title_id}/also-borrowed"
            .replace(oldValue = "{title_id}", newValue = titleId.toString())
    }

    override fun fetchArtistProfileUrl(artistId: Long): String {
        // The query string is part of the template, and replace touches only the {artist_id}
        // placeholder, so artistId 5 gives B/artists/5?idtype=cloudsearch.
        return baseUrl + "/artists/{artist_id}?idtype=cloudsearch"
            .replace(oldValue = "{artist_id}", newValue = artistId.toString())
    }

    /**
     * Derived from linkRendezvousTokenUrl, so a change there changes this address too; token "abc"
     * gives B/link/abc/token.
     */
    override fun fetchAuthTokenFromRendezvousTokenUrl(token: String): String {
        return "${linkRendezvousTokenUrl(token = token)}/token"
    }

    /**
     * Produces exactly the same address as fetchModifyDownloadCountUrl, while fetchDownloadsUrl
     * adds /url after the media key.
     */
    override fun fetchDownloadsCheckUrl(mediaKey: String): String {
        return "${baseUrl}/v2/patrons/downloads/${mediaKey}"
    }

    override fun fetchDownloadsUrl(mediaKey: String): String {
        return baseUrl + "/v2/patrons/downloads/{mediaKey}/url"
            .replace(oldValue = "{mediaKey}", newValue = mediaKey)
    }

    override fun fetchEmailConsentUrl(): String {
        return "${baseUrl}/patrons/consents/EMAIL"
    }

    override fun fetchIpAuthLibrariesUrl(): String {
        return "${baseUrl}/libraries"
    }

    override fun fetchLendingInfoUrl(userId: String, patronId: Long): String {
        return baseUrl + "/users/{user_id}/patrons/{patron_id}/borrows-remaining"
            .replace(oldValue = "{user_id}", newValue = userId)
            .replace(oldValue = "{patron_id}", newValue = patronId.toString())
    }

    override fun fetchLibrariesByNameUrl(): String {
        return "${baseUrl}/libraries/autocomplete"
    }

    override fun fetchLibrarySplashConfigUrl(libraryId: Long): String {
        return baseUrl + "/libraries/{library_id}/splash-config"
            .replace(oldValue = "{library_id}", newValue = libraryId.toString())
    }

    override fun fetchLibraryUrl(libraryId: Long): String {
        return "${baseUrl}/libraries/${libraryId}"
    }

    override fun fetchModifyDownloadCountUrl(mediaKey: String): String {
        return "${baseUrl}/v2/patrons/downloads/${mediaKey}"
    }

    override fun fetchNearbyLibrariesUrl(): String {
        return "${baseUrl}/libraries/nearby"
    }

    override fun fetchPrivacyPolicyTextUrl(): String {
        return "${baseUrl}/doc/ANDROID/PRIVACY"
    }

    override fun fetchPushNotificationsConsentUrl(): String {
        return "${baseUrl}/patrons/consents/PUSH"
    }

    /**
     * Ends in a trailing slash; linkRendezvousTokenUrl instead puts the token directly after
     * /link/.
     */
    override fun fetchRendezvousTokenUrl(): String {
        return "${baseUrl}/link/"
    }

    override fun fetchShouldPromptForAppReviewUrl(): String {
        return "${baseUrl}/patrons/should-review"
    }

    override fun fetchTermsAndConditionsTextUrl(): String {
        return "${baseUrl}/doc/ANDROID/TERMS"
    }

    override fun fetchTitleRatingUrl(titleId: Long): String {
        return baseUrl + "/titles/{title_id}/patron-ratings"
            .replace(oldValue = "{title_id}", newValue = titleId.toString())
    }

    override fun fetchTrendingSearchesUrl(): String {
        return "${baseUrl}/trendingsearch"
    }

    override fun fetchUserUrl(): String {
        return "${baseUrl}/users"
    }

    override fun getFavoriteGenresUrl(userId: String): String {
        return baseUrl + "/users/{user_id}/favorites/genres/"
            .replace(oldValue = "{user_id}", newValue = userId)
    }

    override fun hideCircUrl(circId: String): String {
        return baseUrl + "/v2/borrowed/history/{circ_id}/hide"
            .replace(oldValue = "{circ_id}", newValue = circId)
    }

    override fun hideHistoryUrl(): String {
        return "${baseUrl}/patrons/profiles/history/disable"
    }

    /**
     * Same placeholders and title suffix as borrowContentUrl, but without the /v2 prefix and
     * without the returnBorrowedTitles query.
     */
    override fun legacyBorrowContentUrl(userId: String, patronId: Long, titleId: Long): String {
        val url = "/users/{user_id}/patrons/{patron_id}/borrowed-titles/"
        return baseUrl + url
            .replace(oldValue = "{user_id}", newValue = userId)
            .replace(oldValue = "{patron_id}", newValue = patronId.toString())
            .plus(titleId)
    }

    override fun legacyFetchCollectionUrl(collectionId: Long): String {
        return "${baseUrl}/collections/${collectionId}"
    }

    override fun legacyFetchGenreUrl(genreId: Long): String {
        return "${baseUrl}/genres/${genreId}"
    }

    override fun legacyFetchGenresUrl(kindId: Long): String {
        return baseUrl + "/kinds/{kind_id}/genres"
            .replace(oldValue = "{kind_id}", newValue = kindId.toString())
    }

    override fun legacyFetchTagUrl(tagId: Long): String {
        return "${baseUrl}/tags/${tagId}"
    }

    override fun linkRendezvousTokenUrl(token: String): String {
        return "${baseUrl}/link/${token}"
    }

    override fun registerPatronUrl(): String {
        return "${baseUrl}/v1/register"
    }

    /**
     * addGenrePreferenceUrl ends with a slash, and this method appends the id directly after it,
     * so genreId 3 gives B/patrons/profile/genres/3.
     */
    override fun removeGenrePreferenceUrl(genreId: Long): String {
        return "${baseUrl}/patrons/profile/genres/${genreId}"
    }

    /**
     * All three ids are placeholders in one template that already includes the query string.
     * contentId 9 therefore yields …/borrowed-titles/9/renew?returnBorrowedTitles=false, with the
     * query left intact.
     */
    override fun renewContentUrl(userId: String, patronId: Long, contentId: Long): String {
        val url = "/v2/users/{user_id}/patrons/{patron_id}/borrowed-titles/{content_id}/renew?returnBorrowedTitles=false"
        return baseUrl + url
            .replace(oldValue = "{user_id}", newValue = userId)
            .replace(oldValue = "{patron_id}", newValue = patronId.toString())
            .replace(oldValue = "{content_id}", newValue = contentId.toString())
    }

    override fun reportErrorUrl(): String {
        return "${baseUrl}/patrons/errors"
    }

    override fun reportPlayFailureUrl(): String {
        return "${baseUrl}/playfailure"
    }

    override fun requestLibraryUrl(): String {
        return "${baseUrl}/v1/register/without-library"
    }

    override fun resetPasswordUrl(): String {
        return "${baseUrl}/users/password/reset"
    }

    /**
     * Uses the unversioned path of legacyBorrowContentUrl and adds the same query string as
     * borrowContentUrl; it differs from borrowContentUrl only in lacking /v2.
     */
    override fun returnContentUrl(userId: String, patronId: Long, titleId: Long): String {
        val url = "/users/{user_id}/patrons/{patron_id}/borrowed-titles/"
        return baseUrl + url
            .replace(oldValue = "{user_id}", newValue = userId)
            .replace(oldValue = "{patron_id}", newValue = patronId.toString())
            .plus(titleId)
            .plus("?returnBorrowedTitles=false")
    }

    override fun sendTrendingSearchMetricUrl(): String {
        return "${baseUrl}/trendingsearch/metric"
    }

    override fun showHistoryUrl(): String {
        return "${baseUrl}/patrons/profiles/history/enable"
    }

    override fun tokensUrl(): String {
        return "${baseUrl}/tokens"
    }

    override fun updatePatronSettingsUrl(userId: String, patronId: Long): String {
        return baseUrl + "/users/{user_id}/patrons/{patron_id}/settings"
            .replace(oldValue = "{user_id}", newValue = userId)
            .replace(oldValue = "{patron_id}", newValue = patronId.toString())
    }

    override fun updatePatronUrl(): String {
        return "${baseUrl}/patrons"
    }

    override fun validateLibraryCredentialsUrl(): String {
        return "${baseUrl}/v1/register/library-check"
    }

}
