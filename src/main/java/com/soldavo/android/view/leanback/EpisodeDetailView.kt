/*
 * Builds a TV-style detail panel for one episode of a title, with action, renew and report
 * buttons. Its state lives in a LeanbackEpisodeControllerImpl created in init. That controller
 * receives the title, the content, the content's index within title.contents and this view as its
 * callback. Each attach to the window reconnects the controller and refreshes the texts, the
 * button label and the due-date line from the controller's content, while each detach disconnects
 * it. Borrow results return through the Callback methods, which hide the progress bar and put the
 * message in the due-date field.
 */
package com.soldavo.android.view.leanback

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.Title
import com.soldavo.android.controller.leanback.LeanbackEpisodeController
import com.soldavo.android.controller.leanback.LeanbackEpisodeControllerImpl
import com.soldavo.android.controller.leanback.LeanbackTitleDetailsController
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment
import com.soldavo.android.util.UIBuilder.EpisodeActionClickListener
import com.soldavo.android.util.getActionButtonTextId
import com.soldavo.android.util.intentForLeanbackReportError
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAppVersionErrorActivity
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAuthenticationActivity


import com.soldavo.android.ui.listener.DialogEventListener
import com.soldavo.android.ui.util.ensureActivityAndFragmentState

class EpisodeDetailView(
    activity: Activity,
    leanbackTitleDetailsController: LeanbackTitleDetailsController?,
    title: Title,
    content: Content,
    renewListener: OnRenewEpisodeClickedListener?,
    dialogListener: DialogEventListener?
) : RelativeLayout(activity),
    LeanbackEpisodeController.Callback {
    val controller: LeanbackEpisodeController
    private val titleInfo: TextView
    private val titleTextView: TextView
    private val synopsis: TextView
    val dueDate: TextView
    val progressBar: View
    val actionButton: Button
    private val renewButton: Button
    /**
     * Kept so onAttachedToWindow can give the same details controller back after
     * onDetachedFromWindow cleared it.
     */
    private val detailsController = leanbackTitleDetailsController

    interface OnRenewEpisodeClickedListener

    init {
        val inflater = LayoutInflater.from(activity)
        inflater.inflate(R.layout.leanback_episode_details, this)
        // Padding is 40 dp converted to pixels, so at density 2.0 it is 80 px on each side.
        val basePadding = (resources.displayMetrics.density * 40).toInt()
        setPadding(basePadding, basePadding, basePadding, basePadding)
        controller = LeanbackEpisodeControllerImpl()
        titleInfo = findViewById(R.id.title_info)
        titleTextView = findViewById(R.id.title)
        synopsis = findViewById(R.id.episode_synopsis)
        dueDate = findViewById(R.id.due_date)
        progressBar = findViewById(R.id.progress_bar)
        actionButton = findViewById(R.id.action_button)
        // Clicks on the action button are handled by EpisodeActionClickListener, which gets this
        // view, the activity and the dialog listener.
        actionButton.setOnClickListener(EpisodeActionClickListener(this, activity, dialogListener))
        renewButton = findViewById(R.id.renew_button)
        // Nothing happens when no renew listener was passed. Otherwise the listener is cast to
        // LeanbackTitleDetailsFragment, so another implementation would throw ClassCastException.
        renewButton.setOnClickListener { view: View? ->
            if (renewListener != null) {
                val content = (controller as LeanbackEpisodeControllerImpl).content!!
                val fragment = renewListener as LeanbackTitleDetailsFragment
                // The renew call is wrapped in ensureActivityAndFragmentState, and the content is
                // read from the controller at click time.
                fragment.ensureActivityAndFragmentState {
                    fragment.onEpisdoeRenewClicked(
                        content
                    )
                }
            }
        }
        val reportButton = findViewById<View>(R.id.report_button)
        reportButton.setOnClickListener { view: View? ->
            activity.startActivity(intentForLeanbackReportError(activity, content))
        }
        (controller as LeanbackEpisodeControllerImpl).leanbackTitleDetailsController = leanbackTitleDetailsController
        (controller as LeanbackEpisodeControllerImpl).callback = this
        (controller as LeanbackEpisodeControllerImpl).content = content
        (controller as LeanbackEpisodeControllerImpl).title = title
        // Finds this content's position in title.contents by comparing ids. If ids repeat, the
        // last match wins; with no match, contentIndex is left unchanged.
        val contents = title.contents
        val it = contents.iterator()
        var i = 0
        while (it.hasNext()) {
            val c = it.next()
            if (c?.id == content.id) {
                (controller as LeanbackEpisodeControllerImpl).contentIndex = i
            }
            i++
        }
    }

    /**
     * Lets the controller resolve string resource ids through this view's resources.
     */
    override fun getStringFromResourceId(resId: Int): String {
        return resources.getString(resId)
    }

    /**
     * The message is ignored, and only the app-version error screen is started.
     */
    fun onAppVersionError(message: String?) {
        startAppVersionErrorActivity(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val impl = controller as LeanbackEpisodeControllerImpl
        impl.leanbackTitleDetailsController = detailsController
        impl.callback = this
        val content = impl.content
        titleInfo.text = content?.titleInfo ?: ""
        titleTextView.text = content?.title ?: ""
        synopsis.text = content?.synopsis ?: ""
        // Renewal is offered only when content exists, a details controller is connected and the
        // circulation record is renewable. A missing record counts as not renewable.
        val canRenewEpisode = content != null &&
                impl.leanbackTitleDetailsController != null &&
                (content.circRecord?.renewable ?: false)
        if (impl.isEpisodeBorrowed()) {
            actionButton.setText(getActionButtonTextId(content))
            // A renewable loan shows the renew message instead of the return date.
            dueDate.text = if (canRenewEpisode) {
                impl.callback?.getStringFromResourceId(R.string.leanback_renew_episdoe_message)
            } else {
                impl.callback?.getStringFromResourceId(R.string.returns_label) + " " +
                        impl.dateFormat.format(content?.circRecord?.due ?: "")
            }
        } else {
            // Content that is not borrowed clears any old due-date text and offers borrowing.
            dueDate.text = ""
            actionButton.setText(R.string.borrow_label)
        }
        // GONE rather than INVISIBLE, so the hidden renew button takes no layout space.
        renewButton.visibility = if (canRenewEpisode) View.VISIBLE else View.GONE
    }

    fun onAuthenticationError() {
        startAuthenticationActivity(context, 0)
    }

    /**
     * Dropping these references keeps the controller from holding this view after removal.
     * onAttachedToWindow sets them again when the view is reattached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val impl = controller as LeanbackEpisodeControllerImpl
        impl.leanbackTitleDetailsController = null
        impl.callback = null
    }

    /**
     * The action button is shown again so the user can retry, and the failure message replaces the
     * due-date line.
     */
    override fun onEpisodeBorrowFailed(message: String) {
        progressBar.visibility = View.GONE
        actionButton.visibility = View.VISIBLE
        dueDate.text = message
    }

    /**
     * The button label is recomputed from the controller's content, because borrowing changes
     * which action applies. Focus moves to the button so D-pad navigation starts there.
     */
    override fun onEpisodeBorrowSuccessful(message: String) {
        progressBar.visibility = View.GONE
        val content = (controller as LeanbackEpisodeControllerImpl).content
        actionButton.setText(getActionButtonTextId(content))
        actionButton.visibility = VISIBLE
        actionButton.requestFocus()
        dueDate.text = message
    }
}
