/*
 * Empty marker interface with no members, so it places no requirements on implementers.
 */
package o.com.soldavo.android.ui.comic;

public interface ComicDataStore {
}
