/*
 * Turns a JSON object body into an ArtistProfile, copying only the keys that are present, so an
 * absent key leaves that property at the profile's default.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.bean.v4.ArtistProfile;
import com.soldavo.android.util.DeviceConfiguration;
import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

import org.json.JSONObject;

public final class ArtistProfileParser implements ResponseParser
{
    @Override
    public final Object parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        // A body that is not a JSON object throws here, before any field is read.
        JSONObject json = new JSONObject(response.getResponse());
            
        ArtistProfile artistProfile = new ArtistProfile();
        if (json.has("id"))
        {
            artistProfile.setId(json.getLong("id"));
        }
        if (json.has("name"))
        {
            artistProfile.setName(json.getString("name"));
        }
        if (json.has("favorite"))
        {
            artistProfile.setFavorited(json.getBoolean("favorite"));
        }
        if (json.has("artKey"))
        {
            // The body carries an art key rather than an image, and DeviceConfiguration turns that
            // key into the stored thumbnail value.
            artistProfile.setThumbnail(DeviceConfiguration.Companion.getArtistThumbnail(json.getString("artKey")));
        }
        if (json.has("bio"))
        {
            artistProfile.setDescription(json.getString("bio"));
        }
        if (json.has("similar"))
        {
            // The shared mapper builds the similar artists from the similar array. A present
            // similar key whose value is not an array throws.
            artistProfile.setSimilarArtists(mapper.getContentArtists(json.getJSONArray("similar")));
        }

        return artistProfile;
    }
}
