/*
 * Runs one of four background jobs chosen by the constructor: blurring a bitmap into a view's
 * background, finding an enabled Kind by id together with the audience from the kids_mode
 * preference, fetching library name suggestions for the settings screen's dropdown, and loading a
 * single library by id. doInBackground returns a different type for each jobId, and onPostExecute
 * casts its result to the type that the same job returns. Views and fragments are held through
 * SoftReference, so each UI step first checks that its target still exists.
 */
package com.soldavo.android.task

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Pair
import android.view.View
import com.soldavo.android.adapter.LibraryListAdapter
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.controller.leanback.LeanbackBrowseControllerImpl.LoadRowsCallback
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.CoroutineCompatTask
import com.soldavo.android.ui.fragment.SettingsFragment
import com.soldavo.android.util.blurBitmap
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.RestLibrariesOrEmailResponseMapper
import java.lang.ref.SoftReference

/**
 * One class runs four different jobs, picked by jobId. Each constructor fixes jobId, and src
 * and softReference hold different types in each case, so the casts in doInBackground and
 * onPostExecute must match the constructor that set them.
 */
class BlurImageTask : CoroutineCompatTask {

    /**
     * 0 blurs, 1 looks up a kind, 2 suggests libraries, and 3 loads one library; job 3 is handled
     * by the else branches.
     */
    val jobId: Int
    /**
     * Holds the Bitmap, LoadRowsCallback, query String or library id Long, depending on the job.
     */
    val src: Any?
    val softReference: Any?

    constructor(src: Bitmap, view: View?) : super() {
        this.jobId = 0
        this.src = src
        this.softReference = SoftReference(view)
    }

    constructor(callback: LoadRowsCallback?, kindId: Long?) : super() {
        this.jobId = 1
        this.src = callback
        // For this job the field holds the kind id as a plain Long rather than a SoftReference,
        // and doInBackground compares each kind's id against it.
        this.softReference = kindId
    }

    /**
     * This constructor and the next differ only in the second parameter's type, so a bare null
     * literal as the second argument matches both.
     */
    constructor(settingsFragment: SettingsFragment?, src: String?) : super() {
        this.jobId = 2
        this.softReference = SoftReference(settingsFragment)
        this.src = src
    }

    constructor(settingsFragment: SettingsFragment?, libraryId: Long?) : super() {
        this.jobId = 3
        this.softReference = SoftReference(settingsFragment)
        this.src = libraryId
    }

    override fun doInBackground(): Any? {
        when (jobId) {
            0 -> {
                return try {
                    // This scales the whole source down to one eighth in each dimension. For
                    // example, an 800x600 bitmap gives a 100x75 bitmap. Below 8 pixels in either
                    // dimension the size is 0, createScaledBitmap throws, and the catch returns null.
                    val bitmap = Bitmap.createScaledBitmap(src as Bitmap,
                            (src as Bitmap).width / 8, (src as Bitmap).height / 8, true)
                    // The blur works on a sixty-fourth of the source pixels, for example 7,500
                    // instead of 480,000 for an 800x600 source.
                    blurBitmap(bitmap, 40, "#99000000")
                } catch (t: Throwable) {
                    // On null, onPostExecute leaves the view's background as it was.
                    null
                }
            }
            1 -> {
                val instance = Framework.instance
                // kids_mode set to true gives CHILDREN; anything else gives ALL.
                val audience = if (instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")) Audience.CHILDREN else Audience.ALL
                var kind: Kind? = null
                // A response without data still yields a Pair, but with a null kind, which
                // onPostExecute reports as a failure.
                val enabledKindsResponse = instance.webService.getEnabledKinds() as? OkWithDataResponse<*>
                    ?: return Pair<Kind?, Audience>(null, audience)
                // The first kind with a matching id wins; when nothing matches, kind stays null.
                for (kind1 in enabledKindsResponse.data as List<Kind?>) {
                    if (kind1!!.id == softReference as Long?) {
                        kind = kind1
                        break
                    }
                }
                return Pair<Kind?, Audience>(kind, audience)
            }
            2 -> {
                return try {
                    val webService = Framework.instance.webService
                    val name = src as String
                    val restWebService = webService.restWebService
                    val response: Response = try {
                        val httpClient = restWebService.httpClient
                        val url = restWebService.urlProvider.baseUrl + "/libraries/autocomplete"
                        val params = mapOf("query" to name, "limit" to 50.toString(), "includePatronDemo" to "false")
                        // The cache key includes the query, so "oak" is cached as LIBRARIES-oak-50
                        // and each distinct query gets its own entry.
                        httpClient.execute(Request(method = Method.GET, url = url, formBody = params, cacheResponseWithKey = "LIBRARIES-$name-50",
                                responseParser = RestLibrariesOrEmailResponseMapper(restWebService, 0)))
                    } catch (t: Throwable) {
                        // An ErrorResponse fails the cast below, and the outer catch then returns
                        // null, so the dropdown is dismissed.
                        ErrorResponse()
                    }

                    (response as OkWithDataResponse<*>).data as List<Library>?
                } catch (t: Throwable) {
                    null
                }
            }
            else -> {
                return try {
                    // Any response other than OkWithDataResponse gives null, which is still passed
                    // to onLibraryLoaded.
                    val response = Framework.instance.webService.getLibrary(src as Long)
                    when (response) {
                        is OkWithDataResponse<*> -> response.data as Library
                        else -> null
                    }
                } catch (t: Throwable) {
                    null
                }
            }
        }
    }

    override fun onPostExecute(result: Any?) {
        when (jobId) {
            0 -> {
                val view = (softReference as SoftReference<View>).get()
                // Returns when the view has been collected or the blur produced nothing.
                if (view == null || result == null) return
                val layoutBackground = BitmapDrawable(view.resources, result as Bitmap?)
                view.background = layoutBackground
            }
            1 -> {
                // The whole Pair, including the audience, goes to onSuccess; a null kind calls
                // onFailure with an empty message.
                if ((result as Pair<Kind, Audience>).first != null) {
                    (src as LoadRowsCallback).onSuccess(result)
                } else {
                    (src as LoadRowsCallback).onFailure("")
                }
            }
            2 -> {
                var settingsFragment = (softReference as SoftReference<SettingsFragment>).get()
                if (settingsFragment == null) return
                // A detached fragment returns here, before libraryName is touched.
                if (settingsFragment.activity == null) return
                val libraries = result as List<Library>?
                if (libraries == null || libraries.size == 0) {
                    // Null or empty results close the dropdown rather than showing an empty list.
                    settingsFragment.libraryName.dismissDropDown()
                    return
                }
                val adapter = settingsFragment.libraryName.adapter as LibraryListAdapter
                adapter.libraries = libraries
                // clear runs before addAll so that earlier suggestions do not stay, and
                // showDropDown runs only after the adapter has been refilled.
                adapter.clear()
                adapter.addAll(libraries)
                settingsFragment.libraryName.showDropDown()
            }
            else -> {
                val fragment = (softReference as SoftReference<SettingsFragment>).get()
                // A fragment that is paused also skips the update.
                if (fragment == null || fragment.activity == null || fragment.fragmentPaused) {
                    return
                }
                // The fragment's onLibraryLoaded shows the settings for the library, or ends the
                // screen with a generic error when there is none.
                fragment.onLibraryLoaded(result as Library?)
            }
        }
    }

}
