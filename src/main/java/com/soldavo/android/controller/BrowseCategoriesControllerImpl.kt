/*
 * Loads everything a category browse screen shows for one kind. It reads the kind from the bundle,
 * starts the WebServiceImpl fetchers in parallel on the IO dispatcher and waits for all of them.
 * It then posts either the combined data or an error to the fragment callback on the main thread.
 * Library collections are requested only when the auth token is not blank, and subjects only for
 * AUDIOBOOK or EBOOK kinds.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.bean.BrowseCollectionsData
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BrowseCategoriesFragment
import com.soldavo.android.ui.fragment.BundleUtil
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class BrowseCategoriesControllerImpl : BrowseCategoriesController {

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Read on the main thread only after loading ends, so it must be set by then; if it is null at
     * that point, the result or error is dropped.
     */
    var callback: BrowseCategoriesFragment? = null

    private val webService: WebServiceImpl = Framework.instance.webService

    fun initialize(bundle: Bundle) {
        CoroutineScope(dispatcher).launch {
            try {
                // A bundle without a kind throws here, which jumps to the outer catch and ends in
                // onError.
                val kind = BundleUtil.extractKindFromBundle(bundle) ?: throw Exception()

                val kindId = kind.id
                val kindName = KindName.fromString(kind.name)

                var libraryCollections = listOf<Collection>()
                var publicFeaturedCollections = listOf<Collection>()
                var allCollections = listOf<Collection>()
                var topGenres = listOf<Genre>()
                var subjects = listOf<Subject>()

                val tasks = mutableListOf<Deferred<Unit>>()

                // With a blank auth token the library request is skipped and libraryCollections
                // stays an empty list.
                if (Framework.instance.user.authToken.isNotBlank()) {
                    // Each async block writes its own captured var, and those vars are read only
                    // after every task has been awaited below.
                    tasks.add(CoroutineScope(dispatcher).async { libraryCollections = webService.fetchLibraryCollections(kindId) })
                }

                tasks.add(CoroutineScope(dispatcher).async { publicFeaturedCollections = webService.fetchFeaturedCollections(kindId) })
                tasks.add(CoroutineScope(dispatcher).async { allCollections = webService.fetchAllCollections(kindId) })
                tasks.add(CoroutineScope(dispatcher).async { topGenres = webService.fetchTopGenres(kindId) })

                if (kindName == KindName.AUDIOBOOK || kindName == KindName.EBOOK) {
                    tasks.add(CoroutineScope(dispatcher).async { subjects = webService.fetchSubjects(kindId) })
                }

                // A failed task leaves its list empty
                for (task in tasks) {
                    // Each await is wrapped on its own, so one failed task does not stop the loop
                    // from waiting for the rest.
                    try {
                        task.await()
                    } catch (ignore: Throwable) {
                    }
                }

                // The load counts as failed only when all five lists are empty. For example, a
                // user with no token on a kind that is neither AUDIOBOOK nor EBOOK, with only
                // genres returned, still gets onDataLoaded.
                if (libraryCollections.isEmpty() && publicFeaturedCollections.isEmpty() && allCollections.isEmpty() &&
                    topGenres.isEmpty() && subjects.isEmpty()) {
                    throw Exception()
                }

                // Results are handed to the fragment on the main dispatcher, while the fetching
                // above ran on IO.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onDataLoaded(
                        BrowseCollectionsData(kindId, libraryCollections, publicFeaturedCollections, allCollections),
                        topGenres,
                        subjects
                    )
                }
            } catch (ignore: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError()
                }
            }
        }
    }
}
