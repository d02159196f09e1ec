/*
 * Gathers search suggestions for a query from three endpoints in turn, series then title then
 * artist, and merges them into one flat list. Each non-empty group is preceded by a HEADER item
 * labelled from a string resource, so a single list can be shown as sections. The framework
 * service supplies the URL templates and the context for those labels. One cached GET request
 * builder is reused for all three requests.
 */
package com.soldavo.android.webservices.manager.search;

import com.soldavo.android.R;
import com.soldavo.android.bean.SearchSuggestion;
import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.webservices.HttpRequest;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.client.HttpClient;
import com.soldavo.android.webservices.client.HttpClientService;
import com.soldavo.android.webservices.responseparser.SearchSuggestionListParser;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class SearchSuggestWSManager
{
    /**
     * Source of the three suggestion URL templates and of the context that resolves the group
     * labels.
     */
    private FrameworkService service;

    public SearchSuggestWSManager()
    {
        new FrameworkServiceFactory();
        service = new DefaultFrameworkService();
    }
    
    /**
     * Never returns null: when every request fails or finds nothing, the result is an empty list.
     * The limit goes to each group's parser, and this method does not cap the merged list.
     */
    public final List<SearchSuggestion> getSuggestions(String param, int limit)
    {
        List<SearchSuggestion> list = new ArrayList<SearchSuggestion>();
        try
        {
            HttpClient httpClient = HttpClientService.newHttpClient("");
            
            // This one builder serves all three requests. The cached GET settings made here carry
            // over, and each call sets its own URL and parser before build.
            HttpRequest.Builder builder = new HttpRequest.Builder<List<SearchSuggestion>>()
                    .setHttpCachedRequest(true)
                    .setMethod(Method.GET);
            
            // The query is URL-encoded as UTF-8 before it replaces {search}, so a query of war
            // peace is sent as war+peace.
            WSAsyncTask.ServerResponse serverResponse = httpClient.execute(
                    builder.setRelativeUrl(this.service.getSeriesSuggestionWS().replace("{search}", URLEncoder.encode(param, "UTF-8")))
                            .setResponseParser(new SearchSuggestionListParser(SearchSuggestion.Type.SERIES, limit))
                            .build());
            // A header is added only for a 200 reply carrying a non-empty list, so an empty group
            // never leaves a lone header behind.
            if (serverResponse != null && serverResponse.getStatusCode() == HttpURLConnection.HTTP_OK && serverResponse.getData() != null && ((List<SearchSuggestion>) serverResponse.getData()).size() > 0)
            {
                list.add(SearchSuggestWSManager.getSentinal(service.getContext().getString(R.string.suggest_group_series)));
                list.addAll((List<SearchSuggestion>) serverResponse.getData());
            }
            
            serverResponse = httpClient.execute(builder
                    .setRelativeUrl(this.service.getTitleSuggestionWS().replace("{search}", URLEncoder.encode(param, "UTF-8")))
                    .setResponseParser(new SearchSuggestionListParser(SearchSuggestion.Type.PLAIN, limit))
                    .build());
            if (serverResponse != null && serverResponse.getStatusCode() == HttpURLConnection.HTTP_OK && serverResponse.getData() != null && ((List<SearchSuggestion>) serverResponse.getData()).size() > 0)
            {
                list.add(SearchSuggestWSManager.getSentinal(service.getContext().getString(R.string.suggest_group_title)));
                list.addAll((List<SearchSuggestion>) serverResponse.getData());
            }
            
            serverResponse = httpClient.execute(builder
                    .setRelativeUrl(this.service.getArtistSuggestionWS().replace("{search}", URLEncoder.encode(param, "UTF-8")))
                    .setResponseParser(new SearchSuggestionListParser(SearchSuggestion.Type.ARTIST, limit))
                    .build());
            if (serverResponse != null && serverResponse.getStatusCode() == HttpURLConnection.HTTP_OK && serverResponse.getData() != null && ((List<SearchSuggestion>) serverResponse.getData()).size() > 0)
            {
                list.add(SearchSuggestWSManager.getSentinal(service.getContext().getString(R.string.suggest_group_artist)));
                list.addAll((List<SearchSuggestion>) serverResponse.getData());
            }
        }
        catch (Throwable e)
        {
            // ignore
        }

        // The single catch covers all three requests, so a failure keeps the groups already added
        // and drops the rest. For example, if the title request throws, only the series
        // suggestions are returned.
        return list;
    }
    
    /**
     * Builds a marker row with only the label and the HEADER type set, showing where a group
     * begins.
     */
    private static final SearchSuggestion getSentinal(String label)
    {
        SearchSuggestion searchSuggestion = new SearchSuggestion();
        searchSuggestion.setLabel(label);
        searchSuggestion.setType(SearchSuggestion.Type.HEADER);
        
        return searchSuggestion;
    }
}
