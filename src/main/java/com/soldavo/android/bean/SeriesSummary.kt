/*
 * Pairs a series id with its name, and supports Java serialization through Serializable.
 */
package com.soldavo.android.bean

import java.io.Serializable

data class SeriesSummary(val id: Long, val name: String) : Serializable
