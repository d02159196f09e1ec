/*
 * Supplies one view-model lookup input from the activity, chosen by methodId: 0 gives the default
 * factory, 1 the ViewModelStore, and any other id the default creation extras.
 */
package o.com.soldavo.android.feature.termsofuse

import com.soldavo.android.feature.termsofuse.AccountLockedActivity

internal class AccountLockedActivityViewModelProvider(
    private val activity: AccountLockedActivity,
    private val methodId: Int,
) : Function0<Any> {
    override fun invoke(): Any {
        when (methodId) {
            0 -> return activity.defaultViewModelProviderFactory
            1 -> return activity.viewModelStore
            else -> return activity.defaultViewModelCreationExtras
        }
    }
}
