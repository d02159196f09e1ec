/*
 * Describes a request for more titles as one of four Serializable variants. Each variant carries a
 * string resource id for its heading and the values that select its titles. Callers build a
 * variant through its public constructor, which fills in the fixed resource id.
 */
package com.soldavo.android.bean.leanback

import com.soldavo.android.R
import com.soldavo.android.bean.Kind
import java.io.Serializable
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.FavoritesFilter

/**
 * Being sealed, the variants can be matched exhaustively in a when expression; Java serialization
 * also needs their fields to be serializable.
 */
sealed class MoreTitlesSpec : Serializable {

    abstract val titleStringResourceId: Int

    // The resource id is part of the data, so it shows in equals, hashCode and toString.
    data class Popular private constructor(
            override val titleStringResourceId: Int,
            val kind: Kind,
            val audience: Audience
    ) : MoreTitlesSpec() {
        /**
         * The public constructor supplies top_label as the heading, and the primary constructor is
         * private.
         */
        constructor(kind: Kind, audience: Audience) : this(R.string.top_label, kind, audience)
    }

    data class Featured private constructor(
            override val titleStringResourceId: Int,
            val kind: Kind,
            val audience: Audience
    ) : MoreTitlesSpec() {
        constructor(kind: Kind, audience: Audience) : this(R.string.featured, kind, audience)
    }

    data class Favorites private constructor(
            override val titleStringResourceId: Int,
            val kindId: Long,
            val filters: FavoritesFilter
    ) : MoreTitlesSpec() {
        constructor(kindId: Long, filters: FavoritesFilter) :
                this(R.string.browse_favorite_titles_label, kindId, filters)
    }

    data class SearchResults private constructor(
            override val titleStringResourceId: Int,
            val kindId: Long,
            val query: String,
            val audience: Audience?
    ) : MoreTitlesSpec() {
        /**
         * Audience is nullable here, unlike in Popular and Featured, so a search can be built
         * without one.
         */
        constructor(kindId: Long, query: String, audience: Audience?) :
                this(R.string.search_results_label, kindId, query, audience)
    }
}
