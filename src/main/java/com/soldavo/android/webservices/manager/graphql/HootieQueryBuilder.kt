package com.soldavo.android.webservices.manager.graphql

import com.google.gson.Gson

abstract class HootieQueryBuilder {

  data class QueryWrapper(val operationname: String, val variables: Variables, val query: String)

  /**
   * Base of the criteria classes below, so Variables takes any of them.
   */
  abstract class Criteria

  /**
   * criteria accepts any of the criteria classes below, since each one extends Criteria.
   */
  data class Variables(val criteria: Criteria)

  data class PromptCriteria(val deviceId: String, val statement: String) : Criteria()

  data class InitSessionCriteria(val deviceId: String) : Criteria()

  data class TitleTeaserCriteria(val id: String?) : Criteria()

  data class TitleTeasersCriteria(val ids: ArrayList<*>) : Criteria()

  companion object {
    @JvmField val gson = Gson()
  }
}
