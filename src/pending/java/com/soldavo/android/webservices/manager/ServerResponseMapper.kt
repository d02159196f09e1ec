package o.com.soldavo.android.webservices.manager

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage

import o.com.soldavo.android.webservices.JSONResponseParser
import o.com.soldavo.android.webservices.ServerResponse
import o.kotlin.jvm.functions.Function1
import o.okhttp3.internal.cache.CacheStrategy

// Hands a holds ServerResponse to CacheStrategy together with the parser that classId selects.
class ServerResponseMapper(
    private val strategy: CacheStrategy,
    private val classId: Int
) : Function1<ServerResponse, Any?> {

    /**
     * This classId and the parse id passed on are different numberings. 0 here runs parse 14, 1
     * runs parse 6, and any value above 7 runs parse 13.
     */
    override fun invoke(p1: ServerResponse) = when(classId) {
        0 -> {
            // Only the last argument decides which parse runs; the name and signature strings do
            // not. A non-null result of another type makes the cast throw ClassCastException.
            CacheStrategy.`handleResponse$1`(p1, JsonResponseParseFunction(1, JSONResponseParser,
                    JSONResponseParser::class.java, "jsonToHoldRecord",
                    "jsonToHoldRecord(Ljava/lang/String;)Lcom/soldavo/android/bean/HoldRecord;", 0,
                    14)) as HoldRecord?
        }
        1 -> {
            CacheStrategy.`handleResponse$1`(p1, JsonResponseParseFunction(1, JSONResponseParser,
                    JSONResponseParser::class.java, "jsonToHoldRecord",
                    "jsonToHoldRecord(Ljava/lang/String;)Lcom/soldavo/android/bean/HoldRecord;", 0,
                    6)) as HoldRecord?
        }
        2 -> {
            // Parses 12 and 10 both run jsonToHoldListItemList, so branches 2 and 7 produce the
            // same kind of list.
            CacheStrategy.`handleResponse$1`(p1, JsonResponseParseFunction(1, JSONResponseParser,
                    JSONResponseParser::class.java, "jsonToHoldListItemList",
                    "jsonToHoldListItemList(Ljava/lang/String;)Ljava/util/List;", 0,
                    12)) as List<*>?
        }
        3 -> {
            // Parse 8 reads currentHoldsMessage and remainingHoldsMessage straight from the body,
            // each "" when absent.
            CacheStrategy.`handleResponse$1`(p1, JsonResponseParseFunction(1, JSONResponseParser,
                    JSONResponseParser::class.java, "jsonToPatronHoldsStatusMessage",
                    "jsonToPatronHoldsStatusMessage(Ljava/lang/String;)Lcom/soldavo/android/bean/PatronHoldsStatusMessage;",
                    0, 8)) as PatronHoldsStatusMessage?
        }
        4 -> {
            CacheStrategy.`handleResponse$1`(p1, JsonResponseParseFunction(1, JSONResponseParser,
                    JSONResponseParser::class.java, "jsonToHoldRecord",
                    "jsonToHoldRecord(Ljava/lang/String;)Lcom/soldavo/android/bean/HoldRecord;", 0,
                    7)) as HoldRecord?
        }
        5 -> {
            CacheStrategy.`handleResponse$1`(p1, JsonResponseParseFunction(1, JSONResponseParser,
                    JSONResponseParser::class.java, "jsonToHoldRecord",
                    "jsonToHoldRecord(Ljava/lang/String;)Lcom/soldavo/android/bean/HoldRecord;", 0,
                    9)) as HoldRecord?
        }
        6 -> {
            CacheStrategy.`handleResponse$1`(p1, JsonResponseParseFunction(1, JSONResponseParser,
                    JSONResponseParser::class.java, "jsonToHoldRecord",
                    "jsonToHoldRecord(Ljava/lang/String;)Lcom/soldavo/android/bean/HoldRecord;", 0,
                    11)) as HoldRecord?
        }
        7 -> {
            CacheStrategy.`handleResponse$1`(p1, JsonResponseParseFunction(1, JSONResponseParser,
                    JSONResponseParser::class.java, "jsonToHoldListItemList",
                    "jsonToHoldListItemList(Ljava/lang/String;)Ljava/util/List;", 0,
                    10)) as List<*>?
        }
        else -> {
            // Parse 13 reads currentTitleRequestMessage and remainingTitleRequestsMessage, each ""
            // when absent.
            CacheStrategy.`handleResponse$1`(p1, JsonResponseParseFunction(1, JSONResponseParser,
                    JSONResponseParser::class.java, "jsonToPatronTitleRequestsStatusMessage",
                    "jsonToPatronTitleRequestsStatusMessage(Ljava/lang/String;)Lcom/soldavo/android/bean/PatronTitleRequestsStatusMessage;",
                    0, 13)) as PatronTitleRequestsStatusMessage?
        }
    }
}
