/*
 * Full-window search panel for the open ebook, added to the reader activity's decor view. A query
 * comes from the keyboard's search action or from search(String) and goes to doSearch. doSearch
 * starts a background SearchTask that decrypts each spine chapter's text file and keeps the
 * chapters containing the query. onResult passes those chapters to the reader's search.
 * onSearchResults appends Location hits to the list, and tapping a hit navigates there and removes
 * the panel. The shared query field ties these steps together: task results and hit batches for
 * any other query are dropped.
 */
package com.soldavo.android.ui.ebook;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import com.google.android.material.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.ebook.Chapter;
import com.soldavo.android.bean.ebook.Location;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui.CallbackHandler;
import com.soldavo.android.ui.activity.EbookReaderActivity;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.util.AESCryptoUtil;
import com.soldavo.android.util.DRMUtilsKt;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("unchecked")
public class EbookSearchView extends FrameLayout implements CallbackHandler {

    private final Context context;
    private final ReflowableView ebookReaderView;
    private final EditText searchView;
    private final EbookNavigationView.NavigationListener navigationListener;
    private InputMethodManager inputMethodManager;
    private final ViewGroup container;
    private final RecyclerView recyclerView;
    private final SearchResultsAdapter adapter;
    private final Content content;
    private final View progressBar;
    private final View noResultsMessage;
    private final FrameworkService frameworkService;
    /**
     * Current search text. The editor action, search() and the text watcher write it, and the
     * clear drawable and close button null it. SearchTask.onPostExecute and onSearchResults
     * compare against it to drop results that belong to an older query.
     */
    private String query;

