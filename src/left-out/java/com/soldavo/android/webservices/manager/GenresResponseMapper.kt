/*
 * Turns a raw server response into a typed result by pairing a numeric class id with a matching
 * GenresParser. The owning GraphQLWebServiceImpl is held only to reach its handleResponse, which
 * feeds the response body to the parser. The mapper then casts the parser's result to the type
 * fixed for that id. An instance is a one-argument function, so it can be passed wherever a
 * function of type (Any?) -> Any? is expected. The class id is fixed at construction, so a given
 * instance always performs the same parse and cast.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.graphql.AIMLTitlesData
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.webservices.ServerResponse

// Maps a server response to the result type selected by classId.
class GenresResponseMapper(
        private val impl: GraphQLWebServiceImpl,
        private val classId: Int): Function1<Any?, Any?> {

    /**
     * Every branch runs the same three steps in order. It casts value to ServerResponse, and
     * anything else throws ClassCastException before parsing starts. It then calls handleResponse
     * with a GenresParser built from the same index, and finally casts the result. For ids 0 to 28
     * the parser index equals classId; for example, classId 7 builds GenresParser(7) and expects a
     * List. A failed result cast throws, and because every target type is non-null, a null parse
     * result also throws instead of being returned.
     */
    override fun invoke(value: Any?) = when (classId) {
        0 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(0)
            ) as List<*>
        }

        // Ids 1 and 4 both expect a single AudiobookBookmark, each through its own parser index.
        1 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(1)
            ) as AudiobookBookmark
        }

        // Id 2 expects a reflowable ebook Bookmark, not the audiobook kind used by ids 1 and 4.
        2 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(2)
            ) as Bookmark
        }

        3 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(3)
            ) as Highlight
        }

        4 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(4)
            ) as AudiobookBookmark
        }

        // This is the only branch that returns AIMLTitlesData.
        5 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(5)
            ) as AIMLTitlesData
        }

        // Ids 6 through 15 all expect a List, and so do most later ids; List<*> only checks the
        // outer type, so the element types are never verified here.
        6 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(6)
            ) as List<*>
        }

        7 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(7)
            ) as List<*>
        }

        8 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(8)
            ) as List<*>
        }

        9 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(9)
            ) as List<*>
        }

        10 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(10)
            ) as List<*>
        }

        11 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(11)
            ) as List<*>
        }

        12 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(12)
            ) as List<*>
        }

        13 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(13)
            ) as List<*>
        }

        14 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(14)
            ) as List<*>
        }

        15 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(15)
            ) as List<*>
        }

        // Id 16 expects a single CircRecord rather than a list.
        16 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(16)
            ) as CircRecord
        }

        17 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(17)
            ) as List<*>
        }

        18 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(18)
            ) as List<*>
        }

        // Id 19 expects an Int, and the cast unboxes the parser's result, so a missing or non-Int
        // value throws at this point.
        19 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(19)
            ) as Int
        }

        20 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(20)
            ) as List<*>
        }

        21 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(21)
            ) as List<*>
        }

        22 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(22)
            ) as List<*>
        }

        23 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(23)
            ) as List<*>
        }

        24 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(24)
            ) as List<*>
        }

        25 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(25)
            ) as List<*>
        }

        26 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(26)
            ) as List<*>
        }

        // Id 27 is the only one that expects FilterLabels.
        27 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(27)
            ) as FilterLabels
        }

        28 -> {
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(28)
            ) as List<*>
        }

        else -> {
            // Any classId not matched above, such as 29, 30 or -1, falls through to
            // GenresParser(29) and a List cast; ids outside the range are never rejected, only
            // routed to this last parser.
            impl.handleResponse(
                    response = value as ServerResponse,
                    parser = GenresParser(29)
            ) as List<*>
        }
    }
}
