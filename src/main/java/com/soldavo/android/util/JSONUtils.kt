/*
 * Turns GraphQL-style JSON response strings, each rooted at a "data" object, into app beans: ebook
 * bookmarks and highlights, search results with filter groups, kinds and languages, favorites,
 * categories, genres and post-play suggestions. Each public entry point walks down to its node and
 * hands the arrays and objects to private helpers that build one bean per element. Most failures
 * are swallowed. A bad element is dropped, and a bad or missing response node gives an empty or
 * default bean. The single-bookmark and single-highlight parsers are the exception: their errors
 * reach the caller. Search, favorites and post-play parsing read strings, context and device
 * configuration from the FrameworkServiceFactory.getInstance() service, so that service must be
 * usable before those calls.
 */
package com.soldavo.android.util

import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.CfiUtils
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.HighlightStyle

import org.json.JSONObject
import com.soldavo.android.R
import com.soldavo.android.bean.Artist
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.ContentType
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Language
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.PostPlayContent
import com.soldavo.android.bean.PostPlaySuggestion
import com.soldavo.android.bean.graphql.AggregationLabel
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.Filter
import com.soldavo.android.bean.graphql.FilterGroup
import com.soldavo.android.bean.graphql.KindsAndLanguages
import com.soldavo.android.bean.graphql.SearchResult
import com.soldavo.android.bean.graphql.labelForKindFilter
import com.soldavo.android.bean.graphql.labelForLanguageFilter
import com.soldavo.android.bean.v4.Categories
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.FavoriteArtist
import com.soldavo.android.bean.v4.FavoriteSeries
import com.soldavo.android.bean.v4.FavoriteTitlesGroup
import com.soldavo.android.bean.v4.Favorites
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import org.json.JSONArray
import org.json.JSONException

