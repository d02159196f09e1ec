/*
 * Loads genre profiles (one per enabled kind, listing its genres and whether the user picked each)
 * and saves genre favorite toggles, sending results to whichever callback is currently attached.
 * onActive attaches a callback and starts the load only until a load has been delivered.
 * onInactive detaches it. Background work reports success or errors back on the main thread.
 * Results that arrive while no callback is attached are dropped.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.bean.GenreProfile
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.RecommendedGenre
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.task.v2.ControllerWSTask
import com.soldavo.android.task.v2.ErrorHandler
import com.soldavo.android.task.v2.ServerResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Also acts as the task's error handler, passing app-version and authentication errors on to the
 * callback.
 */
class RecommendationSettingsControllerImpl : RecommendationSettingsController, ErrorHandler {

    /**
     * Set only when a non-empty result reaches an attached callback, so a failed or dropped load
     * is retried on the next onActive.
     */
    private var initialized = false

    private var callback: RecommendationSettingsController.Callback? = null

    override fun onActive(callback: RecommendationSettingsController.Callback?) {
        this.callback = callback as RecommendationSettingsController.Callback?

        if (!initialized) {
            // The task lambda hands its own `this` to loadGenreProfiles as the service. A null
            // ServerResponse makes the task fail, which routes to onError.
            val controllerWSTask = ControllerWSTask<List<GenreProfile>>(
                    task = { loadGenreProfiles(this) },
                    onFailure = { onError() },
                    onSuccess = this::onGenresLoaded,
                    errorHandler = this
            )

            controllerWSTask.execute()
        }
    }

    override fun onInactive() {
        this.callback = null
    }

    /**
     * Runs the request on the IO dispatcher and posts the outcome on Main, so callback methods run
     * on the main thread.
     */
    override fun updateFavoriteGenre(genre: RecommendedGenre, favorited: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = Framework.instance.webService.updateRecommendationGenre(genre.id.toLong(), favorited)
                // Any status other than OK_NO_RESPONSE, a failed cast, or a thrown request ends in
                // the generic error instead of success.
                if ((response as GenericResponse).status != ResponseStatus.OK_NO_RESPONSE) {
                    throw Exception()
                }

                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onGenreUpdateSuccessful(genre, favorited)
                }
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    onError()
                }
            }
        }
    }

    /**
     * Returns null if the selected-genre or kinds lookup fails, or if no kind was handled without
     * throwing. Otherwise it returns a 200 response holding the shared result list.
     */
    private fun loadGenreProfiles(service: FrameworkService): ServerResponse? {
        try {
            val webService = Framework.instance.webService

            val result = ArrayList<GenreProfile>()
            val selectedRecommendationGenres: List<Long> = (webService.getRecommendationGenresForUser(service.getUser().userId) as OkWithDataResponse<List<Long>>).data

            // A failed kinds request becomes an empty list, which the check below turns into a
            // null result.
            val kinds: List<Kind>? = try {
                (webService.getEnabledKinds() as OkWithDataResponse<List<Kind>>).data
            } catch (t: Throwable) {
                listOf<Kind>()
            }

            if (kinds!!.isEmpty()) {
                throw Exception()
            }

            var response: ServerResponse? = null

            // Example: with three kinds where the second throws, the result holds profiles for
            // kinds one and three and is still a 200 response.
            for (kind in kinds) {
                try {
                    val kindId = kind.id
                    val genreResponse: Response = webService.legacyGetGenres(kindId.toLong())

                    // A kind whose genre response is not OkWithDataResponse adds no profile, but
                    // still marks the response as 200.
                    if (genreResponse is OkWithDataResponse<*>) {
                        val genres = genreResponse.data as List<Genre>

                        val genreProfile = GenreProfile()
                        val recommendedGenres = ArrayList<RecommendedGenre>()

                        genreProfile.kind = kind
                        genreProfile.genres = recommendedGenres

                        result.add(genreProfile)

                        for (genre in genres) {
                            val recommendedGenre = RecommendedGenre()
                            recommendedGenre.id = genre.id
                            recommendedGenre.label = genre.label
                            recommendedGenre.selected = selectedRecommendationGenres.contains(recommendedGenre.id)

                            recommendedGenres.add(recommendedGenre)
                        }
                    }

                    // Rebuilt after each kind that does not throw. Each rebuild points at the same
                    // growing result list.
                    response = ServerResponse(200)
                    response.data = result
                } catch (t: Throwable) {
                    // we will continue adding other Kinds even if 1 Kind fails to add properly
                }
            }

            return response
        } catch (t: Throwable) {
        }

        return null
    }

    fun onError() {
        callback?.onError(FrameworkServiceFactory.getInstance().getString(R.string.generic_error))
    }

    override fun onAppVersionError(message: String) {
        callback?.onAppVersionError()
    }

    override fun onAuthenticationError() {
        callback?.onAuthenticationError()
    }

    private fun onGenresLoaded(result: List<GenreProfile>?) {
        // An empty list counts as a failure, for example when every kind's genre response lacked
        // data.
        if (result == null || result.isEmpty()) {
            onError()
        } else if (null != callback) {
            initialized = true
            callback?.onGenreProfilesLoaded(result)
        }
    }
}
