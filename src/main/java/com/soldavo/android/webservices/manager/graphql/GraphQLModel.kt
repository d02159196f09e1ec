/*
 * Holds the value types for a series search. SearchSeriesCriteria combines an Audience, KindName,
 * SeriesSort and Pagination, and callers must supply audience and sort.
 */
package com.soldavo.android.webservices.manager.graphql

object GraphQLModel {

    enum class Audience {
        ANY, ADULT, CHILDREN
    }

    enum class KindName {
        ALL, AUDIOBOOK, BINGEPASS, COMIC, EBOOK, MOVIE, MUSIC, TELEVISION
    }

    /**
     * Defaults ask for page 1 with 25 items per page.
     */
    data class Pagination(
        val page: Int = 1,
        val pageSize: Int = 25
    )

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
}
