package com.soldavo.android.ui.fragment

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

/**
 * The editor-action roles (classIds 0, 2 and 3) cut out of SearchFieldEditorActionListener and
 * kept as they were. Nothing builds those classIds (ForgotEmailFragment, BrowseCategoriesFragment and
 * BrowseMoreBingePassBundleFragment set their own listeners), and the R8 lambda methods they call exist in
 * no source.
 */
class ForgotEmailFragmentExternalSyntheticLambda3Roles(val classId: Int, val first: Any, val second: Any) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (classId) {
            0 -> return ForgotEmailFragment.`setSearchBox$lambda$4$lambda$1`(first as View, second as ForgotEmailFragment, view, actionId, event)
            2 -> return BrowseCategoriesFragment.`setSearchBox$lambda$5$lambda$4`((first) as EditText, (second) as BrowseCategoriesFragment, view, actionId, event)
            3 -> return BrowseMoreBingePassBundleFragment.`onActivityCreated$lambda$2$lambda$1`(first as BrowseMoreBingePassBundleFragment, second as TextView, view, actionId, event)
        }
        return false
    }
}
