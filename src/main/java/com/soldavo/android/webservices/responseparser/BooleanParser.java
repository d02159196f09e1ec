/*
 * Reads a plain-text body as a boolean: only the text true, in any letter case, gives true.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

public final class BooleanParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        // Any other text gives false, including a null body, an empty body, or true with padding
        // such as " true".
        return "true".equalsIgnoreCase(response.getResponse());
    }
}
