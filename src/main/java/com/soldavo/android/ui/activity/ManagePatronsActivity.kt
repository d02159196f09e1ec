/*
 * Lists the user's patrons, with the active one first and any inactive ones below it, and lets the
 * user add, activate, rename or delete them. onResume shows the progress view and passes the
 * activity to controller.onActive as its callback. The list stays hidden until onPatronsLoaded or
 * onError runs. When patrons load, the activity builds SinglePatronAdapter if there are no
 * inactive patrons and MultiplePatronsAdapter otherwise. Tapping a patron row opens a menu
 * fragment whose choices come back through onMakePatronActive, onEditPatronLabel or
 * onDeletePatron, and each of these hides the list before calling the controller.
 */
package com.soldavo.android.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.soldavo.android.R
import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.bean.PatronProfile
import com.soldavo.android.controller.ManagePatronsController
import com.soldavo.android.controller.ManagePatronsControllerImpl
import com.soldavo.android.ui.fragment.ActivePatronMenuFragment
import com.soldavo.android.ui.fragment.InactivePatronMenuFragment
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.util.abbreviatedCardNumberLabel

/**
 * Serves as the controller's callback and as the listener for both patron menu fragments, so all
 * of their results arrive in this one activity.
 */
class ManagePatronsActivity : BaseActivity(), ManagePatronsController.Callback, ActivePatronMenuFragment.ItemSelectionListener, InactivePatronMenuFragment.ItemSelectionListener {

