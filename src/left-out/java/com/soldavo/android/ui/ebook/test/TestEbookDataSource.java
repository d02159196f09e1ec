/*
 * Supplies an ebook reader with book data for a test title described by a TestTitleData. File
 * bytes are decrypted through a TestBookDrmManager built from the title's keys. The parsed book,
 * pagination, last location, highlights and bookmarks are kept in the app-wide data store under
 * the title's contentId. The store is typed as the empty EbookDataStore interface, so every
 * persisting method casts it to SQLiteEbookDataStore, and any other implementation makes those
 * casts throw ClassCastException. Coroutine-style methods take a Continuation but never use it and
 * return their result directly.
 */
package com.soldavo.android.ui.ebook.test;

import androidx.emoji2.text.MetadataRepo;

import com.soldavo.android.ebook.EbookDataSource;
import com.soldavo.android.service.Framework;
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark;
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook;
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser;
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataStore;
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight;
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation;
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo;
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl$innerDeleteBookmark$1;
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl$internalUpdateHighlight$1;
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl$refreshBookmarks$1;
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl$refreshHighlights$1;
import com.soldavo.android.ui.ebook.presenter.reflowable.SQLiteEbookDataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okio.Utf8;

import org.apache.commons.io.IOUtils;

@SuppressWarnings(value = {"NullableProblems"})
public final class TestEbookDataSource implements EbookDataSource {
    // Supplies the contentId that keys every store call, plus the download location, the layout
    // and read-along flags, and the keys.
    public final TestTitleData      testData;
    public final TestBookDrmManager drmManager;
    public final EbookDataStore     dataStore;

    @Override
    public boolean isReadAlongEbook() {
        return testData.isReadAlongEbook;
    }

    @Override
    public byte[] getDecryptedFile(String filePath) {
        FileInputStream fis;
        // Starts as an empty array, so an unopenable file or a failed read or decryption yields
        // zero bytes rather than null.
        byte[] file = new byte[0];
        try {
            // A missing or unreadable path is not raised to the caller; fis becomes null and the
            // empty array is returned.
            fis = new FileInputStream(new File(filePath));
        } catch (Throwable error) {
            fis = null;
        }
        if (fis != null) {
            try {
                TestBookDrmManager bookDrmManager = this.drmManager;
                // Reads the whole encrypted file into memory before handing it to the DRM manager.
                byte[] compressed = IOUtils.toByteArray(fis);
                Utf8.checkNotNullExpressionValue("toByteArray(fis)", compressed);
                file = bookDrmManager.decrypt(compressed);
            } catch (Throwable ignored) {
            }
            try {
                // Runs whether or not decryption succeeded, so the stream is not left open after a
                // failure.
                IOUtils.closeQuietly(fis);
            } catch (Throwable ignored) {
            }
        }
        return file;
    }

    @Override
    public FileInputStream getRawFileStream(String filePath) throws FileNotFoundException {
        return new FileInputStream(new File(filePath));
    }

    @Override
    public EBook getEbook() {
        EBook book;
        EbookDataStore dataStore = this.dataStore;
        try {
            // The stored copy wins, and the EPUB is parsed only when the store has nothing for
            // this contentId.
            EBook retrieved = ((SQLiteEbookDataStore) dataStore).retrieveEbook(
                    testData.contentId);
            if (retrieved != null) {
                book = retrieved;
            } else {
                // Parses from the download location with the same DRM manager, passing the
                // fixed-layout and read-along flags from the test data.
                retrieved = new EPUBParser(drmManager).parse(new EPUBParser.EpubInfo(
                        testData.downloadLocation,
                        testData.isFixedLayoutEbook,
                        testData.isReadAlongEbook));
                // A successful parse is saved under contentId, so the next call finds it in the
                // store and skips parsing.
                if (retrieved != null) {
                    ((SQLiteEbookDataStore) dataStore).createOrUpdateEbook(
                            testData.contentId,
                            retrieved);
                    book = retrieved;
                } else {
                    book = null;
                }
            }
        } catch (Throwable ignored) {
            // Any failure, including a failed cast or parse, ends as null, so callers must treat
            // null as no book.
            book = null;
        }
        return book;
    }

    @Override
    public String getDownloadLocation() {
        return testData.downloadLocation;
    }

