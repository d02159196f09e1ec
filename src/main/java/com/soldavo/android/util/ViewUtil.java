package com.soldavo.android.util;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.internal.cast.zzxk;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.ui.util.ThumbnailUtilsKt;

public class ViewUtil implements zzxk {
    /**
     * Created once at class load and exposed only as zzxk.
     */
    public static final zzxk sharedInstance = new ViewUtil();
    /**
     * Static and mutable with no initializer, so null until assigned.
     */
    public static AppUpdateManager appUpdateHolder;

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

    /**
     * View types: 0 audiobook, 1 comic, 2 ebook, 3 music, otherwise (4) video.
     */
    public static int getViewType(KindName kindName) {
        switch (kindName) {
            case AUDIOBOOK: return 0;
            case COMIC: return 1;
            case EBOOK: return 2;
            case MUSIC: return 3;
            default: return 4;
        }
    }

    public static int getKindIconId(int viewType) {
        return getKindIconId(viewType == 0 ? KindName.AUDIOBOOK : viewType == 1 ? KindName.COMIC
                : viewType == 2 ? KindName.EBOOK : viewType == 3 ? KindName.MUSIC : KindName.MOVIE);
    }

    public static int getKindIconId(KindName kindName) {
        return ThumbnailUtilsKt.getIconResourceIdForKind(kindName);
    }
}
