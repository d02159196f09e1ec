/*
 * Main screen contract: pager page-change events and callback handling, plus notices of new terms
 * and confirmed review prompts.
 */
package com.soldavo.android.ui;

import androidx.viewpager.widget.ViewPager;

import com.soldavo.android.auth.AuthenticationManager;

public interface MainView extends ViewPager.OnPageChangeListener, CallbackHandler {

  void onNewTermsDocAvailable();

  void onShouldPromptForReviewConfirmed();
}
