/*
 * Pairs an optional User with whether history is hidden.
 */
package com.soldavo.android.bean.v4

data class UserProfile(val user: User?, val historyHidden: Boolean)
