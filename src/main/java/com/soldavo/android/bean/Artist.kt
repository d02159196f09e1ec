package com.soldavo.android.bean

/**
 * An artist as a title's "primaryArtist" object gives it: id, name, bio and the key of the
 * artist's portrait (artKey). A missing object leaves the defaults.
 */
class Artist {
    var id: Long = 0
    var name: String = ""
    var bio: String = ""
    var artKey: String = ""
}
