/*
 * Bundles a list of any element type with its MessageUpdateMethod.
 */
package com.soldavo.android.bean

data class MessagesData(val updateMethod: MessageUpdateMethod, val messages: List<*>)
