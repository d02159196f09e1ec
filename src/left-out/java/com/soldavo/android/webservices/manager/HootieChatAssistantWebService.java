/*
 * Sends four GraphQL operations to one endpoint, hootieBaseUrl, through the shared
 * HttpUrlConnectionClient, and hands back whatever GenericResponse the client returns. Each method
 * takes the same path: it builds a criteria object from its input, plus the device ID read from
 * App.instance for the session and prompt calls. It pairs that with query text and an operation
 * name in a HootieQueryBuilder.QueryWrapper, serializes the wrapper with the static
 * HootieQueryBuilder.gson, and POSTs the JSON with defaultHeaders. Any Throwable raised inside the
 * try is swallowed and replaced by a new ErrorResponse, so callers never see an exception from
 * that part. Nothing here enforces a call order between the methods, and no field changes after
 * construction.
 */
package com.soldavo.android.webservices.manager;

import com.google.gson.Gson;
import com.soldavo.android.app.App;
import com.soldavo.android.webservices.ErrorResponse;
import com.soldavo.android.webservices.GenericResponse;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.Request;
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient;
import com.soldavo.android.webservices.manager.graphql.HootieQueryBuilder;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt___MapsJvmKt;

import kotlinx.coroutines.CoroutineDispatcher$Key$1;

import okio.Okio;
import okio.Utf8;

public final class HootieChatAssistantWebService implements ChatAssistantWebService {
    public final HttpUrlConnectionClient httpClient;
    /**
     * Built once in the constructor and sent unchanged with every request; it carries a
     * client-name header and a client-version header.
     */
    public final Map defaultHeaders;
    /**
     * Not null-checked. All four requests share this URL, the POST method and the headers, and
     * they differ in their JSON body and in the INSTANCE constant passed to Request.
     */
    public final String hootieBaseUrl;

    public HootieChatAssistantWebService(String hootieBaseUrl, HttpUrlConnectionClient httpClient) {
        Utf8.checkNotNullParameter("httpClient", httpClient);
        this.hootieBaseUrl = hootieBaseUrl;
        this.httpClient = httpClient;
        this.defaultHeaders = MapsKt___MapsJvmKt.mapOf(new Pair("apollographql-client-name", "hoopla-android"), new Pair("apollographql-client-version", "4.82"));
    }

