/*
 * Parses the body as a JSON array and returns the holds the mapper builds from it. The parser is
 * typed to a list of HoldListItem, so callers need no cast.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.bean.v4.HoldListItem;
import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONArray;

import java.util.List;

public final class HoldListParser implements ResponseParser<List<HoldListItem>>
{
    @Override
    public final List<HoldListItem> parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        JSONArray json = new JSONArray(response.getResponse());
        return mapper.getHolds(json);
    }
}
