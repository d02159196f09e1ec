package com.soldavo.android.ui.util

import android.view.View
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.fragment.AudiobookChapterListFragment
import com.soldavo.android.ui.fragment.RegistrationSignUpFragment

// Shared click listener; actionId selects which action runs on target.
internal open class SharedClickListener(private val target: Any, private val actionId: Int) : View.OnClickListener {
    /**
     * target must have the type its actionId expects, or the click throws ClassCastException. Every id
     * above 3 treats target as a RegistrationSignUpFragment.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(it: View?) {
        when(actionId) {
            0 -> {
                (target as (View?) -> Unit).invoke(it)
            }
            1 -> {
                (target as NonListBasedTitleDetailsUiDelegate).run { cancelDownload() }
            }
            2 -> {
                (target as ReflowableBookPresenter).run { setMenuVisibility(false) }
            }
            3 -> {
                (target as AudiobookChapterListFragment).run {
                    activity?.supportFragmentManager?.popBackStack()
                    Unit
                }
            }
            else -> {
                (target as RegistrationSignUpFragment).run { callback?.onSignUpBackButtonSelected() }
            }
        }
    }
}
