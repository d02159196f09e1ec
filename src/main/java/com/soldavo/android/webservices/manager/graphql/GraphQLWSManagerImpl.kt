/*
 * Builds GraphQL queries and mutations as hand-written JSON bodies and sends each one as a POST
 * through the injected HttpClient. Each call gets its own ResponseParser, which turns the reply
 * into catalog, favorites, post-play, bookmark or highlight objects. Every method takes the same
 * path: it builds an HttpRequest with the user's auth token and an empty relative URL, executes
 * it, and returns the ServerResponse, or null when anything thrown along the way is swallowed.
 * Free text such as search terms, notes and snippets goes through escapeStringForJson, because the
 * GraphQL source sits inside a JSON string and needs two layers of escaping. The class holds no
 * state besides its two constructor values, so calls need no particular order.
 */
package com.soldavo.android.webservices.manager.graphql

import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.User
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.KindsAndLanguages
import com.soldavo.android.bean.graphql.SearchQuery
import com.soldavo.android.bean.graphql.SearchResult
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.Categories
import com.soldavo.android.bean.v4.Favorites
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.util.DateTime
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.convertJsonToKindsAndLanguages
import com.soldavo.android.webservices.HttpRequest
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.ResponseParser
import com.soldavo.android.webservices.client.HttpClient
import com.soldavo.android.webservices.responseparser.EbookBookmarkListParser
import com.soldavo.android.webservices.responseparser.EbookBookmarkParser
import com.soldavo.android.webservices.responseparser.EbookHighlightListParser
import com.soldavo.android.webservices.responseparser.EbookHighlightParser
import com.soldavo.android.webservices.responseparser.GraphQLCategoriesParser
import com.soldavo.android.webservices.responseparser.GraphQLFavoritesParser
import com.soldavo.android.webservices.responseparser.GraphQLGenreListResponseParser
import com.soldavo.android.webservices.responseparser.PostPlayDataParser
import com.soldavo.android.webservices.responseparser.SearchResultParser

/**
 * Implements GraphQLWSManager over one HttpClient and one User. user.authToken is read each time a
 * request is built, so each call carries the token the user holds at that moment. Every method
 * posts to the same empty relative URL, so the JSON body alone selects the operation.
 */
class GraphQLWSManagerImpl(private val httpClient: HttpClient, private val user: User) : GraphQLWSManager {

