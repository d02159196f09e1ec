/*
 * Turns an HTTP response body into a JSON object and returns whatever the mapper's getCategories
 * builds from it.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

public final class CategoriesParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil JSONMapperUtil) throws Throwable
    {
        return JSONMapperUtil.getCategories(new JSONObject(response.getResponse()));
    }
}
