/*
 * Builds rows of three kinds chosen by variant: a promo item sized from the device configuration,
 * a message row, or a spacer. onPromoClicked does double duty. For variant 0 it is the promo
 * callback run on selection; for every other variant it is a factory called with the new view to
 * get a holder. promoHeight is likewise a pixel height for promos, a string resource id for the
 * message, and a value passed to getValueAsDP for the spacer. For non-promo variants, promoWidth
 * is the span size.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.util.DeviceConfiguration

class PromoPresenter : ObjectAdapter.Presenter {
    // 0: promo item, 1: no filter search results message, otherwise spacer
    private val variant: Int
    private val onPromoClicked: (Any) -> Any?
    private val promoWidth: Int
    private val promoHeight: Int

    constructor(onPromoClicked: (Promo) -> Unit, deviceConfiguration: DeviceConfiguration) {
        variant = 0
        this.onPromoClicked = onPromoClicked as (Any) -> Any?
        promoWidth = deviceConfiguration.getPromoWidth()
        // The height keeps a 1680:720 aspect ratio with integer division; for example, width 840
        // gives 840 × 720 / 1680 = 360.
        promoHeight = (deviceConfiguration.getPromoWidth() * 720) / 1680
    }

    /**
     * Variant 1 gives a message row and any other value gives a spacer. Variant 0 here would run
     * the promo branch with a factory as its callback.
     */
    constructor(promoWidth: Int, promoHeight: Int, variant: Int, onPromoClicked: (View) -> RecyclerView.ViewHolder) {
        this.variant = variant
        this.onPromoClicked = onPromoClicked as (Any) -> Any?
        this.promoWidth = promoWidth
        this.promoHeight = promoHeight
    }

    /**
     * Promos span one column, and the other rows span promoWidth.
     */
    override fun getItemSpanSize(): Int =
            when (variant) {
                0 -> 1
                else -> promoWidth
            }

    override fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
            when (variant) {
                0 -> {
                    val view = inflater.inflate(R.layout.promo_list_item, parent, false)

                    (view.layoutParams).also {
                        it.width = promoWidth
                        it.height = promoHeight
                    }

                    (view.findViewById<ImageView>(R.id.cover_art).layoutParams).also {
                        it.width = promoWidth
                        it.height = promoHeight
                    }
                    PromoViewHolder(view)
                }
                1 -> {
                    // The layout root must be a TextView. setText(Int) treats promoHeight as a
                    // string resource id.
                    inflater.inflate(R.layout.no_filter_search_results, parent, false).also {
                        (it as TextView).setText(promoHeight)
                    }.run {
                        onPromoClicked(this) as RecyclerView.ViewHolder
                    }
                }
                else -> {
                    // The spacer fills the width, and its height is getValueAsDP(promoHeight).
                    View(context).also {
                        it.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Framework.deviceConfiguration.getValueAsDP(promoHeight)
                        )
                    }.run {
                        onPromoClicked(this) as RecyclerView.ViewHolder
                    }
                }
            }

    override fun onItemSelected(data: Any) {
        when (variant) {
            // The selected item must be a Promo; selections on other variants do nothing.
            0 -> onPromoClicked.invoke(data as Promo)
            else -> {}
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, data: Any, position: Int) {
        when (variant) {
            0 -> {
                val holder = viewHolder as PromoViewHolder
                val promo = data as Promo
                // The image, accessibility delegate and overlay text are all reset on each bind
                // because holders are recycled across promos.
                Framework.imageLoader.with(holder.itemView.context).load(promo.image).into(holder.promoArt)
                ViewCompat.setAccessibilityDelegate(holder.itemView, PromoAccessibilityDelegate(promo, variant))
                val text = promo.overlayText
                // Visibility is set in both branches so that a recycled holder never keeps the
                // previous promo's state; null or blank text hides the label.
                if (text.isNullOrBlank()) {
                    holder.promoText.visibility = View.GONE
                } else {
                    holder.promoText.text = text
                    holder.promoText.visibility = View.VISIBLE
                }
            }
            else -> {
            }
        }
    }

    /**
     * Looks up the cover art and text views once when the holder is created, so binding does not
     * search the view tree.
     */
    class PromoViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val promoArt: ImageView = rootView.findViewById(R.id.cover_art)
        val promoText: TextView = rootView.findViewById(R.id.promo_text)
    }
}
