/*
 * Loads and selects libraries. Once onResume registers a Callback, libraries are searched near a
 * location that defaults to null, or by name or city. selectLibrary then reports success, or
 * failure as a string resource id.
 */
package com.soldavo.android.controller.registration

import android.location.Location

import com.soldavo.android.bean.Library

interface LoadLibraryController {

    interface Callback {
        fun onNoLibrariesFound()
        fun onLibrariesLoaded(libraries: List<Library>)
        fun onSelectLibrarySuccess()
        fun onSelectLibraryFailed(stringId: Int)
    }

    fun onResume(callback: Callback)
    fun onPause()

    fun fetchNearbyLibraries(location: Location? = null)
    fun fetchLibrariesByNameOrCity(query: String)
    fun selectLibrary(library: Library)

}
