/*
 * A seven-slide tutorial that the user pages through with a ViewPager, with a dot indicator bound
 * to the same pager. A single bottom button reads "next" and advances one page until the last
 * slide is selected, when the page listener relabels it "done". Skip, done and back all record the
 * tutorial as acknowledged through TutorialPreferenceService.
 */
package com.soldavo.android.ui.activity

import com.soldavo.android.R
import android.content.Context
import android.os.Bundle
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soldavo.android.service.TutorialPreferenceService
import me.relex.circleindicator.CircleIndicator

class MultiplePatronsTutorialActivity : AppCompatActivity() {

    /**
     * The label and click listener of this button are swapped between "next" and "done" modes by
     * setupActionButtonForNext and InnerPageChangeListener.
     */
    private lateinit var actionButton: TextView
    private lateinit var viewPager: ViewPager
    private val preferences: TutorialPreferenceService = TutorialPreferenceService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_patrons_tutorial)

        actionButton = findViewById(R.id.next_button)
        // viewPager is still unassigned here, but the listener only reads it when clicked, which
        // is after the assignment below.
        setupActionButtonForNext()

        // Skipping ends the tutorial in the same way as the final "done" button.
        findViewById<View>(R.id.skip).apply {
            setOnClickListener {
                onTutorialComplete()
            }
        }

        viewPager = findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = TutorialPager(this@MultiplePatronsTutorialActivity)
            addOnPageChangeListener(InnerPageChangeListener())
        }

        findViewById<CircleIndicator>(R.id.view_pager_indicator).apply {
            setViewPager(viewPager)
        }

    }

    /**
     * Leaving with back also counts as acknowledging the tutorial, so it is not shown again.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        preferences.setMultiplePatronsTutorialAcknowledged(true)
    }

    private fun setupActionButtonForNext() {
        actionButton.apply {
            setText(R.string.next)
            setOnClickListener {
                viewPager.apply {
                    // Moving to the next page fires onPageSelected, which decides whether the
                    // button stays as "next".
                    currentItem++
                }
            }
        }
    }

    private fun onTutorialComplete() {
        preferences.setMultiplePatronsTutorialAcknowledged(true)
        finish()
    }

    /**
     * With seven slides, only position 6 turns the button into "done", and any other position
     * restores "next", so swiping back from the last slide resets it.
     */
    inner class InnerPageChangeListener : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            if (position == TUTORIAL_SLIDES.size - 1) {
                actionButton.apply {
                    setText(R.string.done)
                    setOnClickListener {
                        onTutorialComplete()
                    }
                }
            } else {
                setupActionButtonForNext()
            }
        }
    }

    /**
     * Each slide is inflated only when the pager asks for it, and the inflated view itself is the
     * page key that isViewFromObject compares.
     */
    private class TutorialPager(context: Context) : PagerAdapter() {

        private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return TUTORIAL_SLIDES.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = layoutInflater.inflate(TUTORIAL_SLIDES[position], container, false)
            container.addView(view)

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

    }

}
