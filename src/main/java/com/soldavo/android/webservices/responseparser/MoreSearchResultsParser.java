/*
 * Reads the titles array out of a JSON object body and returns the search results the mapper
 * builds from it. A body without a titles key throws rather than giving an empty result.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

public final class MoreSearchResultsParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        JSONObject json = new JSONObject(response.getResponse());
        return mapper.getSearchResults(json.getJSONArray("titles"));
    }
}
