/*
 * Sizes and binds promo tiles for a horizontally browsed list. The constructor derives one tile
 * width, height and start margin from the screen width and device type. Every view holder created
 * takes those sizes, and binding fills it with the promo image, an accessibility delegate and
 * optional overlay text. The sizes are computed once, so a presenter reflects only the screen it
 * was built on. Selecting an item turns it into a Promo with getPromo and passes it to
 * onPromoClicked.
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

class StaticPromoPresenter(
    context: Context,
    val viewHolderFactor: (View) -> RecyclerView.ViewHolder,
    val onPromoClicked: (Promo) -> Unit,
    val getPromo: (Any) -> Promo
) : ObjectAdapter.Presenter {

    val promoWidth: Int
    val promoHeight: Int
    val promoMarginStart: Int

    init {
        val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration
        val screedWidth: Int = deviceConfiguration.getScreedWidth()
        val horizontalBrowseStartPadding: Int = context.resources.getDimensionPixelOffset(R.dimen.horizontal_browse_start_padding)

        // Each branch leaves equal space on both sides. A phone 1080 wide with 48 padding gives
        // 984. A portrait tablet 1200 wide gives 1200 / 4 * 3 = 900, dividing first. A landscape
        // screen 1920 wide gives 960.
        promoWidth = when {
            deviceConfiguration.isSmartphone(false) -> screedWidth - (horizontalBrowseStartPadding * 2)
            deviceConfiguration.isPortraitOrientation() -> screedWidth / 4 * 3
            else -> screedWidth / 2
        }

        // Multiplying before dividing keeps precision, so 984 wide gives 708480 / 1680 = 421.
        promoHeight = (promoWidth * 720) / 1680 // keeps the 1680x720 promo aspect ratio
        // The margin equals the side space left by promoWidth: the padding on phones, 1/8 beside a
        // 3/4 width and 1/4 beside a 1/2 width, which centres the tile.
        promoMarginStart = if (deviceConfiguration.isSmartphone(false)) {
            horizontalBrowseStartPadding
        } else {
            if (deviceConfiguration.isPortraitOrientation()) {
                screedWidth / 8
            } else {
                screedWidth / 4
            }
        }
    }

    override fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(R.layout.promo_list_item, parent, false)

        // The cast relies on the parent giving margin-capable layout params to a view inflated
        // without attaching, and throws otherwise.
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = promoWidth
        layoutParams.height = promoHeight
        layoutParams.marginStart = promoMarginStart
        // The cover art is given the tile's exact size so the image fills the whole tile.
        view.findViewById<View>(R.id.cover_art).layoutParams.apply {
            width = promoWidth
            height = promoHeight
        }

        return viewHolderFactor(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int) {
        val promo = getPromo(item)
        val view: View = holder.itemView

        val loader = Framework.imageLoader
        loader.with(holder.itemView.context)
        loader.load(promo.image).into(view.findViewById<ImageView>(R.id.cover_art))
        ViewCompat.setAccessibilityDelegate(view, PromoAccessibilityDelegate(promo, 1))

        view.findViewById<TextView>(R.id.promo_text).apply {
            promo.overlayText.apply {
                // Both branches set visibility, because a recycled view that was hidden for one
                // promo must be shown again for the next.
                if (isNullOrBlank()) {
                    visibility = View.GONE
                } else {
                    text = this
                    visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onItemSelected(item: Any) {
        onPromoClicked(getPromo(item))
    }

    override fun getItemSpanSize(): Int {
        return 1
    }
}
