/*
 * Starts an activity-result request, and works only when the launcher is a registry-created
 * instance whose registry is the component activity's own. It records the key as launched and
 * picks the request code. A contract that can answer at once has its result posted to the main
 * thread. Otherwise the contract's intent is split by action into a permission request, an
 * intent-sender start or a plain activity start. Any options bundle is passed separately in each
 * case. Subclasses supply unregister.
 */
package com.soldavo.android.ui.activity.result;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentActivity$2;
import androidx.activity.ComponentActivity$2$1;
import androidx.activity.ComponentActivity$2$2;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityCompat;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.IntentSenderRequest;

/**
 * Base type for launchers returned by the registry; launch downcasts to that concrete type, so
 * other subclasses fail with ClassCastException.
 */
public abstract class ActivityResultLauncher<I> {
    public void launch(@SuppressLint({"UnknownNullness"}) I input) {
        ActivityResultRegistry$3 launcher = (ActivityResultRegistry$3) this;
        ActivityResultRegistry activityResultRegistry = launcher.this$0;
        String str = launcher.val$key;
        // The key is marked as launched before any path is taken, so it is recorded even when the
        // result is synchronous or sending fails.
        activityResultRegistry.mLaunchedKeys.add(str);
        // A code already mapped for this key wins. Only when the map has no entry does the
        // launcher's own request code apply.
        Integer num = activityResultRegistry.mKeyToRc.get(str);
        if (num == null) {
            num = launcher.val$requestCode;
        }
        ActivityResultContract activityResultContract = launcher.val$contract;
        ComponentActivity$2 componentActivity$2 = (ComponentActivity$2) activityResultRegistry;
        ComponentActivity componentActivity = componentActivity$2.this$0;
        ActivityResultContract.SynchronousResult synchronousResult = activityResultContract.getSynchronousResult(componentActivity, input);
        // A synchronous result skips intent creation entirely. Posting to the main looper delivers
        // it on a later main-thread turn, not inside launch.
        if (synchronousResult != null) {
            new Handler(Looper.getMainLooper()).post(new ComponentActivity$2$1(componentActivity$2, num.intValue(), synchronousResult));
            return;
        }
        Intent intent = activityResultContract.createIntent(componentActivity, input);
        Bundle bundle = null;
        // Gives extras the activity's class loader when they have none, so parcelable extras can
        // be unmarshalled later.
        if ((intent.getExtras() != null) && (intent.getExtras().getClassLoader() == null)) {
            intent.setExtrasClassLoader(componentActivity.getClassLoader());
        }
        // The options bundle is taken out of the intent so it is not sent as an ordinary extra. It
        // is passed as start options instead, and stays null when absent.
        if (intent.hasExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE")) {
            bundle = intent.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
            intent.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
        }
        if ("androidx.activity.result.contract.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            // A missing permissions extra becomes an empty array, so requestPermissions still runs
            // and returns a result for the code.
            if (stringArrayExtra == null) {
                stringArrayExtra = new String[0];
            }
            ActivityCompat.requestPermissions(componentActivity, stringArrayExtra, num.intValue());
        } else if ("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST".equals(intent.getAction())) {
            IntentSenderRequest intentSenderRequest = (IntentSenderRequest) intent.getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST");
            try {
                IntentSender intentSender = intentSenderRequest.mIntentSender;
                Intent fillInIntent = intentSenderRequest.mFillInIntent;
                int flagsMask = intentSenderRequest.mFlagsMask;
                int flagsValues = intentSenderRequest.mFlagsValues;
                int clinit = ActivityCompat.$r8$clinit;
                componentActivity.startIntentSenderForResult(intentSender, num.intValue(), fillInIntent, flagsMask, flagsValues, 0, bundle);
            } catch (IntentSender.SendIntentException e) {
                // A send failure is reported through a posted runnable with the same request code,
                // so the caller still receives a result.
                new Handler(Looper.getMainLooper()).post(new ComponentActivity$2$2(componentActivity$2, num.intValue(), e));
            }
        } else {
            int clinit = ActivityCompat.$r8$clinit;
            componentActivity.startActivityForResult(intent, num.intValue(), bundle);
        }
    }

    /**
     * Implemented by the registry-created subclass to detach this launcher.
     */
    public abstract void unregister();
}
