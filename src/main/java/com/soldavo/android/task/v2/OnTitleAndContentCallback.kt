/*
 * Receives the looked-up title and content, or null when either is missing.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.bean.TitleAndContent

interface OnTitleAndContentCallback {
    fun onTitleAndContent(titleAndContent: TitleAndContent?)
}
