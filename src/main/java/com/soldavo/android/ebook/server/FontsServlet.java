/*
 * Streams a font file from the app's bundled assets under "fonts/", chosen by the "file" request
 * parameter. When the font can't be read, it answers 404 and logs a message.
 */
package com.soldavo.android.ebook.server;

import com.soldavo.android.app.App;
import com.soldavo.android.ebook.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class FontsServlet extends HttpServlet
{
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Without the parameter the name is null, and the asset path becomes "fonts/null".
        String familyName = request.getParameter("file");
        try
        {
            InputStream inputStream = App.getInstance().getAssets().open("fonts/" + familyName);
            try
            {
                OutputStream outputStream = response.getOutputStream();

                // Copies the asset straight into the response rather than loading the whole font
                // first.
                IOUtils.copy(inputStream, outputStream);

                outputStream.flush();
                outputStream.close();
            }
            finally
            {
                // Closes the asset even when the copy fails.
                inputStream.close();
            }
        }
        catch (Throwable ignore)
        {
            String errorMessage;
            try
            {
                errorMessage = "Error loading asset file " + familyName + " = " + ignore.getMessage();
            }
            catch (Throwable ignore2)
            {
                errorMessage = "Error loading asset file " + familyName + "!";
            }

            response.sendError(HttpServletResponse.SC_NOT_FOUND, errorMessage);
            ErrorLogger.getInstance().logError(errorMessage);
        }
    }
}
