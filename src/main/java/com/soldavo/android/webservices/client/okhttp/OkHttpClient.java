/*
 * Sends an HttpRequest over OkHttp and turns the result into a WSAsyncTask.ServerResponse. The
 * public execute builds the headers. It then picks a client: the factory's disk-cached client for
 * cache-flagged GETs, a one-off client with the request's own timeouts, or the factory's plain
 * client. It sets the URL, method and body, then hands the call to the private execute. That
 * method arms a shared Timer that cancels the call at its deadline, runs the call, passes a
 * wrapped response to ResponseHandlerUtil and closes everything. Transport failures become status
 * 408 and any other failure becomes status 500.
 */
package com.soldavo.android.webservices.client.okhttp;

import android.os.Build;
import android.text.TextUtils;

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.sqlite.UserPreferencesDataStore;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.util.LocaleUtil;
import com.soldavo.android.webservices.HttpRequest;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.client.HttpClient;
import com.soldavo.android.webservices.client.util.ResponseHandlerUtil;
import com.soldavo.android.ws.client.WSPlatformConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

public class OkHttpClient implements HttpClient {

    /**
     * Sent as the Cache-Control request header on cacheable GETs, it lets the disk cache answer
     * with a response up to 30 minutes past its freshness lifetime; its string form is the header
     * value.
     */
    private static final CacheControl CACHE_CONTROL_30_MINUTES = new CacheControl.Builder().maxStale(30, TimeUnit.MINUTES).build();

    /**
     * One timer thread is shared by every instance and runs one NetworkTimeoutTask per call, so
     * deadline checks are queued here rather than on the calling thread.
     */
    private static final Timer STALE_REQUEST_TIMER = new Timer(OkHttpClient.class.getName() + ":Network_Monitor");

    private final String                  baseUrl;
    private final OkHttpClientFactory     factory;
    private final UserPreferencesDataStore userPreferences;

    private final JSONMapperUtil jsonMapperUtil;

    public OkHttpClient(String baseUrl) {
        this.baseUrl = baseUrl;

        // Both collaborators come from process-wide getInstance calls, so all instances share the
        // same OkHttp clients and disk cache.
        factory = OkHttpClientFactory.getInstance();
        userPreferences = FrameworkServiceFactory.getInstance().getUserPreferencesDataStore();

        this.jsonMapperUtil = new JSONMapperUtil();
    }

    public static void clearCache() {
        OkHttpClientFactory.getInstance().clearHttpCache();
    }

