/*
 * Forwards the loaded items and the est flag to any registered callback.
 */
package com.soldavo.android.controller

internal fun HomeControllerImpl.notifyDataLoaded(items: ArrayList<Any>, estEnabled: Boolean) {
    callback?.onDataLoaded(items, estEnabled)
}
