package com.soldavo.android.util;

import com.google.android.gms.internal.cast.zzpc;
import com.google.android.play.core.appupdate.zzaa;

public class ViewUtil implements zzpc {
    /**
     * Created once at class load and exposed only as zzpc.
     */
    public static final zzpc sharedInstance = new ViewUtil();
    /**
     * Static and mutable with no initializer, so null until assigned.
     */
    public static zzaa appUpdateHolder;
}
