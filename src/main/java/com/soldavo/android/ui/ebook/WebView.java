/*
 * Web view for ebook pages that enables JavaScript, file and content access and DOM storage, turns
 * off caching and scrollbars, and draws in software over a transparent background. It sends
 * selection action modes to its own callback, which setup picks by API level. Every touch goes to
 * an optional gesture detector before normal handling. A ReflowableView set through
 * setReflowableView is read by the action callback before it acts on a menu click.
 */
package com.soldavo.android.ui.ebook;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import androidx.appcompat.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.soldavo.android.util.WebViewUtil;

/**
 * An extension of the WebView class
 *
 * @see android.webkit.WebView
 */
public class WebView extends android.webkit.WebView {

    /**
     * For intercepting tap events
     */
    private GestureDetector gestureDetector;

    /**
     * Chosen once in setup: SupportActionModeCallback below Marshmallow, ActionModeCallback from
     * Marshmallow on.
     */
    private ActionMode.Callback actionModeCallback;

    public ReflowableView reflowableView;
    private WebViewUtil webViewUtil;

    /**
     * Constructor
     *
     * @param context to create the view within
     */
    public WebView(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Constructor
     *
     * @param context to create the view within
     * @param attrs   associated with the view
     */
    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * Constructor
     *
     * @param context  to create the view within
     * @param attrs    associated with the view
     * @param defStyle to apply to the view
     */
    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector's return value is ignored, so every event it sees still reaches the
            // normal WebView handling below.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean showContextMenu() {
        // Always returning false means this call never shows a context menu.
        return false;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Above Lollipop MR1 this overload starts no action mode; at or below it, the caller's
        // callback is replaced by this view's own one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return null;
        }
        return super.startActionMode(actionModeCallback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ((ActionModeCallback) actionModeCallback).setWrappedCallback(callback);
        return super.startActionMode(actionModeCallback, type);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setReflowableView(ReflowableView reflowableView) {
        this.reflowableView = reflowableView;
    }

    private void setup(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            actionModeCallback = new SupportActionModeCallback(this);
        } else {
            actionModeCallback = new ActionModeCallback(this);
        }

        // The context must be an AppCompatActivity, or this cast throws ClassCastException while
        // the view is being constructed.
        webViewUtil = new WebViewUtil((AppCompatActivity) context);
    }
}
