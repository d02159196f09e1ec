/*
 * Returns the ebook bookmarks that JSONUtils.jsonToEbookBookmarksList builds from the raw body
 * string. The parser is typed to a list of Bookmark, so its result needs no cast.
 */
package com.soldavo.android.webservices.responseparser;

import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark;
import java.util.List;

import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.util.JSONUtils;
import com.soldavo.android.webservices.HttpResponse;
import com.soldavo.android.webservices.ResponseParser;

public final class EbookBookmarkListParser implements ResponseParser<List<Bookmark>>
{
    @Override
    public final List<Bookmark> parse(HttpResponse response, JSONMapperUtil mapper) throws Throwable
    {
        return JSONUtils.jsonToEbookBookmarksList(response.getResponse());
    }
}
