/*
 * Holds a fixed download folder path under the app's internal files directory, resolved when the
 * class loads.
 */
package com.soldavo.android.ui.ebook.test;

import com.soldavo.android.service.Framework;

public abstract class EvalEbookDataSourceKt {

    public static final String DOWNLOAD_LOCATION = Framework.getApplicationContext().getFilesDir().getPath() + "/opr_9781328561053";

}
