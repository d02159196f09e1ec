/*
 * Opens a borrowed ebook. On resume it fetches the title and content if they are not yet known,
 * then checks the download state. Depending on that state it queues a download (asking for storage
 * permission first), shows a progress screen while the download runs, or starts a local
 * EbookServer. When the server reports start-up, LoadEbookTask parses the book and onResult picks
 * a reflowable or fixed-layout presenter. Menu, key, back and lifecycle events are then forwarded
 * to that presenter. onPause stops the server and the status runnable, so every resume rebuilds
 * them while keeping the presenter. A post-reading suggestions overlay can be added over the
 * content view.
 */
package com.soldavo.android.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavo.android.R;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.TitleAndContent;
import com.soldavo.android.bean.ebook.Ebook;
import com.soldavo.android.bean.ebook.EbookType;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.dao.PermissionsCompatDao;
import com.soldavo.android.download.Constants;
import com.soldavo.android.download.DownloadStatus;
import com.soldavo.android.download.QueueDownloadService;
import com.soldavo.android.download.StorageUtil;
import com.soldavo.android.ebook.ErrorLogger;
import com.soldavo.android.ebook.server.EbookServer;
import com.soldavo.android.runnable.LifecycleRunnable;
import com.soldavo.android.runnable.UpdateDownloadStatusRunnable;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.sqlite.DownloadSQLManager;
import com.soldavo.android.task.LoadEbookTask;
import com.soldavo.android.task.ReportPlaybackErrorTask;
import com.soldavo.android.task.v2.FetchBorrowedTitleAndContentTask;
import com.soldavo.android.task.v2.OnTitleAndContentCallback;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.ui.CallbackHandler;
import com.soldavo.android.ui.ebook.OnSuggestionsLoadedListener;
import com.soldavo.android.ui.ebook.presenter.EbookPresenter;
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutPresenter;
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookPresenter;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.recyclerview.HorizontalBrowseAdapter;
import com.soldavo.android.ui.recyclerview.HorizontalItemDecoration;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.ui8.widget.FlowLayout;
import com.soldavo.android.util.NetworkConnectionManager;
import com.soldavo.android.util.ViewUtil;
import com.soldavo.android.view.ThumbnailImageView;
import com.soldavo.android.webservices.manager.rest.RestWSManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

public class EbookReaderActivity extends BaseActivity implements EbookServer.LifeCycleListener, OnTitleAndContentCallback, CallbackHandler, OnSuggestionsLoadedListener {

    /**
     * Bundle key under which onSaveInstanceState stores the presenter's background colour, so
     * onCreate can paint the window before the book is reloaded.
     */
    private final static String BUNDLE_EXTRA_RESTORE_BACKGROUND_COLOR = EbookReaderActivity.class.getName() + ":BUNDLE_EXTRA_RESTORE_BACKGROUND_COLOR";

    /**
     * Created afresh by initialize on each resume that reaches a downloaded book, and set to null
     * in onPause, so null means no server is running.
     */
    private EbookServer server;
    /**
     * Polls the download status into the loading screen while a download is queued or running; it
     * is stopped and cleared once the status becomes COMPLETE or the activity pauses.
     */
    private LifecycleRunnable runnable;
    private EbookPresenter presenter;
    private DownloadSQLManager downloadSQLManager;
    /**
     * Stay null until FetchBorrowedTitleAndContentTask delivers them to onTitleAndContent;
     * onResume uses this to decide whether to fetch again.
     */
    private Title title;
    private Content content;
    /**
     * Updated from connectivity callbacks and checked by loadPostPlaySuggestions before it starts
     * a network fetch.
     */
    private boolean online;
    /**
     * Seeded from the launching intent and set again whenever a COMPLETE status is checked against
     * storage; when true, requestInitialize skips the database lookup.
     */
    private boolean downloadComplete;
    /**
     * Set before the suggestions fetch starts so that repeated calls do not start parallel
     * fetches, and cleared again when no overlay can be shown.
     */
    private boolean recommendationsAlreadyShown;

