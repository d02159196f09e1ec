/*
 * Requests write-external-storage permission from an activity or a BaseFragment, both under
 * request code 13, and routes the result for that code to one of two callbacks.
 */
package com.soldavo.android.ui.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.soldavo.android.ui.fragment.BaseFragment

object PermissionsUtil {

    @JvmStatic
    fun requestStoragePermissions(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            13)
    }

    @JvmStatic
    fun requestStoragePermissions(fragment: BaseFragment) {
        fragment.requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            13)
    }

    @JvmStatic
    fun handlePermissionsResult(requestCode: Int,
                                grantResults: IntArray,
                                onGranted: () -> Unit,
                                onDenied: () -> Unit) {
        when (requestCode) {
            13 -> {
                // An empty grantResults, which Android can deliver when the request is cancelled,
                // counts as denied. Only the first entry is checked because one permission is
                // asked for. Any other request code invokes neither callback.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onGranted.invoke()
                } else {
                    onDenied.invoke()
                }
            }
        }
    }

}
