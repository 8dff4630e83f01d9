package com.zbar.lib;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.activity.BaseActivity;
import com.bradavan.smartpillow.activity.BondActivity_;
import com.bradavan.smartpillow.ble.ObserBleListener;
import com.bradavan.smartpillow.ble.RxBleDeviceObserver;
import com.bradavan.smartpillow.ble.RxBleHelper;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.dialog.NetworkProgressDialog;
import com.bradavan.smartpillow.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.polidea.rxandroidble.RxBleConnection;
import com.zbar.lib.decode.CaptureIDs;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * QR code scanner for binding a pillow. The camera preview is shown in capture_preview; one
 * preview frame at a time is handed to a decode thread, which reads its Y plane with ZXing's QR
 * reader (in place of the native ZBar decoder). A code holding a MAC address binds that device the
 * same way a tap in DeviceScanActivity does; any other code shows a toast and scanning goes on.
 */
@EActivity(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    @ViewById(R.id.capture_preview)
    SurfaceView capturePreview;

    private static final Pattern MAC_PATTERN = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500;
    private static final long RESTART_PREVIEW_DELAY_MS = 2000;

    private RxBleHelper mRxBleHelper;
    private NetworkProgressDialog mVProgressDialog;
    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private boolean mHasSurface = false;
    private boolean mPreviewing = false;
    /** Set once a MAC address is read; no more frames are decoded after that. */
    private boolean mBinding = false;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final QRCodeReader mQrReader = new QRCodeReader();

    /**
     * Main-thread handler for the decode results and the preview and focus loops.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CaptureIDs.decode_succeeded:
                    onDecoded((String) msg.obj);
                    break;
                case CaptureIDs.decode_failed:
                case CaptureIDs.restart_preview:
                    requestPreviewFrame();
                    break;
                case CaptureIDs.auto_focus:
                    if (mCamera != null && mPreviewing) {
                        mCamera.autoFocus(autoFocusCallback);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            mDecodeHandler.obtainMessage(CaptureIDs.decode, mPreviewWidth, mPreviewHeight, data).sendToTarget();
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Focuses again after a pause for as long as the preview runs.
            mHandler.sendEmptyMessageDelayed(CaptureIDs.auto_focus, AUTO_FOCUS_INTERVAL_MS);
        }
    };

    @AfterViews
    void init() {
        mRxBleHelper = RxBleHelper.getInstance(this);
        capturePreview.getHolder().addCallback(this);
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CaptureIDs.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in DeviceScanActivity, connect callbacks reach this screen only while it is in the
        // foreground.
        mRxBleHelper.addRxBleDeviceObserver(rxBleDeviceObserver);
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRxBleHelper.removeRxBleDeviceObserver(rxBleDeviceObserver);
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        mDecodeThread.quit();
        closeProgressDialog();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null && !mPreviewing) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps the camera's size; the surface view scales it.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera: ", e);
        }
        // Camera.open() gives null on a device without a back camera.
        if (mCamera == null) {
            ToastUtils.showToast("无法打开相机");
            return;
        }
        // The screen is portrait, the camera sensor landscape.
        mCamera.setDisplayOrientation(90);
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        if (mHasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(capturePreview.getHolder());
        } catch (IOException e) {
            Log.e(TAG, "startPreview: ", e);
        }
        mCamera.startPreview();
        mPreviewing = true;
        requestPreviewFrame();
        mCamera.autoFocus(autoFocusCallback);
    }

    private void closeCamera() {
        mHandler.removeMessages(CaptureIDs.auto_focus);
        mHandler.removeMessages(CaptureIDs.restart_preview);
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewing = false;
    }

    /**
     * Asks the camera for the next frame; it goes to the decode thread.
     */
    private void requestPreviewFrame() {
        if (mCamera != null && mPreviewing && !mBinding) {
            mCamera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Runs on the decode thread: reads a QR code from the frame's luminance (Y) plane, the first
     * width x height bytes of the NV21 preview data.
     */
    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            text = mQrReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // No readable QR code in this frame.
        } finally {
            mQrReader.reset();
        }
        if (text != null) {
            mHandler.obtainMessage(CaptureIDs.decode_succeeded, text).sendToTarget();
        } else {
            mHandler.sendEmptyMessage(CaptureIDs.decode_failed);
        }
    }

    private void onDecoded(String text) {
        Log.d(TAG, "onDecoded: " + text);
        Matcher matcher = MAC_PATTERN.matcher(text);
        if (matcher.find()) {
            mBinding = true;
            // Android's Bluetooth addresses are upper case.
            String mac = matcher.group().toUpperCase(Locale.US);
            showProgressDialog("正在绑定设备中...");
            ObserBleListener.getInstance().connect(mac);
        } else {
            ToastUtils.showToast("二维码中没有设备地址");
            // A pause before the next frame, so the same code does not toast again at once.
            mHandler.sendEmptyMessageDelayed(CaptureIDs.restart_preview, RESTART_PREVIEW_DELAY_MS);
        }
    }

    /**
     * Any earlier dialog is closed first, so at most one is shown at a time.
     */
    private void showProgressDialog(String text) {
        closeProgressDialog();
        mVProgressDialog = new NetworkProgressDialog(this, true, false);
        mVProgressDialog.setProgressText(text);
        mVProgressDialog.show();
    }

    private void closeProgressDialog() {
        if (mVProgressDialog != null && mVProgressDialog.isShowing()) {
            mVProgressDialog.cancel();
        }
        mVProgressDialog = null;
    }

    private RxBleDeviceObserver rxBleDeviceObserver = new RxBleDeviceObserver() {

        @Override
        public void onConnectSuccess(RxBleConnection rxBleConnection) {
            super.onConnectSuccess(rxBleConnection);

            // Stores the binding and opens the bond screen, as DeviceScanActivity does.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();

                    DeviceTable mDevice = new DeviceTable();
                    mDevice.setUid(SmartPillowApplication.getInstance().getCurrentUser().getUid());
                    mDevice.setMac(mRxBleHelper.getCurrentDevice().getMacAddress());
                    mDevice.setName(mRxBleHelper.getCurrentDevice().getName());
                    mDevice.setType(1);
                    mDevice.save();
                    ObserBleListener.getInstance().isReconnect = true;
                    Intent connectIntent = new Intent(CaptureActivity.this, BondActivity_.class);
                    startActivity(connectIntent);
                    finish();
                }
            });
        }
    };
}
