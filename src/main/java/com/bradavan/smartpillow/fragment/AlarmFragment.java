/*
 * Shows the current user's alarms for their stored device in a list and keeps the pillow's alarm
 * schedule in step over Bluetooth LE. After AndroidAnnotations injects the views, initfragment
 * loads the alarms from AlarmTable, wires up the adapter and posts a delayed message whose handler
 * pushes the list if a connection exists. Tapping a row opens TimeActivity_ for editing, and a
 * matching result reloads the list. Flipping a row's switch saves that alarm. Each of these paths
 * ends in sendAlarmListToDevice, which sorts the open alarms and writes them as one framed byte
 * array to a fixed GATT characteristic.
 */
package com.bradavan.smartpillow.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.activity.MainActivity;
import com.bradavan.smartpillow.activity.TimeActivity;
import com.bradavan.smartpillow.activity.TimeActivity_;
import com.bradavan.smartpillow.adapter.AlarmListAdapter;
import com.bradavan.smartpillow.ble.RxBleDeviceObserver;
import com.bradavan.smartpillow.ble.RxBleHelper;
import com.bradavan.smartpillow.db.AlarmTable;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.utils.BinaryUtils;
import com.bradavan.smartpillow.utils.ByteDealUtils;
import com.bradavan.smartpillow.utils.DateUtils;
import com.bradavan.smartpillow.utils.MyUtils;
import com.bradavan.smartpillow.utils.ToastUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.functions.Action1;

