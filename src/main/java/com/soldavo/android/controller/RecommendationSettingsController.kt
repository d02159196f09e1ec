/*
 * Declares a controller for favorite genres: updateFavoriteGenre reports success with the genre
 * and requested flag, and Callback separates app version, authentication and general errors.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.GenreProfile
import com.soldavo.android.bean.RecommendedGenre

interface RecommendationSettingsController : Controller<RecommendationSettingsController.Callback> {
    interface Callback {
        fun onGenreProfilesLoaded(genreProfiles: List<GenreProfile>)
        fun onGenreUpdateSuccessful(recommendedGenre: RecommendedGenre, requested: Boolean)
        fun onError(message: String)
        fun onAppVersionError()
        fun onAuthenticationError()
    }

    fun updateFavoriteGenre(recommendedGenre: RecommendedGenre, requested: Boolean)
}
