/*
 * Wraps a GraphQLWebServiceImpl as a one-argument function over ServerResponse. On each call it
 * builds a GetLanguagesResponseParser indexed by the fixed classId, passes it with the response to
 * impl.handleResponse, and casts the result to the type that branch expects. Because the class
 * extends Lambda with arity 1 and also implements the function type, an instance can go wherever a
 * (ServerResponse) -> Any? is wanted. classId is set once at construction, so an instance takes
 * the same branch on every call.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.bean.graphql.LibraryHoldsInfo
import com.soldavo.android.bean.graphql.LibraryLendingInfo
import com.soldavo.android.bean.graphql.PatronLibrarySettings
import com.soldavo.android.bean.graphql.RecommendedTitlesData
import com.soldavo.android.webservices.ServerResponse
import kotlin.jvm.internal.Lambda

// classId picks the parser handed to handleResponse; ids without their own branch use parser 29
class GetLanguagesResponseHandler(
        private val impl: GraphQLWebServiceImpl,
        private val classId: Int
) : Lambda<Any?>(1), (ServerResponse) -> Any? {
    /**
     * Each result goes through a nullable as-cast, so a null from handleResponse comes back as
     * null. A non-null result of a different type throws ClassCastException. The List<*> and
     * Map<*, *> casts check only the container, not its elements.
     */
    override operator fun invoke(response: ServerResponse): Any? {
        when (classId) {
            // In branches 0 through 28 the parser index equals classId. For example, classId 22
            // builds GetLanguagesResponseParser(22) and expects a Publisher.
            0 -> { return impl.handleResponse(response, GetLanguagesResponseParser(0)) as List<*>? }
            1 -> { return impl.handleResponse(response, GetLanguagesResponseParser(1)) as List<*>? }
            2 -> { return impl.handleResponse(response, GetLanguagesResponseParser(2)) as List<*>? }
            // Branch 3 is the only one cast to RecommendedTitlesData?.
            3 -> { return impl.handleResponse(response, GetLanguagesResponseParser(3)) as RecommendedTitlesData? }
            4 -> { return impl.handleResponse(response, GetLanguagesResponseParser(4)) as List<*>? }
            5 -> { return impl.handleResponse(response, GetLanguagesResponseParser(5)) as List<*>? }
            6 -> { return impl.handleResponse(response, GetLanguagesResponseParser(6)) as List<*>? }
            7 -> { return impl.handleResponse(response, GetLanguagesResponseParser(7)) as List<*>? }
            8 -> { return impl.handleResponse(response, GetLanguagesResponseParser(8)) as List<*>? }
            9 -> { return impl.handleResponse(response, GetLanguagesResponseParser(9)) as List<*>? }
            10 -> { return impl.handleResponse(response, GetLanguagesResponseParser(10)) as List<*>? }
            11 -> { return impl.handleResponse(response, GetLanguagesResponseParser(11)) as List<*>? }
            // Branch 12 is the only branch expecting a String? rather than a list or bean.
            12 -> { return impl.handleResponse(response, GetLanguagesResponseParser(12)) as String? }
            13 -> { return impl.handleResponse(response, GetLanguagesResponseParser(13)) as LibraryHoldsInfo? }
            14 -> { return impl.handleResponse(response, GetLanguagesResponseParser(14)) as LibraryLendingInfo? }
            15 -> { return impl.handleResponse(response, GetLanguagesResponseParser(15)) as PatronLibrarySettings? }
            16 -> { return impl.handleResponse(response, GetLanguagesResponseParser(16)) as SplashConfig? }
            // Branch 17 is the only branch expecting a map.
            17 -> { return impl.handleResponse(response, GetLanguagesResponseParser(17)) as Map<*, *>? }
            18 -> { return impl.handleResponse(response, GetLanguagesResponseParser(18)) as List<*>? }
            19 -> { return impl.handleResponse(response, GetLanguagesResponseParser(19)) as List<*>? }
            20 -> { return impl.handleResponse(response, GetLanguagesResponseParser(20)) as List<*>? }
            // Branches 21 to 23 each expect a single bean (PostPlay, Publisher, Imprint) rather
            // than a collection.
            21 -> { return impl.handleResponse(response, GetLanguagesResponseParser(21)) as PostPlay? }
            22 -> { return impl.handleResponse(response, GetLanguagesResponseParser(22)) as Publisher? }
            23 -> { return impl.handleResponse(response, GetLanguagesResponseParser(23)) as Imprint? }
            24 -> { return impl.handleResponse(response, GetLanguagesResponseParser(24)) as List<*>? }
            25 -> { return impl.handleResponse(response, GetLanguagesResponseParser(25)) as List<*>? }
            26 -> { return impl.handleResponse(response, GetLanguagesResponseParser(26)) as List<*>? }
            27 -> { return impl.handleResponse(response, GetLanguagesResponseParser(27)) as List<*>? }
            28 -> { return impl.handleResponse(response, GetLanguagesResponseParser(28)) as List<*>? }
            else -> { return impl.handleResponse(response, GetLanguagesResponseParser(29)) as List<*>? }
        }
    }
}
