/*
 * Declares one server call, whose Boolean payload MultiplePatronsEnabledParser produces.
 */
package com.soldavo.android.webservices.manager.rest

import com.soldavo.android.task.v2.WSAsyncTask

interface SystemWS {

    fun checkMultiplePatronsEnabled(): WSAsyncTask.ServerResponse<Boolean>

}
