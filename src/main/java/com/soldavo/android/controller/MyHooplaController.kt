/*
 * Declares a controller whose checkIfLibraryChanged replies through Callback with three tile and
 * auto-refresh flags.
 */
package com.soldavo.android.controller

interface MyHooplaController : Controller<MyHooplaController.Callback> {
    interface Callback {
        fun onCheckIfLibraryChanged(
            showFavoritesTile: Boolean,
            showSearchHistoryTile: Boolean,
            isLibraryAutoRefreshEnabled: Boolean
        )
    }

    fun checkIfLibraryChanged()
}
