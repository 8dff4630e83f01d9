/*
 * Shows the current user's device address and lets the user either cancel the bond or go on to the
 * device detail. It registers a BLE observer with the shared RxBleHelper in onCreate and removes
 * it in onDestroy, and while registered a disconnect closes this screen. Cancel marks the stored
 * device with type 2, opens MainActivity_ and drops any live connection. Connect opens
 * MainActivity_ with TODETAIL set to true and closes this screen.
 */
package com.bradavan.smartpillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.ble.RxBleDeviceObserver;
import com.bradavan.smartpillow.ble.RxBleHelper;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.utils.BinaryUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bond)
public class BondActivity extends BaseActivity {

    /**
     * Intent extra key that connect() sets to true when opening MainActivity_.
     */
    public static final String TODETAIL = "todetail";

    @ViewById(R.id.title_text)
    TextView mTitleTv;

    @ViewById(R.id.deviceName)
    TextView mDeviceName;

    @ViewById(R.id.bond_layout)
    View mBondLayout;

    private RxBleHelper mRxBleHelper;
    private boolean isCancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is fetched before the views exist, so the observer is registered from the
        // first moment of the activity.
        mRxBleHelper = RxBleHelper.getInstance(this);
        mRxBleHelper.addRxBleDeviceObserver(mRxBleDeviceObserver);

    }

    @AfterViews
    void init() {
        mTitleTv.setText(R.string.bond_device);

        // Requires a logged-in user and a stored device, since both lookups are dereferenced
        // directly.
        DeviceTable mDevice = DeviceTable.getDevice(SmartPillowApplication.getInstance().getCurrentUser().getUid());
        mDeviceName.setText(BinaryUtils.getMac(mDevice.getMac()));

    }

    @Click(R.id.back)
    void back() {
        finish();
    }

    @Click(R.id.canle)
    void canle() {
        DeviceTable mDevice = DeviceTable.getDevice(SmartPillowApplication.getInstance().getCurrentUser().getUid());
        // Without a stored device the screen does not navigate, but it still disconnects.
        if (mDevice != null) {
            mDevice.setType(2);
            mDevice.save();
            Intent intent = new Intent(BondActivity.this, MainActivity_.class);
            startActivity(intent);
        }

        if (mRxBleHelper.isConnect()) {
            mRxBleHelper.disconnect();
        }
        isCancle = true;
    }

    @Click(R.id.connect)
    void connect() {
        Intent connectIntent = new Intent(this, MainActivity_.class);
        connectIntent.putExtra(TODETAIL, true);
        startActivity(connectIntent);
        finish();
    }

    /**
     * Overrides only onDisconnected and calls super first so the base observer's behavior is kept
     * before the screen closes.
     */
    private RxBleDeviceObserver mRxBleDeviceObserver = new RxBleDeviceObserver() {
        @Override
        public void onDisconnected() {
            super.onDisconnected();
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the helper from calling back into a destroyed activity that this
        // inner observer still references.
        mRxBleHelper.removeRxBleDeviceObserver(mRxBleDeviceObserver);
    }
}
