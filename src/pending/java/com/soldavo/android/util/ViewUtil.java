package com.soldavo.android.util;

import android.view.View;
import android.view.ViewGroup;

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

    /**
     * Removes from parent each of the children that is attached to it; true when any was removed.
     */
    public static boolean detachChildrenIfAttached(ViewGroup parent, View... children) {
        boolean detached = false;
        for (View child : children) {
            if (child != null && child.getParent() == parent) {
                parent.removeView(child);
                detached = true;
            }
        }
        return detached;
    }
}
