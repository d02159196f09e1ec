/*
 * Supplies a publisher's titles page by page in a fixed sort order, wrapping each REST result in a
 * ServerResponse for the DataFetcher caller.
 */
package com.soldavo.android.task.v2.datafetcher;

import com.soldavo.android.bean.SortOption;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.ServerResponse;

public final class PublishersTitlesDataFetcher implements DataFetcher<TitleListItem> {

    private final Long publisherId;
    private final SortOption sortOption;

    public PublishersTitlesDataFetcher(Long publisherId, SortOption sortOption) {
        this.publisherId = publisherId;
        this.sortOption = sortOption;
    }

    @Override
    public ServerResponse fetchMoreData(int offset) {
        // Each page requests 40 titles from the caller's offset, for example offset 0 and then 40.
        return new ServerResponse(FrameworkServiceFactory.getInstance().getRestWsManager()
                .getTitlesForPublisher(publisherId, offset, 40, sortOption));
    }

    @Override
    public String getDescription() {
        // A fixed label, the same for every publisher.
        return "Publisher";
    }
}
