/*
 * Opens a see-more list by reading the SeeMoreTitle sent in the launch intent and handing it to a
 * new list fragment that fills the content view.
 */
package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldavo.android.ui.fragment.leanback.LeanbackMoreTitlesFragment;

import com.soldavo.android.bean.leanback.SeeMoreTitle;

public class LeanbackMoreTitlesActivity extends FragmentActivity {

    /**
     * This is the intent extra key for a Serializable SeeMoreTitle, and the class name prefix
     * keeps it apart from other extras.
     */
    public static final String EXTRA_MORE = LeanbackMoreTitlesActivity.class.getName() + ":EXTRA_MORE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FragmentTransaction transaction;

        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment itself, so adding it only on a
        // fresh start avoids a second copy.
        if (savedInstanceState == null) {
            SeeMoreTitle seeMoreTitle = (SeeMoreTitle) getIntent().getSerializableExtra(LeanbackMoreTitlesActivity.EXTRA_MORE);

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, LeanbackMoreTitlesFragment.Companion.newInstance(seeMoreTitle));
            transaction.commit();
        }
    }

}
