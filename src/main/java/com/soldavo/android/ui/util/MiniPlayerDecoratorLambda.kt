package com.soldavo.android.ui.util

import android.view.View
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.fragment.AudiobookChapterListFragment
import com.soldavo.android.ui.fragment.RegistrationSignUpFragment

// Shared click listener; classId selects which action runs on f0.
internal open class MiniPlayerDecoratorLambda(private val f0: Any, private val classId: Int) : View.OnClickListener {
    /**
     * f0 must have the type its classId expects, or the click throws ClassCastException. Every id
     * above 3 treats f0 as a RegistrationSignUpFragment.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(it: View?) {
        classId.run { f0.run { when(classId) {
            0 -> {
                (f0 as (View?) -> Unit).invoke(it)
            }
            1 -> {
                (f0 as NonListBasedTitleDetailsUiDelegate).run { cancelDownload() }
            }
            2 -> {
                (f0 as ReflowableBookPresenter).run { setMenuVisibility(false) }
            }
            3 -> {
                (f0 as AudiobookChapterListFragment).run {
                    activity?.supportFragmentManager?.popBackStack()
                    Unit
                }
            }
            else -> {
                (f0 as RegistrationSignUpFragment).run { callback?.onSignUpBackButtonSelected() }
            }
        } } }
    }
}
