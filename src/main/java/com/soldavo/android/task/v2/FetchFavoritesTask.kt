/*
 * Binds WSAsyncTask to the favorites endpoint by returning the inherited service's
 * restWsManager.favorites.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.bean.v4.Favorites

class FetchFavoritesTask(handler: WSAsyncTask.CallbackHandler<Favorites>) : WSAsyncTask<Favorites>(handler) {

    override fun execute(): WSAsyncTask.ServerResponse<Favorites> = service.restWsManager.favorites
}
