/*
 * Shows the audiobook player's options as a bottom sheet and forwards each tapped row to an
 * optional delegate. Every click dismisses the sheet before calling the delegate, so with a null
 * delegate a tap only closes the sheet. The chapters row is made visible here only when the
 * delegate reports chapters, and onResume forces the sheet fully open.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldavo.android.R

class AudiobookPlayerMenuFragment : BottomSheetDialogFragment() {

    /**
     * Must be set before the view is created, because hasChapters is read only once, in
     * onCreateView.
     */
    var delegate: AudiobookPlayerMenuDelegate? = null

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.bottom_sheet, container, false)

        if (delegate?.hasChapters() == true) {
            view.findViewById<View>(R.id.chapters).visibility = View.VISIBLE
        }

        view.findViewById<View>(R.id.add_bookmark).setOnClickListener {
            dismiss()
            delegate?.onAddBookmark()
        }

        view.findViewById<View>(R.id.bookmarks).setOnClickListener {
            dismiss()
            // The bookmarks row always passes false, so this menu never asks for the add-bookmark
            // option in the bookmark list.
            delegate?.onShowBookmarks(false)
        }

        view.findViewById<View>(R.id.chapters).setOnClickListener {
            dismiss()
            delegate?.onShowChapters()
        }

        view.findViewById<View>(R.id.playback_speeds).setOnClickListener {
            dismiss()
            delegate?.onShowPlaybackSpeeds()
        }

        view.findViewById<View>(R.id.alarm).setOnClickListener {
            dismiss()
            delegate?.onShowAlarmModes()
        }

        // A tap outside the sheet dismisses it.
        dialog?.setCanceledOnTouchOutside(true)

        return view
    }

    override fun onResume() {
        super.onResume()

        // If expanding fails, the error is swallowed and the sheet keeps its default state.
        try {
            // the bottom sheet is the found view
            dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
        } catch (ignored: Throwable) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
