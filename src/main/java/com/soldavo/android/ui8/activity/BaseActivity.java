/*
 * Base for the app's activities. onCreate creates a DefaultFrameworkService, fetches the
 * connectivity manager and records orientation flags, locking smartphones to portrait.
 * setContentView installs a toolbar as the support action bar when the layout has one. The home
 * item closes the activity, and a connectivity broadcast receiver is registered in onResume and
 * unregistered in onPause. Subclasses report screen views through onTrackShow, passing themselves
 * as the Analytics.
 */
package com.soldavo.android.ui8.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import com.soldavo.android.analytics.Analytics;
import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.FrameworkServiceFactory;
import com.soldavo.android.util.PlatformUtil;

public abstract class BaseActivity extends AppCompatActivity implements Analytics {

    /**
     * Read once in onCreate, before any portrait lock is requested, so it reflects the orientation
     * at that moment.
     */
    protected boolean portrait;
    /**
     * Set true only on smartphone devices; otherwise it keeps its default of false.
     */
    protected boolean smartphone;

    protected Toolbar toolbar;

    protected ConnectivityManager connectivityManager;

    protected FrameworkService frameworkService;

    protected PlatformUtil platformUtil = PlatformUtil.INSTANCE;

    private BroadcastReceiver networkStatusReceiver =
            new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {

                }
            };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        /*
            setup/inject framework service
         */
        new FrameworkServiceFactory();
        frameworkService = new DefaultFrameworkService();

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        portrait = PlatformUtil.isPortrait(this);
        if (PlatformUtil.isSmartPhoneDevice(this)) {
            smartphone = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // findViewById returns null when the inflated layout has no view with this id, so only
        // layouts that contain one get an action bar.
        toolbar = (Toolbar) findViewById(2131362747);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button finishes the activity rather than navigating up; every other item goes
        // to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any failure to register is swallowed so onResume still completes.
        try {
            registerReceiver(networkStatusReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        catch (Throwable ignore) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // unregisterReceiver throws if the receiver is not registered, for example after a
            // failed registration in onResume; the catch absorbs that.
            unregisterReceiver(networkStatusReceiver);
        }
        catch (Throwable ignore) {
        }
    }

    /**
     * This relies on onCreate having run, since frameworkService is only assigned there.
     */
    public final void onTrackShow(Analytics analytics) {
        frameworkService.trackShowScreen(analytics);
    }
}
