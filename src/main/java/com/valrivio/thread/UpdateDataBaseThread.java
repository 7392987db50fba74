/*
 * Downloads a zip from the address typed into the db_url field and saves it as the private file
 * db.zip. It then unpacks each entry into app storage, renaming any .db entry to karaoke.db. If at
 * least one file was written, it imports the database and reruns the empty search. During the
 * download, publishProgress sends counts to the downloading dialog, and a final call with no
 * values switches to the installing dialog. onPostExecute shows the finished dialog on success;
 * any exception or an empty archive returns false and shows the error dialog.
 */
package com.valrivio.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import com.valrivio.karaoke.Dialogs;
import com.valrivio.karaoke.MainActivity;
import com.valrivio.karaoke.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateDataBaseThread extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = UpdateDataBaseThread.class.getName();

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            URL zipUrl = new URL(((EditText) MainActivity.getInstance().findViewById(R.id.db_url)).getText().toString());
            URLConnection con = zipUrl.openConnection();
            con.setConnectTimeout(2000);
            InputStream input = new BufferedInputStream(con.getInputStream());
            OutputStream output = MainActivity.getInstance().openFileOutput("db.zip", Context.MODE_PRIVATE);

            byte data[] = new byte[1024];
            int count, total = 0;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                // total counts read calls, not bytes; each read returns at most 1024 bytes, so an
                // update is published every 100 reads.
                total++;
                if (total % 100 == 0)
                    publishProgress(total);
            }
            input.close();
            output.flush();
            output.close();

            // An empty call reaches onProgressUpdate with no values, which switches to the
            // installing dialog.
            publishProgress();

            ZipInputStream zis = new ZipInputStream(MainActivity.getInstance().openFileInput("db.zip"));
            ZipEntry ze;

            byte[] buffer = new byte[1024];

            String filename;
            int nFiles = 0;
            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // Entries whose names start with "__" and directory entries ending in "/" are
                // skipped and not counted.
                if (filename.startsWith("__") || filename.endsWith("/"))
                    continue;

                // Keeps only the last path segment, so "a/b/c.png" becomes "c.png"; entries with
                // the same base name overwrite each other.
                if (filename.contains("/"))
                    filename = filename.substring(filename.lastIndexOf("/") + 1);

                // Every .db entry is written as karaoke.db, so with several the last one wins.
                if (filename.endsWith(".db"))
                    filename = "karaoke.db";

                // The post-increment means the log fires after the 1st, 101st, 201st… file,
                // reporting 1, 101, 201.
                if (nFiles++ % 100 == 0) {
                    Log.i(TAG, "Unzipped " + nFiles + " files");
                }

                FileOutputStream fout = MainActivity.getInstance().openFileOutput(filename, Context.MODE_PRIVATE);

                // read() returns -1 at the end of the current entry, so this loop copies exactly
                // one entry.
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            Log.i(TAG, "Finished unzipping. Total of " + nFiles + " files");

            zis.close();
            MainActivity.getInstance().deleteFile("db.zip");

            // nFiles counts only written entries, so an archive holding nothing but skipped
            // entries returns false.
            if (nFiles > 0) {
                MainActivity.songDataSource.importDatabase();
                MainActivity.searchHandler.onQueryTextChange("");
                return true;
            }

        } catch (Exception e) {
            // Every failure, from a bad URL to a corrupt archive, ends here and returns false.
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values.length > 0) {
            Dialogs.updateDownloadingDialog(values[0]);
        } else {
            Dialogs.showInstallingDialog();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The installing dialog is dismissed on both success and failure.
        Dialogs.dismissInstallingDialog();

        if (result) {
            Dialogs.showFinishedUpdateDialog();
            MainActivity.getInstance().hideLanguages();
        } else {
            Dialogs.showDownloadErrorDialog(true);
        }
    }
}
