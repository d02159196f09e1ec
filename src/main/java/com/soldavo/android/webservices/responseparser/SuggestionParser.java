package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.bean.Suggestion;
import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

public final class SuggestionParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil JSONMapperUtil) throws Throwable
    {
        // If the body is not a JSON object, the constructor throws and no Suggestion is returned.
        JSONObject jsonObject = new JSONObject(response.getResponse());
        // Reads a JSON response into a new Suggestion, copying contentId, message and artKey. Each
        // key is optional: when one is absent, its setter is never called.
        Suggestion suggestion = new Suggestion();
        if (jsonObject.has("contentId"))
        {
            // getLong throws if the value cannot be read as a number, aborting the whole parse.
            suggestion.setContentId(jsonObject.getLong("contentId"));
        }
        if (jsonObject.has("message"))
        {
            suggestion.setMessage(jsonObject.getString("message"));
        }
        if (jsonObject.has("artKey"))
        {
            suggestion.setArtKey(jsonObject.getString("artKey"));
        }

        return suggestion;
    }
}
