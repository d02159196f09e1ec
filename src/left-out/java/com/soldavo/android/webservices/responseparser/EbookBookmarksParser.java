/*
 * Parses an HTTP response body as a JSON object and hands it, with the content id given at
 * construction, to the mapper's getEbookBookmarks, returning that result.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

public final class EbookBookmarksParser implements ResponseParser
{
    private String contentId;

    public EbookBookmarksParser(String contentId)
    {
        super();

        this.contentId = contentId;
    }

    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil JSONMapperUtil) throws Throwable
    {
        // A body that is not a JSON object makes the JSONObject constructor throw, and the error
        // propagates to the caller.
        return JSONMapperUtil.getEbookBookmarks(contentId, new JSONObject(response.getResponse()));
    }

}
