package com.soldavo.android.download

/**
 * One place downloads can be stored, as listed by DownloadManagerImpl.getMountPoints: a label
 * (internal storage or SD card), a description giving its free space, the downloads directory on
 * it, and whether it is the location in use.
 */
class MountPoint(
    var label: String = "",
    var description: String = "",
    var location: String = "",
    var isActiveMountPoint: Boolean = false
)
