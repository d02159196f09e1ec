/*
 * Rebuilds SimpleRatingBar.SavedState from a parcel: the constructor reads the base view state,
 * then the rating float follows, in the same order writeToParcel writes them.
 */
package com.soldavo.android.ui.widget

import android.os.Parcel
import android.os.Parcelable

class SimpleRatingBarSavedStateCreator : Parcelable.Creator<SimpleRatingBar.SavedState> {

    override fun createFromParcel(`in`: Parcel): SimpleRatingBar.SavedState {
        return SimpleRatingBar.SavedState(`in`).apply {
            rating = 0f
            rating = `in`.readFloat()
        }
    }

    override fun newArray(size: Int): Array<SimpleRatingBar.SavedState?> {
        return arrayOfNulls(size)
    }
}
