/*
 * Builds RecyclerView items for a genre carousel in one of two modes, fixed by the constructor:
 * genre cards, or a single favorites search header. In card mode each item is a MaterialCardView
 * holding a BoldTextView sized from dimension resources. Binding fills in the genre label, and
 * selection hands the GenreSummary to the click callback. In header mode the view is set up once,
 * with its hint and listeners, and binding and selection do nothing.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.soldavo.android.R
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.SearchFieldEditorActionListener
import com.soldavo.android.ui.fragment.SubmitFeedbackTextWatcher
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.widget.BoldTextView

class GenreCarouselPresenter : ObjectAdapter.Presenter {
  // When set, this presenter shows the favorites search header instead of a genre card:
  // padding then holds the hint's string resource, itemWidth the span size,
  // itemHeight the top padding and onGenreClicked the search callback.
  private val isSearchHeader: Boolean
  @JvmField val viewHolderFactor: (View) -> RecyclerView.ViewHolder
  @JvmField val padding: Int
  /**
   * Typed Any so it can hold either the (GenreSummary) -> Unit from the card constructor or the
   * two-argument search function from the header constructor.
   */
  @JvmField val onGenreClicked: Any
  @JvmField val itemWidth: Int
  @JvmField val itemHeight: Int

  /**
   * Card mode reads the padding and thumbnail size in pixels from the application context's
   * resources, so Framework.applicationContext must be set before construction.
   */
  constructor(viewHolderFactor: (View) -> RecyclerView.ViewHolder, onGenreClicked: (GenreSummary) -> Unit) {
    isSearchHeader = false
    this.viewHolderFactor = viewHolderFactor
    this.onGenreClicked = onGenreClicked
    val applicationContext = Framework.applicationContext
    padding = applicationContext.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_padding)
    itemWidth = applicationContext.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_width)
    itemHeight = applicationContext.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_height)
  }

  constructor(viewHolderFactor: (View) -> RecyclerView.ViewHolder, hintResId: Int, onSearch: Function2<*, *, *>, spanSize: Int, topPadding: Int) {
    isSearchHeader = true
    this.viewHolderFactor = viewHolderFactor
    padding = hintResId
    onGenreClicked = onSearch
    itemWidth = spanSize
    itemHeight = topPadding
  }

  /**
   * A header built with spanSize 3 reports 3, while each genre card takes one span.
   */
  override fun getItemSpanSize(): Int = if (isSearchHeader) itemWidth else 1

  override
  fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    if (isSearchHeader) {
      var view: View = inflater.inflate(R.layout.browse_favorites_search_header, parent, false)
      val searchField = view.findViewById<EditText>(R.id.search)
      // padding is an Int here, so this call takes the string resource overload of setHint.
      searchField.setHint(padding)
      searchField.ellipsize = TextUtils.TruncateAt.END
      searchField.setOnEditorActionListener(SearchFieldEditorActionListener(4, searchField, this))
      searchField.addTextChangedListener(SubmitFeedbackTextWatcher(6, this))
      // Only a positive top padding wraps the header in a FrameLayout, and the holder then gets
      // the container rather than the inflated layout.
      if (itemHeight > 0) {
        val container = FrameLayout(context)
        container.setPadding(0, itemHeight, 0, 0)
        container.addView(view)
        view = container
      }
      return viewHolderFactor(view)
    }
    return viewHolderFactor(MaterialCardView(context).apply {
      val textView = BoldTextView(context).apply {
        id = R.id.genre_item_label
        // The label fills the card at itemWidth by itemHeight pixels, with the same padding on all
        // four sides.
        layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.BOTTOM or Gravity.START
        setTextColor(Color.WHITE)
        setBackgroundResource(R.drawable.genre_item_bg)
      }
      addView(textView)
    })
  }

  override
  fun onBindViewHolder(holder: RecyclerView.ViewHolder, data: Any, position: Int) {
    if (isSearchHeader) {
      return
    }
    // Data that is not a GenreSummary is ignored, so a recycled card keeps the label it last
    // showed.
    val genre: GenreSummary = data as? GenreSummary ?: return
    holder.itemView.findViewById<TextView>(R.id.genre_item_label)?.apply {
      text = genre.label
      maxLines = 1
      // The color is set after the text appearance so the style cannot replace it, and it also
      // replaces the white set at creation.
      setTextAppearance(R.style.TitleMedium)
      setTextColor(context.getColor(R.color.card_primary_text))
      ellipsize = TextUtils.TruncateAt.END
    }
  }

  override
  fun onItemSelected(data: Any) {
    if (isSearchHeader) {
      return
    }
    // The cast matches because only card mode reaches this line, and only the card constructor
    // stores a (GenreSummary) -> Unit.
    val genre: GenreSummary = data as? GenreSummary ?: return
    (onGenreClicked as (GenreSummary) -> Unit).invoke(genre)
  }
}
