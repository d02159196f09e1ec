/*
 * Lets code that works through the ResponseParser interface get a title's rating summary object
 * from an HTTP response, with the conversion done by the shared parser instance.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.JSONResponseParser;
import com.soldavo.android.webservices.ResponseParser;

/**
 * The body is a title's rating summary, read by JSONResponseParser.jsonToUserRatingSummary.
 */
public final class UserRatingSummaryParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        // Nothing here catches, so anything the conversion throws reaches the caller of parse.
        return JSONResponseParser.INSTANCE.jsonToUserRatingSummary(response.getResponse());
    }
}
