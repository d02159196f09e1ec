package app.core

import com.braze.support.BrazeLogger.Priority.E
import com.braze.support.BrazeLogger.brazelog
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * A factory for HttpUrlConnections that applies a shared TLS socket factory,
 * created once when this object is initialized, to https connections.
 */
object TlsUrlConnectionFactory {

    /**
     * Stays uninitialized if the constructor in init throws.
     */
    private lateinit var socketFactory: TlsSocketFactory

    init {
        try {
            socketFactory = TlsSocketFactory()
        } catch (e: Exception) {
            brazelog(E, e) { "Exception initializing static TLS socket factory." }
        }
    }

    fun openConnection(url: URL): HttpURLConnection {
        val urlConnection = url.openConnection()
        if (url.protocol == "https") {
            try {
                (urlConnection as HttpsURLConnection).sslSocketFactory = socketFactory
            } catch (e: Exception) {
                // This also catches the error raised when socketFactory was never set, so the
                // connection is returned without the shared factory.
                brazelog(E, e) { "Exception setting TLS socket factory on url connection." }
            }
        }
        // Throws ClassCastException for URLs whose connection is not HTTP.
        return urlConnection as HttpURLConnection
    }

}
