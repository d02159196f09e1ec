package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.Publisher;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

/**
 * Looks up a single publisher by its id.
 */
public interface PublisherWS {
    ServerResponse<Publisher> getPublisher(Long publisherId);
}
