/*
 * Creates or refreshes a framed icon. With classId 0 the argument is a Context, and a new
 * FrameLayout is returned with the empty-state background and one full-size image view. With any
 * other classId the argument must be a frame built that way, and only its child's padding and
 * image are reset.
 */
package com.soldavo.android.ui.composable

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import coil.util._Collections
import com.soldavo.android.R

// classId 0 builds the icon frame from a Context; any other value updates an existing frame.
class MyHooplaEmptyStateLambda12(
    private val paddingHorizontal: Int,
    private val paddingVertical: Int,
    private val imageResId: Int,
    private val classId: Int
) : (Any?) -> Any? {
    /**
     * The parameter name fits only the update branch. Branch 0 returns the new frame, and the
     * other branch returns Unit.
     */
    override fun invoke(frameLayout: Any?) = when (classId) {
        0 -> {
            FrameLayout(frameLayout as Context).apply {
                background = _Collections.getDrawable(frameLayout, R.drawable.empty_state_icon_bg)
                addView(
                    AppCompatImageView(frameLayout, null).apply {
                        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                        setImageResource(imageResId)
                    }
                )
            }
        }
        else -> (frameLayout as FrameLayout).run {
            (getChildAt(0) as ImageView).run {
                // Child 0 must be the image view added by branch 0; on an empty frame the cast
                // throws.
                setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                setImageResource(imageResId)
            }
        }
    }
}
