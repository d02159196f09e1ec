/*
 * Mutable user holder whose fields all default to empty strings, so the JVM gets a no-argument
 * constructor.
 */
package com.soldavo.android.bean

data class User(var id: String = "", var email: String = "", var authToken: String = "")
