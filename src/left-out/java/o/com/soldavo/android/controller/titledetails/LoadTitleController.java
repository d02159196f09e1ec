/*
 * Adds no members to Controller and only names a narrower controller type.
 */
package o.com.soldavo.android.controller.titledetails;

import com.soldavo.android.controller.Controller;

public interface LoadTitleController extends Controller
{
}