    public EbookSearchView(Context context) {
        super(context);

        inflate(context, 2131558511, this);

        // A clickable root consumes touches, so taps on the panel do not fall through to the
        // reader page underneath.
        setClickable(true);

        setBackgroundColor(getResources().getColor(2131099789));

        this.context = context;

        frameworkService = FrameworkServiceFactory.getInstance();

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The context must be an EbookReaderActivity whose presenter implements both
        // ReflowableView and EbookNavigationView.NavigationListener; otherwise these casts throw
        // ClassCastException.
        EbookReaderActivity activity = (EbookReaderActivity) context;
        ebookReaderView = (ReflowableView) activity.getPresenter();
        navigationListener = (EbookNavigationView.NavigationListener) activity.getPresenter();
        container = (ViewGroup) activity.getWindow().getDecorView();

        content = ebookReaderView.getTitleContent();

        searchView = (EditText) findViewById(2131362624);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchView.getText().toString().trim();
                    // Blank or whitespace-only input starts nothing. Returning false leaves the
                    // action unconsumed, so the editor's default handling still runs.
                    if (!TextUtils.isEmpty(query)) {
                        EbookSearchView.this.query = query;
                        doSearch();
                        ebookReaderView.hideSystemUI();
                    }
                }
                return false;
            }
        });
        // tapping the clear drawable at the right end of the field resets the search
        searchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand compound drawable. Unlike the close button, this reset
                // leaves the reader's search state alone and keeps the panel open. Returning false
                // lets the EditText still process the touch.
                if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (searchView.getRight() - searchView.getCompoundDrawables()[2].getBounds().width())) {
                    query = null;
                    searchView.setText("");
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText calls made by this class. It keeps query
                // equal to the raw, untrimmed field text, so a task started before the user kept
                // typing is discarded when it finishes.
                query = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        progressBar = findViewById(2131362565);
        noResultsMessage = findViewById(2131362634);

        adapter = new SearchResultsAdapter();

        recyclerView = (RecyclerView) findViewById(2131362637);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        final View button = findViewById(2131361953);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ebookReaderView.clearSearch();
                query = null;
                searchView.setText("");
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                try {
                    // A keyboard failure is swallowed so the panel is still removed below;
                    // onDetachedFromWindow then resets attached.
                    inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                } catch (Exception ignored) {
                }
                ebookReaderView.hideSystemUI();
                container.removeView(EbookSearchView.this);
            }
        });

        attached = false;
    }

    /**
     * Tracks window attachment so MenuBar.isMenuAttached and onBackPressed can tell whether the
     * panel is showing.
     */
    private boolean attached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attached = true;

        // Runs on each attach, so reopening the reused panel focuses the field and asks for the
        // keyboard again. A failure there does not stop the attach.
        searchView.requestFocus();
        try {
            inputMethodManager.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        attached = false;
    }

    /**
     * Takes a batch of hits for a query, compared case-insensitively with the current query. The
     * batch is ignored when the current query is empty or different. Batches append, so several
     * calls for one query accumulate. An empty batch shows the no-results message only while the
     * list is still empty, so a late empty batch leaves earlier hits on screen.
     */
    public final void onSearchResults(String query, List<Location> results) {
        if (!TextUtils.isEmpty(this.query) && this.query.equalsIgnoreCase(query)) {
            if (results == null || results.size() == 0) {
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    noResultsMessage.setVisibility(View.VISIBLE);
                }
                return;
            }
            adapter.addItems(results);
            // The first non-empty batch swaps the spinner for the list, and later batches only
            // notify the adapter.
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                noResultsMessage.setVisibility(View.GONE);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public final boolean isAttached() {
        return attached;
    }

    /**
     * query must be non-null, because trim() throws otherwise. Unlike the editor path, an empty
     * trimmed query still starts a search. setText here also passes through the text watcher.
     */
    public final void search(String query) {
        this.query = query.trim();
        searchView.setText(this.query);
        doSearch();
    }

    /**
     * Puts the UI in its loading state and drops the old hits before the task starts, so earlier
     * results never mix with the new query. Tasks run on the shared pool and several can overlap;
     * only the one whose query still matches delivers.
     */
    private void doSearch() {
        recyclerView.setVisibility(View.GONE);
        noResultsMessage.setVisibility(View.GONE);
        adapter.clearItems();
        progressBar.setVisibility(View.VISIBLE);

        new SearchTask(content, ebookReaderView.getSpine(), query, EbookSearchView.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        frameworkService.logEvent("Ebook", "Search", "");
    }

    /**
     * SearchTask calls this on the main thread. A non-empty chapter list goes to the reader with
     * the current query. A null or empty list shows the no-results state at once, without waiting
     * for any hit batches.
     */
    @Override
    public final void onResult(Object object) {
        List<Chapter> chapters = (List<Chapter>) object;
        if (chapters != null && chapters.size() != 0) {
            ebookReaderView.search(query, chapters);
        } else {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noResultsMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds its handler through a SoftReference, so a pending task alone does not keep the panel
     * reachable. If the reference is cleared, the results are dropped.
     */
    private static final class SearchTask extends AsyncTask {

        private final SoftReference<CallbackHandler> softReference;
        private final List<Chapter> spine;
        private final Content content;
        private final String query;

        /**
         * Both are set once at the start of loadMatchingChapters and then reused by every
         * containsString call.
         */
        private AESCryptoUtil aesCryptoUtil;
        private byte[] decryptionKey;

        private SearchTask(Content content, List<Chapter> spine, String text, CallbackHandler callbackHandler) {
            this.spine = spine;
            this.content = content;
            this.query = text;
            this.softReference = new SoftReference<>(callbackHandler);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMatchingChapters();
        }

        @Override
        protected void onPostExecute(Object object) {
            List<Chapter> result = (List<Chapter>) object;
            CallbackHandler callbackHandler = softReference.get();
            if (callbackHandler != null) {
                // Exact, case-sensitive comparison with the panel's live query. Any edit made
                // after the task started discards this result.
                if (callbackHandler instanceof EbookSearchView && !query.equals(((EbookSearchView) callbackHandler).query)) {
                    return;
                }
                callbackHandler.onResult(result);
            }
        }

        /**
         * Builds the chapter-file key once per task. It reads "<mediaKey>.key" from the title's
         * download location, Base64-decodes it, then decrypts it with the key from
         * DRMUtilsKt.getDrmDecrypterForContent. Any failure, such as a missing key file, ends the
         * scan and returns the chapters matched so far, possibly none.
         */
        private List<Chapter> loadMatchingChapters() {
            List<Chapter> chapters = new ArrayList<>();

            try {
                FrameworkService frameworkService = FrameworkServiceFactory.getInstance();

                String mediaKey = content.mediaKey;
                String chapterLocation = frameworkService.getDownloadSqlManager().getDownloadLocation(content.getId());

                File keyFile = new File(chapterLocation, mediaKey + ".key");

                byte[] key = DRMUtilsKt.getDrmDecrypterForContent(content);

                FileInputStream keyInputStream = new FileInputStream(keyFile);
                byte[] bytes;
                try {
                    bytes = IOUtils.toByteArray(keyInputStream);
                } finally {
                    IOUtils.closeQuietly(keyInputStream);
                }
                byte[] decoded = Base64.decode(bytes, Base64.DEFAULT);

                aesCryptoUtil = new AESCryptoUtil();

                // get decryption key so we don't have to get it for every search
                decryptionKey = aesCryptoUtil.decrypt(decoded, key);

                File chapterFile;

                // loop through every chapter file to search the text
                for (Chapter chapter : spine) {
                    String s = chapter.getUrl();
                    // The URL's extension is swapped for "txt" and the result is appended to the
                    // location with no separator added. For example, "Text/ch01.xhtml" becomes
                    // location + "Text/ch01.txt". A URL with no dot gives location + "txt".
                    chapterFile = new File(chapterLocation + s.substring(0, s.lastIndexOf(".") + 1) + "txt");
                    if (chapterFile.exists() && containsString(chapterFile, query)) {
                        chapters.add(chapter);
                    }
                }
            } catch (Throwable ignored) {

            }

            return chapters;
        }

        /**
         * Decrypts the whole chapter file and decodes it with the platform default charset. It
         * then runs a literal, case-insensitive find: Pattern.quote makes "a.b" match only "a.b",
         * not "axb". Any read or decrypt failure returns false, so that chapter counts as no
         * match.
         */
        private boolean containsString(File chapterFile, String query) {
            boolean result = false;
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(chapterFile);
                byte[] contentBytes = aesCryptoUtil.decrypt(IOUtils.toByteArray(inputStream),
                        new SecretKeySpec(decryptionKey, "AES"),
                        content.mediaKey);
                String text = new String(contentBytes);
                result = Pattern.compile("(?i)" + Pattern.quote(query)).matcher(text).find();
            } catch (Throwable ignored) {
            } finally {
                IOUtils.closeQuietly(inputStream);
            }

            return result;
        }
    }

    private final class SearchResultsAdapter extends RecyclerView.Adapter {

        private final int density;
        private final int materialGrey600;

        private List<Location> items;

        public SearchResultsAdapter() {
            // Density is truncated to an int. For example, 2.625 becomes 2, giving 50 px of
            // horizontal row padding.
            density = (int) context.getResources().getDisplayMetrics().density;
            materialGrey600 = context.getResources().getColor(R.color.material_grey_600);

            items = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row gets its own listener, stored in its holder. onBindViewHolder rewrites the
            // listener's location, so a recycled row always navigates to the hit it currently
            // shows.
            InternalOnSearchResultClickedListener clickListener = new InternalOnSearchResultClickedListener();

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setPadding(25 * density, 10 * density, 25 * density, 10 * density);
            container.setClickable(true);
            container.setOnClickListener(clickListener);

            SemiboldTextView label = new SemiboldTextView(context);
            label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            label.setTextColor(Color.WHITE);
            label.setMaxLines(3);
            container.addView(label);

            RegularTextView page = new RegularTextView(context);
            page.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            page.setTextColor(materialGrey600);
            container.addView(page);

            return new SearchResultViewHolder(container, label, page, clickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;

            Location item = items.get(position);

            viewHolder.label.setText(item.getLabel());
            viewHolder.page.setText(item.getLocationLabel());
            // Points this row's listener at the hit it now displays.
            viewHolder.internalOnSearchResultClickedListener.location = item;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Only appends. Callers decide when to notify: onSearchResults notifies on later batches,
         * and doSearch clears the list first.
         */
        public void addItems(List<Location> items) {
            this.items.addAll(items);
        }

        public void clearItems() {
            items.clear();
        }
    }

    private static final class SearchResultViewHolder extends RecyclerView.ViewHolder {

        private final InternalOnSearchResultClickedListener internalOnSearchResultClickedListener;
        private final SemiboldTextView label;
        private final RegularTextView page;

        public SearchResultViewHolder(View itemView, SemiboldTextView label, RegularTextView page, InternalOnSearchResultClickedListener listener) {
            super(itemView);
            this.label = label;
            this.page = page;
            this.internalOnSearchResultClickedListener = listener;
        }
    }

    private final class InternalOnSearchResultClickedListener implements OnClickListener {
        private Location location;

        @Override
        public void onClick(View v) {
            // Navigates to the hit, hides the keyboard and removes the panel. The query and hits
            // stay in place, so MenuBar's reused instance shows them again when reopened.
            navigationListener.onBookmarkSelected(location);
            try {
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            } catch (Exception ignored) {
            }
            ebookReaderView.hideSystemUI();
            container.removeView(EbookSearchView.this);
        }
    }

}
