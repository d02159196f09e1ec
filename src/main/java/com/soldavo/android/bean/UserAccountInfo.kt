/*
 * Account summary holding a user, the patrons linked to it and a hideHistory flag.
 */
package com.soldavo.android.bean

data class UserAccountInfo(val user: User, val patrons: List<ApiPatron>, val hideHistory: Boolean)
