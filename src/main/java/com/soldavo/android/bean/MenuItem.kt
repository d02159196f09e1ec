/*
 * Closed set of two menu entry variants; each passes its type's labelResourceId to the shared
 * base.
 */
package com.soldavo.android.bean

sealed class MenuItem(val labelResourceId: Int) {
    class HomeMenuItem(val homeMenuItemType: HomeMenuItemType, val kind: Kind?) :
        MenuItem(homeMenuItemType.labelResourceId)

    class MyHooplaMenuItem(val myHooplaMenuItemType: MyHooplaMenuItemType) :
        MenuItem(myHooplaMenuItemType.labelResourceId)
}
