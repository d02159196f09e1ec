package com.soldavo.android.bean

data class WebContent(
        val content: String,
        val title: String,
        val docId: String
) {
    // Every policy page is HTML loaded against the app's assets, with no history URL.
    val baseUrl: String get() = "file:///android_asset/"
    val mime: String get() = "text/html"
    val encoding: String get() = "utf-8"
    val historyUrl: String get() = ""

    override fun toString(): String =
        "WebContent(baseUrl=file:///android_asset/, content=$content, mime=text/html, encoding=utf-8, historyUrl=, title=$title, docId=$docId)"

    // Hash includes the fixed base URL, MIME type, encoding and history URL.
    override fun hashCode(): Int {
        // Only content, title and docId vary, so equal instances hash equal; overflow wraps.
        val result = ((((content.hashCode() + 413391712) * 31 - 1082243251) * 31 + 111607186) * 961 + title.hashCode()) * 31
        return docId.hashCode() + result
    }
}
