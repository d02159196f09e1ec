package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.v4.Collection;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

/**
 * Looks up a single collection by its id.
 */
public interface CollectionWS
{
    ServerResponse<Collection> getCollection(Long collectionId);
}
