/*
 * Loads the child genres of one genre from the GraphQL service and shows them in the sub-genre
 * fragment's list. fetchSubGenresForGenre runs the request on an IO coroutine, then switches to
 * the main thread to build the list rows. Any failure while preparing or sending the request, or a
 * response that is not OK with data, ends in callback.onError on the main thread. The callback is
 * only read once a result or error arrives, so it must be set before that.
 */
package com.soldavo.android.controller

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BrowseSubGenreFragment
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.manager.Query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrowseSubGenresControllerImpl : BrowseSubGenresController {

    /**
     * Read only on the main thread after the fetch finishes; if it is null then, both the result
     * and the error are dropped without notice.
     */
    var callback: BrowseSubGenresController.Callback? = null

    fun fetchSubGenresForGenre(genre: Genre?) {
        // Each call builds a new scope that no lifecycle owns, so the work keeps running after the
        // fragment goes away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val framework = Framework.instance
                val audience: Audience = if (framework.userPreferencesDataStore.isKidsModeEnabled) {
                    Audience.CHILDREN
                } else {
                    Audience.ALL
                }
                // A null genre throws here, and the outer catch turns that into onError.
                val genreId = genre!!.id.toLong()
                val graphQLWebService = framework.webService.graphQLWebService
                val response = try {
                    val arguments = Query.ObjectQueryParameter()
                    arguments.keyValues["id"] = genreId
                    if (audience == Audience.CHILDREN) {
                        arguments.putString("audience", "CHILDREN")
                    }
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        Query("genre", arguments, "children { id isParent name kind { id } }").buildQuery()
                    )
                    // The cache key holds both the genre id and the audience, so kids-mode and
                    // all-audience results are cached apart.
                    graphQLWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQLWebService.url,
                            headers = graphQLWebService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            cacheResponseWithKey = "SUB-GENRES-$genreId-$audience",
                            responseParser = { JSONResponseParser.jsonToSubGenres(it.responseBody) }
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // Only the response class is checked here, not the list's element type; any other
                // response throws and goes to onError.
                val data: List<Genre> = (response as? OkWithDataResponse<List<Genre>>)?.data ?: throw Exception()

                CoroutineScope(Dispatchers.Main).launch {
                    callback?.let {
                        val fragment = it as BrowseSubGenreFragment
                        // A paused fragment or one with no context drops the result silently and
                        // does not call onError.
                        if (!fragment.fragmentPaused) {
                            val context = fragment.context
                            if (context != null) {
                                try {
                                    fragment.initialized = true
                                    // The header sits at index 0 and the genres follow it, so
                                    // three sub-genres give four rows in the adapter.
                                    val items = ArrayList<Any>()
                                    items.add(
                                        BrowseSubGenreFragment.Header(
                                            fragment.getString(R.string.see_all_genre_titles_label, fragment.genre.label)
                                        )
                                    )
                                    items.addAll(data)
                                    // If the fragment has no view, this throws and the inner catch
                                    // swallows it, leaving the list unbound.
                                    val recyclerView = fragment.view!!.findViewById<RecyclerView>(R.id.recycler_view)
                                    recyclerView.layoutManager = LinearLayoutManager(context)
                                    recyclerView.adapter = BrowseSubGenreFragment.GenreAdapter(
                                        context, fragment.fragmentHost, fragment.genre, items
                                    )
                                } catch (e: Throwable) {
                                    // failures while binding the list are ignored
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError()
                }
            }
        }
    }

}
