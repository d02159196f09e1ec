/*
 * Edits a patron's account settings: email, password, library with card and PIN, the consent and
 * hide-history switches, plus kids mode, Wi-Fi-only downloads, download location and logout.
 * Startup chains background tasks: a check for multiple patrons, which may redirect to
 * NewSettingsActivity, then a fetch of the patron's library. Only onLibraryLoaded inflates and
 * wires the layout. Kids mode, Wi-Fi-only and download location are stored at once. Other edits
 * open UpdateSettingsActionMode and are sent on submit through the confirmation dialogs,
 * checkLibraryChanges, saveSettings and UpdateSettingsTask. Results come back through the
 * SettingsView callbacks, which dismiss the dialog held in the shared dialog field.
 */
package com.soldavo.android.ui.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavo.android.R;
import com.soldavo.android.adapter.LibraryListAdapter;
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.auth.AuthenticationManager;
import com.soldavo.android.bean.ApiPatron;
import com.soldavo.android.bean.Library;
import com.soldavo.android.bean.Patron;
import com.soldavo.android.bean.PatronData;
import com.soldavo.android.bean.v4.User;
import com.soldavo.android.download.Constants;
import com.soldavo.android.download.MountPoint;
import com.soldavo.android.download.StorageUtil;
import com.soldavo.android.playback.PlaybackManager;
import com.soldavo.android.playback.PlaybackManagerFactory;
import com.soldavo.android.service.Framework;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.sqlite.UserDataStore;
import com.soldavo.android.sqlite.UserPreferencesDataStore;
import com.soldavo.android.task.v2.LogoutTask;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.ui.SettingsView;
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider;
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider;
import com.soldavo.android.ui.widget.AutoCompleteTextView;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.DataCleanerUtil;
import com.soldavo.android.util.IntentUtilKt;
import com.soldavo.android.webservices.manager.rest.RestWSManager;

import java.lang.ref.SoftReference;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import java.util.List;

/**
 * Each background task below holds this activity only through a SoftReference and calls a
 * SettingsView method from onPostExecute, on the main thread. When the reference has been cleared,
 * the result is dropped and nothing is called.
 */
public class SettingsActivity extends BaseActivity implements SettingsView
{
    /**
     * The patron's current library as last fetched. It is set only from onLibraryLoaded, only with
     * a non-null value, and is read by resetViews and checkLibraryChanges when validating card and
     * PIN.
     */
    private Library library;
    /**
     * A library picked from the search suggestions but not yet saved; null means the library is
     * unchanged. resetViews, a click on the library field and checkLibraryChanges (when the pick
     * equals the current library) set it back to null. saveSettings sends its id only while it is
     * non-null.
     */
    private Library selectedLibrary;

    private AutoCompleteTextView libraryName;

    private TextView libraryCredentialLabel;

    /**
     * Source of the stored user; its email fills the email field and is compared with the typed
     * email on submit and in saveSettings.
     */
    private UserDataStore userDataStore;

    private Switch emailCommunicationSwitch;
    private Switch notificationsSwitch;
    private Switch hideHistory;

    private EditText emailAddress;
    private EditText password;
    private EditText libraryCard;
    private EditText libraryPin;

    /**
     * The blocking dialog currently on screen: the download location chooser or its confirmation,
     * the email confirmation, or the saving or logging-out overlay. Each new dialog overwrites the
     * reference. onPause, onSettingsSaved, onLogoutComplete and onError dismiss whatever it holds
     * and clear it.
     */
    private AlertDialog dialog;

    private PlaybackManager playbackManager;

    /**
     * Contextual bar carrying the submit item. Its visible flag is checked before every
     * startSupportActionMode call, so a focus event followed by a click on the same field does not
     * start a second mode.
     */
    private UpdateSettingsActionMode actionMode;

    private InputMethodManager inputMethodManager;

    private StorageUtil storageUtil;
    /**
     * Storage volumes read in onLibraryLoaded. The download location chooser builds its entries
     * from this list, and the chosen index selects the mount point that is stored.
     */
    List<MountPoint> mountPoints;

    /**
     * One instance serves as both the text watcher and the editor-action listener of the library
     * field. Keeping it in a field lets updateLibraryViews remove and re-add exactly this watcher.
     */
    private final TextChangedListener textChangedListener = new TextChangedListener();

    private View libraryHintView;

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the screen is in
     * the foreground.
     */
    private BroadcastReceiver sdcardBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Recreating restarts the whole startup chain from onCreate. As a result the mount
            // point list and the visibility of the download location row are rebuilt for the new
            // storage state.
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // No layout is set here. Nothing is shown until onMultiplePatronsEnabledChecked and then
        // onLibraryLoaded run on the main thread.
        new CheckMultiplePatronsEnabledTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Dismissing on pause keeps a dialog from outliving the window. The download location,
        // email confirmation, saving and logout dialogs are all tracked in this field.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced across the
        // lifecycle.
        unregisterReceiver(sdcardBroadcastReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Mount and unmount broadcasts carry a file: data URI. A filter that lists only actions
        // does not match intents that carry data, so the scheme must be added.
        intentFilter.addDataScheme("file");
        registerReceiver(sdcardBroadcastReceiver, intentFilter);

        onTrackShow(this);
    }

