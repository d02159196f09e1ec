/*
 * Maps a JSON object body to a Collection and gives every field a fallback, so no field is left
 * unset.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.bean.v4.Collection;
import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

public final class CollectionParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        JSONObject json = new JSONObject(response.getResponse());
        
        Collection collection = new Collection();
        
        // The id comes from collectionId when present, otherwise from id, and is -1 when neither
        // key exists. For example, a body holding only id 7 gives id 7.
        if (json.has("collectionId"))
        {
            collection.id = json.getLong("collectionId");
        }
        else if (json.has("id"))
        {
            collection.id = json.getLong("id");
        }
        else
        {
            collection.id = -1L;
        }
        
        if (json.has("name"))
        {
            collection.label = json.getString("name");
        }
        else
        {
            // A missing name becomes an empty label, not null.
            collection.label = "";
        }
        
        if (json.has("kindId"))
        {
            collection.kindId = json.getLong("kindId");
        }
        else
        {
            // A missing kindId falls back to -1, the same sentinel used for id.
            collection.kindId = -1L;
        }

        return collection;
    }
}
