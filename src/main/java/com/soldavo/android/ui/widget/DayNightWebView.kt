/*
 * A WebView with a transparent background, so the parent shows through behind the page. JavaScript
 * is enabled on every instance, including those created with only a Context.
 */
package com.soldavo.android.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView

class DayNightWebView
@SuppressLint("SetJavaScriptEnabled") constructor(context: Context, attrs: AttributeSet?) : WebView(context, attrs, android.R.attr.webViewStyle) {

    constructor(context: Context) : this(context, null)

    init {
        setBackgroundColor(Color.TRANSPARENT)
        settings.javaScriptEnabled = true
    }
}
