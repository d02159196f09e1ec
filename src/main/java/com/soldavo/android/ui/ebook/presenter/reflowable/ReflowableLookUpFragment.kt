/*
 * Shows a dialog that lists look-up results in a vertical RecyclerView: headers, dictionary
 * definitions, external links and Wikipedia suggestions, each with its own row layout. The adapter
 * maps each item's runtime class to a view type code, inflates the matching layout for that code,
 * and fills a LookUpViewHolder that every row type shares. Taps on the close button, on link rows
 * and on suggestion rows are passed to callback.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.dictionary.Definition

class ReflowableLookUpFragment : DialogFragment() {
    /**
     * While this is null, taps on the close button and on link and suggestion rows do nothing.
     */
    var callback: ReflowableBookPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.ebook_look_up_fragment, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        view.findViewById<View>(R.id.close).setOnClickListener { callback?.closeLookUpView() }

        return view
    }

    interface Callback {
        fun closeLookUpView()
        fun launchBrowserWithUrl(url: String)
    }

    class ExternalLink(val label: String?, val url: String)
    class Header(val label: String?)

    /**
     * Items of any type are held in one list, and their order is the order of the rows.
     */
    inner class LookUpAdapter constructor(val data: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * This reads the fragment's context when the adapter is built, so the fragment must be
         * attached at that moment.
         */
        val layoutInflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * The check compares exact classes, so a subclass of Header does not match Header. Any
         * class left unmatched, WikipediaSuggestion among them, gets 2, and onCreateViewHolder
         * inflates the suggestion layout for 2.
         */
        override fun getItemViewType(position: Int): Int {
            val clazz = data[position].javaClass
            return if (clazz === Header::class.java) {
                0
            } else if (clazz === Definition::class.java) {
                1
            } else if (clazz === ReflowableLookUpFragment.ExternalLink::class.java) {
                3
            } else {
                2
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This cast holds because onCreateViewHolder returns a LookUpViewHolder for every view
            // type.
            holder as LookUpViewHolder

            val item = data[position]

            if (item is Header) {
                holder.label.text = item.label
            } else if (item is ReflowableLookUpFragment.ExternalLink) {
                holder.label.text = item.label
                holder.itemView.setOnClickListener {
                    callback?.launchBrowserWithUrl(item.url)
                }
            } else if (item is Definition) {
                // Definitions show their full text with no ellipsis, while suggestions are cut to
                // three lines ending in an ellipsis.
                holder.label.text = item.partOfSpeech
                holder.snippet?.text = item.definition
                holder.snippet?.maxLines = Integer.MAX_VALUE
                holder.snippet?.ellipsize = null
            } else if (item is WikipediaSuggestion) {
                holder.label.text = item.title
                holder.snippet?.text = item.snippet
                holder.snippet?.maxLines = 3
                holder.snippet?.ellipsize = TextUtils.TruncateAt.END
                holder.itemView.setOnClickListener {
                    callback?.launchBrowserWithUrl(item.url)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView: View = when (viewType) {
                0 -> layoutInflater.inflate(R.layout.ebook_look_up_header_list_item, parent, false)
                1 -> layoutInflater.inflate(R.layout.ebook_look_up_definition_list_item, parent, false)
                3 -> layoutInflater.inflate(R.layout.ebook_look_up_link_list_item, parent, false)
                else -> layoutInflater.inflate(R.layout.ebook_look_up_wiki_suggestion_list_item, parent, false)
            }

            return LookUpViewHolder(itemView)
        }
    }

    class LookUpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A row whose root is itself a TextView uses that view as its label and has no snippet.
         * Other rows look both up by id.
         */
        val label: TextView = if (itemView is TextView) {
            itemView
        } else {
            itemView.findViewById(R.id.label)
        }

        val snippet: TextView? = if (itemView is TextView) {
            null
        } else {
            itemView.findViewById(R.id.snippet)
        }
    }
}
