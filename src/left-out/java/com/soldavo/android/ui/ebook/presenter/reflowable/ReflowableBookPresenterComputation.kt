package com.soldavo.android.ui.ebook.presenter.reflowable

/**
 * No-argument function that delegates to one of two computations on [ReflowableBookPresenter],
 * chosen by [classId].
 */
class ReflowableBookPresenterComputation(
    private val presenter: ReflowableBookPresenter,
    private val classId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        // Only classId 0 selects computeFirst; every other value, including negatives, runs
        // computeSecond.
        return when (classId) {
            0 -> presenter.computeFirst()
            else -> presenter.computeSecond()
        }
    }
}
