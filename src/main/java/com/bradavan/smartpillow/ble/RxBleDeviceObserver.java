/*
 * Base class whose scan, connect, disconnect, notify and Bluetooth on/off callbacks do nothing, so
 * a subclass overrides only the events it needs.
 */
package com.bradavan.smartpillow.ble;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleScanResult;

/**
 * 蓝牙观察者
 */
public class RxBleDeviceObserver {
    public void onScanBleDevice(RxBleScanResult rxBleScanResult) {
    }

    public void onScanFailure(int errorCode) {
    }

    public void onConnectSuccess(RxBleConnection rxBleConnection) {
    }

    public void onDisconnected() {
    }

    public void onNotify(byte[] bytes) {
    }

    public void onBleClose() {
    }

    public void onBleOpen() {
    }

}
