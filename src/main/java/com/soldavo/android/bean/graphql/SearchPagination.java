/*
 * Serializable page number and page size, compared and hashed on both fields; the three-argument
 * constructor fills in page 1 and can replace the size with 25.
 */
package com.soldavo.android.bean.graphql;

import java.io.Serializable;

public final class SearchPagination implements Serializable {
    public final int page;
    public final int pageSize;

    public SearchPagination(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    // Defaults constructor: page is always 1, pageSize falls back to 25 when bit 2 of the mask is set.
    public SearchPagination(int pageSize, int defaultsMask, int unused) {
        // For example (50, 2, 0) gives page 1 with size 25, while (50, 0, 0) keeps size 50; the
        // third argument is never read.
        this(1, (defaultsMask & 2) != 0 ? 25 : pageSize);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SearchPagination)) {
            return false;
        }
        SearchPagination other = (SearchPagination) obj;
        if (page != other.page) {
            return false;
        }
        return pageSize == other.pageSize;
    }

    @Override
    public final int hashCode() {
        // Computes page*31 + pageSize, so page 1 of size 25 hashes to 56.
        return Integer.hashCode(pageSize) + (Integer.hashCode(page) * 31);
    }

    @Override
    public final String toString() {
        return "SearchPagination(page=" + page + ", pageSize=" + pageSize + ")";
    }
}
