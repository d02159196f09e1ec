/*
 * Pairs a user with whether their history is hidden.
 */
package o.com.soldavo.android.bean.v4

data class UserProfile(
    val user: User,
    val historyHidden: Boolean
)
