/*
 * Writes an HTML string to "name.html" in a given folder on an AsyncTask worker thread, wraps the
 * file in an HTMLFile and hands it to the optional listener on the UI thread in onPostExecute. On
 * an IOException the listener is still called, with an HTMLFile built from null.
 */
package com.dalvaren.inmotion;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes HTML content to a file in the storage folder
 */
class CreateHTMLFileTask extends AsyncTask<String, Integer, HTMLFile>
{
    private final File folder;
    private final OnTaskFinishedListener taskFinishedListener;

    public interface OnTaskFinishedListener
    {
        void onHtmlCreated(HTMLFile htmlFile);
    }


    public CreateHTMLFileTask(File storageFolder, OnTaskFinishedListener taskFinishedListener)
    {
        folder = storageFolder;
        this.taskFinishedListener = taskFinishedListener;
    }

    /**
     * params[0] is the HTML content, params[1] the file name without extension
     */
    @Override
    protected HTMLFile doInBackground(String... params)
    {
        HTMLFile htmlFile;

        try
        {



            String content = params[0];
            // With params[1] = "report" the file written is folder/report.html.
            File f = createTempFile(folder, params[1] + ".html", content);


            htmlFile = new HTMLFile(f);
        }
        catch (IOException e)
        {
            Log.e ("IOException - creating safe HTMLFile", e.toString());
            htmlFile = new HTMLFile(null);
        }


        return htmlFile;
    }

    private static File createTempFile(File folder, String filename, String fileContent) throws IOException
    {
        File f = new File(folder, filename);
        // createNewFile returns false when the file already exists; that result is ignored, and
        // FileWriter then truncates the existing file before writing.
        f.createNewFile();
        BufferedWriter buf = new BufferedWriter(new FileWriter(f));
        try
        {
            buf.append(fileContent);
        }
        finally
        {
            // Closing in finally releases the writer even when append throws, and close also
            // flushes the buffered content to the file.
            buf.close();
        }
        return f;
    }



    @Override
    protected void onPostExecute(HTMLFile result)
    {
        super.onPostExecute(result);

        // The listener may be null, in which case the result is simply dropped.
        if (taskFinishedListener != null)
        {
            taskFinishedListener.onHtmlCreated(result);
        }
    }
}
