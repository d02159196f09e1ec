/*
 * Shows one bitmap full screen with a close button and holds the host activity's orientation
 * steady while the fragment is attached. onAttach records the current orientation and locks it.
 * onDetach asks for the sensor orientation that matches the recorded value and then releases the
 * request. Any exception in either step is ignored. Assign bitmap before the view is created,
 * because onCreateView reads it only once.
 */
package com.soldavo.android.ui.ebook

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.soldavo.android.R

class BookImageZoomFragment : Fragment() {

    /**
     * Read only in onCreateView, so a later assignment does not change an image already shown;
     * null leaves the image view empty.
     */
    var bitmap: Bitmap? = null
    /**
     * Holds a Configuration.ORIENTATION_* value, not an ActivityInfo constant; it stays 0 until
     * onAttach succeeds.
     */
    var originalScreenOrientation: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            val activity = context as Activity
            originalScreenOrientation = activity.resources.configuration.orientation
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        } catch (e: Throwable) {
        }
    }

    override fun onDetach() {
        super.onDetach()
        try {
            val activity = context as Activity
            // Portrait maps to SCREEN_ORIENTATION_SENSOR_PORTRAIT; any other recorded value,
            // including 0, maps to SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
            activity.requestedOrientation = if (originalScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            // This request replaces the sensor request above, so when the method finishes the
            // activity no longer asks for any fixed orientation.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (e: Throwable) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.book_image_zoom_fragment, container, false)
        view.findViewById<ImageView>(R.id.image_view).setImageBitmap(bitmap)
        // Closing pops the back stack, so it dismisses this fragment only if the fragment was
        // added with a back-stack entry.
        view.findViewById<View>(R.id.close).setOnClickListener { parentFragmentManager.popBackStack() }
        return view
    }

}
