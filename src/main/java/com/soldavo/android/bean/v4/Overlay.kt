package com.soldavo.android.bean.v4

/**
 * Generated equals uses the same three fields as the custom hashCode.
 */
data class Overlay(val name: String?, val backColor: Int, val foreColor: Int) {

    // Colors come first in both hash and string form
    override fun hashCode(): Int =
        (backColor.hashCode() * 31 + foreColor.hashCode()) * 31 + (name?.hashCode() ?: 0)

    override fun toString(): String = "Overlay(backColor=$backColor, foreColor=$foreColor, name=$name)"
}