    @Override
    public final void onMultiplePatronsEnabledChecked(boolean multiplePatronsEnabled)
    {
        // A true result hands the screen over to NewSettingsActivity and finishes this one, so
        // none of the fields below are initialised in that case. A failed check arrives here as
        // false.
        if (multiplePatronsEnabled)
        {
            startActivity(new Intent(this, NewSettingsActivity.class));
            finish();
        }
        else
        {
            ApiPatron apiPatron = frameworkService.getActivePatron();

            // Without an active patron there is no library id to fetch, so the screen closes with
            // the generic error.
            if (apiPatron == null)
            {
                Toast.makeText(this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                finish();
            }
            else
            {
                /*
                 * Initialize components
                 */
                inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // These objects must exist before onLibraryLoaded runs, because the listeners it
                // attaches, resetViews and the download location code all use them.
                playbackManager = PlaybackManagerFactory.createPlaybackManager();
                actionMode = new UpdateSettingsActionMode();
                storageUtil = new StorageUtil(this);

                /*
                 * Get the user
                 */
                userDataStore = frameworkService.getUserDataStore();

                /*
                 * Set the input mode
                 */
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                /*
                 * Load up the user's current library
                 */
                new FetchLibraryTask(this, apiPatron).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public final void onLibraryLoaded(Library library)
    {
        // A null library means FetchLibraryTask failed, since it swallows every throwable and
        // returns null. The screen then closes before any layout is set.
        if (library != null)
        {
            this.library = library;
        }
        else
        {
            finishWithGenericError();

            return;
        }

        // This is the only setContentView call. When onSettingsSaved refetches after a library
        // change, this method runs again and inflates and wires a fresh layout, replacing every
        // view field.
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setTitle(R.string.app_label_old);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*
         * Get the screen content
         */
        final ScrollView screenContent = (ScrollView)findViewById(R.id.settings_scroll_view);

        /*
         * Init the Kids Mode switch
         */
        Switch kidsModeSwitch = (Switch)findViewById(R.id.kids_mode_switch);
        // The stored value is applied before the listener is attached, so setting it does not run
        // the toggle handling below.
        kidsModeSwitch.setChecked(userPreferences.isKidsModeEnabled());
        kidsModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                /*
                 * Update preferences
                 */
                userPreferences.setKidsModeEnabled(isChecked);

                /*
                 * Re-install the HTTP cache
                 */
                frameworkService.deleteHTTPCache();
                frameworkService.installHTTPCache();

                /*
                 * Show Toast notification of change
                 */
                Toast.makeText(SettingsActivity.this, isChecked ? R.string.kids_mode_toast_enabled : R.string.kids_mode_toast_disabled, Toast.LENGTH_SHORT).show();

                /*
                 * Fire event
                 */
                try
                {
                    // The label appends the boolean directly, so turning the switch on logs "Kids
                    // Mode Toggledtrue". Any failure while logging is swallowed, so the widget
                    // update below still runs.
                    FrameworkServiceFactory.getInstance().logEvent(
                            new GoogleAnalyticsHitBuilder()
                                    .withCategory("Settings")
                                    .withAction("Change Settings")
                                    .withLabel("Kids Mode Toggled" + isChecked)
                                    .buildEvent()
                    );
                }
                catch (Throwable e)
                {
                    // Whoosh
                }

                /*
                 * Notify player widgets
                 */
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(SettingsActivity.this);
                // Both player widget types are looked up by component name. For every widget
                // found, the track_list view is told its data changed so it reloads after the mode
                // switch.
                int[] musicWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getPackageName(), MusicPlayerAppWidgetProvider.class.getName()));
                int[] audiobookWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getPackageName(), AudiobookPlayerAppWidgetProvider.class.getName()));

                if (musicWidgetIds != null)
                {
                    appWidgetManager.notifyAppWidgetViewDataChanged(musicWidgetIds, R.id.track_list);
                }

                if (audiobookWidgetIds != null)
                {
                    appWidgetManager.notifyAppWidgetViewDataChanged(audiobookWidgetIds, R.id.track_list);
                }
            }
        });

        /*
         * Init the Hide History switch
         */
        hideHistory = (Switch)findViewById(R.id.history_switch);
        // Set before the listener is attached, so restoring the stored value does not open the
        // action mode.
        hideHistory.setChecked(userPreferences.isHideHistoryEnabled());
        hideHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Hide history is not saved here; this only opens the action mode. saveSettings
                // compares the switch with the stored preference. If the mode closes without
                // submit, onDestroyActionMode puts the stored value back.
                if (!actionMode.visible)
                {
                    startSupportActionMode(actionMode);
                }
            }
        });

        /*
         * Init the Download on Wi-fi only switch
         */
        Switch wifiOnly = (Switch)findViewById(R.id.wifi_downloads_switch);
        // Unlike hide history, this preference is stored immediately and needs no submit. Only the
        // toast text and the event label differ between the two branches.
        wifiOnly.setChecked(userPreferences.isWifiOnlyDownloadsEnabled());
        wifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                /*
                 * Update preferences
                 */
                userPreferences.setWifiOnlyDownloadsEnabled(checked);

                /*
                 * Show Toast notification of change
                 */
                if (checked)
                {
                    Toast.makeText(SettingsActivity.this, R.string.wifi_only_downloads_enabled, Toast.LENGTH_SHORT).show();

                    try
                    {
                        FrameworkServiceFactory.getInstance().logEvent(
                                new GoogleAnalyticsHitBuilder()
                                        .withCategory("Settings")
                                        .withAction("Personal Settings Changed")
                                        .withLabel(String.format("Download Only On Wi-fi %s", "Enabled"))
                                        .buildEvent()
                        );
                    }
                    catch (Throwable e)
                    {
                        // Whoosh
                    }
                }
                else
                {
                    Toast.makeText(SettingsActivity.this, R.string.wifi_only_downloads_disabled, Toast.LENGTH_SHORT).show();

                    try
                    {
                        FrameworkServiceFactory.getInstance().logEvent(
                                new GoogleAnalyticsHitBuilder()
                                        .withCategory("Settings")
                                        .withAction("Personal Settings Changed")
                                        .withLabel(String.format("Download Only On Wi-fi %s", "Disabled"))
                                        .buildEvent()
                        );
                    }
                    catch (Throwable e)
                    {
                        // Whoosh
                    }
                }
            }
        });

        /*
         * Link streaming device
         */
        findViewById(R.id.link_streaming_device).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    FrameworkServiceFactory.getInstance().logEvent(
                            new GoogleAnalyticsHitBuilder()
                                    .withCategory("Settings")
                                    .withAction("Change Settings")
                                    .withLabel("Link Streaming Device Selected")
                                    .buildEvent()
                    );
                }
                catch (Throwable e)
                {
                    // Whoosh
                }

                startActivity(new Intent(SettingsActivity.this, LinkTvDevicesActivity.class));
            }
        });

        /*
         * Recommendation Preferences Launch Button
         */
        findViewById(R.id.selectRecommendation).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    FrameworkServiceFactory.getInstance().logEvent(
                            new GoogleAnalyticsHitBuilder()
                                    .withCategory("Settings")
                                    .withAction("Recommendations")
                                    .withLabel("Select Recommendation Button")
                                    .buildEvent()
                    );
                }
                catch (Throwable e)
                {
                    // Whoosh
                }

                startActivity(IntentUtilKt.intentForRecommendationSettings(SettingsActivity.this, -1L));
            }
        });

        /*
         * Download Location
         */
        final View downloadLocation = findViewById(R.id.downloads_section_download_location);
        // Mount points are read once, here. The list changes only when a mount broadcast recreates
        // the activity.
        mountPoints = storageUtil.getMountPoints();
        // The chooser is offered only when there are at least two volumes and SD cards are
        // supported. Otherwise the row is hidden and gets no click listener.
        if (mountPoints.size() < 2 || !StorageUtil.isSDCardSupported())
        {
            // Not running on a device with an external storage, so nothing to choose
            downloadLocation.setVisibility(View.GONE);
        }
        else
        {
            downloadLocation.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The current location is matched against each mount point to preselect
                        // it; when none matches, checkedItem stays 0 and the first entry is
                        // preselected. For example, with mount points [internal, SD] and the
                        // current location equal to the SD location, checkedItem becomes 1.
                        String currentDownloadLocation = storageUtil.getCurrentDownloadLocation();
                        String[] entries = new String[mountPoints.size()];
                        int checkedItem = 0;
                        for (int i = 0; i < mountPoints.size(); i++)
                        {
                            MountPoint mountPoint = mountPoints.get(i);
                            // Each entry shows the label with the description in parentheses on a
                            // second line, for example "Label\n(Description)".
                            entries[i] = mountPoint.getLabel() + "\n(" + mountPoint.getDescription() + ")";
                            if (mountPoint.getLocation().equals(currentDownloadLocation))
                            {
                                checkedItem = i;
                            }
                        }
                        // Stored in the field so onPause can dismiss the chooser if the activity
                        // pauses while it is open.
                        dialog = new AlertDialog.Builder(SettingsActivity.this)
                                .setTitle(R.string.download_location_title)
                                .setSingleChoiceItems(entries, checkedItem, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        // The dialog parameter shadows the field, so this
                                        // dismisses the chooser itself. The field is then
                                        // replaced, through SettingsActivity.this, by the
                                        // confirmation dialog so that onPause can still dismiss
                                        // it.
                                        dialog.dismiss();
                                        SettingsActivity.this.dialog = new AlertDialog.Builder(SettingsActivity.this)
                                                .setTitle(R.string.download_location_ok_title)
                                                .setMessage(R.string.download_location_ok_message)
                                                .setPositiveButton(R.string.common_ok_button_label, null)
                                                .show();
                                        // The location is stored after the confirmation is shown.
                                        // which indexes mountPoints in the same order used to
                                        // build the entries array.
                                        storageUtil.setDownloadLocation(mountPoints.get(which));
                                    }
                                })
                                .setNegativeButton(2131820642, null)
                                .show();
                    }
                    catch (Throwable e)
                    {
                        // Any throwable while reading storage or building the chooser ends in the
                        // generic toast instead of leaving the click unhandled.
                        Toast.makeText(SettingsActivity.this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /*
         * Init the email text field
         */
        emailAddress = (EditText)findViewById(R.id.email_address);
        // Focusing the email field opens the action mode and empties the field. Both the submit
        // handler and saveSettings treat an empty email as unchanged, so clearing the field alone
        // changes nothing.
        emailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public final void onFocusChange(View view, boolean focused)
            {
                if (focused)
                {
                    if (!actionMode.visible)
                    {
                        startSupportActionMode(actionMode);
                    }

                    emailAddress.setText("");
                }
            }
        });
        // A click on a field that already has focus fires no focus change, so the same steps are
        // repeated for clicks.
        emailAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                if (!actionMode.visible)
                {
                    startSupportActionMode(actionMode);
                }

                emailAddress.setText("");
            }
        });

        /*
         * Init the password text field
         */
        password = (EditText)findViewById(R.id.password);
        // The password field starts empty after resetViews. A non-empty value triggers
        // confirmPassword on submit and is sent by saveSettings.
        password.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public final void onFocusChange(View view, boolean focused)
            {
                if (focused)
                {
                    if (!actionMode.visible)
                    {
                        startSupportActionMode(actionMode);
                    }

                    // Scrolls the settings content to the field's y position within its parent.
                    // With the adjust-resize input mode set earlier, the scroll view shrinks when
                    // the keyboard opens.
                    screenContent.scrollTo(0, (int)view.getY());
                }
            }
        });
        password.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                if (!actionMode.visible)
                {
                    startSupportActionMode(actionMode);
                }

                screenContent.scrollTo(0, (int)view.getY());
            }
        });

        /*
         * Init the library hint view
         */
        libraryHintView = findViewById(R.id.library_hint_label);

        /*
         * Init the library text field
         */
        libraryName = (AutoCompleteTextView)findViewById(R.id.library_name);
        // Focus empties the library name so a fresh query can be typed. Because the new text is
        // empty, afterTextChanged does not start the search timer.
        libraryName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public final void onFocusChange(View view, boolean focused)
            {
                if (focused)
                {
                    /*
                     * Scroll to position
                     */
                    screenContent.scrollTo(0, (int)libraryName.getY());

                    /*
                     * Clear text and show hint
                     */
                    libraryName.setText("");
                    // The hint stays visible until updateLibraryViews shows a library name again
                    // and hides it.
                    libraryHintView.setVisibility(View.VISIBLE);

                    /*
                     * Show action mode
                     * Update settings action mode
                     */
                    if (!actionMode.visible)
                    {
                        startSupportActionMode(actionMode);
                    }
                }
            }
        });
        // Unlike the focus handler, a click also drops any picked library. The debounce watcher
        // searches only while selectedLibrary is null, so typing starts producing suggestions
        // again.
        libraryName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                /*
                 * Scroll to position
                 */
                screenContent.scrollTo(0, (int)libraryName.getY());

                /*
                 * Clear text and show hint
                 */
                libraryName.setText("");
                libraryHintView.setVisibility(View.VISIBLE);

                /*
                 * Reset selected library
                 */
                selectedLibrary = null;

                /*
                 * Show action mode
                 * Update settings action mode
                 */
                if (!actionMode.visible)
                {
                    startSupportActionMode(actionMode);
                }
            }
        });
        // The same listener handles text changes and the keyboard's search action.
        // updateLibraryViews detaches and reattaches the watcher part around its own text change.
        libraryName.addTextChangedListener(textChangedListener);
        libraryName.setOnEditorActionListener(textChangedListener);
        // Choosing a suggestion sets selectedLibrary and updates the credential fields for that
        // library.
        libraryName.setOnItemClickListener(new OnLibrarySuggestionSelectedListener());

        /*
         * Set Library Search Suggestion adapter
         */
        libraryName.setAdapter(new LibraryListAdapter(this));

        /*
         * Init the library card field
         */
        libraryCard = (EditText)findViewById(R.id.library_card);
        // The card and PIN fields only open the action mode and scroll. Their values are validated
        // in checkLibraryChanges against the PIN rule of the current or picked library.
        libraryCard.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean focused)
            {
                if (focused)
                {
                    if (!actionMode.visible)
                    {
                        startSupportActionMode(actionMode);
                    }

                    screenContent.scrollTo(0, (int)view.getY());
                }
            }
        });
        libraryCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!actionMode.visible)
                {
                    startSupportActionMode(actionMode);
                }

                screenContent.scrollTo(0, (int)view.getY());
            }
        });

        /*
         * Init the library PIN field
         */
        libraryPin = (EditText)findViewById(R.id.library_pin);
        libraryPin.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public final void onFocusChange(View view, boolean focused)
            {
                if (focused)
                {
                    if (!actionMode.visible)
                    {
                        startSupportActionMode(actionMode);
                    }

                    screenContent.scrollTo(0, (int)view.getY());
                }
            }
        });
        libraryPin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                if (!actionMode.visible)
                {
                    startSupportActionMode(actionMode);
                }

                screenContent.scrollTo(0, (int)view.getY());
            }
        });

        /*
         * Init the library credential label
         */
        libraryCredentialLabel = (TextView)findViewById(R.id.library_credential_label);

        /*
         * Init the email communications switch
         */
        emailCommunicationSwitch = (Switch)findViewById(R.id.email_communications_switch);
        // A click listener is used here rather than a checked-change listener, so resetViews can
        // set the switch from preferences without opening the action mode. The new value is sent
        // only on submit, through saveSettings.
        emailCommunicationSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                if (!actionMode.visible)
                {
                    startSupportActionMode(actionMode);
                }

                // CompoundButton toggles its state before the click listener runs, so isChecked
                // already gives the new state.
                boolean checked = ((Switch)view).isChecked();

                if (checked)
                {
                    try
                    {
                        FrameworkServiceFactory.getInstance().logEvent(
                                new GoogleAnalyticsHitBuilder()
                                        .withCategory("Settings")
                                        .withAction("Change Settings")
                                        .withLabel(String.format("Notification Email %s", "Enabled"))
                                        .buildEvent()
                        );
                    }
                    catch (Throwable e)
                    {
                        // Whoosh
                    }
                }
                else
                {
                    try
                    {
                        FrameworkServiceFactory.getInstance().logEvent(
                                new GoogleAnalyticsHitBuilder()
                                        .withCategory("Settings")
                                        .withAction("Change Settings")
                                        .withLabel(String.format("Notification Email %s", "Disabled"))
                                        .buildEvent()
                        );
                    }
                    catch (Throwable e)
                    {
                        // Whoosh
                    }
                }
            }
        });

        /*
         * Init the notifications switch
         */
        notificationsSwitch = (Switch)findViewById(R.id.notifications_switch);
        // Same pattern as the email switch: a click opens the action mode and logs the new state,
        // and the value is sent only on submit.
        notificationsSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                if (!actionMode.visible)
                {
                    startSupportActionMode(actionMode);
                }

                boolean checked = ((Switch)view).isChecked();

                if (checked)
                {
                    try
                    {
                        FrameworkServiceFactory.getInstance().logEvent(
                                new GoogleAnalyticsHitBuilder()
                                        .withCategory("Settings")
                                        .withAction("Change Settings")
                                        .withLabel(String.format("Notification Device Notifications %s", "Enabled"))
                                        .buildEvent()
                        );
                    }
                    catch (Throwable e)
                    {
                        // Whoosh
                    }
                }
                else
                {
                    try
                    {
                        FrameworkServiceFactory.getInstance().logEvent(
                                new GoogleAnalyticsHitBuilder()
                                        .withCategory("Settings")
                                        .withAction("Change Settings")
                                        .withLabel(String.format("Notification Device Notifications %s", "Disabled"))
                                        .buildEvent()
                        );
                    }
                    catch (Throwable e)
                    {
                        // Whoosh
                    }
                }
            }
        });

        /*
         * Update the view with current patron information
         */
        resetViews();

        /*
         * Init the Logout button
         */
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                try
                {
                    FrameworkServiceFactory.getInstance().logEvent(
                            new GoogleAnalyticsHitBuilder()
                                    .withCategory("Settings")
                                    .withAction("User Settings")
                                    .withLabel("Logout Selected")
                                    .buildEvent()
                    );
                }
                catch (Throwable e)
                {
                    // Whoosh
                }

                // The logging-out overlay cannot be cancelled and stays until a callback dismisses
                // the dialog held in the field.
                dialog = new AlertDialog.Builder(SettingsActivity.this)
                                .setTitle(R.string.settings_logging_out)
                                .setMessage(R.string.common_loading_body_message)
                                .setCancelable(false)
                                .show();

                // LogoutTask receives this activity and is started with execute, while the other
                // tasks in this class run on the thread pool executor.
                new LogoutTask(SettingsActivity.this).execute();
            }
        });
    }

    @Override
    public final void onSettingsSaved()
    {
        // Called after UpdateSettingsTask reports success. A non-null selectedLibrary means the
        // account moved to another library. In that case the library is fetched again (which
        // rebuilds the layout) and playback is told. Otherwise the form is reset to the stored
        // values.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        /*
         * Update the view or refresh library
         */
        if (selectedLibrary != null)
        {
            // Refetching the library leads to onLibraryLoaded, which rebuilds the layout and calls
            // resetViews. That clears selectedLibrary and shows the newly saved library.
            ApiPatron apiPatron = frameworkService.getActivePatron();

            if (apiPatron == null)
            {
                finishWithGenericError();
            }
            else
            {
                /*
                 * Refresh library
                 */
                new FetchLibraryTask(this, apiPatron).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            /*
             * Notify playback of the library change
             */
            playbackManager.onChangeLibrary();
        }
        else
        {
            // UpdateSettingsTask stored each consent the server accepted; resetViews shows them.
            Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show();

            resetViews();
        }
    }

    @Override
    public final void onSearchResultsLoaded(List<Library> results)
    {
        // Null also covers a failed search, because FetchLibrarySearchResults returns null on any
        // throwable. In both cases the dropdown closes.
        if (results == null || results.size() == 0)
        {
            libraryName.dismissDropDown();
        }
        else
        {
            ((LibraryListAdapter)libraryName.getAdapter()).setLibraries(results);

            // The adapter's list is replaced before the dropdown opens, so the dropdown shows the
            // new results.
            libraryName.showDropDown();
        }
    }

    @Override
    public final void onLogoutComplete()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        // cancel all downloads
        sendBroadcast(new Intent(Constants.ACTION_CANCEL_ALL_DOWNLOADS));

        // Downloads are cancelled and playback is told of the logout before this activity finishes
        // and the welcome screen starts.
        playbackManager.onLogout();

        finish();
        startActivity(new Intent(this, WelcomeActivity.class));
    }

    @Override
    public final void onError(String errorMessage)
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        // A null or empty message falls back to the generic text in a short toast, while a server
        // message gets a long toast. For example, onError(null) from UpdateSettingsTask shows the
        // generic message briefly.
        boolean empty = TextUtils.isEmpty(errorMessage);

        if (empty)
        {
            errorMessage = getString(R.string.generic_error_message);
        }

        Toast.makeText(this, errorMessage, empty ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /**
     * Used when the library cannot be loaded or no active patron exists. It shows the generic
     * toast and closes the activity without touching any other state.
     */
    private void finishWithGenericError()
    {
        Toast.makeText(this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();

        finish();
    }

    /**
     * Shows a library in the form: its name, empty card and PIN fields, and the label and PIN
     * visibility that match its pinRequired flag. resetViews calls it with the current library and
     * the suggestion listener with the picked one. A null library closes the screen.
     */
    private void updateLibraryViews(Library library)
    {
        if (library == null)
        {
            finishWithGenericError();

            return;
        }

        /*
         * Update library name and hide hint label
         */
        libraryName.setAdapter(null);
        // With the adapter detached and the watcher removed, setting the name neither filters
        // suggestions nor starts the search timer. A new adapter is then attached, which drops the
        // previous suggestions.
        libraryName.removeTextChangedListener(textChangedListener);
        libraryName.setText(library.name);
        libraryName.setAdapter(new LibraryListAdapter(this));
        libraryName.addTextChangedListener(textChangedListener);
        // The hint shown while typing is hidden once a library name is displayed.
        libraryHintView.setVisibility(View.GONE);

        /*
         * Clear the library credentials text boxes
         */
        libraryCard.setText("");
        libraryPin.setText("");

        /*
         * Update the library credential label
         */
        if (library.pinRequired)
        {
            // A library that needs a PIN shows the card-and-PIN label and the PIN field. Any other
            // library hides the PIN field, which was just emptied.
            libraryCredentialLabel.setText(R.string.settings_library_card_and_pin_label);
            libraryPin.setVisibility(View.VISIBLE);
        }
        else
        {
            libraryCredentialLabel.setText(R.string.settings_library_card_only_label);
            libraryPin.setVisibility(View.GONE);
        }

        /*
         * Hide keyboards
         */
        try
        {
            // Each keyboard-hiding call is wrapped on its own, so a failure for one field still
            // lets the next one run.
            inputMethodManager.hideSoftInputFromWindow(libraryName.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }
        try
        {
            inputMethodManager.hideSoftInputFromWindow(libraryCard.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }
        try
        {
            inputMethodManager.hideSoftInputFromWindow(libraryPin.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }
    }

    /**
     * Puts the form back to stored values: the email from the user store, an empty password, the
     * current library, and both consent switches from preferences. It also clears selectedLibrary.
     * Hide history is not touched here; onDestroyActionMode restores it separately.
     */
    private void resetViews()
    {
        /*
         * Reset selected library
         */
        selectedLibrary = null;

        /*
         * Reset the user's information
         */
        emailAddress.setText(userDataStore.getUser().getEmail());

        /*
         * Reset the user's password text box
         */
        password.setText("");

        /*
         * Hide keyboards
         */
        try
        {
            inputMethodManager.hideSoftInputFromWindow(emailAddress.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }
        try
        {
            inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }

        /*
         * Reset the user's library information
         */
        updateLibraryViews(library);

        /*
         * Reset the user's preferences
         */
        emailCommunicationSwitch.setChecked(userPreferences.isReceiveEmailNotificationEnabled());
        notificationsSwitch.setChecked(userPreferences.isReceivePushNotificationEnabled());
    }

    @Override
    public final void onAppVersionError(String errorMessage)
    {
        ActivityUtilKt.handleAppVersionError(this, errorMessage);
    }

    @Override
    public final void onAuthenticationError()
    {
        ActivityUtilKt.handleAuthenticationError(this);
    }

    @Override
    public final String getScreenName()
    {
        return "Settings";
    }

    @Override
    public final Activity getActivity()
    {
        return this;
    }

    /**
     * Loads the patron's library by its id on a pool thread and hands the result to
     * onLibraryLoaded.
     */
    private static final class FetchLibraryTask extends AsyncTask
    {
        private final SoftReference<SettingsView> softReference;
        private final ApiPatron apiPatron;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            return fetchLibrary();
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            SettingsView view = softReference.get();

            if (view != null)
            {
                view.onLibraryLoaded((Library)result);
            }
        }

        public FetchLibraryTask(SettingsView view, ApiPatron apiPatron)
        {
            softReference = new SoftReference<SettingsView>(view);
            this.apiPatron = apiPatron;
        }

        /**
         * Any throwable, including a failed request, yields null. onLibraryLoaded turns that into
         * the generic error and closes the screen.
         */
        private Library fetchLibrary()
        {
            Library library = null;

            try
            {
                library = FrameworkServiceFactory.getInstance().getRestWsManager().getLibrary(apiPatron.getLibraryId()).getData();
            }
            catch (Throwable e)
            {
                // Whoosh
            }

            return library;
        }
    }

    /**
     * Asks for the new password again. The value to match is read from the password field when the
     * dialog is built, so later edits are not compared. Empty or different input shows a toast; a
     * match continues with checkLibraryChanges.
     */
    final void confirmPassword()
    {
        final String newPassword = password.getText().toString();

        final EditText editText = new EditText(this);
        // The password variation hides the characters as they are typed.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        new AlertDialog.Builder(this)
            .setTitle(R.string.confirm_password_dialog_title)
            .setView(editText)
            .setPositiveButton(R.string.common_ok_button_label, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    String confirmPassword = editText.getText().toString();

                    if (TextUtils.isEmpty(confirmPassword))
                    {
                        Toast.makeText(SettingsActivity.this, R.string.generic_password_error_toast_message, Toast.LENGTH_LONG).show();
                    }
                    else if (newPassword.equals(confirmPassword))
                    {
                        // The password event is logged after checkLibraryChanges has returned,
                        // which may already have started saving.
                        dialog.dismiss();

                        checkLibraryChanges();

                        /*
                         * Fire GA event
                         */
                        try
                        {
                            FrameworkServiceFactory.getInstance().logEvent(
                                    new GoogleAnalyticsHitBuilder()
                                            .withCategory("Settings")
                                            .withAction("Change Personal Settings")
                                            .withLabel("Password")
                                            .buildEvent()
                            );
                        }
                        catch (Throwable e)
                        {
                            // Whoosh
                        }
                    }
                    else
                    {
                        Toast.makeText(SettingsActivity.this, R.string.password_mismatch_error_toast_message, Toast.LENGTH_LONG).show();
                    }
                }
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Validates card and PIN against the library they will belong to, then saves. A picked library
     * different from the current one requires a card, and also a PIN when that library needs one.
     * Otherwise the pick is dropped, and the card and PIN are checked against the current library.
     */
    final void checkLibraryChanges()
    {
        String newLibraryCard = libraryCard.getText().toString();
        String newLibraryPin = libraryPin.getText().toString();

        /*
         * Validate the user's library
         */
        if (selectedLibrary != null && !library.id.equals(selectedLibrary.id))
        {
            // Example: switching to a library with pinRequired, with card "123" and an empty PIN,
            // stops at the invalid PIN toast below and sends nothing.
            if (TextUtils.isEmpty(newLibraryCard))
            {
                Toast.makeText(SettingsActivity.this, R.string.invalid_library_card, Toast.LENGTH_SHORT).show();

                return;
            }
            else if (selectedLibrary.pinRequired && TextUtils.isEmpty(newLibraryPin))
            {
                Toast.makeText(SettingsActivity.this, R.string.invalid_library_pin, Toast.LENGTH_SHORT).show();

                return;
            }

            /*
             * Fire GA event
             */
            try
            {
                FrameworkServiceFactory.getInstance().logEvent(
                        new GoogleAnalyticsHitBuilder()
                                .withCategory("Settings")
                                .withAction("Change Library Settings")
                                .withLabel("Update Library Info")
                                .buildEvent()
                );
            }
            catch (Throwable e)
            {
                // Whoosh
            }

            saveSettings();
        }
        else
        {
            // Picking the library already in use counts as no change, so saveSettings sends no
            // libraryId.
            selectedLibrary = null;

            // Saving is allowed when card and PIN are both empty (no credential change), when both
            // are filled, or when only the card is filled and the current library needs no PIN.
            // Example: card "123" with an empty PIN and pinRequired true matches none of these and
            // falls through to the invalid PIN toast. A PIN with an empty card falls through to
            // the invalid card toast.
            if (
                    (TextUtils.isEmpty(newLibraryCard) && TextUtils.isEmpty(newLibraryPin)) ||
                    (!TextUtils.isEmpty(newLibraryCard) && !TextUtils.isEmpty(newLibraryPin)) ||
                    (!TextUtils.isEmpty(newLibraryCard) && !library.pinRequired)
                    )
            {
                saveSettings();

                /*
                 * Fire GA event
                 */
                try
                {
                    FrameworkServiceFactory.getInstance().logEvent(
                            new GoogleAnalyticsHitBuilder()
                                    .withCategory("Settings")
                                    .withAction("Change Library Settings")
                                    .withLabel("Library Info")
                                    .buildEvent()
                    );
                }
                catch (Throwable e)
                {
                    // Whoosh
                }

                return;
            }

            // Reached only for a rejected combination, and each such combination shows exactly one
            // of these two toasts.
            if (TextUtils.isEmpty(newLibraryCard))
            {
                Toast.makeText(SettingsActivity.this, R.string.invalid_library_card, Toast.LENGTH_SHORT).show();
            }
            else if (library.pinRequired && TextUtils.isEmpty(newLibraryPin))
            {
                Toast.makeText(SettingsActivity.this, R.string.invalid_library_pin, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a PatronData that holds only the changes, shows the saving overlay and starts
     * UpdateSettingsTask. Fields left null mean unchanged. Values come from the form at call time
     * and are compared with the stored user and preferences.
     */
    private void saveSettings()
    {
        /*
         * Get existing user details
         */
        User user = userDataStore.getUser();

        /*
         * Get input values
         */
        String newEmailAddress = emailAddress.getText().toString();
        String newPassword = password.getText().toString();
        String newLibraryCard = libraryCard.getText().toString();
        String newLibraryPin = libraryPin.getText().toString();

        /*
         * Initialize changes object
         */
        PatronData patronData = new PatronData();

        UserPreferencesDataStore userPreferencesDataStore = frameworkService.getUserPreferencesDataStore();

        /*
         * Check email address
         */
        if (!TextUtils.isEmpty(newEmailAddress) && !user.getEmail().equalsIgnoreCase(newEmailAddress))
        {
            patronData.email = newEmailAddress;
        }

        /*
         * Check password
         */
        if (!TextUtils.isEmpty(newPassword))
        {
            // Any non-empty password is sent; the confirmation dialog has already matched it.
            patronData.password = newPassword;
        }

        /*
         * Check library
         */
        if (selectedLibrary != null)
        {
            // A libraryId is set only when checkLibraryChanges kept the pick, which it does only
            // when the id differs from the current library's id.
            patronData.libraryId = selectedLibrary.id;
        }

        /*
         * Check library card
         */
        if (!TextUtils.isEmpty(newLibraryCard))
        {
            patronData.libraryCard = newLibraryCard;
        }

        /*
         * Check library pin
         */
        if (!TextUtils.isEmpty(newLibraryPin))
        {
            patronData.libraryPIN = newLibraryPin;
        }

        /*
         * Check email communications switch
         */
        if (emailCommunicationSwitch.isChecked() != userPreferencesDataStore.isReceiveEmailNotificationEnabled())
        {
            // The consent and history values stay null unless the switch differs from the stored
            // preference, so UpdateSettingsTask calls the matching endpoint only for actual
            // changes.
            patronData.consentEmail = emailCommunicationSwitch.isChecked();
        }

        /*
         * Check notifications switch
         */
        if (notificationsSwitch.isChecked() != userPreferencesDataStore.isReceivePushNotificationEnabled())
        {
            patronData.consentNotification = notificationsSwitch.isChecked();
        }

        /*
         * Check hide history switch
         */
        if (hideHistory.isChecked() != userPreferencesDataStore.isHideHistoryEnabled())
        {
            patronData.historyHidden = hideHistory.isChecked();
        }

        /*
         * Display loading overlay
         */
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.settings_saving)
            .setMessage(R.string.common_loading_body_message)
            .setCancelable(false)
            .show();

        /*
         * Hide keyboards
         */
        try
        {
            // The saving overlay shown just above cannot be cancelled and stays until
            // onSettingsSaved or onError dismisses it. Meanwhile the keyboard is hidden for every
            // form field.
            inputMethodManager.hideSoftInputFromWindow(emailAddress.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }
        try
        {
            inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }
        try
        {
            inputMethodManager.hideSoftInputFromWindow(libraryName.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }
        try
        {
            inputMethodManager.hideSoftInputFromWindow(libraryCard.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }
        try
        {
            inputMethodManager.hideSoftInputFromWindow(libraryPin.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            // Whoosh
        }

        /*
         * Update the Patron
         */
        new UpdateSettingsTask(patronData, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the changes on a pool thread and reduces the outcome to one ServerResponse, or null,
     * which onPostExecute maps to a single SettingsView callback.
     */
    private static final class UpdateSettingsTask extends AsyncTask
    {
        private final FrameworkService frameworkService;
        private final SoftReference<SettingsView> softReference;
        private final PatronData patronData;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            RestWSManager restWSManager = frameworkService.getRestWsManager();
            UserPreferencesDataStore userPreferencesDataStore = frameworkService.getUserPreferencesDataStore();
            WSAsyncTask.ServerResponse serverResponse = null;
            WSAsyncTask.ServerResponse historyResponse, consentEmailResponse, consentNotificationResponse;

            // The patron update comes first. The follow-up calls run only when it returns 200 with
            // data.
            WSAsyncTask.ServerResponse<Patron> patronResponse = restWSManager.update(patronData);
            if (patronResponse != null && patronResponse.getStatusCode() == 200 && patronResponse.getData() != null)
            {
                /*
                 * Clean the file system (downloads) if the library has changed
                 */
                if (patronData.libraryId != null)
                {
                    try
                    {
                        // runBlocking holds this background thread until the file-system cleanup
                        // coroutine ends, so the cleanup finishes before the history and consent
                        // calls. An interrupt is caught and the thread's interrupt flag is set
                        // again.
                        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> DataCleanerUtil.INSTANCE.cleanFileSystem(false, Framework.instance.webService, continuation));
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }
                }

                /*
                 * Update hide history
                 */
                if (patronData.historyHidden != null)
                {
                    // The endpoint takes the opposite flag, so hiding history sends false. The
                    // local preference is updated only on a 204, so a rejected change is not
                    // stored.
                    historyResponse = restWSManager.enableHistory(!patronData.historyHidden);

                    if (historyResponse != null && historyResponse.getStatusCode() == 204)
                    {
                        userPreferencesDataStore.setHideHistoryEnabled(patronData.historyHidden);
                    }
                }

                /*
                 * Update email consent preference
                 */
                if (patronData.consentEmail != null)
                {
                    consentEmailResponse = restWSManager.setConsentReceiveEmails(patronData.consentEmail);

                    // Each consent is stored locally only when the server answers 204. Any other
                    // answer leaves the preference as it was and does not change the overall
                    // result.
                    if (consentEmailResponse != null && consentEmailResponse.getStatusCode() == 204)
                    {
                        userPreferencesDataStore.setReceiveEmailNotificationEnabled(patronData.consentEmail);
                    }
                }

                /*
                 * Update push notification consent preference
                 */
                if (patronData.consentNotification != null)
                {
                    consentNotificationResponse = restWSManager.setConsentReceiveNotifications(patronData.consentNotification);

                    if (consentNotificationResponse != null && consentNotificationResponse.getStatusCode() == 204)
                    {
                        userPreferencesDataStore.setReceivePushNotificationEnabled(patronData.consentNotification);
                    }
                }

                /*
                 * Sync the user if account or library details changed
                 */
                boolean invalidatePatronAuthToken = !TextUtils.isEmpty(patronData.email) ||
                        !TextUtils.isEmpty(patronData.password) ||
                        !TextUtils.isEmpty(patronData.libraryCard) ||
                        !TextUtils.isEmpty(patronData.libraryPIN) ||
                        patronData.libraryId != null;

                // A changed email, password, card, PIN or library triggers a sync through the
                // authentication manager. Otherwise a synthetic 200 reports success without
                // another request.
                if (invalidatePatronAuthToken)
                {
                    serverResponse = syncUser();
                }
                else
                {
                    serverResponse = new WSAsyncTask.ServerResponse(200);
                }
            }
            else if (patronResponse != null)
            {
                // An update that is not 200 with data, including a 401, becomes a 400 carrying the
                // server's message, so it reaches onError rather than onAuthenticationError. A
                // null patronResponse leaves serverResponse null.
                serverResponse = new WSAsyncTask.ServerResponse(400);
                serverResponse.setErrorMessage(patronResponse.getErrorMessage());
            }

            return serverResponse;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            WSAsyncTask.ServerResponse response = (WSAsyncTask.ServerResponse)result;

            SettingsView view = softReference.get();

            if (view != null)
            {
                // The checks run in order. Null gives the generic error and 401 goes to the
                // authentication handler. The version flag is tested before the non-200 test, so
                // the 412 built in syncUser reaches onAppVersionError.
                if (response == null)
                {
                    view.onError(null);
                }
                else if (response.getStatusCode() == 401)
                {
                    view.onAuthenticationError();
                }
                else if (response.isVersionError())
                {
                    view.onAppVersionError(response.getErrorMessage());
                }
                else if (response.getStatusCode() != 200)
                {
                    view.onError(response.getErrorMessage());
                }
                else
                {
                    view.onSettingsSaved();
                }
            }
        }

        public UpdateSettingsTask(PatronData patronData, SettingsView view)
        {
            // The framework service is looked up on the calling thread when the task is built and
            // reused in doInBackground.
            frameworkService = FrameworkServiceFactory.getInstance();
            this.patronData = patronData;

            softReference = new SoftReference<SettingsView>(view);
        }

        /**
         * Maps the sync status to a synthetic response: OK to 200, AUTH_ERROR to 401, and
         * APP_VERSION_ERROR to 412 with the version flag and a message. Any other status, or a
         * throwable while reading it, returns null, which onPostExecute shows as the generic
         * error.
         */
        private WSAsyncTask.ServerResponse<Void> syncUser()
        {
            WSAsyncTask.ServerResponse<Void> response = null;

            AuthenticationManager.Response authManagerResponse = frameworkService.getAuthenticationManager().sync();
            try
            {
                if (authManagerResponse.getStatus() == AuthenticationManager.Status.OK)
                {
                    response = new WSAsyncTask.ServerResponse<Void>(200);
                }
                else if (authManagerResponse.getStatus() == AuthenticationManager.Status.AUTH_ERROR)
                {
                    response = new WSAsyncTask.ServerResponse<Void>(401);
                }
                else if (authManagerResponse.getStatus() == AuthenticationManager.Status.APP_VERSION_ERROR)
                {
                    response = new WSAsyncTask.ServerResponse<Void>(412);
                    response.setVersionError(true);
                    // The server's message is preferred; an empty one falls back to the app's
                    // version error string.
                    if (TextUtils.isEmpty(authManagerResponse.getMessage()))
                    {
                        response.setErrorMessage(frameworkService.getString(R.string.app_version_error));
                    }
                    else
                    {
                        response.setErrorMessage(authManagerResponse.getMessage());
                    }
                }
            }
            catch (Throwable t)
            {
                // Whoosh
            }

            return response;
        }
    }

    /**
     * Asks the server whether multiple patrons are enabled and passes the answer to
     * onMultiplePatronsEnabledChecked.
     */
    private static final class CheckMultiplePatronsEnabledTask extends AsyncTask
    {
        private final SoftReference<SettingsView> softReference;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            return checkMultiplePatronsEnabled();
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            SettingsView view = softReference.get();

            if (view != null)
            {
                view.onMultiplePatronsEnabledChecked((Boolean)result);
            }
        }

        private CheckMultiplePatronsEnabledTask(SettingsView view)
        {
            softReference = new SoftReference<SettingsView>(view);
        }

        /**
         * Any throwable leaves the value false, so a failed check keeps the user on this screen
         * instead of redirecting.
         */
        private static Boolean checkMultiplePatronsEnabled()
        {
            boolean multiplePatronsEnabled = false;

            try
            {
                multiplePatronsEnabled =
                        FrameworkServiceFactory.getInstance()
                                .getRestWsManager()
                                .checkMultiplePatronsEnabled()
                                .getData();
            }
            catch (Throwable e)
            {
                // Whoosh
            }

            return multiplePatronsEnabled;
        }
    }

    /**
     * Callback for the contextual bar with the submit item. visible stops a second mode from
     * starting while one is shown. choiceMade tells onDestroyActionMode whether submit was
     * pressed.
     */
    private final class UpdateSettingsActionMode implements ActionMode.Callback
    {
        boolean visible;
        boolean choiceMade;

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            visible = true;

            getMenuInflater().inflate(R.menu.update_settings_menu, menu);

            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            visible = true;

            // Returns false because the inflated menu needs no changes afterwards.
            return false;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            int id = item.getItemId();

            if (id == R.id.action_submit)
            {
                // Both values are captured when submit is pressed, and the confirmation dialogs
                // compare against these copies.
                final String newEmailAddress = emailAddress.getText().toString();
                final String newPassword = password.getText().toString();

                /*
                 * Check if the email field has changed
                 */
                if (!TextUtils.isEmpty(newEmailAddress) && !userDataStore.getUser().getEmail().equals(newEmailAddress))
                {
                    /*
                     * If changed, confirm the new email address
                     */
                    final EditText editText = new EditText(SettingsActivity.this);
                    // Unlike saveSettings, the email comparison that opens this dialog is
                    // case-sensitive.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                    // Stored in the field so onPause can dismiss it. Inside the listener, the
                    // dialog parameter shadows the field and refers to this dialog.
                    dialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(R.string.confirm_email_dialog_title)
                        .setView(editText)
                        .setPositiveButton(R.string.common_ok_button_label, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                String confirmEmailAddress = editText.getText().toString();

                                if (TextUtils.isEmpty(confirmEmailAddress))
                                {
                                    Toast.makeText(SettingsActivity.this, R.string.generic_email_error_toast_message, Toast.LENGTH_LONG).show();
                                }
                                else if (!newEmailAddress.equals(confirmEmailAddress))
                                {
                                    Toast.makeText(SettingsActivity.this, R.string.email_mismatch_error_toast_message, Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    /*
                                     * Only prompt for password confirmation if a password was entered
                                     */
                                    if (TextUtils.isEmpty(newPassword))
                                    {
                                        // Without a new password, the flow goes straight to the
                                        // library checks. With one, confirmPassword runs next and
                                        // only then checkLibraryChanges.
                                        dialog.dismiss();

                                        checkLibraryChanges();
                                    }
                                    else
                                    {
                                        dialog.dismiss();

                                        confirmPassword();

                                        /*
                                         * Fire GA event
                                         */
                                        try
                                        {
                                            FrameworkServiceFactory.getInstance().logEvent(
                                                    new GoogleAnalyticsHitBuilder()
                                                            .withCategory("Settings")
                                                            .withAction("Change Personal Settings")
                                                            .withLabel("Email")
                                                            .buildEvent()
                                            );
                                        }
                                        catch (Throwable e)
                                        {
                                            // Whoosh
                                        }
                                    }
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
                }
                else if (!TextUtils.isEmpty(newPassword))
                {
                    confirmPassword();
                }
                else
                {
                    checkLibraryChanges();
                }

                // Set for every submit, even while a confirmation dialog is still open or when
                // validation later fails. Closing the mode therefore keeps the edited values in
                // the form.
                choiceMade = true;
            }

            /*
             * Close the action mode
             */
            mode.finish();

            return false;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode)
        {
            /*
             * Reset the views if the action mode was closed without submitting
             */
            if (!choiceMade)
            {
                resetViews();
                // resetViews does not cover hide history, so it is restored here. visible is still
                // true at this point, so the checked-change listener fired by setChecked does not
                // start a new mode; visible is cleared only afterwards.
                hideHistory.setChecked(userPreferences.isHideHistoryEnabled());
            }

            visible = false;
            choiceMade = false;
        }
    }

    private final class OnLibrarySuggestionSelectedListener implements AdapterView.OnItemClickListener
    {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The item comes from the adapter at the clicked position, that is, from the results
            // last passed to setLibraries.
            selectedLibrary = (Library)parent.getAdapter().getItem(position);

            /*
             * Clear the library credentials text boxes
             */
            libraryCard.setText("");
            libraryPin.setText("");

            // Shows the picked library's name and PIN rule. checkLibraryChanges still compares its
            // id with the current library before anything is sent.
            updateLibraryViews(selectedLibrary);
        }
    }

    /**
     * Searches libraries by the typed text on a pool thread and passes the list to
     * onSearchResultsLoaded.
     */
    private static final class FetchLibrarySearchResults extends AsyncTask
    {
        private final SoftReference<SettingsView> softReference;
        private final String query;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            return fetchSearchResults();
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            List<Library> libraries = (List<Library>)result;
            SettingsView view = softReference.get();

            if (view != null)
            {
                view.onSearchResultsLoaded(libraries);
            }
        }

        public FetchLibrarySearchResults(SettingsView view, String query)
        {
            softReference = new SoftReference<SettingsView>(view);
            this.query = query;
        }

        private List<Library> fetchSearchResults()
        {
            List<Library> libraries = null;

            try
            {
                // At most 50 libraries are requested. Any throwable yields null, which closes the
                // dropdown.
                libraries = FrameworkServiceFactory.getInstance().getRestWsManager().fetchLibrariesBy(query, 50).getData();
            }
            catch (Throwable e)
            {
                // Whoosh
            }

            return libraries;
        }
    }

    /**
     * Debounces library searches. Every text change cancels the timer, and if there is text and no
     * picked library the timer starts again, so the search runs one second after the last change.
     * The keyboard's search action searches at once.
     */
    private final class TextChangedListener implements TextWatcher, TextView.OnEditorActionListener
    {
        String query = "";
        /**
         * A one-second countdown that ticks every 500 ms. Each tick clears the suggestions, the
         * first one right after start, and onFinish searches with the latest query. Both callbacks
         * skip their work while the activity is paused.
         */
        final CountDownTimer countDownTimer = new CountDownTimer(1000, 500)
        {
            @Override
            public final void onTick(long l)
            {
                if (activityPaused)
                {
                    return;
                }

                clearAdapter();
            }

            @Override
            public final void onFinish()
            {
                if (activityPaused)
                {
                    return;
                }

                // Example: typing "lib" and pausing runs search("lib") one second after the last
                // key. Typing "li" and pausing clears the list but searches nothing, because
                // search needs at least three characters.
                search(query);
            }
        };

        @Override
        public final void afterTextChanged(Editable editable)
        {
            if (editable != null)
            {
                // query is updated on every change, including ones that do not start the timer, so
                // onFinish uses the most recent text.
                query = editable.toString();
            }

            // While selectedLibrary is set, typing does not search; a click on the field clears
            // it.
            if (!TextUtils.isEmpty(editable) && selectedLibrary == null)
            {
                countDownTimer.start();
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
            // nothing to do here
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            // Because every change cancels the timer, only the last edit in a burst leaves a
            // running countdown.
            countDownTimer.cancel();
        }

        @Override
        public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
        {
            // The search key bypasses the timer and searches the field's current text, still
            // subject to the three-character minimum. Returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                try
                {
                    inputMethodManager.hideSoftInputFromWindow(libraryName.getWindowToken(), 0);
                }
                catch (Throwable e)
                {
                    // Whoosh
                }

                clearAdapter();
                search(libraryName.getText().toString());

                return true;
            }

            return false;
        }

        private void search(String query)
        {
            // TextUtils.isEmpty also covers null, so a null query is skipped before its length is
            // read.
            if (!TextUtils.isEmpty(query) && query.length() >= 3)
            {
                new FetchLibrarySearchResults(SettingsActivity.this, query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        private void clearAdapter()
        {
            // Returns early when no adapter is attached.
            LibraryListAdapter adapter = (LibraryListAdapter)libraryName.getAdapter();

            if (adapter == null)
            {
                return;
            }

            adapter.clear();
        }
    }
}
