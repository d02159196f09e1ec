/*
 * Shows a screen asking the user to upgrade the app, with an optional error message taken from the
 * launching intent. The Upgrade button opens the app's store URI through an ACTION_VIEW intent.
 * Pressing Back moves the task to the background instead of finishing this activity.
 */
package com.soldavo.android.ui8.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.ui.activity.BaseActivity;
import com.soldavo.android.util.FlavorUtil;

public class UpgradeAppActivity extends BaseActivity
{

    /**
     * The key is prefixed with this class's name so it can't collide with extras from other
     * components.
     */
    public static final String EXTRA_ERROR_MESSAGE =
            UpgradeAppActivity.class.getName() + ":EXTRA_ERROR_MESSAGE";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upgrade_app);

        String errorMessage = getIntent().getStringExtra(EXTRA_ERROR_MESSAGE);
        // A missing or empty extra leaves whatever text the layout already gives the error_message
        // view.
        if (!TextUtils.isEmpty(errorMessage))
        {
            TextView errorMessageTextView = findViewById(R.id.error_message);
            errorMessageTextView.setText(errorMessage);
        }

        // Upgrade opens this app's store listing.
        findViewById(R.id.upgrade).setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, FlavorUtil.getAppStoreUri(this))));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back sends the whole task to the background; the key event is consumed here so this
            // screen stays in place.
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
