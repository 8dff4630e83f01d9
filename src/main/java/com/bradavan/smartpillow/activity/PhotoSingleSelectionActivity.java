package com.bradavan.smartpillow.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradavan.smartpillow.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Album picker: a grid of the device's images, newest first. Tapping one ends the screen with
 * RESULT_OK and the image's file Uri as data (the caller reads data.getData().getPath()); backing
 * out leaves RESULT_CANCELED.
 */
public class PhotoSingleSelectionActivity extends BaseActivity {
    private static final int COLUMNS = 3;

    private final List<String> mImagePaths = new ArrayList<>();
    private int mCellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        GridView gridView = new GridView(this);
        gridView.setNumColumns(COLUMNS);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(new ImageAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.setData(Uri.fromFile(new File(mImagePaths.get(position))));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(gridView);

        loadImagePaths();
    }

    /**
     * Reads the file paths of all images in the MediaStore, newest first.
     */
    private void loadImagePaths() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The resolver gives null when no media provider answers; the grid then stays empty.
        if (cursor == null) {
            return;
        }
        try {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (path != null) {
                    mImagePaths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mImagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(PhotoSingleSelectionActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mCellSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // A thumbnail sampled down to about the cell size; an undecodable file shows empty.
            imageView.setImageBitmap(BitmapUtil.decode(mImagePaths.get(position), mCellSize * 2, mCellSize * 2));
            return imageView;
        }
    }
}
