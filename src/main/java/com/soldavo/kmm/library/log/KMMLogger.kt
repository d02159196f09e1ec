package com.soldavo.kmm.library.log

import com.soldavo.android.webservices.kmm.AndroidKmmLoggerDelegate

/**
 * The library's logger; lines go to the platform's logger.
 */
class KMMLogger(val platformLogger: AndroidKmmLoggerDelegate)
