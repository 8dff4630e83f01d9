package com.bradavan.smartpillow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class BitmapUtil {

    /**
     * Decodes the image file at path, sampled down by a power of two until it fits maxW x maxH.
     * A limit of 0 means no limit on that side. Null when the file cannot be decoded.
     */
    public static Bitmap decode(String path, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while ((maxW > 0 && options.outWidth / sampleSize > maxW)
                || (maxH > 0 && options.outHeight / sampleSize > maxH)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to new File(dir, fileName): PNG when the name ends with ".png", JPEG
     * otherwise. False when the file could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File dir, String fileName) {
        File file = new File(dir, fileName);
        Bitmap.CompressFormat format = fileName.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(format, 100, out);
            out.flush();
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The source scaled to width x height with rounded corners. roundPx is measured on the
     * source, so half the source width rounds a square source into a circle (an oval when the
     * target is not square).
     */
    public static Bitmap getRoundedCornerBitmap(int width, int height, Bitmap src, int roundPx) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        RectF dst = new RectF(0, 0, width, height);
        float rx = roundPx * (float) width / src.getWidth();
        float ry = roundPx * (float) height / src.getHeight();
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(dst, rx, ry, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), dst, paint);
        return output;
    }
}
