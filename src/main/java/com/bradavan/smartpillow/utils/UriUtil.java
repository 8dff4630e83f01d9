package com.bradavan.smartpillow.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {

    /**
     * File path of the image Uri carried by a result intent: a file:// Uri gives its path, a
     * content:// Uri the MediaStore DATA column of its row. Empty when the intent holds no Uri or
     * the row has no path, matching the caller's empty default.
     */
    public static String selectImage(Context context, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String value = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (value != null) {
                            path = value;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return path;
    }
}