    /**
     * Each activity instance has its own controller. onResume links it to this activity with
     * onActive and onPause unlinks it with onInactive.
     */
    private val controller = ManagePatronsControllerImpl()
    private lateinit var progressView: View
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_manage_patrons)

        supportActionBar?.setTitle(R.string.manage_patrons)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(PatronItemDecoration(this))

        // Only when deviceProfile reports a non-portrait layout does the list get horizontal
        // padding of app_padding_medium; its top and bottom padding stay 0.
        if (!deviceProfile.isPortrait) {
            val padding = resources.getDimensionPixelOffset(R.dimen.app_padding_medium)
            recyclerView.setPadding(padding, 0, padding, 0)
        }

        progressView = findViewById(R.id.progress_bar)
    }

    override fun getScreenName(): String {
        return ""
    }

    /**
     * Runs on every resume, including the return from AddPatronActivity, so the list is hidden
     * again until onPatronsLoaded or onError makes it visible.
     */
    override fun onResume() {
        super.onResume()
        showLoadingView()
        controller.onActive(this)
    }

    override fun onPause() {
        super.onPause()
        controller.onInactive()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_manage_patrons, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item == null) {
            return false
        }
        when (item.itemId) {
            // The menu item is matched against the Material library's R.id.add, so
            // menu_manage_patrons must use that id for the add action. The controller is told
            // before AddPatronActivity starts.
            com.google.android.material.R.id.add -> {
                controller.onAddPatronSelected()
                startActivity(Intent(this, AddPatronActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPatronsLoaded(active: PatronProfile, inactivePatrons: List<PatronProfile>) {
        // Each load replaces the whole adapter, so rows are never updated in place.
        recyclerView.adapter = if (inactivePatrons.isEmpty()) {
            SinglePatronAdapter(
                this,
                active,
                { patron, active ->
                    controller.onPatronTapped()
                    // Inside the lambda, active is the Boolean that OnPatronClickedListener holds
                    // for the tapped row, not the PatronProfile parameter of the same name. It
                    // chooses which menu fragment opens.
                    if (active) {
                        val fragment = ActivePatronMenuFragment()
                        fragment.patron = patron
                        fragment.itemSelectionListener = this
                        fragment.show(supportFragmentManager, "")
                    } else {
                        val fragment = InactivePatronMenuFragment()
                        fragment.patron = patron
                        fragment.itemSelectionListener = this
                        fragment.show(supportFragmentManager, "")
                    }
                }
            )
        } else {
            MultiplePatronsAdapter(
                this,
                active,
                inactivePatrons,
                { patron, active ->
                    controller.onPatronTapped()
                    // Same branching as the single-patron case: rows bound with active true open
                    // the active menu, and inactive rows open the inactive menu.
                    if (active) {
                        val fragment = ActivePatronMenuFragment()
                        fragment.patron = patron
                        fragment.itemSelectionListener = this
                        fragment.show(supportFragmentManager, "")
                    } else {
                        val fragment = InactivePatronMenuFragment()
                        fragment.patron = patron
                        fragment.itemSelectionListener = this
                        fragment.show(supportFragmentManager, "")
                    }
                }
            )
        }
        // onPatronsLoaded and onError are the places that show the list again after
        // showLoadingView hides it.
        progressView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Makes the list visible again, then shows an indefinite Snackbar that stays until the user
     * taps its OK action.
     */
    override fun onError(error: String) {
        progressView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        Snackbar
            .make(recyclerView, error, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.action_ok) { }
            .show()
    }

    /**
     * Called from a patron menu fragment. The loading view covers the list until the controller's
     * next callback.
     */
    override fun onMakePatronActive(patron: ApiPatron) {
        // The list stays hidden behind the progress view until the next onPatronsLoaded or onError.
        showLoadingView()
        controller.setActivePatron(patron)
    }

    /**
     * Builds the rename dialog in code: a vertical container holds an EditText prefilled with the
     * current label and a message line below it. OnLabelTextChangedListener keeps that message
     * updated as the user types. The dialog has no positive button, so only the keyboard's Done
     * action submits, and Cancel closes it with no change.
     */
    override fun onEditPatronLabel(patron: ApiPatron) {
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.update_name)
        val container = LinearLayout(this)
        val nameInput = EditText(this)
        val message = TextView(this)
        val maxCharacterLength = 30
        val maxLengthMessage = getString(R.string.maximum_characters, maxCharacterLength)
        message.text = maxLengthMessage

        // These paddings are raw pixels, not dp, so they look smaller on dense screens.
        val padding = 50
        container.setPadding(padding, padding, padding, padding)
        container.orientation = LinearLayout.VERTICAL
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        nameInput.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        nameInput.setText(patron.label)
        nameInput.imeOptions = EditorInfo.IME_ACTION_DONE
        nameInput.setSingleLine(true)
        nameInput.setHint(R.string.name)
        nameInput.requestFocus()
        // The watcher is added after setText, so the prefilled label does not trigger it. The
        // message shows maxLengthMessage until the first edit, even for a long existing label.
        nameInput.addTextChangedListener(
            OnLabelTextChangedListener(
                maxCharacterLength,
                message
            )
        )

        container.addView(nameInput)
        message.gravity = Gravity.CENTER_HORIZONTAL
        message.setPadding(0, 10, 0, 0)
        // Both this message and the adapter's header and footer use 6 points (COMPLEX_UNIT_PT) as
        // their text size.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.0f)
        message.setTextColor(getResources().getColor(R.color.gray_light))
        container.addView(message)

        builder.setView(container)
        builder.setNegativeButton(R.string.action_cancel, null)

        // The editor listener is attached after show() because it needs the returned dialog in
        // order to dismiss it.
        val dialog = builder.show()
        nameInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val text = nameInput.text?.toString() ?: ""
                    // With a limit of 30, a 31-character name only sets an error on the field and
                    // leaves the dialog open, while 30 characters are accepted. An empty name is
                    // also accepted, and that row then shows tap_to_set_name.
                    if (text.length > maxCharacterLength) {
                        nameInput.error = maxLengthMessage
                    } else {
                        showLoadingView()
                        dialog.dismiss()
                        controller.setLabelForPatron(patron, text)
                    }
                    // Returns true for Done in both branches, so the editor's default Done
                    // handling does not run.
                    return true
                }
                return false
            }

        })
    }

    /**
     * The delete request goes straight to the controller, and this method shows no confirmation.
     */
    override fun onDeletePatron(patron: ApiPatron) {
        showLoadingView()
        controller.deletePatron(patron)
    }

    private fun showLoadingView() {
        progressView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * Shows three rows: a header at position 0, the active patron at 1 and a footer at 2. It is
     * open and its members are protected so that MultiplePatronsAdapter can reuse view creation
     * and populatePatronView.
     */
    private open class SinglePatronAdapter(
        protected val context: Context,
        protected val activePatronProfile: PatronProfile,
        private val optionsCallback: (patron: ApiPatron, active: Boolean) -> Unit
    ) : RecyclerView.Adapter<PatronViewHolder>() {

        companion object {

            /**
             * These values are also declared in MultiplePatronsAdapter's companion, which passes
             * types to this class's onCreateViewHolder. The shared numbers must stay equal in both
             * places.
             */
            private const val ITEM_VIEW_TYPE_HEADER = 0
            private const val ITEM_VIEW_TYPE_FOOTER = 2
            private const val ITEM_VIEW_TYPE_PATRON = 3

        }

        private val layoutInflater = LayoutInflater.from(context)
        /**
         * Read once per adapter. Kotlin's uppercase() does not depend on the device locale.
         */
        private val trialAccessLabel = context.resources.getString(R.string.trial_access_label).uppercase()

        /**
         * Each patron row gets its own OnPatronClickedListener, created with the view. Binding
         * later sets which patron and flag it reports, so a recycled row reports the patron it
         * currently shows.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatronViewHolder {
            return when (viewType) {
                ITEM_VIEW_TYPE_PATRON -> {
                    val itemView = layoutInflater.inflate(R.layout.item_patron, parent, false)

                    val label = itemView.findViewById<TextView>(R.id.label)
                    val libraryName = itemView.findViewById<TextView>(R.id.library)
                    val libraryCard = itemView.findViewById<TextView>(R.id.cardNumber)
                    val borrowMessage = itemView.findViewById<TextView>(R.id.message)

                    val listener = OnPatronClickedListener(optionsCallback)
                    itemView.setOnClickListener(listener)

                    PatronViewHolder(itemView, label, libraryName, libraryCard, borrowMessage, listener)
                }
                else -> {
                    val resources = context.resources
                    // Uses scaledDensity, so the padding follows the user's font scale. With a
                    // value of 2, a footer gets 10 px top padding and a header 60 px, and both get
                    // 40 px at the sides and 16 px at the bottom.
                    val density = resources.displayMetrics.scaledDensity
                    val paddingV: Int
                    val textView = if (viewType == ITEM_VIEW_TYPE_FOOTER) {
                        paddingV = (density * 5).toInt()

                        RegularTextView(context).also {
                            it.setTextColor(context.resources.getColor(R.color.gray_light))
                            it.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.0f)
                            it.gravity = Gravity.CENTER
                        }
                    } else { // header
                        paddingV = (density * 30).toInt()

                        SemiboldTextView(context).also {
                            it.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.0f)
                            it.setTextColor(context.resources.getColor(R.color.gray_dark))
                        }
                    }
                    textView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textView.setPadding((density * 20).toInt(), paddingV, (density * 20).toInt(), (density * 8).toInt())
                    // The text view is passed as label so that binding can set its text. The other
                    // holder fields stay null.
                    PatronViewHolder(textView, textView)
                }
            }
        }

        /**
         * Binds by position rather than view type. This matches getItemViewType, which maps
         * position 1 to the patron row.
         */
        override fun onBindViewHolder(holder: PatronViewHolder, position: Int) {
            when (position) {
                0 -> holder.label?.text = context.getString(R.string.active_patron_header).uppercase()
                1 -> populatePatronView(holder, activePatronProfile, true)
                else -> holder.label?.text = context.getString(R.string.active_patron_footer)
            }
        }

        override fun getItemCount(): Int = 3

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> ITEM_VIEW_TYPE_HEADER
                1 -> ITEM_VIEW_TYPE_PATRON
                else -> ITEM_VIEW_TYPE_FOOTER
            }
        }

        /**
         * Fills in whichever of the holder's text views are present and gives the row's listener
         * the patron and its active flag, so a tap opens the matching menu.
         */
        protected fun populatePatronView(holder: PatronViewHolder, patronProfile: PatronProfile, active: Boolean) {
            holder.libraryName?.text = patronProfile.patron.libraryName

            val libraryCard = holder.libraryCard
            if (libraryCard != null) {
                setPatronLibraryCard(libraryCard, patronProfile.patron)
            }

            val borrowMessage = holder.borrowMessage
            if (borrowMessage != null) {
                setPatronLendingInfo(borrowMessage, patronProfile.lendingInfo)
            }

            holder.listener?.active = active
            holder.listener?.patron = patronProfile.patron
            setPatronLabel(holder.label, patronProfile.patron)
        }

        private fun setPatronLibraryCard(view: TextView, patron: ApiPatron) {
            // Provisional patrons show the upper-cased trial access label instead of a card
            // number.
            if (patron.provisional) {
                view.text = trialAccessLabel
            } else {
                view.text = patron.libraryCard.abbreviatedCardNumberLabel
            }
        }

        private fun setPatronLendingInfo(view: TextView, lendingInfo: LendingInfo) {
            // When lendingInfo is not valid, the row shows no_borrows instead of
            // borrowsRemainingMessage.
            if (lendingInfo.isValid) {
                view.text = lendingInfo.borrowsRemainingMessage
            } else {
                view.text = view.context.getText(R.string.no_borrows)
            }
        }

        private fun setPatronLabel(view: TextView?, patron: ApiPatron) {
            // An empty label shows the tap_to_set_name prompt instead of a blank row.
            if (patron.label.isEmpty()) {
                view?.setText(R.string.tap_to_set_name)
            } else {
                view?.text = patron.label
            }
        }

    }

    /**
     * Layout for n inactive patrons: header at 0, active patron at 1, footer at 2, inactive header
     * at 3, inactive patrons at 4 to n+3 and a spacer at n+4. With n = 2 there are 7 rows: patrons
     * at 4 and 5 and the spacer at 6.
     */
    private class MultiplePatronsAdapter(
        context: Context,
        activePatronProfile: PatronProfile,
        private val inactivePatronProfiles: List<PatronProfile>,
        optionsCallback: (patron: ApiPatron, active: Boolean) -> Unit
    ) : SinglePatronAdapter(context, activePatronProfile, optionsCallback) {

        companion object {

            private const val ITEM_VIEW_TYPE_HEADER = 0
            private const val ITEM_VIEW_TYPE_HEADER_INACTIVE_PATRONS = 1
            private const val ITEM_VIEW_TYPE_FOOTER = 2
            private const val ITEM_VIEW_TYPE_PATRON = 3
            private const val ITEM_VIEW_TYPE_PADDING = 4

        }

        /**
         * Positions 0, 2 and 3 are checked before the last position. Because itemCount is at least
         * 5, the last index is at least 4 and cannot match those earlier branches.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> ITEM_VIEW_TYPE_HEADER
                2 -> ITEM_VIEW_TYPE_FOOTER
                3 -> ITEM_VIEW_TYPE_HEADER_INACTIVE_PATRONS
                itemCount - 1 -> ITEM_VIEW_TYPE_PADDING
                else -> ITEM_VIEW_TYPE_PATRON
            }
        }

        override fun getItemCount(): Int = 5 + inactivePatronProfiles.size

        /**
         * Only the spacer is built here, and every other type falls through to the parent. Type 1
         * therefore gets the parent's header-styled text view.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatronViewHolder {
            when (viewType) {
                // The spacer is 100 dp tall. It leaves empty room below the last patron.
                ITEM_VIEW_TYPE_PADDING -> {
                    val resources = context.resources
                    // Unlike the text rows, this uses density rather than scaledDensity, so font
                    // scaling does not change the spacer's height.
                    val density = resources.displayMetrics.density
                    val itemView = View(context)
                    itemView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (density * 100).toInt()
                    )
                    return PatronViewHolder(itemView)
                }
            }
            return super.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: PatronViewHolder, position: Int) {
            when (position) {
                0 -> holder.label?.text = context.getString(R.string.active_patron_header).uppercase()
                1 -> populatePatronView(holder, activePatronProfile, true)
                2 -> holder.label?.text = context.getString(R.string.active_patron_footer)
                3 -> holder.label?.text = context.getString(R.string.other_patrons_header).uppercase()
                itemCount - 1 -> { /* no-op */ }
                else -> populatePatronView(holder, inactivePatronProfiles[position - 4], false)
            }
        }

    }

    /**
     * Adds space above every row and adds nothing to the other sides.
     */
    private class PatronItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

        /**
         * Every row, including the first, gets a top gap of 3 dp.
         */
        private val spacing = (context.resources.displayMetrics.density * 3).toInt()

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = spacing
        }

    }

    /**
     * Rewrites the given TextView on each change to show how many characters are left, compared
     * with maxCharacterLength.
     */
    private class OnLabelTextChangedListener(
        private val maxCharacterLength: Int,
        private val textView: TextView
    ) : TextWatcher {

        private val context = textView.context
        private val hint = context.getString(R.string.maximum_characters, maxCharacterLength)
        private val tooLongError = context.getText(R.string.too_long_error)
        private val oneCharacterRemainingMessage = context.getText(R.string.one_character_remaining)

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // diff is the number of characters left. With a limit of 30: 31 characters gives
            // tooLongError, 29 gives the one-remaining message, 0 gives the hint, 28 gives
            // character_count_remaining with 2, and exactly 30 gives it with 0.
            val diff = maxCharacterLength - (s?.length ?: 0)
            textView.text = when {
                diff < 0 -> tooLongError
                diff == 1 -> oneCharacterRemainingMessage
                diff == maxCharacterLength -> hint
                else -> context.getString(R.string.character_count_remaining, diff)
            }
        }

        override fun afterTextChanged(s: Editable?) { }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    }

    /**
     * Holds mutable per-row state that populatePatronView sets at bind time. A tap before patron
     * is set does nothing.
     */
    private class OnPatronClickedListener(private val optionsCallback: (ApiPatron, Boolean) -> Unit) : View.OnClickListener {

        var active: Boolean = false
        var patron: ApiPatron? = null

        override fun onClick(v: View) {
            patron?.let { optionsCallback(it, active) }
        }

    }

    /**
     * Every field except the view is optional. Text rows fill only label, patron rows fill all
     * fields and the spacer fills none, so binding code uses safe calls.
     */
    private class PatronViewHolder(
        view: View,
        val label: TextView? = null,
        val libraryName: TextView? = null,
        val libraryCard: TextView? = null,
        val borrowMessage: TextView? = null,
        val listener: OnPatronClickedListener? = null
    ) : RecyclerView.ViewHolder(view)

}
