/*
 * Parses a suggestion response whose list sits at suggest.suggestions, handing the type and limit
 * fixed at construction to the mapper. This lets one parser class serve the series, title and
 * artist requests.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.bean.SearchSuggestion;
import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

public final class SearchSuggestionListParser implements ResponseParser
{
    /**
     * Both values are fixed per instance, which is why the suggestion manager builds a new parser
     * for each of its three requests.
     */
    private final SearchSuggestion.Type type;
    private final int limit;
    
    public SearchSuggestionListParser(SearchSuggestion.Type type, int limit)
    {
        this.type = type;
        this.limit = limit;
    }
    
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        JSONObject suggestions = new JSONObject(response.getResponse());
        // Both nested keys are required: a body lacking suggest, or lacking the suggestions array
        // inside it, throws instead of yielding an empty list.
        return mapper.getSearchSuggestions(suggestions.getJSONObject("suggest").getJSONArray("suggestions"), this.type, this.limit);
    }
}
