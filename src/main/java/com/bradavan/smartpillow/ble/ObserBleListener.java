/*
 * Singleton that keeps the user's bound pillow connected over BLE and turns its history
 * notifications into database rows. The constructor registers an observer with RxBleHelper and
 * scans when a bound MAC is known. A matching scan result starts a connect. On success it stops
 * scanning, writes the clock after 500 ms and requests history after 700 ms. Each 20-byte record
 * becomes a HistoryTable row, with deep-sleep minutes split into hourly DeepTable rows, measured
 * against the previous record kept in the last* fields. A 6-byte end packet clears the pillow and
 * broadcasts completion, and a disconnect rescans if a device is still bound.
 */
package com.bradavan.smartpillow.ble;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.db.DeepTable;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.db.HistoryTable;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.utils.BinaryUtils;
import com.bradavan.smartpillow.utils.ByteDealUtils;
import com.bradavan.smartpillow.utils.DateUtils;
import com.bradavan.smartpillow.utils.MyUtils;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleScanResult;

import java.util.UUID;

import rx.functions.Action1;

public class ObserBleListener {
    private static final String TAG = "ObserBleListener";
    private static ObserBleListener mInstance;
    private static RxBleHelper mBleHelper;
    /**
     * True until the first history record of a sync is saved. onDisconnected sets it back so the
     * next sync starts fresh.
     */
    private static boolean isFirst = true;
    /**
     * Posted 3000 ms after a connect attempt to clear isConnecting, so a later scan result can start
     * a new attempt if that one did not connect.
     */
    private static int SCANSTATE = 0x0011;    //重置连接中标记的消息
    private static boolean isConnecting = false;
    private boolean isscan = false;

    /**
     * Current user's id; history and deep rows are tagged with it and with macString.
     */
    private static String mUid;
    public boolean isReconnect = true;

    /**
     * Bound pillow MAC. While it is null, scan results never trigger a connect and history records
     * are not saved.
     */
    private static String macString;

    /**
     * Four-digit year string, refreshed when history is requested; onNotify prefixes it to each
     * record's month and day.
     */
    private static String year;
    //第一次进入的时候的判断睡眠时间的起始点
    private static boolean isSleep;
    /**
     * Hour and minute strings joined through MyUtils.formtnum. starttime is taken at the first
     * state-1 record of a sleep and endtime at the state-4 record that closes it; their span
     * becomes that record's sleeptime.
     */
    private static String starttime, endtime;
    //判断是否有在11点之前开始的睡眠
    private boolean is11Sleep, has1and4;
    /**
     * Time of a state-1 record before hour 11. While is11Sleep holds, later records at hour 11 or
     * after are dated to the previous day.
     */
    private String is11time;
    //睡眠状态
    private static int laststate, lasthour, lastmin;
    /**
     * laststate, lasthour, lastmin and lasttemp describe the previous record. Each new record is
     * measured against them to credit shallow or deep minutes, then overwrites them.
     */
    private static byte lasttemp;

