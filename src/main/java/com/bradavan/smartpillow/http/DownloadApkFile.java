/*
 * Downloads the APK at the address that DtVolley.serverUrl builds from the first argument. The
 * copy runs on a background thread and streams into Shwite.apk, in the directory
 * FileUtil.createFileDir returns. Progress is reported in whole percents, followed by success or
 * failure, to the OnDownListener on the main thread. Set the listener before execute(), since
 * every callback goes to it.
 */
package com.bradavan.smartpillow.http;

import android.os.AsyncTask;

import com.bradavan.smartpillow.utils.FileUtil;
import com.bradavan.smartpillow.volley.DtVolley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK to /Shwite/download/Shwite.apk, reporting the percentage done.
 */
public class DownloadApkFile extends AsyncTask<String, Integer, Boolean> {

    private OnDownListener mListener;

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(DtVolley.serverUrl(urls[0]));
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // Any status other than 200 ends the task with false, which onPostExecute passes to
            // onError.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length.
            int length = conn.getContentLength();
            File apkFile = new File(FileUtil.createFileDir("/Shwite/download"), "Shwite.apk");
            is = conn.getInputStream();
            os = new FileOutputStream(apkFile);
            byte[] buf = new byte[4096];
            long count = 0;
            int lastProgress = -1;
            int numread;
            while ((numread = is.read(buf)) != -1) {
                if (isCancelled()) {
                    // After cancel(), AsyncTask skips onPostExecute, so the listener hears neither
                    // result.
                    return false;
                }
                os.write(buf, 0, numread);
                count += numread;
                // Without a content length no percentage can be given.
                if (length > 0) {
                    // count is a long, so count * 100 cannot overflow for large files; 1,048,576
                    // of 4,194,304 bytes gives 25.
                    int progress = (int) (count * 100 / length);
                    // Publishing only when the whole percent changes caps the updates at about
                    // 101.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        publishProgress(progress);
                    }
                }
            }
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Errors while closing are printed and do not change the result already returned.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mListener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            mListener.onResult();
        } else {
            mListener.onError();
        }
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Passing true also interrupts the worker thread if it is blocked on a read.
        cancel(true);
    }

    public void setListener(OnDownListener listener) {
        mListener = listener;
    }

    public interface OnDownListener {
        void onResult();

        void onError();

        void onProgress(int progress);
    }
}
