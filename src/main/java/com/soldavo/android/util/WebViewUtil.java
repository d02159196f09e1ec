/*
 * Keeps the AppCompatActivity passed at construction in a final field.
 */
package com.soldavo.android.util;

import androidx.appcompat.app.AppCompatActivity;

public final class WebViewUtil {

    private final AppCompatActivity activity;

    public WebViewUtil(AppCompatActivity activity) {
        this.activity = activity;
    }
}
