/*
 * Shows a kind's genres and collections as a vertical list split into titled sections, and opens a
 * browse screen for the row that is tapped. onVisible starts a FetchGenresTask, which loads the
 * categories for the kind over GraphQL, tags each entry with the kind id and flattens everything
 * into one list of String headings and Genre or Collection entries. onSuccess hands that list to a
 * CategoryAdapter, which draws the Strings as bold headings and the other entries as clickable
 * rows. Each row's view holder keeps one click listener, and every bind points it at the entry
 * being shown.
 */
package com.soldavo.android.ui.tab;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavo.android.R;
import com.soldavo.android.bean.v4.Categories;
import com.soldavo.android.bean.v4.Collection;
import com.soldavo.android.bean.v4.Genre;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.ui.Tab;
import com.soldavo.android.ui.fragment.FragmentFactory;
import com.soldavo.android.ui.fragment.FragmentHost;
import com.soldavo.android.ui.widget.BoldTextView;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.util.ActivityUtilKt;

import java.util.ArrayList;
import java.util.List;

public final class GenresTab implements WSAsyncTask.CallbackHandler<List<Object>>, Tab {

    private final Activity activity;
    private final FragmentHost fragmentHost;
    private final Long kindId;

    private RecyclerView recyclerView;

    public GenresTab(Activity activity, FragmentHost fragmentHost, Long kindId) {
        this.activity = activity;
        this.fragmentHost = fragmentHost;
        this.kindId = kindId;
    }

    @Override
    public String getTabTitle() {
        return activity.getString(R.string.genres);
    }

    @Override
    public String getTabContentDescription() {
        return getTabTitle();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The list is built in code, not from a layout; onSuccess attaches the adapter later.
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        return recyclerView;
    }

