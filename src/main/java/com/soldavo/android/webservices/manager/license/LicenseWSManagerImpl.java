/*
 * Builds authenticated GET requests for license keys, DASH auth tokens, DASH asset IDs and a
 * geolocation check, and sends each through the shared HttpClient. Every method reads the user's
 * auth token at call time rather than caching it. Three of the four methods parse the body with
 * StringParser. Any Throwable raised while building or executing a request is swallowed, so
 * callers get null instead of an exception and must check for it as well as for an error status.
 */
package com.soldavo.android.webservices.manager.license;

import com.soldavo.android.bean.User;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;
import com.soldavo.android.webservices.HttpRequest;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.client.HttpClient;
import com.soldavo.android.webservices.responseparser.StringParser;

public final class LicenseWSManagerImpl implements LicenseWSManager {
    private final HttpClient httpClient;
    private final User user;
    public LicenseWSManagerImpl(HttpClient httpClient, User user) {
        this.httpClient = httpClient;
        this.user = user;
    }
    public final ServerResponse<String> getLicenseKeys(Long circId) {
        ServerResponse serverResponse = null;
        try {
            // The {circId} placeholder is replaced with circId.toString(), so a null circId throws
            // NullPointerException before any request is sent; the catch below turns that into a
            // null return.
            serverResponse = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.GET).setRelativeUrl("/downloads/{circId}/key".replace("{circId}", circId.toString())).setAuthToken(this.user.getAuthToken()).setResponseParser(new StringParser()).build());
        }
        catch (Throwable t) {}
        return serverResponse;
    }

    /**
     * The path segments are ordered first argument, then third, then second; for example ("d1",
     * "a9", "u5") gives "/castlabs/upfront-auth-tokens/d1/u5/a9".
     */
    public final ServerResponse<String> getDASHAuthToken(final String deviceId, final String assetId, final String userId) {
        ServerResponse authToken = null;
        try {
            authToken = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.GET).setRelativeUrl("/castlabs/upfront-auth-tokens/" + deviceId + "/" + userId + "/" + assetId).setAuthToken(this.user.getAuthToken()).setResponseParser(new StringParser()).build());
        }
        catch (Throwable t) {}
        return authToken;
    }

    public final ServerResponse<String> getDASHAssetID(final String dashContentId) {
        ServerResponse dashAssetID = null;
        try {
            dashAssetID = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.GET).setRelativeUrl("/castlabs/asset-id/" + dashContentId).setAuthToken(this.user.getAuthToken()).setResponseParser(new StringParser()).build());
        }
        catch (Throwable t) {}
        return dashAssetID;
    }

    /**
     * circId is joined by string concatenation, so a null circId builds the path "/geo/null"
     * instead of throwing.
     */
    public final ServerResponse<Void> checkContentGeoLocation(final Long circId) {
        ServerResponse voidServerResponse = null;
        try {
            // No response parser is set, which matches the Void data type of the result.
            voidServerResponse = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.GET).setRelativeUrl("/geo/" + circId).setAuthToken(this.user.getAuthToken()).build());
        }
        catch (Throwable t) {}
        return voidServerResponse;
    }
}
