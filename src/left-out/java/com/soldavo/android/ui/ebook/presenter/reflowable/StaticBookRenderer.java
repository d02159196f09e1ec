/*
 * Renders a reflowable ebook one chapter at a time in a WebView and keeps the native header and
 * footer (chapter title, percentage, page label) in step with it. attachView builds the page view
 * and must run first, because every other method uses the views it stores. loadView then opens a
 * chapter at a given page, and onPagesCalculated later supplies the book-wide page count. Taps,
 * flings and volume keys run page-turning script in the WebView, and the page's script calls back
 * through EbookJavascriptInterface to report the page, cross chapter boundaries and return CFIs.
 * Host calls and those callbacks read and write the same spine, chapter, spine index, page and
 * page count fields.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.ebook.Chapter;
import com.soldavo.android.bean.ebook.Location;
import com.soldavo.android.bean.ebook.Settings;
import com.soldavo.android.ebook.EbookUrlBuilder;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui.activity.EbookReaderActivity;
import com.soldavo.android.ui.ebook.FooterRenderer;
import com.soldavo.android.ui.ebook.ReflowableView;
import com.soldavo.android.ui.ebook.WebView;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public final class StaticBookRenderer implements BookRenderer {
    private final ReflowableView reflowableView;
    private final EbookReaderActivity activity;
    private final Content content;
    private final String baseUrl;

    /**
     * Chapters in reading order; spineIndex points at the chapter currently loaded in the WebView.
     */
    private List<Chapter> spine;
    private int spineIndex;
    private Chapter currentChapter;
    /**
     * Total pages in the book, or 0 while pages are still being counted; isUninitialized reports
     * that 0.
     */
    private int pageCount;
    /**
     * One-based page number across the whole book, where a chapter's first page is its
     * getPageIndex() plus one.
     */
    private int pageInBook;
    /**
     * While false, the footer keeps its placeholder text and the percentage stays blank.
     */
    private boolean pagesCalculated;

    private TextView loading;
    private TextView title;
    private WebView webView;
    private TextView percentage;
    private TextView pagination;

    private FooterRenderer footerRenderer;
    private int secondaryTextColor;

    /**
     * Only stores its arguments; no view exists until attachView runs.
     */
    public StaticBookRenderer(EbookReaderActivity activity, ReflowableView reflowableView, Content content, String baseUrl) {
        this.activity = activity;
        this.reflowableView = reflowableView;
        this.content = content;
        this.baseUrl = baseUrl;
    }

    @Override
    public void attachView(RelativeLayout container) {
        // Colors and the footer renderer come from the reader's current settings and theme.
        Settings settings = reflowableView.getSettings();
        int backgroundColor = activity.getResources().getColor(settings.getTheme().getBackgroundColorResourceId());
        secondaryTextColor = activity.getResources().getColor(settings.getTheme().getSecondaryTextColorResourceId());

        footerRenderer = settings.getPaginationType().getFooterRenderer();

        ReflowablePageView rootView = new ReflowablePageView(activity);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        container.addView(rootView);

        title = rootView.title;
        title.setTextColor(secondaryTextColor);

        loading = rootView.loading;
        loading.setTextColor(secondaryTextColor);
        loading.setBackgroundColor(backgroundColor);

        webView = rootView.webView;
        webView.setReflowableView(reflowableView);
        // The page's script reaches the callbacks below through the name "JavascriptInterface", so
        // that name and the script must agree.
        webView.addJavascriptInterface(new EbookJavascriptInterface(), "JavascriptInterface");
        // Taps and flings on the WebView are routed to the edge-zone and swipe handling in
        // SimpleGestureDetector.
        webView.setGestureDetector(new GestureDetector(activity, new SimpleGestureDetector(activity)));

        pagination = rootView.pagination;
        pagination.setTextColor(secondaryTextColor);

        percentage = rootView.percentage;
        percentage.setTextColor(secondaryTextColor);
    }

    @Override
    public void loadView(List<Chapter> spine, int spineIndex, int pageInBook, int pageCount, boolean pagesCalculated) {
        this.spine = spine;
        this.spineIndex = spineIndex;
        this.pageCount = pageCount;
        // The incoming page is zero-based; it is stored one-based, so 12 is kept as 13.
        this.pageInBook = pageInBook + 1;
        this.pagesCalculated = pagesCalculated;

        currentChapter = spine.get(this.spineIndex);
        Chapter chapter = spine.get(spineIndex);
        // Page within the chapter, one-based: with a zero-based book page of 12 and a chapter
        // starting at page index 10, this gives 3.
        int pageInChapter = pageInBook - chapter.getPageIndex() + 1;

        title.setText(chapter.getTitle());

        if (pagesCalculated) {
            // Integer percentage truncated toward zero: page 13 of 40 gives 32.5, shown as "32%".
            percentage.setText(
                    ((int) ((double) this.pageInBook / (double) pageCount * 100.0))
                            + "%"
            );
            footerRenderer.render(pagination, chapter, this.pageInBook, pageCount);
        } else {
            percentage.setText("");
            // The placeholder is centered; onPagesCalculated switches the footer back to left
            // alignment.
            pagination.setGravity(Gravity.CENTER);
            // placeholder text shown until the pages are calculated
            pagination.setText(2131821146);
        }

        try {
            // baseUrl is joined directly to the encoded chapter URL, so it has to end where that
            // value belongs; any failure, including the encoding call, is swallowed and leaves the
            // previous page shown.
            webView.loadUrl(baseUrl +
                    URLEncoder.encode(chapter.getUrl(), "utf8") +
                    "&page=" + pageInChapter);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void storeProgress() {
        // Does nothing before attachView or before a chapter has been loaded.
        if (webView != null && currentChapter != null) {
            // On the last page the exit location is saved directly with an empty start CFI and 0
            // percent.
            if (pageInBook == pageCount) {
                Location exitLocation = new Location();
                exitLocation.setStartCFI("");
                exitLocation.setPercentComplete(0);
                reflowableView.saveProgress(exitLocation);
            } else {
                // Other pages ask the script for a CFI; the result comes back asynchronously
                // through setCfiForExit, which saves it.
                webView.loadUrl("javascript:createCfiForExit('" + currentChapter.getCfiBase() + "');");
            }
        }
    }

    @Override
    public void handleVolumeKeyEvent(int keyCode) {
        // Volume up turns forward and volume down turns back; neither turns past the first or last
        // page of the book.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && pageInBook < pageCount) {
            webView.loadUrl("javascript:renderer.nextPage();");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && pageInBook > 1) {
            webView.loadUrl("javascript:renderer.previousPage();");
        }
    }

    @Override
    public void applyTheme(int backgroundColor, String fontColor, int secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
        title.setTextColor(secondaryTextColor);
        loading.setTextColor(secondaryTextColor);
        loading.setBackgroundColor(backgroundColor);
        pagination.setTextColor(secondaryTextColor);
        percentage.setTextColor(secondaryTextColor);
        // The font color is placed inside a single-quoted script string, so it is passed to the
        // page as text.
        webView.loadUrl("javascript:setTextColor('" + fontColor + "')");
    }

    @Override
    public void recalculatePagesOnSettingsChange() {
        // The loading overlay stays up until the script reports pages calculated, which hides it
        // after a short delay.
        loading.setVisibility(View.VISIBLE);
        if (webView != null) {
            // The CFI of the current position returns through setCfiForSettingsChange, which
            // resets the page count.
            webView.loadUrl("javascript:createCfiForSettingsChange('" + currentChapter.getCfiBase() + "');");
        }
    }

    @Override
    public void onChapterSelected(Chapter chapter) {
        // Jumps to the start of the chosen chapter: page index 10 gives book page 11 and chapter
        // page 1.
        currentChapter = chapter;
        spineIndex = currentChapter.getSpineIndex();
        pageInBook = chapter.getPageIndex() + 1;
        title.setText(chapter.getTitle());
        if (pagesCalculated) {
            percentage.setText(
                    ((int) ((double) pageInBook / (double) pageCount * 100.0))
                            + "%"
            );
            footerRenderer.render(pagination, chapter, pageInBook, pageCount);
        }

        try {
            webView.loadUrl(baseUrl +
                    URLEncoder.encode(chapter.getUrl(), "utf8") +
                    "&page=" + 1);
        } catch (Throwable ignored) {
        }

        // Listeners hear of the new page right after the load is requested, before the page
        // finishes loading.
        reflowableView.onPageChanged(pageInBook);

        loadPostPlaySuggestions();
    }

    @Override
    public void onLocationSelected(Location location) {
        // The chapter comes from the location's spine index, not from the location's own chapter
        // object.
        currentChapter = spine.get(location.getSpineIndex());
        spineIndex = currentChapter.getSpineIndex();
        pageInBook = location.getPageInBook();
        title.setText(currentChapter.getTitle());
        if (pagesCalculated) {
            percentage.setText(
                    ((int) ((double) pageInBook / (double) pageCount * 100.0))
                            + "%"
            );
            footerRenderer.render(pagination, currentChapter, pageInBook, pageCount);
        }

        try {
            webView.loadUrl(
                    new EbookUrlBuilder()
                            .setCustom(baseUrl)
                            .withURLToEncode(currentChapter.getUrl(), "utf8")
                            .withPage(location.getPageInBook() - currentChapter.getPageIndex())
                            .withHighlight(location)
                            .build());
        } catch (Throwable ignored) {
        }

        reflowableView.onPageChanged(pageInBook);

        loadPostPlaySuggestions();
    }

    @Override
    public int getCurrentPage() {
        return pageInBook;
    }

    @Override
    public void createBookmark() {
        if (webView != null) {
            // The bookmark data returns through onBookmarkCreated as JSON.
            webView.loadUrl("javascript:createBookmark('" + currentChapter.getCfiBase() + "');");
        }
    }

    @Override
    public void clearTextSelection() {
        if (webView != null) {
            webView.clearFocus();
        }
    }

    @Override
    public boolean isUninitialized() {
        return pageCount == 0;
    }

    @Override
    public void onPagesCalculated(FooterRenderer footerRenderer, int pageCount) {
        // Pages are now known, so later footer updates and percentages are drawn instead of
        // skipped.
        this.footerRenderer = footerRenderer;
        this.pageCount = pageCount;
        this.pagesCalculated = true;

        percentage.setText(
                ((int) ((double) pageInBook / (double) pageCount * 100.0))
                        + "%"
        );
        pagination.setGravity(Gravity.LEFT);

        footerRenderer.render(pagination, currentChapter, pageInBook, pageCount);
    }

    @Override
    public void setFooterRenderer(FooterRenderer footerRenderer) {
        this.footerRenderer = footerRenderer;
        // Redraws the footer at once in the new style.
        footerRenderer.render(pagination, currentChapter, pageInBook, pageCount);
    }

    @Override
    public void clearTextHighlights() {
        webView.loadUrl(
                new EbookUrlBuilder()
                        .setCustom("javascript:unhighlightText()")
                        .build());
    }

    @Override
    public void destroy() {
        try {
            // Labels the session "Playback Completed" when the reader ends on or past the last
            // page, otherwise "Player Closed"; any logging failure is swallowed so closing carries
            // on.
            FrameworkServiceFactory.getInstance().logEvent(
                    new GoogleAnalyticsHitBuilder()
                            .withCategory("Players")
                            .withAction("Ebook Playback")
                            .withLabel(pageInBook < pageCount ? "Player Closed" : "Playback Completed")
                            .withContentId(content.getId().longValue())
                            .withKindId(content.getKind().getId().longValue())
                            .buildEvent());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Post-play suggestions are requested only when the current page equals the page count, the
     * last page of the book.
     */
    private void loadPostPlaySuggestions() {
        if (pageInBook != pageCount) {
            return;
        }
        reflowableView.loadPostPlaySuggestions();
    }

    /**
     * Methods called by the page's script; such calls arrive on a background thread, so methods
     * that change views post that work to the UI thread.
     */
    private final class EbookJavascriptInterface {
        @JavascriptInterface
        public void onPagesCalculated(int currentPage, int totalPages) {
            // postDelayed runs the hide on the UI thread, 200 ms after the script reports.
            loading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loading.setVisibility(View.GONE);
                }
            }, 200);
        }

        @JavascriptInterface
        public void onBookmarkCreated(String bookmark) {
            try {
                // Expects JSON with "cfi" and "excerpt" fields; missing fields or bad JSON throw
                // and no bookmark is created.
                JSONObject jsonObject = new JSONObject(bookmark);
                Chapter chapter = spine.get(spineIndex);
                Location location = new Location();
                location.setContentId(content.getId().toString());
                location.setStartCFI(jsonObject.getString("cfi"));
                location.setLabel(jsonObject.getString("excerpt"));
                location.setLocationLabel(chapter.getTitle());
                location.setSpineIndex(chapter.getSpineIndex());
                location.setSpineId(chapter.getId());
                location.setPageInBook(pageInBook);
                // Timestamp in whole seconds since the epoch.
                location.setTimestamp((int) (new Date().getTime() / 1000));
                reflowableView.onBookmarkCreated(location);
            } catch (Throwable ignored) {
            }
        }

        @JavascriptInterface
        public void setCfiForExit(String cfi) {
            Location exitLocation = new Location();
            exitLocation.setStartCFI(cfi);
            // Same truncated percentage as the footer: page 13 of 40 saves 32.
            exitLocation.setPercentComplete((int) ((double) pageInBook / (double) pageCount * 100.0));
            reflowableView.saveProgress(exitLocation);
        }

        @JavascriptInterface
        public void setCfiForSettingsChange(String cfi) {
            // Zeroing the count marks the renderer uninitialized until onPagesCalculated supplies
            // a new total for the changed settings.
            pageCount = 0;
            reflowableView.onCFIGeneratedForSettingsChange(cfi, spineIndex);
        }

        @JavascriptInterface
        public void setSearchText(String searchTerm) {
            reflowableView.onSearchRequested(searchTerm);
        }

        @JavascriptInterface
        public void setLookupText(String word) {
            reflowableView.onDefinitionRequested(word);
        }

        @JavascriptInterface
        public void loadPreviousChapter() {
            // Already at the first chapter: nothing to go back to.
            if (spineIndex == 0) {
                return;
            }

            currentChapter = spine.get(--spineIndex);
            // The previous chapter's last page is the page right before the current chapter's
            // first, so the book page drops by one.
            pageInBook--;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title.setText(currentChapter.getTitle());
                    // The overlay stays up until the script reports pages calculated, which hides
                    // it.
                    loading.setVisibility(View.VISIBLE);
                    reflowableView.onPageChanged(pageInBook);
                    if (pagesCalculated) {
                        percentage.setText(
                                ((int) ((double) pageInBook / (double) pageCount * 100.0))
                                        + "%"
                        );
                        footerRenderer.render(pagination, currentChapter, pageInBook, pageCount);
                    }

                    try {
                        webView.loadUrl(baseUrl +
                                URLEncoder.encode(currentChapter.getUrl(), "utf8") +
                                "&page=" + currentChapter.getPageCount());
                    } catch (Throwable ignored) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void loadNextChapter() {
            // Already at the last chapter: nothing further to load.
            if (spineIndex + 1 == spine.size()) {
                return;
            }

            currentChapter = spine.get(++spineIndex);
            // The next chapter's first page directly follows the current page, so the book page
            // rises by one.
            pageInBook++;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title.setText(currentChapter.getTitle());
                    reflowableView.onPageChanged(pageInBook);
                    if (pagesCalculated) {
                        percentage.setText(
                                ((int) ((double) pageInBook / (double) pageCount * 100.0))
                                        + "%"
                        );
                        footerRenderer.render(pagination, currentChapter, pageInBook, pageCount);
                    }

                    try {
                        webView.loadUrl(baseUrl +
                                URLEncoder.encode(currentChapter.getUrl(), "utf8") +
                                "&page=" + 1);
                    } catch (Throwable ignored) {
                    }

                    loadPostPlaySuggestions();
                }
            });
        }

        @JavascriptInterface
        public void setPage(final int pageInChapter) {
            // Recorded even before pages are calculated, so the page stays current: chapter page
            // index 10 and chapter page 3 give 13.
            pageInBook = currentChapter.getPageIndex() + pageInChapter;

            // Without a page count there is no percentage or footer to update.
            if (!pagesCalculated) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    percentage.setText(
                            ((int) ((double) pageInBook / (double) pageCount * 100.0))
                                    + "%"
                    );
                    footerRenderer.render(pagination, currentChapter, pageInBook, pageCount);
                    reflowableView.onPageChanged(pageInBook);

                    loadPostPlaySuggestions();
                }
            });
        }

        @JavascriptInterface
        public void displayImage(final String src) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reflowableView.displayImage(src);
                }
            });
        }
    }

    /**
     * Splits the screen into a left tap zone, a right tap zone and the middle, and turns pages on
     * horizontal swipes.
     */
    private final class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private final int paginationWidth;
        private final int rightPaginationOffset;

        private SimpleGestureDetector(EbookReaderActivity activity) {
            // width of the tap zones at the left and right edges
            paginationWidth = activity.getResources().getDimensionPixelOffset(2131165384);
            // Start of the right tap zone: with a 1080 px screen and 120 px zones, taps at x of
            // 960 or more turn forward.
            rightPaginationOffset = activity.getDeviceProfile().getScreedWidth() - paginationWidth;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (event.getX() <= paginationWidth) {
                webView.loadUrl("javascript:renderer.previousPage();");
            } else if (event.getX() >= rightPaginationOffset) {
                webView.loadUrl("javascript:renderer.nextPage();");
            } else {
                reflowableView.onSurfaceTapped();
            }
            // Returning false leaves the tap unconsumed by this listener.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a mostly horizontal fling turns a page; a mostly vertical one does nothing but
            // is still reported as handled.
            if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                // A negative x velocity is a right-to-left swipe, which moves forward.
                if (velocityX < 0) {
                    webView.loadUrl("javascript:renderer.nextPage();");
                } else {
                    webView.loadUrl("javascript:renderer.previousPage();");
                }
            }
            return true;
        }
    }
}
