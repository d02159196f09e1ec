package com.soldavo.android.app;

import android.app.Application;
import android.content.Context;

import com.soldavo.android.BuildConfig;
import com.soldavo.android.bean.Environment;
import com.soldavo.android.webservices.manager.WebServiceUrlProviderImpl;
import com.soldavo.android.util.DeviceConfiguration;

/**
 * The application. attachBaseContext sets everything that Framework, the data stores and the
 * web-service clients read when they are first touched, so it runs before any component (a
 * manifest receiver included) can touch them; onCreate starts the services.
 */
public class App extends Application {

    public static App instance;

    public Environment environment;

    public DeviceConfiguration deviceConfiguration;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        environment = chooseEnvironment();
        deviceConfiguration = new DeviceConfiguration(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppStartKt.startServices(this);
    }

    /**
     * The one place where the servers are chosen: every base URL comes from this environment.
     */
    protected Environment chooseEnvironment() {
        return BuildConfig.ENV;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public DeviceConfiguration getDeviceConfiguration() {
        return deviceConfiguration;
    }

    public String getDASHUrl() {
        String local = System.getProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY);
        return local != null ? local + "/dash/" : environment.getDASHUrl();
    }

    public String getWWWWS() {
        return environment.getWWWWS();
    }
}
