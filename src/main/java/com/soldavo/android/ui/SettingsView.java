/*
 * Defines the callbacks a settings screen receives: app-version, authentication and general
 * errors, logout completion from LogoutTask, saved settings, a loaded library and search results.
 * getActivity exposes the host Activity.
 */
package com.soldavo.android.ui;

import android.app.Activity;

import com.soldavo.android.bean.Library;

import java.util.List;

import com.soldavo.android.task.v2.LogoutTask;

public interface SettingsView extends LogoutTask.LogoutCallback {

  Activity getActivity();

  void onAppVersionError(String downloadUrl);
  void onAuthenticationError();
  void onError(String errorMessage);

  @Override
  void onLogoutComplete();

  void onSettingsSaved();

  void onLibraryLoaded(Library library);

  void onSearchResultsLoaded(List<Library> resultsList);

  /** Only the screen that checks for multiple patrons acts on the answer. */
  default void onMultiplePatronsEnabledChecked(boolean multiplePatronsEnabled) {
  }

}
