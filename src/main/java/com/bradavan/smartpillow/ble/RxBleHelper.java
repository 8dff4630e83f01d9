/*
 * Wraps one RxAndroidBle client in a process-wide singleton that scans for BLE devices, connects
 * to one device at a time and receives its notifications, passing each event on to the registered
 * RxBleDeviceObserver instances. Scan, connection and state streams are delivered on the main
 * thread. The helper keeps the scan, connection and state subscriptions, plus the connecting and
 * connected device, as shared state. A connection counts as established only after services are
 * discovered and notifications on a fixed characteristic are enabled, and a DISCONNECTED state
 * then clears it and tells observers. Bluetooth adapter on/off broadcasts are relayed through a
 * main-looper handler as onBleOpen/onBleClose callbacks.
 */
package com.bradavan.smartpillow.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.exceptions.BleScanException;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class RxBleHelper {

    /**
     * Message codes the broadcast receiver posts to MyHandler; only the off and on codes lead to
     * observer callbacks.
     */
    private static final int MSG_WHAT_BLE_OFF = 256;
    private static final int MSG_WHAT_BLE_ON = 257;
    private static final int MSG_WHAT_BLE_OTHER_STATE = 258;

    private RxBleClient mRxBleClient;
    /**
     * Non-null while a scan runs; startBleScan() treats null as meaning no scan is active.
     */
    private Subscription mScanSubscription;
    /**
     * Holds the link open; disconnect() ends the connection by unsubscribing it, and connect()
     * checks whether it is still live before reusing a device.
     */
    private Subscription mConnectSubscription;
    /**
     * Connection-state subscription for mConnectingDevice; it is replaced only when connect()
     * switches to another device.
     */
    private Subscription mStateSubscription;

    /**
     * mConnectingDevice is the target of the latest connect(); mConnectedDevice and
     * mRxBleConnection are set only once notifications are enabled, and they are cleared on
     * DISCONNECTED.
     */
    private RxBleConnection mRxBleConnection;
    private RxBleDevice mConnectingDevice;
    private RxBleDevice mConnectedDevice;
    /**
     * A copy-on-write list lets the dispatch loops iterate a snapshot while observers add or
     * remove themselves, even from inside a callback.
     */
    private CopyOnWriteArrayList<RxBleDeviceObserver> mRxBleDeviceObservers;

    private Context mApplicationContext;
    private final BLEDeviceBroadcastReceiver mBroadcastReceiver;

    /**
     * The characteristic whose notifications onConnection() enables; each of its payloads reaches
     * observers through onNotify().
     */
    private UUID mNotificationUUID = UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB");
    /**
     * Bound to the main looper, so adapter on/off callbacks reach observers on the main thread.
     */
    private MyHandler mMyHandler = new MyHandler(Looper.getMainLooper());

    /**
     * Created lazily by getInstance(); MyHandler reaches the observer list through it.
     */
    private static RxBleHelper mInstance;

    /**
     * Registers the adapter-state receiver on the application context once, for the lifetime of
     * the singleton.
     */
    private RxBleHelper(Context applicationContext) {
        mApplicationContext = applicationContext;
        mRxBleClient = RxBleClient.create(mApplicationContext);
        mRxBleDeviceObservers = new CopyOnWriteArrayList<>();

        mBroadcastReceiver = new BLEDeviceBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mApplicationContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Double-checked creation: only the first call builds the instance, always from the
     * application context so no Activity is held, and the context passed on later calls is
     * ignored.
     */
    public static RxBleHelper getInstance(Context applicationContext) {
        if (mInstance == null) {
            synchronized (RxBleHelper.class) {
                if (mInstance == null) {
                    mInstance = new RxBleHelper(applicationContext.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Null and already-registered listeners are skipped, so each observer receives each event
     * once.
     */
    public void addRxBleDeviceObserver(RxBleDeviceObserver listener) {
        if (null != listener && !mRxBleDeviceObservers.contains(listener)) {
            mRxBleDeviceObservers.add(listener);
        }
    }

    /**
     * Null or unregistered listeners are ignored.
     */
    public void removeRxBleDeviceObserver(RxBleDeviceObserver listener) {
        if (null != listener && mRxBleDeviceObservers.contains(listener)) {
            mRxBleDeviceObservers.remove(listener);
        }
    }

    /**
     * Null until notification setup succeeds, and null again after a DISCONNECTED state.
     */
    public RxBleConnection getRxBleConnection() {
        return mRxBleConnection;
    }

    /**
     * Writes only while a connection is held; a successful write is ignored and a failure is only
     * printed.
     */
    private void onWriteToBleDevice(UUID writeUUid, byte[] data) {
        if (mRxBleConnection != null) {
            mRxBleConnection.writeCharacteristic(writeUUid, data).subscribe(new Action1<byte[]>() {
                @Override
                public void call(byte[] bytes) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    System.out.println("write error : " + throwable.toString());
                }
            });
        }
    }

    /**
     * These private dispatchers forward each event to every registered observer in registration
     * order, on the main thread where the scan, connection and notification streams are observed.
     */
    private void onScanBleDevice(final RxBleScanResult rxBleScanResult) {
        for (RxBleDeviceObserver listener : mRxBleDeviceObservers) {
            listener.onScanBleDevice(rxBleScanResult);
        }

    }

    private void onScanFailure(final int errorType) {

        for (RxBleDeviceObserver listener : mRxBleDeviceObservers) {
            listener.onScanFailure(errorType);
        }

    }

    private void onConnectSuccess(final RxBleConnection rxBleConnection) {
        for (RxBleDeviceObserver listener : mRxBleDeviceObservers) {
            listener.onConnectSuccess(rxBleConnection);
        }

    }

    private void onDisconnected() {

        for (RxBleDeviceObserver listener : mRxBleDeviceObservers) {
            listener.onDisconnected();
        }

    }

    private void onNotify(byte[] notificationBytes) {
        for (RxBleDeviceObserver listener : mRxBleDeviceObservers) {
            listener.onNotify(notificationBytes);
        }

    }

    public void startBleScan() {
        // A scan starts only when none is running. Repeated calls do nothing until stopBleScan()
        // or a scan failure clears the subscription.
        if (mScanSubscription == null) {
            mScanSubscription = mRxBleClient.scanBleDevices()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RxBleScanResult>() {
                        @Override
                        public void call(RxBleScanResult rxBleScanResult) {
                            onScanResult(rxBleScanResult);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onScanFailure(throwable);
                        }
                    });
        }
    }

    /**
     * Unlike the no-argument form, this always stops a running scan first, so calling it again
     * restarts scanning with the new service UUID filter.
     */
    public void startBleScan(UUID uuid) {
        stopBleScan();
        mScanSubscription = mRxBleClient.scanBleDevices(uuid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxBleScanResult>() {
                    @Override
                    public void call(RxBleScanResult rxBleScanResult) {
                        onScanResult(rxBleScanResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onScanFailure(throwable);
                    }
                });
    }


    /**
     * Clearing the field lets the next startBleScan() start a fresh scan.
     */
    public void stopBleScan() {
        if (null != mScanSubscription) {
            mScanSubscription.unsubscribe();
            mScanSubscription = null;
        }
    }

    /**
     * Both checks are needed: mConnectedDevice is set only after notification setup, and the
     * library must also report CONNECTED. For example, a device whose link is up but whose
     * notifications are not yet enabled still gives false.
     */
    public boolean isConnect() {
        return mConnectedDevice != null && mConnectedDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    public RxBleDevice getCurrentDevice() {
        return mConnectedDevice;
    }

    public void connect(String macAddress) {
        boolean isSameDevice = false;
        RxBleDevice rxBleDevice = mRxBleClient.getBleDevice(macAddress);

        // Reconnecting to the device already being connected reuses it, keeps its live link and
        // skips the state-change subscription below, so each device gets one state observer and no
        // duplicate onDisconnected calls. Another device first ends the previous link and its state
        // subscription, so disconnect() reaches the current link and an old device's DISCONNECTED
        // no longer clears it.
        if (mConnectingDevice != null && mConnectingDevice.equals(rxBleDevice)) {
            isSameDevice = true;
            // A live subscription means an attempt or link already exists, so nothing is redone;
            // an ended one falls through and reconnects the same device.
            if (mConnectSubscription != null && !mConnectSubscription.isUnsubscribed()) {
                return;
            }
        } else {
            mConnectingDevice = rxBleDevice;
            disconnect();
            if (mStateSubscription != null) {
                mStateSubscription.unsubscribe();
            }
        }
        // The false argument is the autoConnect flag, so a direct connection attempt is made; the
        // connection and any error arrive on the main thread.
        mConnectSubscription = mConnectingDevice.establishConnection(mApplicationContext, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxBleConnection>() {
                    @Override
                    public void call(RxBleConnection rxBleConnection) {
                        onConnection(rxBleConnection);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onConnectionError(throwable);
                    }
                });
        if (!isSameDevice) {
            mStateSubscription = mConnectingDevice.observeConnectionStateChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RxBleConnection.RxBleConnectionState>() {
                        @Override
                        public void call(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
                            onConnectionStateChange(rxBleConnectionState);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onConnectionStateError(throwable);
                        }
                    });
        }
    }

    /**
     * Reached only from the DISCONNECTED branch; it fires onDisconnected once no connected device
     * remains.
     */
    private void updateState() {
        if (!isConnect()) {
            onDisconnected();
        }
    }

    /**
     * Only unsubscribes and leaves the field set; connect() uses isUnsubscribed() rather than null
     * to see that the link ended. The device fields are cleared later, when the DISCONNECTED state
     * arrives.
     */
    public void disconnect() {
        if (null != mConnectSubscription) {
            mConnectSubscription.unsubscribe();
        }
    }

    private void onScanFailure(final Throwable throwable) {
        // A failed scan has ended, so the next startBleScan() starts a new one. Observers receive
        // the BleScanException reason as the error type, or -1 for any other failure.
        mScanSubscription = null;
        // For example, a BleScanException with reason BLUETOOTH_DISABLED passes that reason
        // constant on, while an IllegalStateException leaves -1.
        int type = -1;
        if (throwable instanceof BleScanException) {
            BleScanException bleScanException = (BleScanException) throwable;
            type = bleScanException.getReason();
            // The switch only picks a log message; it never changes type.
            switch (bleScanException.getReason()) {
                case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                    System.out.println("onScanFailure Bluetooth is not available");
                    break;
                case BleScanException.BLUETOOTH_DISABLED:
                    System.out.println("onScanFailure Enable bluetooth and try again");
                    break;
                case BleScanException.LOCATION_PERMISSION_MISSING:
                    System.out.println("onScanFailure On Android 6.0 location permission is required. Implement Runtime Permissions");
                    break;
                case BleScanException.LOCATION_SERVICES_DISABLED:
                    System.out.println("onScanFailure Location services needs to be enabled on Android 6.0");
                    break;
                case BleScanException.BLUETOOTH_CANNOT_START:
                default:
                    System.out.println("onScanFailure Unable to start scanning");
                    break;
            }

        } else {
            System.out.println("onScanFailure other error, " + throwable.toString());
        }
        onScanFailure(type);

    }

    /**
     * Observers get the result before it is logged.
     */
    private void onScanResult(RxBleScanResult rxBleScanResult) {
        onScanBleDevice(rxBleScanResult);

        System.out.println("rxBleScanResult : name = " + rxBleScanResult.getBleDevice().getName()
                + "; address = " + rxBleScanResult.getBleDevice().getMacAddress());
    }

    /**
     * Observers hear of success only at the end of a chain: services are discovered, notifications
     * on mNotificationUUID are enabled, and then the device and connection are stored and
     * onConnectSuccess fires. A failure at discovery or at notification setup ends the link
     * instead.
     */
    private void onConnection(final RxBleConnection rxBleConnection) {
        System.out.println("rxBleConnection : onConnection");
        rxBleConnection.discoverServices().subscribe(new Action1<RxBleDeviceServices>() {
            @Override
            public void call(RxBleDeviceServices rxBleDeviceServices) {
                System.out.println("discoverServices onNext : " + rxBleDeviceServices.toString());

                rxBleConnection.setupNotification(mNotificationUUID).
                        observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Observable<byte[]>>() {
                            @Override
                            public void call(final Observable<byte[]> notificationObservable) {
                                System.out.println("setupNotification ok");

                                // Stored before observers are told, so a listener that calls
                                // isConnect() or getRxBleConnection() inside onConnectSuccess
                                // already sees the new link.
                                mConnectedDevice = mConnectingDevice;
                                mRxBleConnection = rxBleConnection;

                                onConnectSuccess(rxBleConnection);

                                // Each payload goes to observers on the main thread as raw bytes;
                                // the hex form is used only for the log.
                                notificationObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<byte[]>() {
                                    @Override
                                    public void call(byte[] notificationBytes) {
                                        System.out.println("notification data is : " + bytesToHex(notificationBytes));

                                        onNotify(notificationBytes);

                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Without notifications the link is of no use, so it is ended.
                                        disconnect();
                                        System.out.println("notification data error : " + throwable.toString());
                                    }
                                });
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                disconnect();
                                System.out.println("setupNotification error : " + throwable.toString());
                            }
                        });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // As when notification setup fails, the connection is ended.
                disconnect();
                System.out.println("discoverServices Error : " + throwable.toString());
            }
        }, new Action0() {
            @Override
            public void call() {
                System.out.println("discoverServices : onComplete");
            }
        });
    }

    /**
     * Recognises the exception by its class name in the text of toString(); only that case
     * triggers disconnect(), and other errors are just printed.
     */
    private void onConnectionError(Throwable throwable) {
        System.out.println("rxBleConnectionError : " + throwable.toString());

        if (throwable.toString().contains("BleAlreadyConnectedException")) {
            disconnect();
        }
    }

    private void onConnectionStateChange(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
        System.out.println("rxBleConnectionStateChange : " + rxBleConnectionState.toString());

        if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
            // These fields must be cleared before updateState() (the dead connection too, so
            // getRxBleConnection() returns null), because isConnect() reads
            // mConnectedDevice and would otherwise still report connected and suppress
            // onDisconnected.
            mConnectSubscription = null;
            mConnectedDevice = null;
            mRxBleConnection = null;
            updateState();
        }
    }

    /**
     * Errors from the state stream are only printed, and the connection fields are left as they
     * are.
     */
    private void onConnectionStateError(Throwable throwable) {
        System.out.println("rxBleConnectionState Error : " + throwable.toString());
    }


    /**
     * Turns adapter state broadcasts into handler messages, so the observer callbacks run on the
     * main looper rather than in the receiver.
     */
    private class BLEDeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields BluetoothAdapter.ERROR, which falls to the default branch
                // along with transitional states such as turning on or off.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        mMyHandler.sendEmptyMessage(MSG_WHAT_BLE_OFF);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        mMyHandler.sendEmptyMessage(MSG_WHAT_BLE_ON);
                        break;
                    default:
                        mMyHandler.sendEmptyMessage(MSG_WHAT_BLE_OTHER_STATE);
                        break;
                }
            }
        }
    }

    /**
     * Static, so it holds no reference to an outer instance and reaches the observers through the
     * singleton field; messages other than the off and on codes fall through with no action.
     */
    private final static class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_BLE_OFF:
                    for (RxBleDeviceObserver listener : mInstance.mRxBleDeviceObservers) {
                        listener.onBleClose();
                    }
                    break;
                case MSG_WHAT_BLE_ON:
                    for (RxBleDeviceObserver listener : mInstance.mRxBleDeviceObservers) {
                        listener.onBleOpen();
                    }
                    break;
            }
        }

    }

    /**
     * Indexed by a 4-bit value to give its uppercase hex digit.
     */
    protected final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Writes two characters per byte, high nibble first, after masking with 0xFF so a negative
     * byte becomes 0..255. For example, byte -91 becomes 165; 165 >>> 4 = 10 gives 'A' and 165 &
     * 0x0F = 5 gives '5', so the result is "A5". An empty array gives an empty string.
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }



}
