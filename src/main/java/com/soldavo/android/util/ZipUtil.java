/*
 * Extracts a downloaded zip archive into a folder while a background handler thread writes the
 * extraction progress for a content id to the download database every three seconds. unzip drives
 * the loop: it checks that each entry's path stays inside the target folder, rewrites playlist
 * files line by line and copies other files as raw bytes. The progress runnable shares the
 * contentId, progress and stop flag with unzip; it is started before the entry loop and stopped in
 * the finally block.
 */
package com.soldavo.android.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.soldavo.android.sqlite.DownloadSQLManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public final class ZipUtil
{

    /**
     * Created once per ZipUtil, so every unzip call on one instance shares the same handler thread
     * and progress fields.
     */
    private final UpdateProgressRunnable updateProgressRunnable;

    public ZipUtil(DownloadSQLManager downloadSQLManager)
    {
        updateProgressRunnable = new UpdateProgressRunnable(downloadSQLManager);
    }

    public final void unzip(File input, String location, Long contentId, boolean createFolderForFile) throws Throwable
    {
        ZipFile zipFile = null;
        try
        {
            zipFile = new ZipFile(input.getAbsolutePath());
            File file = new File(location);
            // mkdir creates only the last path element, so the parent of location must already
            // exist; an existing folder is reused and the result is not checked.
            file.mkdir();
            String folder = location + "/";
            // The canonical form resolves ".." and symbolic links, so the containment check
            // compares real paths.
            String canonicalFolder = new File(folder).getCanonicalPath();

            updateProgressRunnable.start(contentId);

            Enumeration<?> enu = zipFile.entries();
            int step = 1;
            while (enu.hasMoreElements())
            {
                ZipEntry zipEntry = (ZipEntry) enu.nextElement();

                if (zipEntry.isDirectory())
                {
                    File f = new File(folder + zipEntry.getName());
                    ensureInsideFolder(f, canonicalFolder);
                    f.mkdirs();
                }
                else
                {
                    File destFile = new File(folder + zipEntry.getName());
                    ensureInsideFolder(destFile, canonicalFolder);
                    // An archive may list a file before its directory entry, so each file's parent
                    // directories are created here.
                    destFile.getParentFile().mkdirs();
                    String filename = destFile.getName();
                    // Any name that contains m3u8 anywhere, not only as the extension, takes the
                    // playlist path.
                    if (filename.contains("m3u8"))
                    {
                        writeM3U8(zipFile, zipEntry, destFile);
                    }
                    else
                    {
                        writeGenericFile(zipFile, zipEntry, destFile);
                    }
                }

                // step counts every entry, directories included, and the division is done in
                // double so it does not truncate to zero; with 4 entries the progress goes 25, 50,
                // 75, 100.
                int progress = (int) ((step++ / (double) zipFile.size()) * 100);
                // Only written here; the handler thread reads it at its next three-second tick, so
                // the stored value lags behind extraction.
                updateProgressRunnable.progress = progress;
            }
            // Reached only when every entry was written without an exception; if extraction fails,
            // the archive stays on disk.
            input.delete();
        }
        finally
        {
            // Runs on failure as well, so the periodic database writes always end; closeQuietly
            // accepts a null zipFile when the archive could not be opened.
            updateProgressRunnable.stop();
            IOUtils.closeQuietly(zipFile);
        }
    }

    // Rejects archive entries whose path would resolve outside the target folder
    private static void ensureInsideFolder(File target, String canonicalFolder) throws IOException
    {
        String canonicalTarget = target.getCanonicalPath();
        // Adding the separator stops a sibling folder such as out2 from passing as inside out; the
        // equality test accepts the folder itself, for example an entry named "./".
        if (!canonicalTarget.equals(canonicalFolder) && !canonicalTarget.startsWith(canonicalFolder + File.separator))
        {
            throw new IOException("Zip entry is outside of the target folder: " + target.getPath());
        }
    }

    private static void writeM3U8(ZipFile zipFile, ZipEntry zipEntry, File destFile) throws Throwable
    {
        // Opened before the try, so if opening fails there is nothing to close, and if the entry
        // stream fails to open, the finally block still closes this file.
        FileOutputStream outFile = new FileOutputStream(destFile);
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = in.readLine()) != null)
            {
                // Lines that contain .ts anywhere, such as segment names, get the localhost URL
                // prefix; every other line, tags included, passes through unchanged.
                if (line.contains(".ts"))
                {
                    line = "http://localhost:[port]/" + line;
                }
                builder.append(line);
                // readLine strips line endings, so every line is rejoined with \n whatever endings
                // the archive used.
                builder.append("\n");
            }
            // getBytes also uses the platform default charset, which matches the decoding above.
            IOUtils.write(builder.toString().getBytes(), outFile);
        }
        finally
        {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(outFile);
        }

    }

    private static void writeGenericFile(ZipFile zipFile, ZipEntry zipEntry, File destFile) throws Throwable
    {
        FileOutputStream outFile = new FileOutputStream(destFile);
        InputStream in = null;
        try
        {
            in = zipFile.getInputStream(zipEntry);
            // Copies in 1 KB chunks and writes only len bytes, since the last read may fill only
            // part of the buffer.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                outFile.write(buffer, 0, len);
            }
        }
        finally
        {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(outFile);
        }
    }

    /**
     * A self-rescheduling task on its own looper thread that saves contentId and progress to the
     * database every 3000 ms until stop is called.
     */
    private final class UpdateProgressRunnable
            implements
            Runnable
    {
        private final DownloadSQLManager downloadSQLManager;
        private final HandlerThread      handlerThread;
        private final Handler            handler;

        private Long    contentId;
        private int     progress;
        private boolean stopped;

        public UpdateProgressRunnable(DownloadSQLManager downloadSQLManager)
        {
            this.downloadSQLManager = downloadSQLManager;
            handlerThread = new HandlerThread("ProcessingProgress");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        @Override
        public final void run()
        {
            try
            {
                // Any database failure is swallowed, so the next tick simply tries again and
                // extraction is never interrupted.
                downloadSQLManager.updateProcessingProgress(contentId, progress);
            }
            catch (Throwable t)
            {
                // we don't care
            }
            // The flag is checked after the write, so a tick that is already running when stop is
            // called finishes its write but does not post itself again.
            if (!stopped)
            {
                handler.postDelayed(this, 3000);
            }
        }

        public final void start(Long contentId)
        {
            this.contentId = contentId;
            stopped = false;
            // The first write comes 3 s after start, so an archive that extracts faster than that
            // gets no write from this runnable.
            handler.postDelayed(this, 3000);
        }

        public final void stop()
        {
            // The flag is set before the callbacks are removed, so a run in progress cannot post
            // itself again after the removal.
            stopped = true;
            handler.removeCallbacks(this);
        }
    }
}
