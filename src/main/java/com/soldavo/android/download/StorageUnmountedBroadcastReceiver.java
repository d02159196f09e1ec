/*
 * When a storage broadcast names a path that is part of the current download location, resets the
 * download location to the app's default. Any failure, including an intent with no data URI, is
 * swallowed.
 */
package com.soldavo.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StorageUnmountedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            StorageUtil storageUtil = new StorageUtil(context);
            String currentDownloadLocation = storageUtil.getCurrentDownloadLocation();
            // contains also covers equality, so for example a location of /mnt/x/files matches a
            // broadcast path of /mnt/x.
            if (currentDownloadLocation.contains(intent.getData().getPath()) || currentDownloadLocation.equals(intent.getData().getPath())) {
                MountPoint mountPoint = new MountPoint();
                mountPoint.setLocation(StorageUtil.getDefaultDownloadLocation(context));
                storageUtil.setDownloadLocation(mountPoint);
            }
        } catch (Throwable t) {
            // no need to do anything
        }
    }
}
