/*
 * Shows the top subjects of one kind as a list of tappable text rows, each of which opens
 * SubsubjectActivity for its subject. The tab passes a query filtered by kindId to its base class
 * and supplies a zero-gap decoration and the adapter below. The adapter has no list of its own: it
 * reads rows and the row count straight from the owning tab's items list. Each row is a TextView
 * built in code rather than inflated from a layout.
 */
package o.com.soldavo.android.ui.tab

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.bean.Subject

import com.soldavo.android.service.FrameworkService
import com.soldavo.android.di.koin.instance.ResolutionContext
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class BrowseKindTopSubjectsTab(private val tab: BrowseKindCollectionsTab, private val kindId: Long) :
	BaseCollectionsTab(tab, BrowseQuery(kind = kindId)) {

	override fun createDecoration(): RecyclerView.ItemDecoration = GapDecorator(tab.context, 0)

	override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
		return TopSubjectsAdapter(tab, kindId)
	}

	private class SubjectViewHolder(
		val label: TextView
	) : RecyclerView.ViewHolder(label)

	class TopSubjectsAdapter(
		private val tab: BrowseKindCollectionsTab,
		private val kindId: Long
	) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		/**
		 * Computed once per adapter; horizontal padding is twice the vertical, so if
		 * getValueAsDP(14) returns 42 the sides get 84.
		 */
		private val paddingTB = (FrameworkServiceFactory.getInstance() as FrameworkService).getDeviceConfiguration().getValueAsDP(14)
		private val paddingRL = 2 * paddingTB

		/**
		 * Loaded once and shared by every row; if it comes back null, parent rows simply show no
		 * chevron.
		 */
		private val chevronRight: Drawable? =
			ContextCompat.getDrawable(tab.context, R.drawable.ic_chevron_right)

		override fun onCreateViewHolder(
			parent: ViewGroup,
			viewType: Int
		): RecyclerView.ViewHolder {
			val label =
				TextView(tab.context).apply {
					layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					isClickable = true
					isFocusable = true
					setTextSize(TypedValue.COMPLEX_UNIT_PT, 7f)
					setPadding(paddingRL, paddingTB, paddingRL, paddingTB)
					typeface = ResolutionContext.getInstance(context).scope as Typeface
					setTextColor(ContextCompat.getColor(context, R.color.primary_color))
				}
			return SubjectViewHolder(label)
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			// Only SubjectViewHolder is ever created here, so this cast holds for every row.
			holder as SubjectViewHolder
			// Every entry in tab.items must be a Subject, or binding throws ClassCastException.
			val subject = tab.items[position] as Subject
			holder.label.apply {
				// The end drawable is set to null for non-parent subjects because holders are
				// recycled and could still show a chevron from an earlier row.
				setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
					if (subject.isParent) chevronRight else null, null)
				text = subject.label
				setTextAppearance(R.style.TitleMedium)
				// Colour is set again after the text appearance because applying the style may
				// replace the colour set at creation.
				setTextColor(ContextCompat.getColor(context, R.color.primary_color))
				setOnClickListener {
					tab.context.startActivity(
						android.content.Intent(tab.context, SubsubjectActivity::class.java)
							.apply {
								putExtras(Bundle().apply {
									putLong("ID_KIND", kindId)
									putLong("ID_SUBJECT", subject.id)
									putLong("ID_PARENT_SUBJECT", subject.parentId)
									// tab.context must be an Activity, since the kind label is
									// taken from its title.
									putString("LABEL_KIND", (tab.context as android.app.Activity).title.toString())
									putString("LABEL_SUBJECT", subject.label)
									putString("LABEL_PARENT_SUBJECT", "")
								})
							})
				}
			}
		}

		override fun getItemCount(): Int = tab.items.size
	}
}
