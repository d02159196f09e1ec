/*
 * Reads the whole plain-text body as a decimal long. Text that is not a bare number, such as " 12"
 * or 1.5, throws NumberFormatException.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

public final class LongParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        return Long.valueOf(response.getResponse());
    }
}