@EFragment
public class AlarmFragment extends Fragment implements AdapterView.OnItemClickListener,
        AlarmListAdapter.OnToggleListener {

    private Context mContext;
    /**
     * Inflated once and kept, so a recreated view hierarchy reuses the same root instead of
     * inflating again.
     */
    private View contentView;
    @ViewById(R.id.alarm_list)
    ListView mListView;
    private AlarmListAdapter adapter;
    /**
     * Backs row lookups in onItemClick; updateAlarm replaces it so positions map to the latest
     * query.
     */
    private List<AlarmTable> alarmList;
    /**
     * Uid of the current user, read in initfragment and used as the key for every table query
     * here.
     */
    private String mUid;
    private static final String TAG = "AlarmFragment";
    private RxBleHelper mRxBleHelper;
    private MainActivity mActivity;
    private DeviceTable mDevice;
    /**
     * The only message value delayHandler acts on; any other message is passed to the superclass
     * and otherwise ignored.
     */
    private static final int SEND_ALARMLIST_MSG = 0x10;

   /**
    * Bound to the Looper of the thread that constructs the fragment. The connection is checked
    * again at delivery time because it may have dropped during the delay.
    */
   private Handler delayHandler = new Handler(){
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           if (msg.what == SEND_ALARMLIST_MSG) {
               if (mRxBleHelper.isConnect()) {
                   sendAlarmListToDevice();
               }
           }
       }
   };



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        mRxBleHelper = RxBleHelper.getInstance(mContext);
        // Registered here and removed in onDestroy, so the registration lasts exactly as long as
        // this fragment instance.
        mRxBleHelper.addRxBleDeviceObserver(mRxBleDeviceObserver);
    }

    private RxBleDeviceObserver mRxBleDeviceObserver = new RxBleDeviceObserver() {

        @Override
        public void onNotify(byte[] bytes) {
            super.onNotify(bytes);
        }

    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if any host other than MainActivity attaches this
        // fragment.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRxBleHelper.removeRxBleDeviceObserver(mRxBleDeviceObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView = inflater.inflate(R.layout.fragment_alarm, container, false);
        }
        return contentView;
    }

    @AfterViews
    void initfragment(){
        mListView.setDividerHeight(0);
        // Requires a logged-in current user; a null user throws NullPointerException here.
        mUid = SmartPillowApplication.getInstance().getCurrentUser().getUid();
        mDevice = DeviceTable.getDevice(mUid);
        // Without a stored device nothing is set up: the adapter stays null, no sync is scheduled
        // and the list stays empty.
        if (mDevice != null) {
            alarmList = AlarmTable.getAll(mUid, mDevice.getMac());
            adapter = new AlarmListAdapter(mContext, alarmList, mRxBleHelper);
            mListView.setAdapter(adapter);
            adapter.setToggleListener(this);
            mListView.setOnItemClickListener(this);
            //延迟发送同步数据到蓝牙
            delayHandler.sendEmptyMessageDelayed(SEND_ALARMLIST_MSG,1000);

        }
    }

    /**
     * Reloads from the database and replaces the adapter's contents. It does nothing when no
     * device was found; otherwise it relies on initfragment having created the adapter.
     */
    public void updateAlarm() {
        if (null != mDevice) {
            alarmList = AlarmTable.getAll(mUid, mDevice.getMac());
            adapter.addAll(alarmList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Editing requires a connection because a saved change is pushed to the device on return;
        // request code 21 ties the result back in onActivityResult.
        if (mRxBleHelper.isConnect()) {
            Intent intent = new Intent();
            intent.putExtra("alarmId", alarmList.get(position).getId());
            intent.setClass(mContext, TimeActivity_.class);
            startActivityForResult(intent, 21);
        } else {
            ToastUtils.showToast(R.string.not_connect_bluetooth);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's RESULT_ALARM result triggers a reload and resend; any other
        // result leaves the list untouched.
        if (requestCode == 21 && resultCode == TimeActivity.RESULT_ALARM) {
            updateAlarm();
            if (mRxBleHelper.isConnect()) {
                sendAlarmListToDevice();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void toggle(int position, boolean ischeck) {
        AlarmTable alarm = adapter.getAlarm(position);
        alarm.setOpen(ischeck);
        alarm.save();
        if (mRxBleHelper.isConnect()) {
            sendAlarmListToDevice();
        }
    }

    public void sendAlarmListToDevice() {
        // mTime is minutes since midnight, so 07:30 gives 7*60+30 = 450. Weekday and time are
        // captured once, so every comparison uses the same reference instant.
        final int mWeek = DateUtils.dayOfWeek();
        final int mTime = Integer.parseInt(DateUtils.getHour()) * 60 + (Integer.parseInt(DateUtils.getMin()));
        // Requires mDevice to be non-null; the calls in this class happen only after initfragment
        // found a device.
        List<AlarmTable> mList = AlarmTable.getAllOpen(mUid, mDevice.getMac());
        AlarmTable[] alarmArry = mList.toArray(new AlarmTable[]{});
        //获取从当前时间开始最近需要打开的闹钟
        Arrays.sort(alarmArry, new Comparator<AlarmTable>() {
            @Override
            public int compare(AlarmTable lhs, AlarmTable rhs) {
                  // Each comparison recomputes both values through MyUtils.getMinFromCurrent from
                  // the alarm's week field and its minute of day. A tie returns 0, and because
                  // object sorting in Arrays.sort is stable, tied alarms keep their query order.
                  int  lValue = MyUtils.getMinFromCurrent(lhs.getWeek(), lhs.getHour() * 60 + lhs.getMinute(), mWeek, mTime);
                  int  rValue = MyUtils.getMinFromCurrent(rhs.getWeek(), rhs.getHour() * 60 + rhs.getMinute(), mWeek, mTime);
                return lValue > rValue ? 1 : (lValue < rValue ? -1 : 0);
            }
        });
        // Logging only: recomputes each sorted alarm's value to show the order that will be
        // written.
        for (AlarmTable alarm : alarmArry) {
            int value = MyUtils.getMinFromCurrent(alarm.getWeek(), alarm.getHour() * 60 + alarm.getMinute(), mWeek, mTime);
            Log.d(TAG, "sendAlarmListToDevice:  value :" + value);
        }
        // Every frame has the same layout. Three fixed header bytes come first, and the third
        // equals the alarm count. Then come hour, minute and week byte per alarm, then a checksum
        // byte, so the length is 3 + 3n + 1 (7 for one alarm, 19 for five). A count of zero or
        // above five matches no branch, and nothing is written.
        if (alarmArry.length == 1) {
            AlarmTable alarm = alarmArry[0];
            byte[] alarmbyte = new byte[7];
            alarmbyte[0] = (byte) 0x43;
            alarmbyte[1] = (byte) 0x03;
            alarmbyte[2] = (byte) 0x01;
            // The casts keep the low 8 bits, which hold hour and minute unchanged for 0-23 and
            // 0-59.
            alarmbyte[3] = (byte) alarm.getHour();
            alarmbyte[4] = (byte) alarm.getMinute();
            alarmbyte[5] = (byte) MyUtils.weekToByte(alarm.getWeek(), alarm.isOpen());
            // The checksum is computed over the whole array while its last slot is still zero.
            alarmbyte[6] = ByteDealUtils.checksum(alarmbyte)[0];
            // The write is asynchronous. Its result is ignored and failures are only logged, and
            // the hex log below records the frame as built, not a confirmed write.
            mRxBleHelper.getRxBleConnection().writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), alarmbyte).subscribe(new Action1<byte[]>() {
                @Override
                public void call(byte[] bytes) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.d(TAG, "call: 闹钟开关" + throwable.toString());
                }
            });
            Log.d(TAG, "sendAlarmListToDevice: " + BinaryUtils.bytesToHexString(alarmbyte));
        } else if (alarmArry.length == 2) {
            byte[] alarmbyte = new byte[10];
            alarmbyte[0] = (byte) 0x43;
            alarmbyte[1] = (byte) 0x03;
            alarmbyte[2] = (byte) 0x02;
            for (int i = 0; i < alarmArry.length; i++) {
                AlarmTable alarm = alarmArry[i];
                // Alarm i occupies bytes 3+3i to 5+3i; for two alarms the second lands in bytes 6,
                // 7 and 8, leaving byte 9 for the checksum.
                alarmbyte[3 + i * 3] = (byte) alarm.getHour();
                alarmbyte[3 + i * 3 + 1] = (byte) alarm.getMinute();
                alarmbyte[3 + i * 3 + 2] = (byte) MyUtils.weekToByte(alarm.getWeek(), alarm.isOpen());
            }
            alarmbyte[9] = ByteDealUtils.checksum(alarmbyte)[0];
            // Unlike the single-alarm branch, both success and failure of this write are ignored.
            mRxBleHelper.getRxBleConnection().writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), alarmbyte).subscribe(new Action1<byte[]>() {
                @Override
                public void call(byte[] bytes) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
            Log.d(TAG, "sendAlarmListToDevice: " + BinaryUtils.bytesToHexString(alarmbyte));

        } else if (alarmArry.length == 3) {
            // Three alarms give 3 + 9 + 1 = 13 bytes, with the checksum at index 12.
            byte[] alarmbyte = new byte[13];
            alarmbyte[0] = (byte) 0x43;
            alarmbyte[1] = (byte) 0x03;
            alarmbyte[2] = (byte) 0x03;
            for (int i = 0; i < alarmArry.length; i++) {
                AlarmTable alarm = alarmArry[i];
                alarmbyte[3 + i * 3] = (byte) alarm.getHour();
                alarmbyte[3 + i * 3 + 1] = (byte) alarm.getMinute();
                alarmbyte[3 + i * 3 + 2] = (byte) MyUtils.weekToByte(alarm.getWeek(), alarm.isOpen());
            }
            alarmbyte[12] = ByteDealUtils.checksum(alarmbyte)[0];
            mRxBleHelper.getRxBleConnection().writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), alarmbyte).subscribe(new Action1<byte[]>() {
                @Override
                public void call(byte[] bytes) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
            Log.d(TAG, "sendAlarmListToDevice: " + BinaryUtils.bytesToHexString(alarmbyte));

        } else if (alarmArry.length == 4) {
            byte[] alarmbyte = new byte[16];
            alarmbyte[0] = (byte) 0x43;
            alarmbyte[1] = (byte) 0x03;
            alarmbyte[2] = (byte) 0x04;
            for (int i = 0; i < alarmArry.length; i++) {
                AlarmTable alarm = alarmArry[i];
                alarmbyte[3 + i * 3] = (byte) alarm.getHour();
                alarmbyte[3 + i * 3 + 1] = (byte) alarm.getMinute();
                alarmbyte[3 + i * 3 + 2] = (byte) MyUtils.weekToByte(alarm.getWeek(), alarm.isOpen());
            }
            // Index 15 is the last slot of the 16-byte frame (3 header bytes + 12 alarm bytes +
            // 1).
            alarmbyte[15] = ByteDealUtils.checksum(alarmbyte)[0];
            mRxBleHelper.getRxBleConnection().writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), alarmbyte).subscribe(new Action1<byte[]>() {
                @Override
                public void call(byte[] bytes) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
            Log.d(TAG, "sendAlarmListToDevice: " + BinaryUtils.bytesToHexString(alarmbyte));

        } else if (alarmArry.length == 5) {
            byte[] alarmbyte = new byte[19];
            alarmbyte[0] = (byte) 0x43;
            alarmbyte[1] = (byte) 0x03;
            alarmbyte[2] = (byte) 0x05;
            for (int i = 0; i < alarmArry.length; i++) {
                AlarmTable alarm = alarmArry[i];
                alarmbyte[3 + i * 3] = (byte) alarm.getHour();
                alarmbyte[3 + i * 3 + 1] = (byte) alarm.getMinute();
                alarmbyte[3 + i * 3 + 2] = (byte) MyUtils.weekToByte(alarm.getWeek(), alarm.isOpen());
            }
            alarmbyte[18] = ByteDealUtils.checksum(alarmbyte)[0];
            // Only this five-alarm branch logs the bytes passed to the success callback as well as
            // errors.
            mRxBleHelper.getRxBleConnection().writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), alarmbyte).subscribe(new Action1<byte[]>() {
                @Override
                public void call(byte[] bytes) {
                    Log.d(TAG, "call: 闹钟开关" + BinaryUtils.bytesToHexString(bytes));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.d(TAG, "call: 闹钟开关" + throwable.toString());
                }
            });
            Log.d(TAG, "sendAlarmListToDevice: " + BinaryUtils.bytesToHexString(alarmbyte));

        }
    }
}
