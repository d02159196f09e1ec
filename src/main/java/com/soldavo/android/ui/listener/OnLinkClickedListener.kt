/*
 * Click listener whose action, run once the inherited network check passes, is picked by classId.
 * 0 opens the parsed URI with ACTION_VIEW. 1 submits the error report held by a
 * ReportErrorFragment. Any other value sends a SubmitFeedbackFragment's text as general feedback.
 * Both report paths send through Framework in a launched coroutine and show a non-cancelable
 * thank-you dialog at once, without waiting for the send.
 */
package com.soldavo.android.ui.listener

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.soldavo.android.R
import com.soldavo.android.bean.ErrorReport
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.ReportErrorFragment
import com.soldavo.android.ui.fragment.SubmitFeedbackFragment
import com.soldavo.android.util.launchOnDispatcher

open class OnLinkClickedListener : NetworkAwareOnClickListener {

    private val classId: Int
    /**
     * Holds the Context from the URI constructor or the fragment from the fragment constructor;
     * handleClick casts it according to classId.
     */
    private val context: Any
    /**
     * Holds the parsed Uri or the FragmentActivity that hosts the thank-you dialog, depending on
     * the constructor used.
     */
    private val uri: Any

    constructor(fragment: BaseFragment, activity: FragmentActivity, classId: Int) {
        this.classId = classId
        this.context = fragment
        this.uri = activity
    }

    /**
     * Always selects branch 0; the string is parsed once here, not on each click.
     */
    constructor(context: Context, uri: String) {
        classId = 0
        this.context = context
        this.uri = Uri.parse(uri)
    }

    override fun handleClick() {
        when (classId) {
            0 -> {
                val intent = Intent(Intent.ACTION_VIEW, uri as Uri)
                (context as Context).startActivity(intent)
            }
            1 -> {
                val fragment = context as ReportErrorFragment
                val notes = fragment.comments.text.toString().trim()

                // Issues are always overwritten, while an empty trimmed note leaves any earlier
                // note unchanged.
                fragment.errorReport.issues = fragment.issue
                if (!TextUtils.isEmpty(notes)) {
                    fragment.errorReport.note = notes
                }

                launchOnDispatcher {
                    Framework.instance.reportError(fragment.errorReport)
                }

                val builder = AlertDialog.Builder(uri as FragmentActivity)
                builder
                    .setMessage(R.string.report_error_thankyou)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_button_label) { _, _ -> }
                    .show()
            }
            else -> {
                val fragment = context as SubmitFeedbackFragment
                val notes = fragment.editText.text.toString()

                // Empty feedback sends nothing and shows no dialog; this text is not trimmed, so
                // whitespace alone is still sent.
                if (!TextUtils.isEmpty(notes)) {
                    val errorReport = ErrorReport()
                    errorReport.issues = "General Feedback"
                    errorReport.note = notes

                    launchOnDispatcher {
                        Framework.instance.reportError(errorReport)
                    }

                    val builder = AlertDialog.Builder(uri as FragmentActivity)
                    builder
                        .setMessage(R.string.report_error_thankyou)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_button_label) { _, _ -> }
                        .show()
                }
            }
        }
    }

}
