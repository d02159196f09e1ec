/*
 * Builds a full-screen ebook navigation panel with two pager pages, a table of contents and a
 * bookmark list, both read from the ReflowableView passed in. The constructor inflates the frame
 * and creates the two tabs. It hands them to a PagerAdapter that asks each tab to build its page
 * view when the pager needs it, and the TabLayout mirrors the pager and logs each tab selection.
 * Row clicks pass the chosen chapter or bookmark to the activity's presenter through
 * NavigationListener. They then remove the panel from the window's decor view, which is also what
 * the close button does.
 */
package com.soldavo.android.ui.ebook;

import android.content.Context;
import android.graphics.Color;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.ebook.Chapter;
import com.soldavo.android.bean.ebook.Location;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui.activity.EbookReaderActivity;
import com.soldavo.android.ui.widget.RegularTextView;

import java.util.List;

/**
 * The panel must be created with an EbookReaderActivity as its context and added directly to that
 * activity's decor view, because every close path removes it from there.
 */
public class EbookNavigationView extends RelativeLayout {

    private final ReflowableView ebookReaderView;
    private final Tab[] tabs;
    /**
     * Set false in the constructor and then toggled by onAttachedToWindow and
     * onDetachedFromWindow, so isAttached reports whether the panel currently sits in a window.
     */
    private boolean attached;

