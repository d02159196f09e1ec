/*
 * Turns a raw response object into the value of JSONResponseParser.jsonToGenericString applied to
 * its responseBody; the argument must be a ServerResponse, or the cast throws ClassCastException
 * before any parsing.
 */
package o.com.soldavo.android.webservices.manager

import o.com.soldavo.android.webservices.JSONResponseParser
import o.com.soldavo.android.webservices.ServerResponse
import kotlin.jvm.functions.Function1
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy

// Parses the body of a server response into a generic string
class LicenseWebServiceImplLambda0(val strategy: CacheStrategy, val classId: Int) : Function1<Any, Any?> {
    override fun invoke(serverResponse: Any): Any? {
        // Every classId takes the same parse, including values other than 0 and 1.
        return when (this.classId) {
            0 -> (JSONResponseParser::jsonToGenericString)((serverResponse as ServerResponse).responseBody)
            1 -> (JSONResponseParser::jsonToGenericString)((serverResponse as ServerResponse).responseBody)
            else -> (JSONResponseParser::jsonToGenericString)((serverResponse as ServerResponse).responseBody)
        }
    }
}