    /**
     * Fetches kinds and languages in one query. The parser here is a lambda rather than a parser
     * class: it ignores the JSON mapper and passes the raw response text to
     * convertJsonToKindsAndLanguages. When the HttpResponse or its response text is null, it
     * passes an empty string instead.
     */
    override fun kindsAndLanguages(): ServerResponse<KindsAndLanguages>? {
        // Stays null if building or executing the request throws, because the catch below swallows
        // every Throwable. Callers must treat null as failure; the same pattern holds for every
        // method in this class.
        var serverResponse: ServerResponse<KindsAndLanguages>? = null

        try {
            // The query is a fixed string, so this call has no input to insert or escape.
            serverResponse = this.httpClient.execute(HttpRequest.Builder<KindsAndLanguages>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(this.user.authToken)
                    .setJsonBody("{\"query\":\"query { kinds { id name singular plural enabled } languages { id name label } } \"}")
                    .setResponseParser(ResponseParser { httpResponse: HttpResponse?, jsonMapper: JSONMapperUtil? ->
                        convertJsonToKindsAndLanguages(
                                httpResponse?.response ?: ""
                        )
                    })
                    .build())

        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Builds one search call from query.criteria, query.sort, query.from and query.size. A
     * criterion is sent only when it differs from its neutral value: blank text, an id not above
     * zero, DateRange.ALL, a false flag, AvailabilityType.ALL_TITLES or LicenseType.NONE. A
     * SearchQuery with nothing set therefore sends criteria:{}.
     */
    override fun search(query: SearchQuery): ServerResponse<SearchResult>? {
        var serverResponse: ServerResponse<SearchResult>? = null

        try {
            serverResponse = this.httpClient.execute(HttpRequest.Builder<SearchResult>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(this.user.authToken)
                    .setJsonBody(StringBuilder().apply {
                        // Starts as the bare opening brace. A length above 1 therefore means at
                        // least one field is already written, so the next field needs a leading
                        // comma. Example: q "cats" with kindId 3 gives {q:\"cats\",kindId: 3, and
                        // the closing brace is appended further down.
                        var criteria = "{"

                        query.criteria.let { crit ->
                            if (crit.q.isNotBlank()) criteria = "{q:\\\"${escapeStringForJson(crit.q)}\\\""
                            if (crit.artistId > 0) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "artistId:${crit.artistId}"
                            }
                            if (crit.artistName.isNotBlank()) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "artistName:\\\"${escapeStringForJson(crit.artistName)}\\\""
                            }
                            if (crit.genreName.isNotBlank()) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "genreName:\\\"${escapeStringForJson(crit.genreName)}\\\""
                            }
                            // collectionId is tested with != 0L, while the other ids are tested
                            // with > 0, so a negative collectionId is still sent.
                            if (crit.collectionId != 0L) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "collectionId:${crit.collectionId}"
                            }
                            if (crit.kindId > 0) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "kindId: ${crit.kindId}"
                            }
                            if (crit.genreId > 0) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "genreId:${crit.genreId}"
                            }
                            if (crit.isbn.isNotBlank()) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "isbn:\\\"${escapeStringForJson(crit.isbn)}\\\""
                            }
                            if (crit.languageId > 0) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "languageId:${crit.languageId}"
                            }
                            if (crit.publisherId > 0) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "publisherId:${crit.publisherId}"
                            }
                            if (crit.publisherName.isNotBlank()) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "publisherName:\\\"${escapeStringForJson(crit.publisherName)}\\\""
                            }
                            if (crit.seriesId > 0) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "seriesId:${crit.seriesId}"
                            }
                            if (crit.seriesName.isNotBlank()) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "seriesName:\\\"${escapeStringForJson(crit.seriesName)}\\\""
                            }
                            if (crit.tagId > 0) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "tagId:${crit.tagId}"
                            }
                            if (crit.title.isNotBlank()) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "title:\\\"${escapeStringForJson(crit.title)}\\\""
                            }
                            // Date ranges, availability and license type are sent as bare enum
                            // names, which GraphQL reads as enum literals. That is why they are
                            // neither quoted nor escaped.
                            if (crit.releaseDate != DateRange.ALL) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "releaseDate:${crit.releaseDate.name}"
                            }
                            if (crit.displayDate != DateRange.ALL) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "displayDate:${crit.displayDate.name}"
                            }
                            if (crit.stars > 0) {
                                if (criteria.length > 1) criteria += ","
                                // stars is the only number here that is wrapped in quotes instead
                                // of being sent bare.
                                criteria += "stars:\\\"${crit.stars}\\\""
                            }
                            // Boolean flags are sent only when true, so each of them writes the
                            // literal true. A false value is expressed by leaving the field out.
                            if (crit.children) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "children:${crit.children}"
                            }
                            // The abridged flag is sent under the argument name excludeAbridged.
                            if (crit.abridged) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "excludeAbridged:${crit.abridged}"
                            }
                            if (crit.excludeParentalAdvisory) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "excludeParentalAdvisory:${crit.excludeParentalAdvisory}"
                            }
                            if (crit.popular) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "popular:${crit.popular}"
                            }
                            if (crit.featured) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "featured:${crit.featured}"
                            }
                            if (crit.availability != AvailabilityType.ALL_TITLES) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "availability:${crit.availability.name}"
                            }
                            // licenseType is sent under the argument name borrowType.
                            if (crit.licenseType != LicenseType.NONE) {
                                if (criteria.length > 1) criteria += ","
                                criteria += "borrowType:${crit.licenseType.name}"
                            }
                        }

                        // Appends the parts in order: the JSON wrapper with the search field, the
                        // criteria object, an optional sort, the paging arguments, and then the
                        // selection set. The trailing \"} at the very end closes the JSON string
                        // and object opened here.
                        append("{\"query\":\"query { search (criteria:") // QUERY
                        append("$criteria}") // CRITERIA WITH CLOSING BRACE

                        // sort is appended through its string form, and only when it is not
                        // Sort.NONE.
                        query.sort.let { sort -> if (sort != Sort.NONE) append(",sort:$sort") } // SORT

                        // from and size are always sent, zero values included.
                        append(",from:").append(query.from) // FROM
                        append(",size:").append(query.size) // SIZE
                        // Requests aggregations, given as names with key/value buckets, next to
                        // the hits. The hit fields are the same title field list used for each
                        // kind in getFavorites and for suggestedTitles in getPostPlaySuggestion.
                        append(") { found aggregations { name buckets { key value } } hits {" +
                                "titleId, " +
                                "title, " +
                                "primaryArtist {id name} " +
                                "artKey demo parentalAdvisory kind { id name } issueNumberDescription licenseType status" +
                                " } } } \"}" // END
                        )
                    }.toString()
                    )
                    .setResponseParser(SearchResultParser())
                    .setHttpCachedRequest(true)
                    .build())
        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Fetches favorites in one query. Artists and series each have their own small field set. Six
     * title kinds (audiobooks, comics, ebooks, movies, music, television) each use the common
     * title field list. GraphQLFavoritesParser maps the whole reply into one Favorites object.
     */
    override fun getFavorites(): ServerResponse<Favorites>? {
        var serverResponse: ServerResponse<Favorites>? = null

        try {
            serverResponse = this.httpClient.execute(HttpRequest.Builder<Favorites>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(this.user.authToken)
                    .setJsonBody("{\"query\":\"query { favorites { " +
                            "artists { id name artKey } " +
                            "series { id name kind { name } artKey } " +
                            "audiobooks {titleId, title, primaryArtist {id name} artKey demo parentalAdvisory kind { id name } issueNumberDescription licenseType status } " +
                            "comics {titleId, title, primaryArtist {id name} artKey demo parentalAdvisory kind { id name } issueNumberDescription licenseType status } " +
                            "ebooks {titleId, title, primaryArtist {id name} artKey demo parentalAdvisory kind { id name } issueNumberDescription licenseType status } " +
                            "movies {titleId, title, primaryArtist {id name} artKey demo parentalAdvisory kind { id name } issueNumberDescription licenseType status } " +
                            "music {titleId, title, primaryArtist {id name} artKey demo parentalAdvisory kind { id name } issueNumberDescription licenseType status } " +
                            "television {titleId, title, primaryArtist {id name} artKey demo parentalAdvisory kind { id name } issueNumberDescription licenseType status } " +
                            "} } \"}"
                    )
                    .setResponseParser(GraphQLFavoritesParser())
                    .build())
        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Requests the top and general category lists for one kind. kindId is inserted as a bare
     * number, so any Long value, zero or negative included, is sent as it is.
     */
    override fun getCategoriesForKind(kindId: Long): ServerResponse<Categories>? {
        var serverResponse: ServerResponse<Categories>? = null

        try {
            serverResponse = this.httpClient.execute(HttpRequest.Builder<Categories>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(this.user.authToken)
                    .setJsonBody("{\"query\": \"query { categories(kindId:$kindId) { top { id name type isParent } general { id name type isParent } } }\"}")
                    .setResponseParser(GraphQLCategoriesParser())
                    .build())

        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Asks for the direct children of one genre, with id, name and isParent each. Only one level
     * is selected. GraphQLGenreListResponseParser turns the children into a List<Genre>.
     */
    override fun getSubGenresForGenreWithId(genreId: Long): ServerResponse<List<Genre>>? {
        var serverResponse: ServerResponse<List<Genre>>? = null

        try {
            serverResponse = httpClient.execute(HttpRequest.Builder<List<Genre>>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(user.authToken)
                    .setJsonBody("{\"query\":\"query { genre(id:$genreId) { children { id name isParent } } }\"}")
                    .setResponseParser(GraphQLGenreListResponseParser())
                    .build())

        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Requests post-play data for a circulation. That covers the user's star rating of the current
     * title, suggestReturn, a single suggestedNext entry with its content and license fields, and
     * a list of suggestedTitles. PostPlayDataParser maps all of it into one PostPlay.
     */
    override fun getPostPlaySuggestion(circulationId: Long): ServerResponse<PostPlay>? {
        var serverResponse: ServerResponse<PostPlay>? = null

        try {
            serverResponse = this.httpClient.execute(HttpRequest.Builder<PostPlay>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(this.user.authToken)
                    .setJsonBody("{\"query\":\"query { postPlay(circulationId: $circulationId)" +
                            " { current { patronTitleRating {stars} } " +
                            "suggestReturn " +
                            "suggestedNext { content { contentId artKey issueNumberDescription kind { id name } parentalAdvisory primaryArtist {id name} releaseDate titleId title } licenseType status type } " +
                            "suggestedTitles {titleId, title, primaryArtist {id name} artKey demo parentalAdvisory kind { id name } issueNumberDescription licenseType status } " +
                            "} } \"}"
                    )
                    .setResponseParser(PostPlayDataParser())
                    .build())
        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Lists the bookmarks for one content id. It selects the same field set that
     * createEbookBookmark asks back, so the list parser and the single-bookmark parser read
     * objects of the same shape.
     */
    override fun getBookmarks(contentId: Long): ServerResponse<List<Bookmark>>? {
        var serverResponse: ServerResponse<List<Bookmark>>? = null

        try {
            serverResponse = httpClient.execute(HttpRequest.Builder<List<Bookmark>>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(user.authToken)
                    .setJsonBody("{\"query\":\"query { bookmarks(contentId:$contentId) { id createdDate cfi pageInChapter snippet note } }\"}")
                    .setResponseParser(EbookBookmarkListParser())
                    .build())

        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Sends a createBookmark mutation built from the Bookmark. createdDate is bookmark.timestamp
     * formatted through DateTime as RFC 3339. note and snippet are escaped, while cfi goes between
     * quotes as it is and pageInChapterLabel is inserted unquoted. The stored bookmark, with its
     * id, is read back through EbookBookmarkParser.
     */
    override fun createEbookBookmark(contentId: Long, bookmark: Bookmark): ServerResponse<Bookmark>? {
        var serverResponse: ServerResponse<Bookmark>? = null

        try {
            serverResponse = httpClient.execute(HttpRequest.Builder<Bookmark>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(user.authToken)
                    .setJsonBody("{\"query\": \"" +
                            "mutation { createBookmark(bookmark: { contentId:$contentId, cfi:\\\"${bookmark.cfi}\\\", note: \\\"${escapeStringForJson(bookmark.note)}\\\", createdDate: \\\"${DateTime(bookmark.timestamp).toStringRfc3339()}\\\", pageInChapter:${bookmark.pageInChapterLabel},snippet: \\\"${escapeStringForJson(bookmark.snippet)}\\\"}) { id createdDate cfi pageInChapter snippet note } }" +
                            "\"}")
                    .setResponseParser(EbookBookmarkParser())
                    .build())
        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Deletes by bookmark.id, sent as a quoted string. Unlike the other methods, it sets no
     * response parser, and the mutation selects only __typename.
     */
    override fun deleteEbookBookmark(bookmark: Bookmark): ServerResponse<Unit>? {
        var serverResponse: ServerResponse<Unit>? = null

        try {
            serverResponse = httpClient.execute(HttpRequest.Builder<Unit>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(user.authToken)
                    .setJsonBody("{\"query\": \"mutation { deleteBookmark(id:\\\"${bookmark.id}\\\") { __typename } }\" }")
                    .build())
        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Works like getBookmarks, but for highlights, and adds the decoration field to the selection.
     */
    override fun getHighlights(contentId: Long): ServerResponse<List<Highlight>>? {
        var serverResponse: ServerResponse<List<Highlight>>? = null

        try {
            serverResponse = httpClient.execute(HttpRequest.Builder<List<Highlight>>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(user.authToken)
                    .setJsonBody("{\"query\":\"query { highlights(contentId:$contentId) { id createdDate cfi pageInChapter snippet note decoration } }\"}")
                    .setResponseParser(EbookHighlightListParser())
                    .build())

        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Works like createEbookBookmark, and also sends highlight.decoration as its quoted enum name.
     * The reply's fields are read back through EbookHighlightParser.
     */
    override fun createEbookHighlight(contentId: Long, highlight: Highlight): ServerResponse<Highlight>? {
        var serverResponse: ServerResponse<Highlight>? = null

        try {
            serverResponse = httpClient.execute(HttpRequest.Builder<Highlight>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(user.authToken)
                    .setJsonBody("{\"query\": \"" +
                            "mutation { createHighlight(highlight: { contentId:$contentId, cfi:\\\"${highlight.cfi}\\\", note: \\\"${escapeStringForJson(highlight.note)}\\\", createdDate: \\\"${DateTime(highlight.timestamp).toStringRfc3339()}\\\", pageInChapter:${highlight.pageInChapterLabel},snippet: \\\"${escapeStringForJson(highlight.snippet)}\\\", decoration: \\\"${highlight.decoration.name}\\\"}) { id createdDate cfi pageInChapter snippet note decoration } }" +
                            "\"}")
                    .setResponseParser(EbookHighlightParser())
                    .build())
        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Targets an existing highlight by highlight.id instead of a content id. Every editable field
     * is resent, not just the changed ones. The selection uses inline fragments because the result
     * can be either a Highlight or an Error carrying a message. Both go to the same
     * EbookHighlightParser that create uses.
     */
    override fun updateEbookHighlight(highlight: Highlight): ServerResponse<Highlight>? {
        var serverResponse: ServerResponse<Highlight>? = null

        try {
            serverResponse = httpClient.execute(HttpRequest.Builder<Highlight>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(user.authToken)
                    .setJsonBody("{\"query\": \"" +
                            "mutation { updateHighlight(highlight: { id: \\\"${highlight.id}\\\", cfi:\\\"${highlight.cfi}\\\", note: \\\"${escapeStringForJson(highlight.note)}\\\", createdDate: \\\"${DateTime(highlight.timestamp).toStringRfc3339()}\\\", pageInChapter:${highlight.pageInChapterLabel},snippet: \\\"${escapeStringForJson(highlight.snippet)}\\\", decoration: \\\"${highlight.decoration.name}\\\"}) { __typename ... on Highlight { id createdDate cfi pageInChapter snippet note decoration } ... on Error { message } } }" +
                            "\"}")
                    .setResponseParser(EbookHighlightParser())
                    .build())
        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    /**
     * Mirrors deleteEbookBookmark for highlights: the id is quoted, no parser is set, and only
     * __typename is selected.
     */
    override fun deleteEbookHighlight(highlight: Highlight): ServerResponse<Unit>? {
        var serverResponse: ServerResponse<Unit>? = null

        try {
            serverResponse = httpClient.execute(HttpRequest.Builder<Unit>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("")
                    .setAuthToken(user.authToken)
                    .setJsonBody("{\"query\": \"mutation { deleteHighlight(id:\\\"${highlight.id}\\\") { __typename } }\" }")
                    .build())
        } catch (t: Throwable) {
            // no-op
        }

        return serverResponse
    }

    companion object {

        // Escapes text for a GraphQL string literal that is itself nested in a JSON string.
        private fun escapeStringForJson(str: String): String {
            // Walks the text one character at a time. A quote or backslash becomes three
            // backslashes followed by the character. Example: a quote is sent as \\\"; JSON
            // decoding turns that into \", which GraphQL reads as a plain quote.
            return try {
                // Collects the escaped output. It is returned only if the whole loop finishes.
                val sb = StringBuilder()
                var c: Char
                var i = 0
                val length = str.length
                // Characters not listed in the when below, form feed and other control characters
                // included, are copied unchanged.
                while (i < length) {
                    c = str[i]
                    when (c) {
                        '"', '\\' -> {
                            // These three backslash appends go before the quote or backslash: two
                            // of them survive JSON decoding as one GraphQL escape backslash, and
                            // the third escapes the character for JSON.
                            sb.append('\\')
                            sb.append('\\')
                            sb.append("\\")
                            sb.append(c)
                        }
                        '/' -> {
                            // A slash gets only one backslash. JSON decodes \/ back to /, and
                            // GraphQL needs no escape for a slash.
                            sb.append('\\')
                            sb.append(c)
                        }
                        '\n' -> sb.append("\\\\n")
                        '\r' -> sb.append("\\\\r")
                        '\t' -> sb.append("\\\\t")
                        '\b' -> sb.append("\\\\b")
                        else -> sb.append(c)
                    }
                    // Newline, carriage return, tab and backspace each become a backslash pair
                    // plus a letter. For example, a newline becomes \\n, which JSON turns into \n
                    // and GraphQL into a real newline.
                    ++i
                }
                // Example: the text a"b comes out as a, three backslashes, a quote, then b.
                sb.toString()
            } catch (t: Throwable) {
                // On any Throwable the unescaped input is returned, so the request is still built,
                // just with the raw text.
                str
            }
        }

    }

}
