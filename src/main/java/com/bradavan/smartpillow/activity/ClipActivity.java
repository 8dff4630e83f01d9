/*
 * Crops a picture whose file path arrives in the EXTRA_KEY_PIC_PATH extra. The picture is decoded
 * on a worker thread while a progress dialog shows, then given to ClipImageLayout on the UI
 * thread. The use button clips the layout, compresses the result with ImageUtil and writes it to a
 * timestamp-named jpg under the "/Shwite/images" directory. It then returns RESULT_OK with the
 * file Uri as data, or with null data if anything failed, so callers must check the data and not
 * the result code. The back button finishes without setting a result, and onDestroy recycles the
 * bitmap and dismisses the dialog.
 */
package com.bradavan.smartpillow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.dialog.NetworkProgressDialog;
import com.bradavan.smartpillow.utils.BitmapUtil;
import com.bradavan.smartpillow.utils.FileUtil;
import com.bradavan.smartpillow.utils.ImageUtil;
import com.bradavan.smartpillow.utils.StringUtils;
import com.bradavan.smartpillow.widget.ClipImageLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ClipActivity extends BaseActivity
{
    public static final String EXTRA_KEY_PIC_PATH = "extra_key_pic_path";
    private ClipImageLayout mVClipImageLayout;
    private TextView mVUse;

    private String mPicPath;
    /**
     * Written on the worker thread and read inside runOnUiThread.
     */
    private Bitmap mBitmap;

    private ImageButton mVBack;
    NetworkProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);
        initViews();
        initData();
        initEvents();
    }

    protected void initViews()
    {
        mVBack = (ImageButton) findViewById(R.id.back);
        mVUse = (TextView) findViewById(R.id.use);
        mVClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
    }

    protected void initEvents()
    {
        mVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipActivity.this.finish();
            }
        });
        mVUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClip();
            }
        });
    }

    private void initData()
    {
        mPicPath = getIntent().getStringExtra(EXTRA_KEY_PIC_PATH);
        // With no path, the result is RESULT_OK with null data and the screen closes before any
        // decoding.
        if (StringUtils.isEmpty(mPicPath))
        {
            setResult(RESULT_OK, null);
            finish();
        } else
        {
            showDialog("正在处理...");
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Decoding runs off the UI thread and passes 1280 and 720 as the size bounds
                    // to BitmapUtil.decode.
                    mBitmap = BitmapUtil.decode(mPicPath, 1280, 720);

                    if (mBitmap == null)
                    {
                        setResult(RESULT_OK, null);
                        finish();
                    }
                    // Views and the dialog can only be touched on the UI thread, so the hand-off
                    // goes through runOnUiThread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            closeDialog();
                            mVClipImageLayout.setVisibility(View.VISIBLE);
                            mVClipImageLayout.setPicBitmap(mBitmap);
                        }
                    });
                }
            }).start();
        }
    }

    private void closeDialog(){
        // Clearing the field makes repeated calls, such as the one in onDestroy, harmless and
        // makes the next showDialog build a fresh dialog.
        if(mProgressDialog!=null){
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
    private void showDialog(String text) {
        // The dialog is created on first use and reused while the field is set.
        if(mProgressDialog==null){
            mProgressDialog = new NetworkProgressDialog(this, false , false);
        }
        mProgressDialog.setProgressText(text);
        mProgressDialog.show();
    }

    private void onClip() {
        Bitmap bitmap = mVClipImageLayout.clip();

        String picName = System.currentTimeMillis() + ".jpg";

        String path = null;

        try
        {
            // The directory is created if needed and the file is created empty before any bytes
            // are written.
            File dirFile = FileUtil.createFileDir("/Shwite/images");
            File file = new File(dirFile, picName);
            file.createNewFile();
            ByteArrayOutputStream baos = ImageUtil.compressImage(bitmap);
            // When compressImage returns null, path stays null and the result carries no data.
            if (baos != null)
            {
                // Closed by the try even when the write fails.
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    out.write(baos.toByteArray());
                    out.flush();
                }
                // Set only after a successful write, so an exception during writing leaves path
                // null.
                path = file.getAbsolutePath();
            }

        } catch (Exception e)
        {
            e.printStackTrace();

        } catch (OutOfMemoryError e){

        }
        Intent data = null;
        // An empty path means failure, and the caller receives RESULT_OK with a null Intent.
        if (StringUtils.isEmpty(path))
        {
            data = null;
        } else
        {
            data = new Intent();
            Uri uri = Uri.fromFile(new File(path));
            data.setData(uri);

        }

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Checked first because recycling an already recycled bitmap is pointless, and this runs
        // before super.onDestroy so the bitmap is released while the activity is torn down.
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
        }
        mBitmap = null;
        closeDialog();
        super.onDestroy();
    }

}
