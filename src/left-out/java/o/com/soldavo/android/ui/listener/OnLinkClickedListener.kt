/*
 * Turns a click into one of three actions chosen by classId: opening a URI, submitting an error
 * report from a report fragment, or submitting general feedback. Both constructors fill the same
 * untyped fields, context and uri, with different objects, and handleClick casts them back by
 * classId. Submissions run in a launched coroutine while a non-cancelable thank-you dialog
 * appears.
 */
package o.com.soldavo.android.ui.listener

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.soldavo.android.R
import com.soldavo.android.bean.ErrorReport
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.ReportErrorFragment
import com.soldavo.android.ui.fragment.SubmitFeedbackFragment
import com.soldavo.android.util.launchOnDispatcher
import o.com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

open class OnLinkClickedListener : NetworkAwareOnClickListener {

    /**
     * classId 0 makes handleClick open the parsed URI with ACTION_VIEW through this context.
     */
    constructor(context: Context, uri: String) {
        this.classId = 0
        this.context = context
        this.uri = Uri.parse(uri)
    }

    /**
     * Here context holds the fragment and uri holds the activity; classId 1 expects a
     * ReportErrorFragment, any other value a SubmitFeedbackFragment.
     */
    constructor(fragment: BaseFragment, activity: FragmentActivity, classId: Int) {
        this.classId = classId
        this.context = fragment
        this.uri = activity
    }

    private val classId: Int
    private val context: Any
    private val uri: Any

    final override fun handleClick() {
        when (classId) {
            0 -> (context as Context).startActivity(Intent(Intent.ACTION_VIEW, uri as Uri))
            1 -> {
                val reportErrorFragment = context as ReportErrorFragment
                val comments = reportErrorFragment.comments.text.toString().trim()
                FrameworkServiceFactory.getInstance() as FrameworkService
                val patronId = Framework.instance.user.patronId
                reportErrorFragment.errorReport.issues = reportErrorFragment.issue
                // Comments that are blank after trimming leave the report's existing note as it
                // was.
                if (!TextUtils.isEmpty(comments)) {
                    reportErrorFragment.errorReport.note = comments
                }
                // The dialog below is built without waiting for this submission to finish.
                launchOnDispatcher {
                    Framework.instance.submitErrorReport(reportErrorFragment.errorReport)
                }
                val alertDialogBuilder = AlertDialog.Builder((uri as FragmentActivity))
                alertDialogBuilder.setMessage(R.string.report_error_thankyou)
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.setPositiveButton(R.string.ok_button_label) { _, _ ->
                }.show()
            }
            else -> {
                val comments = (context as SubmitFeedbackFragment).editText.text.toString()
                // Empty feedback sends nothing and shows no dialog; this text is not trimmed, so
                // whitespace-only input is still submitted.
                if (!TextUtils.isEmpty(comments)) {
                    val errorReport = ErrorReport()
                    errorReport.issues = "General Feedback"
                    errorReport.note = comments
                    launchOnDispatcher {
                        Framework.instance.submitErrorReport(errorReport)
                    }
                    val alertDialogBuilder = AlertDialog.Builder((uri as FragmentActivity))
                    alertDialogBuilder.setMessage(R.string.report_error_thankyou)
                    alertDialogBuilder.setCancelable(false)
                    alertDialogBuilder.setPositiveButton(R.string.ok_button_label) { _, _ ->
                    }.show()
                }
            }
        }
    }
}
