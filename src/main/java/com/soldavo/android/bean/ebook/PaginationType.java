/*
 * Footer pagination styles, each constant overriding getFooterRenderer to build its own
 * FooterRenderer variant.
 */
package com.soldavo.android.bean.ebook;

import com.soldavo.android.ui.ebook.FooterRenderer;

public enum PaginationType
{
    PAGE_IN_BOOK
            {
                @Override
                public final FooterRenderer getFooterRenderer()
                {
                    return new FooterRenderer.PageInBookFooterRenderer();
                }
            },
    PAGES_LEFT_IN_CHAPTER
            {
                @Override
                public final FooterRenderer getFooterRenderer()
                {
                    return new FooterRenderer.PagesLeftInChapterFooterRenderer();
                }
            };

    /**
     * Each call constructs a new renderer, so callers get a separate instance every time.
     */
    public abstract FooterRenderer getFooterRenderer();

    /**
     * Only the exact name PAGES_LEFT_IN_CHAPTER selects it; null or any other value gives
     * PAGE_IN_BOOK.
     */
    public static PaginationType fromName(String name)
    {
        return PAGES_LEFT_IN_CHAPTER.name().equals(name) ? PAGES_LEFT_IN_CHAPTER : PAGE_IN_BOOK;
    }
}
