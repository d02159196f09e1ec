/*
 * Confirmation screen shown after a password change. It loads the same background image as the
 * change form when the layout provides an ImageView for it. Its only action is the done button,
 * which reports to the callback. The back button does nothing, and onViewCreated tints the system
 * bars like the form does.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.soldavo.android.R
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.util.WindowUtils

class ChangePasswordSuccessFragment : EmailPasswordFragment() {

    override fun onBackButtonSelected(controller: EmailPasswordController) {
        // no-op
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.change_password_success_layout, container, false)

        /**
         * load the tablet background asset
         */
        val mTabletBg = v.findViewById<View>(R.id.tablet_bg)
        // The type check also skips loading when the layout has no tablet_bg view.
        if (mTabletBg is ImageView) {
            val imageLoader = Framework.imageLoader
            val loader = imageLoader
            loader.`with`(v.context)
            loader.load(R.drawable.content_titles_bg_v5).into(mTabletBg)
        }

        // If no callback is set, the tap has no effect.
        v.findViewById<View>(R.id.done).setOnClickListener { callback?.onChangePasswordSuccessDoneButtonSelected() }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        WindowUtils.adjustAndTintSystemBars(
                view.findViewById(R.id.root),
                view.findViewById(R.id.status_bar_shim),
                view.findViewById(R.id.nav_bar_shim),
                activity
        )
    }

}
