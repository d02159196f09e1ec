/*
 * Supplies a comic reader with the comic, its cover URL, page bitmaps, error logging and a saved
 * reading location.
 */
package o.com.soldavo.android.ui.comic;

import android.graphics.Bitmap;

import kotlin.coroutines.Continuation;

public interface ComicDataSource {
    void fetchPostPlaySuggestion();

    Comic getComic();

    String getCoverArtUrl();

    /**
     * Takes a Continuation and returns Object, so callers use it in suspending style and read the
     * location from the result.
     */
    Object getLastLocation(Continuation continuation);

    Bitmap getPage(Page page);

    void logError(ErrorType errorType);

    Object setLastLocation(ComicLocation comicLocation, Continuation continuation);
}
