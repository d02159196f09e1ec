/*
 * Picks the presenter that renders each browse-list item and the view type number the adapter uses
 * for it. Six presenters are built once and shared by all items. All but the title presenter get
 * newViewHolder as their holder factory. getViewType and getPresenter(viewType) must agree, so a
 * new item kind needs a code in both plus a branch in getPresenter(item).
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.view.View
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.GenericHeader
import com.soldavo.android.ui.recyclerview.KidsModeHeader
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.Spacer
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder

open class GenericBrowsePresenterSelector(
    fragmentHost: FragmentHost,
    kindName: KindName?,
    genericTileSize: Boolean,
    showDetails: Boolean,
    spanCount: Int,
    kidsModeToggle: Boolean
) : ObjectAdapter.PresenterSelector {
    private val loginHeaderPresenter = LoginHeaderPresenter(::newViewHolder, spanCount)
    private val kidsModeHeaderPresenter = KidsModeHeaderPresenter(::newViewHolder, spanCount, kidsModeToggle)
    /**
     * headerPresenter and emptyStatePresenter differ only in the second argument, 0 or 1.
     */
    private val headerPresenter = HeaderPresenter(spanCount, 0, ::newViewHolder)
    private val emptyStatePresenter = HeaderPresenter(spanCount, 1, ::newViewHolder)
    private val titleListItemPresenter =
            TitleListItemPresenter(
                fragmentHost,
                null,
                if (kindName == null) {
                    TitleListItemPresenter.Configuration(estEnabled = showDetails, isHorizontalOrientation = genericTileSize)
                } else {
                    TitleListItemPresenter.Configuration(
                        estEnabled = showDetails,
                        isSingleKind = true,
                        singleKindItemHeight = kindName.thumbnailHeight,
                        isHorizontalOrientation = genericTileSize
                    )
                }
            )
    private val spacerPresenter = SpacerPresenter(::newViewHolder, spanCount, 10, SpacerPresenter.VIEW)

    private fun newViewHolder(view: View): TitleListItemViewHolder = TitleListItemViewHolder(view)

    /**
     * The when branches test in order, so an item matching several types gets the first match.
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter =
        when (item) {
            is TitleListItem -> titleListItemPresenter
            is GenericHeader -> headerPresenter
            is LoginHeader -> loginHeaderPresenter
            is KidsModeHeader -> kidsModeHeaderPresenter
            is Spacer -> spacerPresenter
            else -> emptyStatePresenter
        }

    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter =
        when (viewType) {
            // A GenericHeader gets 100 from getViewType, and 100 maps back to headerPresenter
            // here.
            100 -> headerPresenter
            101 -> titleListItemPresenter
            103 -> loginHeaderPresenter
            104 -> kidsModeHeaderPresenter
            105 -> spacerPresenter
            else -> emptyStatePresenter
        }

    /**
     * Unmatched items get 102, which getPresenter(viewType) sends to emptyStatePresenter through
     * its else branch.
     */
    override fun getViewType(item: Any): Int =
        when (item) {
            is TitleListItem -> 101
            is GenericHeader -> 100
            is LoginHeader -> 103
            is KidsModeHeader -> 104
            is Spacer -> 105
            else -> 102
        }
}
