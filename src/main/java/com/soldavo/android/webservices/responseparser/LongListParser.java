/*
 * Parses the body as a JSON array and returns the list of longs that the static
 * JSONMapperUtil.getLongList builds from it. A body that is not an array throws.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONArray;

public final class LongListParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        JSONArray json = new JSONArray(response.getResponse());
        return JSONMapperUtil.getLongList(json);
    }
}
