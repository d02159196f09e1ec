/*
 * Builds and updates the title-details screen's views: dividers, a tappable series line, genre
 * bubbles, the lending message with Return and Renew actions, a streaming-only download button, a
 * forgot-PIN dialog and window-inset shims. The object holds no state, and each method works only
 * on the views it is passed. addDivider, addSeries and addGenres append to the end of their
 * container, so the order of calls sets the order of sections. addSeries, addGenres and
 * updateBingePassLendingMessage run inside runCatching, so a failure drops the work silently
 * instead of crashing. Series and genre taps call the optional caller callback first, then push a
 * fragment through the FragmentHost.
 */
package com.soldavo.android.ui.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.soldavo.android.R
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.LendingAction
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.SeriesSummary
import com.soldavo.android.bean.Title
import com.soldavo.android.controller.SettingsController
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BrowseSeriesFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui.widget.TextSpan
import com.soldavo.android.util.DateUtil
import com.soldavo.android.util.OpenSansTypeface

object TitleDetailsUtils {

    /**
     * Asks whether to email instructions for resetting the kids mode PIN, and sends them on yes.
     */
    fun openForgotPinDialog(context: Context, controller: SettingsController) {
        // Cancel has a null listener, so it only closes the dialog. The email request is sent only
        // from OK.
        AlertDialog.Builder(context)
            .setTitle(R.string.kids_mode_forgot_pin_modal_title)
            .setMessage(R.string.kids_mode_forgot_pin_modal_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> controller.sendForgotPinEmail() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    @JvmStatic
    fun addDivider(layout: LinearLayout) {
        // marginDp already holds pixels, because getDimensionPixelOffset returns a pixel offset.
        // It is used for the left and right margins.
        val marginDp = layout.resources.getDimensionPixelOffset(R.dimen.title_details_rl_padding)
        // The top margin is 15 scaled by screen density. At density 2.0 it is 30 px, and toInt
        // truncates, so density 1.5 gives 22.5, which becomes 22.
        val marginPx: Int = (layout.resources.displayMetrics.density * 15).toInt()
        val line = View(layout.context)
        // Full width, with a fixed height of 2 raw pixels that is not scaled by density.
        val divLayoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 2)
        divLayoutParams.setMargins(marginDp, marginPx, marginDp, 0)
        line.layoutParams = divLayoutParams
        line.setBackgroundColor(ContextCompat.getColor(layout.context, R.color.details_divider_color))
        // The divider goes at the end of layout, so sections stack in the order the calls are
        // made.
        layout.addView(line)
    }

    @JvmStatic
    fun addSeries(host: FragmentHost, container: LinearLayout, title: Title, onSeriesSelected: ((SeriesSummary) -> Unit)? = null) {
        // runCatching swallows every failure, including the deliberate throw below, so a bad title
        // or template leaves the section out instead of crashing. The Result is discarded.
        runCatching {
            // With no series the throw fires before addDivider, so nothing at all is added for
            // this title.
            val series: SeriesSummary = title.series ?: throw Exception()
            // A missing number becomes -1, which fails the check for greater than 0 below, so the
            // plain series template is used. A number of 0 behaves the same way.
            val seriesNumber: Int = title.seriesNumber ?: -1
            addDivider(container)
            val textView = RegularTextView(container.context)
            val textViewLayoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            val topMargin = Framework.deviceConfiguration.getValueAsDP(15)
            val rlPadding = textView.resources.getDimensionPixelOffset(R.dimen.title_details_rl_padding)
            textViewLayoutParams.topMargin = topMargin
            textViewLayoutParams.leftMargin = rlPadding
            textViewLayoutParams.rightMargin = rlPadding
            textView.layoutParams = textViewLayoutParams
            textView.gravity = Gravity.CENTER_HORIZONTAL
            textView.setTextColor(ContextCompat.getColor(container.context, R.color.primary_text))
            // Each tap first notifies the optional callback, then pushes a new
            // BrowseSeriesFragment flagged as single kind and carrying the series as a
            // Serializable argument.
            textView.setOnClickListener {
                onSeriesSelected?.invoke(series)
                val browseSeriesFragment = BrowseSeriesFragment()
                val arguments = Bundle()
                arguments.putBoolean("EXTRA_IS_SINGLE_KIND", true)
                arguments.putSerializable("EXTRA_SERIES", series)
                browseSeriesFragment.arguments = arguments
                host.addFragment(browseSeriesFragment)
            }
            // The series name is semibold in primary_color, and the span covers the whole name.
            // The number span below uses primary_text instead.
            val bold = OpenSansTypeface.getInstance(container.context).semibold
            val seriesNameSpannable = Spannable.Factory.getInstance().newSpannable(series.name)
            seriesNameSpannable.setSpan(TextSpan(bold, ContextCompat.getColor(container.context, R.color.primary_color)), 0, series.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (seriesNumber > 0) {
                val seriesNumberText: String = seriesNumber.toString()
                val seriesMessage = container.context.getString(R.string.series_with_number_message)
                // The numbered template holds {series_name} and {number} placeholders in either
                // order. Splitting on the name first, then checking whether the part before it
                // contains {number}, decides which comes first. Kotlin's regex split keeps
                // trailing empty strings, so a placeholder at the very end still yields two parts.
                val allNameValues = seriesMessage.split("\\{series_name\\}".toRegex())
                val seriesNumberSpannable = Spannable.Factory.getInstance().newSpannable(seriesNumberText)
                seriesNumberSpannable.setSpan(TextSpan(bold, ContextCompat.getColor(container.context, R.color.primary_text)), 0, seriesNumberText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val allNumberValues = allNameValues[0].split("\\{number\\}".toRegex())
                // Size 1 means the number comes after the name. For example, '{series_name}, book
                // {number}' splits to ['', ', book {number}'], and the output is '', name, ', book
                // ', number, ''.
                if (allNumberValues.size == 1) {
                    textView.append(allNameValues[0])
                    textView.append(seriesNameSpannable)
                    // allNameValues[1] exists only if the template contains {series_name}. If it
                    // does not, the index fails, runCatching catches it and the text view is never
                    // added.
                    val allNumberInNameValues = allNameValues[1].split("\\{number\\}".toRegex())
                    textView.append(allNumberInNameValues[0])
                    textView.append(seriesNumberSpannable)
                    if (allNumberInNameValues.size == 2) {
                        textView.append(allNumberInNameValues[1])
                    }
                } else {
                    // Here the number comes before the name. For example, 'Book {number} of
                    // {series_name}' splits to ['Book {number} of ', ''] and then to ['Book ', '
                    // of '], giving 'Book ', number, ' of ', name, ''.
                    textView.append(allNumberValues[0])
                    textView.append(seriesNumberSpannable)
                    if (allNumberValues.size == 2) {
                        textView.append(allNumberValues[1])
                    }
                    textView.append(seriesNameSpannable)
                    if (allNameValues.size == 2) {
                        textView.append(allNameValues[1])
                    }
                }
            } else {
                // With no usable number, the plain template holds only {series_name}. The text
                // before it replaces the view's text, then the name and any trailing text are
                // appended.
                val seriesMessage = container.context.getString(R.string.series_message)
                val values = seriesMessage.split("\\{series_name\\}".toRegex())
                textView.text = values[0]
                textView.append(seriesNameSpannable)
                if (values.size == 2) {
                    textView.append(values[1])
                }
            }
            // The text view is added only after all its text is built, so any failure above leaves
            // it out.
            container.addView(textView)
        }
    }

    @JvmStatic
    fun addGenres(host: FragmentHost, container: LinearLayout, genres: List<GenreSummary>?, onGenreSelected: ((GenreSummary) -> Unit)? = null) {
        // Null or empty genres add nothing, not even the inflated section.
        runCatching {
            if (!genres.isNullOrEmpty()) {
                val layoutInflater = LayoutInflater.from(container.context)
                // attachToRoot true appends the section to container itself, so genre_container is
                // then found by searching the whole container.
                layoutInflater.inflate(R.layout.title_details_genres_section, container, true)
                val genreContainer = container.findViewById<FlexboxLayout>(R.id.genre_container)
                // Horizontal padding uses the value for 8. Vertical padding and all four margins
                // use the value for 5.
                val marginPx: Int = Framework.deviceConfiguration.getValueAsDP(8)
                val marginDp: Int = Framework.deviceConfiguration.getValueAsDP(5)
                // This one params object is set on every genre view.
                val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginDp
                layoutParams.marginEnd = marginDp
                layoutParams.topMargin = marginDp
                layoutParams.bottomMargin = marginDp
                val textColor = ContextCompat.getColor(container.context, R.color.primary_color)
                genres.forEach { genre ->
                    kotlin.runCatching {
                        val genreTextView = RegularTextView(container.context)
                        genreTextView.layoutParams = layoutParams
                        genreTextView.setPadding(marginPx, marginDp, marginPx, marginDp)
                        genreTextView.setTextColor(textColor)
                        genreTextView.setBackgroundResource(R.drawable.bubble_background_white)
                        genreTextView.text = genre.label
                        // Tap order matches addSeries: the callback runs first, then a
                        // browse-genre fragment for this genreId is pushed.
                        genreTextView.setOnClickListener { onGenreSelected?.invoke(genre); host.addFragment(FragmentFactory.newBrowseGenreFragment(genre.genreId, null)) }
                        genreContainer.addView(genreTextView)
                    }
                }
            }
        }
    }

    /**
     * Shows the renew progress in the lending message and hides both lending actions while a
     * renewal runs.
     */
    @JvmStatic
    fun updateRenewProgressForTitleDetails(pct: Int, inflatedView: View) {
        // pct fills the format argument of renew_progress. Both actions stay gone until another
        // call, such as updateBingePassLendingMessage for a borrowed title, makes them visible
        // again.
        inflatedView.findViewById<TextView>(R.id.lending_message).text = inflatedView.context.getString(R.string.renew_progress, pct)
        inflatedView.findViewById<View>(R.id.lending_action_1).visibility = View.GONE
        inflatedView.findViewById<View>(R.id.lending_action_2).visibility = View.GONE
    }

    /**
     * This method sets up the UI for Borrow or Return.
     *
     * @param title The title.
     * @param isBingePassContent If content is available as part of a BingePass.
     * @param inflatedView The included view for Borrow or Return.
     * @param lendingActionListener To handle either the Renew or Return action.
     */
    @JvmStatic
    fun updateBingePassLendingMessage(
        title: Title,
        isBingePassContent: Boolean,
        inflatedView: View,
        lendingActionListener: (action: LendingAction) -> Unit) {
        // A missing view throws inside runCatching, and the update stops there, keeping any
        // changes already made.
        runCatching {
            val context = inflatedView.context
            val lendingMessage = inflatedView.findViewById<TextView>(R.id.lending_message)
            val primaryLendingAction = inflatedView.findViewById<TextView>(R.id.lending_action_1)
            val secondaryLendingAction = inflatedView.findViewById<TextView>(R.id.lending_action_2)

            // BingePass content hides the message, both actions and divider_1. The other branches
            // never set the message back to visible or touch divider_1, so they rely on the
            // layout's own visibility.
            if (isBingePassContent) {
                lendingMessage.visibility = View.GONE
                primaryLendingAction.visibility = View.GONE
                secondaryLendingAction.visibility = View.GONE
                val divider1 = inflatedView.findViewById<View>(R.id.divider_1)
                divider1.visibility = View.GONE
            }
            else {
                // Only BORROW and BORROWED set the actions. Every other status only swaps in the
                // not-available text and leaves both actions as they were.
                when (title.lendingStatus) {
                    LendingStatus.BORROW -> {
                        // A null, empty or whitespace-only message falls back to the not-available
                        // text.
                        if (title.lendingMessage.isNullOrBlank()) {
                            lendingMessage.setText(R.string.circ_info_not_available)
                        } else {
                            lendingMessage.text = title.lendingMessage
                        }
                        primaryLendingAction.visibility = View.GONE
                        secondaryLendingAction.visibility = View.GONE
                    }
                    LendingStatus.BORROWED -> {
                        val circRecord: CircRecord? = title.circRecord
                        // A borrowed title with no circulation record has no due date to show, so
                        // it gets the fallback text and no actions.
                        if (circRecord == null) {
                            lendingMessage.setText(R.string.circ_info_not_available)
                            primaryLendingAction.visibility = View.GONE
                            secondaryLendingAction.visibility = View.GONE
                        } else {
                            if (circRecord.renewable) {
                                val lendingMessageDefaultText = context.resources.getString(R.string.binge_pass_renew_prompt_prefix)
                                // The template takes the due date and then the due time, both
                                // derived from circRecord.due, and is formatted with the default
                                // locale.
                                lendingMessage.text = java.lang.String.format(
                                    lendingMessageDefaultText,
                                    DateUtil.formatContentDetailsReturnDate(circRecord.due),
                                    DateUtil.formatContentDetailsReturnTime(circRecord.due))

                                // Renewable loans show Renew on the secondary action.
                                secondaryLendingAction.visibility = View.VISIBLE
                                secondaryLendingAction.setText(R.string.renew_button_label)
                                secondaryLendingAction.contentDescription = context.getString(R.string.renew_prompt_suffix)
                                secondaryLendingAction.setOnClickListener { lendingActionListener(LendingAction.RENEW) }
                            } else {
                                val lendingMessageDefaultText = context.resources.getString(R.string.binge_pass_returns_message)
                                lendingMessage.text = java.lang.String.format(
                                    lendingMessageDefaultText,
                                    DateUtil.formatContentDetailsReturnDate(circRecord.due),
                                    DateUtil.formatContentDetailsReturnTime(circRecord.due))

                                secondaryLendingAction.visibility = View.GONE
                            }
                            // Return shows on the primary action whenever a record exists, whether
                            // or not the loan is renewable.
                            primaryLendingAction.visibility = View.VISIBLE
                            primaryLendingAction.setText(R.string.return_now_label)
                            primaryLendingAction.contentDescription = context.getString(R.string.return_content_description)
                            primaryLendingAction.setOnClickListener { lendingActionListener(LendingAction.RETURN) }
                        }
                    }
                    else -> {
                        lendingMessage.setText(R.string.circ_info_not_available)
                    }
                }
            }
        }
    }

    /**
     * Titles borrowed in a bundle stream only: the download button shows the bundle policy and
     * takes no taps.
     */
    @JvmStatic
    fun setBundleTitleDownloadsDisabledMessage(downloadButton: TextView?) {
        innerSetStreamingOnlyDownloadButton(downloadButton, R.string.bundled_title_download_policy)
    }

    /**
     * The download button shows the given streaming-only message instead of a download action.
     */
    @JvmStatic
    fun innerSetStreamingOnlyDownloadButton(downloadButton: TextView?, @StringRes messageId: Int) {
        // A null button makes the call a no-op.
        downloadButton ?: return
        downloadButton.setText(messageId)
        downloadButton.contentDescription = downloadButton.context.getString(messageId)
        downloadButton.setTextColor(ContextCompat.getColor(downloadButton.context, R.color.hoopla_text2))
        // Resource id 0 removes the background, so the button no longer looks like one.
        downloadButton.setBackgroundResource(0)
        // Passing null leaves clickability unchanged, so isClickable is cleared explicitly to stop
        // taps and press feedback.
        downloadButton.setOnClickListener(null)
        downloadButton.isClickable = false
        // The button is made visible even if it was hidden before.
        downloadButton.visibility = View.VISIBLE
    }

    /**
     * Title details draw under the system bars; the host activity's shims take the bar insets so
     * its toolbar and list stay clear of them.
     */
    @JvmStatic
    fun adjustTitleDetailsShims(activity: Activity) {
        // Without a root view the method returns and applies no insets. The shim lookups are
        // passed as found, even if they are null.
        val root = activity.findViewById<View>(R.id.root) ?: return
        WindowUtils.applyWindowInsetShims(
            root,
            activity.findViewById(R.id.status_bar_shim),
            activity.findViewById(R.id.nav_bar_shim),
            activity.findViewById(R.id.nav_bar_shim_side_start),
            activity.findViewById(R.id.nav_bar_shim_side_end)
        )
    }
}
