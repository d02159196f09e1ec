/*
 * Hands out OkHttp-backed HttpClient instances per base URL and forwards cache clearing to their
 * shared cache.
 */
package com.soldavo.android.webservices.client;

import com.soldavo.android.webservices.client.okhttp.OkHttpClient;

public final class HttpClientService {

    public static HttpClient newHttpClient(String baseUrl) {
        return new OkHttpClient(baseUrl);
    }
    
    public static void clearCache() {
        OkHttpClient.clearCache();
    }

}
