package com.soldavo.android.webservices.manager

import android.location.Location

import com.soldavo.android.bean.AuthTokenResponse
import com.soldavo.android.bean.BorrowData
import com.soldavo.android.bean.BorrowResponse
import com.soldavo.android.bean.ErrorReport
import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.bean.LendingMessages
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.PatronData
import com.soldavo.android.bean.PatronHoldSettings
import com.soldavo.android.bean.RegistrationErrorType
import com.soldavo.android.bean.RegistrationResult
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.bean.Tag
import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.bean.v4.ArtistProfile
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.bean.v4.UserProfile
import com.soldavo.android.webservices.Response

/**
 * Core account, library, title and lending calls. Nullable payload types mean a successful
 * response may carry no value.
 */
interface RestWebService {

    /**
     * Validate Library Credentials
     *
     * @param libraryId ID of the library.
     * @param username Patrons library card number to validate.
     * @param password Patrons pin to validate
     * @param rememberMe if the user chose to remember credentials
     * @param location the device location, if known
     * @return RegistrationErrorType response.
     */
    fun validateLibraryCredentials(libraryId: Long, username: String?, password: String?, rememberMe: Boolean, location: Location?): Response

    /**
     * Login
     *
     * @param username User's account username or e-mail address.
     * @param password User's password.
     * @return AuthTokenResponse object. See: com.soldavo.android.bean.AuthTokenResponse
     */
    fun getAuthToken(username: String, password: String): Response

    /**
     * Borrow Content
     *
     * @param userId ID of the user requesting the borrow.
     * @param titleId ID of the title to borrow.
     * @param patronId ID of the patron borrowing the title.
     * @return BorrowData object. See: com.soldavo.android.bean.BorrowData
     */
    fun legacyBorrowContentForUser(userId: String, titleId: Long, patronId: Long): Response

    /**
     * Return Content
     *
     * @param userId ID of the user requesting the return.
     * @param titleId ID of the title to be returned.
     * @param patronId ID of the patron borrowing the title.
     */
    fun returnContentForUser(userId: String, titleId: Long, patronId: Long) : Response

    fun setConsentReceiveNotifications(receive: Boolean) : Response

    fun getConsentReceiveNotifications() : Response

    fun getConsentReceiveEmails() : Response

    fun setConsentReceiveEmails(receive: Boolean) : Response

    fun getIPAuthenticatedLibraries() : Response

    fun getTermsAndConditionsText() : Response

    fun getPrivacyPolicyText() : Response

    /**
     * The query may be null; page selects which slice of results to return.
     */
    fun getLibrariesByName(query: String?, page: Int) : Response

    fun getTrendingSearches(numberToFetch: Int) : Response

    fun getNearbyLibraries(latitude: Double, longitude: Double) : Response

    fun getLibrarySplashConfig(libraryId: Long): Response

    fun getLibrary(libraryId: Long): Response

    fun getUserProfile(userId: String): Response

    fun updatePatron(patron: PatronData): Response

    fun favoriteTitle(titleId: Long, isFavorite: Boolean): Response

    fun rateTitle(titleId: Long, rating: Int): Response

    /**
     * The rating summary may be null even on success, unlike the non-null result of rateTitle.
     */
    fun getTitleRating(titleId: Long): Response

    fun favoriteArtist(artistId: Long, isFavorite: Boolean): Response

    fun favoriteSeries(seriesId: Long, isFavorite: Boolean): Response

    fun getArtistProfile(artistId: Long): Response

    fun legacyGetTag(tagId: Long): Response

    fun legacyGetGenre(genreId: Long): Response

    /**
     * The list itself may be null, not only empty.
     */
    fun legacyGetGenres(genreId: Long): Response

    fun legacyGetCollection(collectionId: Long): Response

    fun getDownloadUrl(titleId: String): Response

    fun getLendingInfo(userId: String, titleId: Long): Response

    fun getAuthTokenFromRendezvousToken(token: String): Response

    fun resetPassword(email: String): Response

    fun getRecommendationGenresForUser(userId: String): Response

    fun updateRecommendationGenre(genreId: Long, add: Boolean): Response

    fun getPatronHoldSettings(userId: String, patronId: Long): Response

    fun updatePatronHoldSettings(userId: String, patronId: Long, patronHoldSettings: PatronHoldSettings): Response

    fun getLendingMessagesForPatron(userId: String, patronId: Long): Response

    fun getAlsoBorrowedTitles(titleId: Long): Response

    fun sendTrendingSearchMetric(searchString: String): Response

    fun submitErrorReport(errorReport: ErrorReport): Response

    /**
     * A single flag covers both directions, while the URL provider keeps separate show and hide
     * URLs.
     */
    fun enableHistory(enabled: Boolean): Response

    fun clearHistory(): Response

    /**
     * Six String parameters in a row: callers must keep firstName, lastName, email, patronCard,
     * pin and phone in this order, since a swap still compiles.
     */
    fun registerPatron(libraryId: Long, firstName: String, lastName: String, email: String, patronCard: String, pin: String, phone: String, acceptPrivacy: Boolean, acceptTermsOfService: Boolean) : Response

    fun requestLibrary(libraryName: String, libraryLocation: String): Response

    fun getRendezvousToken(): Response

    fun linkRendezvousToken(rToken: String): Response

    fun checkShouldPromptForAppReview(): Response

    fun hideCirc(circId: String): Response

    /**
     * contentId and patronId may be null; isToStream and errorMessage are always required.
     */
    fun sendPlayFailure(contentId: Long?, patronId: Long?, isToStream: Boolean, errorMessage: String): Response

    fun checkDASHContentDownloadable(contentId: String): Response

    fun incrementDownload(contentId: String): Response

    /**
     * Borrow and renew share the same ids and the BorrowResponse payload.
     */
    fun borrowContentForUser(userId: String, titleId: Long, patronId: Long) : Response

    fun renewContentForUser(userId: String, titleId: Long, patronId: Long) : Response

}
