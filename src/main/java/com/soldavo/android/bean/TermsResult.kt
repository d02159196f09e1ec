package com.soldavo.android.bean

sealed interface TermsResult {
    data object DefaultError : TermsResult
    data class Success(val content: String, val docId: Long) : TermsResult {
        /**
         * Only content and docId vary; the other printed values are fixed for every instance.
         */
        override fun toString(): String =
            "Success(baseUrl=file:///android_asset/, content=$content, mime=text/html, encoding=utf-8, historyUrl=, title=, docId=$docId)"

        // Hash includes the fixed base URL, MIME type, encoding, history URL and title.
        override fun hashCode(): Int {
            // Int arithmetic wraps on overflow, and equal content and docId always give equal
            // hashes.
            val result = (((content.hashCode() + 413391712) * 31 - 1082243251) * 31 + 111607186) * 29791
            return docId.hashCode() + result
        }
    }
}
