/*
 * Looks a word up with one HTTP GET to the OwlBot dictionary API and turns the returned JSON array
 * into Definition objects. define builds and sends the request, getJSONFromResponse reads the body
 * into one string, and getDefinitions maps each array entry. Any failure, or a status other than
 * 200, yields null. A 200 with an empty array yields an empty list.
 */
package com.soldavo.android.ebook.dictionary;

import com.soldavo.android.bean.v4.Definition;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OwlBotDictionary implements Dictionary
{
    @Override
    public List<Definition> define(final String word)
    {
        HttpURLConnection connection = null;
        try
        {
            // URLEncoder encodes spaces as "+", which is swapped for "%20" because the word is
            // placed in the path. For example, "ice cream" becomes "ice%20cream".
            connection = (HttpURLConnection)new URL("https://owlbot.info/api/v1/dictionary/" + URLEncoder.encode(word, "UTF-8").replace("+", "%20")).openConnection();
            // Lets the HTTP cache answer with a stored response that is up to 1800 seconds stale.
            connection.addRequestProperty("Cache-Control", "max-stale=1800");
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode)
            {
                return getDefinitions(new JSONArray(getJSONFromResponse(connection)));
            }
        }
        catch (Throwable ignore) {}
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return null;
    }

    private static String getJSONFromResponse(HttpURLConnection connection) throws Throwable
    {
        InputStream in;
        // This is only called after a 200, so the input stream is the one read.
        if (connection.getResponseCode() < 400)
        {
            in = connection.getInputStream();
        }
        else
        {
            in = connection.getErrorStream();
        }

        // Lines are joined without their separators, and the reader decodes with the platform
        // default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
        try
        {
            String line = bufferedReader.readLine();
            StringBuilder stringBuilder = new StringBuilder();
            while (line != null)
            {
                stringBuilder.append(line);
                line = bufferedReader.readLine();
            }

            return stringBuilder.toString();
        }
        finally
        {
            bufferedReader.close();
            in.close();
        }
    }

    private List<Definition> getDefinitions(JSONArray response) throws Throwable
    {
        List<Definition> definitions = new ArrayList<Definition>(response.length());
        for (int i = 0; i < response.length(); i++)
        {
            // A malformed entry is dropped by this inner catch, so the other entries are still
            // returned. A missing key leaves that field unset.
            try
            {
                JSONObject node = response.getJSONObject(i);
                Definition definition = new Definition();

                if (node.has("type"))
                {
                    definition.setPartOfSpeech(node.getString("type"));
                }

                if (node.has("defenition"))
                {
                    definition.setDefinition(node.getString("defenition"));
                }

                if (node.has("example"))
                {
                    definition.setExample(node.getString("example"));
                }

                definitions.add(definition);
            }
            catch (Throwable ignore) {}
        }

        return definitions;
    }
}
