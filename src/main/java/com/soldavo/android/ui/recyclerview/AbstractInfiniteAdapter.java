/*
 * Base RecyclerView adapter that loads more rows as they are shown: binding the row at
 * triggerIndex starts a FetchMoreDataTask at the current size, and onSuccess appends the returned
 * page and moves the trigger. The loading flag keeps a second fetch from starting while one is
 * pending. Subclasses only fill rows through doViewBind.
 */
package com.soldavo.android.ui.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.task.v2.datafetcher.FetchMoreDataTask;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractInfiniteAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> implements CallbackHandler {

    public List<T> items;
    public boolean loading;
    /**
     * Half the item count, or -1 for an empty start, which no position matches.
     */
    public int triggerIndex;
    public final DataFetcher<T> dataFetcher;

    public AbstractInfiniteAdapter(DataFetcher<T> dataFetcher, List<T> items) {
        // The items are copied into a new ArrayList, so appends never change the caller's list.
        this.items = new ArrayList<T>();
        this.items.addAll(items);

        this.dataFetcher = dataFetcher;
        this.loading = false;
        if (items.size() == 0) {
            this.triggerIndex = -1;
        } else {
            this.triggerIndex = items.size() / 2;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binds one row; subclasses fill the holder in doViewBind.
     */
    @Override
    public void onBindViewHolder(H holder, int position) {
        doViewBind(holder, position);
    }

    protected abstract void doViewBind(H holder, int position);

    @Override
    public void onBindViewHolder(H holder, int position, List<Object> payloads) {
        // RecyclerView binds through this overload, so the trigger check runs on every bind. E.g.
        // with 20 items, binding row 10 starts a fetch with offset 20.
        onBindViewHolder(holder, position);

        if (position == triggerIndex && !loading) {
            loading = true;
            new FetchMoreDataTask(this, items.size(), dataFetcher).execute();
        }
    }

    @Override
    public void onSuccess(Object result) {
        List<T> newItems = (List<T>) result;

        // A null result clears loading, so the next bind of the trigger row can try again.
        if (newItems == null) {
            loading = false;
            return;
        }

        // An empty page leaves loading true, so no further fetch is started.
        if (newItems.size() > 0) {
            items.addAll(newItems);

            loading = false;
            // E.g. 20 items plus 10 new gives 30 items and trigger 15, and rows 20 to 29 are
            // announced as inserted.
            triggerIndex = items.size() / 2;
            AbstractInfiniteAdapter.this.notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
        }
    }

}
