/*
 * Full-screen reader for a downloaded, encrypted comic, which can show either whole pages or
 * single panels in a swipeable pager. On resume it fetches the title and content by id, then asks
 * the download database for status; if the files are missing it starts a download through the
 * background-restriction and storage-permission checks, and a broadcast receiver feeds later
 * status updates back in. Once the download is complete, LoadComicDataTask decrypts the key and
 * navigation data into pages and panels, LoadProgressTask restores the last page, and
 * onProgressSynced builds the pager. Pager items get their bitmaps on background tasks through a
 * BitmapFetcher, and the reading position is saved on pause.
 */
package com.soldavo.android.ui8.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.soldavo.android.R;
import com.soldavo.android.bean.Comic;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.TitleAndContent;
import com.soldavo.android.dao.PermissionsCompatDao;
import com.soldavo.android.download.Constants;
import com.soldavo.android.download.DownloadStatus;
import com.soldavo.android.download.StorageUtil;
import com.soldavo.android.runnable.LifecycleRunnable;
import com.soldavo.android.runnable.UpdateDownloadStatusRunnable;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.TutorialPreferenceService;
import com.soldavo.android.service.comic.ComicDataManager;
import com.soldavo.android.sqlite.DownloadSQLManager;
import com.soldavo.android.suggestion.PostPlayInfoHandler;
import com.soldavo.android.task.ReportPlaybackErrorTask;
import com.soldavo.android.task.v2.FetchBorrowedTitleAndContentTask;
import com.soldavo.android.task.v2.OnTitleAndContentCallback;
import com.soldavo.android.ui.CallbackHandler;
import com.soldavo.android.ui.activity.BaseActivity;
import com.soldavo.android.ui.util.PermissionsUtil;
import com.soldavo.android.ui8.ComicView;
import com.soldavo.android.ui8.widget.ViewPager;
import com.soldavo.android.ui8.widget.ZoomImageView;
import com.soldavo.android.util.AESCryptoUtil;
import com.soldavo.android.util.BackgroundUtilKt;
import com.soldavo.android.util.DRMUtilsKt;
import com.soldavo.android.util.DialogUtilKt;
import com.soldavo.android.util.HelpPageUtil;
import com.soldavo.android.util.IntentUtilKt;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function0;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComicReaderActivity extends BaseActivity implements OnTitleAndContentCallback, ComicView, ZoomImageView.ZoomBoundsListener
{
    /**
     * Key for the page or panel mode saved across recreation. The page itself is not saved here
     * because it comes back from the stored reading location.
     */
    private static final String INTENT_EXTRA_COMIC_VIEW_MODE = ComicReaderActivity.class.getName() + ":INTENT_EXTRA_COMIC_VIEW_MODE";
    /**
     * Key for the zero-based panel index, which is restored only into currentPanelIndex.
     */
    private static final String INTERNAL_EXTRA_PANEL_INDEX = ComicReaderActivity.class.getName() + ":INTERNAL_EXTRA_PANEL_INDEX";

    private View closeContainer;
    private ViewPager viewPager;
    private TextView downloadProgress;
    private ProgressBar loadingProgressBar;
    /**
     * Ticks the loading bar while comic data loads. It is posted in initComicReader and removed in
     * onProgressSynced and onPause.
     */
    private UpdateLoadingProgressRunnable updateLoadingProgressRunnable;
    /**
     * Hides the seek-bar page marker one second after a drag ends.
     */
    private HideMarkerRunnable hideMarkerRunnable;
    /**
     * Cover image shown over the pager until the comic is ready, then faded out. Double taps are
     * ignored while it is visible.
     */
    private View coverPageView;

    private Handler handler;

    private Comic comic;
    /**
     * Current reading position as a 1-based page number. In panel mode it is kept at the page that
     * holds the current panel, so switching back to pages lands on the right page.
     */
    private Comic.Location location;
    private Title title;
    private Content content;
    /**
     * Zero-based index into comic.getPanels(), meaningful only in panel mode.
     */
    private int currentPanelIndex;
    /**
     * True once a download is known to be queued, running or done. It keeps requestInitialize from
     * querying status and starting a download again.
     */
    private boolean downloadRequested;
    /**
     * True when the title files are on disk, either from the launching intent or after a COMPLETE
     * status was confirmed against storage.
     */
    private boolean downloadComplete;
    private ComicViewMode viewMode;
    private AlertDialog alertDialog;

    private ComicPagerAdapter adapter;
    private TextView marker;
    private TextView pagination;
    private View footer;
    private SeekBar seekBar;

    private DownloadSQLManager downloadSQLManager;
    private ComicDataManager comicDataManager;
    private PermissionsCompatDao permissionsCompatDao;
    /**
     * Polls and shows download progress in downloadProgress. It is created in onTitleAndContent
     * and stopped on pause, on completion and on failure.
     */
    private LifecycleRunnable runnable;
    /**
     * Fed every touch from dispatchTouchEvent so taps are seen even when a child view consumes
     * them.
     */
    private GestureDetectorCompat gestureDetector;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        downloadSQLManager = frameworkService.getDownloadSqlManager();
        comicDataManager = frameworkService.getComicDataManager();
        permissionsCompatDao = new PermissionsCompatDao();

        setContentView(R.layout.activity_comic_reader);

        // view references
        closeContainer = findViewById(R.id.comic_reader_close_container);
        findViewById(R.id.comic_reader_close).setOnClickListener(new OnCloseClickedListener());

        viewPager = (ViewPager)findViewById(R.id.view_pager);

        coverPageView = findViewById(R.id.cover_page);
        downloadProgress = (TextView)findViewById(R.id.title_update_status_text);
        loadingProgressBar = (ProgressBar)findViewById(R.id.comic_reader_loading_progress_bar);
        updateLoadingProgressRunnable = new UpdateLoadingProgressRunnable();
        hideMarkerRunnable = new HideMarkerRunnable();
        downloadComplete = getIntent().getBooleanExtra("EXTRA_IS_DOWNLOADED", false);
        // An already-downloaded launch counts as requested, so requestInitialize goes straight to
        // initComicReader without asking for status.
        downloadRequested = downloadComplete;
        handler = new Handler();

        marker = (TextView)findViewById(R.id.comic_reader_marker);
        pagination = (TextView)findViewById(R.id.comic_reader_pagination);

        footer = findViewById(R.id.comic_reader_footer);

        seekBar = (SeekBar)findViewById(R.id.comic_reader_seek_bar);
        // Seek-bar progress is a zero-based pager index, so the marker shows progress + 1. For
        // example, progress 0 displays "1".
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                marker.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Cancel any pending hide so the marker stays up for the whole drag, even if a
                // previous drag ended less than a second ago.
                marker.setVisibility(View.VISIBLE);
                marker.setText(String.valueOf(seekBar.getProgress() + 1));
                handler.removeCallbacks(hideMarkerRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                handler.postDelayed(hideMarkerRunnable, 1000);
                // Jump straight to the chosen item without smooth scrolling through every page in
                // between, and re-enable paging in case a zoom left it disabled.
                viewPager.setCurrentItem(seekBar.getProgress(), false);
                viewPager.setScrollEnabled(true);
            }
        });

        // The plain listener gives the detector its basic callbacks; the double-tap listener below
        // receives confirmed single taps and double taps and forwards them to onSingleTap and
        // onDoubleTap.
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new ComicGestureListener(this));

        // check state
        if (savedInstanceState == null)
        {
            // A fresh start always opens in page mode at panel index 0.
            viewMode = ComicViewMode.PAGE;
        }
        else
        {
            if (savedInstanceState.containsKey(INTENT_EXTRA_COMIC_VIEW_MODE))
            {
                viewMode = (ComicViewMode)savedInstanceState.getSerializable(INTENT_EXTRA_COMIC_VIEW_MODE);
            }

            if (savedInstanceState.containsKey(INTERNAL_EXTRA_PANEL_INDEX))
            {
                currentPanelIndex = savedInstanceState.getInt(INTERNAL_EXTRA_PANEL_INDEX);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Saves the mode and panel index; the page is recovered from the stored location when the
        // comic reloads.
        savedInstanceState.putSerializable(INTENT_EXTRA_COMIC_VIEW_MODE, viewMode);
        savedInstanceState.putInt(INTERNAL_EXTRA_PANEL_INDEX, currentPanelIndex);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onResume()
    {
        super.onResume();

        // fullscreen system ui flags
        int flags;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            flags = 1926;
        }
        else
        {
            flags = 128;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);

        // Receivers are registered on every resume and unregistered on every pause, so status
        // broadcasts reach the reader only while it is in front. A failure to register is ignored.
        try
        {
            registerReceiver(downloadStatusBroadcastReceiver, new IntentFilter(Constants.ACTION_STATUS));
        }
        catch (Throwable x)
        {
            // already registered
        }

        // Listens for storage being unmounted; sdcardBroadcastReceiver closes the reader if the
        // title files are gone afterwards.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");
        registerReceiver(sdcardBroadcastReceiver, intentFilter);

        // When resuming with title and content already loaded, skip the fetch and re-check status
        // or load the comic. Otherwise fetch them by the intent's content id (-1 when absent), and
        // onTitleAndContent continues.
        if (title != null && content != null)
        {
            requestInitialize();
        }
        else
        {
            new FetchBorrowedTitleAndContentTask(getIntent().getLongExtra("EXTRA_CONTENT_ID", -1), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Paging is re-enabled on every resume so a zoom state left over from before the pause
        // cannot lock the pager.
        viewPager.setScrollEnabled(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stop the loading-bar ticks so they do not keep reposting while the reader is not
        // visible.
        handler.removeCallbacks(updateLoadingProgressRunnable);

        try
        {
            unregisterReceiver(downloadStatusBroadcastReceiver);
        }
        catch (Throwable x)
        {
            // not registered
        }

        try
        {
            unregisterReceiver(sdcardBroadcastReceiver);
        }
        catch (Throwable x)
        {
            // not registered
        }

        // location is set only after the comic loaded, so nothing is stored if the reader was left
        // earlier.
        if (location != null)
        {
            location.setContentId(content.getId().toString());
            Comic.Location storedLocation = new Comic.Location();
            storedLocation.setContentId(content.getId().toString());
            // Finishing the last page stores page 1, so the next opening starts from the
            // beginning. For example, page 24 of a 24-page comic is stored as 1, while page 10 is
            // stored as 10.
            storedLocation.setPage(comic.getPages().size() == location.getPage() ? 1 : location.getPage());
            // Storing runs on its own thread so that persistence stays off the main thread during
            // onPause. A separate location object is handed over, so later paging does not change it.
            new Thread(new StoreProgressRunnable(comicDataManager, content.getId().toString(), storedLocation)).start();
        }

        if (runnable != null)
        {
            runnable.stop();
        }

        // The background-restriction dialog is dismissed so it is not left attached to a paused
        // activity.
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back in panel mode returns to page mode at the page holding the current panel; only back
        // in page mode leaves the reader.
        if (ComicViewMode.PANEL.equals(viewMode))
        {
            viewMode = ComicViewMode.PAGE;
            adapter = new ComicPagerAdapter(ComicReaderActivity.this, title, new PageBitmapFetcher(comic), comic.getPages().size(), location.getPage() - 1);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(location.getPage() - 1, false);
            seekBar.setMax(comic.getPages().size() - 1);
            seekBar.setProgress(location.getPage() - 1);
            pagination.setText(location.getPage() + " / " + comic.getPages().size());
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // basically associate gesture detector with every event on screen so we can get double tap
        // event forwarded from child views (ex: ZoomImageView)
        gestureDetector.onTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Grant starts the download. Denial closes the reader, and if the system will no longer
        // show a rationale (the user chose not to be asked again), the denial is recorded so
        // checkPermissions sends the user to app settings next time.
        PermissionsUtil.handlePermissionsResult(requestCode, grantResults, new Function0()

            {
                @Override
                public Object invoke() {
                    sendDownloadRequest();
                    return null;
                }
            }, new Function0() {

                @Override
                public Object invoke() {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(ComicReaderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionsCompatDao.setStoragePermissionDenied();
                    }
                    finish();
                    return null;
                }
            }
        );
    }

    @Override
    public final void onComicDataLoaded(Comic comic)
    {
        // Runs on the main thread from LoadComicDataTask.onPostExecute. A comic is usable only
        // when isInitialized is true; on a parse or decrypt failure it carries an error instead.
        ComicReaderActivity.this.comic = comic;

        // if retrieved comic object has been initialized, load the last reading location
        if (comic != null && comic.isInitialized())
        {
            // Next step: restore the reading position, which arrives in onProgressSynced.
            new LoadProgressTask(comicDataManager, content.getId().toString(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            // The report prefers the comic's own error text and falls back to a generic message
            // when there is no comic or its error is empty. The user sees only the generic toast
            // either way.
            String interpretedErrorMessage;

            if (comic == null || TextUtils.isEmpty(comic.getError()))
            {
                interpretedErrorMessage = "Error setting up comic";
            }
            else
            {
                interpretedErrorMessage = comic.getError();
            }

            Toast.makeText(this, R.string.error_generic_message, Toast.LENGTH_LONG).show();
            finish();
            new ReportPlaybackErrorTask(content.getId(), null, true, interpretedErrorMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public final void onProgressSynced(Comic.Location location)
    {
        // No stored position means starting at page 1. A stored page outside 1..page count is also
        // reset to 1, so page 0 or page 30 of a 24-page comic both open at page 1.
        if (location == null)
        {
            this.location = new Comic.Location();
            this.location.setPage(1);
            this.location.setContentId(content.getId().toString());
        }
        else
        {
            this.location = location;
            if (this.location.getPage() <= 0 || this.location.getPage() > comic.getPages().size())
            {
                this.location.setPage(1);
            }
        }

        // Page mode pages through comic pages at page - 1. Panel mode pages through every panel of
        // the comic at the restored panel index. In both modes the seek-bar range is 0..count - 1.
        if (ComicViewMode.PAGE.equals(viewMode))
        {
            adapter = new ComicPagerAdapter(this, title, new PageBitmapFetcher(comic), comic.getPages().size(), this.location.getPage() - 1);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(this.location.getPage() - 1, false);
            seekBar.setMax(comic.getPages().size() - 1);
            seekBar.setProgress(this.location.getPage() - 1);
            pagination.setText(this.location.getPage() + " / " + comic.getPages().size());
        }
        else
        {
            adapter = new ComicPagerAdapter(this, title, new PanelBitmapFetch(comic), comic.getPanels().size(), currentPanelIndex);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPanelIndex, false);
            seekBar.setMax(comic.getPanels().size() - 1);
            seekBar.setProgress(currentPanelIndex);
            pagination.setText((currentPanelIndex + 1) + " / " + comic.getPanels().size());
        }

        // The page listener is added only after the adapter is set, so the initial setCurrentItem
        // does not go through suggestion or location handling.
        viewPager.addOnPageChangeListener(new ComicPageChangeListener());

        // Loading has finished, so the progress ticks stop here.
        handler.removeCallbacks(updateLoadingProgressRunnable);

        // The cover stays for 800 ms and then fades out over another 800 ms. Once the fade ends,
        // the cover is removed from layout so it no longer blocks double taps.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(800);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // no op
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        coverPageView.setVisibility(View.GONE);
                        TutorialPreferenceService tutorialPreferenceService = new TutorialPreferenceService();
                        final ViewGroup decorView = (ViewGroup)getWindow().getDecorView();
                        // The tip overlay appears only the first time. The flag is set before the
                        // overlay is shown, so even if the reader closes at once the tip is not
                        // repeated.
                        if (tutorialPreferenceService.isComicReaderTipAcknowledged())
                        {
                            return;
                        }

                        tutorialPreferenceService.setComicReaderTipAcknowledged(true);

                        final View view = getLayoutInflater().inflate(R.layout.comic_reader_tip_layout, null, false);
                        view.setClickable(true);
                        // The overlay is clickable so it swallows taps meant for the pager, and it
                        // removes itself from the decor view on the first tap.
                        view.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                decorView.removeView(view);
                            }
                        });
                        decorView.addView(view);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        // no op
                    }
                });
                coverPageView.startAnimation(animation);
            }
        }, 800);
    }

    @Override
    public final void onSingleTap(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        // A tap that lands inside the visible seek bar's on-screen rectangle (edges excluded) is
        // left to the seek bar and does not toggle the controls.
        boolean seekBarHidden = seekBar.getVisibility() == View.GONE;
        boolean tap = true;

        if (!seekBarHidden)
        {
            int[] location = new int[2];
            seekBar.getLocationOnScreen(location);

            int left = location[0];
            int top = location[1];

            int right = left + seekBar.getWidth();
            int bottom = top + seekBar.getHeight();

            // hide or show when not tapping on seekbar
            tap = !((x > left && x < right) && (y > top && y < bottom));
        }

        if (tap)
        {
            // The close button and footer are shown and hidden together, with the footer's
            // visibility deciding which way.
            if (footer.getVisibility() == View.GONE)
            {
                closeContainer.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
            }
            else
            {
                closeContainer.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onDoubleTap(MotionEvent event)
    {
        // Called for a confirmed double tap from ComicGestureListener.
        int currentIndex = viewPager.getCurrentItem();

        // do not respond to double tap when coverpage is visible or user is on last viewpager item
        if (coverPageView.getVisibility() == View.VISIBLE || currentIndex == adapter.getCount() - 1)
        {
            return;
        }

        if (ComicViewMode.PAGE.equals(viewMode))
        {
            // Only items the adapter has instantiated are in imageViewMap; if the current one is
            // missing, the tap does nothing.
            ZoomImageView zoomImageView = adapter.imageViewMap.get(currentIndex);

            if (zoomImageView != null)
            {
                // The inverted image matrix maps the tap from view coordinates, which include
                // zoom, pan and fit scaling, back to pixel coordinates in the page bitmap, where
                // panel frames are defined.
                Matrix matrix = new Matrix();
                zoomImageView.getImageMatrix().invert(matrix);

                float[] pts = new float[2];
                pts[0] = event.getX();
                pts[1] = event.getY();

                matrix.mapPoints(pts);
                int srcX = (int)pts[0];
                int srcY = (int)pts[1];

                Comic.Page page = comic.getPages().get(currentIndex);
                // The first panel whose frame contains the point wins; a tap outside every panel
                // leaves page mode unchanged.
                for (Comic.Panel panel : page.getPanels())
                {
                    if (panel.getFrame().contains(srcX, srcY))
                    {
                        viewMode = ComicViewMode.PANEL;

                        // Panel indexes run across the whole comic, so the pager opens at that
                        // panel's global position, not its position within the page.
                        currentPanelIndex = panel.getIndex();
                        adapter = new ComicPagerAdapter(ComicReaderActivity.this, title, new PanelBitmapFetch(comic), comic.getPanels().size(), currentPanelIndex);
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(currentPanelIndex, false);
                        viewPager.setScrollEnabled(true);
                        seekBar.setMax(comic.getPanels().size() - 1);
                        seekBar.setProgress(currentPanelIndex);
                        pagination.setText((currentPanelIndex + 1) + " / " + comic.getPanels().size());
                        return;
                    }
                }
            }
        }
        else if (ComicViewMode.PANEL.equals(viewMode))
        {
            // Returns to the page the current panel belongs to, as kept in location by the
            // page-change listener.
            viewMode = ComicViewMode.PAGE;

            adapter = new ComicPagerAdapter(ComicReaderActivity.this, title, new PageBitmapFetcher(comic), comic.getPages().size(), location.getPage() - 1);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(location.getPage() - 1, false);
            viewPager.setScrollEnabled(true);
            seekBar.setMax(comic.getPages().size() - 1);
            seekBar.setProgress(location.getPage() - 1);
            pagination.setText(location.getPage() + " / " + comic.getPages().size());
        }
    }

    @Override
    public final void onZoomIn()
    {
        // While an image is zoomed, paging is off so horizontal drags pan the image instead of
        // changing items.
        viewPager.setScrollEnabled(false);
    }

    @Override
    public final void onZoomedOut()
    {
        viewPager.setScrollEnabled(true);
    }

    @Override
    public final void onTitleAndContent(TitleAndContent result)
    {
        // A failed fetch closes the reader with a generic message.
        if (result == null)
        {
            Toast.makeText(this, R.string.error_generic_message, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A result that arrives after pausing is dropped. title and content stay null, so the next
        // onResume fetches them again.
        if (activityPaused)
        {
            return;
        }

        ComicReaderActivity.this.title = result.getTitle();
        content = result.getContent();

        // Status polling is set up here because it needs the content id; it is started only when a
        // download is seen as in progress.
        runnable = new UpdateDownloadStatusRunnable(downloadProgress, content.getId(), frameworkService.getDownloadSqlManager(), false);

        // The cover comes from the downloaded jpeg named after the media key when the files are on
        // disk, and otherwise from the remote cover art for the title's art key.
        if (downloadComplete)
        {
            Picasso.get()
                   .load(new File(downloadSQLManager.getDownloadLocation(content.getId()) + "/" + content.mediaKey + ".jpeg"))
                   .into(((ImageView)findViewById(R.id.martini_view)));
        }
        else
        {
            Picasso.get()
                   .load(frameworkService.getDeviceConfiguration().getComicCoverArt(title.getArtKey()))
                   .into((ImageView)findViewById(R.id.martini_view));
        }

        requestInitialize();
    }

    /**
     * Either loads the comic, once, when files are present, or asks the database for the current
     * status and handles it like a broadcast. Nothing happens when a download is already requested
     * but not complete.
     */
    private void requestInitialize()
    {
        if (downloadComplete && comic == null)
        {
            initComicReader();
        }
        else
        {
            if (!downloadRequested)
            {
                onDownloadStatusUpdate(downloadSQLManager.getDownloadStatus(content.getId()), null);
            }
        }
    }

    private void onDownloadStatusUpdate(DownloadStatus status, String message)
    {
        // COMPLETE is trusted only if the files are still on disk. If they are not, both flags are
        // reset and a new download is started through the same checks as a fresh title.
        if (DownloadStatus.COMPLETE.equals(status))
        {
            if (StorageUtil.isTitleDownloaded(downloadSQLManager, content.getId()))
            {
                downloadComplete = true;
                downloadRequested = true;
                initComicReader();
            }
            else
            {
                downloadRequested = false;
                downloadComplete = false;

                if (BackgroundUtilKt.isBackgroundRestrictionEnabled())
                {
                    displayBackgroundRestrictionDialog();
                }
                else
                {
                    checkPermissions();
                }
            }

            // Once complete, whichever branch ran, no more status polling is needed.
            if (runnable != null)
            {
                runnable.stop();
            }
        }
        else if (DownloadStatus.QUEUED.equals(status) || DownloadStatus.DOWNLOADING.equals(status) || DownloadStatus.PROCESSING.equals(status))
        {
            downloadRequested = true;

            if (runnable != null)
            {
                if (runnable.isStopped())
                {
                    downloadProgress.setVisibility(View.VISIBLE);
                    runnable.start();
                }
            }
        }
        else if (DownloadStatus.FAILED.equals(status))
        {
            // The broadcast's message is shown when there is one; otherwise the generic error text
            // is used.
            Toast.makeText(ComicReaderActivity.this, TextUtils.isEmpty(message) ? getString(R.string.error_generic_message) : message, Toast.LENGTH_LONG).show();

            if (runnable != null)
            {
                runnable.stop();
            }
            finish();
            new ReportPlaybackErrorTask(content.getId(), null, true, "Failed to download title").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            // Any other status, including a missing one, means no download exists yet, so one is
            // started. Background restriction is checked first because a restricted app's download
            // would not proceed.
            if (BackgroundUtilKt.isBackgroundRestrictionEnabled())
            {
                displayBackgroundRestrictionDialog();
            }
            else
            {
                checkPermissions();
            }
        }
    }

    private void checkPermissions()
    {
        // For Android >= 6.0 , we ask for external storage write permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            DialogUtilKt.displayStoragePermissionsDialog(this, new Function0() {
                @Override
                public Object invoke() {
                    if (permissionsCompatDao.isStoragePermissionDenied()) {
                        startActivity(IntentUtilKt.intentForApplicationSettings(ComicReaderActivity.this));
                        finish();
                        return null;
                    }
                    PermissionsUtil.requestStoragePermissions(ComicReaderActivity.this);
                    return null;
                }
            });
            return;
        }
        sendDownloadRequest();
    }

    private void displayBackgroundRestrictionDialog()
    {
        // The dialog's first action opens the help page about background restriction, and the
        // second closes the reader.
        alertDialog = DialogUtilKt.displayDownloadBackgroundRestrictionDialog(this, new Function0()
                {
                    @Override
                    public Object invoke() {
                        HelpPageUtil.displayBackgroundRestrictionHelpPage(ComicReaderActivity.this);
                        return null;
                    }
                }, new Function0() {
                    @Override
                    public Object invoke() {
                        finish();
                        return null;
                    }
                }
        );
    }

    private void sendDownloadRequest()
    {
        // The queue service starts in the foreground so the download can keep running; progress
        // comes back through downloadStatusBroadcastReceiver.
        ContextCompat.startForegroundService(this, IntentUtilKt.intentForQueueDownloadService(this, content));
    }

    private void initComicReader()
    {
        // The progress bar shows ticks while data loads in the background; onComicDataLoaded
        // continues.
        loadingProgressBar.setVisibility(View.VISIBLE);
        handler.post(updateLoadingProgressRunnable);
        // The download directory must exist; if it is gone despite the flags, the reader closes.
        if (new File(downloadSQLManager.getDownloadLocation(content.getId())).exists())
        {
            new LoadComicDataTask(frameworkService, content, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            Toast.makeText(this, R.string.error_generic_message, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Always false, so landscape stays allowed on phones, matching the user orientation set in
     * onCreate.
     */
    protected final boolean isLandscapeModeForSmartphonesDisabled()
    {
        return false;
    }

    public final void onNetworkConnectionLost()
    {
        // no op
    }

    private final class OnCloseClickedListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    }

    /**
     * Fake loading progress: it starts at 5 and adds 5 each second, so after 10 runs the bar shows
     * 50. It reposts itself until removed with removeCallbacks.
     */
    private final class UpdateLoadingProgressRunnable implements Runnable
    {
        private int progress;

        public UpdateLoadingProgressRunnable()
        {
            this.progress = 5;
        }

        @Override
        public void run()
        {
            loadingProgressBar.setProgress(progress);
            progress += 5;
            handler.postDelayed(this, 1000L);
        }
    }

    /**
     * Builds a Comic from the encrypted files on a pool thread. The view is held through a soft
     * reference so the task does not keep the activity alive, and the result is dropped if it has
     * been collected.
     */
    private static final class LoadComicDataTask extends AsyncTask<Object, Object, Comic>
    {
        private final FrameworkService service;
        private final Content content;
        private final SoftReference<ComicView> comicViewSoftReference;

        public LoadComicDataTask(FrameworkService service, Content content, ComicView view)
        {
            this.service = service;
            this.content = content;
            this.comicViewSoftReference = new SoftReference<ComicView>(view);
        }

        @Override
        protected final Comic doInBackground(Object... params)
        {
            return loadComic();
        }

        @Override
        protected final void onPostExecute(Comic comic)
        {
            ComicView view = comicViewSoftReference.get();
            if (view != null)
            {
                view.onComicDataLoaded(comic);
            }
        }

        /**
         * Never throws: on success the returned comic is initialized, and on any failure it
         * carries an error message instead.
         */
        private Comic loadComic()
        {
            AESCryptoUtil cryptoUtil = new AESCryptoUtil();
            String downloadLocation = service.getDownloadSqlManager().getDownloadLocation(content.getId());

            Comic comic = new Comic();
            comic.setDownloadLocation(downloadLocation);

            try
            {
                // read key
                File keyFile = new File(downloadLocation, content.mediaKey + ".key");
                // The stored key file is Base64 text. It is decoded and then decrypted with the
                // content's DRM decrypter bytes to give the raw AES key for the comic.
                byte[] drmDecrypter = DRMUtilsKt.getDrmDecrypterForContent(content);
                comic.setDecryptionKey(cryptoUtil.decrypt(
                        Base64.decode(FileUtils.readFileToByteArray(keyFile), Base64.DEFAULT),
                        drmDecrypter)
                );

                // determine content details
                File navigationFile = new File(downloadLocation, "navigation.json");
                // The navigation file is decrypted with that AES key and the media key and then
                // parsed as UTF-8 JSON with a "pages" array.
                byte[] decryptedNavigationData = cryptoUtil.decrypt(FileUtils.readFileToByteArray(navigationFile),
                        new SecretKeySpec(comic.getDecryptionKey(), "AES"),
                        content.mediaKey);

                String navigationJsonObjectData = new String(decryptedNavigationData, "UTF-8");

                JSONObject result = new JSONObject(navigationJsonObjectData);
                JSONArray pages = result.getJSONArray("pages");

                for (int i = 0; i < pages.length(); i++)
                {
                    JSONObject pageObject = pages.getJSONObject(i);

                    Comic.Page page = new Comic.Page();
                    // "page" is the page number that panels refer to; PanelBitmapFetch subtracts 1
                    // from it to find the page, so it is treated as 1-based.
                    page.setIndex(pageObject.getInt("page"));
                    page.setFilename(pageObject.getString("filename"));

                    JSONArray panels = pageObject.getJSONArray("panels");

                    for (int j = 0; j < panels.length(); j++)
                    {
                        JSONObject panelObject = panels.getJSONObject(j);

                        Comic.Panel panel = new Comic.Panel();
                        panel.setPage(page.getIndex());
                        panel.setX(panelObject.getInt("x"));
                        panel.setY(panelObject.getInt("y"));
                        panel.setWidth(panelObject.getInt("width"));
                        panel.setHeight(panelObject.getInt("height"));
                        // Panel indexes count across all pages. For example, pages with 3 and 2
                        // panels give indexes 0-2 and 3-4, which match positions in
                        // comic.getPanels().
                        panel.setIndex(comic.getPanels().size());

                        page.getPanels().add(panel);
                        comic.getPanels().add(panel);
                    }

                    comic.getPages().add(page);
                }

                comic.setContentId(content.getId());
                comic.setMediaKey(content.mediaKey);

                // Set only after every page and panel parsed, so a comic that is only partly read
                // is never marked usable.
                comic.setInitialized(true);
            }
            catch (Throwable x)
            {
                // The message is built in fallback steps (exception message, then class name, then
                // plain text) so that building it cannot itself escape the catch.
                String error;
                try
                {
                    error = "Error setting up comic | " + x.getMessage();
                }
                catch(Throwable y)
                {
                    try
                    {
                        error = "Error setting up comic | " + x.getClass().getCanonicalName();
                    }
                    catch (Throwable z)
                    {
                        error = "Error setting up comic";
                    }
                }
                comic.setError(error);
            }

            return comic;
        }
    }

    /**
     * Writes the reading location given in onPause; it runs on a plain thread started there.
     */
    private static final class StoreProgressRunnable implements Runnable
    {
        private final ComicDataManager manager;
        private final String contentId;
        private final Comic.Location location;

        private StoreProgressRunnable(ComicDataManager manager, String contentId, Comic.Location location)
        {
            this.manager = manager;
            this.contentId = contentId;
            this.location = location;
        }

        @Override
        public final void run()
        {
            manager.storeLatestLocation(contentId, location);
        }
    }

    /**
     * Reads the last stored location on a pool thread and hands it to onProgressSynced, which also
     * accepts null when nothing was stored.
     */
    private static final class LoadProgressTask extends AsyncTask<Object, Object, Comic.Location>
    {
        private final ComicDataManager comicDataManager;
        private final String contentId;
        private final SoftReference<ComicView> softReference;

        public LoadProgressTask(ComicDataManager comicDataManager, String contentId, ComicView callback)
        {
            this.comicDataManager = comicDataManager;
            this.contentId = contentId;
            this.softReference = new SoftReference<ComicView>(callback);
        }

        @Override
        protected final Comic.Location doInBackground(Object... params)
        {
            return comicDataManager.retrieveLatestLocation(contentId);
        }

        @Override
        protected final void onPostExecute(Comic.Location location)
        {
            ComicView comicView = softReference.get();
            if (comicView != null)
            {
                comicView.onProgressSynced(location);
            }
        }
    }

    private final class HideMarkerRunnable implements Runnable
    {
        @Override
        public final void run()
        {
            marker.setVisibility(View.GONE);
        }
    }

    private final class ComicPageChangeListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener
    {
        /**
         * Distance from the end, in items, at which post-play suggestion info is stored.
         */
        final int SUGGESTION_RANGE = 5;
        /**
         * Per listener, so suggestion info is stored at most once per comic load.
         */
        private boolean suggestionAlreadySaved;

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
            // no op
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
            // no op
        }

        @Override
        public void onPageSelected(int position)
        {
            if (position == adapter.size)
            {
                // ignore a selection past the last item
                return;
            }
            
            // see if we should show suggestion
            if (position + SUGGESTION_RANGE >= adapter.size && !suggestionAlreadySaved)
            {
                suggestionAlreadySaved = true;
                PostPlayInfoHandler.Companion.storePostPlayInfo(title.getId(), content.getId(), content.getCircRecord().circId);
            }

            if (ComicViewMode.PAGE.equals(viewMode))
            {
                // Page mode: position is zero-based, so position 0 becomes page 1.
                location.setPage(position + 1);
                pagination.setText(location.getPage() + " / " + comic.getPages().size());
            }
            else
            {
                // Panel mode: the location follows the page the panel belongs to, which is what
                // page mode returns to.
                Comic.Panel panel = comic.getPanels().get(position);

                location.setPage(panel.getPage());
                currentPanelIndex = position;
                pagination.setText((currentPanelIndex + 1) + " / " + comic.getPanels().size());
            }

            // Keeps the seek bar on the item just selected, whether it was reached by swiping or
            // by dragging.
            seekBar.setProgress(viewPager.getCurrentItem());
        }
    }

    /**
     * Produces the bitmap for a pager position, or null on failure; what the index means depends
     * on the mode.
     */
    private interface BitmapFetcher
    {
        Bitmap fetchBitmap(int index);
    }

    private final static class ComicGestureListener implements GestureDetector.OnDoubleTapListener
    {
        private final ComicView comicView;

        public ComicGestureListener(ComicView comicView)
        {
            this.comicView = comicView;
        }

        /**
         * Both callbacks return false, so neither marks the tap as handled.
         */
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event)
        {
            comicView.onSingleTap(event);
            return false;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent event)
        {
            comicView.onDoubleTap(event);
            return false;
        }

        @Override
        public final boolean onDoubleTapEvent(MotionEvent event)
        {
            // no op
            return false;
        }
    }

    private static class PageBitmapFetcher implements BitmapFetcher
    {
        protected final Comic comic;

        public PageBitmapFetcher(Comic comic)
        {
            this.comic = comic;
        }

        /**
         * Reads and decrypts the page file named in the navigation data, then decodes it. Any
         * failure, including running out of memory, yields null, which FetchBitmapTask reports as
         * an error.
         */
        @Override
        public Bitmap fetchBitmap(int index)
        {
            Bitmap bitmap = null;
            try
            {
                String mediaKey = comic.getMediaKey();
                AESCryptoUtil cryptoUtil = new AESCryptoUtil();

                File file = new File(comic.getDownloadLocation(), comic.getPages().get(index).getFilename());
                byte[] decrypted = cryptoUtil.decrypt(FileUtils.readFileToByteArray(file), new SecretKeySpec(comic.getDecryptionKey(), "AES"), mediaKey);
                bitmap = BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length);
            }
            catch(Throwable x)
            {
                // no op
            }

            return bitmap;
        }
    }

    private static final class PanelBitmapFetch extends PageBitmapFetcher
    {
        public PanelBitmapFetch(Comic comic)
        {
            super(comic);
        }

        /**
         * Crops one panel out of its page bitmap. Panel page numbers are 1-based, so the page
         * index passed to the page fetcher is panel page - 1.
         */
        @Override
        public final Bitmap fetchBitmap(int index)
        {
            Bitmap bitmap = null;
            try
            {
                Comic.Panel panel = comic.getPanels().get(index);
                Bitmap pageBitmap = super.fetchBitmap(panel.getPage() - 1);
                int pageWidth = pageBitmap.getWidth();
                int pageHeight = pageBitmap.getHeight();
                int panelRight = panel.getX() + panel.getWidth();
                int panelBottom = panel.getY() + panel.getHeight();

                // A panel that runs past the right edge is fitted into the page. If x > width it
                // is shifted left by the overflow, otherwise it is narrowed. With page width 1000,
                // x 700 and width 400, the overflow is 100 and x becomes 600; with x 300 and width
                // 800, the width becomes 700.
                if (panelRight > pageWidth)
                {
                    int diff = panelRight - pageWidth;
                    if (panel.getX() > panel.getWidth())
                    {
                        panel.setX(panel.getX() - diff);
                    }
                    else
                    {
                        panel.setWidth(panel.getWidth() - diff);
                    }
                }

                // The same fit vertically, shifting up when y > height and otherwise shortening.
                // The changes are written onto the shared Panel, so later fetches start from the
                // fitted values.
                if (panelBottom > pageHeight)
                {
                    int diff = panelBottom - pageHeight;
                    if (panel.getY() > panel.getHeight())
                    {
                        panel.setY(panel.getY() - diff);
                    }
                    else
                    {
                        panel.setHeight(panel.getHeight() - diff);
                    }
                }

                // Any failure, such as a missing page bitmap or a crop still out of bounds, leaves
                // the result null.
                bitmap = Bitmap.createBitmap(pageBitmap, panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight());
            }
            catch(Throwable x)
            {
                // no op
            }

            return bitmap;
        }
    }

    /**
     * Decodes one item's bitmap on a pool thread. A null result goes to the callback, which closes
     * the reader; a bitmap whose target view has been collected is dropped.
     */
    private static final class FetchBitmapTask extends AsyncTask<Object, Object, Bitmap>
    {
        private final int position;
        private final BitmapFetcher bitmapFetcher;
        private final SoftReference<CallbackHandler> handlerSoftReference;
        private final SoftReference<ImageView> imageViewSoftReference;

        public FetchBitmapTask(int position, BitmapFetcher bitmapFetcher, ImageView target, CallbackHandler callback)
        {
            this.position = position;
            this.bitmapFetcher = bitmapFetcher;

            this.handlerSoftReference = new SoftReference<CallbackHandler>(callback);
            this.imageViewSoftReference = new SoftReference<ImageView>(target);
        }

        @Override
        protected final Bitmap doInBackground(Object... params)
        {
            return bitmapFetcher.fetchBitmap(position);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap)
        {
            ImageView imageView = imageViewSoftReference.get();
            if (bitmap == null)
            {
                CallbackHandler handler = handlerSoftReference.get();
                if (handler != null)
                {
                    handler.onResult(null);
                }
            }
            else if (imageView != null)
            {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Pager items for one mode. Each item is a FrameLayout with a ZoomImageView, tracked by
     * position in imageViewMap so onDoubleTap can find the visible image.
     */
    private static final class ComicPagerAdapter extends PagerAdapter implements CallbackHandler
    {
        private final ComicReaderActivity context;
        private final Title title;
        private final Map<Integer, ZoomImageView> imageViewMap;
        private final int size;
        private final int initialPosition;
        private final BitmapFetcher bitmapFetcher;

        /**
         * False until the initial item and its neighbours exist. Before that, instantiated items
         * get no bitmap, and finishUpdate then loads them all at once.
         */
        private boolean initialize;

        public ComicPagerAdapter(ComicReaderActivity context, Title title, BitmapFetcher bitmapFetcher, int size, int initialPosition)
        {
            this.context = context;
            this.title = title;
            this.bitmapFetcher = bitmapFetcher;
            this.size = size;
            this.initialPosition = initialPosition;

            imageViewMap = new HashMap<Integer, ZoomImageView>();

            initialize = false;
        }

        @Override
        public final int getCount()
        {
            return size;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object)
        {
            // The FrameLayout returned from instantiateItem is used as the item key.
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ZoomImageView zoomImageView = new ZoomImageView(context, null);
            zoomImageView.setTag(position);
            zoomImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The activity listens for zoom so it can turn paging off while an image is zoomed in.
            zoomImageView.setZoomBoundsListener(context);

            frameLayout.addView(zoomImageView);

            imageViewMap.put(position, zoomImageView);

            // After the first batch, each newly created item starts its own fetch.
            if (initialize)
            {
                new FetchBitmapTask(position, bitmapFetcher, zoomImageView, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            container.addView(frameLayout);
            return frameLayout;
        }

        @Override
        public final void finishUpdate(ViewGroup container)
        {
            if (initialize)
            {
                return;
            }

            // Waits for the views the pager keeps around the start position. At 0 it needs items 0
            // and 1 (only 0 when size is 1); at the last item it needs that item and the one
            // before; elsewhere it needs exactly three views around it, such as 3, 4 and 5 for
            // position 4 of 10.
            if (initialPosition == 0)
            {
                Set<Integer> containsSet = imageViewMap.keySet();
                initialize = containsSet.contains(0) && (size == 1 || containsSet.contains(1));
            }
            else if (initialPosition == size - 1)
            {
                Set<Integer> containsSet = imageViewMap.keySet();
                initialize = containsSet.contains(initialPosition) && containsSet.contains(initialPosition - 1);
            }
            else if (imageViewMap.size() == 3)
            {
                Set<Integer> containsSet = imageViewMap.keySet();
                initialize = containsSet.contains(initialPosition - 1) && containsSet.contains(initialPosition) && containsSet.contains(initialPosition + 1);
            }

            if (initialize)
            {
                // Every view created so far is fetched once, as the first batch.
                for (Integer index : imageViewMap.keySet())
                {
                    ZoomImageView imageView = imageViewMap.get(index);
                    new FetchBitmapTask(index, bitmapFetcher, imageView, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
            // Dropping the bitmap when an item leaves the pager releases the page's memory.
            ZoomImageView zoomImageView = imageViewMap.remove(position);
            if (zoomImageView != null)
            {
                zoomImageView.setImageBitmap(null);
            }
        }

        /**
         * Reached only from FetchBitmapTask with a null bitmap: the reader closes and the failure
         * is reported as out of memory.
         */
        @Override
        public final void onResult(Object result)
        {
            if (result == null)
            {
                Toast.makeText(context, R.string.error_generic_message, Toast.LENGTH_LONG).show();
                context.finish();
                // The error report uses the content being read.
                new ReportPlaybackErrorTask(context.content.getId(), null, true, "Out of memory").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private BroadcastReceiver downloadStatusBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Broadcasts are matched by content id and ignored until content has loaded.
            if (content != null && content.getId().equals(intent.getLongExtra(Constants.EXTRA_CONTENT_ID, -1)))
            {
                onDownloadStatusUpdate((DownloadStatus)intent.getSerializableExtra(Constants.EXTRA_DOWNLOAD_STATUS),
                                       intent.getStringExtra(Constants.EXTRA_MESSAGE));
            }
        }
    };

    private BroadcastReceiver sdcardBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Closes the reader on any unmount that takes the title files with it.
            if (!StorageUtil.isTitleDownloaded(downloadSQLManager, content.getId()))
            {
                finish();
            }
        }
    };

    /**
     * PAGE makes pager items whole pages; PANEL makes them single panels across the whole comic.
     */
    private static enum ComicViewMode
    {
        PAGE, PANEL
    }
}
