/*
 * A click adds to the host a fragment made by newTitleDetailsFragment from the bound title's id;
 * with no title bound or no host, nothing happens.
 */
package com.soldavo.android.ui.listener

import android.view.View

import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.fragment.FragmentHost

class OnTitleClickedListener(val host: FragmentHost?) : View.OnClickListener {

    var titleListItem: TitleListItem? = null

    override fun onClick(view: View?) {
        if (titleListItem != null) {
            host?.addFragment(newTitleDetailsFragment(titleListItem!!.id.toLong()))
        }
    }

}
