/*
 * Parses the body as one JSON object and passes the whole object to the mapper's
 * getGenericSearchResults. A body that is not an object throws.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

public final class GenericSearchResultsParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        JSONObject json = new JSONObject(response.getResponse());
        return mapper.getGenericSearchResults(json);
    }
}
