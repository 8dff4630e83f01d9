/*
 * Stand-in for the phone's media store (the "media" content provider), which Robolectric does not
 * have. It knows the image files put on the phone (addImage) or handed to it by "scan_file" (the
 * call Android makes when an app targeting below API 30 sends a file Uri to the camera as
 * MediaStore.EXTRA_OUTPUT), answers queries with those images newest first ("_id", "_data" = the
 * path), and tells the file behind an image's content Uri (fileOf), where the camera app writes its
 * photo. (Robolectric on Java 17 cannot close a ParcelFileDescriptor without opening java.io, so
 * the camera stand-in writes the file itself rather than through openOutputStream.)
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private final List<File> images = new ArrayList<>();

    /** Adds an image file to the store; returns its content Uri. */
    public synchronized Uri addImage(File file) {
        images.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            out.putParcelable(Intent.EXTRA_STREAM, addImage(new File(arg)));
        }
        return out;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).exists()) {
                cursor.addRow(new Object[]{i + 1, images.get(i).getAbsolutePath()});
            }
        }
        return cursor;
    }

    /** The file behind an image's content Uri, where the camera app writes its photo. */
    public synchronized File fileOf(Uri uri) throws FileNotFoundException {
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > images.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return images.get(id - 1);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
