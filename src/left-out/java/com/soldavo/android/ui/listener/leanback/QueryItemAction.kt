/*
 * Turns a String item into a search by making it the controller's query and starting a
 * FetchSearchResultsTask for it; null and any other entity return false.
 */
package com.soldavo.android.ui.listener.leanback

import android.content.Context

import com.soldavo.android.controller.leanback.LeanbackSearchControllerImpl

class QueryItemAction(
    private val controller: LeanbackSearchControllerImpl
) : ItemAction {

    override fun handleItem(context: Context?, entity: Any?): Boolean {
        when (entity) {
            is String -> {
                controller.query = entity
                LeanbackSearchControllerImpl.FetchSearchResultsTask(entity, controller).execute()
                return true
            }
            else -> return false
        }
    }
}