    @Override
    public final GenericResponse getAllTitleTeaserRefresh(ArrayList list) {
        GenericResponse errorResponse;
        try {
            HttpUrlConnectionClient httpClient = this.httpClient;
            Method method = Method.POST;
            String baseUrl = this.hootieBaseUrl;
            Map map = this.defaultHeaders;
            HootieQueryBuilder.TitleTeasersCriteria hootieQueryBuilder$TitleTeasersCriteria = new HootieQueryBuilder.TitleTeasersCriteria(list);
            // The TitleTeasers text asks for id on each teaser, which the single-title text leaves
            // out. The rest of the selection and the fragments match getTitleTeaserRefresh, so a
            // field change belongs in both texts.
            String trimIndent = Okio.trimIndent("\n\t\t\t\tquery TitleTeasers($criteria: TitleTeasersInput!) {\n\t\t\t\t  titleTeasers(input: $criteria) {\n                        id\n\t\t\t\t\t\ttitleRating {\n\t\t\t\t\t\t\t...TitleRatingFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\thold {\n\t\t\t\t\t\t  ...HoldFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tplaybackPosition {\n\t\t\t\t\t\t  ...PlaybackPositionFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tholdsPerCopy\n\t\t\t\t\t\tisFavorite\n\t\t\t\t\t\tstatus\n\t\t\t\t\t\tepisodes {\n\t\t\t\t\t\t  ...EpisodeFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t  }\n\t\t\t\t}\n\t\t\t\tfragment TitleRatingFragment on TS_TitleRating {\n\ttotalCount\n\tweightedAverage\n}\n\t\t\t\tfragment HoldFragment on TS_Hold {\n\tstatus\n\tposition\n\tpositionPerCopy\n\tzombie\n\trequestStart\n\trequestEnd\n\treserveUntil\n}\n\t\t\t\tfragment PlaybackPositionFragment on TS_PlaybackPosition {\n\tpercentComplete\n}\n\t\t\t\tfragment EpisodeFragment on TS_Episode {\n\tid\n\tlicenseType\n\tseasonNumber\n\tstatus\n\ttitle\n}\n\t\t\t");
            // The first argument repeats the operation name written after "query" in the text;
            // keep the two in step when renaming.
            HootieQueryBuilder.QueryWrapper hootieQueryBuilder$QueryWrapper = new HootieQueryBuilder.QueryWrapper("TitleTeasers", new HootieQueryBuilder.Variables(hootieQueryBuilder$TitleTeasersCriteria), trimIndent);
            Gson gson = HootieQueryBuilder.gson;
            String json = HootieQueryBuilder.gson.toJson(hootieQueryBuilder$QueryWrapper);
            // Throws if toJson returned null. Because the check is inside the try, that failure
            // also ends as an ErrorResponse; the message string is only the text attached to the
            // failure.
            Utf8.checkNotNullExpressionValue("gson.toJson(\n\t\t\tQueryWra\u2026ria),\n\t\t\t\tquery = query))", json);
            // The four methods differ in this slot (INSTANCE$4 here, INSTANCE$5 to INSTANCE$7 in
            // the others), while every other literal argument is the same across the four calls.
            errorResponse = httpClient.execute(new Request(method, baseUrl, map, null, json, true, null, false, 0, null, CoroutineDispatcher$Key$1.INSTANCE$4, null, 5784));
        } catch (Throwable unused) {
            // Catches Throwable rather than only Exception, so Errors are swallowed as well. The
            // cause is dropped, and the caller sees only an ErrorResponse built from nulls and
            // false.
            errorResponse = new ErrorResponse(null, null, null, null, null, false, 63);
        }
        return errorResponse;
    }

    @Override
    public final GenericResponse getTitleTeaserRefresh(String id) {
        GenericResponse errorResponse;
        // This check sits before the try, so a null id throws to the caller instead of turning
        // into an ErrorResponse.
        Utf8.checkNotNullParameter("id", id);
        try {
            HttpUrlConnectionClient httpClient = this.httpClient;
            Method method = Method.POST;
            String baseUrl = this.hootieBaseUrl;
            Map map = this.defaultHeaders;
            HootieQueryBuilder.TitleTeaserCriteria hootieQueryBuilder$TitleTeaserCriteria = new HootieQueryBuilder.TitleTeaserCriteria(id);
            // Same selection and fragments as the TitleTeasers text minus the teaser id, queried
            // through titleTeaser with a single-ID TitleTeaserInput.
            String trimIndent = Okio.trimIndent("\n\t\t\t\tquery TitleTeaser($criteria: TitleTeaserInput!) {\n\t\t\t\t  titleTeaser(input: $criteria) {\n\t\t\t\t\t\ttitleRating {\n\t\t\t\t\t\t\t...TitleRatingFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\thold {\n\t\t\t\t\t\t  ...HoldFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tplaybackPosition {\n\t\t\t\t\t\t  ...PlaybackPositionFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tholdsPerCopy\n\t\t\t\t\t\tisFavorite\n\t\t\t\t\t\tstatus\n\t\t\t\t\t\tepisodes {\n\t\t\t\t\t\t  ...EpisodeFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t  }\n\t\t\t\t}\n\t\t\t\tfragment TitleRatingFragment on TS_TitleRating {\n\ttotalCount\n\tweightedAverage\n}\n\t\t\t\tfragment HoldFragment on TS_Hold {\n\tstatus\n\tposition\n\tpositionPerCopy\n\tzombie\n\trequestStart\n\trequestEnd\n\treserveUntil\n}\n\t\t\t\tfragment PlaybackPositionFragment on TS_PlaybackPosition {\n\tpercentComplete\n}\n\t\t\t\tfragment EpisodeFragment on TS_Episode {\n\tid\n\tlicenseType\n\tseasonNumber\n\tstatus\n\ttitle\n}\n\t\t\t");
            HootieQueryBuilder.QueryWrapper hootieQueryBuilder$QueryWrapper = new HootieQueryBuilder.QueryWrapper("TitleTeaser", new HootieQueryBuilder.Variables(hootieQueryBuilder$TitleTeaserCriteria), trimIndent);
            Gson gson = HootieQueryBuilder.gson;
            String json = HootieQueryBuilder.gson.toJson(hootieQueryBuilder$QueryWrapper);
            Utf8.checkNotNullExpressionValue("gson.toJson(\n\t\t\tQueryWra\u2026ria),\n\t\t\t\tquery = query))", json);
            errorResponse = httpClient.execute(new Request(method, baseUrl, map, null, json, true, null, false, 0, null, CoroutineDispatcher$Key$1.INSTANCE$5, null, 5784));
        } catch (Throwable unused) {
            errorResponse = new ErrorResponse(null, null, null, null, null, false, 63);
        }
        return errorResponse;
    }

