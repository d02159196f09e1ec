/*
 * Shared base for activities. onCreate pulls shared services from FrameworkServiceFactory and the
 * Framework singleton. onResume and onPause register and unregister for network callbacks and keep
 * a paused flag, so losing the network opens OfflineActivity only while the activity is in the
 * foreground. setContentView sets an optional header toolbar as the action bar, and the home
 * button finishes the activity. Subclasses must call super.onCreate before using frameworkService,
 * userPreferences, networkManager or deviceProfile, which are null until then.
 */
package com.soldavo.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.soldavo.android.R;
import com.soldavo.android.ui.widget.HeaderToolbar;
import com.soldavo.android.util.ActivityUtilKt;

import com.soldavo.android.network.NetworkInfo;
import com.soldavo.android.network.NetworkManager;
import com.soldavo.android.service.Framework;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.sqlite.UserPreferencesDataStore;
import com.soldavo.android.util.DeviceProfile;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

public abstract class BaseActivity extends AppCompatActivity implements NetworkManager.Callback {

    /**
     * Set true in onPause and false in onResume; onNetworkDisconnected reads it so a paused
     * activity never launches the offline screen.
     */
    protected boolean activityPaused;

    protected FrameworkService frameworkService;
    protected HeaderToolbar headerToolbar;
    protected NetworkManager networkManager;
    protected UserPreferencesDataStore userPreferences;
    protected DeviceProfile deviceProfile;
    /**
     * Cached once in onCreate from deviceProfile.isSmartphone().
     */
    protected boolean smartphone;

    public UserPreferencesDataStore getUserPreferences() {
        return userPreferences;
    }

    public final void handleAppVersionError(String downloadUrl) {
        ActivityUtilKt.handleAppVersionError(this, downloadUrl);
    }

    public boolean isActivityPaused() {
        return activityPaused;
    }

    /**
     * The screen's name for analytics; screens that report one override this.
     */
    public String getScreenName() {
        return "";
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // frameworkService has to be assigned first, because deviceProfile is read from it two
        // lines below.
        frameworkService = FrameworkServiceFactory.getInstance();
        userPreferences = Framework.instance.userPreferencesDataStore;
        networkManager = Framework.instance.networkManager;
        deviceProfile = frameworkService.getDeviceProfile();
        smartphone = deviceProfile.isSmartphone();
    }

    @Override
    public void onNetworkDisconnected() {
        // A disconnect while paused opens nothing, and no later catch-up happens on resume.
        if (!activityPaused) {
            Intent intent = new Intent(this, OfflineActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onNetworkUpdate(@SuppressWarnings("UnusedParameters") NetworkInfo networkInfo) {
        // intentionally left blank
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home or up button closes this activity instead of navigating to a
        // declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        activityPaused = true;

        // Pairs with register in onResume, so network callbacks arrive only while the activity is
        // resumed.
        networkManager.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        activityPaused = false;

        networkManager.register(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Layouts without a header_toolbar view give null here, and then no support action bar is
        // set.
        headerToolbar = findViewById(R.id.header_toolbar);

        if (headerToolbar != null) {
            setSupportActionBar(headerToolbar.getToolbar());
        }
    }

    /**
     * Reports the activity's screen name to analytics; needs onCreate to have run first, since
     * frameworkService is set there.
     */
    public final void onTrackShow(BaseActivity activity) {
        // Reports the screen name of the activity passed in, not this one's; it throws if onCreate
        // has not yet set frameworkService.
        frameworkService.trackShowView(activity.getScreenName());
    }
}
