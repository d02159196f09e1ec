package com.soldavo.android.ui.ebook.presenter.reflowable

import android.view.View

/**
 * Click listener that delegates to one of the click actions on [ReflowableBookPresenter],
 * chosen by [classId].
 */
class ReflowableBookPresenterClickListener(
    private val presenter: ReflowableBookPresenter,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Any classId outside 0..6 falls through to clickAction7, so an unknown id still triggers
        // an action instead of being ignored.
        when (classId) {
            0 -> presenter.clickAction0(view)
            1 -> presenter.clickAction1(view)
            2 -> presenter.clickAction2(view)
            3 -> presenter.clickAction3(view)
            4 -> presenter.clickAction4(view)
            5 -> presenter.clickAction5(view)
            6 -> presenter.clickAction6(view)
            else -> presenter.clickAction7(view)
        }
    }
}