    @Override
    public void onVisible() {
        // Every show starts a new fetch, since onHidden drops the adapter.
        FetchGenresTask task = new FetchGenresTask(this, kindId);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onHidden() {
        // Releases the bound rows while the tab is hidden.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDestroyed() {
        // Once the list is gone, onSuccess from a fetch that finishes late sets no adapter.
        recyclerView = null;
    }

    @Override
    public void onActivityPaused() {
        // no-op
    }

    @Override
    public void onActivityResumed() {
        // no-op
    }

    @Override
    public void onSuccess(List<Object> categories) {
        // An empty list counts as a failure too. This happens when the top and all sections both
        // come back empty.
        if (categories == null || categories.size() == 0) {
            onFailure(null);
            return;
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(new CategoryAdapter(activity, fragmentHost, categories));
        }
    }

    @Override
    public void onFailure(String message) {
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(activity, R.string.error_general, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(activity);
    }

    @Override
    public void onAppVersionError(String url) {
        ActivityUtilKt.handleAppVersionError(activity, url);
    }

    private static final class CategoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * The holder keeps its listener so that onBindViewHolder can point it at each new entry
         * when the row is recycled.
         */
        private final TextView textView;
        private final OnCategoryClickedListener listener;

        public CategoryViewHolder(TextView view, OnCategoryClickedListener listener) {
            super(view);

            this.textView = view;
            this.listener = listener;
        }
    }

    private static final class OnCategoryClickedListener implements View.OnClickListener {

        private final FragmentHost host;

        /**
         * After either setGenre call, at most one of collection and genre is non-null, so onClick
         * opens a single target.
         */
        private Collection collection;
        private Genre genre;

        public OnCategoryClickedListener(FragmentHost host) {
            this.host = host;
        }

        public void setGenre(Collection collection) {
            this.collection = collection;
            this.genre = null;
        }

        public void setGenre(Genre genre) {
            this.collection = null;
            this.genre = genre;
        }

        @Override
        public void onClick(View v) {
            if (collection != null) {
                host.addFragment(FragmentFactory.newBrowseCollectionFragment(collection));
            } else if (genre != null) {
                // Parent genres open a list of their sub-genres; onBindViewHolder marks these rows
                // with a chevron.
                if (genre.parent) {
                    host.addFragment(FragmentFactory.newBrowseSubGenresFragment(genre));
                } else {
                    host.addFragment(FragmentFactory.newBrowseGenreFragment(genre));
                }
            }
        }
    }

    private static final class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        private final Context context;
        private final FragmentHost fragmentHost;
        private final List<Object> categories;
        private final Drawable rightChevron;

        public CategoryAdapter(Context context, FragmentHost fragmentHost, List<Object> categories) {
            this.context = context;
            this.fragmentHost = fragmentHost;
            this.categories = categories;
            this.rightChevron = context.getResources().getDrawable(R.drawable.chevron_right);
        }

        @Override
        public int getItemViewType(int position) {
            Object o = categories.get(position);

            // Strings are the section headings, type 0; every other entry uses type 1.
            if (o instanceof String) {
                return 0;
            }

            return 1;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A listener is created for each holder. Heading views never get it attached, so
            // tapping a heading does nothing.
            OnCategoryClickedListener listener = new OnCategoryClickedListener(fragmentHost);

            TextView textView;
            if (viewType == 0) {
                textView = new BoldTextView(context);
                textView.setTextColor(context.getResources().getColor(R.color.text_gray_4));
                // Padding values are raw pixels, so headings get more vertical space than the
                // rows.
                textView.setPadding(50, 50, 50, 50);
            } else {
                textView = new RegularTextView(context);
                textView.setTextColor(context.getResources().getColor(R.color.text_gray_1));
                textView.setClickable(true);
                textView.setOnClickListener(listener);
                textView.setPadding(50, 25, 50, 25);
            }

            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new CategoryViewHolder(textView, listener);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            Object o = categories.get(position);

            if (o instanceof Collection) {
                Collection collection = (Collection) o;

                holder.textView.setText(collection.label);
                // Rows are recycled, so the chevron is cleared explicitly; otherwise a row that
                // last showed a parent genre would keep it.
                holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                holder.listener.setGenre(collection);
            } else if (o instanceof Genre) {
                Genre genre = (Genre) o;

                holder.textView.setText(genre.label);
                if (genre.parent) {
                    holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightChevron, null);
                } else {
                    holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }
                holder.listener.setGenre(genre);
            } else if (o instanceof String) {
                // Headings only get their text; their listener is never attached, so it is not
                // retargeted.
                holder.textView.setText((String) o);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

    }

    private static final class FetchGenresTask extends WSAsyncTask<List<Object>> {

        private final Long kindId;

        public FetchGenresTask(CallbackHandler<List<Object>> callbackHandler, Long kindId) {
            super(callbackHandler);

            this.kindId = kindId;
        }

        @Override
        protected ServerResponse<List<Object>> execute() {
            // Stays null unless the request returns status 200 with data.
            ServerResponse<List<Object>> serverResponse = null;

            Context context = service.getContext();
            ServerResponse<Categories> response = service.getGraphQlWsManager().getCategoriesForKind(kindId);
            if (response != null && response.getStatusCode() == 200 && response.getData() != null) {
                List<Object> objects = new ArrayList<>();
                Categories categories = response.getData();

                // For example, top [A, B] and all [C] give [top heading, A, B, all heading, C], so
                // positions 0 and 3 are headings. A null or empty section is left out along with
                // its heading.
                if (categories.getTop() != null && categories.getTop().size() > 0) {
                    objects.add(context.getString(R.string.title_top_genres));
                    objects.addAll(appendKindId(categories.getTop()));
                }

                if (categories.getAll() != null && categories.getAll().size() > 0) {
                    objects.add(context.getString(R.string.title_all_genres));
                    objects.addAll(appendKindId(categories.getAll()));
                }

                // The result is wrapped in a new response with status 200, so the callback gets
                // the flattened list and not the raw Categories.
                serverResponse = new ServerResponse<>(200);
                serverResponse.setData(objects);
            }

            return serverResponse;
        }

        private List<Object> appendKindId(List<Object> objects) {
            // Sets kindId on each Genre or Collection in place and leaves other entries unchanged;
            // it returns the same list that it was given.
            for (Object object : objects) {
                if (object instanceof Genre) {
                    ((Genre) object).kindId = kindId;
                } else if (object instanceof Collection) {
                    ((Collection) object).kindId = kindId;
                }
            }

            return objects;
        }
    }

}
