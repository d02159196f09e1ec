package com.soldavo.android.bean

/**
 * The legacy token answer; each part is null when the server left it out.
 */
data class AuthenticationToken(val tokenStatus: String?, val token: String?, val message: String?)
