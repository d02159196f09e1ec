/*
 * Holds a shared Gson instance and the nested request shapes: wrapper, variables, and criteria
 * types extending UnsignedKt.
 */
package o.com.soldavo.android.webservices.manager.graphql

import com.google.gson.Gson
import com.soldavo.android.ui.toolkit.UnsignedKt

abstract class HootieQueryBuilder {

    companion object {
        @JvmField
        val gson = Gson()
    }

    @Suppress("ClassName")
    data class QueryWrapper(
        val operationname: String,
        val variables: Variables,
        val query: String
    )

    /**
     * Each criteria class below extends UnsignedKt, so any of them can fill this slot.
     */
    data class Variables(val criteria: UnsignedKt)

    data class InitSessionCriteria(val deviceId: String) : UnsignedKt(0)

    data class PromptCriteria(val deviceId: String, val statement: String) : UnsignedKt(0)

    data class TitleTeasersCriteria(val ids: ArrayList<String>) :
        UnsignedKt(0)

    data class TitleTeaserCriteria(val id: String?) :
        UnsignedKt(0)
}
