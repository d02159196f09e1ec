/*
 * Declares a readable and writable current user on top of DataService.
 */
package com.soldavo.android.sqlite

import com.soldavo.android.bean.v4.User
import com.soldavo.android.hls.DataService

interface UserDataStore : DataService {

    var user: User

}
