/*
 * Declares a data service that stores, fetches, updates and deletes borrowed Title objects.
 */
package com.soldavo.android.sqlite

import com.soldavo.android.bean.Title
import com.soldavo.android.hls.DataService

interface BorrowedTitlesDataStore : DataService {

    fun store(titles: List<Title>)
    fun fetch(): List<Title>
    fun update(title: Title)
    fun delete(title: Title)

}
