package com.soldavo.android.ui.fragment

import android.os.Bundle
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.Genre

object BundleUtil {

    @JvmStatic
    fun extractKindFromBundle(arguments: Bundle?): Kind? = try {
        // A null bundle or absent key makes this cast throw, and the catch turns that into null.
        arguments?.getSerializable("EXTRA_KIND") as Kind
    } catch (ignore: Throwable) {
        null
    }

    @JvmStatic
    fun extractKindIdFromBundle(arguments: Bundle?): Long = try {
        // On a null bundle, !! throws and the result is -1, the same as for an absent key.
        arguments?.getLong("EXTRA_KIND_ID", -1)!!
    } catch (ignore: Throwable) {
        -1
    }

    @JvmStatic
    fun extractKindName(arguments: Bundle?): KindName? =
        arguments?.getSerializable("EXTRA_KIND_NAME") as? KindName

    /**
     * Returns "" both for a null bundle and for an absent key.
     */
    @JvmStatic
    fun extractQueryFromBundle(arguments: Bundle?): String =
        arguments?.getString("EXTRA_QUERY", "") ?: ""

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
     * Returns -1 both for a null bundle and for an absent key.
     */
    @JvmStatic
    fun extractPublisherId(arguments: Bundle?): Long =
        arguments?.getLong("EXTRA_PUBLISHER_ID", -1L) ?: -1L

}
