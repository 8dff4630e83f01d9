/*
 * Stand-in for the pillow: a Bluetooth LE device played through Robolectric's Bluetooth shadows
 * (BluetoothAdapter LeScan callbacks, BluetoothDevice.connectGatt, ShadowBluetoothGatt and the gatt
 * callback the app's BLE library hands over). Frame formats are those the app writes and parses.
 */
package stubs.pillow;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.bradavan.smartpillow.ble.ObserBleListener;
import com.bradavan.smartpillow.ble.RxBleHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * A pillow in range of the phone.
 * <ul>
 * <li>{@link #install(String, String)}: a pillow with that name and MAC (upper case); switches the phone's
 * Bluetooth and location services on and grants the Bluetooth permissions (the host does so for the app's
 * target SDK). Robolectric keeps static fields from test to test while each test has a new application, so
 * the first install in a test clears the app's two BLE singletons ({@code ObserBleListener},
 * {@code RxBleHelper}) as a new process would: they start afresh at their next {@code getInstance()}
 * (call {@code app.onCreate()} to start the app's listener as at process start).</li>
 * <li>{@link #advertise()}: one advertisement heard by every running scan; {@link #disconnect()} drops the
 * link; {@link #connected()}.</li>
 * <li>Data it answers with: {@link #addHistory} (type-3 records, sent on the history command, then the
 * 6-byte end frame), {@link #setReadings} (type 4), {@link #setBattery} (type 5); {@link #send(byte[])}
 * notifies any raw frame.</li>
 * <li>What it got: {@link #written()} every frame the app wrote; {@link #clock()} the last accepted time
 * sync; {@link #alarms()} the last accepted alarm list; {@link #history()} records not yet cleared.
 * Commands with a wrong checksum (low byte of the sum of the other bytes) are kept but not acted on.</li>
 * </ul>
 * Everything the pillow sends is posted to the main looper, so it arrives when the test idles it.
 */
public final class Pillow {
    /** Service and characteristic: the app names only 0000FAB1, so the service carries it too. */
    public static final UUID SERVICE = UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC = SERVICE;
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static WeakReference<Application> cleared = new WeakReference<>(null);

    private final String name;
    private final String mac;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = new CopyOnWriteArrayList<>();
    private final List<byte[]> history = new CopyOnWriteArrayList<>();
    private volatile byte[] readings;
    private volatile byte[] battery;
    private volatile byte[] clock;
    private volatile List<int[]> alarms = Collections.emptyList();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile boolean failDiscovery;

    private Pillow(String name, String mac) {
        this.name = name;
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    public static Pillow install(String name, String mac) {
        Application application = RuntimeEnvironment.getApplication();
        if (cleared.get() != application) {
            cleared = new WeakReference<>(application);
            ReflectionHelpers.setStaticField(RxBleHelper.class, "mInstance", null);
            ReflectionHelpers.setStaticField(ObserBleListener.class, "mInstance", null);
            ReflectionHelpers.setStaticField(ObserBleListener.class, "mBleHelper", null);
            ReflectionHelpers.setStaticField(ObserBleListener.class, "isFirst", true);
            ReflectionHelpers.setStaticField(ObserBleListener.class, "isConnecting", false);
            ReflectionHelpers.setStaticField(ObserBleListener.class, "isSleep", false);
            for (String field : new String[]{"mUid", "macString", "year", "starttime", "endtime"}) {
                ReflectionHelpers.setStaticField(ObserBleListener.class, field, null);
            }
            for (String field : new String[]{"laststate", "lasthour", "lastmin"}) {
                ReflectionHelpers.setStaticField(ObserBleListener.class, field, 0);
            }
            ReflectionHelpers.setStaticField(ObserBleListener.class, "lasttemp", (byte) 0);
        }
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        LocationManager location = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return new Pillow(name, mac);
    }

    /**
     * Advertises once to every running scan, waiting up to 3 s for one (idling the main looper when
     * called on it); false when none heard it.
     */
    public boolean advertise() throws InterruptedException {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        for (int i = 0; i < 300 && adapter.getLeScanCallbacks().isEmpty(); i++) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idle(); // the app's main-thread steps before a scan
            }
            Thread.sleep(10);
        }
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[62];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(nameBytes, 0, record, 2, Math.min(nameBytes.length, 60));
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(adapter.getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(device, -60, record);
        }
        return !scans.isEmpty();
    }

    /** The pillow drops the link (out of range, switched off). */
    public void disconnect() {
        BluetoothGatt current = gatt;
        if (current != null && shadowOf(current).isConnected()) {
            shadowOf(current).notifyDisconnection(mac);
        }
    }

    /** The next service discovery answers with a GATT failure. */
    public void failNextDiscovery() {
        failDiscovery = true;
    }

    /** True until the failing discovery has come. */
    public boolean failsDiscovery() {
        return failDiscovery;
    }

    public boolean connected() {
        BluetoothGatt current = gatt;
        return current != null && shadowOf(current).isConnected();
    }

    /** A 20-byte history record: month, day, hour, minute, sleep state, humidity in/out, temperature. */
    public void addHistory(int month, int day, int hour, int minute, int state, int humiIn, int humiOut, int tempOut) {
        history.add(frame(20, 3, month, day, hour, minute, state, humiIn, humiOut, tempOut));
    }

    public void setReadings(int pillowHumidity, int indoorHumidity, int indoorTemperature) {
        readings = frame(10, 4, pillowHumidity, indoorHumidity, indoorTemperature);
    }

    public void setBattery(int level) {
        battery = frame(6, 5, level);
    }

    /** Notifies a raw frame to the app. */
    public void send(final byte[] frame) {
        main.post(() -> notifyApp(frame));
    }

    public List<byte[]> written() {
        return Collections.unmodifiableList(written);
    }

    /** The last accepted time sync: yy, MM, dd, weekday (Monday 1), HH, mm, ss; null before one. */
    public int[] clock() {
        byte[] c = clock;
        return c == null ? null : new int[]{c[2], c[3], c[4], c[5], c[6], c[7], c[8]};
    }

    /** The last accepted alarm list: per alarm {hour, minute, week byte (bit i = day i, 0x80 = on)}. */
    public List<int[]> alarms() {
        return alarms;
    }

    /** The records the pillow still holds. */
    public List<byte[]> history() {
        return Collections.unmodifiableList(history);
    }

    /** Reply frame: 0x44, the type and the values at the even indexes. */
    private static byte[] frame(int length, int type, int... values) {
        byte[] f = new byte[length];
        f[0] = 0x44;
        f[2] = (byte) type;
        for (int i = 0; i < values.length; i++) {
            f[4 + 2 * i] = (byte) values[i];
        }
        return f;
    }

    private static boolean checksumOk(byte[] f) {
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        return f.length >= 3 && (byte) sum == f[f.length - 1];
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setGattCallback(new Relay());
        gatt = newGatt;
        main.post(() -> shadow.notifyConnection(mac));
    }

    private void notifyApp(byte[] frame) {
        BluetoothGatt current = gatt;
        if (current != null && shadowOf(current).isConnected()) {
            // A characteristic object of its own, so a notification never races the app's writes.
            BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            out.setValue(frame.clone());
            app.onCharacteristicChanged(current, out);
        }
    }

    private void onWrite(byte[] f) {
        written.add(f);
        if (!checksumOk(f)) {
            return;
        }
        int command = ((f[0] & 0xFF) << 8) | (f[1] & 0xFF);
        if (command == 0x4301 && f.length == 10) {
            clock = f;
        } else if (command == 0x4303 && f.length == 4 + 3 * f[2]) {
            List<int[]> list = new ArrayList<>();
            for (int i = 0; i < f[2]; i++) {
                list.add(new int[]{f[3 + 3 * i], f[4 + 3 * i], f[5 + 3 * i] & 0xFF});
            }
            alarms = list;
        } else if (command == 0x4304) {
            history.clear();
        } else if (command == 0x4403) {
            final List<byte[]> records = new ArrayList<>(history);
            main.post(() -> {
                for (byte[] record : records) {
                    notifyApp(record);
                }
                notifyApp(new byte[]{0x44, 0, 6, 0, 0x44 + 6, 0});
            });
        } else if (command == 0x4404 && readings != null) {
            send(readings);
        } else if (command == 0x4405 && battery != null) {
            send(battery);
        }
    }

    /** Hands every gatt callback on to the app's, and reads what the app wrote. */
    private final class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, failDiscovery ? BluetoothGatt.GATT_FAILURE : status);
            failDiscovery = false;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(Arrays.copyOf(c.getValue(), c.getValue().length));
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