    @Override
    public final GenericResponse initializeSession() {
        GenericResponse errorResponse;
        try {
            HttpUrlConnectionClient httpClient = this.httpClient;
            Method method = Method.POST;
            String baseUrl = this.hootieBaseUrl;
            Map map = this.defaultHeaders;
            // Read from the global App instance on every call, so App.instance and its
            // deviceConfiguration must be set up first. If they are not, the failure is caught and
            // an ErrorResponse is returned.
            String deviceId = App.instance.deviceConfiguration.getDeviceId();
            HootieQueryBuilder.InitSessionCriteria hootieQueryBuilder$InitSessionCriteria = new HootieQueryBuilder.InitSessionCriteria(deviceId);
            // Unlike the other operations, this query text goes straight into QueryWrapper without
            // passing through Okio.trimIndent.
            HootieQueryBuilder.QueryWrapper hootieQueryBuilder$QueryWrapper = new HootieQueryBuilder.QueryWrapper("InitSession", new HootieQueryBuilder.Variables(hootieQueryBuilder$InitSessionCriteria), "query InitSession($criteria: InitializeHootieSessionInput!) {\n  initializeHootieSession(input: $criteria) {\n\ttopMessage\n\tcaseId\n\tbottomMessage\n  }\n}");
            Gson gson = HootieQueryBuilder.gson;
            String json = HootieQueryBuilder.gson.toJson(hootieQueryBuilder$QueryWrapper);
            Utf8.checkNotNullExpressionValue("gson.toJson(\n\t\t\tQueryWra\u2026ria),\n\t\t\t\tquery = query))", json);
            errorResponse = httpClient.execute(new Request(method, baseUrl, map, null, json, true, null, false, 0, null, CoroutineDispatcher$Key$1.INSTANCE$6, null, 5784));
        } catch (Throwable unused) {
            errorResponse = new ErrorResponse(null, null, null, null, null, false, 63);
        }
        return errorResponse;
    }

