/*
 * Serializable page number and page size for a search request, compared and hashed by both fields.
 */
package o.com.soldavo.android.bean.graphql;

import java.io.Serializable;

public final class SearchPagination implements Serializable {
    public final int page;
    public final int pageSize;

    public SearchPagination(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SearchPagination)) {
            return false;
        }
        SearchPagination searchPagination = (SearchPagination) other;
        return this.page == searchPagination.page && this.pageSize == searchPagination.pageSize;
    }

    public final int hashCode() {
        // page·31 + pageSize; e.g. page 1 with size 25 gives 31 + 25 = 56.
        return Integer.hashCode(this.pageSize) + (Integer.hashCode(this.page) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("SearchPagination(page=");
        sb.append(this.page);
        sb.append(", pageSize=");
        sb.append(this.pageSize);
        sb.append(")");
        return sb.toString();
    }

    // Defaults: page is always 1, pageSize falls back to 25 when bit 2 of the mask is set
    public SearchPagination(int pageSize, int mask, int marker) {
        // Mask 2 or 3 yields SearchPagination(1, 25); mask 0 or 1 yields SearchPagination(1,
        // pageSize).
        this(1, (mask & 2) != 0 ? 25 : pageSize);
    }
}
