package com.soldavo.android.dao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.core.os.BundleKt;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.QMediaStoreUriLoader;
import com.soldavo.android.app.App;
import com.soldavo.android.ui.fragment.SettingsFragment$1;

import java.io.File;

public abstract class PrefsDao implements ModelLoaderFactory {

    public Object context;
    public Object preferences;

    public PrefsDao(Context context, Class preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public final ModelLoader build(MultiModelLoaderFactory factory) {
        return new QMediaStoreUriLoader((Context) context, factory.build(File.class, (Class) preferences),
                factory.build(Uri.class, (Class) preferences), (Class) preferences);
    }

    @Override
    public void teardown() {}

    public final void cleanup() {
        BroadcastReceiver receiver = (BroadcastReceiver) context;
        if (receiver != null) {
            try {
                ((AppCompatDelegateImpl) preferences).mContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // receiver was not registered
            }
            context = null;
        }
    }

    public final void clear() {
        SharedPreferences sharedPreferences = (SharedPreferences) preferences;
        if (sharedPreferences != null) {
            sharedPreferences.edit().clear().commit();
        }
    }

    public final SharedPreferences getSharedPreferences(String name) {
        BundleKt.getInstance().getClass();
        Context instance = App.instance;
        context = instance;
        return instance.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final void setup() {
        cleanup();

        final IntentFilter intentFilter = createIntentFilterForBroadcastReceiver();
        if (intentFilter != null && intentFilter.countActions() > 0) {
            if ((BroadcastReceiver) context == null) {
                context = new SettingsFragment$1(1, this);
            }
            ((AppCompatDelegateImpl) preferences).mContext.registerReceiver((BroadcastReceiver) context, intentFilter);
        }
    }

    public PrefsDao(AppCompatDelegateImpl impl) {
        preferences = impl;
    }

    public PrefsDao() {}

    public abstract IntentFilter createIntentFilterForBroadcastReceiver();

    public abstract int getApplyableNightMode();

    public abstract void onChange();
}
