package com.soldavo.android.util

import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.CfiUtils
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.HighlightStyle

import org.json.JSONObject

class JSONUtils {
	companion object {
		@JvmStatic
		fun jsonToEbookBookmarksList(s: String?): List<Bookmark> {
			// A malformed document yields an empty list, and any entry that fails to convert is
			// skipped on its own, so this never throws.
			try {
				val list: MutableList<Bookmark> = ArrayList()
				val json =
						JSONObject(s).getJSONObject("data").getJSONArray("bookmarks")
				for (i in 0 until json.length()) {
					try {
						list.add(toBookmark(json.getJSONObject(i)))
					} catch (ignore: Throwable) {
					}
				}
				return list
			} catch (ignore: Throwable) {
			}

			return emptyList()
		}

		/**
		 * Unlike the list readers, this throws on malformed input or a missing createBookmark
		 * object.
		 */
		fun jsonToEbookBookmark(s: String?): Bookmark {
			val json = JSONObject(s).getJSONObject("data").getJSONObject("createBookmark")
			return toBookmark(json)
		}

		@JvmStatic
		fun jsonToEbookHighlightsList(s: String?): List<Highlight> {
			try {
				val list: MutableList<Highlight> = ArrayList()
				val json =
						JSONObject(s).getJSONObject("data").getJSONArray("highlights")
				for (i in 0 until json.length()) {
					try {
						list.add(toHighlight(json.getJSONObject(i)))
					} catch (ignore: Throwable) {
					}
				}
				return list
			} catch (ignore: Throwable) {
			}

			return emptyList()
		}

		fun jsonToEbookHighlight(s: String?): Highlight {
			val json = JSONObject(s).getJSONObject("data")
			// A create response is read first, then an update response; this throws if neither
			// object is present.
			return toHighlight(json.optJSONObject("createHighlight") ?: json.getJSONObject("updateHighlight"))
		}

		private fun toBookmark(jsonObject: JSONObject): Bookmark {
			// id and cfi are required, so a missing one throws here and the list readers drop that
			// entry.
			val id = jsonObject.getString("id")
			// A missing or unparseable date becomes 0 instead of rejecting the record.
			val createdDate: Long = try {
				DateTime.parseRfc3339(jsonObject.optString("createdDate", "")).value
			} catch (t: Throwable) {
				0L
			}
			val cfi = jsonObject.getString("cfi")
			val spineIndex = CfiUtils.Companion.getSpineIndexForCfi(jsonObject.getString("cfi"))
			val pageInChapter = jsonObject.optInt("pageInChapter", 0)
			val snippet = jsonObject.optString("snippet")
			val note = jsonObject.optString("note")
			return Bookmark(id, createdDate, cfi, spineIndex, pageInChapter, snippet, note)
		}

		private fun toHighlight(jsonObject: JSONObject): Highlight {
			val id = jsonObject.getString("id")
			val createdDate: Long = try {
				DateTime.parseRfc3339(jsonObject.optString("createdDate", "")).value
			} catch (t: Throwable) {
				0L
			}
			val cfi = jsonObject.getString("cfi")
			val spineIndex = CfiUtils.Companion.getSpineIndexForCfi(jsonObject.getString("cfi"))
			val pageInChapter = jsonObject.optInt("pageInChapter", 0)
			val snippet = jsonObject.optString("snippet")
			val note = jsonObject.optString("note")
			val style: HighlightStyle =
					HighlightStyle.Companion.valueOfSafe(jsonObject.optString("decoration"))
			return Highlight(id, createdDate, cfi, spineIndex, pageInChapter, snippet, note, style)
		}
	}
}
