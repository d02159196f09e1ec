/*
 * Opens the title details fragment with the launch intent's extras as its arguments. If building
 * or committing the transaction throws, it shows a short generic error toast and closes.
 */
package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldavo.android.R;
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment;

public final class LeanbackTitleDetailsActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle bundle) {
        FragmentTransaction transaction;
        LeanbackTitleDetailsFragment fragment;
        Bundle extras;

        super.onCreate(bundle);

        try {
            transaction = getSupportFragmentManager().beginTransaction();
            extras = getIntent().getExtras();
            fragment = new LeanbackTitleDetailsFragment();
            // The extras are passed as they are, so the fragment sees the launcher's keys.
            // getExtras returns null when the intent carried none.
            fragment.setArguments(extras);
            transaction.replace(android.R.id.content, fragment);
            transaction.commit();
        } catch (Throwable th) {
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            // Finishing after the toast keeps an empty screen from staying open.
            finish();
        }
    }

}
