/*
 * Shows the user's borrowed titles as a grid under a full-width header carrying the lending
 * message, or an empty-state container when nothing is borrowed. inflate sets up the grid, the
 * span lookup and the spacing. onVisible starts a FetchLendingDataTask on the thread pool, and its
 * result comes back through FetchLendingDataCallback. The callback either shows the empty state or
 * installs a new BorrowedAdapter. Adapter position 0 is the header and positions 1..n map to
 * titles 0..n-1. The span lookup, getItemViewType, onBindViewHolder and getItemCount all rely on
 * this numbering. onDestroyed clears the view fields, which the callback checks before touching
 * any view.
 */
package com.soldavo.android.ui.tab;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavo.android.R;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.v4.LendingData;
import com.soldavo.android.playback.PlaybackManager;
import com.soldavo.android.task.FetchLendingDataTask;
import com.soldavo.android.ui.activity.BaseActivity;
import com.soldavo.android.ui.listener.DialogEventListener;
import com.soldavo.android.ui.listener.OnBorrowedTitleClickedListener;
import com.soldavo.android.ui.listener.ResumeTitleListener;
import com.soldavo.android.ui.widget.ResumableView;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.util.DeviceProfile;
import com.soldavo.android.util.ViewUtil;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BorrowedTab extends AnalyticsTab {

    private final BaseActivity activity;
    /**
     * A single callback serves every fetch. It reads the view fields when the result arrives, not
     * when the request started.
     */
    private final FetchLendingDataCallback callback;
    private final DeviceProfile deviceProfile;
    private final PlaybackManager playbackManager;
    private final DialogEventListener dialogEventListener;

    private TextView lendingMessage;
    private View noBorrowedContainer;
    private RecyclerView recyclerView;

    public BorrowedTab(BaseActivity activity, PlaybackManager playbackManager, DeviceProfile deviceProfile, DialogEventListener dialogEventListener) {
        this.activity = activity;
        this.playbackManager = playbackManager;
        this.deviceProfile = deviceProfile;
        this.dialogEventListener = dialogEventListener;
        this.callback = new FetchLendingDataCallback();
        shouldConsiderTrackingShow(true);
    }

    @Override
    public String getTabTitle() {
        return activity.getString(R.string.tab_borrowed);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.borrowed_tab, parent, false);
        // The span count comes from an integer resource, so it can differ between device
        // configurations.
        int spans = this.activity.getResources().getInteger(R.integer.borrowed_span_count);
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, spans, GridLayoutManager.VERTICAL, false);
        final int itemsPerRow = spans;

        noBorrowedContainer = view.findViewById(R.id.no_borrowed_container);
        lendingMessage = (TextView) view.findViewById(R.id.lending_message);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The header row with the lending message spans the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 spans, position 0 returns 3 and fills the first row alone, and positions
                // 1, 2 and 3 share the next row.
                return (position == 0) ? itemsPerRow : 1;
            }
        });
        // The RecyclerView's own size does not depend on how many items the adapter holds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new CustomDecorator(activity));

        return view;
    }

    @Override
    public void onActivityResumed() {
        // Resuming only re-reports the screen. Lending data is fetched again only in onVisible.
        requestOnShow();
    }

    @Override
    public void onVisible() {
        // Running on THREAD_POOL_EXECUTOR keeps the fetch from queueing behind other AsyncTasks on
        // the default serial executor. The empty Unit array fills the varargs parameter.
        new FetchLendingDataTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Unit[0]);
        requestOnShow();
    }

    @Override
    public void onActivityPaused() {
        // do nothing
    }

    @Override
    public void onHidden() {
        // Detaching the adapter releases its bound cells. The next onVisible fetch installs a new
        // one.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroyed() {
        // With these cleared, a fetch that finishes after destruction changes nothing.
        recyclerView = null;
        noBorrowedContainer = null;
        lendingMessage = null;
    }

    @Override
    public String getScreenName() {
        return "Borrowed";
    }

    /**
     * Title rows hold three non-null members, while the header holder has all three null. Binding
     * must therefore skip position 0.
     */
    private static final class BorrowedViewHolder extends RecyclerView.ViewHolder {

        private final ResumableView borrowedView;
        private final OnBorrowedTitleClickedListener listener;
        private final ResumeTitleListener resumeTitleListener;

        public BorrowedViewHolder(ResumableView resumableView, OnBorrowedTitleClickedListener listener, ResumeTitleListener resumeTitleListener) {
            super(resumableView);
            this.borrowedView = resumableView;
            this.listener = listener;
            this.resumeTitleListener = resumeTitleListener;
        }

        public BorrowedViewHolder(View view) {
            super(view);

            // the header row has no title view or listeners
            this.borrowedView = null;
            this.listener = null;
            this.resumeTitleListener = null;
        }

    }

    /**
     * Built anew for each fetch result. It keeps the lending message and the titles list it was
     * given.
     */
    private static final class BorrowedAdapter extends RecyclerView.Adapter {

        private final List<Title> titles;
        private final Context context;
        private final DeviceProfile deviceProfile;
        private final String lendingMessage;
        private final PlaybackManager playbackManager;
        private final DialogEventListener dialogEventListener;
        private final ViewGroup.LayoutParams layoutParams;

        public BorrowedAdapter(Context context, LendingData lendingData, DeviceProfile deviceProfile, PlaybackManager playbackManager, DialogEventListener dialogEventListener) {
            this.context = context;
            lendingMessage = lendingData.getLendingMessage();
            titles = lendingData.getBorrowedTitles();
            this.deviceProfile = deviceProfile;
            this.playbackManager = playbackManager;
            this.dialogEventListener = dialogEventListener;
            // One LayoutParams object is shared by every title cell.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            // -1 is the header type, which getItemViewType returns only for position 0. Any other
            // value is a kind-based type from ViewUtil.
            if (viewType == -1) {
                SemiboldTextView textView = new SemiboldTextView(context);
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                // Padding values are raw pixels.
                textView.setPadding(0, 30, 0, 50);
                textView.setText(lendingMessage);
                textView.setTextColor(context.getResources().getColor(R.color.primary_text));
                holder = new BorrowedViewHolder(textView);
            } else {
                // The view type is passed on to ResumableView, so a cell's layout follows its
                // title's kind.
                ResumableView resumableView = new ResumableView(context, deviceProfile, viewType);
                OnBorrowedTitleClickedListener listener = new OnBorrowedTitleClickedListener(context);
                ResumeTitleListener resumeTitleListener = new ResumeTitleListener(playbackManager, dialogEventListener);
                resumableView.setLayoutParams(layoutParams);
                resumableView.setOnClickListener(listener);
                holder = new BorrowedViewHolder(resumableView, listener, resumeTitleListener);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The header's text was set when it was created, so position 0 has nothing to bind.
            if (position != 0) {
                BorrowedViewHolder holder = (BorrowedViewHolder) viewHolder;
                // Subtracting one skips the header: position 1 shows titles[0] and position 3
                // shows titles[2].
                Title title = titles.get(position - 1);
                // The resume listener gets its title before loadView receives it. The click
                // listener is updated after.
                holder.resumeTitleListener.setTitle(title);
                holder.borrowedView.loadView(title, holder.resumeTitleListener);
                holder.listener.setTitle(title);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return -1;
            }
            return ViewUtil.getViewType(titles.get(position - 1).getKindName());
        }

        @Override
        public int getItemCount() {
            // The extra one is the header row, so n titles give n + 1 items.
            return titles.size() + 1;
        }

    }

    private static final class CustomDecorator extends RecyclerView.ItemDecoration {

        private final int spacing;

        private CustomDecorator(Context context) {
            // The density is multiplied before casting to int, so density 2.75 gives 13 px.
            // Every side gets the same spacing, so neighbouring items end up 2 * spacing
            // apart.
            spacing = (int) (context.getResources().getDisplayMetrics().density * 5);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }

    }

    private final class FetchLendingDataCallback implements Function1<LendingData, Unit> {

        @Override
        public Unit invoke(LendingData data) {
            // A result that arrives after onDestroyed finds recyclerView null and is dropped.
            if (recyclerView != null) {
                // A null result counts as a failed fetch: a short generic error toast appears and
                // the current views stay as they are.
                if (data == null) {
                    if (recyclerView != null) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    return null;
                }

                // With a null or empty list, the lending message goes into the empty-state
                // container and the grid is hidden. Otherwise the same message appears as the
                // grid's header row.
                if (data.getBorrowedTitles() == null || data.getBorrowedTitles().size() == 0) {
                    lendingMessage.setText(data.getLendingMessage());
                    noBorrowedContainer.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    // Each successful fetch replaces the previous adapter with a new one built
                    // from this data.
                    recyclerView.setAdapter(new BorrowedAdapter(activity, data, deviceProfile, playbackManager, dialogEventListener));
                    recyclerView.setVisibility(View.VISIBLE);
                    noBorrowedContainer.setVisibility(View.GONE);
                }
            }

            return null;
        }

    }

}
