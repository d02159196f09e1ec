/*
 * Marker interface that adds nothing beyond what Controller declares.
 */
package o.com.soldavo.android.ui.ebook.test;

import com.soldavo.android.controller.Controller;

public interface TestEbookReaderController extends Controller {
}
