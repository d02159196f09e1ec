/*
 * Lazily builds one pair of OkHttp clients for the whole process, both with 15-second connect,
 * read and write timeouts, one of them also with a disk cache. OkHttpClient takes its shared
 * clients from here and reaches clearHttpCache through its static clearCache.
 */
package com.soldavo.android.webservices.client.okhttp;

import android.content.Context;

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;

public final class OkHttpClientFactory {

    private static OkHttpClientFactory instance;

    private okhttp3.OkHttpClient cachedNetworkClient;
    private okhttp3.OkHttpClient networkClient;

    /**
     * Needs the framework service factory to already supply a Context, since the cache directory
     * comes from it.
     */
    private OkHttpClientFactory() {
        Context           context = FrameworkServiceFactory.getInstance().getContext();
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS);
        networkClient = builder.build();
        // networkClient is built before the cache is added, so only cachedNetworkClient stores
        // responses. It keeps them in an http folder under the app cache directory, limited to 10
        // * 1024 * 1024 = 10,485,760 bytes.
        cachedNetworkClient = builder.cache(new Cache(new File(context.getCacheDir(), "http"), 10L * 1024 * 1024)).build();
    }

    public static OkHttpClientFactory getInstance() {
        if (instance == null) {
            instance = new OkHttpClientFactory();
        }
        return instance;
    }

    public final okhttp3.OkHttpClient getNetworkClient() {
        return networkClient;
    }

    public final okhttp3.OkHttpClient getCachedNetworkClient() {
        return cachedNetworkClient;
    }

    /**
     * Failures while evicting, such as an IOException from the cache, are ignored, so clearing is
     * best effort.
     */
    public final void clearHttpCache() {
        try {
            cachedNetworkClient.cache().evictAll();
        } catch (Throwable ignore) {

        }
    }
}
