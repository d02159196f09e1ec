/*
 * Receives download and processing progress, the loaded title data, or an error message.
 */
package o.com.soldavo.android.ui.ebook.test;

public interface TestEbookReaderController$Callback {

    void onDownloadProgress(int percentage);

    void onProcessingProgress(int percentage);

    void onBookLoaded(TestTitleData titleData);

    void onError(String message);

}
