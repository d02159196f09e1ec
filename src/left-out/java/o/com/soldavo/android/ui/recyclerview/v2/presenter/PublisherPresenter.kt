/*
 * Shows publisher rows with a name and a square thumbnail, and on selection notifies the caller,
 * then opens a browse fragment for that publisher under kindId. onCreateViewHolder sizes the
 * thumbnail once per holder, and onBindViewHolder fills the text and image each time a row is
 * reused.
 */
package o.com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.Publisher
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.ui.recyclerview.ObjectAdapter
import o.com.soldavo.android.ui.recyclerview.PublisherViewHolder

class PublisherPresenter(val fragmentHost: FragmentHost, val kindId: Long,
                         val thumbnailWidthHeight: Int, val onItemSelected: kotlin.jvm.functions.Function1<Any, Any>) : ObjectAdapter.Presenter {

    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.publisher_list_item, parent, false)
        val viewHolder = PublisherViewHolder(view)

        // Both sides are set to thumbnailWidthHeight pixels, so 96 gives a 96x96 square; if the
        // thumbnail or its layout params are null, nothing is resized.
        viewHolder.thumbnail?.let { thumbnail ->
            thumbnail.layoutParams = thumbnail.layoutParams?.apply {
                width = thumbnailWidthHeight
                height = thumbnailWidthHeight
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, main: Int, sub: Int) {
        val viewHolder = holder as PublisherViewHolder
        val publisher = (item as Publisher)
        viewHolder.name?.text = publisher.name

        // Blank or whitespace-only thumbnail strings fall back to the default account drawable, so
        // a reused row is given an image either way.
        if (publisher.thumbnail.isNotBlank()) {
            Framework.instance.imageLoader.with(viewHolder.itemView.context).load(publisher.thumbnail).into(viewHolder.thumbnail)
        } else {
            Framework.instance.imageLoader.with(viewHolder.itemView.context).load(R.drawable.ic_account_v4).into(viewHolder.thumbnail)
        }
    }

    override fun onItemSelected(item: Any) {
        // Any Throwable is swallowed. If the item is not a Publisher, or the callback throws, the
        // fragment is not opened and no error is reported.
        try {
            val publisher = (item as Publisher)
            onItemSelected.invoke(publisher)
            fragmentHost.addFragment(FragmentFactory.newBrowsePublisherFragment(publisher.id, kindId))
        } catch (t: Throwable) {}
    }


    /**
     * Each publisher row takes exactly one column.
     */
    override val itemSpanSize: Int
        get() = 1
}