    private RxBleDeviceObserver mBleDeviceObserver = new RxBleDeviceObserver() {
        // Bound to the main looper, so the delayed sync steps and the connecting-flag reset run on
        // the main thread.
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == SCANSTATE) {
                    isConnecting = false;
                }
            }
        };

        @Override
        public void onScanBleDevice(final RxBleScanResult rxBleScanResult) {
            super.onScanBleDevice(rxBleScanResult);
            // Connects only when no attempt is pending, no link is up, a bound MAC is known and
            // the scanned device matches it case-insensitively. isConnecting then blocks further
            // matching results for 3000 ms or until connect succeeds.
            if (!isConnecting && !mBleHelper.isConnect()) {
                if (macString != null) {
                    if (macString.equalsIgnoreCase(rxBleScanResult.getBleDevice().getMacAddress())) {
                        getInstance().connect(macString);
                        isConnecting = true;
                        mHandler.sendEmptyMessageDelayed(SCANSTATE, 3000);
                    }
                }
            }
        }

        @Override
        public void onScanFailure(int errorCode) {
            super.onScanFailure(errorCode);
            // The failed scan has ended, so the next startscan() starts a new one.
            isscan = false;
        }

        @Override
        public void onConnectSuccess(final RxBleConnection rxBleConnection) {
            super.onConnectSuccess(rxBleConnection);
            isConnecting = false;             //连接成功之后，停止扫描
            stopscan();
            //延时连接成功之后操作，等之前操作执行完成之后
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writesynchronoustime(rxBleConnection);
                }
            }, 500);
            // Runs 200 ms after the clock write, so the history request follows it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Records and reconnects go to the signed-in user and that user's bound device
                    // as the tables hold them now, and records take this sync's year; a bind saves
                    // its row once the pillow connects.
                    year = DateUtils.getYear();
                    UserTable user = SmartPillowApplication.getInstance().getCurrentUser();
                    if (user != null) {
                        mUid = user.getUid();
                        DeviceTable device = DeviceTable.getDevice(mUid);
                        // An empty stored MAC counts as unbound. With no signed-in user, mUid and
                        // macString keep their earlier values.
                        macString = device != null && !device.getMac().isEmpty() ? device.getMac() : null;
                    }
                    readhistorydata(rxBleConnection);
                }
            }, 700);

        }

        /**
         * 清空历史数据
         */
        private void writecleanhistory() {
            // Command 0x43 0x04 0x47, sent when the end packet arrives so the pillow's stored
            // records are erased.
            byte[] cleanbyte = new byte[3];
            cleanbyte[0] = 0x43;
            cleanbyte[1] = 0x04;
            cleanbyte[2] = 0x47;
            // Skipped when the link is gone. Errors are ignored, so a failed clear leaves the
            // records on the pillow.
            if (mBleHelper.isConnect()) {
                mBleHelper.getRxBleConnection().writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), cleanbyte)
                        .subscribe(new Action1<byte[]>() {
                            @Override
                            public void call(byte[] bytes) {
                                Log.d(TAG, "call: 清空历史数据: " + BinaryUtils.bytesToHexString(bytes));
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
            }
        }

        /**
         * 写入同步时间
         */
        private void writesynchronoustime(RxBleConnection rxBleConnection) {
            // Any exception, such as a pair Byte.parseByte rejects, ends in the empty catch and
            // nothing is written.
            try {
                // Packet layout: bytes 0x43 0x01, then bytes 2–4 from dateString pairs, byte 5 the
                // weekday, bytes 6–8 from further pairs, and byte 9 from ByteDealUtils.checkSum.
                // Each pair is parsed as a decimal number, so "09" becomes 0x09.
                byte[] timebyte = new byte[10];
                int week = DateUtils.dayOfWeek();
                String dateString = DateUtils.getTime();
                timebyte[0] = (byte) 0x43;
                timebyte[1] = (byte) 0x01;
                // For i = 2..4 the substrings are characters 2–4, 4–6 and 6–8. For i = 6..8 the
                // (i-2) offset yields 8–10, 10–12 and 12–14, so byte 5 takes the weekday without
                // using up a pair.
                for (int i = 2; i < 9; i++) {
                    if (i < 5) {
                        timebyte[i] = Byte.parseByte(dateString.substring((i - 1) * 2, i * 2));
                    } else {    //年月日 星期 时分秒
                        if (i > 5) {
                            timebyte[i] = Byte.parseByte(dateString.substring((i-2)*2, (i - 1) * 2));
                        } else {
                            timebyte[i] = (byte) week;
                        }
                    }
                }
                timebyte[9] = ByteDealUtils.checkSum(timebyte);

                rxBleConnection.writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), timebyte)
                        .subscribe(new Action1<byte[]>() {
                            @Override
                            public void call(byte[] bytes) {
                                Log.d(TAG, "call: 校验时间 " + BinaryUtils.bytesToHexString(bytes));
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
                Log.d(TAG, "writesynchronoustime: " + BinaryUtils.bytesToHexString(timebyte));
            } catch (Throwable throwable) {

            }

        }

        /**
         * 读取枕头传感器数据，同步历史数据
         */
        private void readhistorydata(RxBleConnection mrxConnection) {
            // Command 0x44 0x03 0x47. onNotify handles packets starting with 68 (0x44): 20-byte
            // records with byte 2 equal to 3, and a 6-byte packet with byte 2 equal to 6 and byte
            // 4 equal to 74.
            byte[] historybyte = new byte[3];
            historybyte[0] = (byte) 0x44;   //发送同步历史数据命令
            historybyte[1] = (byte) 0x03;
            historybyte[2] = (byte) 0x47;
            mrxConnection.writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), historybyte)
                    .subscribe(new Action1<byte[]>() {
                        @Override
                        public void call(byte[] bytes) {
                            Log.d(TAG, "readhistorydata: " + BinaryUtils.bytesToHexString(bytes));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            // Looks the bound device up again, so an unbind during the session stops reconnect
            // scanning instead of chasing the old MAC.
            DeviceTable mDevice = DeviceTable.getDevice(mUid);
            if (mDevice != null && !mDevice.getMac().isEmpty()) {
                macString = mDevice.getMac();
                getInstance().startscan();
            } else {
                macString = null;
            }
            isFirst = true;

        }

        @Override
        public void onNotify(byte[] bytes) {
            super.onNotify(bytes);
            try {
                // End packet: clears the pillow's history and broadcasts true to say syncing
                // finished.
                if (bytes.length == 6 && bytes[0] == 68 && bytes[2] == 6 && bytes[4] == 74) {
                    writecleanhistory();
                    sendBroadCast(true);
                }
                Log.d(TAG, "caculateNotify: " + bytes[4] + "月" + bytes[6] + "日" + bytes[8] + "时" + bytes[10] + "分" + "状态" + bytes[12]);
                if (macString != null) {
                    // Record layout used below: byte 4 month, 6 day, 8 hour, 10 minute, 12 state,
                    // 14 and 16 the two humidity readings, 18 temperature.
                    if (bytes.length == 20 && bytes[0] == 68 && bytes[2] == 3) {
                        // year is read when the history is asked for; a record from a later month
                        // than that (December's, synced in January) is from the year before.
                        String recordYear = bytes[4] > Integer.parseInt(DateUtils.getMouth()) ? String.valueOf(Integer.parseInt(year) - 1) : year;
                        String dateString = recordYear + MyUtils.formtnum(bytes[4]) + MyUtils.formtnum(bytes[6]);
                        // Records before hour 11 belong to the night before, so month 3 day 5 at
                        // hour 2 is filed under day 4 (calculateByDate with -1 days).
                        if (bytes[8] >= 0 && bytes[8] < 11) {
                            dateString = DateUtils.calculateByDate(recordYear + MyUtils.formtnum(bytes[4]) + MyUtils.formtnum(bytes[6]), "yyyyMMdd", -1);
                        }
                        // The first record has no previous record, so no minutes are credited. It
                        // only seeds the last* fields and may open a sleep (state 1) or mark a
                        // wake (state 4).
                        if (isFirst) {                  //第一次进来
                            // false tells receivers that syncing has begun.
                            sendBroadCast(false);

                            laststate = bytes[12];
                            lasthour = bytes[8];
                            lastmin = bytes[10];
                            lasttemp = bytes[18];

                            HistoryTable history = new HistoryTable();
                            history.setMac(macString);
                            history.setDate(dateString);
                            history.setUid(mUid);

                            history.setHumiin(bytes[14]);
                            history.setHumiout(bytes[16]);
                            history.setTempout(bytes[18]);

                            history.setDeep(0);
                            history.setShallow(0);
                            history.setBeginsleep("");
                            history.setWakeup("");
                            history.setHour(MyUtils.formtnum(bytes[8]));

                            if(bytes[12]==1){
                                history.setBeginsleep(MyUtils.formtnum(bytes[8])+MyUtils.formtnum(bytes[10]));
                                if (!isSleep) {
                                    isSleep=true;
                                    starttime=MyUtils.formtnum(bytes[8])+MyUtils.formtnum(bytes[10]);
                                }
                            }
                            if(bytes[12]==4){
                                history.setWakeup(MyUtils.formtnum(bytes[8])+MyUtils.formtnum(bytes[10]));
                            }

                            history.save();
                            isFirst = false;
                        } else {
                            // A stretch in states 1–3 that began before 11 and reaches 11 or later
                            // stays on the previous day.
                            if ((laststate == 1 || laststate == 2 || laststate == 3) && lasthour < 11 && bytes[8] >= 11) {
                                dateString = DateUtils.calculateByDate(recordYear + MyUtils.formtnum(bytes[4]) + MyUtils.formtnum(bytes[6]), "yyyyMMdd", -1);
                            }

                            if(bytes[12]==1 && bytes[8] < 11){
                                is11Sleep=true;
                                is11time=MyUtils.formtnum(bytes[8])+ MyUtils.formtnum(bytes[10]);
                            }

                            // While a sleep begun before 11 is open, every record at 11 or later
                            // except state 5 is filed under the previous day too.
                            if (is11Sleep && bytes[8] >= 11 && bytes[12] != 5) {
                                dateString = DateUtils.calculateByDate(recordYear + MyUtils.formtnum(bytes[4]) + MyUtils.formtnum(bytes[6]),"yyyyMMdd", -1);
                            }

                            // Leaving state 3 credits deep minutes to DeepTable by hour. The
                            // lookup merges into an existing row with the same user, hour, MAC and
                            // date.
                            if (laststate == 3 && bytes[12] != 3) {
                                DeepTable lastdeep = DeepTable.getHourDeep(mUid, MyUtils.formtnum(lasthour), macString, dateString);
                                if (bytes[8] == lasthour) {
                                    if (lastdeep == null) {
                                        DeepTable item = new DeepTable();
                                        item.setMac(macString);
                                        item.setUid(mUid);
                                        item.setDate(dateString);
                                        // Same hour: adds only the minute difference, so 02:10 to
                                        // 02:45 adds 35.
                                        item.setTime(bytes[10] - lastmin);
                                        item.setHour(MyUtils.formtnum(lasthour));
                                        item.setTemp(bytes[18]);
                                        item.save();
                                    } else {
                                        lastdeep.setTime(lastdeep.getTime() + (bytes[10] - lastmin));
                                        lastdeep.save();
                                    }
                                } else {
                                    if (lastdeep == null) {
                                        DeepTable item = new DeepTable();
                                        item.setMac(macString);
                                        item.setUid(mUid);
                                        item.setDate(dateString);
                                        // Example: deep sleep from 23:40 to 01:15 puts 20 minutes
                                        // on hour 23. The loop bound becomes 1 + 24 = 25, so only
                                        // i = 24 runs and writes 60 for hour 00, and the row below
                                        // writes 15 for hour 01.
                                        item.setTime(60 - lastmin);
                                        item.setHour(MyUtils.formtnum(lasthour));
                                        item.setTemp(lasttemp);
                                        item.save();
                                    } else {
                                        lastdeep.setTime((60 - lastmin) + lastdeep.getTime());
                                        lastdeep.save();
                                    }
                                    // A deep sleep past midnight runs on from hour 23 to 00.
                                    for (int i = lasthour + 1; i < (bytes[8] < lasthour ? bytes[8] + 24 : bytes[8]); i++) {
                                        DeepTable item = new DeepTable();
                                        item.setMac(macString);
                                        item.setUid(mUid);
                                        item.setDate(dateString);
                                        item.setTime(60);
                                        item.setHour(MyUtils.formtnum(i % 24));
                                        item.setTemp(bytes[18]);
                                        item.save();
                                    }
                                    // The loop rows and this row are always inserted as new rows,
                                    // even when one already exists for that hour.
                                    DeepTable item = new DeepTable();
                                    item.setMac(macString);
                                    item.setUid(mUid);
                                    item.setDate(dateString);
                                    item.setTime(bytes[10]);
                                    item.setHour(MyUtils.formtnum(bytes[8]));
                                    item.setTemp(bytes[18]);
                                    item.save();
                                }
                            }

                            Log.d(TAG, "onNotify: " + dateString);
                            HistoryTable history = new HistoryTable();
                            history.setMac(macString);
                            history.setDate(dateString);
                            history.setUid(mUid);
                            history.setHour(MyUtils.formtnum(bytes[8]));

                            history.setHumiin(bytes[14]);
                            history.setHumiout(bytes[16]);
                            history.setTempout(bytes[18]);
                            history.setWakeup("");
                            history.setBeginsleep("");
                            history.setDeep(0);
                            history.setShallow(0);
                            // Shallow minutes are credited on leaving state 1 or 2, and deep
                            // minutes on leaving state 3. MyUtils.getminute computes them from the
                            // hour and minute differences to the previous record.
                            if (laststate == 1 && bytes[12] != 1) {
                                history.setShallow(MyUtils.getminute(bytes[8] - lasthour, bytes[10] - lastmin));
                            }
                            if (laststate == 2 && bytes[12] != 2) {
                                history.setShallow(MyUtils.getminute(bytes[8] - lasthour, bytes[10] - lastmin));
                            }
                            if (laststate == 3 && bytes[12] != 3) {
                                history.setDeep(MyUtils.getminute(bytes[8] - lasthour, bytes[10] - lastmin));
                            }

                            if (bytes[12] == 1) {
                                history.setBeginsleep(MyUtils.formtnum(bytes[8])+MyUtils.formtnum(bytes[10]));
                                if (!isSleep) {
                                    isSleep = true;
                                    starttime = MyUtils.formtnum(bytes[8])+MyUtils.formtnum(bytes[10]);

                                }
                            }

                            // A sleep begun before 11 ends at a state-4 record here, with its
                            // length measured from is11time. Every record on this path clears
                            // isSleep and has1and4.
                            if (is11Sleep && bytes[8] >= 11) {
                                if (bytes[12] == 4) {
                                    String end11time=MyUtils.formtnum(bytes[8])+MyUtils.formtnum(bytes[10]);
                                    history.setSleeptime(MyUtils.getSleepMinutes(is11time, end11time));
                                    history.setWakeup(end11time);
                                    is11Sleep = false;
                                }
                                history.save();

                                laststate = bytes[12];
                                lasthour = bytes[8];
                                lastmin = bytes[10];
                                lasttemp = bytes[18];

                                isSleep = false;
                                has1and4=false;
                            } else {
                                // A wake record closes a sleep opened by a state-1 record, storing
                                // its length from starttime and setting has1and4.
                                if (bytes[12] == 4) {
                                    history.setWakeup(MyUtils.formtnum(bytes[8])+MyUtils.formtnum(bytes[10]));
                                    if (isSleep) {
                                        endtime = MyUtils.formtnum(bytes[8])+MyUtils.formtnum(bytes[10]);
                                        history.setSleeptime(MyUtils.getSleepMinutes(starttime, endtime));
                                        has1and4=true;
                                        isSleep = false;
                                    }
                                    is11Sleep = false;
                                }

                                // The first non-wake record after a closed sleep stores the span
                                // from that wake record to itself as sleeptime.
                                if (bytes[12] != 4 &&laststate==4 && has1and4) {
                                    history.setSleeptime(MyUtils.getSleepMinutes(MyUtils.formtnum(lasthour)+MyUtils.formtnum(lastmin), MyUtils.formtnum(bytes[8])+MyUtils.formtnum(bytes[10])));
                                }

                                history.save();

                                // Updated after the save, so the next record is measured against
                                // this one.
                                laststate = bytes[12];
                                lasthour = bytes[8];
                                lastmin = bytes[10];
                                lasttemp = bytes[18];

                            }
                        }
                    }
                }
            } catch (Throwable throwable) {

            }
        }

        /**
         * 当检测到设备蓝牙打开的时候
         */
        @Override
        public void onBleOpen() {
            super.onBleOpen();
        }

        /**
         * 当检测到设备蓝牙关闭的时候
         */
        @Override
        public void onBleClose() {
            super.onBleClose();
        }
    };

    /**
     * Registers the observer before startscan so scan results reach it. Scanning starts only when
     * a signed-in user's device has a non-empty MAC.
     */
    private ObserBleListener() {
        mBleHelper = RxBleHelper.getInstance(SmartPillowApplication.getInstance());
        mBleHelper.addRxBleDeviceObserver(mBleDeviceObserver);

        year = DateUtils.getYear();

        if(SmartPillowApplication.getInstance().getCurrentUser()!=null) {
            mUid = SmartPillowApplication.getInstance().getCurrentUser().getUid();
            DeviceTable mDevice = SmartPillowApplication.getInstance().getCurrentDevice();
            if (mDevice != null && !mDevice.getMac().isEmpty()) {
                macString = mDevice.getMac();
                startscan();
            }
        }
    }

    public static ObserBleListener getInstance() {
        if (mInstance == null) {                        //不存在，进来创建
            synchronized (ObserBleListener.class) {               //加锁。效率权衡
                if (mInstance == null) {                //由于之前假如进入锁的线程有多个，会创建多个实例
                    mInstance = new ObserBleListener();
                }
            }
        }
        return mInstance;
    }

    public void connect(String mac) {
        mBleHelper.connect(mac);
    }

    public void disconnect() {
        if (mBleHelper.isConnect()) {
            mBleHelper.disconnect();
        }
    }

    public void startscan() {
        // isscan keeps a second startBleScan from starting while a scan runs; stopscan and
        // onScanFailure clear it.
        if (!isscan) {
            mBleHelper.startBleScan();
            isscan = true;
        }
    }

    public void stopscan() {
        if (isscan) {
            mBleHelper.stopBleScan();
            isscan = false;
        }
    }

    /**
     * 发送历史数据是否同步完成的广播
     */

    private void sendBroadCast(boolean isFinish) {
        // Receivers of this action read synchronous_data: false when a sync's first record
        // arrives, true when the end packet does.
        Intent intent = new Intent("com.bradavan.pillow_finish_data");
        intent.putExtra("synchronous_data", isFinish);
        SmartPillowApplication.getInstance().sendBroadcast(intent);
    }


}
