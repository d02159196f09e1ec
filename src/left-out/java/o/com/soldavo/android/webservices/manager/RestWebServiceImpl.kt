/*
 * Holds a nullable `ConstructorConstructor$8` and an HttpUrlConnectionClient as plain JVM fields,
 * with no behavior.
 */
package o.com.soldavo.android.webservices.manager

import com.google.gson.internal.`ConstructorConstructor$8`
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

class RestWebServiceImpl(
    @JvmField val urlProvider: `ConstructorConstructor$8`?,
    @JvmField val httpClient: HttpUrlConnectionClient
)
