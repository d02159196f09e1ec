/*
 * Value types describing a series search: audience, kind and sort choices plus criteria and paging
 * records.
 */
package o.com.soldavo.android.webservices.manager.graphql

class GraphQLModel {

    enum class Audience {
        ANY, ADULT, CHILDREN
    }

    enum class KindName {
        ALL, AUDIOBOOK, BINGEPASS, COMIC, EBOOK, MOVIE, MUSIC, TELEVISION
    }

    /**
     * Only audience and sort must be passed; the other fields default to manga, all kinds, page 1
     * of 25.
     */
    data class SearchSeriesCriteria(
        val audience: Audience,
        val isManga: Boolean = true,
        val kindName: KindName = KindName.ALL,
        val pagination: Pagination = Pagination(),
        val sort: SeriesSort
    )

    enum class SeriesSort {
        DEFAULT, A_Z, POPULARITY
    }

    data class Pagination(val page: Int = 1, val pageSize: Int = 25)
}
