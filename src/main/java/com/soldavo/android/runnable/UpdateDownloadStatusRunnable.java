/*
 * Polls Android's DownloadManager for the downloads recorded against one content id and writes a
 * progress percentage into a TextView. The runnable reposts itself on that view every 3 seconds
 * while downloading. Once every download row reports success, it switches to a 1.5 second cycle
 * that shows a processing percentage read from DownloadSQLManager. start() must run first: it
 * loads the download ids into the query filter, clears the stopped flag and posts the first run.
 * stop() removes pending callbacks and resets the completion flag. When showCancel is set, a
 * clickable cancel label is kept after the percentage text.
 */
package com.soldavo.android.runnable;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.sqlite.DownloadSQLManager;
import com.soldavo.android.view.ClickableSpan;

import static com.soldavo.android.util.AccessibilityUtilKt.setDescriptionForAccessibility;

public final class UpdateDownloadStatusRunnable implements LifecycleRunnable {
    private final boolean showCancel;
    private final TextView textView;
    private final Long contentId;
    private final DownloadSQLManager downloadSQLManager;
    private final DownloadManager downloadManager;
    private final DownloadManager.Query query;

    /**
     * Starts true so run() does not reschedule itself until start() clears it.
     */
    private boolean stopped;
    /**
     * Once set, later runs skip the DownloadManager query and only refresh the processing
     * percentage.
     */
    private boolean downloadComplete;
    private final Spannable span;
    private final String cancelDownloadDescription;

    public UpdateDownloadStatusRunnable(final TextView textView,
                                        final Long contentId,
                                        final DownloadSQLManager downloadSQLManager,
                                        final boolean showCancel) {
        final Context context = FrameworkServiceFactory.getInstance().getContext();

        this.downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.downloadSQLManager = downloadSQLManager;
        this.contentId = contentId;
        this.textView = textView;
        this.showCancel = showCancel;
        // The filter ids are set in start(), and are set again from SQLite after a failed or empty
        // poll.
        this.query = new DownloadManager.Query();

        this.stopped = true;

        final String cancelDownload = context.getString(R.string.cancel_download);

        cancelDownloadDescription = context.getString(R.string.cancel_download_description);
        span = Spannable.Factory.getInstance().newSpannable(cancelDownload);
        // Spans the whole cancel label, so the text appended after the percentage is clickable as
        // one unit.
        span.setSpan(
            new ClickableSpan(context, 0),
            0,
            cancelDownload.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    @Override
    public final void run() {
        Cursor cursor = null;

        try {
            // The completed state sticks until stop(), so the download query is not repeated on
            // each poll.
            if (downloadComplete) {
                updateProcessingProgress();
            } else {
                try {
                    cursor = downloadManager.query(query);

                    if (cursor.moveToFirst()) {
                        // Sizes are summed across all rows, so the percentage covers every
                        // download as a whole. For example, rows at 30/100 and 70/100 bytes give
                        // 100/200 = 0.5, which shows as 50%.
                        double bytesSoFar = 0;
                        double totalSize = 0;
                        double totalProgress = 0;
                        int complete = 0;

                        do {
                            bytesSoFar += cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            totalSize += cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                                complete++;
                            }
                        } while (cursor.moveToNext());

                        // Only when every row in the cursor is STATUS_SUCCESSFUL; a single pending
                        // or failed row keeps the download view.
                        if (complete == cursor.getCount()) {
                            downloadComplete = true;
                            updateProcessingProgress();
                        } else {
                            totalProgress = bytesSoFar / totalSize;
                            updateDownloadProgress((int)(totalProgress * 100));
                        }
                    } else {
                        // An empty result goes to the catch below, which reloads the download ids.
                        throw new Exception("DOWNLOAD INFO UNAVAILABLE!");
                    }
                } catch (Throwable t) {
                    try {
                        long[] downloadIds =
                                downloadSQLManager.getDownloadIds(contentId);

                        if (downloadIds.length == 0) {
                            updateDownloadProgress(0);
                        } else {
                            query.setFilterById(downloadIds);
                        }
                    } catch (Throwable ignored) {}
                } finally {
                    // The cursor is closed on every path, including after a thrown exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Rescheduling depends only on the stopped flag, so a run that failed still polls again.
        if (!this.stopped) {
            textView.postDelayed(this, downloadComplete ? 1500 : 3000);
        }
    }

    @Override
    public final void start() {
        // Cleared before posting so the first run reschedules itself.
        this.stopped = false;

        // Go grab download ids out of SQLite
        long[] downloadIds =
                downloadSQLManager.getDownloadIds(contentId);
        this.query.setFilterById(downloadIds);

        // The cancel label is shown at once and stays until the first progress update rewrites the
        // text.
        if (showCancel) {
            this.textView.setText(this.span);
        }

        // Posting through the view runs the poll on the UI thread, where the TextView may be
        // changed.
        this.textView.post(this);
    }

    @Override
    public final void stop() {
        // Resetting the flag makes a restarted runnable query DownloadManager again instead of
        // showing processing right away.
        this.downloadComplete = false;
        this.stopped = true;

        this.textView.removeCallbacks(this);
    }

    @Override
    public final boolean isStopped() {
        return this.stopped;
    }

    private void updateDownloadProgress(int progress) {
        if (showCancel) {
            // For example, progress 45 gives "45%\n" followed by the cancel span. The
            // accessibility description joins that text with the cancel description.
            String text = progress + "%\n";

            this.textView.setText(text);
            this.textView.append(span);
            setDescriptionForAccessibility( textView, text + cancelDownloadDescription);
        } else {
            // Without a cancel label, the percentage is formatted into a string resource that is
            // used as both the text and the description.
            final String desc = textView.getContext().getString(R.string.v5_download_percent_backup_card_transmutation, progress);
            textView.setText(desc);
            setDescriptionForAccessibility(textView, desc);
        }
    }

    private void updateProcessingProgress() {
        // The percentage from SQLite is appended after the processing label, and the same value
        // ends the spoken description.
        String progress = this.downloadSQLManager.getProcessingProgress(contentId) + "%";

        this.textView.setText(R.string.v5_processing);
        this.textView.append(progress);
        setDescriptionForAccessibility( textView, textView.getContext().getString(R.string.v5_processing_desc) + progress);
    }
}
