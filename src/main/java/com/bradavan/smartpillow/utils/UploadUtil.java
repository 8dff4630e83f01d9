package com.bradavan.smartpillow.utils;

import android.os.Handler;
import android.os.Looper;

import com.bradavan.smartpillow.volley.DtVolley;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide multipart/form-data uploader: the params go as form fields and the file under
 * fileKey, sent with HttpURLConnection off the UI thread. The listener hears initUpload first,
 * then onUploadProcess while the file is written, then onUploadDone with one of the codes below.
 */
public class UploadUtil {

    /** The server answered 200; the message is the response body. */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    /** The file does not exist; nothing was sent. */
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /** The server answered with an HTTP error; the message is the status line. */
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;
    /** The connection failed or broke off; the message is the error text. */
    public static final int UPLOAD_CONNECT_FAILED_CODE = 4;

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    private static UploadUtil mInstance;

    private OnUploadProcessListener mListener;

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (mInstance == null) {
            mInstance = new UploadUtil();
        }
        return mInstance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        mListener = listener;
    }

    /**
     * Starts the upload. The worker thread is started from the main looper, so a listener set
     * right after this call, on the UI thread, is in place before initUpload.
     */
    public void uploadFile(final File file, final String fileKey, final String requestUrl,
                           final Map<String, String> params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        upload(file, fileKey, DtVolley.serverUrl(requestUrl), params);
                    }
                }).start();
            }
        });
    }

    private void upload(File file, String fileKey, String requestUrl, Map<String, String> params) {
        if (!file.exists()) {
            sendDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
            return;
        }
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            StringBuilder head = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    head.append(PREFIX).append(boundary).append(LINE_END);
                    head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    head.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    head.append(LINE_END);
                    head.append(entry.getValue()).append(LINE_END);
                }
            }
            head.append(PREFIX).append(boundary).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            head.append("Content-Type: application/octet-stream").append(LINE_END);
            head.append(LINE_END);
            byte[] headBytes = head.toString().getBytes("UTF-8");
            byte[] tailBytes = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8");
            long fileSize = file.length();

            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The body is streamed with its length known, so the progress counts bytes handed to
            // the connection.
            conn.setFixedLengthStreamingMode(headBytes.length + fileSize + tailBytes.length);

            if (mListener != null) {
                mListener.initUpload(fileSize);
            }

            OutputStream out = conn.getOutputStream();
            out.write(headBytes);

            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                long sent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    if (mListener != null) {
                        mListener.onUploadProcess(sent);
                    }
                }
            } finally {
                in.close();
            }
            out.write(tailBytes);
            out.flush();
            out.close();

            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                sendDone(UPLOAD_SUCCESS_CODE, readAll(conn.getInputStream()));
            } else {
                sendDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + status + " " + conn.getResponseMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendDone(UPLOAD_CONNECT_FAILED_CODE, "上传失败：error=" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    private void sendDone(int responseCode, String message) {
        if (mListener != null) {
            mListener.onUploadDone(responseCode, message);
        }
    }

    public interface OnUploadProcessListener {
        /** Called first, with the file size in bytes. */
        void initUpload(long fileSize);

        /** Bytes of the file sent so far. */
        void onUploadProcess(long uploadSize);

        /** Called once at the end with one of the UPLOAD_*_CODE values. */
        void onUploadDone(int responseCode, String message);
    }
}