    @Override
    public final GenericResponse prompt(String prompt) {
        GenericResponse errorResponse;
        Utf8.checkNotNullParameter("prompt", prompt);
        try {
            HttpUrlConnectionClient httpClient = this.httpClient;
            Method method = Method.POST;
            String baseUrl = this.hootieBaseUrl;
            Map map = this.defaultHeaders;
            String deviceId = App.instance.deviceConfiguration.getDeviceId();
            HootieQueryBuilder.PromptCriteria hootieQueryBuilder$PromptCriteria = new HootieQueryBuilder.PromptCriteria(deviceId, prompt);
            // The PromptHootie selection returns the messages, caseId, source and a list of
            // titles. Each title has a description and a full teaser (art key, license and lending
            // data, rating, overlay, hold, kind, playback position, episodes, status and primary
            // artist), drawn from seven fragments.
            String trimIndent = Okio.trimIndent("\n\t\t\t\tquery PromptHootie($criteria: PromptHootieInput!) {\n\t\t\t\t  promptHootie(input: $criteria) {\n\t\t\t\t\ttopMessage\n\t\t\t\t\tbottomMessage\n\t\t\t\t\tcaseId\n\t\t\t\t\tsource\n\t\t\t\t\ttitles {\n\t\t\t\t\t  description\n\t\t\t\t\t  teaser {\n\t\t\t\t\t\tartKey\n\t\t\t\t\t\tbingePassType\n\t\t\t\t\t\tlendingMessage\n\t\t\t\t\t\tlicenseType\n\t\t\t\t\t\ttitle\n\t\t\t\t\t\ttitleRating {\n\t\t\t\t\t\t\t...TitleRatingFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\toverlay {\n\t\t\t\t\t\t  \t...OverlayFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\thold {\n\t\t\t\t\t\t  \t...HoldFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tholdsPerCopy\n\t\t\t\t\t\tzombieHolds\n\t\t\t\t\t\tid\n\t\t\t\t\t\tisFavorite\n\t\t\t\t\t\tkind {\n\t\t\t\t\t\t  ...KindFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tplaybackPosition {\n\t\t\t\t\t\t  ...PlaybackPositionFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tepisodes {\n\t\t\t\t\t\t  ...EpisodeFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t\tstatus\n\t\t\t\t\t\tprimaryArtist {\n\t\t\t\t\t\t  ...PrimaryArtistFragment\n\t\t\t\t\t\t}\n\t\t\t\t\t  }\n\t\t\t\t\t}\n\t\t\t\t  }\n\t\t\t\t}\n\t\t\t\tfragment TitleRatingFragment on TS_TitleRating {\n\ttotalCount\n\tweightedAverage\n}\n\t\t\t\tfragment OverlayFragment on TitleOverlay {\n\tbackColor\n\tforeColor\n\tid\n\tname\n}\n\t\t\t\tfragment HoldFragment on TS_Hold {\n\tstatus\n\tposition\n\tpositionPerCopy\n\tzombie\n\trequestStart\n\trequestEnd\n\treserveUntil\n}\n\t\t\t\tfragment KindFragment on Kind {\n\tid\n\tisEnabled\n\tname\n\tplural\n\tsingular\n}\n\t\t\t\tfragment PlaybackPositionFragment on TS_PlaybackPosition {\n\tpercentComplete\n}\n\t\t\t\tfragment EpisodeFragment on TS_Episode {\n\tid\n\tlicenseType\n\tseasonNumber\n\tstatus\n\ttitle\n}\n\t\t\t\tfragment PrimaryArtistFragment on PrimaryArtist {\n\tid\n\tname\n}\n\t\t\t");
            HootieQueryBuilder.QueryWrapper hootieQueryBuilder$QueryWrapper = new HootieQueryBuilder.QueryWrapper("PromptHootie", new HootieQueryBuilder.Variables(hootieQueryBuilder$PromptCriteria), trimIndent);
            Gson gson = HootieQueryBuilder.gson;
            String json = HootieQueryBuilder.gson.toJson(hootieQueryBuilder$QueryWrapper);
            Utf8.checkNotNullExpressionValue("gson.toJson(\n\t\t\tQueryWra\u2026ria),\n\t\t\t\tquery = query))", json);
            // Uses INSTANCE$7, the last of the per-method constants described above for
            // getAllTitleTeaserRefresh.
            errorResponse = httpClient.execute(new Request(method, baseUrl, map, null, json, true, null, false, 0, null, CoroutineDispatcher$Key$1.INSTANCE$7, null, 5784));
        } catch (Throwable unused) {
            errorResponse = new ErrorResponse(null, null, null, null, null, false, 63);
        }
        return errorResponse;
    }
}
