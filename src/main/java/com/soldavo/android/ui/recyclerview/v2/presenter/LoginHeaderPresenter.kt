/*
 * Builds one of two header rows: a banner with sign-up and login buttons, or a
 * MarqueePromoDynamicView. The caller's factory wraps each into a holder. The two constructors set
 * variant and reuse two loosely typed fields. For variant 1, onSignUpClicked holds a Kind? and
 * onLoginUpClicked holds a (Promo) -> Unit, both handed to the marquee view. For variant 0, both
 * hold optional no-argument callbacks that LoginHeaderPresenterClickListener casts and runs when a
 * button is tapped.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.MarqueePromoDynamicView
import com.soldavo.android.ui.recyclerview.ObjectAdapter

class LoginHeaderPresenter : ObjectAdapter.Presenter {

    // 0: login banner, otherwise marquee promo
    private val variant: Int
    private val viewHolderFactory: (View) -> RecyclerView.ViewHolder
    private val spanSize: Int
    val onSignUpClicked: Any?
    val onLoginUpClicked: Function<*>?

    constructor(viewHolderFactory: (View) -> RecyclerView.ViewHolder, spanSize: Int = 1, kind: Kind? = null, onLoginUpClicked: (Promo) -> Unit) {
        // This marquee-promo constructor stores the Kind in onSignUpClicked and the promo callback
        // in onLoginUpClicked.
        variant = 1
        this.viewHolderFactory = viewHolderFactory
        this.spanSize = spanSize
        this.onSignUpClicked = kind
        this.onLoginUpClicked = onLoginUpClicked
    }

    /**
     * Both callbacks default to null, in which case the buttons only open their activities.
     */
    constructor(viewHolderFactory: (View) -> RecyclerView.ViewHolder, spanSize: Int = 1, onSignUpClicked: (() -> Unit)? = null, onLoginUpClicked: (() -> Unit)? = null) {
        variant = 0
        this.viewHolderFactory = viewHolderFactory
        this.spanSize = spanSize
        this.onSignUpClicked = onSignUpClicked
        this.onLoginUpClicked = onLoginUpClicked
    }

    /**
     * Both variants span spanSize, which defaults to 1.
     */
    override fun getItemSpanSize(): Int = spanSize

    override fun onItemSelected(data: Any) {}

    override fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
            when (variant) {
                0 -> {
                    val view = inflater.inflate(R.layout.login_banner, parent, false)
                    // The background image loads once at creation. The view found by that id is
                    // cast to ImageView.
                    Framework.imageLoader.with(context).load(R.drawable.content_titles_bg_v5).into(view.findViewById(R.id.bg) as ImageView)
                    // Each listener keeps the presenter and reads its callback fields at click
                    // time; 0 selects registration and 1 selects login.
                    view.findViewById<View>(R.id.sign_up_button).setOnClickListener(LoginHeaderPresenterClickListener(this, context, 0))
                    view.findViewById<View>(R.id.login_button).setOnClickListener(LoginHeaderPresenterClickListener(this, context, 1))
                    viewHolderFactory(view)
                }
                else -> {
                    // The marquee view is built in code rather than inflated. It receives the Kind
                    // and the promo callback, which are cast back from their loosely typed fields.
                    viewHolderFactory(MarqueePromoDynamicView(context, onSignUpClicked as Kind?, onLoginUpClicked as (Promo) -> Unit))
                }
            }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, data: Any, position: Int) {
        when (variant) {
            0 -> {
            }
            else -> {
                // Banner rows bind nothing. This branch requires the item view to be a
                // MarqueePromoDynamicView and the data to be a DynamicViewType.
                val view = viewHolder.itemView as MarqueePromoDynamicView
                // The view gets its position with the item it binds.
                view.onBind(position, data as DynamicViewType)
            }
        }
    }
}
