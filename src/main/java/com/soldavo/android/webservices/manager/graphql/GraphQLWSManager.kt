/*
 * Declares the catalog, search, post-play and ebook annotation calls. Each returns a nullable
 * ServerResponse, so callers must handle a null result as well as the response itself.
 */
package com.soldavo.android.webservices.manager.graphql

import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.graphql.KindsAndLanguages
import com.soldavo.android.bean.graphql.SearchQuery
import com.soldavo.android.bean.graphql.SearchResult
import com.soldavo.android.bean.v4.Categories
import com.soldavo.android.bean.v4.Favorites
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.task.v2.WSAsyncTask
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight

import kotlin.Unit

/**
 * Annotations are listed and created per content id, while deletes take the annotation object
 * itself and return Unit. Highlights also have an update call, but bookmarks do not.
 */
interface GraphQLWSManager {

    /**
     * Takes no argument, so whose favorites are returned is left to the implementation.
     */
    fun getFavorites(): WSAsyncTask.ServerResponse<Favorites>?

    fun getCategoriesForKind(kindId: Long): WSAsyncTask.ServerResponse<Categories>?

    fun getPostPlaySuggestion(contentId: Long): WSAsyncTask.ServerResponse<PostPlay>?

    fun getSubGenresForGenreWithId(genreId: Long): WSAsyncTask.ServerResponse<List<Genre>>?

    fun kindsAndLanguages(): WSAsyncTask.ServerResponse<KindsAndLanguages>?

    fun search(searchQuery: SearchQuery): WSAsyncTask.ServerResponse<SearchResult>?

    fun getBookmarks(contentId: Long): WSAsyncTask.ServerResponse<List<Bookmark>>?

    fun createEbookBookmark(contentId: Long, bookmark: Bookmark): WSAsyncTask.ServerResponse<Bookmark>?

    fun deleteEbookBookmark(bookmark: Bookmark): WSAsyncTask.ServerResponse<Unit>?

    fun getHighlights(contentId: Long): WSAsyncTask.ServerResponse<List<Highlight>>?

    fun createEbookHighlight(contentId: Long, highlight: Highlight): WSAsyncTask.ServerResponse<Highlight>?

    fun updateEbookHighlight(highlight: Highlight): WSAsyncTask.ServerResponse<Highlight>?

    fun deleteEbookHighlight(highlight: Highlight): WSAsyncTask.ServerResponse<Unit>?

}
