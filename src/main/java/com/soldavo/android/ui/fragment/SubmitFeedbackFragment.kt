/*
 * Feedback screen fragment. inflateView wires the submit_error view to an OnLinkClickedListener
 * and adds a kind-0 SubmitFeedbackTextWatcher to the feedback field, so after an edit that view is
 * clickable with the primary background only while the field has text. onResume sets up the
 * toolbar and, when a host toolbar exists, sets its title and focuses the field.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.soldavo.android.R
import com.soldavo.android.util.setAccessibilityRoleButton

import com.soldavo.android.ui.listener.OnLinkClickedListener
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment

open class SubmitFeedbackFragment : BaseFragment() {
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.submit_feedback, container, false)

        val submitError = view.findViewById<View>(R.id.submit_error)
        submitError.setOnClickListener(OnLinkClickedListener(this, requireActivity(), 2))

        editText = view.findViewById(R.id.feedback)
        editText.addTextChangedListener(SubmitFeedbackTextWatcher(0, submitError))
        submitError.setAccessibilityRoleButton(null)

        return view
    }

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()

        fragmentHost.hostToolbar?.also {
            it.setTitle(R.string.submit_feedback_label)
            // Posted, so the focus request runs from the main thread's message queue after
            // onResume returns.
            editText.post {
                editText.requestFocus()
            }
        }
    }

    /**
     * Set in inflateView; onResume reads it, so the view must be inflated first or the lateinit
     * read throws.
     */
    lateinit var editText: EditText

    override fun canShowChatAssistantIcon() = false
}
