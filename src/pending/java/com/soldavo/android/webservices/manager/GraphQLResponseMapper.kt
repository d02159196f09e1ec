package o.com.soldavo.android.webservices.manager

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.SearchSuggestionSet
import com.soldavo.android.bean.Title

import o.com.soldavo.android.bean.graphql.v2.FilterLabels
import o.com.soldavo.android.webservices.JSONResponseParser
import o.com.soldavo.android.webservices.ServerResponse
import o.com.soldavo.android.webservices.kmm.KMMAdapterResponseToSubjectResult1
import o.kotlin.jvm.functions.Function1
import o.org.koin.core.Koin

/**
 * Parses GraphQL responses with the JSONResponseParser method chosen by [classId].
 */
class GraphQLResponseMapper(koin: Koin, private val classId: Int) : Function1<ServerResponse, Any?> {

    /**
     * Each id is tied to exactly one JSONResponseParser method. The cast in every branch must
     * agree with that method's return type: a non-null value of another type throws
     * ClassCastException, and null is returned as is.
     */
    override fun invoke(response :ServerResponse) : Any? {
        return when (classId) {
            // Ids 0 through 28 are listed. Any other value, negatives included, reaches the final
            // branch and yields a favorite series list.
            0 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToFilterLabels", "jsonToFilterLabels(Ljava/lang/String;)Lcom/soldavo/android/bean/graphql/v2/FilterLabels;", 0, 10)
                methodImpl.invoke(response.responseBody) as FilterLabels?
            }
            1 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToMarqueePromos", "jsonToMarqueePromos(Ljava/lang/String;)Ljava/util/List;", 0, 23)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            2 -> {
                val methodImpl = KMMAdapterResponseToSubjectResult1(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToBorrowedTitlesList", "jsonToBorrowedTitlesList(Ljava/lang/String;)Ljava/util/List;", 0, 24)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            3 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToHomeHistoryTitleListItems", "jsonToHomeHistoryTitleListItems(Ljava/lang/String;)Ljava/util/List;", 0, 14)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            4 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToFavoriteArtistList", "jsonToFavoriteArtistList(Ljava/lang/String;)Ljava/util/List;", 0, 6)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            5 -> {
                // Ids 5, 14, 19 and 21 all use jsonToGenericSearchTitleListItems. They differ only
                // in the trailing number passed to the adapter, so renumbering one must keep that
                // number with it.
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToGenericSearchTitleListItems", "jsonToGenericSearchTitleListItems(Ljava/lang/String;)Ljava/util/List;", 0, 16)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            6 -> {
                // The second string is a JVM method descriptor: one String parameter, with the
                // return type after the closing parenthesis. Here that type is Title, which
                // matches the cast below.
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToTitle", "jsonToTitle(Ljava/lang/String;)Lcom/soldavo/android/bean/Title;", 0, 0)
                methodImpl.invoke(response.responseBody) as Title?
            }
            7 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToPlayableContents", "jsonToPlayableContents(Ljava/lang/String;)Ljava/util/List;", 0, 2)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            8 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToPublisherSeriesListItemList", "jsonToPublisherSeriesListItemList(Ljava/lang/String;)Ljava/util/List;", 0, 10)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            9 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToHomeBorrowedTitleListItems", "jsonToHomeBorrowedTitleListItems(Ljava/lang/String;)Ljava/util/List;", 0, 12)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            10 -> {
                // Id 10 yields a list of audiobook bookmarks. Id 24 yields a single
                // AudiobookBookmark, so mixing them up fails at the cast.
                val methodImpl = KMMAdapterResponseToSubjectResult1(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToAudiobookBookmarks", "jsonToAudiobookBookmarks(Ljava/lang/String;)Ljava/util/List;", 0, 21)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            11 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToRecentFavoriteTitlesAndSeries", "jsonToRecentFavoriteTitlesAndSeries(Ljava/lang/String;)Ljava/util/List;", 0, 12)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            12 -> {
                // Id 12 yields a single Publisher, while id 8 yields that publisher's series list
                // items. Id 18 and id 23 form the same single-versus-list pair for imprints.
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToPublisher", "jsonToPublisher(Ljava/lang/String;)Lcom/soldavo/android/bean/Publisher;", 0, 6)
                methodImpl.invoke(response.responseBody) as Publisher?
            }
            13 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToPostPlay", "jsonToPostPlay(Ljava/lang/String;)Lcom/soldavo/android/bean/PostPlay;", 0, 5)
                methodImpl.invoke(response.responseBody) as PostPlay?
            }
            14 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToGenericSearchTitleListItems", "jsonToGenericSearchTitleListItems(Ljava/lang/String;)Ljava/util/List;", 0, 22)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            15 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToGenresList", "jsonToGenresList(Ljava/lang/String;)Ljava/util/List;", 0, 0)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            16 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToSearchSuggestionSet", "jsonToSearchSuggestionSet(Ljava/lang/String;)Lcom/soldavo/android/bean/SearchSuggestionSet;", 0, 20)
                // Ids 6, 12, 13, 16, 18 and 24 are the only ones that return a single object.
                // Every other id, and the fallback, returns a List.
                methodImpl.invoke(response.responseBody) as SearchSuggestionSet?
            }
            17 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToCuratedMangaSearchGenres", "jsonToCuratedMangaSearchGenres(Ljava/lang/String;)Ljava/util/List;", 0, 3)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            18 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToImprint", "jsonToImprint(Ljava/lang/String;)Lcom/soldavo/android/bean/Imprint;", 0, 7)
                methodImpl.invoke(response.responseBody) as Imprint?
            }
            19 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToGenericSearchTitleListItems", "jsonToGenericSearchTitleListItems(Ljava/lang/String;)Ljava/util/List;", 0, 15)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            20 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToPromoList", "jsonToPromoList(Ljava/lang/String;)Ljava/util/List;", 0, 22)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            21 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToGenericSearchTitleListItems", "jsonToGenericSearchTitleListItems(Ljava/lang/String;)Ljava/util/List;", 0, 13)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            22 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToSubjectChildrenList", "jsonToSubjectChildrenList(Ljava/lang/String;)Ljava/util/List;", 0, 27)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            23 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToImprintSeriesListItemList", "jsonToImprintSeriesListItemList(Ljava/lang/String;)Ljava/util/List;", 0, 8)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            24 -> {
                val methodImpl = KMMAdapterResponseToSubjectResult1(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToAudiobookBookmark", "jsonToAudiobookBookmark(Ljava/lang/String;)Lcom/soldavo/android/audio/AudiobookBookmark;", 0, 16)
                methodImpl.invoke(response.responseBody) as AudiobookBookmark?
            }
            25 -> {
                val methodImpl = GraphQLWebServiceImplGetTitle11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToSubjectList", "jsonToSubjectList(Ljava/lang/String;)Ljava/util/List;", 0, 28)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            26 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToSearchCollectionList", "jsonToSearchCollectionList(Ljava/lang/String;)Ljava/util/List;", 0, 21)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            27 -> {
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToCollectionList", "jsonToCollectionList(Ljava/lang/String;)Ljava/util/List;", 0, 1)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            28 -> {
                val methodImpl = KMMAdapterResponseToSubjectResult1(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToGenreSummaries", "jsonToGenreSummaries(Ljava/lang/String;)Ljava/util/List;", 0, 26)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
            else -> {
                // Unknown ids fall through to this list parser rather than failing here. A caller
                // that passes a wrong id gets a favorite series list, or a parse error from the
                // parser.
                val methodImpl = GraphQLWebServiceImplGetGenres11(1, JSONResponseParser, JSONResponseParser.javaClass, "jsonToFavoriteSeriesList", "jsonToFavoriteSeriesList(Ljava/lang/String;)Ljava/util/List;", 0, 7)
                methodImpl.invoke(response.responseBody) as List<*>?
            }
        }
    }
}
