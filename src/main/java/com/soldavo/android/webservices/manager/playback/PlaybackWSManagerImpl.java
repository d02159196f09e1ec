/*
 * Sends playback and bookmark requests through the shared HttpClient, each carrying the user's
 * auth token read at call time. Audio, reflowable and fixed ebook positions are all PUT to the
 * same /playback-positions/{circId} path and differ only in form fields, while getPosition reads
 * that path back. Session keep-alive runs maintainSession, then saveSession, then checkSession,
 * which posts the stored device ID and whose PlaybackPosition result is narrowed to its seconds.
 * Failures inside each request are caught as Throwable and become a null return, so callers must
 * handle null as well as an error status.
 */
package com.soldavo.android.webservices.manager.playback;

import com.soldavo.android.bean.PlaybackPosition;
import com.soldavo.android.bean.PlaybackRecord;
import com.soldavo.android.bean.User;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;
import com.soldavo.android.webservices.HttpRequest;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.client.HttpClient;
import com.soldavo.android.webservices.responseparser.AudioBookmarksParser;
import com.soldavo.android.webservices.responseparser.PlaybackPositionParser;

import java.util.HashMap;
import java.util.List;

public final class PlaybackWSManagerImpl implements PlaybackWSManager {
    private final HttpClient httpClient;
    private final User user;
    /**
     * Sent as the "deviceId" form field on every session check.
     */
    private final String deviceId;
    public PlaybackWSManagerImpl(HttpClient httpClient, User user, String deviceId) {
        this.httpClient = httpClient;
        this.user = user;
        this.deviceId = deviceId;
    }
    /**
     * PUTs a single "seconds" field to the shared position path.
     */
    public final ServerResponse<Void> setPosition(String circId, int seconds) {
        ServerResponse serverResponse = null;
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("seconds", String.valueOf(seconds));
            serverResponse = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.PUT).setRelativeUrl("/playback-positions/" + circId).setFormBody(hashMap).setAuthToken(this.user.getAuthToken()).build());
        }
        catch (Throwable t) {}
        return serverResponse;
    }

    public final ServerResponse<Void> setReflowableEbookPosition(String circId, String position, int percentComplete) {
        ServerResponse serverResponse = null;
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // The position string is put in the form as given; the server receives it unparsed by
            // this method.
            hashMap.put("position", position);
            hashMap.put("percentComplete", String.valueOf(percentComplete));
            serverResponse = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.PUT).setRelativeUrl("/playback-positions/" + circId).setFormBody(hashMap).setAuthToken(this.user.getAuthToken()).build());
        }
        catch (Throwable t) {}
        return serverResponse;
    }

    /**
     * The second argument is sent under the "seconds" key alongside "percentComplete", on the same
     * path as audio positions.
     */
    public final ServerResponse<Void> setFixedEbookPosition(String circId, int seconds, int percentComplete) {
        ServerResponse serverResponse = null;
        try {
            // The capacity of 1 is only a sizing hint; the map grows to hold both fields.
            HashMap<String, String> hashMap = new HashMap<String, String>(1);
            hashMap.put("seconds", String.valueOf(seconds));
            hashMap.put("percentComplete", String.valueOf(percentComplete));
            serverResponse = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.PUT).setRelativeUrl("/playback-positions/" + circId).setFormBody(hashMap).setAuthToken(this.user.getAuthToken()).build());
        }
        catch (Throwable t) {}
        return serverResponse;
    }

    public final ServerResponse<PlaybackPosition> getPosition(String circId) {
        ServerResponse serverResponse = null;
        try {
            // Reads back whatever the position setters stored, parsed into a PlaybackPosition.
            serverResponse = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.GET).setRelativeUrl("/playback-positions/" + circId).setAuthToken(this.user.getAuthToken()).setResponseParser(new PlaybackPositionParser()).build());
        }
        catch (Throwable t) {}
        return serverResponse;
    }

    public final ServerResponse<Void> addPlay(PlaybackRecord record) {
        ServerResponse serverResponse = null;

        try {
            HashMap<String, String> map = new HashMap<>(17);
            // circId and timestamp are converted with toString, so a null in either throws, the
            // request is skipped and null is returned.
            map.put("circId", record.getCircId().toString());
            map.put("source", record.getSource());
            map.put("timestamp", record.getTimestamp().toString());

            // segmentId is sent only when present and not -1; a record with segmentId -1 posts
            // just circId, source and timestamp.
            if (record.getSegmentId() != null && record.getSegmentId() != -1L) {
                map.put("segmentId", record.getSegmentId().toString());
            }

            // The record supplies a user-agent postfix that is added to this request only.
            serverResponse = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.POST).setRelativeUrl("/plays/record").setFormBody(map).setAuthToken(this.user.getAuthToken()).setUserAgentPostfix(record.getUserAgentPostfix()).build());
        } catch (Throwable t) {
        }

        return serverResponse;
    }

    public final ServerResponse<List<Integer>> getAudioBookmarks(String circId) {
        ServerResponse serverResponse = null;
        try {
            serverResponse = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.GET).setRelativeUrl("/bookmarks/" + circId).setAuthToken(this.user.getAuthToken()).setResponseParser(new AudioBookmarksParser()).build());
        }
        catch (Throwable t) {}
        return serverResponse;
    }

    public final ServerResponse<List<Integer>> modifyAudioBookmark(String circId, int seconds, boolean delete) {
        ServerResponse serverResponse = null;
        try {
            // Auth token and parser are shared by both branches; method, path and body are set per
            // branch before building.
            HttpRequest.Builder builder = new HttpRequest.Builder<>().setAuthToken(this.user.getAuthToken()).setResponseParser(new AudioBookmarksParser());
            if (delete) {
                // Delete puts the position in the path with no body; circId "42" and seconds 90
                // give DELETE "/bookmarks/42/90".
                builder.setMethod(Method.DELETE).setRelativeUrl("/bookmarks/" + circId + "/" + seconds);
            }
            else {
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("seconds", String.valueOf(seconds));
                // Add sends the position as a form field instead, so the path stays
                // "/bookmarks/{circId}"; both branches parse the reply into the bookmark list.
                builder.setMethod(Method.PUT).setRelativeUrl("/bookmarks/" + circId).setFormBody(hashMap);
            }
            serverResponse = this.httpClient.execute(builder.build());
        }
        catch (Throwable t) {}
        return serverResponse;
    }

    public final ServerResponse<Integer> maintainSession(final Long circId, final int seconds) {
        // A seconds value of 0 becomes -1 so checkSession omits the field; for example
        // maintainSession(id, 0) calls saveSession(id, -1, false), while 120 passes through
        // unchanged.
        return this.saveSession(circId, (seconds == 0) ? -1 : seconds, false);
    }

    public final ServerResponse<PlaybackPosition> checkSession(Long circId, int seconds, boolean takeOverSession) {
        ServerResponse serverResponse = null;
        try {
            // The capacity of 7 is a sizing hint for the three to four fields put below.
            HashMap<String, String> map = new HashMap<>(7);
            map.put("deviceId", this.deviceId);
            map.put("takeOverSession", String.valueOf(takeOverSession));
            // The timeout is always sent as the fixed string "30".
            map.put("timeout", "30");

            // A value of 0 is still sent when checkSession is called directly; only negative
            // values are dropped.
            if (seconds >= 0) {
                map.put("seconds", String.valueOf(seconds));
            }

            serverResponse = this.httpClient.execute(new HttpRequest.Builder<>().setMethod(Method.POST).setRelativeUrl("/sessions/" + circId).setFormBody(map).setAuthToken(this.user.getAuthToken()).setResponseParser(new PlaybackPositionParser()).build());
        } catch (Throwable t) {
        }

        return serverResponse;
    }

    /**
     * Calls checkSession with takeOverSession false and copies the status code, error message and
     * version-error flag into a new Integer-typed response.
     */
    private ServerResponse<Integer> saveSession(final Long circId, final int seconds, final boolean takeOverSession) {
        ServerResponse<Integer> serverResponse = null;
        try {
            final ServerResponse<PlaybackPosition> session = this.checkSession(circId, seconds, false);
            if (session != null) {
                serverResponse = new ServerResponse<Integer>(session.getStatusCode());
                serverResponse.setErrorMessage(session.getErrorMessage());
                serverResponse.setVersionError(session.isVersionError());
                // The data stays null when the session reply has no PlaybackPosition; otherwise it
                // is that position's seconds.
                if (session.getData() != null) {
                    serverResponse.setData(session.getData().seconds);
                }
            }
            else {
                // A null session reply from checkSession is passed on as null.
                serverResponse = null;
            }
        }
        catch (Throwable t) {}
        return serverResponse;
    }
}
