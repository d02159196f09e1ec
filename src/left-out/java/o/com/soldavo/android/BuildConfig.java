package o.com.soldavo.android;

import com.soldavo.android.bean.Environment;

public abstract class BuildConfig {
    public static final Environment ENV = Environment.PROD;
}
