/*
 * Declares a data service holding ApiPatron records, with lookup by id and getting or setting the
 * active patron.
 */
package com.soldavo.android.sqlite

import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.hls.DataService

interface PatronDataStore : DataService {

    fun getAllPatrons(): List<ApiPatron>
    fun setPatrons(patrons: List<ApiPatron>, activePatron: ApiPatron)
    fun getPatronWithId(id: Long): ApiPatron?
    fun getActivePatron(): ApiPatron?
    fun setActivePatron(patron: ApiPatron)

}
