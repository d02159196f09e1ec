/*
 * Presents either a genre tile in a carousel or a favorites search field, depending on which
 * constructor built it; the private searchHeader flag then steers every method. In genre mode,
 * sizes come from dimension resources, each tile is a card holding a bold label, binding fills the
 * label from a GenreSummary, and selecting an item passes it to the click callback. In search mode
 * the integer fields are reused for other purposes, text edits and keyboard actions drive the
 * callback, and binding and selection do nothing. The single onGenreClicked field holds callbacks
 * of both shapes and is cast back to the matching one at each call.
 */
package o.com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.soldavo.android.R
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.ui.widget.BoldTextView
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.ui.recyclerview.ObjectAdapter

class GenreCarouselPresenter : ObjectAdapter.Presenter {
    // true when this presents the favorites search header instead of genre items
    private val searchHeader: Boolean
    /**
     * Called with the finished view in both modes; the !! at each call throws if it is null.
     */
    @JvmField val viewHolderFactor: Function1<View, RecyclerView.ViewHolder>?
    @JvmField val onGenreClicked: Function<Unit>?
    @JvmField val itemWidth: Int
    @JvmField val itemHeight: Int
    @JvmField val padding: Int

    constructor(viewHolderFactor: Function1<View, RecyclerView.ViewHolder>,
                onGenreClicked: Function1<GenreSummary, Unit>?) {
        searchHeader = false
        this.viewHolderFactor = viewHolderFactor
        this.onGenreClicked = onGenreClicked

        // Read through the application context, so the pixel sizes are fixed once when the
        // presenter is built and do not depend on the parent.
        val context: Context = Framework.getApplicationContext()
        this.padding = context.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_padding)
        this.itemWidth = context.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_width)
        this.itemHeight = context.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_height)
    }

    // Search header: padding holds the hint resource, itemWidth the span size and itemHeight the top padding
    constructor(
            viewHolderFactor: Function1<View, RecyclerView.ViewHolder>?,
            padding: Int,
            onGenreClicked: ((query: String, submitted: Boolean) -> Unit)?,
            itemWidth: Int,
            itemHeight: Int) {
        searchHeader = true
        this.viewHolderFactor = viewHolderFactor
        this.padding = padding
        this.onGenreClicked = onGenreClicked
        this.itemWidth = itemWidth
        this.itemHeight = itemHeight
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        if (searchHeader) {
            var view: View = layoutInflater.inflate(R.layout.browse_favorites_search_header, parent, false)
            val text: EditText = view.findViewById(R.id.search)
            // Here padding is a string resource id, as set by the search constructor.
            text.setHint(padding)
            text.ellipsize = TextUtils.TruncateAt.END
            // Pressing the keyboard action reports the current text with submitted = true and
            // returns true to consume the action.
            text.setOnEditorActionListener { _, _, _ ->
                (onGenreClicked as (String, Boolean) -> Unit).invoke(text.text.toString(), true)
                true
            }
            text.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Runs after every edit, so the callback sees each intermediate query with
                // submitted = false.
                override fun afterTextChanged(s: Editable?) {
                    (onGenreClicked as (String, Boolean) -> Unit).invoke(s.toString(), false)
                }
            })
            // A positive itemHeight wraps the field in a FrameLayout with that top padding; for
            // example, 24 gives 24 pixels above the field, while 0 or less leaves it unwrapped.
            if (itemHeight > 0) {
                val layout = FrameLayout(context)
                layout.setPadding(0, itemHeight, 0, 0)
                layout.addView(view)
                view = layout
            }
            return viewHolderFactor!!(view)
        }

        val cardView = MaterialCardView(context)

        val labelView = BoldTextView(context)
        labelView.id = R.id.genre_item_label
        // The label fills itemWidth by itemHeight pixels, with equal padding on all sides and its
        // text anchored at bottom start.
        labelView.layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)
        labelView.setPadding(padding, padding, padding, padding)
        labelView.gravity = Gravity.START or Gravity.BOTTOM
        labelView.setTextColor(ContextCompat.getColor(context, R.color.hoopla_text1))
        labelView.setBackgroundResource(R.drawable.genre_item_bg)

        cardView.addView(labelView)

        return viewHolderFactor!!(cardView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, payload: Int) {
        if (searchHeader) {
            return
        }
        val genreSummary: GenreSummary? = item as? GenreSummary

        if (genreSummary != null) {
            val label: TextView? = holder.itemView.findViewById(R.id.genre_item_label)
            if (label != null) {
                label.text = genreSummary.label
                label.maxLines = 1
                // setTextAppearance can set the text color from the style, so the white color is
                // applied after it; this also replaces the color set when the view was created.
                label.setTextAppearance(R.style.TitleMedium)
                label.setTextColor(ContextCompat.getColor(label.context, R.color.hoopla_textwhite1))
                label.ellipsize = TextUtils.TruncateAt.END
            }
        }
    }

    /**
     * The search header spans itemWidth columns, while each genre tile takes one.
     */
    override fun getItemSpanSize() = if (searchHeader) itemWidth else 1

    @Suppress("UNCHECKED_CAST")
    override fun onItemSelected(item: Any) {
        if (searchHeader) {
            return
        }
        val genreSummary: GenreSummary? = item as? GenreSummary
        // Items that are not a GenreSummary are ignored; the cast matches the callback type taken
        // by the genre-mode constructor.
        if (genreSummary != null) {
            (onGenreClicked as (GenreSummary) -> Unit).invoke(genreSummary)
        }
    }
}
