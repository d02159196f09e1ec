/*
 * Fetches the mount points from the download manager of the Framework singleton.
 */
package com.soldavo.android.provider

import com.soldavo.android.service.Framework

internal suspend fun loadMountPoints() = Framework.instance.downloadManager.getMountPoints()
