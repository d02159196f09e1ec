/*
 * Declares the title details contract: loadTitleData takes a title id and a deep link URL and
 * answers through Callback with TitleDetailsData or a nullable failure message.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.TitleDetailsData
import com.soldavo.android.controller.Controller

interface LoadTitleController : Controller<LoadTitleController.Callback> {
    fun loadTitleData(titleId: Long, deepLinkUrl: String)

    interface Callback {
        fun onTitleDataLoaded(data: TitleDetailsData)
        fun onTitleDataLoadFailed(message: String?)
    }
}
