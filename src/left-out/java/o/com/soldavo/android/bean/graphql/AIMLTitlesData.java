/*
 * Immutable holder for a titles list plus the algorithm and collection title that came with it,
 * with equals, hashCode and toString computed over all three fields.
 */
package o.com.soldavo.android.bean.graphql;

import java.util.List;

public final class AIMLTitlesData {
    /**
     * Declared as Object but only assigned the constructor's List, so equality and hashing use
     * that list's element-wise methods.
     */
    public final Object titles;
    public final String algorithm;
    public final String collectionTitle;

    public AIMLTitlesData(String algorithm, String collectionTitle, List titles) {
        this.titles = titles;
        this.algorithm = algorithm;
        this.collectionTitle = collectionTitle;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AIMLTitlesData)) {
            return false;
        }
        AIMLTitlesData that = (AIMLTitlesData) other;
        // Each field is dereferenced directly, so a null field makes equals and hashCode throw;
        // toString prints it as null.
        return this.titles.equals(that.titles) && this.algorithm.equals(that.algorithm) && this.collectionTitle.equals(that.collectionTitle);
    }

    public final int hashCode() {
        // Combines the fields in the order titles, algorithm, collectionTitle: (titles·31 +
        // algorithm)·31 + collectionTitle.
        return this.collectionTitle.hashCode() + (this.algorithm.hashCode() + this.titles.hashCode() * 31) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AIMLTitlesData(titles=");
        sb.append(this.titles);
        sb.append(", algorithm=");
        sb.append(this.algorithm);
        sb.append(", collectionTitle=");
        sb.append(this.collectionTitle);
        sb.append(")");
        return sb.toString();
    }
}
