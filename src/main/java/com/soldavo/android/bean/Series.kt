/*
 * Describes one series with its kind and favorite flag; Java-serializable, so Kind must be
 * serializable too.
 */
package com.soldavo.android.bean

data class Series(
        val id: Long,
        val name: String,
        val kind: Kind,
        val isFavorited: Boolean
) : java.io.Serializable
