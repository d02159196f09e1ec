package o.com.soldavo.android.provider

import o.com.soldavo.android.service.Framework

/**
 * Suspends until the download manager returns its mount points.
 */
internal suspend fun loadMountPoints() = Framework.instance.downloadManager.getMountPoints()