    /**
     * Never throws. An IOException, which includes a call cancelled by the timeout task, yields
     * status 408. Any other Throwable, such as a null form value in flatten or a parser error,
     * yields 500.
     */
    @Override
    public final <T> WSAsyncTask.ServerResponse<T> execute(HttpRequest<T> request) {
        WSAsyncTask.ServerResponse<T> response;
        try {
            String appName = request.getAppNameHeader();
            String userAgent = request.getUserAgent();

            Map<String, String> headers = new HashMap<>();

            // A value of -1 or lower means no active patron, so the header is skipped; 0 is still
            // sent.
            long patronId = FrameworkServiceFactory.getInstance().getActivePatronId();

            headers.put("User-Agent", userAgent);
            headers.put("ws-api", "2.1");
            headers.put("app", appName);
            headers.put("app-version", "4.40.4");
            headers.put("os", WSPlatformConstants.getAppName());
            headers.put("os-version", Build.VERSION.RELEASE);
            headers.put("hoopla-version", "4.40.4");
            headers.put("device-model", Build.MODEL);
            headers.put("device-version", Build.DEVICE);
            if (patronId > -1) {
                headers.put("patron-id", String.valueOf(patronId));
            }

            // Runs before the copy loop, so anything it puts into the map is sent with the other
            // headers.
            LocaleUtil.addLocaleHeader(headers);

            // addHeader appends rather than replaces, so a custom header from the request with the
            // same name as a default one is sent as a second value, not as an override.
            Request.Builder okRequestBuilder = new Request.Builder().addHeader("kids-mode", String.valueOf(userPreferences.isKidsModeEnabled()));
            for (String headerName : headers.keySet()) {
                okRequestBuilder.addHeader(headerName, headers.get(headerName));
            }
            // The bearer header is sent only when the request carries a non-empty token.
            if (!TextUtils.isEmpty(request.getAuthToken())) {
                okRequestBuilder.addHeader("Authorization", "Bearer " + request.getAuthToken());
            }

            Map<String, String> customHeaders = request.getHeaderParameters();
            if (customHeaders != null) {
                for (String headerName : customHeaders.keySet()) {
                    okRequestBuilder.addHeader(headerName, customHeaders.get(headerName));
                }
            }

            okhttp3.OkHttpClient okHttpClient;
            // The cached branch wins over a custom timeout: a cache-flagged GET always uses the
            // factory client with 15-second timeouts, though the timer below still uses the
            // request's timeout. header() replaces any Cache-Control value already added from
            // custom headers.
            if (request.isHttpCachedRequest() && Method.GET.equals(request.getMethod())) {
                String cacheControl = CACHE_CONTROL_30_MINUTES.toString();
                if (cacheControl.isEmpty()) {
                    okRequestBuilder.removeHeader("Cache-Control");
                } else {
                    okRequestBuilder.header("Cache-Control", cacheControl);
                }
                okHttpClient = factory.getCachedNetworkClient();
            } else if (request.getTimeout() > 0) {
                long timeout = request.getTimeout();
                okHttpClient = new okhttp3.OkHttpClient.Builder()
                        .readTimeout(timeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                        .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                        .build();
            } else {
                okHttpClient = factory.getNetworkClient();
            }

            // The relative URL is appended as is, so it must supply any separator the base URL
            // lacks.
            String url = baseUrl + request.getRelativeUrl();
            // Only POST and PUT carry a body built by getRequestBody; for other methods a
            // non-empty form map becomes the query string instead.
            if (Method.POST.equals(request.getMethod()) || Method.PUT.equals(request.getMethod())) {
                RequestBody postBody = getRequestBody(request);
                okRequestBuilder.url(url);
                if (Method.POST.equals(request.getMethod())) {
                    okRequestBuilder.method("POST", postBody);
                } else {
                    okRequestBuilder.method("PUT", postBody);
                }
            } else {
                if (request.getFormBody() != null && request.getFormBody().size() > 0) {
                    url += "?" + flatten(request.getFormBody());
                }
                okRequestBuilder.url(url);
                // Any method other than POST, PUT or GET is sent as DELETE with an empty body.
                if (Method.GET.equals(request.getMethod())) {
                    okRequestBuilder.method("GET", null);
                } else {
                    okRequestBuilder.method("DELETE", Util.EMPTY_REQUEST);
                }
            }

            Request okRequest = okRequestBuilder.build();
            Call okCall = okHttpClient.newCall(okRequest);

            response = execute(okCall, request);
        } catch (IOException e) {
            response = new WSAsyncTask.ServerResponse<>(408);
        } catch (Throwable t) {
            response = new WSAsyncTask.ServerResponse<>(500);
        }

        return response;
    }

    private <T> WSAsyncTask.ServerResponse<T> execute(Call okCall, HttpRequest<T> request) throws Throwable {
        // A new task per call, so cancelling it afterwards leaves other calls' deadlines
        // untouched.
        NetworkTimeoutTask timeoutTask = new NetworkTimeoutTask(okCall);

        Response okHttpResponse = null;
        try {
            // Cancels the call if it is still running once the timeout elapses
            STALE_REQUEST_TIMER.schedule(timeoutTask, request.getTimeout() > 0 ? request.getTimeout() : 15000);
            // The deadline defaults to 15000 ms, matching the factory clients' 15-second timeouts.
            // The task is only cancelled in finally, so reading and parsing the body in
            // handleHttpResponse also count toward it.
            okHttpResponse = okCall.execute();
            if (okHttpResponse == null) {
                return new WSAsyncTask.ServerResponse<>(500);
            }
            // The body is parsed here, before the finally block closes the response.
            return ResponseHandlerUtil.handleHttpResponse(request, new OkHttpResponse(okHttpResponse), jsonMapperUtil);
        } finally {
            if (okHttpResponse != null) {
                try {
                    okHttpResponse.close();
                } catch (Throwable ignore) {
                }
            }
            // Cancelling the task keeps it from later cancelling a finished call, and purge drops
            // cancelled tasks from the timer's queue so they do not pile up.
            timeoutTask.cancel();
            STALE_REQUEST_TIMER.purge();
        }
    }

    /**
     * Builds a query string from the map. Keys go in as they are, values are form-encoded in
     * UTF-8, and pairs are joined with & in map iteration order. For example {q: "a b"} gives
     * q=a+b. A null value makes URLEncoder throw, which execute reports as 500.
     */
    private static String flatten(Map<String, String> formBody) throws Throwable {
        StringBuilder sb = new StringBuilder();
        for (String key : formBody.keySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            String value = formBody.get(key);
            sb.append(URLEncoder.encode(value, "utf-8"));
        }
        return sb.toString();
    }

    public static void setupCache() {
    }

    /**
     * Chooses the body in a fixed order. A non-null form map comes first, and even an empty map
     * gives an empty form body. Next comes a non-empty JSON string, then raw content bytes, and
     * otherwise an empty octet-stream body.
     */
    private static <T> RequestBody getRequestBody(HttpRequest<T> request) {
        RequestBody postBody;
        if (request.getFormBody() != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            Map<String, String> map = request.getFormBody();
            for (String key : map.keySet()) {
                formBuilder.add(key, map.get(key));
            }
            postBody = formBuilder.build();
        } else if (!TextUtils.isEmpty(request.getJsonBody())) {
            MediaType type = MediaType.parse("application/json");
            String json = request.getJsonBody();
            Charset charset = StandardCharsets.UTF_8;
            // The constant has no charset parameter, so the fallback below always applies and the
            // body goes out as UTF-8 with type application/json; charset=utf-8.
            if (type != null) {
                charset = type.charset(null);
                // Fall back to UTF-8 when the media type declares no charset
                if (charset == null) {
                    charset = StandardCharsets.UTF_8;
                    type = MediaType.parse(type + "; charset=utf-8");
                }
            }
            postBody = RequestBody.create(type, json.getBytes(charset));
        } else {
            if (request.getContentBody() != null) {
                postBody = RequestBody.create(MediaType.parse("application/octet-stream"), request.getContentBody());
            } else {
                postBody = RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{});
            }
        }
        return postBody;
    }

