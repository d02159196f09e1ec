/*
 * A mutable holder of media ids and a title, with a default for every field.
 */
package com.soldavo.android.analytics

data class MediaAnalyticAttributes (
  var patronId: Long = 0L,
  var titleId: Long = 0L,
  var contentId: Long = 0L,
  var kindId: Long = 0L,
  var title: String = ""
  )
