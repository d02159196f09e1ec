/*
 * Fetches featured pay-per-use titles for one kind and audience, 25 per page, and wraps the
 * web-service result in a ServerResponse.
 */
package com.soldavo.android.task.v2.datafetcher;

import com.soldavo.android.bean.Kind;
import com.soldavo.android.bean.LicenseType;
import com.soldavo.android.bean.graphql.Audience;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.Framework;
import com.soldavo.android.task.v2.ServerResponse;
import com.soldavo.android.webservices.GenericResponse;

import java.io.Serializable;

/**
 * Serializable, so kind and audience must also be serializable for an instance to be serialized.
 */
public class FeaturedDataFetcher implements DataFetcher<TitleListItem>, Serializable {

    public final Kind kind;
    public final Audience audience;

    public FeaturedDataFetcher(Kind kind, Audience audience) {
        this.kind = kind;
        this.audience = audience;
    }

    @Override
    public ServerResponse fetchMoreData(int requestedMinimumNumberOfItems) {

        ServerResponse response = null;
        try {
            // Page size is 25. For 0 items, 0/25+1 = 1, so page 1; for 30, 1.2+1 = 2.2, rounded up
            // to page 3; for 50, 2+1 = 3, so page 3.
            int pageNumber = (int) Math.ceil((requestedMinimumNumberOfItems / 25D) + 1);
            response = new ServerResponse((GenericResponse) Framework.instance.webService
                    .getFeaturedTitles(kind, LicenseType.PPU, audience, pageNumber, 25));
        } catch (Throwable t) {
            // Failures yield a null response
        }

        // Null when the call or the cast threw.
        return response;
    }
}