    /**
     * Adapts an OkHttp Response to the HttpResponse interface read by ResponseHandlerUtil; it is
     * only usable until the private execute closes the response.
     */
    private static final class OkHttpResponse implements HttpResponse {

        private Response response;

        private OkHttpResponse(Response response) {
            this.response = response;
        }

        @Override
        public final int getResponseCode() {
            return response.code();
        }

        @Override
        public final String getResponse() throws Throwable {
            // Reads the body line by line and joins the lines without separators, so line breaks
            // are dropped; the reader decodes with the platform default charset.
            InputStream inputStream = response.body().source().inputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String input;
            while ((input = reader.readLine()) != null) {
                sb.append(input);
            }

            reader.close();
            inputStream.close();

            return sb.toString();
        }

        @Override
        public final String getResponseHeader(String headerName) throws Throwable {
            // Returns null when the header is absent; for a repeated header OkHttp gives the last
            // value.
            return response.header(headerName);
        }
    }

    /**
     * Cancels the one call it was created for. run swallows every Throwable because an exception
     * escaping a TimerTask would stop the shared timer thread for all later calls.
     */
    private static final class NetworkTimeoutTask extends TimerTask {

        private final Call call;

        private NetworkTimeoutTask(Call call) {
            this.call = call;
        }

        @Override
        public final void run() {
            try {
                call.cancel();
            } catch (Throwable ignore) {
            }
        }
    }
}
