package com.soldavo.android.bean.v4

enum class CuratedSearchType(private val keyWord: String) {
    /**
     * Each keyWord must be lowercase, since input is lowercased before comparing.
     */
    MANGA("manga");

    fun getKeyWord(): String = keyWord

    companion object {

        // Matches the lowercased word against the known keywords; anything else yields null
        fun fromKeyWord(rawWord: String): CuratedSearchType? {
            try {
                val word = rawWord.lowercase()

                if (word == MANGA.getKeyWord()) {
                    return MANGA
                } else {
                    // Caught below and turned into null.
                    throw Exception()
                }
            } catch (t: Throwable) {
                return null
            }
        }
    }
}
