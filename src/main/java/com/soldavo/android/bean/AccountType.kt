package com.soldavo.android.bean

import com.soldavo.android.service.Framework
import com.soldavo.android.util.DeviceConfiguration

/**
 * The kind of account signed in on this device. An explorer account borrows samples only.
 */
enum class AccountType {
    PATRON,
    EXPLORER
}

/**
 * A provisional patron, whose library card is not yet confirmed, is treated as an explorer.
 */
val DeviceConfiguration.accountType: AccountType
    get() = if (Framework.instance.user.isProvisionalPatron) AccountType.EXPLORER else AccountType.PATRON
