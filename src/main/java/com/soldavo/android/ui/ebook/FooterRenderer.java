/*
 * Strategies for a page footer's text from the current chapter and page position: either pages
 * left in the chapter or "Page X of Y" across the book.
 */
package com.soldavo.android.ui.ebook;

import android.widget.TextView;

import com.soldavo.android.bean.ebook.Chapter;

public interface FooterRenderer {

    void render(TextView view, Chapter chapter, int pageInBook, int totalPages);

    final class PagesLeftInChapterFooterRenderer implements FooterRenderer {
        @Override
        public void render(TextView view, Chapter chapter, int pageInBook, int totalPages) {
            // The chapter ends at pageIndex + pageCount. For example, with pageIndex 10 and
            // pageCount 5, the end is 15: page 15 shows the last-page text, 14 shows "1 Page Left"
            // and 12 shows "3 Pages Left".
            int max = chapter.getPageIndex() + chapter.getPageCount();
            if (pageInBook == max) {
                view.setText("Last Page In Chapter");
            } else {
                if (pageInBook + 1 == max) {
                    view.setText("1 Page Left In Chapter");
                } else {
                    int left = max - pageInBook;
                    view.setText(left + " Pages Left In Chapter");
                }
            }
        }
    }

    final class PageInBookFooterRenderer implements FooterRenderer {
        @Override
        public void render(TextView view, Chapter chapter, int pageInBook, int totalPages) {
            view.setText("Page " + pageInBook + " of " + totalPages);
        }
    }

}