class JSONUtils {
	companion object {
		/**
		 * Reads data.bookmarks into a list. An element that fails toBookmark, for example because
		 * it has no id or cfi, is left out and the rest are kept. A string that is not a JSON
		 * object, or one with no data or bookmarks node, returns an empty list instead of
		 * throwing.
		 */
		@JvmStatic
		fun jsonToEbookBookmarksList(s: String?): List<Bookmark> {
			try {
				val list: MutableList<Bookmark> = ArrayList()
				val json =
						JSONObject(s).getJSONObject("data").getJSONArray("bookmarks")
				for (i in 0 until json.length()) {
					// The try around each element keeps one bad bookmark from throwing away the
					// ones already parsed.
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
		 * Unlike the list parser, this lets a JSONException or a bad cfi reach the caller. It
		 * expects the new bookmark under data.createBookmark, the shape of a create-mutation
		 * response.
		 */
		fun jsonToEbookBookmark(s: String?): Bookmark {
			val json = JSONObject(s).getJSONObject("data").getJSONObject("createBookmark")
			return toBookmark(json)
		}

		/**
		 * Same contract as jsonToEbookBookmarksList, applied to data.highlights and toHighlight.
		 * Bad elements are skipped, and a missing path gives an empty list.
		 */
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

		/**
		 * Accepts either a create or an update mutation response. data.createHighlight is used
		 * when it is present as an object; otherwise data.updateHighlight is used. If neither is
		 * there, getJSONObject throws to the caller.
		 */
		fun jsonToEbookHighlight(s: String?): Highlight {
			val json = JSONObject(s).getJSONObject("data")
			return toHighlight(json.optJSONObject("createHighlight") ?: json.getJSONObject("updateHighlight"))
		}

		/**
		 * Requires id and cfi, since getString throws when either is missing. createdDate falls
		 * back to 0 when it is absent or not valid RFC 3339. pageInChapter falls back to 0, and
		 * snippet and note fall back to empty strings through optString.
		 */
		private fun toBookmark(jsonObject: JSONObject): Bookmark {
			val id = jsonObject.getString("id")
			val createdDate: Long = try {
				DateTime.parseRfc3339(jsonObject.optString("createdDate", "")).value
			} catch (t: Throwable) {
				0L
			}
			val cfi = jsonObject.getString("cfi")
			// The spine index is derived from the same cfi value, not read from a separate field.
			// A cfi that CfiUtils cannot handle fails the whole bookmark.
			val spineIndex = CfiUtils.Companion.getSpineIndexForCfi(jsonObject.getString("cfi"))
			val pageInChapter = jsonObject.optInt("pageInChapter", 0)
			val snippet = jsonObject.optString("snippet")
			val note = jsonObject.optString("note")
			return Bookmark(id, createdDate, cfi, spineIndex, pageInChapter, snippet, note)
		}

		/**
		 * Follows the same field rules as toBookmark, plus a highlight style read from
		 * "decoration".
		 */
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
			// The decoration must spell a HighlightStyle constant name exactly. If it is missing
			// or unknown, valueOf throws and the style falls back to STYLE_1.
			val style: HighlightStyle =
					try { HighlightStyle.valueOf(jsonObject.optString("decoration")) } catch (e: Throwable) { HighlightStyle.STYLE_1 }
			return Highlight(id, createdDate, cfi, spineIndex, pageInChapter, snippet, note, style)
		}
	}
}

/**
 * Requires data.search with found, aggregations and hits. If any of these keys is missing or the
 * wrong type, the whole result becomes a default SearchResult(), even when the hits themselves
 * were valid.
 */
fun convertJsonToGraphQLSearchResult(json: String): SearchResult {
    return try {
        val searchNode = JSONObject(json).getJSONObject("data").getJSONObject("search")
        // Aggregations are parsed before hits. Both helpers catch errors inside their own loops,
        // so here mostly missing keys or a failed service lookup reach the outer catch.
        val aggregations = aggregationFromJson(searchNode.getJSONArray("aggregations"))
        SearchResult(
                found = searchNode.getInt("found"),
                aggregations = aggregations,
                hits = getTitleListItems(searchNode.getJSONArray("hits"))
        )
    } catch (e: Throwable) {
        SearchResult()
    }
}

/**
 * Blank input returns a default KindsAndLanguages straight away. Otherwise kinds are read first,
 * then languages, into lists that outlive a failure. An exception stops parsing but keeps
 * everything already added. For example, if the third kind has no "plural", the first two kinds
 * come back with an empty language list.
 */
fun convertJsonToKindsAndLanguages(json: String): KindsAndLanguages {
    if (json.isBlank()) return KindsAndLanguages()
    val languages = ArrayList<Language>()
    val kinds = ArrayList<Kind>()
    try {
        val data = JSONObject(json).getJSONObject("data")

        val jsonKinds = data.getJSONArray("kinds")
        var i = 0
        val count = jsonKinds.length()
        while (i < count) {
            val json = jsonKinds.getJSONObject(i)
            val kind = Kind()
            // Every kind field is read with a strict getter. A kind missing any of id, name,
            // singular, plural or enabled stops all further parsing, languages included.
            kind.id = json.getLong("id")
            kind.name = json.getString("name")
            kind.singular = json.getString("singular")
            kind.plural = json.getString("plural")
            kind.enabled = json.getBoolean("enabled")
            kinds.add(kind)
            i++
        }
        val jsonLanguages = data.getJSONArray("languages")
        i = 0
        val l = jsonLanguages.length()
        while (i < l) {
            val json = jsonLanguages.getJSONObject(i)
            // A language needs both a numeric id and a label; otherwise the remaining languages
            // are not read.
            val language = Language(json.getLong("id"), json.getString("label"))
            languages.add(language)
            i++
        }
    } catch (e: Throwable) { }

    return KindsAndLanguages(kinds, languages)
}

/**
 * Builds Favorites from data.favorites. Each section is parsed in its own try, so a missing or
 * malformed section leaves only that part empty. Title groups are appended in a fixed order:
 * audiobooks, comics, ebooks, movies, music, television. A group is added only when its section is
 * non-empty, so a response with only ebooks and music gives two groups, EBOOK then MUSIC.
 */
fun convertJsonToFavorites(json: String): Favorites  {
    val result = Favorites()
    val titleGroups = ArrayList<FavoriteTitlesGroup>()
    // The list is attached before parsing, so result.titleGroups is non-null even when the
    // response cannot be read. The groups added below show up in it through this shared reference.
    result.titleGroups = titleGroups
    try {
        val favorites = JSONObject(json).getJSONObject("data").getJSONObject("favorites")
        try {
            // If the artists array is missing, result.artists keeps whatever default Favorites()
            // gives it; the same holds for series.
            result.artists = getFavoriteArtists(favorites.getJSONArray("artists"))
        } catch (e: Throwable) {
        }
        try {
            result.series = getFavoriteSeries(favorites.getJSONArray("series"))
        } catch (e: Throwable) {
        }
        try {
            // getTitleListItems already swallows element errors, so the outer try mainly catches a
            // missing "audiobooks" key.
            val audiobooks = getTitleListItems(favorites.getJSONArray("audiobooks"))
            try {
                if (!audiobooks.isEmpty()) {
                    val audiobooksFavoritesGroup = FavoriteTitlesGroup()
                    audiobooksFavoritesGroup.kind = KindName.AUDIOBOOK
                    audiobooksFavoritesGroup.titleListItems = audiobooks
                    titleGroups.add(audiobooksFavoritesGroup)
                }
            } catch (e: Throwable) {
            }
        } catch (e: Throwable) {
        }
        try {
            val comics = getTitleListItems(favorites.getJSONArray("comics"))
            try {
                if (!comics.isEmpty()) {
                    val comicsFavoritesGroup = FavoriteTitlesGroup()
                    comicsFavoritesGroup.kind = KindName.COMIC
                    comicsFavoritesGroup.titleListItems = comics
                    titleGroups.add(comicsFavoritesGroup)
                }
            } catch (e: Throwable) {
            }
        } catch (e: Throwable) {
        }
        try {
            val ebooks = getTitleListItems(favorites.getJSONArray("ebooks"))
            try {
                if (!ebooks.isEmpty()) {
                    val ebooksFavoritesGroup = FavoriteTitlesGroup()
                    ebooksFavoritesGroup.kind = KindName.EBOOK
                    ebooksFavoritesGroup.titleListItems = ebooks
                    titleGroups.add(ebooksFavoritesGroup)
                }
            } catch (e: Throwable) {
            }
        } catch (e: Throwable) {
        }
        try {
            val movies = getTitleListItems(favorites.getJSONArray("movies"))
            try {
                if (!movies.isEmpty()) {
                    val moviesFavoritesGroup = FavoriteTitlesGroup()
                    moviesFavoritesGroup.kind = KindName.MOVIE
                    moviesFavoritesGroup.titleListItems = movies
                    titleGroups.add(moviesFavoritesGroup)
                }
            } catch (e: Throwable) {
            }
        } catch (e: Throwable) {
        }
        try {
            val music = getTitleListItems(favorites.getJSONArray("music"))
            try {
                if (!music.isEmpty()) {
                    val musicFavoritesGroup = FavoriteTitlesGroup()
                    musicFavoritesGroup.kind = KindName.MUSIC
                    musicFavoritesGroup.titleListItems = music
                    titleGroups.add(musicFavoritesGroup)
                }
            } catch (e: Throwable) {
            }
        } catch (e: Throwable) {
        }
        // Television uses a different pattern with the same effect. A missing array leaves tv
        // empty, and no group is added.
        var tv = emptyList<TitleListItem>()
        try {
            tv = getTitleListItems(favorites.getJSONArray("television"))
        } catch (e: Throwable) {
        }
        if (!tv.isEmpty()) {
            val tvFavoritesGroup = FavoriteTitlesGroup()
            tvFavoritesGroup.kind = KindName.TELEVISION
            tvFavoritesGroup.titleListItems = tv
            titleGroups.add(tvFavoritesGroup)
        }
    } catch (e: Throwable) {
    }

    return result
}

/**
 * Reads data.categories.top and data.categories.general independently, each falling back to an
 * empty list. An unreadable response or a missing categories node gives two empty lists. The lists
 * are typed Any because they mix Collection and Genre items.
 */
fun convertJsonToCategories(json: String?): Categories {
    return try {
        val categories = JSONObject(json).getJSONObject("data").getJSONObject("categories")
        val topCategories = try {
            jsonArrayToGenresCollectionsList(categories.getJSONArray("top"))
        } catch (e: Throwable) {
            emptyList()
        }
        val generalCategories = try {
            jsonArrayToGenresCollectionsList(categories.getJSONArray("general"))
        } catch (e: Throwable) {
            emptyList()
        }
        Categories(topCategories, generalCategories)
    } catch (e: Throwable) {
        Categories(emptyList(), emptyList())
    }
}

/**
 * Returns the child genres under data.genre.children. A child missing id or name is skipped, and a
 * missing path returns an empty list.
 */
fun convertJsonToGenreList(json: String?): List<Genre> {
    return try {
        val subGenres = JSONObject(json).getJSONObject("data")
                .getJSONObject("genre")
                .getJSONArray("children")
        // Each child goes through the strict jsonObjectToGenre inside its own try, so one bad
        // child does not end the loop.
        ArrayList<Genre>().apply  {
            val size = subGenres.length()
            var i = 0
            while (i < size) {
                try {
                    val jsonObject = subGenres.getJSONObject(i)
                    add(jsonObjectToGenre(jsonObject))
                } catch (e: Throwable) {
                }
                i++
            }
        }
    } catch (e: Throwable) {
        emptyList()
    }
}

/**
 * If the data or postPlay node is missing, the opt calls made on the resulting null throw a
 * NullPointerException. The catch turns that into a default PostPlay().
 */
fun convertJsonToPostPlayData(json: String?): PostPlay {
    return try {
        with(JSONObject(json).optJSONObject("data").optJSONObject("postPlay")) {
            // Stars is 0 when current, patronTitleRating or stars is absent. optInt also yields 0
            // for a missing key.
            val stars = optJSONObject("current")
                    ?.optJSONObject("patronTitleRating")
                    ?.optInt("stars")
                    ?: 0
            // suggestedNext may come back null from jsonObjectToPostPlaySuggestion. A missing
            // suggestedTitles array becomes an empty list, and the parsed items are copied into a
            // new ArrayList.
            PostPlay(stars,
                    this?.optBoolean("suggestReturn") ?: false,
                    jsonObjectToPostPlaySuggestion(optJSONObject("suggestedNext")),
                    ArrayList(getTitleListItems(optJSONArray("suggestedTitles") ?: JSONArray())))
        }
    } catch (e: Throwable) {
        PostPlay()
    }
}

/**
 * A missing object is turned into null by throwing into its own catch. Any failure while building
 * the suggestion also yields null rather than a partial suggestion.
 */
private fun jsonObjectToPostPlaySuggestion(jsonObject: JSONObject?): PostPlaySuggestion? {
    return try {
        if (jsonObject == null) {
            throw NullPointerException()
        }
        PostPlaySuggestion(
                getPostPlayContent(jsonObject.optJSONObject("content")),
                LicenseType.fromString(jsonObject.optString("licenseType")),
                LendingStatus.fromString(jsonObject.optString("status")),
                ContentType.fromString(jsonObject.optString("type"))
        )
    } catch (e: Throwable) {
        null
    }
}

/**
 * Reads every field with lenient opt getters, so missing values take the opt defaults: 0, empty
 * string or false. Kind and artist fall back to empty beans through getKind and getArtist, and
 * anything else that fails gives a default PostPlayContent().
 */
private fun getPostPlayContent(jsonObject: JSONObject): PostPlayContent {
    return try {
        with(jsonObject) {
            PostPlayContent(
                    optLong("contentId"),
                    optString("artKey"),
                    optString("issueNumberDescription"),
                    getKind(optJSONObject("kind")),
                    optBoolean("parentalAdvisory"),
                    getArtist(optJSONObject("primaryArtist")),
                    optString("title"),
                    optLong("titleId"))
        }
    } catch (e: Throwable) {
        PostPlayContent()
    }
}

/**
 * A null object is thrown into the catch and comes back as an empty Kind(). Otherwise every field
 * is read leniently. This differs from the strict kind parsing in convertJsonToKindsAndLanguages,
 * where a missing field aborts.
 */
private fun getKind(jsonObject: JSONObject?): Kind {
    return try {
        if (jsonObject == null) {
            throw NullPointerException()
        }
        Kind().also {
            it.id = jsonObject.optLong("id")
            it.name = jsonObject.optString("name")
            it.plural = jsonObject.optString("plural")
            it.singular = jsonObject.optString("singular")
            it.enabled = jsonObject.optBoolean("enabled")
        }

    } catch (e: Throwable) {
        Kind()
    }
}

/**
 * Same null-to-default pattern as getKind. Missing fields take the opt defaults, and a null object
 * gives an empty Artist().
 */
private fun getArtist(jsonObject: JSONObject?): Artist {
    return try {
        if (jsonObject == null) {
            throw NullPointerException()
        }
        Artist().also {
            it.id = jsonObject.optLong("id")
            it.name = jsonObject.optString("name")
            it.bio = jsonObject.optString("bio")
            it.artKey = jsonObject.optString("artKey")
        }
    } catch (e: Throwable) {
        Artist()
    }
}

/**
 * Builds a mixed list. An element whose type is exactly "collection" becomes a Collection with its
 * id and name; any other type string becomes a Genre. An element without a type, id or name is
 * skipped alone, and the rest of the array is kept.
 */
private fun jsonArrayToGenresCollectionsList(jsonArray: JSONArray): List<Any> {
    return try {
        ArrayList<Any>().apply  {
            val size = jsonArray.length()
            (0 until size).forEach {
                try {
                    val jsonObject = jsonArray.getJSONObject(it)
                    if (jsonObject != null) {
                        if (jsonObject.getString("type") == "collection") {
                            add(Collection().apply {
                                id = jsonObject.getLong("id")
                                label = jsonObject.getString("name")
                            })
                        } else {
                            add(jsonObjectToGenre(jsonObject))
                        }
                    }
                } catch (e: Throwable) {
                }
            }
        }
    } catch(e: Throwable) {
        emptyList()
    }
}

/**
 * Throws JSONException when id or name is missing, and callers catch it per element. isParent
 * defaults to false when absent.
 */
@Throws(JSONException::class)
private fun jsonObjectToGenre(jsonObject: JSONObject): Genre {
    return Genre().apply {
        id = jsonObject.getLong("id")
        label = jsonObject.getString("name")
        parent = jsonObject.optBoolean("isParent")
    }
}

/**
 * Turns the search aggregations array into filter groups keyed by AggregationLabel. Each entry's
 * name is matched against the label values, and unmatched names add no group. Every group starts
 * collapsed, and every Filter starts with enabled = false. One try covers the whole loop, so the
 * first malformed entry or bucket ends parsing and returns the groups built so far.
 */
private fun aggregationFromJson(array: JSONArray): MutableMap<AggregationLabel, FilterGroup> {
    val frameworkService = FrameworkServiceFactory.getInstance()
    val aggregations: MutableMap<AggregationLabel, FilterGroup> = mutableMapOf()
    try {
        (0 until array.length()).forEach {
            val obj = array.getJSONObject(it)
            // buckets and name are read strictly before the switch, so an entry missing either
            // stops all later entries.
            val buckets = obj.getJSONArray("buckets")
            val label = obj.getString("name")
            when (label) {
                AggregationLabel.STARS.value -> {
                    aggregations[AggregationLabel.STARS] = FilterGroup(
                            label = frameworkService.getString(R.string.patron_rating_label),
                            expanded = false,
                            filters = buckets.let {
                                val filters = ArrayList<Filter>()
                                (0 until buckets.length()).forEach { i ->
                                    val bucket = buckets.getJSONObject(i)
                                    val key = bucket.getString("key")
                                    val value = bucket.getInt("value")
                                    // Keys "1" to "5" choose per-star strings formatted with the
                                    // bucket count; any other key gets an empty label and
                                    // description. For example, key "3" with value 1 uses the
                                    // rating-3 label and its singular description, while value 2
                                    // uses the plural description.
                                    filters.add(Filter(
                                            key = key,
                                            value = value,
                                            label = when (key) {
                                                "1" -> frameworkService.getString(R.string.graphql_filters_rating_1_label, value)
                                                "2" -> frameworkService.getString(R.string.graphql_filters_rating_2_label, value)
                                                "3" -> frameworkService.getString(R.string.graphql_filters_rating_3_label, value)
                                                "4" -> frameworkService.getString(R.string.graphql_filters_rating_4_label, value)
                                                "5" -> frameworkService.getString(R.string.graphql_filters_rating_5_label, value)
                                                else -> ""
                                            },
                                            contentDescription = when (key) {
                                                "1" -> frameworkService.getString(if (value == 1) R.string.graphql_filters_rating_1_content_description_single else R.string.graphql_filters_rating_1_content_description_plural, value)
                                                "2" -> frameworkService.getString(if (value == 1) R.string.graphql_filters_rating_2_content_description_single else R.string.graphql_filters_rating_2_content_description_plural, value)
                                                "3" -> frameworkService.getString(if (value == 1) R.string.graphql_filters_rating_3_content_description_single else R.string.graphql_filters_rating_3_content_description_plural, value)
                                                "4" -> frameworkService.getString(if (value == 1) R.string.graphql_filters_rating_4_content_description_single else R.string.graphql_filters_rating_4_content_description_plural, value)
                                                "5" -> frameworkService.getString(if (value == 1) R.string.graphql_filters_rating_5_content_description_single else R.string.graphql_filters_rating_5_content_description_plural, value)
                                                else -> ""
                                            },
                                            enabled = false))
                                }
                                filters
                            }
                    )
                }
                // Every kid-friendly bucket is labelled with the group's own title and has no
                // content description; only key and count differ between buckets.
                AggregationLabel.CHILDREN.value -> {
                    aggregations[AggregationLabel.CHILDREN] = FilterGroup(
                            label = frameworkService.getString(R.string.graphql_filters_kid_friendly_label),
                            expanded = false,
                            filters = buckets.let {
                                val filters = ArrayList<Filter>()
                                (0 until buckets.length()).forEach { i ->
                                    val bucket = buckets.getJSONObject(i)
                                    val key = bucket.getString("key")
                                    val value = bucket.getInt("value")
                                    filters.add(Filter(
                                            key = key,
                                            value = value,
                                            label = frameworkService.getString(R.string.graphql_filters_kid_friendly_label),
                                            contentDescription = "",
                                            enabled = false))
                                }
                                filters
                            }
                    )
                }
                // The label text comes from labelForLanguageFilter, using the bucket key and
                // count.
                AggregationLabel.LANGUAGES.value -> {
                    aggregations[AggregationLabel.LANGUAGES] = FilterGroup(
                            label = frameworkService.getString(R.string.language),
                            expanded = false,
                            filters = buckets.let {
                                val filters = ArrayList<Filter>()
                                (0 until buckets.length()).forEach { i ->
                                    val bucket = buckets.getJSONObject(i)
                                    val key = bucket.getString("key")
                                    val value = bucket.getInt("value")
                                    filters.add(Filter(
                                            key = key,
                                            value = value,
                                            label = labelForLanguageFilter(key, value, frameworkService),
                                            contentDescription = "",
                                            enabled = false))
                                }
                                filters
                            }
                    )
                }
                // Format filters work the same way as languages, with labels from
                // labelForKindFilter.
                AggregationLabel.KINDS.value -> {
                    aggregations[AggregationLabel.KINDS] = FilterGroup(
                            label = frameworkService.getString(R.string.format_label),
                            expanded = false,
                            filters = buckets.let {
                                val filters = ArrayList<Filter>()
                                (0 until buckets.length()).forEach { i ->
                                    val bucket = buckets.getJSONObject(i)
                                    val key = bucket.getString("key")
                                    val value = bucket.getInt("value")
                                    filters.add(Filter(
                                            key = key,
                                            value = value,
                                            label = labelForKindFilter(key, value, frameworkService),
                                            contentDescription = "",
                                            enabled = false))
                                }
                                filters
                            }
                    )
                }
                // Release dates and date added share dateFilterAggregationFromJson and differ only
                // in the group title.
                AggregationLabel.RELEASE_DATES.value -> {
                    aggregations[AggregationLabel.RELEASE_DATES] = FilterGroup(
                            label = frameworkService.getString(R.string.release_date_label),
                            expanded = false,
                            filters = dateFilterAggregationFromJson(frameworkService, buckets)
                    )
                }
                AggregationLabel.DISPLAY_DATES.value -> {
                    aggregations[AggregationLabel.DISPLAY_DATES] = FilterGroup(
                            label = frameworkService.getString(R.string.date_added_label),
                            expanded = false,
                            filters = dateFilterAggregationFromJson(frameworkService, buckets)
                    )
                }
                // Like kid-friendly, each abridged bucket reuses the group title as its label.
                AggregationLabel.ABRIDGED.value -> {
                    aggregations[AggregationLabel.ABRIDGED] = FilterGroup(
                            label = frameworkService.getString(R.string.graphql_filters_abridged_label),
                            expanded = false,
                            filters = buckets.let {
                                val filters = ArrayList<Filter>()
                                (0 until buckets.length()).forEach { i ->
                                    val bucket = buckets.getJSONObject(i)
                                    val key = bucket.getString("key")
                                    val value = bucket.getInt("value")
                                    filters.add(Filter(
                                            key = key,
                                            value = value,
                                            label = frameworkService.getString(R.string.graphql_filters_abridged_label),
                                            contentDescription = "",
                                            enabled = false))
                                }
                                filters
                            }
                    )
                }
                // Each parental-advisory bucket reuses the exclude-PA label as its own label.
                AggregationLabel.PARENTAL_ADVISORY.value -> {
                    aggregations[AggregationLabel.PARENTAL_ADVISORY] = FilterGroup(
                            label = frameworkService.getString(R.string.exclude_pa_music_label),
                            expanded = false,
                            filters = buckets.let {
                                val filters = ArrayList<Filter>()
                                (0 until buckets.length()).forEach { i ->
                                    val bucket = buckets.getJSONObject(i)
                                    val key = bucket.getString("key")
                                    val value = bucket.getInt("value")
                                    filters.add(Filter(
                                            key = key,
                                            value = value,
                                            label = frameworkService.getString(R.string.exclude_pa_music_label),
                                            contentDescription = "",
                                            enabled = false))
                                }
                                filters
                            }
                    )
                }
            }
            // Both borrow types are offered as filters unless only one of them is enabled
            val filterInfo = frameworkService.availabilityFilterInfo
            // A null availabilityFilterInfo counts as neither "only" case, so both filters are
            // offered. Both flags false also adds the group. Because this block sits inside the
            // loop, the group is rebuilt on each entry that reaches it and is missing when the
            // array is empty.
            val isPpuOnly = filterInfo != null && filterInfo.ppuEnabled && !filterInfo.estEnabled
            val isEstOnly = filterInfo != null && filterInfo.estEnabled && !filterInfo.ppuEnabled
            if (!isPpuOnly && !isEstOnly) {
                val fs = FrameworkServiceFactory.getInstance()
                val availabilityFilters = mutableListOf<Filter>()
                // Borrow-type filters are built here rather than read from buckets, and their
                // value is fixed at 1.
                availabilityFilters.add(Filter(
                        key = LicenseType.PPU.name,
                        value = 1,
                        label = fs.getString(LicenseType.PPU.getStringId()),
                        contentDescription = fs.getString(LicenseType.PPU.getContentDescriptionId()),
                        enabled = false
                ))
                availabilityFilters.add(Filter(
                        key = LicenseType.EST.name,
                        value = 1,
                        label = fs.getString(LicenseType.EST.getStringId()),
                        contentDescription = fs.getString(LicenseType.EST.getContentDescriptionId()),
                        enabled = false
                ))
                aggregations[AggregationLabel.LICENSE_TYPE] = FilterGroup(
                        label = fs.getString(R.string.borrow_type_label),
                        expanded = false,
                        filters = availabilityFilters
                )
            }
        }
    } catch (e: Throwable) { }

    return aggregations
}

/**
 * Builds one Filter per date bucket and returns them in DateRange declaration order, whatever
 * order the response used. The five known ranges get their own strings, and other keys get the
 * generic "last X months" string. sortedBy calls DateRange.valueOf on every key, so a key naming
 * no DateRange constant throws IllegalArgumentException out of this function.
 */
@Throws(JSONException::class)
private fun dateFilterAggregationFromJson(frameworkService: FrameworkService, jsonArray: JSONArray): List<Filter> {
    return ArrayList<Filter>().apply {
        (0 until jsonArray.length()).forEach { i ->
            jsonArray.getJSONObject(i).let { json ->
                val key = json.getString("key")
                // value is the bucket count. A count of exactly 1 selects the singular
                // description, and any other count selects the plural.
                val value = json.getInt("value")
                add(Filter(
                        key = key,
                        value = value,
                        label = when (key) {
                            DateRange.LAST_7_DAYS.name -> frameworkService.getString(R.string.graphql_filters_last_7_days, value)
                            DateRange.LAST_30_DAYS.name -> frameworkService.getString(R.string.graphql_filters_last_30_days, value)
                            DateRange.LAST_3_MONTHS.name -> frameworkService.getString(R.string.graphql_filters_last_3_months, value)
                            DateRange.LAST_6_MONTHS.name -> frameworkService.getString(R.string.graphql_filters_last_6_months, value)
                            DateRange.LAST_12_MONTHS.name -> frameworkService.getString(R.string.graphql_filters_last_12_months, value)
                            else -> frameworkService.getString(R.string.graphql_filters_last_X_months, value)
                        },
                        contentDescription = when (key) {
                            DateRange.LAST_7_DAYS.name -> frameworkService.getString(if (value == 1) R.string.graphql_filters_last_7_days_content_description_single else R.string.graphql_filters_last_7_days_content_description_plural, value)
                            DateRange.LAST_30_DAYS.name -> frameworkService.getString(if (value == 1) R.string.graphql_filters_last_30_days_content_description_single else R.string.graphql_filters_last_30_days_content_description_plural, value)
                            DateRange.LAST_3_MONTHS.name -> frameworkService.getString(if (value == 1) R.string.graphql_filters_last_3_months_content_description_single else R.string.graphql_filters_last_3_months_content_description_plural, value)
                            DateRange.LAST_6_MONTHS.name -> frameworkService.getString(if (value == 1) R.string.graphql_filters_last_6_months_content_description_single else R.string.graphql_filters_last_6_months_content_description_plural, value)
                            DateRange.LAST_12_MONTHS.name -> frameworkService.getString(if (value == 1) R.string.graphql_filters_last_12_months_content_description_single else R.string.graphql_filters_last_12_months_content_description_plural, value)
                            else -> frameworkService.getString(if (value == 1) R.string.graphql_filters_last_X_months_content_description_single else R.string.graphql_filters_last_X_months_content_description_plural, value)
                        },
                        enabled = false))
            }
        }
    }.sortedBy { DateRange.valueOf(it.key).ordinal }
}

/**
 * Maps each title object to a TitleListItem with display and accessibility text. A failing element
 * is skipped. If looking up the context, configuration or issue prefix fails inside the try, the
 * result is empty.
 */
private fun getTitleListItems(jsonArray: JSONArray): List<TitleListItem> {
    val frameworkService = FrameworkServiceFactory.getInstance()
    return ArrayList<TitleListItem>().apply {
        try {
            val context = FrameworkServiceFactory.getInstance().context
            val configuration = FrameworkServiceFactory.getInstance().deviceConfiguration
            val issuePrefix = context.getString(R.string.popup_book_info_issue_prefix)
            (0 until jsonArray.length()).forEach {
                try {
                    val titleJson = jsonArray.getJSONObject(it)
                    val kindJson = titleJson.optJSONObject("kind")
                    // The subtitle starts as the primary artist's name. A primaryArtist object
                    // without "name" throws and drops the whole title.
                    val subtitle = titleJson.optJSONObject("primaryArtist")?.getString("name") ?: ""
                    val issueNumberDescription = titleJson.optString("issueNumberDescription")
                    val artKey = titleJson.optString("artKey")
                    // A missing status defaults to NONE before LendingStatus.fromString is
                    // applied.
                    val availabilityType = LendingStatus.fromString(titleJson.optString("status", LendingStatus.NONE.name))

                    add(TitleListItem().also { title ->
                        title.id = titleJson.optLong("titleId")
                        title.title = titleJson.optString("title")
                        title.demo = titleJson.optBoolean("demo")
                        // pa holds the literal "PA" for parental-advisory titles and an empty
                        // string otherwise.
                        title.pa = if (titleJson.optBoolean("parentalAdvisory")) "PA" else ""
                        title.kindName = KindName.fromString(kindJson?.optString("name") ?: "")
                        title.kindId = kindJson?.optLong("id") ?: 0
                        // A blank art key leaves the thumbnail null instead of asking the
                        // configuration for one.
                        title.thumbnail = if (artKey.isBlank()) null else configuration.getThumbnail(artKey)
                        // A missing licenseType defaults to PPU, but valueOf throws on an
                        // unrecognized value, and that title is skipped.
                        title.licenseType = LicenseType.valueOf(titleJson.optString("licenseType", LicenseType.PPU.name))
                        title.availabilityText = frameworkService.getString(availabilityType.getStringId())

                        // Any license type other than EST is labelled with the PPU string.
                        val licenseTypeLabel = when (title.licenseType) {
                            LicenseType.EST -> context.getString(R.string.licensetype_label_est)
                            else -> context.getString(R.string.licensetype_label_ppu)
                        }
                        val kindLabel = title.kindName.getLabel(context, 1)
                        // A NONE status contributes an empty availability label to the
                        // accessibility text.
                        val statusDescription = if (availabilityType == LendingStatus.NONE) "" else i18nLabelFromLendingStatus(context, availabilityType)
                        // The subject is the constant and the branch is title.kindName, so the
                        // first branch runs only when kindName equals COMIC.
                        when (KindName.COMIC) {
                            title.kindName -> {
                                // Comics prefer the issue number. A blank value or the literal
                                // "null" in any case falls back to the artist, and a blank or
                                // "null" artist falls back to no subtitle with generic text. For
                                // example, issue "12" gives the subtitle issuePrefix + "12" with
                                // comic accessibility text.
                                if (issueNumberDescription.isBlank() || issueNumberDescription.equals("null", true)) {
                                    if (subtitle.isBlank() || subtitle.equals("null", true)) {
                                        title.subtitle = ""
                                        title.setAccessibilityContentDescription(getAccessibilityTextForGenericBrowseCard(CardAccessibilityData(
                                                title = title.title,
                                                kindLabel = kindLabel,
                                                licenseLabel = licenseTypeLabel,
                                                availabilityLabel = statusDescription)))
                                    } else {
                                        title.subtitle = subtitle
                                        title.setAccessibilityContentDescription(getAccessibilityTextForNonVideoBrowseCard(context, CardAccessibilityData(
                                                title = title.title,
                                                artist = subtitle,
                                                kindLabel = kindLabel,
                                                licenseLabel = licenseTypeLabel,
                                                availabilityLabel = statusDescription)))
                                    }
                                } else {
                                    title.subtitle = issuePrefix + issueNumberDescription
                                    title.setAccessibilityContentDescription(getAccessibilityTextForComicBrowseCard(context, CardAccessibilityData(
                                            title = title.title,
                                            issueNumberDescription = i18nLabelFromComicIssueNumberDescription(context, issueNumberDescription),
                                            kindLabel = kindLabel,
                                            licenseLabel = licenseTypeLabel,
                                            availabilityLabel = statusDescription)))
                                }
                            }
                            else -> {
                                // Non-comic titles do not filter out the literal "null". A blank
                                // artist gives generic text. Otherwise movies and television use
                                // video-card text, and every other kind uses non-video-card text.
                                if (subtitle.isBlank()) {
                                    title.subtitle = ""
                                    title.setAccessibilityContentDescription(getAccessibilityTextForGenericBrowseCard(CardAccessibilityData(
                                            title = title.title,
                                            kindLabel = kindLabel,
                                            licenseLabel = licenseTypeLabel,
                                            availabilityLabel = statusDescription)))
                                } else {
                                    title.subtitle = subtitle
                                    when (title.kindName) {
                                        KindName.MOVIE,
                                        KindName.TELEVISION ->
                                            title.setAccessibilityContentDescription(getAccessibilityTextForVideoBrowseCard(context, CardAccessibilityData(
                                                    title = title.title,
                                                    artist = subtitle,
                                                    kindLabel = kindLabel,
                                                    licenseLabel = licenseTypeLabel,
                                                    availabilityLabel = statusDescription)))
                                        else ->
                                            title.setAccessibilityContentDescription(getAccessibilityTextForNonVideoBrowseCard(context, CardAccessibilityData(
                                                    title = title.title,
                                                    artist = subtitle,
                                                    kindLabel = kindLabel,
                                                    licenseLabel = licenseTypeLabel,
                                                    availabilityLabel = statusDescription)))
                                    }
                                }
                            }
                        }
                    })

                } catch (e: Throwable) { }
            }
        } catch (e: Throwable) { }
    }
}

/**
 * id and name are required for each artist, and an artist missing either is skipped. The thumbnail
 * comes from the static DeviceConfiguration.getArtistThumbnail, which is called even when the art
 * key is empty.
 */
private fun getFavoriteArtists(jsonArray: JSONArray): List<FavoriteArtist> {
    return ArrayList<FavoriteArtist>().apply {
        try {
            val configuration = FrameworkServiceFactory.getInstance().deviceConfiguration
            (0 until jsonArray.length()).forEach {
                try {
                    val artistJson = jsonArray.getJSONObject(it)
                    add(FavoriteArtist().also { artist ->
                        artist.id = artistJson.getLong("id")
                        artist.name = artistJson.getString("name")
                        val artKey = artistJson.optString("artKey")
                        artist.thumbnail = DeviceConfiguration.getArtistThumbnail(artKey)
                    })
                } catch (e: Throwable) { }
            }
        } catch (e: Throwable) { }
    }
}

/**
 * Each series needs id, name and a kind.name that matches a KindName constant exactly; otherwise
 * it is skipped. Unlike title items, the thumbnail is requested even for a blank art key. The
 * accessibility text uses only the series name and the singular kind label.
 */
private fun getFavoriteSeries(jsonArray: JSONArray): List<FavoriteSeries> {
    return ArrayList<FavoriteSeries>().apply {
        try {
            val frameworkService = FrameworkServiceFactory.getInstance()
            val configuration = frameworkService.deviceConfiguration
            val context = frameworkService.context
            (0 until jsonArray.length()).forEach {
                try {
                    val titleJson = jsonArray.getJSONObject(it)
                    // The kind is resolved before the bean is built, so an unknown kind skips the
                    // series before anything is added.
                    val kind = KindName.valueOf(titleJson.getJSONObject("kind").getString("name"))
                    add(FavoriteSeries().also { series ->
                        series.seriesId = titleJson.getLong("id")
                        series.name = titleJson.getString("name")
                        val artKey = titleJson.optString("artKey")
                        series.thumbnail = configuration.getThumbnail(artKey)
                        series.kindName = kind
                        series.setAccessibilityContentDescription(getAccessibilityTextForGenericBrowseCard(
                                CardAccessibilityData(
                                        title = series.name,
                                        kindLabel = series.kindName.getLabel(context, 1))))
                    })
                } catch (e: Throwable) { }
            }
        } catch (e: Throwable) { }
    }
}
