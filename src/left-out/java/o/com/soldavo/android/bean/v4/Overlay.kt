/*
 * Holds two Int color values and an optional name.
 */
package o.com.soldavo.android.bean.v4

data class Overlay(val backColor: Int, val foreColor: Int, val name: String?)
