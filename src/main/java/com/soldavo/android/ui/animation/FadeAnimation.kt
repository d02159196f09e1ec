/*
 * Fades a view in from fully transparent to opaque over 800 milliseconds.
 */
package com.soldavo.android.ui.animation

import android.view.animation.AlphaAnimation

class FadeAnimation : AlphaAnimation(0f, 1f) {

    init {
        duration = 800
    }

}
