/*
 * Handles clicks for two screens, picking a branch by id and casting both target and item to that
 * branch's types. Id 0 puts the LibraryPickerView's shared spinner in its center and asks its
 * controller to select the given Library. Any other id opens a genre fragment through the
 * GenreAdapter's fragmentHost.
 */
package com.soldavo.android.ui.registration

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.google.android.gms.internal.cast.zzhx
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.ui.fragment.BrowseSubGenreFragment

class LibraryPickerViewGenreListener(
    private val target: Any,
    private val item: Any,
    private val id: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (id) {
            0 -> {
                val pickerView = target as LibraryPickerView
                val library = item as Library
                pickerView.addView(
                    pickerView.progressBar,
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                )
                // The picker's onSelectLibrarySuccess or onSelectLibraryFailed removes the spinner
                // added above once the controller reports back.
                pickerView.controller.selectLibrary(library)
            }
            else -> {
                val adapter = target as BrowseSubGenreFragment.GenreAdapter
                with(adapter.fragmentHost) {
                    // A Genre whose parent flag is set gets zzhx.newBrowseSubGenresFragment; any
                    // other Genre gets zzhx.newBrowseGenreFragment.
                    addFragment(with(item as Genre) { if (parent) zzhx.newBrowseSubGenresFragment(this) else zzhx.newBrowseGenreFragment(this) })
                }
            }
        }
    }
}
