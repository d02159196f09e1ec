/*
 * A title view that, besides app-version and authentication error callbacks, is told whether a
 * borrow succeeded or failed.
 */
package com.soldavo.android.ui;

import com.soldavo.android.bean.BorrowData;
import com.soldavo.android.ui8.AppVersionErrorListener;

public interface AbstractTitleView extends AppVersionErrorListener, AuthenticationErrorListener {

    void onBorrowSuccessful(BorrowData borrowData);

    void onBorrowFailed(String errorMessage);
}
