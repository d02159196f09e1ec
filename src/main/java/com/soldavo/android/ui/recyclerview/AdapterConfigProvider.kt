/*
 * Describes what a recycler adapter can ask its host for: a title list, a click observer, a
 * fragment host and a title data fetcher. It also gives three layout flags: suggestion, horizontal
 * orientation and single-kind items.
 */
package com.soldavo.android.ui.recyclerview

import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.task.v2.datafetcher.DataFetcher
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.listener.OnTitleClickedListener

interface AdapterConfigProvider {
    /**
     * A null result means the provider has no titles to supply.
     */
    fun getTitles(): MutableList<TitleListItem>?
    fun getTitleClickedObserver(): OnTitleClickedListener.Observer?
    fun getFragmentHost(): FragmentHost?
    fun getDataFetcher(): DataFetcher<TitleListItem>?
    fun isSuggestion(): Boolean
    fun isHorizontalOrientation(): Boolean
    fun isSingleKindItems(): Boolean
}
