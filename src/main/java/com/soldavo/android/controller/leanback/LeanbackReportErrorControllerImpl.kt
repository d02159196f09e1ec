/*
 * Submits an error report about one content item, taking the item's title, id and kind from the
 * Bundle given at construction. reportError builds the report, sends it on the IO dispatcher, then
 * posts onErrorReported to the attached callback on the main dispatcher. The callback is attached
 * by onActive and cleared by onInactive.
 */
package com.soldavo.android.controller.leanback

import android.os.Bundle
import com.soldavo.android.bean.ErrorReport
import com.soldavo.android.bean.KindName
import com.soldavo.android.service.Framework
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LeanbackReportErrorControllerImpl(private val bundle: Bundle) : LeanbackReportErrorController {

    private var callback: LeanbackReportErrorController.Callback? = null

    /**
     * Read once at construction; the nullable cast lets a missing extra yield null instead of
     * throwing.
     */
    val kindName: KindName? = bundle.getSerializable("EXTRA_KIND_NAME") as KindName?

    override fun onActive(value: Any) {
        // Any value that is not a Callback throws ClassCastException.
        callback = value as LeanbackReportErrorController.Callback
    }

    override fun onInactive() {
        callback = null
    }

    override fun reportError(issue: String, notes: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val errorReport = ErrorReport()
                errorReport.issues = issue
                errorReport.note = notes
                // These casts need each extra present with exactly this type; a missing or
                // mistyped extra throws and falls into the catch.
                errorReport.title = bundle.get("EXTRA_CONTENT_TITLE") as String
                errorReport.sapId = bundle.get("EXTRA_SAP_ID") as String
                errorReport.kindId = bundle.get("EXTRA_KIND_ID") as Long

                val activePatronId = FrameworkServiceFactory.getInstance().user.patronId
                Framework.instance.webService.submitErrorReport(errorReport)

                // Posted to main so the callback runs on the UI thread; it is skipped if
                // onInactive has cleared it.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onErrorReported()
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onErrorReported()
                }
            }
        }
    }
}