    @Override
    public void onResult(Object result) {
        // Receives the parsed book; the cast assumes this callback is only fed Ebook results.
        Ebook ebook = (Ebook)result;
        // A book is rejected if it is missing, if the server was stopped meanwhile, if a
        // reflowable book has no spine, if a fixed-layout book has no pages, or if it is MOBI. For
        // example, a fixed-layout book whose page list is empty fails here even though its spine
        // may be present.
        if (ebook == null
                || server == null
                || (EbookType.REFLOWABLE.equals(ebook.getType())
                && (ebook.getSpine() == null
                || ebook.getSpine().size() == 0))
                || (EbookType.FIXED_LAYOUT.equals(ebook.getType())
                && (ebook.getPages() == null
                || ebook.getPages().size() == 0))
                || EbookType.MOBI.equals(ebook.getType())) {

            // The nested conditional tests the causes in the same order as the check above, so the
            // logged message names the first one that matched.
            ErrorLogger.getInstance().logError(
                ebook == null ? "Failed to load ebook from db" :
                server == null ? "Server is null after book loaded" :
                EbookType.REFLOWABLE.equals(ebook.getType()) ? "Ebook is reflowable but failed to parse spine" :
                EbookType.FIXED_LAYOUT.equals(ebook.getType()) ? "Ebook is fixed format but failed to parse spreads" :
                "Ebook is mobi format"
            );

            onStartUpFailure();
        } else {
            // The presenter is built with the port of the running server, which it needs to reach
            // the book's content.
            if (EbookType.REFLOWABLE.equals(ebook.getType())) {
                this.presenter = new ReflowableEbookPresenter(this, title);
                presenter.initialize(ebook, server.getPort());
            } else if (EbookType.FIXED_LAYOUT.equals(ebook.getType())) {
                this.presenter = new FixedLayoutPresenter(this, title, deviceProfile);
                presenter.initialize(ebook, server.getPort());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // On a fresh launch savedInstanceState is null, so getInt throws and the catch leaves
            // the default background in place.
            findViewById(android.R.id.content).setBackgroundColor(
                savedInstanceState.getInt(BUNDLE_EXTRA_RESTORE_BACKGROUND_COLOR, Color.WHITE)
            );
        } catch (Throwable ignored) {}

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        downloadComplete = getIntent().getBooleanExtra("EXTRA_IS_DOWNLOADED", false);

        // Both objects are needed before onResume runs: the DAO by the permission flow, and the
        // download manager by requestInitialize.
        permissionsCompatDao = new PermissionsCompatDao();
        downloadSQLManager = frameworkService.getDownloadSqlManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering throws if the receiver was never registered, for instance when a
        // registration in onResume failed, so each call is wrapped on its own.
        try {
            unregisterReceiver(downloadStatusBroadcastReceiver);
        } catch (Throwable ignored) {}
        try {
            unregisterReceiver(sdcardBroadcastReceiver);
        } catch (Throwable ignored) {}

        if (runnable != null) {
            runnable.stop();
            runnable = null;
        }
        // Only the server is torn down here. The presenter survives, so onStartUpSuccess can call
        // presenter.onResume on the next run instead of parsing the book again.
        if (server != null) {
            server.stop();
            server = null;
        }
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Listens for the download service's status broadcasts;
            // downloadStatusBroadcastReceiver ignores those for other content ids.
            registerReceiver(downloadStatusBroadcastReceiver, new IntentFilter(Constants.ACTION_STATUS));
        } catch (Throwable ignored) {}

        // The media-unmount intent carries a file: URI, so the filter needs the "file" data scheme
        // or the broadcast would not match.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");
        registerReceiver(sdcardBroadcastReceiver, intentFilter);

        // On the first resume, or after a fetch that was discarded while paused, the title is
        // fetched by EXTRA_CONTENT_ID (default -1) and the answer comes back through
        // onTitleAndContent.
        if (title == null || content == null) {
            new FetchBorrowedTitleAndContentTask(getIntent().getLongExtra("EXTRA_CONTENT_ID", -1), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            requestInitialize();
        }

        onTrackShow(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is still null if the activity is destroyed before a book loaded; the resulting
        // exception is swallowed.
        try {
            presenter.onDestroy();
        } catch (Throwable ignored) {}
    }

    @Override
    public void onBackPressed() {
        // While no presenter exists the back key is consumed here and super is not called, so the
        // presenter alone decides how to leave the reader.
        if (presenter != null) {
            presenter.onBackPressed(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (presenter == null) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return presenter.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (presenter == null) {
            return super.onOptionsItemSelected(item);
        } else {
            return presenter.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (presenter == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            // The presenter gets the first chance at a key, and the default handling runs only
            // when the presenter returns false.
            return presenter.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 13 is the request code that checkPermissions passes to requestPermissions.
        if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendDownloadRequest();
            } else {
                // When no rationale should be shown after a denial, the denial is recorded. The
                // next checkPermissions dialog then sends the user to the app settings screen
                // instead of asking again. Either way the reader closes, because the book cannot
                // be downloaded.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionsCompatDao.setStoragePermissionDenied();
                }
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // With no presenter this throws and nothing is stored, so onCreate falls back to
            // white.
            outState.putInt(BUNDLE_EXTRA_RESTORE_BACKGROUND_COLOR, presenter.getRestoreBackgroundColor());
        } catch (Throwable ignored) {}
    }

    @Override
    protected boolean isLandscapeModeForSmartphonesDisabled() {
        return false;
    }

    @Override
    public void onNetworkStateChanged(NetworkConnectionManager.ConnectivityInfo connectionInfo) {
        // A null info counts as offline.
        this.online = connectionInfo != null && connectionInfo.isOnline();
    }

    @Override
    public void onStartUpSuccess() {
        // server is cleared in onPause, so a start-up callback that arrives after the activity
        // paused is treated as a failure.
        if (server == null) {
            onStartUpFailure();
        } else if (presenter != null) {
            // A presenter from an earlier resume already holds the parsed book and only needs
            // resuming against the new server.
            presenter.onResume();
        } else {
            // The parsed book is delivered to onResult, which creates the presenter.
            new LoadEbookTask(content, portrait, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onStartUpFailure() {
        // Sends the collected error log to the reporting task before closing; content must already
        // be set, which holds because a server is only started after content is known.
        new ReportPlaybackErrorTask(content.getId(), null, true, ErrorLogger.getInstance().dumpErrors(true))
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Toast.makeText(EbookReaderActivity.this, R.string.error_loading_title_try_again, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onPostPlaySuggestionsLoaded(List<TitleListItem> list) {
        // When the activity is paused or there is nothing to show, the flag is reset so a later
        // loadPostPlaySuggestions call may try again.
        if (activityPaused || list == null || list.size() == 0) {
            recommendationsAlreadyShown = false;
            return;
        }
        final FrameLayout container = (FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content);

        // In landscape the overlay is limited to the screen height. On a 1920x1080 screen it is
        // 1080 px wide and centred, while in portrait it spans the full width.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            deviceProfile.getScreedWidth() > deviceProfile.getScreenHeight() ? deviceProfile.getScreenHeight() : FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        final LinearLayout linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_recommendations, null, false);
        int margin = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        layoutParams.bottomMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        linearLayout.setLayoutParams(layoutParams);
        // Dismissing only removes the overlay; recommendationsAlreadyShown stays true, so it is
        // not offered again in this session.
        linearLayout.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(linearLayout);
            }
        });

        LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Density is multiplied by 20 to get pixels, for example 60 px at a density of 3.
        thumbnailLayoutParams.topMargin = deviceProfile.getDensity() * 20;

        // If the suggestions do not fill one row, they are laid out as static centred tiles in a
        // FlowLayout. Otherwise a horizontally scrolling RecyclerView is used. For example, 3
        // items with 5 per row use the flow layout.
        if (list.size() < deviceProfile.getItemsPerRow()) {
            FlowLayout flowLayout = new FlowLayout(this);
            flowLayout.setLayoutParams(thumbnailLayoutParams);
            flowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            flowLayout.setElementSpacing(deviceProfile.getDensity() * 5);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                deviceProfile.getThumbnailWidth(),
                deviceProfile.getEbookThumbnailHeight()
            );
            Picasso picasso = Picasso.with(this);

            for (TitleListItem titleListItem : list) {
                LinearLayout item = new LinearLayout(this);
                // Each tile gets its own listener bound to its item, so a tap opens that title.
                OnTitleClickedListener onTitleClickedListener = new OnTitleClickedListener(this, null, true);
                onTitleClickedListener.setTitleListItem(titleListItem);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setClickable(true);
                item.setOnClickListener(onTitleClickedListener);
                ThumbnailImageView imageView = new ThumbnailImageView(this);
                imageView.setLayoutParams(params);
                imageView.setSashVisible(titleListItem.isDemo());
                imageView.setThumbnailDrawableConfig(ViewUtil.getKindIconId(titleListItem.getKindName()));
                picasso.load(titleListItem.getThumbnail()).into(imageView);
                item.addView(imageView);

                SemiboldTextView titleTextView = new SemiboldTextView(this);
                titleTextView.setTextColor(getResources().getColor(R.color.black));
                titleTextView.setSingleLine();
                titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                // Padding is given in raw pixels, while text sizes below use sp.
                titleTextView.setPadding(12, 6, 12, 0);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                titleTextView.setText(titleListItem.getTitle());
                item.addView(titleTextView);

                SemiboldTextView subtitleTextView = new SemiboldTextView(this);
                subtitleTextView.setTextColor(getResources().getColor(R.color.darkgray));
                subtitleTextView.setSingleLine();
                subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                subtitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                subtitleTextView.setPadding(12, 0, 12, 6);
                subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                subtitleTextView.setText(titleListItem.getSubtitle());
                item.addView(subtitleTextView);

                flowLayout.addView(item);
            }
            linearLayout.addView(flowLayout);
        } else {
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setLayoutParams(thumbnailLayoutParams);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new HorizontalItemDecoration(this));
            recyclerView.setAdapter(new HorizontalBrowseAdapter(
                this,
                new HorizontalBrowseAdapter.DefaultDataProvider(
                    list, KindName.EBOOK, null, true
                )
            ));
            linearLayout.addView(recyclerView);
        }
        container.addView(linearLayout);
    }

    public EbookPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onTitleAndContent(TitleAndContent titleAndContent) {
        // A null result means the title could not be fetched, so the reader gives up with a toast.
        if (titleAndContent == null) {
            Toast.makeText(EbookReaderActivity.this, R.string.error_loading_title_try_again, Toast.LENGTH_LONG).show();
            finish();
        } else if (!activityPaused) {
            this.title = titleAndContent.getTitle();
            this.content = titleAndContent.getContent();

            requestInitialize();
        }
    }

    public EbookServer getServer() {
        return server;
    }

    public void loadPostPlaySuggestions() {
        // The flag is set before the task starts, so calls made before the result arrives start no
        // duplicate fetch.
        if (!recommendationsAlreadyShown && online) {
            recommendationsAlreadyShown = true;
            new FetchSuggestionsTask(title, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void requestInitialize() {
        // Without a known completed download, the stored status is fed through the same handler
        // the broadcast receiver uses, with no message so a failure shows the default text.
        if (downloadComplete) {
            initialize();
        } else {
            onDownloadStatusUpdate(downloadSQLManager.getDownloadStatus(content.getId()), null);
        }
    }

    private void onDownloadStatusUpdate(DownloadStatus downloadStatus, String message) {
        // COMPLETE is re-checked against storage. If the database says done but the files are
        // missing, the flag is cleared and the download is requested again.
        if (DownloadStatus.COMPLETE.equals(downloadStatus)) {
            if (StorageUtil.isTitleDownloaded(downloadSQLManager, content.getId())) {
                downloadComplete = true;
                initialize();
            } else {
                downloadComplete = false;
                checkPermissions();
            }
            // The polling runnable is stopped once the download is over, in both branches above.
            if (runnable != null) {
                runnable.stop();
                runnable = null;
            }
        } else if (DownloadStatus.QUEUED.equals(downloadStatus)
            || DownloadStatus.DOWNLOADING.equals(downloadStatus)
            || DownloadStatus.PROCESSING.equals(downloadStatus)) {

            // The loading layout, cover and runnable are set up only once. Later in-progress
            // broadcasts reuse the existing runnable and restart it only if it has stopped.
            if (runnable == null) {
                setContentView(R.layout.activity_ebook_loading);
                if (downloadComplete) {
                    // A downloaded cover is read from <download location>/<mediaKey>.jpeg;
                    // otherwise the remote cover art for the title's art key is loaded.
                    Picasso.with(this)
                        .load(new File(downloadSQLManager.getDownloadLocation(content.getId()) + "/" + content.mediaKey + ".jpeg"))
                        .into((ImageView) findViewById(R.id.coverArt));
                } else {
                    Picasso.with(this).load(deviceProfile.getComicCoverArt(title.getArtKey())).into((ImageView) findViewById(R.id.coverArt));
                }
                runnable = new UpdateDownloadStatusRunnable(
                    (TextView) findViewById(R.id.statusText),
                    content.getId(),
                    downloadSQLManager,
                    false
                );
            }

            if (runnable.isStopped()) {
                runnable.start();
            }
        } else if (DownloadStatus.FAILED.equals(downloadStatus)) {
            // Shows the broadcast's message if there is one, else the generic error; the failure
            // is then reported by content id.
            Toast.makeText(EbookReaderActivity.this, TextUtils.isEmpty(message) ? getString(R.string.error_loading_title_try_again) : message, Toast.LENGTH_LONG).show();
            finish();
            new ReportPlaybackErrorTask(content.getId(), null, true, "Failed to download title")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Any other status leads to a new download request, behind the storage permission
            // check.
            checkPermissions();
        }
    }

    @Override
    public String getScreenName() {
        return "Ebook Reader";
    }

    private BroadcastReceiver downloadStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The default -1 is boxed to a Long so it can be compared with the Long id from
            // content.getId() using equals.
            Long contentId = intent.getLongExtra(Constants.EXTRA_CONTENT_ID, -1);
            // content is still null while the title is being fetched
            if (content != null && content.getId().equals(contentId)) {
                onDownloadStatusUpdate(
                    (DownloadStatus) intent.getSerializableExtra(Constants.EXTRA_DOWNLOAD_STATUS),
                    intent.getStringExtra(Constants.EXTRA_MESSAGE)
                );
            }
        }
    };

    private BroadcastReceiver sdcardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When media is unmounted, the reader closes only if this title's files are no longer
            // reported as downloaded.
            if (content != null && !StorageUtil.isTitleDownloaded(downloadSQLManager, content.getId())) {
                finish();
            }
        }
    };

    private PermissionsCompatDao permissionsCompatDao;

    private void checkPermissions() {
        // Runtime permissions exist from API 23. Below that, or when the permission is already
        // granted, the download is requested at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int storagePermissionCheck = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            );
            if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The dialog cannot be cancelled, so the user has to press its single button to
                // continue.
                new AlertDialog.Builder(this)
                    .setTitle(R.string.storage_permission_title)
                    .setMessage(R.string.storage_permission_text)
                    .setPositiveButton(R.string.ok_got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After a recorded permanent denial, the system will not show the
                            // prompt again. The user is sent to this app's settings page and the
                            // reader closes.
                            if (permissionsCompatDao.isStoragePermissionDenied()) {
                                Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                appSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(appSettingsIntent);
                                finish();
                            } else {
                                // The answer arrives in onRequestPermissionsResult under code 13.
                                ActivityCompat.requestPermissions(
                                    EbookReaderActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    13
                                );
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
                return;
            }
        }
        sendDownloadRequest();
    }

    private void sendDownloadRequest() {
        // Queues the download by content id; progress then reaches downloadStatusBroadcastReceiver
        // through Constants.ACTION_STATUS broadcasts.
        Intent intent = new Intent(EbookReaderActivity.this, QueueDownloadService.class);
        intent.putExtra("com.soldavo.android:EXTRA_CONTENT_ID", content.getId());
        startService(intent);
    }

    private void initialize() {
        // Each call replaces the server. The activity implements EbookServer.LifeCycleListener,
        // and the outcome is handled in onStartUpSuccess or onStartUpFailure.
        this.server = new EbookServer(this, title);
        this.server.start();
    }

    /**
     * Picks one source of suggestions in this order: other titles of the series, also-borrowed
     * titles, related titles, and then up to 10 recommended titles of the same kind. The first
     * non-empty source wins.
     */
    private static final class FetchSuggestionsTask extends AsyncTask<Void, Void, List<TitleListItem>> {
        private final Title title;
        private final OnSuggestionsLoadedListener listener;

        private FetchSuggestionsTask(Title title, OnSuggestionsLoadedListener listener) {
            this.title = title;
            this.listener = listener;
        }

        @Override
        protected List<TitleListItem> doInBackground(Void[] params) {
            RestWSManager restWSManager = FrameworkServiceFactory.getInstance().getRestWsManager();

            List<TitleListItem> suggestions = null;

            // series
            if (title.getSeries() != null) {
                WSAsyncTask.ServerResponse<List<TitleListItem>> response = restWSManager.getTitlesForSeries(title.getSeries().getId());
                if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getData() != null && response.getData().size() > 0) {
                    suggestions = response.getData();
                    // The current title is removed from its own series list; the loop breaks right
                    // after removing, because continuing to iterate after a remove would throw a
                    // ConcurrentModificationException.
                    for (TitleListItem titleListItem : suggestions) {
                        if (titleListItem.getId().equals(title.getId())) {
                            suggestions.remove(titleListItem);
                            break;
                        }
                    }
                    // A series containing only the current book leaves an empty list. It is turned
                    // back into null so the next source is tried.
                    if (suggestions.size() <= 0) {
                        suggestions = null;
                    }
                }
            }
            if (suggestions == null
                && title.getAlsoBorrowed() != null
                && title.getAlsoBorrowed().size() > 0) {
                // also borrowed
                suggestions = title.getAlsoBorrowed();
            }
            if (suggestions == null
                && title.getRelated() != null
                && title.getRelated().size() > 0) {
                // related
                suggestions = title.getRelated();
            }
            if (suggestions == null) {
                WSAsyncTask.ServerResponse<List<TitleListItem>> response = restWSManager.getRecommendedTitles(title.getKind().getId(), 10);
                if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getData() != null && response.getData().size() > 0) {
                    suggestions = response.getData();
                }
            }

            // Null when every source was empty or failed; the listener treats that as nothing to
            // show.
            return suggestions;
        }

        @Override
        protected void onPostExecute(List<TitleListItem> titleListItems) {
            if (listener != null) {
                // Delivered on the main thread, where the activity adds the overlay views.
                listener.onPostPlaySuggestionsLoaded(titleListItems);
            }
        }
    }
}
