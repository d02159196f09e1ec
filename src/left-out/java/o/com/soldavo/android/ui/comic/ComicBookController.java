/*
 * Marker interface that gives comic-book controllers the Controller contract and adds no members
 * of its own.
 */
package o.com.soldavo.android.ui.comic;

import com.soldavo.android.controller.Controller;

public interface ComicBookController extends Controller {
}
