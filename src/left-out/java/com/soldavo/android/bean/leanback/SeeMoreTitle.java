/*
 * Serializable holder of a string resource id and a DataFetcher stored in an Object-typed field,
 * so readers must cast it back; serializing it succeeds only if that fetcher object is itself
 * serializable.
 */
package com.soldavo.android.bean.leanback;

import com.soldavo.android.task.v2.datafetcher.DataFetcher;

import java.io.Serializable;

public final class SeeMoreTitle implements Serializable {
    public final Object dataFetcher;
    public final int titleStringResourceId;

    public SeeMoreTitle(int titleStringResourceId, DataFetcher dataFetcher) {
        this.titleStringResourceId = titleStringResourceId;
        this.dataFetcher = dataFetcher;
    }
}
