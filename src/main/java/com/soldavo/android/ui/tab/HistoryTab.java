/*
 * Lists the user's borrowing history in a vertical list whose first row is a clear-history action,
 * and lets the user remove single entries or the whole history. inflate builds the views and the
 * fetcher. onVisible fetches from offset 0, and onSuccess either installs a HistoryAdapter over
 * the result or swaps in the empty-history message. Deletions change the local list first and then
 * start a background web-service task without waiting for its result, so the screen updates before
 * the server answers. onSuccess(null) also serves as the way to switch to the empty state.
 */
package com.soldavo.android.ui.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.ui.R;
import com.soldavo.android.bean.v4.HistoryTitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.task.v2.ServerResponse;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.task.v2.datafetcher.FetchMoreDataTask;
import com.soldavo.android.ui.activity.BaseActivity;
import com.soldavo.android.ui.listener.NetworkAwareOnClickListener;
import com.soldavo.android.ui.recyclerview.AbstractInfiniteAdapter;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.DeviceProfile;
import com.soldavo.android.util.IntentUtilKt;
import com.soldavo.android.util.ViewUtil;
import com.soldavo.android.view.ThumbnailImageView;
import com.soldavo.android.webservices.manager.rest.RestWSManager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * recyclerView, noRecentMessage and dataFetcher live from inflate until onDestroyed clears them;
 * the nested adapter and listeners reach them through HistoryTab.this.
 */
public final class HistoryTab extends AnalyticsTab implements CallbackHandler {

    private final BaseActivity activity;
    private final DeviceProfile deviceProfile;

    private RecyclerView recyclerView;
    private View noRecentMessage;
    private DataFetcher<HistoryTitleListItem> dataFetcher;

    public HistoryTab(BaseActivity activity, DeviceProfile deviceProfile) {
        this.activity = activity;
        this.deviceProfile = deviceProfile;
        shouldConsiderTrackingShow(true);
    }

