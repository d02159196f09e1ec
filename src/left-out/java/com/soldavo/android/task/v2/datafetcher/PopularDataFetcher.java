/*
 * Pages through a title listing 25 items at a time for a kind, license type PPU and audience. A
 * classId of 0 selects the popular listing and any other value selects the featured listing.
 * fetchMoreData turns the number of items already loaded into a one-based page number and wraps
 * the web service result in a ServerResponse.
 */
package com.soldavo.android.task.v2.datafetcher;

import com.soldavo.android.bean.Kind;
import com.soldavo.android.bean.LicenseType;
import com.soldavo.android.bean.graphql.Audience;
import com.soldavo.android.service.Framework;
import com.soldavo.android.task.v2.ServerResponse;

import java.io.Serializable;

public final class PopularDataFetcher implements DataFetcher, Serializable {
    public final int      classId;
    public final Kind     kind;
    public final Audience audience;

    @Override
    public final ServerResponse fetchMoreData(int currentSize) {
        int page;
        switch (classId) {
            case 0: {
                try {
                    // Next one-based page from the items already loaded: 0 gives ceil(1.0) = 1,
                    // and 50 gives ceil(3.0) = 3.
                    page = (int) Math.ceil(currentSize / 25.0 + 1.0);
                    return new ServerResponse(Framework.instance.webService.getLegacyPopularTitles(
                            kind,
                            LicenseType.PPU,
                            audience,
                            page,
                            25));
                } catch (Throwable ignored) {
                }
                // Any failure in the call or the wrapping is swallowed and reported as null, so
                // callers must handle a null response.
                return null;
            }
            // Every classId other than 0 lands here and asks for featured titles with the same
            // paging and page size.
            default: {
                try {
                    page = (int) Math.ceil(currentSize / 25.0 + 1.0);
                    return new ServerResponse(Framework.instance.webService.getLegacyFeaturedTitles(
                            kind,
                            LicenseType.PPU,
                            audience,
                            page,
                            25));
                } catch (Throwable ignored) {
                }
                return null;
            }
        }
    }

    public PopularDataFetcher(Kind kind, Audience audience, int classId) {
        this.classId = classId;
        this.kind = kind;
        this.audience = audience;
    }
}
