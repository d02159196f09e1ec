/*
 * Base class holding an untyped level whose meaning follows the constructor: a Koin Level for
 * logging (id 0) or an ItemAction list for click handling (id 7). log filters messages against
 * that Level and hands the rest to the subclass display. Each other method casts level to its own
 * expected type, so an instance supports only the methods matching how it was built.
 */
package com.soldavo.android.di.koin.logger

import android.content.Context
import android.content.SharedPreferences
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.soldavo.android.app.App
import org.koin.core.logger.Level
import com.soldavo.android.ui.listener.leanback.ItemAction
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

abstract class Logger(
    val classId: Int,
    var level: Any?
) : OnItemViewClickedListener {

    companion object {
    }

    /**
     * Opens the named preferences file privately.
     */
    fun getSharedPreferences(name: String): SharedPreferences =
        FrameworkServiceFactory.getInstance().let { App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE) }

    fun debug(msg: String) { log(Level.DEBUG, msg) }

    abstract fun display(
        level: Level,
        msg: String
    )

    /**
     * Shows a message when the stored level is at or below the message's level, so with INFO
     * stored a DEBUG message is dropped.
     */
    fun log(
        lvl: Level,
        msg: String
    ) { if ((level as Level).compareTo(lvl) <= 0) display(lvl, msg) }

    override fun onItemClicked(holder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        // A null holder throws on !!, which is caught and turned into null, so the click is
        // ignored.
        try { holder!!.view.context } catch (e: Throwable) { null }?.let { context ->
            val iterator = (level as ArrayList<ItemAction>).iterator()
            // Stops at the first action whose handleItem returns true, and later actions are not
            // tried.
            while (iterator.hasNext() && !iterator.next().handleItem(context, item)) {}
        }
    }

    fun clear() { (level as SharedPreferences?)?.edit()?.clear()?.commit() }

    constructor(actions: Array<ItemAction>) : this(7, ArrayList<ItemAction>().also { Collections.addAll(it, *actions) })
    constructor(level: Level) : this(0, level)
    // The app builds only id 6 (VideoPrefsDao), whose level starts empty and is set by the subclass.
    constructor(classId: Int) : this(classId, null)

    override fun toString() = when (classId) {
        3 -> (level as List<*>).let {
            with(StringBuilder()) {
                // An empty list gives an empty string.
                if (!it.isEmpty()) { append("values=").append(Arrays.toString(it.toTypedArray())) }
                toString()
            }
        }
        else -> super.toString()
    }
}
