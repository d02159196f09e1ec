/*
 * Logger subclass whose display drops every message: neither variant branch produces any output.
 */
package com.soldavo.android.di.koin.logger

import org.koin.core.logger.Level

class EmptyLogger(level: Level, val variant: Int) : Logger(level) {

    override fun display(
        level: Level,
        msg: String
    ) {
        when (variant) {
            0 -> return
            else -> level.ordinal
        }
    }
}
