/*
 * Reads screen arguments from a fragment's Bundle under fixed EXTRA_ keys. It returns a fallback
 * instead of failing when the Bundle is null or an entry is missing or of another type. Ids fall
 * back to -1, the query to an empty string, the sort to Sort.NONE and objects to null. The
 * has-checks only test whether a key is present, not whether its value can be read.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre

object BundleUtil {

    @JvmStatic
    fun extractKindFromBundle(arguments: Bundle?): Kind? = try {
        // The hard cast throws when the key is absent or holds another type, and the catch turns
        // that into null.
        arguments?.getSerializable("EXTRA_KIND") as Kind
    } catch (ignore: Throwable) {
        null
    }

    @JvmStatic
    fun extractKindIdFromBundle(arguments: Bundle?): Long = try {
        // With a null Bundle the !! throws and the catch returns -1; a Bundle without the key also
        // gives -1 through the default.
        arguments?.getLong("EXTRA_KIND_ID", -1)!!
    } catch (ignore: Throwable) {
        -1
    }

    @JvmStatic
    fun extractKindName(arguments: Bundle?): KindName? =
        arguments?.getSerializable("EXTRA_KIND_NAME") as? KindName

    @JvmStatic
    fun extractQueryFromBundle(arguments: Bundle?): String =
        arguments?.getString("EXTRA_QUERY", "") ?: ""

    /**
     * An entry of another type gives Sort.NONE through the safe cast, and the catch also returns
     * Sort.NONE if reading the entry throws.
     */
    @JvmStatic
    fun extractSort(arguments: Bundle?): Sort = try {
        (arguments?.getSerializable("EXTRA_SORT_OPTION") as? Sort) ?: Sort.NONE
    } catch (ignore: Throwable) {
        Sort.NONE
    }

    @JvmStatic
    fun extractSubject(arguments: Bundle?): Subject? =
        arguments?.getSerializable("EXTRA_SUBJECT") as? Subject

    @JvmStatic
    fun extractGenre(arguments: Bundle?): Genre? =
        arguments?.getSerializable("EXTRA_GENRE") as? Genre

    /**
     * A null Bundle gives -1, the same as a missing key, so callers cannot tell the two apart.
     */
    @JvmStatic
    fun extractPublisherId(arguments: Bundle?): Long =
        arguments?.getLong("EXTRA_PUBLISHER_ID", -1L) ?: -1L

    @JvmStatic
    fun extractTitleIdFromBundle(arguments: Bundle?): Long =
        arguments?.getLong("EXTRA_TITLE_ID", -1L) ?: -1L

    @JvmStatic
    fun extractCollection(arguments: Bundle?): Collection? =
        arguments?.getSerializable("EXTRA_COLLECTION") as? Collection

    /**
     * The genre id given on its own, else the id of the genre given whole; -1 when there is none.
     */
    @JvmStatic
    fun extractGenreId(arguments: Bundle?): Long =
        arguments?.getLong("EXTRA_GENRE_ID", -1L)?.takeIf { it != -1L } ?: extractGenre(arguments)?.id ?: -1L

    /**
     * True as soon as either key exists, even if its value is null or not a Genre.
     */
    @JvmStatic
    fun hasGenreData(arguments: Bundle?): Boolean =
        arguments?.containsKey("EXTRA_GENRE") == true || arguments?.containsKey("EXTRA_GENRE_ID") == true

    /**
     * Checks keys only, as hasGenreData does, so an entry that is present but unreadable still
     * counts.
     */
    @JvmStatic
    fun hasCollectionData(arguments: Bundle?): Boolean =
        arguments?.containsKey("EXTRA_COLLECTION") == true || arguments?.containsKey("EXTRA_COLLECTION_ID") == true

}
