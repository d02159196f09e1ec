/*
 * Describes each see-more destination and builds the fragment that shows it. Each subclass stores
 * the ids, kind or filters it needs, and createFragment returns a new fragment on every call. That
 * fragment comes either from FragmentFactory or from a Bundle of extras for the fragment to read.
 * Subclasses with a classId switch on it to pick among several destinations. The class is abstract
 * rather than sealed, so a when over it needs an else branch.
 */
package com.soldavo.android.ui.recyclerview

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.BrandedMyHooplaFragment
import com.soldavo.android.ui.fragment.BrowseFavoriteItemsFragment
import com.soldavo.android.ui.fragment.BrowseFavoriteTitlesFragment
import com.soldavo.android.ui.fragment.BrowseMoreAIMLTitlesFragment
import com.soldavo.android.ui.fragment.BrowseMoreRecommendedTitlesFragment
import com.soldavo.android.ui.fragment.BrowseMoreTrendingTitlesFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.Sort

abstract class SeeMoreViewType {

    abstract fun createFragment(): BaseFragment

    class FavoritesSeries(private val classId: Int) : SeeMoreViewType() {
        override fun createFragment(): BaseFragment {
            // 0 opens the favorite-items fragment for series with its toolbar title, 1 the branded
            // fragment with EXTRA_SELECTED_TAB set to 1, and any other id the factory's default
            // fragment.
            return when (classId) {
                0 -> {
                    BrowseFavoriteItemsFragment().apply {
                        arguments = Bundle().apply {
                            putInt("EXTRA_TOOL_BAR_TITLE_ID", R.string.browse_favorite_series_label)
                            putSerializable("EXTRA_FAVORITE_ITEM_TYPE", FavoriteItemType.SERIES)
                        }
                    }
                }
                1 -> {
                    BrandedMyHooplaFragment().apply {
                        arguments = Bundle().apply {
                            putInt("EXTRA_SELECTED_TAB", 1)
                        }
                    }
                }
                else -> {
                    FragmentFactory.newMyHooplaFragment()
                }
            }
        }
    }

    // The kind may only be null when built through the three-argument constructor.
    class Recent(val kind: Kind?, private val classId: Int, flag: Boolean) : SeeMoreViewType() {

        /**
         * Always passes false for the flag and requires a non-null kind.
         */
        constructor(kind: Kind, classId: Int) : this(kind, classId, false)

        override fun createFragment(): BaseFragment {
            // classId 0 through 3 need a non-null kind, as the !! there throws otherwise; any
            // other id puts kind into EXTRA_KIND even when it is null.
            return when (classId) {
                0 -> { // Comic book
                    return FragmentFactory.newBrowseComicTitlesFragment(
                        kind!!.id.toLong(), 0L,
                        0L, 0L,
                        ComicType.ALL, Sort.RELEASE_DATE
                    )
                }
                1 -> { // Favorites
                    val kindId = kind!!.id.toLong()
                    // kind is smart-cast to non-null after the !! above; valueOf throws
                    // IllegalArgumentException when kind.name matches no KindName constant.
                    val kindName = KindName.valueOf(kind.name)
                    val fragment = BrowseFavoriteTitlesFragment().apply {
                        arguments = Bundle().apply {
                            putLong("EXTRA_KIND_ID", kindId)
                            putSerializable("EXTRA_KIND_NAME", kindName)
                        }
                    }
                    fragment
                }
                2 -> {
                    // Same factory call as Popular but with its two booleans the reverse of
                    // Popular's, no license filter and all titles.
                    return FragmentFactory.newBrowseKindMoreTitlesFragment(
                        kind!!, false, true, LicenseType.NONE, AvailabilityType.ALL_TITLES
                    )
                }
                3 -> {
                    val recommendedKind = kind!!
                    // Unlike the trending branch, this one also sets
                    // EXTRA_IS_BRANDED_TOOLBAR_CONFIG to true.
                    BrowseMoreRecommendedTitlesFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("EXTRA_KIND", recommendedKind)
                            putBoolean("EXTRA_IS_BRANDED_TOOLBAR_CONFIG", true)
                        }
                    }
                }
                else -> {
                    BrowseMoreTrendingTitlesFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("EXTRA_KIND", kind)
                        }
                    }
                }
            }
        }
    }

    class Collection(val collectionId: Long) : SeeMoreViewType() {
        override fun createFragment(): BaseFragment {
            return FragmentFactory.newBrowseCollectionFragment(collectionId)
        }
    }

    class Popular(
        val kind: Kind,
        val licenseType: LicenseType,
        val availabilityType: AvailabilityType
    ): SeeMoreViewType() {
        /**
         * Passes the stored filters unchanged; Recent's branch 2 uses the reversed flags.
         */
        override fun createFragment(): BaseFragment {
            return FragmentFactory.newBrowseKindMoreTitlesFragment(kind, true, false, licenseType,
                availabilityType)
        }
    }

    class AIML(val kind: Kind?, val label: String) : SeeMoreViewType() {
        override fun createFragment(): BaseFragment {
            return BrowseMoreAIMLTitlesFragment().apply {
                arguments = Bundle().apply {
                    // A null kind leaves EXTRA_KIND absent rather than stored as null, while
                    // EXTRA_LABEL is always set.
                    if(kind!=null)
                        putSerializable("EXTRA_KIND", kind)
                    putString("EXTRA_LABEL",label)
                }
            }
        }
    }

}
