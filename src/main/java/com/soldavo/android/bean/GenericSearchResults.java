/*
 * Plain holder pairing a list of search result types with title list items.
 */
package com.soldavo.android.bean;

import com.soldavo.android.bean.v4.TitleListItem;

import java.util.List;

public class GenericSearchResults {
    public List<SearchResultType> types;
    public List<TitleListItem> results;
}
