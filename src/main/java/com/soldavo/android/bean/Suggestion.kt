package com.soldavo.android.bean

/**
 * A title suggested after an audiobook ends: its content id, the message to show and the cover
 * art key.
 */
class Suggestion {
    var contentId: Long = 0
    var message: String? = null
    var artKey: String? = null
}
