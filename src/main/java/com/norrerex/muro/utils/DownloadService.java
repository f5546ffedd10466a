package com.norrerex.muro.utils;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.norrerex.muro.models.Constants;
import com.norrerex.muro.models.NorrerexDB;
import com.norrerex.muro.models.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Started service. Each start request downloads one audio file into NorreRex/ under the app's
 * external files folder and records it in the downloads table.
 */
public class DownloadService extends Service {

    private static final String DEBUG_TAG = "DownloadService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(DEBUG_TAG, "STARTED!");
        try {
            // A missing URL extra makes new URL throw MalformedURLException. A null intent, as
            // START_STICKY delivers after a restart, throws NullPointerException. Both are
            // logged, no task starts and the service stops for this request.
            URL downloadUrl = new URL(intent.getStringExtra("URL"));
            String filename = intent.getStringExtra("filename");
            // A missing sid defaults to 0.
            int store_id = intent.getIntExtra("sid", 0);

            DownloaderTask trackDownloader  = new DownloaderTask(downloadUrl, filename, store_id);
            trackDownloader.startId = startId;
            trackDownloader.execute();
        } catch (MalformedURLException e) {
            Log.e(DEBUG_TAG, "Bad URL", e);
            stopSelf(startId);
        } catch (NullPointerException e) {
            Log.e(DEBUG_TAG, "Null Pointer", e);
            stopSelf(startId);
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service is started only and cannot be bound.
        return null;
    }

    private class DownloaderTask extends AsyncTask<Void, Void, Boolean> {

        private URL downloadUrl;
        private String filename;
        private int store_id;
        private int startId;
        /**
         * totalSize and downloadedSize decide later whether the record is marked completed.
         */
        private int totalSize = 0;
        private int downloadedSize = 0;
        private NorrerexDB db;

        public DownloaderTask(URL url, String filename, int id) {
            this.downloadUrl = url;
            this.filename = filename;
            this.store_id = id;
        }

        /**
         * onPreExecute runs on the main thread before doInBackground. The db opened here is then
         * used from the background thread.
         */
        @Override
        protected void onPreExecute() {
            // initialize db
            db = new NorrerexDB(getApplicationContext());
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean succeeded = false;
            if (downloadUrl != null) {
                succeeded = downloadTrack(downloadUrl);
            }
            return succeeded;
        }

        boolean downloadTrack(URL downloadUrl) {

            try {
                HttpURLConnection urlConnection = (HttpURLConnection) downloadUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // create subfolders (if needed)
                File externalNorrerexRoot = new File(getBaseContext().getExternalFilesDir(null).getAbsolutePath() + Constants.external_storage_folder);
                // mkdir creates only the NorreRex folder; its parent is the app's external files
                // directory. If the folder still does not exist, the method gives up without
                // writing a record.
                if (!externalNorrerexRoot.exists()) {
                    Log.d(DEBUG_TAG, "PERCORSO INESISTENTE: " + externalNorrerexRoot.getPath());
                    externalNorrerexRoot.mkdir();
                }
                if (!externalNorrerexRoot.exists()) {
                    return false;
                }

                File mTrack = new File(externalNorrerexRoot, filename);
                // FileOutputStream truncates an existing file, so a resumed download starts again
                // from byte zero.
                FileOutputStream fileOutput = new FileOutputStream(mTrack);
                InputStream inputStream = urlConnection.getInputStream();

                // getContentLength returns -1 when the server sends no length. In that case the
                // download is never marked completed.
                totalSize = urlConnection.getContentLength();

                //create a buffer
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                }
                //close the output stream when complete
                fileOutput.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // add to downloads
            Download down = db.getDownloadByStore(store_id);
            // Any earlier record for this store is removed first, so this path leaves at most one
            // row per store. The record is written even after an IOException, without completed,
            // so the row shows a resume button.
            if ( down != null)
                db.deleteDownload(down.getId());
            ContentValues values = new ContentValues();
            values.put("sid", store_id);
            values.put("path", filename);
            // A download counts as complete only when the bytes received equal the announced
            // length, e.g. 2048000 of 2048000. Zero bytes or a partial file leave completed unset.
            if(downloadedSize > 0 && downloadedSize == totalSize)
                values.put("completed", 1);
            db.setDownload(values);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The tasks run one after another, so the last request's task stops the service.
            stopSelf(startId);
        }
    }
}
