/*
 * Immutable subject value that implements Serializable, so Java serialization can write it.
 */
package com.soldavo.android.bean

import java.io.Serializable

data class Subject(val id: String, val label: String, val labelWithAncestorNames: String, val isParent: Boolean) : Serializable
