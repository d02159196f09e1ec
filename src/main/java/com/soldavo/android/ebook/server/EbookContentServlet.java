/*
 * Serves encrypted ebook resources from a local folder to the reader, decrypting each file with
 * AES before writing it out. doGet maps the request path to a file under resourceBase and answers
 * 404 for paths that resolve outside it. Any other failure is answered with 401 and a logged
 * message. Unless publisher defaults are enabled, stylesheet, font, script and .xpgt requests get
 * 204 with no body. warmUp reloads that preference and clears the HTTP cache whenever it changes.
 */
package com.soldavo.android.ebook.server;

import android.webkit.MimeTypeMap;

import com.soldavo.android.dao.EbookReaderPrefsDao;
import com.soldavo.android.ebook.ErrorLogger;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.util.AESCryptoUtil;
import com.soldavo.android.util.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public final class EbookContentServlet extends HttpServlet
{
    private final EbookReaderPrefsDao ebookReaderPrefsDao;
    private final AESCryptoUtil aesCryptoUtil;

    private final String resourceBase;
    private final String mediaKey;
    private final byte[] decryptionKey;

    /**
     * This starts false, so the warmUp call in the constructor clears the cache when the stored
     * preference is true.
     */
    private boolean publisherDefaults;

    public EbookContentServlet(String resourceBase, String mediaKey, byte[] decryptionKey)
    {
        this.ebookReaderPrefsDao = new EbookReaderPrefsDao();

        this.resourceBase = resourceBase;
        this.mediaKey = mediaKey;
        this.decryptionKey = decryptionKey;
        this.aesCryptoUtil = new AESCryptoUtil();

        warmUp();
    }

    public void warmUp()
    {
        boolean newPublisherDefaults = ebookReaderPrefsDao.isPublisherDefaultsEnabled();

        if (newPublisherDefaults != publisherDefaults) FrameworkServiceFactory.getInstance().deleteHTTPCache();

        publisherDefaults = newPublisherDefaults;
    }


    @Override
    protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Keeps only the text before the first "ebookresource". For example,
        // "/OEBPS/ch1.xhtmlebookresource1" gives "/OEBPS/ch1.xhtml", and a path without that
        // marker is kept whole.
        String requestValue = request.getPathInfo().split("ebookresource")[0];

        // The path is decoded before it is joined to the base, so "%20" in the URL matches a space
        // in the file name.
        String decodedRequestValue = URLDecoder.decode(requestValue, "utf-8");
        String path = resourceBase + decodedRequestValue;

        OutputStream outputStream = response.getOutputStream();
        try
        {
            // This is a substring match anywhere in the undecoded path, not only at its end.
            if (!publisherDefaults && (requestValue.contains(".css") || requestValue.contains(".ttf") || requestValue.contains(".xpgt") || requestValue.contains(".js")))
            {
                // don't load specified files
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
            }

            File file = new File(path);
            // Canonical paths resolve ".." segments and links, so a request that lands outside
            // resourceBase is answered with 404 before any file is opened.
            if (!isWithinResourceBase(file))
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            ServletOutputStream sos = response.getOutputStream();
            FileInputStream fileInputStream = new FileInputStream(file);

            byte[] decryptedContent;
            try
            {
                byte[] encryptedContent = IOUtils.toByteArray(fileInputStream);
                // Reads the whole file into memory, then decrypts it with decryptionKey as the AES
                // key and mediaKey passed as the third argument.
                decryptedContent = aesCryptoUtil.decrypt(encryptedContent, new SecretKeySpec(decryptionKey, "AES"), mediaKey);
            }
            finally
            {
                IOUtils.closeQuietly(fileInputStream);
            }

            // Marks the decrypted content so that caches do not store it.
            response.setHeader("Cache-Control", "private, no-store, no-cache, must-revalidate");
            response.setHeader("Pragma", "no-cache");
            response.addHeader("Access-Control-Allow-Origin", "*");

            // The MIME type comes from the extension of the decoded path.
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            MimeType mimeType = MimeType.fromExtension(extension);
            response.addHeader("Content-Type", mimeType.getMimeType());

            IOUtils.write(decryptedContent, sos);
            IOUtils.closeQuietly(sos);
        }
        catch (Throwable ignore)
        {
            String errorMessage;
            try
            {
                errorMessage = "Decryption servlet error on file " + requestValue + " = " + ignore.getMessage();
            }
            catch (Throwable ignore2)
            {
                errorMessage = "Decryption servlet error on file " + requestValue + "!";
            }

            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, errorMessage);
            ErrorLogger.getInstance().logError(errorMessage);
        }
        finally
        {
            // This runs on every path, including the 204 and 404 returns, and ignores errors from
            // flush or close.
            try
            {
                outputStream.flush();
                outputStream.close();
            }
            catch (Throwable ignore) {}
        }
    }

    /**
     * Accepts the base itself or anything under it. Adding the trailing separator keeps a base of
     * "/data/book" from matching "/data/books/x".
     */
    private boolean isWithinResourceBase(File file) throws IOException
    {
        String base = new File(resourceBase).getCanonicalPath();
        String target = file.getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(basePrefix);
    }
}
