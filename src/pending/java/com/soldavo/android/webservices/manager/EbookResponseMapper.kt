package o.com.soldavo.android.webservices.manager

import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight

import o.com.soldavo.android.webservices.JSONResponseParser
import o.com.soldavo.android.webservices.ServerResponse
import o.com.soldavo.android.webservices.kmm.KMMAdapterResponseToSubjectResult1
import o.kotlin.jvm.functions.Function1
import o.org.koin.core.Koin

/**
 * Parses ebook related responses (highlights, bookmarks, series); [classId] selects the parser.
 */
class EbookResponseMapper(val koin: Koin, private val classId: Int) : Function1<ServerResponse, Any?> {

    /**
     * A new method reference is built on every call. Each branch casts its parsed result, so a
     * non-null value of another type throws ClassCastException, while null passes through.
     */
    override fun invoke(response :ServerResponse) : Any? {
        return when (classId) {
            0 -> {
                val methodImpl = KMMAdapterResponseToSubjectResult1(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToHighlight", "jsonToHighlight(Ljava/lang/String;)Lcom/soldavo/android/ui/ebook/presenter/reflowable/Highlight;", 0, 15)
                methodImpl.invoke(response.responseBody) as Highlight?
            }
            // Only this id yields series list items. The other list ids, 2 and 4, yield bookmarks
            // and highlights.
            1 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToSearchSeriesListItemList", "jsonToSearchSeriesListItemList(Ljava/lang/String;)Ljava/util/List;", 0, 4)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            2 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToEbookBookmarks", "jsonToEbookBookmarks(Ljava/lang/String;)Ljava/util/List;", 0, 3)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            // Id 3 yields one Bookmark and id 2 a list of them. Swapping the ids makes the cast
            // fail at runtime.
            3 -> {
                val methodImpl = KMMAdapterResponseToSubjectResult1(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToEbookBookmark", "jsonToEbookBookmark(Ljava/lang/String;)Lcom/soldavo/android/ui/ebook/presenter/reflowable/Bookmark;", 0, 14)
                methodImpl.invoke(response.responseBody) as Bookmark?
            }
            4 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToHighlights", "jsonToHighlights(Ljava/lang/String;)Ljava/util/List;", 0, 4)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            else -> {
                // Any id outside 0..4 parses a single Highlight, the same result shape as id 0,
                // through a different adapter class.
                val methodImpl = GraphQLWebServiceImplSearch11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToHighlight", "jsonToHighlight(Ljava/lang/String;)Lcom/soldavo/android/ui/ebook/presenter/reflowable/Highlight;", 0, 5)
                methodImpl.invoke(response.responseBody) as Highlight?
            }
        }
    }
}
