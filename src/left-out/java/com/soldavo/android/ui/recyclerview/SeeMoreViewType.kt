/*
 * Maps each see-more destination to the fragment that shows it: each subclass keeps the ids or
 * filters it needs and builds a new fragment in createFragment. The class is sealed, so a when
 * over its subclasses needs no else branch.
 */
package com.soldavo.android.ui.recyclerview

import android.os.Bundle

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.BrandedMyHooplaFragment
import com.soldavo.android.ui.fragment.FragmentFactory

sealed class SeeMoreViewType {
    abstract fun createFragment(): BaseFragment

    class HomeRecentFavorites(private val classId: Int) : SeeMoreViewType() {
        override fun createFragment(): BaseFragment {
            // classId 0 opens the branded fragment with EXTRA_SELECTED_TAB set to 1; any other id
            // uses the factory's default fragment.
            return when (classId) {
                0 -> {
                    BrandedMyHooplaFragment().also {
                        it.arguments = Bundle().apply {
                            putInt("EXTRA_SELECTED_TAB", 1)
                        }
                    }
                }
                else -> FragmentFactory.newMyHooplaFragment()
            }
        }
    }

    class Collection(private val collectionId: Long) : SeeMoreViewType() {
        override fun createFragment(): BaseFragment {
            return FragmentFactory.newBrowseCollectionFragment(collectionId)
        }
    }

    class Popular(
        private val kind: Kind,
        private val licenseType: LicenseType
    ): SeeMoreViewType() {
        override fun createFragment(): BaseFragment {
            // Always asks for the popular listing, filtered by the stored kind and license type.
            return FragmentFactory.newBrowseKindMoreTitlesFragment(
                kind = kind,
                popular = true,
                licenseType = licenseType
            )
        }
    }
}
