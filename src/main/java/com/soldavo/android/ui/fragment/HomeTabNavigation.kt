/*
 * Packs eighteen navigation targets into one Function0: invoke picks a receiver type and one of
 * its home, holds or requests tab calls from id. The receiver is cast only when invoked, so an id
 * paired with the wrong receiver type fails then with a ClassCastException rather than at
 * construction.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate

/** Navigates the given receiver to its home, holds or requests tab, selected by [id]. */
class HomeTabNavigation(private val id: Int, private val receiver: Any) : Function0<Unit> {
    override fun invoke() {
        when (id) {
            // Chat assistant ids are not contiguous: home is 0, holds 4 and requests 5, while the
            // other receivers use runs of three.
            0 -> (receiver as ChatAssistantFragment).goToHomeActiveHomeTab()
            // Ids 1 to 3 give home, holds and requests in that order, as do the later runs of
            // three.
            1 -> (receiver as BrowseSeriesFragment).goToHomeActiveHomeTab()
            2 -> (receiver as BrowseSeriesFragment).goToHomeActiveHoldsTab()
            3 -> (receiver as BrowseSeriesFragment).goToHomeActiveRequestsTab()
            4 -> (receiver as ChatAssistantFragment).goToHomeActiveHoldsTab()
            5 -> (receiver as ChatAssistantFragment).goToHomeActiveRequestsTab()
            6 -> (receiver as PostPlaySuggestionFragment).goToHomeActiveHomeTab()
            7 -> (receiver as PostPlaySuggestionFragment).goToHomeActiveHoldsTab()
            8 -> (receiver as PostPlaySuggestionFragment).goToHomeActiveRequestsTab()
            9 -> (receiver as MusicTitleDetailsUiDelegate).goToHomeActiveHomeTab()
            10 -> (receiver as MusicTitleDetailsUiDelegate).goToHomeActiveHoldsTab()
            11 -> (receiver as MusicTitleDetailsUiDelegate).goToHomeActiveRequestsTab()
            12 -> (receiver as NonListBasedTitleDetailsUiDelegate).goToHomeActiveHomeTab()
            13 -> (receiver as NonListBasedTitleDetailsUiDelegate).goToHomeActiveHoldsTab()
            14 -> (receiver as NonListBasedTitleDetailsUiDelegate).goToHomeActiveRequestsTab()
            // Television requests has no id of its own: any id not matched above, such as 17 or
            // -1, reaches the else branch and casts the receiver as a television delegate.
            15 -> (receiver as TelevisionTitleDetailsUiDelegate).goToHomeActiveHomeTab()
            16 -> (receiver as TelevisionTitleDetailsUiDelegate).goToHomeActiveHoldsTab()
            else -> (receiver as TelevisionTitleDetailsUiDelegate).goToHomeActiveRequestsTab()
        }
    }
}
