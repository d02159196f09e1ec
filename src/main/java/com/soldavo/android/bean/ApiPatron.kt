/*
 * Immutable record of one patron with its library and library card, marked Serializable for Java
 * serialization.
 */
package com.soldavo.android.bean

import java.io.Serializable

data class ApiPatron(
    val id: Long,
    val label: String,
    val libraryId: Long,
    val libraryName: String,
    val libraryCard: String,
    val provisional: Boolean
) : Serializable
