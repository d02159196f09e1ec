/*
 * Routes clicks from many screens through one View.OnClickListener: the creator passes three
 * untyped arguments and an actionId, and onClick casts them back by that id. Ids 0 to 12 each have
 * a branch of their own, and any other id, including the 13 fixed by the series constructor, falls
 * to the else branch, which opens a series. Some branches change what they were given in place,
 * such as the highlight reference or the filter's expanded flag, so the creator sees the result
 * after the click. The listener keeps no other state, and each click reruns its branch with the
 * same three arguments.
 */
package com.soldavo.android.braze.contentcards

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.braze.models.cards.Card
import com.braze.ui.BrazeDeeplinkHandler
import com.braze.ui.actions.UriAction
import com.braze.ui.contentcards.view.BaseContentCardView
import com.google.android.material.chip.ChipGroup
import com.soldavo.android.R
import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.SeriesSummary
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.Title
import com.soldavo.android.download.DownloadManager
import com.soldavo.android.ui.activity.AudiobookPlayerActivity
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookHighlightFragment
import com.soldavo.android.ui.fragment.AudiobookEditBookmarkFragment
import com.soldavo.android.ui.fragment.BrowseSeriesFragment
import com.soldavo.android.ui.fragment.BrowseSeriesFragment.CarouselListItem
import com.soldavo.android.ui.fragment.BrowseSeriesFragment.GenericComicSeriesTitleCarouselPresenter
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.miniplayer.MiniPlayerView
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.util.intentToOpenExternalLink
import com.soldavo.android.util.safeShowWithAccessibilityHeading
import kotlin.jvm.internal.Ref
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.ui.miniplayer.MiniPlayerData
import com.soldavo.android.ui.tab.BrowseKindCollectionsTab
import com.soldavo.android.ui.tab.BrowseKindTopSubjectsTab
import com.soldavo.android.ui.util.showDownloadLocations
import com.soldavo.android.download.DownloadManagerImpl
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Shared click listener; actionId selects which handler runs.
public class SharedThreeArgumentClickListener
(public val first: Any, public val second: Any, public val third : Any, val actionId : Int) : View.OnClickListener
{

    // Each branch casts first, second and third to the types its creator passed for that actionId,
    // so a wrong id or argument order throws ClassCastException on click.
    override fun onClick(view: View?)
    {

        when(actionId)
        {

            0 ->
            {
                // The card view's own click steps, through the members it makes public: mark the
                // card, log the click, then open its URI.
                val card = this.second as Card
                card.isIndicatorHighlighted = true
                card.logClick()
                // The context comes from the card view passed as first, and the UriAction in third
                // goes to the Braze deep-link handler, which opens it.
                BrazeDeeplinkHandler.getInstance().gotoUri((this.first as BaseContentCardView<*>).context, this.third as UriAction)
            }

            1 ->
            {
                // A panel button of the audiobook player: disabled at once, then its panel is added
                // over the player under its tag, on the back stack, unless it is already added.
                val activity = this.first as AudiobookPlayerActivity
                val fragment = this.second as Fragment
                val tag = this.third as String
                view?.isEnabled = false
                // Without this check a second click would add a fragment that is already added,
                // which the FragmentManager rejects. The panel goes into R.id.bg, and the tag
                // names both the fragment and its back-stack entry, so Back removes it.
                if (!fragment.isAdded) {
                    activity.supportFragmentManager.beginTransaction().add(R.id.bg, fragment, tag).addToBackStack(tag).commit()
                }
            }

            2 ->
            {
                // The highlight comes wrapped in a Ref.ObjectRef, so this branch can swap in a
                // changed copy and the creator, which holds the same Ref, sees the new value.
                val highlight = third as Ref.ObjectRef<Highlight>

                val editText = this.first as EditText
                val s = editText.text

                if (s != null)
                {
                    val note = s.toString()

                    // A copy is made only when the text differs. For example, a stored note "x"
                    // with "x" typed keeps the same highlight object, while "y" typed gives a copy
                    // whose note is "y".
                    if (note != null && !note.equals(highlight.element.note))
                    {
                        highlight.element = highlight.element.copy(note = note)
                    }
                }

                val fragment = this.second as ReflowableEbookHighlightFragment

                // The highlight is passed on whether or not it changed, and the view is closed
                // after that; with no callback set, neither call runs.
                fragment.callback?.updateHighlight(highlight.element)
                fragment.callback?.closeHighlightView()
            }

            3 ->
            {
                // A new item is built with every field of the one in second except the last, which
                // takes the text now in the EditText in third. The fragment's callback receives
                // it, and nothing happens if no callback is set.
                val item = this.second as AudiobookBookmarkListItem
                (this.first as AudiobookEditBookmarkFragment).callback?.onBookmarkUpdated(AudiobookBookmarkListItem(item.id, item.seconds, item.timestamp, item.chapterListIndex, item.label, item.timestampLabel, item.positionLabel, (this.third as EditText).text.toString()))
            }

            4 ->
            {
                val view = this.first as View
                val context = view.context
                val fragment = this.second as AudiobookEditBookmarkFragment
                val bookmark = this.third as AudiobookBookmarkListItem
                // Deletion waits for the positive button; cancel only dismisses the dialog, so no
                // callback runs.
                val callback = { fragment.callback?.onBookmarkDeleted(bookmark) }

                val builder = AlertDialog.Builder(context, R.style.AudiobookPlayerDialog)
                        .setTitle(context.getString(R.string.delete_bookmark_title))
                        .setMessage(context.getString(R.string.delete_bookmark_message))
                        .setPositiveButton(android.R.string.ok) { _, _ -> callback() }
                        .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }

                builder.safeShowWithAccessibilityHeading()
            }

            5 ->
            {
                // The carousel item's type picks the target fragment, and the presenter in third
                // supplies the kind and series ids it is built for.
                val brazePresenter = third as GenericComicSeriesTitleCarouselPresenter
                (this.first as BrowseSeriesFragment).fragmentHost.addFragment((this.second as CarouselListItem).type.getTargetFragment(brazePresenter.kindId, brazePresenter.seriesId))
            }

            6 ->
            {
                val actionButton = this.third as TextView?
                (this.first as MusicTitleDetailsUiDelegate).apply {

                    // The download button shows the deleting state and the action button stops
                    // taking clicks before the controller is asked to delete, so the change shows
                    // as soon as the tap lands. The content id is converted to Long for that call.
                    uiBuilder.setDownloadButtonAsDeleting(this@SharedThreeArgumentClickListener.second as TextView, true)
                    actionButton?.setBackgroundResource(R.drawable.bubble_bg_primary_light)
                    actionButton?.isClickable = false
                    controller.deleteContentDownload(this.content.id.toLong())
                }
            }

            7 ->
            {
                // All the work is done in MiniPlayerView.onImageClick, which also receives the
                // clicked view.
                MiniPlayerView.onImageClick(this.first as ImageView, this.second as MiniPlayerData, this.third as MiniPlayerView, view)
            }

            8 ->
            {
                val tab = this.first as BrowseKindCollectionsTab

                val subject = this.second as Subject
                val adapter = this.third as BrowseKindTopSubjectsTab.TopSubjectsAdapter
                // A parent subject opens its list of children; any other subject opens its own
                // browse screen. Both use the adapter's kind.
                tab.fragmentHost.addFragment(if (subject.isParent) FragmentFactory.newBrowseSubjectChildrenFragment(subject, adapter.kindId) else FragmentFactory.newBrowseSubjectFragment(adapter.kindId, subject.id, subject.label))
            }

            9 ->
            {
                val drawableRes : Int
                val chipGroup = this.first as ChipGroup

                // The branch toggles. A visible group is hidden, the Filter's expanded flag is set
                // to false and the header shows the expand-more arrow; a hidden group does the
                // reverse. The arrow is drawn at the end of the SemiboldTextView.
                if (chipGroup.visibility == View.VISIBLE)
                {
                    chipGroup.visibility = View.GONE
                    (this.second as Filter).expanded = false
                    drawableRes = R.drawable.ic_expand_more_secondary_text_24dp

                }
                else
                {
                    chipGroup.visibility = View.VISIBLE
                    (this.second as Filter).expanded = true
                    drawableRes = R.drawable.ic_expand_less_secondary_text_24dp
                }

                (this.third as SemiboldTextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRes, 0)

            }

            10 ->
            {

                // The download-location dialog is shown from the main dispatcher.
                val downloadManager = this.second as DownloadManagerImpl
                val context = this.first as Context
                val anchor = this.third as View
                CoroutineScope(Dispatchers.Main).launch { showDownloadLocations(downloadManager, context, anchor) }

            }

            11 ->
            {
                // The external catalog link opens from the clicked view's context, and the
                // function in third runs after startActivity returns.
                val second = this.second as Title

                (this.first as View).context.startActivity(intentToOpenExternalLink(second.externalCatalogUrl))
                (this.third as () -> Unit).invoke()
            }

            12 ->
            {
                val genreSummary = this.second as GenreSummary
                val host = this.first as FragmentHost
                val onGenreSummaryEvent = this.third as Function1<GenreSummary, Unit>

                // The genre screen is added first, and then the callback runs with the same
                // summary.
                host.addFragment(FragmentFactory.newBrowseGenreFragment(genreSummary.genreId, null))
                onGenreSummaryEvent.invoke(genreSummary)

            }

            else ->
            {

                // Ids with no branch of their own, 13 among them, end here. A BrowseSeriesFragment
                // is built with the series in its arguments and the single-kind flag set, it is
                // added to the host, and then the function in third is told which series was
                // opened.
                val fragment = BrowseSeriesFragment()

                val bundle = Bundle()
                bundle.putBoolean("EXTRA_IS_SINGLE_KIND", true)
                val seriesSummary = this.second as SeriesSummary
                bundle.putSerializable("EXTRA_SERIES", seriesSummary)
                fragment.arguments = bundle

                (this.first as FragmentHost).addFragment(fragment)

                (this.third as Function1<SeriesSummary, Unit>).invoke(seriesSummary)
            }
        }
    }

    // Fixes actionId 12, the genre branch.
    public constructor(host: FragmentHost, summary: GenreSummary, function: Function1<GenreSummary, Unit>) : this( host , summary, function, 12)
    // Fixes actionId 13, which reaches the series branch through else.
    public constructor(host: FragmentHost, summary: SeriesSummary, function: Function1<SeriesSummary, Unit>) : this( host , summary, function, 13)

}
