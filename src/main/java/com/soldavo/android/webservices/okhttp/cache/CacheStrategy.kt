/*
 * Holds one of several small behaviours in one class, an AES decryption role and RecyclerView
 * presenter roles, selected by classId and set by the constructor that built the instance. The two
 * stored objects change meaning with the role, so each method casts them to the types its role
 * expects. For decryption they are a key spec and a string passed to the crypto helper. For the
 * carousel they are a view-holder factory and a fragment host handed to each created view.
 */
package com.soldavo.android.webservices.okhttp.cache

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.GenreDynamicView
import com.soldavo.android.util.AESCryptoUtil
import javax.crypto.spec.SecretKeySpec
import com.soldavo.android.ebook.BookDrmManager
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder
import kotlin.jvm.functions.Function2

/**
 * Shared holder for several small roles; [classId] selects which role an instance plays and how
 * [networkRequest] and [cacheResponse] are interpreted.
 */
@Suppress("UNCHECKED_CAST")
class CacheStrategy : BookDrmManager, ObjectAdapter.Presenter {
    @JvmField
    val classId: Int

    @JvmField
    val networkRequest: Any?

    @JvmField
    val cacheResponse: Any?

    constructor(classId: Int, networkRequest: Any?, cacheResponse: Any?) {
        this.classId = classId
        this.networkRequest = networkRequest
        this.cacheResponse = cacheResponse
    }

    /**
     * Any failure, including a failed cast of the stored fields, is rethrown as
     * IllegalStateException with the original as cause.
     */
    override fun decrypt(data: ByteArray): ByteArray {
        return try {
            AESCryptoUtil().decrypt(data, cacheResponse as SecretKeySpec, networkRequest as String)
        } catch (e: Throwable) {
            throw IllegalStateException("AES decryption failed", e)
        }
    }

    /**
     * Every role reports a span of one.
     */
    override fun getItemSpanSize(): Int {
        return when (classId) {
            2 -> 1
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, count: Int) {
        // Only role 2 binds, and the holder cast relies on onCreateViewHolder having put a
        // GenreDynamicView inside it.
        when (classId) {
            2 -> {
                val carouselHolder = holder as CarouselViewHolder
                (carouselHolder.itemView as GenreDynamicView).onBind(position, item as DynamicViewType)
            }
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        when (classId) {
            2 -> return CarouselViewHolder(
                GenreDynamicView(
                    context, layoutInflater, parent,
                    networkRequest as (View) -> RecyclerView.ViewHolder, cacheResponse as FragmentHost
                )
            )
            else -> {
                // Other roles expect cacheResponse to be a String and networkRequest a
                // two-argument function that builds the holder from this view and text.
                val view: View = layoutInflater.inflate(R.layout.semi_bold_text_view, parent, false)
                val text = cacheResponse as String
                return (networkRequest as Function2<View, String, *>).invoke(view, text) as RecyclerView.ViewHolder
            }
        }
    }

    override fun onItemSelected(item: Any) {
        when (classId) {
            2 -> return
            else -> return
        }
    }

    /**
     * The raw key bytes are wrapped as an AES key spec, which decrypt uses together with mediaKey.
     */
    constructor(mediaKey: String, decryptionKey: ByteArray) {
        classId = 1
        this.networkRequest = mediaKey
        cacheResponse = SecretKeySpec(decryptionKey, "AES")
    }

    /**
     * onCreateViewHolder casts function to a View-to-ViewHolder factory, so it must have that
     * shape.
     */
    constructor(function: Function1<*, *>?, fragmentHost: FragmentHost) {
        classId = 2
        networkRequest = function
        this.cacheResponse = fragmentHost
    }
}
