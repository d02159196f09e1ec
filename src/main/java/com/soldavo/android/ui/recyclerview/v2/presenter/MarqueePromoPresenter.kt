/*
 * Shows a list of promos as a horizontal, auto-scrolling carousel inside one grid row.
 * onCreateViewHolder builds a RecyclerView for each holder, adds snapping on phones or in
 * portrait, and attaches a ViewDetachedListener. onBindViewHolder fills that RecyclerView through
 * a nested ObjectAdapter using PromoPresenter. The listener starts a RecyclerViewAutoScroller each
 * time the view is attached and stops it on detach. It reports the current scroller, or null, to
 * onPromoScrollerChanged.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.ui.recyclerview.HorizontalItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.util.RecyclerViewAutoScroller

class MarqueePromoPresenter(
        private val context: Context,
        private val viewHolderFactory: (View) -> ViewHolder,
        private val onPromoClicked: (Any) -> Unit,
        private val onPromoScrollerChanged: (RecyclerViewAutoScroller?) -> Unit,
        private val spanSize: Int
) : ObjectAdapter.Presenter {

    /**
     * Defaults spanSize to 1.
     */
    constructor(
            context: Context,
            viewHolderFactory: (View) -> ViewHolder,
            onPromoClicked: (Any) -> Unit,
            onPromoScrollerChanged: (RecyclerViewAutoScroller?) -> Unit
    ) : this(context, viewHolderFactory, onPromoClicked, onPromoScrollerChanged, 1)

    private val deviceConfiguration = App.instance.deviceConfiguration

    /**
     * The single item type this presenter binds. onBindViewHolder casts to it, so any other item
     * throws ClassCastException.
     */
    data class MarqueePromos(val promos: List<Any>)

    override fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = RecyclerView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.setHasFixedSize(true)
        view.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view.addItemDecoration(HorizontalItemDecoration(context, 0))
        /**
         * Each RecyclerView gets its own listener, so each carousel holds its own scroller.
         */
        view.addOnAttachStateChangeListener(ViewDetachedListener(this))
        try {
            // Extra bottom padding equal to the card elevation, with clipToPadding off, leaves
            // room below the cards and lets them draw into it. Errors here are ignored.
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom + view.context.resources.getDimensionPixelSize(R.dimen.browse_card_elevation))
            view.clipToPadding = false
        } catch (ignored: Throwable) {}
        /**
         * Snaps one page at a time only on phones or in portrait orientation. Other layouts scroll
         * freely.
         */
        if (deviceConfiguration.smartPhone
                || deviceConfiguration.isPortraitOrientation()) {
            PagerSnapHelper().attachToRecyclerView(view)
        }
        return viewHolderFactory(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, uncastedObject: Any, position: Int) {
        val item = uncastedObject as MarqueePromoPresenter.MarqueePromos
        val view = viewHolder.itemView as RecyclerView
        // The nested adapter is created once per view. On a rebind, setItems replaces its items
        // instead of building a new adapter.
        if (view.adapter == null || view.adapter !is ObjectAdapter) {
            val presenter = PromoPresenter(onPromoClicked, deviceConfiguration)
            view.adapter = ObjectAdapter(context, ArrayList(item.promos), presenter, null)
        } else {
            (view.adapter as ObjectAdapter).setItems(item.promos)
        }
    }

    override fun onItemSelected(`object`: Any) {}

    override fun getItemSpanSize(): Int {
        return spanSize
    }

    class ViewDetachedListener(private val presenter: MarqueePromoPresenter) : View.OnAttachStateChangeListener {

        private var promoScroller: RecyclerViewAutoScroller? = null

        /**
         * Stops any earlier scroller before creating a new one, so a re-attach does not leave the
         * old one running.
         */
        override fun onViewAttachedToWindow(view: View) {
            onViewDetachedFromWindow(view)
            try {
                promoScroller = RecyclerViewAutoScroller(view as RecyclerView)
                promoScroller!!.start()
                // Failures while creating or starting the scroller are ignored.
                presenter.onPromoScrollerChanged(promoScroller!!)
            } catch (ignored: Throwable) {}
        }

        override fun onViewDetachedFromWindow(view: View) {
            // Stopping sets paused and then cancels and clears job. The inner try lets job be
            // cleared even if cancel throws.
            promoScroller?.apply {
                try {
                    paused = true
                    try {
                        job?.cancel()
                    } catch (ignored: Throwable) {}
                    job = null
                } catch (ignored: Throwable) {}
            }
            promoScroller = null
            // The owner receives null on every detach, and also at the start of each attach.
            presenter.onPromoScrollerChanged(null)
        }

    }

}
