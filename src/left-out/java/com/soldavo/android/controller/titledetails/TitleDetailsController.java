/*
 * Declares an empty controller interface that adds nothing beyond Controller.
 */
package com.soldavo.android.controller.titledetails;

import com.soldavo.android.controller.Controller;

public interface TitleDetailsController extends Controller {
}
