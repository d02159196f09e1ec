/*
 * Binds a title carousel row by running the parent carousel view's bind and then loading titles in
 * a fresh coroutine.
 */
package com.soldavo.android.ui.recyclerview

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.util.launchUICoroutine

import com.soldavo.android.ui.recyclerview.DynamicViewType

@SuppressLint("ViewConstructor")
class TitleDynamicCarouselView(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        showHeader: Boolean,
        thumbnailWidthHeight: Int,
        fragmentHost: FragmentHost
) : DynamicTitleCarouselView(
        context,
        layoutInflater,
        parent,
        showHeader,
        thumbnailWidthHeight,
        fragmentHost
) {

    override fun onBind(position: Int, item: DynamicViewType) {
        super.onBind(position, item)
        // job is the inherited field. Cancelling it after super.onBind stops any coroutine held
        // there, including one stored by that call, before onBindTitles runs in its own coroutine.
        job?.cancel()
        job = launchUICoroutine {
            onBindTitles(item)
        }
    }

}
