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
    fun validateLibraryCredentials(libraryId: Long, username: String?, password: String?, rememberMe: Boolean, location: Location?): Response<RegistrationErrorType>

    /**
     * Login
     *
     * @param username User's account username or e-mail address.
     * @param password User's password.
     * @return AuthTokenResponse object. See: com.soldavo.android.bean.AuthTokenResponse
     */
    fun getAuthToken(username: String, password: String): Response<AuthTokenResponse>

    /**
     * Borrow Content
     *
     * @param userId ID of the user requesting the borrow.
     * @param titleId ID of the title to borrow.
     * @param patronId ID of the patron borrowing the title.
     * @return BorrowData object. See: com.soldavo.android.bean.BorrowData
     */
    fun legacyBorrowContentForUser(userId: String, titleId: Long, patronId: Long): Response<BorrowData>

    /**
     * Return Content
     *
     * @param userId ID of the user requesting the return.
     * @param titleId ID of the title to be returned.
     * @param patronId ID of the patron borrowing the title.
     */
    fun returnContentForUser(userId: String, titleId: Long, patronId: Long) : Response<Unit>

    fun setConsentReceiveNotifications(receive: Boolean) : Response<Unit>

    fun getConsentReceiveNotifications() : Response<Boolean>

    fun getConsentReceiveEmails() : Response<Boolean>

    fun setConsentReceiveEmails(receive: Boolean) : Response<Unit>

    fun getIPAuthenticatedLibraries() : Response<List<Library>>

    fun getTermsAndConditionsText() : Response<String>

    fun getPrivacyPolicyText() : Response<String>

    /**
     * The query may be null; page selects which slice of results to return.
     */
    fun getLibrariesByName(query: String?, page: Int) : Response<List<Library>>

    fun getTrendingSearches(numberToFetch: Int) : Response<List<String>>

    fun getNearbyLibraries(latitude: Double, longitude: Double) : Response<List<Library>>

    fun getLibrarySplashConfig(libraryId: Long): Response<SplashConfig>

    fun getLibrary(libraryId: Long): Response<Library>

    fun getUserProfile(userId: String): Response<UserProfile>

    fun updatePatron(patron: PatronData): Response<Unit>

    fun favoriteTitle(titleId: Long, isFavorite: Boolean): Response<Unit>

    fun rateTitle(titleId: Long, rating: Int): Response<UserRatingSummary>

    /**
     * The rating summary may be null even on success, unlike the non-null result of rateTitle.
     */
    fun getTitleRating(titleId: Long): Response<UserRatingSummary?>

    fun favoriteArtist(artistId: Long, isFavorite: Boolean): Response<Unit>

    fun favoriteSeries(seriesId: Long, isFavorite: Boolean): Response<Unit>

    fun getArtistProfile(artistId: Long): Response<ArtistProfile>

    fun legacyGetTag(tagId: Long): Response<Tag?>

    fun legacyGetGenre(genreId: Long): Response<Genre?>

    /**
     * The list itself may be null, not only empty.
     */
    fun legacyGetGenres(genreId: Long): Response<List<Genre>?>

    fun legacyGetCollection(collectionId: Long): Response<Collection>

    fun getDownloadUrl(titleId: String): Response<String?>

    fun getLendingInfo(userId: String, titleId: Long): Response<LendingInfo?>

    fun getAuthTokenFromRendezvousToken(token: String): Response<String>

    fun resetPassword(email: String): Response<Unit>

    fun getRecommendationGenresForUser(userId: String): Response<List<Long>>

    fun updateRecommendationGenre(genreId: Long, add: Boolean): Response<Unit>

    fun getPatronHoldSettings(userId: String, patronId: Long): Response<PatronHoldSettings?>

    fun updatePatronHoldSettings(userId: String, patronId: Long, patronHoldSettings: PatronHoldSettings): Response<PatronHoldSettings>

    fun getLendingMessagesForPatron(userId: String, patronId: Long): Response<LendingMessages?>

    fun getAlsoBorrowedTitles(titleId: Long): Response<List<TitleListItem>?>

    fun sendTrendingSearchMetric(searchString: String): Response<Unit>

    fun submitErrorReport(errorReport: ErrorReport): Response<Unit>

    /**
     * A single flag covers both directions, while the URL provider keeps separate show and hide
     * URLs.
     */
    fun enableHistory(enabled: Boolean): Response<Unit>

    fun clearHistory(): Response<Unit>

    /**
     * Six String parameters in a row: callers must keep firstName, lastName, email, patronCard,
     * pin and phone in this order, since a swap still compiles.
     */
    fun registerPatron(libraryId: Long, firstName: String, lastName: String, email: String, patronCard: String, pin: String, phone: String, acceptPrivacy: Boolean, acceptTermsOfService: Boolean) : Response<RegistrationResult>

    fun requestLibrary(libraryName: String, libraryLocation: String): Response<Unit>

    fun getRendezvousToken(): Response<String>

    fun linkRendezvousToken(rToken: String): Response<Unit>

    fun checkShouldPromptForAppReview(): Response<Boolean>

    fun hideCirc(circId: String): Response<Unit>

    /**
     * contentId and patronId may be null; isToStream and errorMessage are always required.
     */
    fun sendPlayFailure(contentId: Long?, patronId: Long?, isToStream: Boolean, errorMessage: String): Response<Unit>

    fun checkDASHContentDownloadable(contentId: String): Response<Unit>

    fun incrementDownload(contentId: String): Response<Unit>

    /**
     * Borrow and renew share the same ids and the BorrowResponse payload.
     */
    fun borrowContentForUser(userId: String, titleId: Long, patronId: Long) : Response<BorrowResponse>

    fun renewContentForUser(userId: String, titleId: Long, patronId: Long) : Response<BorrowResponse>

}
