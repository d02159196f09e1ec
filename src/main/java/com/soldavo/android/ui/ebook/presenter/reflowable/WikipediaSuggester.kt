/*
 * Looks up English Wikipedia articles for a phrase through its public API. One search request
 * returns up to three results, then one request per result fetches a title, a short plain-text
 * extract and the full URL. Each request blocks the calling thread. Every failure is swallowed and
 * becomes an empty string, a null or a shorter list.
 */
@file:JvmName("WikipediaSuggester")

package com.soldavo.android.ui.ebook.presenter.reflowable

import java.io.InputStream
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import org.apache.commons.io.IOUtils
import org.json.JSONObject

/**
 * Returns the response body, or an empty string on any failure. The finally block runs before the
 * return. It closes the stream and disconnects in separate tries, so one failing does not skip the
 * other.
 */
internal fun executeGETForJson(url: String): String
{
    var connection: HttpsURLConnection? = null
    var iStream: InputStream? = null
    try
    {
        connection = URL(url).openConnection() as HttpsURLConnection
        iStream = connection.inputStream
        return IOUtils.toString(iStream)
    }
    catch (ignore: Throwable)
    {
    }
    finally
    {
        try
        {
            iStream?.close()
        }
        catch (ignore: Throwable)
        {
        }
        try
        {
            connection?.disconnect()
        }
        catch (ignore: Throwable)
        {
        }
    }
    return ""
}

internal fun getSuggestionsForPhrase(phrase: String): List<WikipediaSuggestion>
{
    val suggestions = mutableListOf<WikipediaSuggestion>()
    try
    {
        val json = executeGETForJson("https://en.wikipedia.org/w/api.php?action=query&list=search&srsearch="+ URLEncoder.encode(phrase, "utf-8") +"&srlimit=3&format=json&srprop=")
        val jArray = JSONObject(json).getJSONObject("query").getJSONArray("search")
        val length = jArray.length()
        // An exception on any entry ends the loop, but suggestions added before it are still
        // returned. Entries whose details come back null are skipped.
        for (i in 0 until length)
        {
            val pageId = jArray.getJSONObject(i).getString("pageid")
            val ws = getWikipediaSuggestionForPageId(pageId)
            if (ws != null)
                suggestions.add(ws)
        }
    }
    catch (ignore: Throwable)
    {
    }
    return suggestions
}

internal fun getWikipediaSuggestionForPageId(pageId: String): WikipediaSuggestion?
{
    return try
    {
        val json = executeGETForJson("https://en.wikipedia.org/w/api.php?action=query&prop=info|pageimages|extracts&inprop=url&pageids="+pageId+"&exsentences=3&exlimit=1&explaintext=true&exsectionformat=plain&piprop=original&format=json")
        // The pages object is keyed by page id, so the same id string sent in the request selects
        // the entry.
        val jObject = JSONObject(json).getJSONObject("query").getJSONObject("pages").getJSONObject(pageId)
        WikipediaSuggestion(jObject.getString("title"), jObject.getString("extract"), jObject.getString("fullurl"))
    }
    catch (ignore: Throwable)
    {
        null
    }
}
