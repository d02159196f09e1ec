package com.soldavo.android.webservices.manager.graphql

import coil.util._Bitmaps

import com.google.gson.Gson

abstract class HootieQueryBuilder {

  data class QueryWrapper(val operationname: String, val variables: Variables, val query: String)

  /**
   * criteria accepts any of the criteria classes below, since each one extends _Bitmaps.
   */
  data class Variables(val criteria: _Bitmaps)

  data class PromptCriteria(val deviceId: String, val statement: String) : _Bitmaps()

  data class InitSessionCriteria(val deviceId: String) : _Bitmaps()

  data class TitleTeaserCriteria(val id: String?) : _Bitmaps()

  data class TitleTeasersCriteria(val ids: ArrayList<*>) : _Bitmaps()

  companion object {
    @JvmField val gson = Gson()
  }
}
