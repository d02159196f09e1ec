/*
 * Turns a raw keyword into a curated search type, or null when none matches.
 */
package o.com.soldavo.android.bean.v4

enum class CuratedSearchType(val keyWord: String) {

    MANGA("manga");

    companion object {

        fun fromKeyWord(rawWord: String): CuratedSearchType? = try {
            // Lowercasing first lets "Manga" match MANGA; any other word throws and the catch
            // returns null.
            when (rawWord.toLowerCase()) {
                MANGA.keyWord -> MANGA
                else -> throw Exception()
            }
        } catch (e: Throwable) {
            null
        }
    }
}