    public EbookNavigationView(Context context, ReflowableView ebookReaderView) {
        super(context);

        inflate(context, R.layout.ebook_navigation_background, this);

        // Being clickable makes the panel consume touches on its background, so they do not reach
        // the reader views beneath it.
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.ebook_navigation_background));

        // This cast throws ClassCastException unless the context is an EbookReaderActivity; the
        // close listener below needs that activity's window.
        EbookReaderActivity activity = (EbookReaderActivity) context;

        this.ebookReaderView = ebookReaderView;

        // Order matters: index 0 is the contents page and index 1 the bookmarks page, which
        // onBookmarksUpdated reads by position; the same order sets both the pager page order and
        // the tab order.
        tabs = new Tab[]{new TOCTab(activity, this, ebookReaderView), new BookmarksTab(activity, this, ebookReaderView)};

        ViewPager viewPager = (ViewPager) findViewById(R.id.ebook_navigation_view_pager);
        viewPager.setAdapter(new NavigationPagerAdapter(context, tabs));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_ebook_navigation);
        // setupWithViewPager creates one tab per adapter page, labelled by getPageTitle, so the
        // tab texts come from each Tab's getTabTitle.
        tabLayout.setupWithViewPager(viewPager);

        // This listener only logs an analytics event; switching pages on tab taps is handled by
        // the link that setupWithViewPager installs.
        tabLayout.addOnTabSelectedListener(new EbookNavigationView.TabSelectedListener(ebookReaderView));

        findViewById(R.id.ebook_navigation_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the panel from the decor view detaches it from the window, which runs
                // onDetachedFromWindow and clears the attached flag.
                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                rootView.removeView(EbookNavigationView.this);
            }
        });

        attached = false;
    }

    /**
     * Precondition: the bookmarks page must already have been created by the pager, since
     * noBookmarksMessage and recyclerView are set only in BookmarksTab.createView and are null
     * before then.
     */
    public final void onBookmarksUpdated() {
        // only refresh bookmarks
        BookmarksTab tab = (BookmarksTab) tabs[1];

        // save the latest list of bookmarks
        tab.bookmarks = ebookReaderView.getBookmarks();

        // An empty list switches to the instructions message. Otherwise the list is refreshed and
        // then made visible again, which covers the case where it was hidden after the last
        // bookmark was deleted.
        if (tab.bookmarks.size() == 0) {
            tab.noBookmarksMessage.setVisibility(View.VISIBLE);
            tab.recyclerView.setVisibility(View.GONE);
        } else {
            tab.noBookmarksMessage.setVisibility(View.GONE);
            tab.recyclerView.getAdapter().notifyDataSetChanged();
            tab.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        attached = false;
    }

    public final boolean isAttached() {
        return attached;
    }

    /**
     * This is implemented by the activity's presenter; AbstractTab looks it up once, and every row
     * click is routed through it.
     */
    public interface NavigationListener {

        void onChapterSelected(Chapter chapter);

        void onBookmarkSelected(Location bookmark);

        void onBookmarkDeleted(Location bookmark);

    }

    /**
     * Logs which tab was picked; reselecting or leaving a tab does nothing.
     */
    private final class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        private ReflowableView reflowableView;

        TabSelectedListener(ReflowableView reflowableView) {
            this.reflowableView = reflowableView;
        }

        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            // Any Throwable raised while building or sending the event, such as one from null tab
            // text or title content, is swallowed so that logging cannot break tab switching.
            try {
                FrameworkServiceFactory.getInstance()
                        .logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(String.format("%s Selected", tab.getText().toString()))
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent()
                        );
            } catch (Throwable ignore) {}
        }

        @Override
        public void onTabReselected(final TabLayout.Tab tab) {}

        @Override
        public void onTabUnselected(final TabLayout.Tab tab) {}

    }

    /**
     * Each page's view also serves as its page key: instantiateItem returns the view it created,
     * and isViewFromObject matches by identity.
     */
    private static final class NavigationPagerAdapter extends PagerAdapter {

        private final Tab[] tabs;
        private final LayoutInflater inflater;

        public NavigationPagerAdapter(Context context, Tab[] tabs) {
            this.tabs = tabs;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return tabs.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return tabs[position].getTabTitle();
        }

        /**
         * Calls createView every time the pager instantiates this position, so a page that was
         * destroyed and later rebuilt gets new views. For the bookmarks page this also moves the
         * tab's view fields to point at the newest ones.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = tabs[position].createView();
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * A page supplies a title for the tab strip and builds its own page view on request.
     */
    private interface Tab {

        String getTabTitle();

        View createView();

    }

    /**
     * The chapter list is fetched once in the constructor and kept for the adapter to read by
     * position.
     */
    private static final class TOCTab extends AbstractTab {

        private final List<Chapter> chapters;

        public TOCTab(EbookReaderActivity activity, View parent, ReflowableView reflowableView) {
            super(activity, parent, reflowableView);

            chapters = reflowableView.getChapters();
        }

        @Override
        public final String getTabTitle() {
            return context.getString(R.string.ebook_contents);
        }

        @Override
        public final View createView() {

            LinearLayout.LayoutParams params;

            // calculate our scaled size values, where 160dpi = 1
            int density = (int) context.getResources().getDisplayMetrics().density;

            // init our UI components
            LinearLayout contentsContainer = new LinearLayout(context);
            RecyclerView recyclerView = new RecyclerView(context);

            // set up our contents container
            contentsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentsContainer.setOrientation(LinearLayout.VERTICAL);

            // set up our recycler view
            params = new LinearLayout.LayoutParams(350 * density, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            recyclerView.setLayoutParams(params);
            recyclerView.setPadding(0, 20 * density, 0, 20 * density);
            // setHasFixedSize lets RecyclerView skip re-measuring itself when items change. That
            // holds here because its size comes from its layout params, not from its rows.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new ChapterAdapter(density));

            contentsContainer.addView(recyclerView);

            return contentsContainer;
        }

        /**
         * The adapter is a raw RecyclerView.Adapter, so holders are cast back to ChapterViewHolder
         * when bound; every row shares one view type.
         */
        private final class ChapterAdapter extends RecyclerView.Adapter {

            private final int density;

            public ChapterAdapter(int density) {
                this.density = density;
            }

            @Override
            public final int getItemCount() {
                // The row count follows the chapters list; an empty list gives an empty page with
                // no message.
                return chapters.size();
            }

            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row view gets its own listener. Binding then sets that listener's chapter,
                // so a recycled row opens the chapter it currently shows.
                OnChapterClickedListener listener = new OnChapterClickedListener();

                RegularTextView label = new RegularTextView(context);
                label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                label.setClickable(true);
                label.setOnClickListener(listener);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                label.setTextColor(Color.WHITE);
                label.setPadding(25 * density, 10 * density, 25 * density, 10 * density);

                return new ChapterViewHolder(label, listener);
            }

            @Override
            public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                ChapterViewHolder holder = (ChapterViewHolder) viewHolder;
                Chapter chapter = chapters.get(position);

                holder.label.setText(chapter.getTitle());
                holder.listener.chapter = chapter;
            }

        }

        /**
         * Holds the chapter of the row it is attached to; the chapter is set in onBindViewHolder
         * and is null until the first bind.
         */
        private final class OnChapterClickedListener implements View.OnClickListener {

            /**
             * The chapter associated with this listener
             */
            private Chapter chapter;

            @Override
            public final void onClick(View v) {
                // Reports the chapter first, then closes the panel by removing the outer
                // navigation view from the decor view. The analytics event comes last and its
                // failures are swallowed, so it cannot undo either step.
                navigationListener.onChapterSelected(chapter);
                parentContainer.removeView(parent);

                try {
                    FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                                    .withCategory("Player")
                                    .withAction("Ebook Controls")
                                    .withLabel("Chapter Selected")
                                    .withContentId(reflowableView.getTitleContent().getId())
                                    .withKindId(reflowableView.getTitleContent().getKindId())
                                    .buildEvent()
                    );
                } catch (Throwable ignore) {}
            }

        }

        private static final class ChapterViewHolder extends RecyclerView.ViewHolder {

            /**
             * The chapter label
             */
            private final TextView label;

            /**
             * The chapter listener
             */
            private final OnChapterClickedListener listener;

            public ChapterViewHolder(TextView label, OnChapterClickedListener listener) {
                super(label);

                this.label = label;
                this.listener = listener;
            }

        }

    }

    /**
     * Unlike TOCTab, this tab keeps references to its page views, so onBookmarksUpdated and the
     * delete listener can switch between the list and the instructions message.
     */
    private static final class BookmarksTab extends AbstractTab {

        private List<Location> bookmarks;
        private TextView noBookmarksMessage;
        private RecyclerView recyclerView;

        public BookmarksTab(EbookReaderActivity activity, View parent, ReflowableView reflowableView) {
            super(activity, parent, reflowableView);

            // This is the initial list; onBookmarksUpdated later replaces the field with a fresh
            // getBookmarks result.
            bookmarks = reflowableView.getBookmarks();
        }

        @Override
        public final String getTabTitle() {
            return context.getString(R.string.ebook_bookmarks);
        }

        @Override
        public final View createView() {

            LinearLayout.LayoutParams params;

            // calculate our scaled size values, where 160dpi = 1
            int density = (int) context.getResources().getDisplayMetrics().density;

            // init our UI components
            LinearLayout contentsContainer = new LinearLayout(context);

            // set up our contents container
            contentsContainer.setOrientation(LinearLayout.VERTICAL);
            contentsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // set up our recycler view
            params = new LinearLayout.LayoutParams(350 * density, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            // Stored in a field rather than a local so it can be refreshed or hidden later;
            // recreating the page overwrites it.
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(params);
            recyclerView.setPadding(0, 20 * density, 0, 20 * density);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new BookmarkAdapter());

            contentsContainer.addView(recyclerView);

            // set up our "no bookmarks" instructions
            noBookmarksMessage = new RegularTextView(context);
            noBookmarksMessage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            noBookmarksMessage.setPadding(0, 20 * density, 0, 0);
            noBookmarksMessage.setGravity(Gravity.CENTER_HORIZONTAL);
            noBookmarksMessage.setTextColor(Color.WHITE);
            noBookmarksMessage.setText(R.string.ebook_bookmarks_panel_instructions);

            contentsContainer.addView(noBookmarksMessage);

            // depending on whether or not the user has any bookmarks saved, show content
            // or a message telling them how to bookmark content
            if (bookmarks.size() == 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                noBookmarksMessage.setVisibility(View.GONE);
            }

            return contentsContainer;
        }

        /**
         * Pixel sizes are computed once per adapter from the same truncated density; for example,
         * density 3 gives 24, 30, 75 and 120 px.
         */
        private final class BookmarkAdapter extends RecyclerView.Adapter {

            private final int eightDP;
            private final int tenDP;
            private final int twentyFiveDP;
            private final int fortyDP;
            private final String removeBookmarkContentDescription;

            public BookmarkAdapter() {
                int density = (int) context.getResources().getDisplayMetrics().density;

                eightDP = density * 8;
                tenDP = density * 10;
                twentyFiveDP = density * 25;
                fortyDP = density * 40;

                removeBookmarkContentDescription = context.getString(R.string.ebook_bookmark_remove_button_desc);
            }

            @Override
            public final int getItemCount() {
                // Reads the bookmarks field on every call, so replacing that reference and calling
                // notifyDataSetChanged is enough to show a new list.
                return bookmarks.size();
            }

            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create our listeners
                OnBookmarkClickedListener clickListener = new OnBookmarkClickedListener();
                OnDeleteBookmarkClickedListener deleteListener = new OnDeleteBookmarkClickedListener();

                // create our layouts
                LinearLayout root = new LinearLayout(context);
                LinearLayout textContainer = new LinearLayout(context);

                // set up out root layout
                root.setOrientation(LinearLayout.HORIZONTAL);
                root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                root.setGravity(Gravity.CENTER_VERTICAL);
                // A tap anywhere on the row opens the bookmark, except on the delete button, which
                // has its own click listener and takes its own taps.
                root.setClickable(true);
                root.setOnClickListener(clickListener);

                // set up out text-container
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;

                textContainer.setOrientation(LinearLayout.VERTICAL);
                textContainer.setLayoutParams(params);

                root.addView(textContainer);

                // set up our bookmark label
                RegularTextView label = new RegularTextView(context);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                label.setTextColor(Color.WHITE);
                // The label and sub-label share the 25-unit left inset and split the vertical
                // padding between them, so together they read as one block.
                label.setPadding(twentyFiveDP, tenDP, tenDP, 0);

                textContainer.addView(label);

                // set up our sub-label
                RegularTextView subLabel = new RegularTextView(context);
                subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                subLabel.setTextColor(context.getResources().getColor(R.color.text_gray));
                subLabel.setPadding(twentyFiveDP, 0, tenDP, tenDP);

                textContainer.addView(subLabel);

                // set up our "remove bookmark" button
                ImageView deleteButton = new ImageView(context);
                deleteButton.setLayoutParams(new LinearLayout.LayoutParams(fortyDP, fortyDP));
                deleteButton.setPadding(eightDP, eightDP, eightDP, eightDP);
                deleteButton.setImageResource(R.drawable.ic_remove);
                deleteButton.setClickable(true);
                deleteButton.setOnClickListener(deleteListener);
                deleteButton.setContentDescription(removeBookmarkContentDescription);

                root.addView(deleteButton);

                return new BookmarkViewHolder(root, label, subLabel, clickListener, deleteListener);
            }

            @Override
            public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                BookmarkViewHolder holder = (BookmarkViewHolder) viewHolder;
                Location bookmark = bookmarks.get(position);

                holder.label.setText(bookmark.getLocationLabel());
                holder.subLabel.setText(bookmark.getLabel());

                // Both listeners are rebound on every bind, so a recycled row acts on the bookmark
                // it now displays.
                holder.bookmarkClickedListener.bookmark = bookmark;
                holder.deleteBookmarkClickedListener.bookmark = bookmark;
            }

        }

        /**
         * Holds the bookmark of its row, set on bind; a click reports that bookmark, then closes
         * the panel.
         */
        private final class OnBookmarkClickedListener implements View.OnClickListener {

            /**
             * The bookmark associated with this listener
             */
            private Location bookmark;

            @Override
            public final void onClick(View v) {
                navigationListener.onBookmarkSelected(bookmark);
                parentContainer.removeView(parent);

                try {
                    FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                                    .withCategory("Player")
                                    .withAction("Ebook Controls")
                                    .withLabel("Bookmark Selected")
                                    .withContentId(reflowableView.getTitleContent().getId())
                                    .withKindId(reflowableView.getTitleContent().getKindId())
                                    .buildEvent()
                    );
                } catch (Throwable ignore) {}
            }

        }

        /**
         * Deletes through the presenter and then updates visibility from the tab's bookmarks
         * field.
         */
        private final class OnDeleteBookmarkClickedListener implements View.OnClickListener {

            /**
             * The bookmark associated with this listener
             */
            private Location bookmark;

            @Override
            public final void onClick(View v) {
                navigationListener.onBookmarkDeleted(bookmark);

                // The check reads whatever list the bookmarks field holds at this moment. If it is
                // empty, the list is hidden and the instructions are shown; otherwise the adapter
                // re-reads the list.
                if (bookmarks.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noBookmarksMessage.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                try {
                    FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                                    .withCategory("Player")
                                    .withAction("Ebook Controls")
                                    .withLabel("Remove Bookmark Tapped")
                                    .withContentId(reflowableView.getTitleContent().getId())
                                    .withKindId(reflowableView.getTitleContent().getKindId())
                                    .buildEvent()
                    );
                } catch (Throwable ignore) {}
            }

        }

        /**
         * Keeps the row's text views and both listeners so that binding needs no view lookups.
         */
        private static final class BookmarkViewHolder extends RecyclerView.ViewHolder {

            /**
             * The label
             */
            private final TextView label;

            /**
             * The sub-label
             */
            private final TextView subLabel;

            /**
             * The bookmark listener
             */
            private final OnBookmarkClickedListener bookmarkClickedListener;

            /**
             * The delete bookmark listener
             */
            private final OnDeleteBookmarkClickedListener deleteBookmarkClickedListener;

            public BookmarkViewHolder(View view, TextView label, TextView subLabel,
                OnBookmarkClickedListener bookmarkClickedListener,
                OnDeleteBookmarkClickedListener deleteBookmarkClickedListener) {
                super(view);

                // save our components
                this.label = label;
                this.subLabel = subLabel;
                this.bookmarkClickedListener = bookmarkClickedListener;
                this.deleteBookmarkClickedListener = deleteBookmarkClickedListener;
            }

        }

    }

    /**
     * Holds state shared by both tabs, resolved once from the activity when the tab is
     * constructed.
     */
    private static abstract class AbstractTab implements Tab {

        protected final Context context;
        protected final View parent;
        protected final ReflowableView reflowableView;
        protected final ViewGroup parentContainer;
        protected final NavigationListener navigationListener;

        /**
         * The context must be an EbookReaderActivity whose getPresenter result implements
         * NavigationListener, or the casts throw ClassCastException. parent is the navigation
         * panel that row clicks remove from parentContainer.
         */
        public AbstractTab(Context context, View parent, ReflowableView reflowableView) {
            this.context = context;
            this.parent = parent;
            this.reflowableView = reflowableView;

            EbookReaderActivity activity = (EbookReaderActivity) context;
            parentContainer = (ViewGroup) activity.getWindow().getDecorView();
            navigationListener = (NavigationListener) activity.getPresenter();
        }

    }

}
