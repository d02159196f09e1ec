/*
 * Both strings are var, so equality and hashing follow their current values.
 */
package com.soldavo.android.bean

data class Subtitles(var subTitle1: String, var subTitle2: String)
