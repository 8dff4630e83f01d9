/*
 * Scans for nearby Bluetooth LE devices and lists those whose name contains "shwite", then binds
 * the one the user taps. onResume registers rxBleDeviceObserver and restarts the scan, and onPause
 * undoes both. Scan results flow into deviceList and on to the adapter. A tap connects by MAC
 * address through ObserBleListener, and onConnectSuccess saves a DeviceTable row and opens
 * BondActivity_. The QR icon asks for camera permission, then opens CaptureActivity_ and closes
 * this screen.
 */
package com.zbar.lib;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.activity.BaseActivity;
import com.bradavan.smartpillow.activity.BondActivity_;
import com.bradavan.smartpillow.adapter.DeviceListAdapter;
import com.bradavan.smartpillow.ble.ObserBleListener;
import com.bradavan.smartpillow.ble.RxBleDeviceObserver;
import com.bradavan.smartpillow.ble.RxBleHelper;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.dialog.NetworkProgressDialog;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@EActivity(R.layout.activity_device_scan)
public class DeviceScanActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    @ViewById(R.id.back_iv)
    ImageView leftClick;
    @ViewById(R.id.title)
    TextView title;
    @ViewById(R.id.connecting_img)
    ImageView connectingImg;
    @ViewById(R.id.device_recycler)
    RecyclerView deviceRecycer;
    @ViewById(R.id.img_qrcode)
    ImageView imgQRCode;
    private final int REQUEST_CODE_SCAN_PERMISSION = 16;
    private Animation connectingAnim;
    private DeviceListAdapter deviceListAdapter;
    private NetworkProgressDialog mVProgressDialog;
    /**
     * Devices in the order they were found, at most one per MAC address; a list position in the
     * adapter is also an index into this list.
     */
    private List<RxBleDevice> deviceList = new ArrayList<>();
    private RxBleHelper mRxBleHelper;

    @AfterViews
    void initView() {
        // Set here because onResume uses it to register the observer, and @AfterViews runs during
        // onCreate, before onResume.
        mRxBleHelper = RxBleHelper.getInstance(this);
        deviceListAdapter = new DeviceListAdapter(this);
        deviceRecycer.setLayoutManager(new LinearLayoutManager(DeviceScanActivity.this));
        deviceRecycer.setAdapter(deviceListAdapter);
        deviceListAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // A position outside deviceList throws here and is only logged, so no dialog
                    // appears and no connection starts.
                    String mac = deviceList.get(position).getMacAddress();
                    Log.d(TAG, "mac---" + mac);
                    showProgressDialog("正在绑定设备中...");
                    // There is no return value; success comes back through
                    // rxBleDeviceObserver.onConnectSuccess.
                    ObserBleListener.getInstance().connect(mac);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is registered only while the screen is visible, matching its removal in
        // onPause.
        mRxBleHelper.addRxBleDeviceObserver(rxBleDeviceObserver);
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRxBleHelper.removeRxBleDeviceObserver(rxBleDeviceObserver);
        ObserBleListener.getInstance().stopscan();
    }

    private void startScan() {
        // The spinner animation is reloaded and restarted on every resume.
        connectingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator interpolator = new LinearInterpolator();  //匀速
        connectingAnim.setInterpolator(interpolator);
        connectingImg.startAnimation(connectingAnim); //开始动画
        // Stopping first restarts a scan that is already running instead of starting a second one.
        ObserBleListener.getInstance().stopscan();
        ObserBleListener.getInstance().startscan();
    }

    @Click({R.id.back_iv, R.id.img_qrcode})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.img_qrcode:
                // Stops the spinner before leaving for the camera flow.
                connectingImg.clearAnimation();
                setQuestScanCodePermission();
                break;

        }
    }

    /**
     * If the permission is missing, this only requests it; after it is granted, EasyPermissions
     * calls this method again and the else branch opens the capture screen.
     */
    @AfterPermissionGranted(REQUEST_CODE_SCAN_PERMISSION)
    void setQuestScanCodePermission() {
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "扫描需要打开相机权限",
                    REQUEST_CODE_SCAN_PERMISSION, perms);
        } else {
            Intent captureIntent = new Intent(this, CaptureActivity_.class);
            startActivity(captureIntent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers the callbacks below and the
        // @AfterPermissionGranted rerun.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The capture screen opens from the @AfterPermissionGranted method above; opening it here too
     * would open it twice.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * If permission is denied, the user stays on the device list.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    private void showProgressDialog(String text) {
        // Any previous dialog is closed first, so repeated taps replace the dialog instead of
        // stacking new ones.
        closeProgressDialog();
        mVProgressDialog = new NetworkProgressDialog(this, true, false);
        mVProgressDialog.setProgressText(text);
        mVProgressDialog.show();
    }

    private void closeProgressDialog() {
        if (mVProgressDialog != null && mVProgressDialog.isShowing()) {
            mVProgressDialog.cancel();
        }
        // Cleared even when the dialog was not showing, so the next call starts fresh.
        mVProgressDialog = null;
    }

    private RxBleDeviceObserver rxBleDeviceObserver = new RxBleDeviceObserver() {

        @Override
        public void onScanBleDevice(RxBleScanResult scanResult) {
            super.onScanBleDevice(scanResult);
            Log.d(TAG, "deviceName---" + scanResult.getBleDevice().getName());
            // A device with no name throws at contains(), which the catch treats as not a match,
            // so unnamed devices are never listed.
            boolean isBand = false;
            try {
                if (scanResult.getBleDevice().getName().contains("shwite")) {
                    isBand = true;
                }
            } catch (Exception e) {
                isBand = false;
            }
            if (isBand) {
                // Removes repeats by MAC address: a device seen in five scan results is added
                // once, on its first result.
                if (deviceList.size() > 0) {
                    boolean isContain = false;
                    for (RxBleDevice rxBleDevice : deviceList) {
                        if (rxBleDevice.getMacAddress().equals(scanResult.getBleDevice().getMacAddress())) {
                            isContain = true;
                        }
                    }
                    if (!isContain) {
                        deviceList.add(scanResult.getBleDevice());
                    }
                } else {
                    deviceList.add(scanResult.getBleDevice());
                }
                // The whole list is pushed to the adapter on every match, including repeats that
                // added nothing.
                deviceListAdapter.setDataList(deviceList);
            }

        }

        @Override
        public void onConnectSuccess(RxBleConnection rxBleConnection) {
            super.onConnectSuccess(rxBleConnection);

            // Runs on the UI thread because it closes the dialog and starts an activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();

                    Log.d(TAG, "run: onConnectSuccess");
                    DeviceTable mDevice = new DeviceTable();
                    mDevice.setUid(SmartPillowApplication.getInstance().getCurrentUser().getUid());
                    // MAC address and name come from the helper's current device, not from
                    // deviceList.
                    mDevice.setMac(mRxBleHelper.getCurrentDevice().getMacAddress());
                    mDevice.setName(mRxBleHelper.getCurrentDevice().getName());
                    // Every device saved from this screen gets type 1.
                    mDevice.setType(1);
                    mDevice.save();
                    // The flag is set before switching to the bond screen.
                    ObserBleListener.getInstance().isReconnect = true;
                    Intent connectIntent = new Intent(DeviceScanActivity.this, BondActivity_.class);
                    startActivity(connectIntent);
                    finish();

                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        connectingImg.clearAnimation();
        closeProgressDialog();
        // Leaves the reconnect flag true however the screen closes.
        if (!ObserBleListener.getInstance().isReconnect) {
            ObserBleListener.getInstance().isReconnect = true;
        }
        super.onDestroy();
    }
}
