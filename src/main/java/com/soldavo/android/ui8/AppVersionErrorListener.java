/*
 * Single-method callback; implementers get a title string through onAppVersionError.
 */
package com.soldavo.android.ui8;

public interface AppVersionErrorListener {

    void onAppVersionError(String title);

}
