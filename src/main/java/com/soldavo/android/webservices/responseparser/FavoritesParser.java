/*
 * Expects the body to be a JSON array rather than an object, and returns the favorites the mapper
 * instance builds from it. Any other body throws.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONArray;

public final class FavoritesParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        JSONArray json = new JSONArray(response.getResponse());
        return mapper.getFavorites(json);
    }
}
