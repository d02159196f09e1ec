/*
 * Controller contract for reflowable ebooks that adds nothing to Controller itself but defines a
 * nested Callback. Its methods report location, pagination progress, highlights, bookmarks, search
 * and look-up results and errors, and carry requests such as loading a chapter, device
 * specifications or an external link.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

import com.soldavo.android.controller.Controller;

import java.util.List;

public interface ReflowableEbookController extends Controller {

    /**
     * Every method returns void, so implementers receive events and requests without handing any
     * result back.
     */
    interface Callback {
        void onEbookLicenseExpired();

        /**
         * Gives the chapter index together with the page and the total page count, so a receiver
         * can show position without further calls.
         */
        void onLocationChanged(int chapterIndex, int page, int totalPages);

        void onPageCalculationPercentProgress(int percent);

        void onHighlightsLoaded(List<HighlightGroup> highlights);

        void onBookmarksLoaded(List<BookmarkGroup> bookmarks);

        void onHighlightsLoadedForCurrentChapter(List<Highlight> highlights);

        void onBookmarksLoadedForCurrentChapter(List<Bookmark> bookmarks);

        void onRestoreSelectedLocationFailed();

        void onError(String message);

        void onHighlightCreated(String highlightId);

        void onHighlightFailure();

        /**
         * Passes the query back alongside its summary and results; an empty search is signalled
         * separately through onNoSearchResults.
         */
        void onSearchResults(String query, String summary, List<SearchResult> results);

        void onNoSearchResults();

        void onLookUpPhraseResult(LookUpResult lookUpResult);

        void onActivityRecreateRequired();

        void calculatePagesForChapterWithIndexAndUrl(int index, String url);

        void loadDeviceSpecifications();

        void loadChapter(String title, String url);

        void onPaginationSummaryLoaded(List<PaginationSummary> summary);

        void onDefaultHighlightStyleChanged(HighlightStyle highlightStyle);

        void loadExternalLink(String url);
    }
}
