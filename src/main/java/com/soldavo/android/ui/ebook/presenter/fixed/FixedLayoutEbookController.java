/*
 * Marker interface adding no members beyond those inherited from Controller.
 */
package com.soldavo.android.ui.ebook.presenter.fixed;

import com.soldavo.android.controller.Controller;

public interface FixedLayoutEbookController extends Controller {

}
