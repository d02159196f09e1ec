package com.soldavo.android.bean

/**
 * One play event to report to the server: circulation, content and segment ids, the time in
 * seconds, the source ("L" for a download, "S" for a stream) and the user-agent postfix.
 */
class PlaybackRecord {
    var circId: Long? = null
    var contentId: Long? = null
    var segmentId: Long? = null
    var timestamp: Long? = null
    var source: String? = null
    var userAgentPostfix: String? = null
}
