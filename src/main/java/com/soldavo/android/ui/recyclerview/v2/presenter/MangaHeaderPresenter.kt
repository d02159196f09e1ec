/*
 * Shows one tappable manga header row in an ObjectAdapter list. onCreateViewHolder inflates a
 * fixed layout with no per-item binding, and onItemSelected pushes a CuratedSearchFragment set to
 * the manga type onto the FragmentHost.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.v4.CuratedSearchType
import com.soldavo.android.ui.fragment.CuratedSearchFragment
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.util.setAccessibilityRoleButton

/**
 * The manga header row of the comics browse page (MangaHeader). A tap opens the curated manga
 * search.
 */
class MangaHeaderPresenter(private val fragmentHost: FragmentHost) : ObjectAdapter.Presenter {

    /**
     * The header asks for one span, so in a grid it takes a single column rather than the whole
     * row.
     */
    override fun getItemSpanSize(): Int = 1

    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.manga_header, parent, false)
        view.setAccessibilityRoleButton(null)
        // An anonymous holder is enough because this presenter binds no item data into the view.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onItemSelected(item: Any) {
        // A new fragment is built on each selection. Its only argument is MANGA under ARG_TYPE,
        // stored as a Serializable in the arguments bundle, where the fragment can still read it
        // after it is recreated.
        fragmentHost.addFragment(CuratedSearchFragment().apply {
            arguments = Bundle().apply {
                putSerializable(CuratedSearchFragment.ARG_TYPE, CuratedSearchType.MANGA)
            }
        })
    }
}
