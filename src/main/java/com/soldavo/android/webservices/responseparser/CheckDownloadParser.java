/*
 * Ignores the body entirely and returns the value of the Location response header, so the result
 * comes from the headers rather than from parsed content.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

public final class CheckDownloadParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        return response.getResponseHeader("Location");
    }
}