    @Override
    public PaginationInfo getPaginationInfo() {
        return ((SQLiteEbookDataStore) dataStore).getPaginationInfo(testData.contentId);
    }

    @Override
    public void setPaginationInfo(PaginationInfo paginationInfo) {
        ((SQLiteEbookDataStore) dataStore).updatePaginationInfo(testData.contentId,
                                                                paginationInfo);
    }

    @Override
    public void clearPaginationInfo() {
        SQLiteEbookDataStore store = (SQLiteEbookDataStore) dataStore;
        // getClass throws NullPointerException when the store is null, before any database access.
        store.getClass();
        try {
            // Both where arguments are null, so SQLite deletes every row of TABLE_PAGINATION, not
            // only this contentId's rows; database errors are swallowed.
            store.getWritableDatabase().delete("TABLE_PAGINATION",
                                               null,
                                               null);
        } catch (Throwable ignored) {
        }
    }

    // Playback errors and the post-play callback are ignored for test titles.
    @Override
    public void reportPlaybackError(String error) {

    }

    @Override
    public void onPostPlayPositionReached() {

    }

    @Override
    public Object isEbookLicenseStillValid(Continuation continuation) {
        // The license check always passes for a test title.
        return Boolean.TRUE;
    }

    @Override
    public String getEbookTitle() {
        // Fixed display title, independent of the test data.
        return "EVAL READER";
    }

    @Override
    public MetadataRepo getTextSearcher() {
        return new MetadataRepo(drmManager);
    }

    @Override
    public long getEbookContentId() {
        return testData.contentId;
    }

    @Override
    public Object setLastLocation(LastLocation lastLocation, Continuation continuation) {
        // A null location is skipped, and the call still completes with Unit.
        if (lastLocation != null) {
            ((SQLiteEbookDataStore) dataStore).storeLastLocation(testData.contentId, lastLocation, false);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object getLastLocation(Continuation continuation) {
        return ((SQLiteEbookDataStore) dataStore).getLastLocation(testData.contentId);
    }

    @Override
    public Object addHighlight(Highlight highlight, Continuation continuation) {
        ((SQLiteEbookDataStore) dataStore).addHighlight(testData.contentId, highlight, false);
        // Returns the same highlight object it was given; addBookmark likewise returns its
        // bookmark.
        return highlight;
    }

    @Override
    public Object updateHighlight(Highlight highlight,
                                  ReflowableEbookControllerImpl$internalUpdateHighlight$1 continuation) {
        ((SQLiteEbookDataStore) dataStore).updateHighlight(testData.contentId, highlight, false);
        return highlight;
    }

    @Override
    public Object removeHighlight(Highlight highlight, Continuation continuation) {
        ((SQLiteEbookDataStore) dataStore).deleteHighlight(testData.contentId, highlight, false);
        return Unit.INSTANCE;
    }

    @Override
    public Object getHighlights(ReflowableEbookControllerImpl$refreshHighlights$1 continuation) {
        return ((SQLiteEbookDataStore) dataStore).getHighlights(testData.contentId);
    }

    @Override
    public Object addBookmark(Bookmark bookmark, Continuation continuation) {
        ((SQLiteEbookDataStore) dataStore).addBookmark(testData.contentId, bookmark, false);
        return bookmark;
    }

    @Override
    public Object removeBookmark(Bookmark bookmark,
                                 ReflowableEbookControllerImpl$innerDeleteBookmark$1 continuation) {
        ((SQLiteEbookDataStore) dataStore).deleteBookmark(testData.contentId, bookmark, false);
        return Unit.INSTANCE;
    }

    @Override
    public Object getBookmarks(ReflowableEbookControllerImpl$refreshBookmarks$1 continuation) {
        return ((SQLiteEbookDataStore) dataStore).getBookmarks(testData.contentId);
    }

    // Builds the DRM manager from the test data's media key and decryption key, failing here if
    // either is null, and takes the shared data store from the Framework singleton.
    public TestEbookDataSource(TestTitleData testData) {
        this.testData = testData;
        this.drmManager = new TestBookDrmManager(testData.mediaKey, testData.decryptionKey);
        this.dataStore = Framework.instance.ebookDataStore;
    }
}
