/*
 * Maps each chat item to a view type from 0 to 4 by its ChatMessage subtype, and both getPresenter
 * overloads index the same presenters list with that number. The list order and the branches of
 * getViewType must stay in step, or items get bound by the wrong presenter. Anything that is not
 * one of the four listed subtypes gets type 4.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.SemiBoldTextPresenter
import com.soldavo.android.view.PromptTitleView

/**
 * Picks the chat bubble for each message: the user's prompt, a response, an error, a title card or
 * the thumbs feedback row. View types follow that order.
 */
class ChatAssistantPresenterSelector(
    fragment: ChatAssistantFragment,
    context: Context,
    isPPUOnly: Boolean
) : ObjectAdapter.PresenterSelector {

    /**
     * The position in this list is the view type. The two ChatAssistantErrorPresenter entries
     * differ only in their last argument: 1 at index 1 for responses, 0 at index 2 for errors.
     */
    private val presenters: List<ObjectAdapter.Presenter> = listOf(
        FragmentFactory(5),
        ChatAssistantErrorPresenter(context, fragment.tabletCardWidth, 1),
        ChatAssistantErrorPresenter(context, fragment.tabletCardWidth, 0),
        PromptTitlePresenter(fragment, isPPUOnly),
        SemiBoldTextPresenter(fragment, fragment.tabletCardWidth)
    )

    override fun getViewType(item: Any): Int = when (item) {
        is ChatMessage.Prompt -> 0
        is ChatMessage.ResponseMessage -> 1
        is ChatMessage.ErrorData -> 2
        is ChatMessage.ResponseTitle -> 3
        else -> 4
    }

    /**
     * A view type outside 0 to 4 throws IndexOutOfBoundsException.
     */
    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter = presenters[viewType]

    /**
     * Goes through getViewType, so a ResponseTitle gives 3 and is bound by PromptTitlePresenter.
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter = presenters[getViewType(item)]

    /**
     * Shows a title from a response as a card whose actions go back to the fragment.
     */
    private class PromptTitlePresenter(
        private val fragment: ChatAssistantFragment,
        private val isPPUOnly: Boolean
    ) : ObjectAdapter.Presenter {

        override fun getItemSpanSize(): Int = 1

        /**
         * The holder wraps a PromptTitleView with the fragment as its callback, which the cast in
         * onBindViewHolder relies on.
         */
        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(PromptTitleView(context, callback = fragment, isPPUOnlyUser = isPPUOnly)) {}

        /**
         * The selector routes only ResponseTitle items here; any other item throws on this cast.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int) {
            (viewHolder.itemView as PromptTitleView).setPromptTitle(item as ChatMessage.ResponseTitle, position)
        }

        /**
         * Selection is ignored; taps reach the fragment through the view's callback.
         */
        override fun onItemSelected(item: Any) {}
    }
}