    @Override
    public String getTabTitle() {
        // The simple name R is imported from a library package, so the app's own resources are
        // written out in full throughout this file.
        return activity.getString(com.soldavo.android.R.string.tab_history);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container, int index) {
        View root = inflater.inflate(com.soldavo.android.R.layout.history_tab, container, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView = (RecyclerView) root.findViewById(com.soldavo.android.R.id.recycler_view);
        recyclerView.setTag(index);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        noRecentMessage = root.findViewById(com.soldavo.android.R.id.no_recent_message);

        // A new fetcher is made on each inflate and dropped in onDestroyed, so onVisible needs an
        // inflate before it.
        dataFetcher = new HistoryDataFetcher();

        return root;
    }

    @Override
    public void onVisible() {
        // Every show fetches the first page again; the result arrives later in onSuccess or in one
        // of the error callbacks.
        new FetchMoreDataTask(this, 0, dataFetcher).execute();
        requestOnShow();
    }

    @Override
    public void onHidden() {
        // Detaches the adapter while hidden; the next onVisible rebuilds it from a fresh fetch.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroyed() {
        // A null recyclerView makes any late onSuccess return early.
        recyclerView = null;
        noRecentMessage = null;
        dataFetcher = null;
    }

    @Override
    public void onSuccess(Object result) {
        List<HistoryTitleListItem> objects = (List<HistoryTitleListItem>) result;
        if (recyclerView == null) {
            return;
        }
        // The delete and clear-all handlers also call this method with null to show the empty
        // state.
        if (objects == null || objects.size() == 0) {
            noRecentMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // A new adapter is built on every successful fetch, over the fetcher and the first
            // page.
            recyclerView.setAdapter(new HistoryAdapter(dataFetcher, objects));
            recyclerView.setVisibility(View.VISIBLE);
            noRecentMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        // The server message is not shown; every failure gets the same generic toast.
        Toast.makeText(activity, com.soldavo.android.R.string.generic_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(activity);
    }

    @Override
    public void onAppVersionError(String minimumRequiredVersion) {
        ActivityUtilKt.handleAppVersionError(activity, minimumRequiredVersion);
    }

    @Override
    public String getScreenName() {
        // A fixed screen name, unlike the title-based one in other tabs.
        return "History";
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused() {
    }

    /**
     * Keeps the row's views and its two listeners, so binding only updates the listeners' item and
     * index instead of creating new ones.
     */
    private static final class HistoryViewHolder extends RecyclerView.ViewHolder {

        private final ThumbnailImageView coverArt;
        private final View delete;
        private final TextView title;
        private final TextView kind;
        private final TextView parentalAdvisory;
        private final TextView returnDate;
        private final TextView borrowedDate;
        private final OnRecentTitleClickedListener listener;
        private final HistoryAdapter.OnDeleteCircClickedListener deleteCircClickedListener;

        /**
         * Constructor for the clear-history row. Every field stays null, so doViewBind must return
         * at position 0 before reading any of them.
         */
        private HistoryViewHolder(View itemView) {
            super(itemView);

            coverArt = null;

            title = null;
            kind = null;

            parentalAdvisory = null;
            borrowedDate = null;
            returnDate = null;

            listener = null;

            delete = null;
            deleteCircClickedListener = null;
        }

        /**
         * The title view is looked up through the imported library R, while every other id comes
         * from the app's R.
         */
        private HistoryViewHolder(View itemView, ThumbnailImageView coverArt, OnRecentTitleClickedListener listener, HistoryAdapter.OnDeleteCircClickedListener deleteCircClickedListener) {
            super(itemView);

            this.coverArt = coverArt;

            title = (TextView) itemView.findViewById(R.id.title);
            kind = (TextView) itemView.findViewById(com.soldavo.android.R.id.kind);

            parentalAdvisory = (TextView) itemView.findViewById(com.soldavo.android.R.id.pa);
            returnDate = (TextView) itemView.findViewById(com.soldavo.android.R.id.return_date);
            borrowedDate = (TextView) itemView.findViewById(com.soldavo.android.R.id.borrowed_date);

            this.listener = listener;

            delete = itemView.findViewById(com.soldavo.android.R.id.delete);
            this.deleteCircClickedListener = deleteCircClickedListener;
            // The delete listener is attached once per holder; doViewBind later points it at the
            // row's data index.
            delete.setOnClickListener(deleteCircClickedListener);
        }
    }

    /**
     * An inner class, so it can use the tab's activity and deviceProfile. Adapter position p maps
     * to items[p - 1], and position 0 is the clear-history row.
     */
    private final class HistoryAdapter extends AbstractInfiniteAdapter {

        /**
         * View type for position 0. Other rows use the kind-based type from ViewUtil, which
         * onCreateViewHolder also uses to pick the thumbnail icon.
         */
        private static final int TYPE_CLEAR_HISTORY = -1;

        private final LayoutInflater inflater;
        private final Picasso picasso;

        public HistoryAdapter(DataFetcher<HistoryTitleListItem> fetcher, List<HistoryTitleListItem> items) {
            super(fetcher, items);
            this.inflater = LayoutInflater.from(activity);
            this.picasso = Picasso.get();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 holds the "clear history" row
            if (position == 0) {
                return TYPE_CLEAR_HISTORY;
            }

            // Position 1 looks up items[0], so its row type follows that item's kind.
            HistoryTitleListItem item = (HistoryTitleListItem) items.get(position - 1);
            return ViewUtil.getViewType(item.kindName);
        }

        @Override
        public int getItemCount() {
            // Always at least 1, so the clear row is counted even for an empty list. onSuccess
            // handles an empty list by showing the message instead.
            return items.size() + 1;
        }

        @Override
        public void onAuthenticationError() {
            ActivityUtilKt.handleAuthenticationError(activity);
        }

        @Override
        public void onAppVersionError(String minimumRequiredVersion) {
            ActivityUtilKt.handleAppVersionError(activity, minimumRequiredVersion);
        }

        @Override
        public void onFailure(String errorMessage) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_CLEAR_HISTORY) {
                TextView tv = new RegularTextView(activity);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextColor(activity.getResources().getColor(com.soldavo.android.R.color.primary_color));
                // Padding is in raw pixels.
                tv.setPadding(0, 60, 0, 60);
                tv.setText(com.soldavo.android.R.string.clear_history_label);
                tv.setClickable(true);
                // Each clear-row holder gets its own confirmation listener.
                tv.setOnClickListener(new OnClearHistoryClickedListener());

                return new HistoryViewHolder(tv);
            }

            View view = inflater.inflate(com.soldavo.android.R.layout.history_item, parent, false);

            ThumbnailImageView coverArt = (ThumbnailImageView) view.findViewById(com.soldavo.android.R.id.cover_art);
            // One click listener per holder, created here; doViewBind swaps its item on every
            // bind.
            OnRecentTitleClickedListener listener = new OnRecentTitleClickedListener(activity);
            OnDeleteCircClickedListener deleteCircClickedListener = new OnDeleteCircClickedListener();
            view.setOnClickListener(listener);
            // Thumbnail size comes from the device profile, and every kind uses the ebook height.
            coverArt.getLayoutParams().width = deviceProfile.getThumbnailWidth();
            coverArt.getLayoutParams().height = deviceProfile.getEbookThumbnailHeight();
            // The icon is chosen from the view type, which already encodes the item's kind.
            coverArt.setThumbnailDrawableConfig(ViewUtil.getKindIconId(viewType));
            return new HistoryViewHolder(view, coverArt, listener, deleteCircClickedListener);
        }

        @Override
        protected void doViewBind(RecyclerView.ViewHolder holder, int position) {
            // The clear row's holder has only null fields, so binding must stop here.
            if (position == 0) {
                return;
            }

            HistoryViewHolder viewHolder = ((HistoryViewHolder) holder);
            HistoryTitleListItem item = (HistoryTitleListItem) items.get(position - 1);
            viewHolder.title.setText(item.title);
            viewHolder.kind.setText(item.kindName.getLabel(activity, 1));
            // Only visibility depends on pa; the advisory view's text is not set here.
            if (TextUtils.isEmpty(item.pa)) {
                viewHolder.parentalAdvisory.setVisibility(View.GONE);
            } else {
                viewHolder.parentalAdvisory.setVisibility(View.VISIBLE);
            }
            viewHolder.returnDate.setText(item.returnDate);
            viewHolder.borrowedDate.setText(item.borrowDate);

            viewHolder.listener.setItem(item);
            viewHolder.coverArt.setSashVisible(item.demo);

            // Stores the data index, not the adapter position, so tapping delete on position 4
            // targets items[3].
            viewHolder.deleteCircClickedListener.index = (position - 1);
            // Picasso loads the thumbnail asynchronously into the recycled cover view.
            picasso.load(item.thumbnail).into(viewHolder.coverArt);
        }

        private final class OnDeleteCircClickedListener implements View.OnClickListener {

            /**
             * Set on every bind and read when the delete button is tapped.
             */
            private int index;

            @Override
            public void onClick(View v) {
                // The item is read at tap time for the dialog title and later for its circ id.
                final HistoryTitleListItem item = (HistoryTitleListItem) HistoryAdapter.this.items.get(index);
                new AlertDialog.Builder(activity)
                        .setTitle(item.title)
                        .setMessage(com.soldavo.android.R.string.clear_history_item_message)
                        .setPositiveButton(com.soldavo.android.R.string.remove_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entry is removed from the local list before the server call,
                                // so the row disappears at once.
                                HistoryAdapter.this.items.remove(index);
                                // Removing the last entry switches to the empty message through
                                // onSuccess(null) instead of redrawing a list that holds only the
                                // clear row.
                                if (HistoryAdapter.this.items.size() == 0) {
                                    HistoryTab.this.onSuccess(null);
                                } else {
                                    notifyDataSetChanged();
                                }
                                // THREAD_POOL_EXECUTOR runs the task in parallel rather than on
                                // AsyncTask's default serial executor. Nothing here waits for it
                                // or reports its outcome.
                                new DeleteCircTask(item.circId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        })
                        .setNegativeButton(com.soldavo.android.R.string.cancel_button_label, null)
                        .show();
            }
        }
    }

    /**
     * Reused across binds; setItem must run before a click, since handleClick reads the stored
     * item.
     */
    private static final class OnRecentTitleClickedListener extends NetworkAwareOnClickListener {

        private final Context context;
        private HistoryTitleListItem item;

        public OnRecentTitleClickedListener(Context context) {
            super(context);
            this.context = context;
        }

        public void setItem(HistoryTitleListItem item) {
            this.item = item;
        }

        @Override
        protected void handleClick() {
            // Opens the details screen for the bound item's id.
            context.startActivity(IntentUtilKt.intentForTitleDetails(context, item.id.longValue(), false));
        }
    }

    private final class OnClearHistoryClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(activity)
                    .setMessage(com.soldavo.android.R.string.clear_history_prompt)
                    .setPositiveButton(com.soldavo.android.R.string.clear_history_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list is emptied and hidden first so the entries vanish at once;
                            // onSuccess(null) then shows the empty message.
                            recyclerView.setAdapter(null);
                            recyclerView.setVisibility(View.GONE);

                            HistoryTab.this.onSuccess(null);

                            // The server-side clear runs afterwards in parallel and does not
                            // update the UI.
                            new ClearHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    })
                    .setNegativeButton(com.soldavo.android.R.string.cancel_button_label, null)
                    .show();
        }
    }

    /**
     * Takes the REST manager from the service factory once, when the fetcher is created.
     */
    private static final class HistoryDataFetcher implements DataFetcher<HistoryTitleListItem> {

        private final RestWSManager manager;

        public HistoryDataFetcher() {
            this.manager = FrameworkServiceFactory.getInstance().getRestWsManager();
        }

        @Override
        public ServerResponse fetchMoreData(int offset) {
            // Pages of 40, as the other older tabs fetch.
            return new ServerResponse(manager.getHistory(offset, 40));
        }

        @Override
        public String getDescription() {
            return "History";
        }
    }

    /**
     * Hides one history entry on the server, identified by its circ id.
     */
    private static final class DeleteCircTask extends WSAsyncTask<Void> {

        private final String circId;

        public DeleteCircTask(String circId) {
            super(null);
            this.circId = circId;
        }

        @Override
        protected WSAsyncTask.ServerResponse<Void> execute() {
            return FrameworkServiceFactory.getInstance().getRestWsManager().hideCirc(circId);
        }
    }

    /**
     * Clears the whole history on the server; this tab never reads its response.
     */
    private static final class ClearHistoryTask extends WSAsyncTask<Void> {

        public ClearHistoryTask() {
            super(null);
        }

        @Override
        protected WSAsyncTask.ServerResponse<Void> execute() {
            return FrameworkServiceFactory.getInstance().getRestWsManager().clearHistory();
        }
    }
}
