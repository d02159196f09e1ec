/*
 * Reads tokenStatus, token and message from a JSON object body into an AuthenticationToken.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.bean.AuthenticationToken;
import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

public final class AuthenticationTokenParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        // Each field stays null when its key is absent. For example, a body holding only
        // tokenStatus yields a token whose token and message are both null.
        String tokenStatus = null;
        String token = null;
        String message = null;

        // A body that is not a JSON object throws before any of the three keys is checked.
        JSONObject jsonResponse = new JSONObject(response.getResponse());

        if (jsonResponse.has("tokenStatus"))
        {
            tokenStatus = jsonResponse.getString("tokenStatus");
        }
        if (jsonResponse.has("token"))
        {
            token = jsonResponse.getString("token");
        }
        if (jsonResponse.has("message"))
        {
            message = jsonResponse.getString("message");
        }

        return new AuthenticationToken(tokenStatus, token, message);
    }
}
