/*
 * Sends a view click to one of fourteen behaviours chosen by classId, with target holding the
 * object that each branch casts to its own expected type. A branch either forwards the click to a
 * static handler, pops the hosting activity's back stack, pushes a new browse fragment through a
 * fragment host, or calls a callback. classId and target must be paired correctly, because a
 * target of the wrong type for its classId makes the cast throw ClassCastException when the click
 * happens.
 */
package com.soldavo.android.ui.fragment

import android.view.View

import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.controller.BrowseImprintControllerImpl

// Shared click listener for several screens; classId selects the target's handling.
class ChatAssistantFragmentLambda7(val classId: Int, val target: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                ChatAssistantFragment.onSendClicked(target as ChatAssistantFragment, view)
                return
            }
            1 -> {
                val activity = (target as AudiobookChapterListFragment).activity
                // activity is null while the fragment is detached, and the safe calls then make
                // the click do nothing instead of throwing.
                activity?.supportFragmentManager?.popBackStack()
                return
            }
            2 -> {
                val activity = (target as AudiobookEditBookmarkFragment).activity
                activity?.supportFragmentManager?.popBackStack()
                return
            }
            3 -> {
                val activity = (target as AudiobookPlaybackSpeedFragment).activity
                activity?.supportFragmentManager?.popBackStack()
                return
            }
            4 -> {
                val activity = (target as AudiobookSleepTimerFragment).activity
                activity?.supportFragmentManager?.popBackStack()
                return
            }
            5 -> {
                BaseBottomNavigationFragment.onViewClicked(target as BaseBottomNavigationFragment, view)
                return
            }
            6 -> {
                BrowseAllPublishersFragment.onViewClicked(target as BrowseAllPublishersFragment, view)
                return
            }
            7 -> {
                BrowseFavoriteItemsFragment.onViewClicked(target as BrowseFavoriteItemsFragment, view)
                return
            }
            8 -> {
                val presenter = target as BrowseImprintFragment.RecentTitlesPresenter
                val controller = presenter.controller as BrowseImprintControllerImpl
                // Analytics is sent before navigating, using the controller's recent see-more item
                // id; the presenter's controller must be a BrowseImprintControllerImpl or this
                // cast throws.
                controller.businessAnalyticsWebService.onBrowseImprintSeeMoreClicked(controller.recentSeeMoreItemId)
                // The titles list is scoped to the presenter's kind, publisher and imprint and
                // ordered by release date.
                val fragment = FragmentFactory.newBrowseComicTitlesFragment(
                    presenter.kindId, presenter.publisherId, presenter.imprintId, sort = Sort.RELEASE_DATE
                )
                presenter.fragmentHost.addFragment(fragment)
                return
            }
            9 -> {
                val presenter = target as BrowsePublisherFragment.RecentTitlesPresenter
                // Unlike the imprint branch, this one logs no analytics and passes no imprint id,
                // so the list covers the whole publisher.
                presenter.fragmentHost.addFragment(
                    FragmentFactory.newBrowseComicTitlesFragment(
                        presenter.kindId, presenter.publisher.id, sort = Sort.RELEASE_DATE
                    )
                )
                return
            }
            10 -> {
                (target as BrowseSeriesFragment).signup()
                return
            }
            11 -> {
                val adapter = target as BrowseSubGenreFragment.GenreAdapter
                adapter.fragmentHost.addFragment(FragmentFactory.newBrowseGenreFragment(adapter.genre))
                return
            }
            12 -> {
                val adapter = target as BrowseSubjectChildrenFragment.SubjectAdapter
                val subject = adapter.subject
                // Both the subject id and its label are handed to the new fragment.
                adapter.fragmentHost.addFragment(
                    FragmentFactory.newBrowseSubjectFragment(adapter.kindId, subject.id, subject.label)
                )
                return
            }
            else -> {
                (target as ChangePasswordSuccessFragment).callback?.onChangePasswordSuccessDoneButtonSelected()
                // The fallback branch runs for any classId outside 0 to 12, not only 13; when
                // callback is null the click has no effect.
                return
            }
        }
    }
}
