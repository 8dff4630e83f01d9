package com.bradavan.smartpillow.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    /**
     * The directory relDir (e.g. "/Shwite/images") under external storage, created when missing.
     */
    public static File createFileDir(String relDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), relDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean existExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A new file named after the current time, e.g. "IMG_20240102_030405_678.jpg", in relDir, for
     * the camera to write its photo to. The file itself is not created.
     */
    public static File cameraImageFile(String relDir) {
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(createFileDir(relDir), name);
    }

    /**
     * Path of the system camera's photo directory, DCIM/Camera on external storage.
     */
    public static String getCameraDir() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return new File(dcim, "Camera").getAbsolutePath();
    }
}
