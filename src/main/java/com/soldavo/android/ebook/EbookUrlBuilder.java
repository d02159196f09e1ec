/*
 * Builds a URL string by fluent appends onto one StringBuilder. setCustom must run first because
 * it creates the buffer that the other methods append to, and calling it again starts over. Only
 * withURLToEncode encodes its input; the page and highlight values are appended as given.
 */
package com.soldavo.android.ebook;

import com.soldavo.android.bean.ebook.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class EbookUrlBuilder
{
    private StringBuilder builderUrl;

    public final EbookUrlBuilder setCustom(String customUrl)
    {
        builderUrl = new StringBuilder(customUrl);
        return this;
    }

    public final EbookUrlBuilder withURLToEncode(String url, String encoding)
    {
        try
        {
            // URLEncoder uses form encoding, so "a b" becomes "a+b"; an unsupported encoding name
            // leaves the buffer unchanged.
            builderUrl.append(URLEncoder.encode(url, encoding));
        }
        catch (UnsupportedEncodingException ignore) {}

        return this;
    }

    public final EbookUrlBuilder withPage(int pageIndex)
    {
        // Appends the page index as "&page=3" for index 3, so a base URL that already has a query
        // string is assumed.
        builderUrl.append("&page=");
        builderUrl.append(pageIndex);
        return this;
    }

    public final EbookUrlBuilder withHighlight(Location location)
    {
        // The highlight query and start CFI are appended raw, so any reserved characters in them
        // reach the URL unencoded.
        builderUrl.append("&query=");
        builderUrl.append(location.getHighlightQuery());
        builderUrl.append("&cfi=");
        builderUrl.append(location.getStartCFI());
        return this;
    }

    public final String build()
    {
        return builderUrl.toString();
    }
}
