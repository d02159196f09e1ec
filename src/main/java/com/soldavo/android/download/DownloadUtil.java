/*
 * Two download helpers: one adds up remote file sizes from the lengths reported by HTTP GET
 * connections, and one fetches an e-book's or comic's license key and writes it beside the content
 * as mediaKey.key.
 */
package com.soldavo.android.download;

import android.os.Build;
import android.text.TextUtils;

import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class DownloadUtil {
    // Returns a sum of all sizes
    public static Long fetchSizeFor(final String... urls) {
        // A URL whose size cannot be read adds -1, so 100 bytes plus one failing URL sums to 99.
        // No URLs gives 0.
        Long fileSize = 0L;
        for (String url : urls) {
            fileSize = fileSize + fetchSizeFor(url);
        }
        return fileSize;
    }

    /**
     * Only e-book and comic kinds are accepted. The response must be a 200 with a non-empty body,
     * otherwise the server's message is thrown as a DownloadException when present, else a bare
     * Exception.
     */
    public static void downloadLicenseKeysForZippedContent(final Content content, final String downloadLocation) throws Throwable {
        if (!KindName.EBOOK.equals(content.getKindName()) && !KindName.COMIC.equals(content.getKindName())) {
            throw new Exception("Invalid zipped content kind: " + content.getKindName().name());
        }

        WSAsyncTask.ServerResponse<String> response = FrameworkServiceFactory.getInstance().getLicenseWsManager().getLicenseKeys(content.getCircRecord().circId);
        if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK || TextUtils.isEmpty(response.getData())) {
            if (response != null && !TextUtils.isEmpty(response.getErrorMessage())) {
                throw new DownloadException(response.getErrorMessage());
            } else {
                throw new Exception();
            }
        }

        JSONObject jsonObject = new JSONObject(response.getData());

        String mediaKey = content.mediaKey;
        // The body is a JSON object keyed by media key; getString throws a JSONException when this
        // content's key is absent.
        String licence = jsonObject.getString(mediaKey);
        File file = new File(downloadLocation, mediaKey + ".key");
        // Creates the download folder first so the key can be written before anything else exists
        // there.
        file.getParentFile().mkdirs();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(licence.getBytes());
        fileOutputStream.close();
    }

    private static Long fetchSizeFor(final String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // getContentLengthLong, available from API level N, handles lengths beyond the int
            // range; both calls return -1 when the length is unknown.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? conn.getContentLengthLong() : (long) conn.getContentLength();
        } catch (Throwable t) {
            // no need
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable t) {
                // no need to do anything here
            }
        }
        // Reached after any failure to connect or read the length, so callers see -1.
        return -1L;
    }
}
