package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.bean.v4.Collection;
import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

/**
 * Every field always gets a value. Missing ids and kindIds become -1, and a missing name becomes
 * an empty label.
 */
public final class CollectionParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        JSONObject json = new JSONObject(response.getResponse());
        
        Collection collection = new Collection();
        
        // "collectionId" wins over "id" when both are present.
        if (json.has("collectionId"))
        {
            collection.setId(json.getLong("collectionId"));
        }
        else if (json.has("id"))
        {
            collection.setId(json.getLong("id"));
        }
        else
        {
            collection.setId(-1L);
        }
        
        if (json.has("name"))
        {
            collection.setLabel(json.getString("name"));
        }
        else
        {
            collection.setLabel("");
        }
        
        if (json.has("kindId"))
        {
            collection.setKindId(json.getLong("kindId"));
        }
        else
        {
            collection.setKindId(-1L);
        }

        return collection;
    }
}
