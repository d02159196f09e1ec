package com.soldavo.android.util;

import android.support.v7.app.AppCompatActivity;

public final class WebViewUtil {

    private final AppCompatActivity activity;

    public WebViewUtil(AppCompatActivity activity) {
        this.activity = activity;
    }
}
