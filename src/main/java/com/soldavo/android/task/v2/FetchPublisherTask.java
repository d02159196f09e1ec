/*
 * Fetches one publisher by id through the REST manager; execute returns its ServerResponse
 * unchanged, and the handler is passed to the WSAsyncTask constructor.
 */
package com.soldavo.android.task.v2;

import com.soldavo.android.bean.Publisher;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

public final class FetchPublisherTask extends WSAsyncTask<Publisher> {

    private Long publisherId;

    public FetchPublisherTask(CallbackHandler<Publisher> handler, Long publisherId) {
        super(handler);
        this.publisherId = publisherId;
    }

    @Override
    protected ServerResponse<Publisher> execute() {
        return FrameworkServiceFactory.getInstance().getRestWsManager().getPublisher(publisherId);
    }

}
