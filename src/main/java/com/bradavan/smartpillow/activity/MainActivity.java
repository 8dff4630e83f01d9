/*
 * Runs the app's main screen: a side drawer switches between eight tagged fragments held by a
 * TabManager, and the toolbar shows the title, battery level and Bluetooth state. A shared
 * RxBleHelper carries traffic with the pillow. A timer and drawer openings write short commands to
 * one characteristic, and onNotify parses the incoming packets into indoor and pillow readings, a
 * battery level and, when enabled, an infrared temperature command. A broadcast about data sync
 * drives a progress dialog and refreshes the detail and humidity views. On start it may fetch the
 * user profile from the server, then registers for push under the user's uid once the needed
 * permissions are held.
 */
package com.bradavan.smartpillow.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.library.MDDialog;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.SmartPillowPrefs_;
import com.bradavan.smartpillow.bean.UserInfo;
import com.bradavan.smartpillow.ble.ObserBleListener;
import com.bradavan.smartpillow.ble.RxBleDeviceObserver;
import com.bradavan.smartpillow.ble.RxBleHelper;
import com.bradavan.smartpillow.cache.BitmapCache;
import com.bradavan.smartpillow.db.MessageTable;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.fragment.AlarmFragment;
import com.bradavan.smartpillow.fragment.AlarmFragment_;
import com.bradavan.smartpillow.fragment.CycleFragment_;
import com.bradavan.smartpillow.fragment.DetailFragment;
import com.bradavan.smartpillow.fragment.DetailFragment_;
import com.bradavan.smartpillow.fragment.EnvironmentFragment_;
import com.bradavan.smartpillow.fragment.MessageFragment_;
import com.bradavan.smartpillow.fragment.SetingFragment_;
import com.bradavan.smartpillow.fragment.SleepingFragment;
import com.bradavan.smartpillow.fragment.SleepingFragment_;
import com.bradavan.smartpillow.fragment.WeatherFragment;
import com.bradavan.smartpillow.fragment.WeatherFragment_;
import com.bradavan.smartpillow.http.PostDeviceToken;
import com.bradavan.smartpillow.http.PostGetUserInfo;
import com.bradavan.smartpillow.ir.ConsumerIrManager;
import com.bradavan.smartpillow.ir.ircode.AirConditionerMedia;
import com.bradavan.smartpillow.utils.BinaryUtils;
import com.bradavan.smartpillow.utils.MyUtils;
import com.bradavan.smartpillow.utils.ToastUtils;
import com.bradavan.smartpillow.view.NetworkImageView;
import com.bradavan.smartpillow.volley.DtVolley;
import com.bradavan.smartpillow.widget.FitSystemWindowsHelper;
import com.bradavan.smartpillow.widget.TabManager;
import com.polidea.rxandroidble.RxBleConnection;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener,
        UserInfo.OnUserInfoChangeListener, EasyPermissions.PermissionCallbacks, FitSystemWindowsHelper.OnSystemWindowsListener {

    private static final String TAG = "MainActivity";

    /**
     * Fragments are looked up by the string tags registered in initview; every getFragmentByTag
     * call in this class must use exactly one of those tags.
     */
    private TabManager mTabManager;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView menuLeft;
    private ImageView mMenuIv;
    private TextView mTitleTv;
    /**
     * Shows Bluetooth connection state on the detail tab only; the BLE observer updates its text
     * even while it is hidden, and showDetail re-reads the state when the tab is opened.
     */
    @ViewById(R.id.showText)
    TextView mShowText;
    private RxBleHelper mRxBleHelper;
    @ViewById(R.id.userName)
    TextView mVUserName;
    @ViewById(R.id.accountTv)
    TextView mAccountTv;
    @ViewById(R.id.icon)
    NetworkImageView user_Icon;
    /**
     * Made visible only by showalarm; every other tab hides it again.
     */
    @ViewById(R.id.add_iv)
    View addView;//闹钟添加按钮
    @ViewById(R.id.messageCount)
    TextView messageCount;
    @ViewById(R.id.top_layout)
    View mTopLayout;//fitsystems布局
    Toolbar toolbar;
    @ViewById(R.id.batteryIv)
    ImageView batteryIv;
    private static final int REQUEST_CODE_PHONE_PERMISSION = 1;

    private ConsumerIrManager consumerIrManager;

    /**
     * Latest readings from the 10-byte sensor packet; they stay 0 until the first such packet
     * arrives.
     */
    public int pillowHumi;
    public int indoorsHumi;
    public int indoorsTemp;
    @Pref
    SmartPillowPrefs_ myPrefs;

    /**
     * Created and started in init and cancelled in onDestroy; it is the only source of periodic
     * sensor requests.
     */
    private Timer mTimer;
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult uses it to drop a
     * cancelled prompt early.
     */
    private int REQUEST_ENABLE_BT = 3;
    public static final int ADD_ALARM = 0X15;//添加闹钟
    private static final int QRRESULTCODE = 2;
    private MDDialog mVProgressDialog;
    /**
     * Boolean extra key on the sync broadcast: true means sync finished, false means it is in
     * progress, and a missing extra counts as false.
     */
    public static final String SYNCHRONOUS_DATA = "synchronous_data";
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while the activity
     * exists. A finished sync closes the dialog, reloads the detail fragment and asks the pillow
     * for fresh readings; any other state shows the waiting dialog.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentaction = intent.getAction();
            if ("com.bradavan.pillow_finish_data".equals(intentaction)) {
                boolean state = intent.getBooleanExtra(SYNCHRONOUS_DATA, false);
                Log.d(TAG, "onReceive: state " + state);
                if (state) {
                    closeProgressDialog();
                    updataUI();
                    gethumtemp();
                } else {
                    showProgressDialog(R.string.tongbu_dataing);
                }
            }
        }
    };






    /**
     * Depends on the detail tab having been added in initview, which happens in init before any
     * sync broadcast can be handled on the UI thread.
     */
    private void updataUI() {
        DetailFragment fragment = (DetailFragment) mTabManager.getFragmentByTag("detailfragment");
        fragment.initfragment();
    }


    /**
     * Added to RxBleHelper in init and removed in onDestroy; its callbacks update views directly.
     */
    private RxBleDeviceObserver mRxBleDeviceObserver = new RxBleDeviceObserver() {
        @Override
        public void onConnectSuccess(RxBleConnection rxBleConnection) {
            super.onConnectSuccess(rxBleConnection);

            // Both connection callbacks set the same colour and text pairs that showDetail uses,
            // so the label looks the same whichever path last set it.
            mShowText.setTextColor(getResources().getColor(R.color.outter_layer3));
            mShowText.setText(R.string.bluetooth_is_connect);

        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            mShowText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            mShowText.setText(R.string.bluetooth_is_disconnect);


        }

        @Override
        public void onNotify(byte[] bytes) {
            super.onNotify(bytes);

            try {
                // A sensor packet must start with 0x44, have 4 at index 2 and be exactly 10 bytes.
                // The indexes are read before the length is checked, so a shorter array throws and
                // the catch below discards it. Bytes 4, 6 and 8 go through BinaryUtils.Byte2Int.
                if (bytes[0] == 0x44 && bytes[2] == 4 && bytes.length == 10) {
                    pillowHumi = BinaryUtils.Byte2Int(bytes[4]);//枕头湿度
                    indoorsHumi = BinaryUtils.Byte2Int(bytes[6]);//室内湿度
                    indoorsTemp = BinaryUtils.Byte2Int(bytes[8]);//室内温度
                    // The infrared check runs before the weather tab is updated, so it uses the
                    // indoor temperature from this packet.
                    setAirIrTempIfNeed(indoorsTemp);//红外遥控
                    WeatherFragment fragment = (WeatherFragment) mTabManager.getFragmentByTag("weatherfragment");
                    fragment.updateValue(indoorsTemp, indoorsHumi, pillowHumi);
                }
                // A battery packet needs only 0x44 and 5 at index 2; byte 4 is used directly as
                // the image level, replacing the 100 set in init.
                if (bytes[0] == 0x44 && bytes[2] == 5) {
                    batteryIv.setImageLevel(bytes[4]);

                }
            } catch (Throwable e) {

            }
        }

        @Override
        public void onBleOpen() {
            super.onBleOpen();
            Log.d(TAG, "onBleOpen: ");
            // Stopping before starting means startscan always begins from a stopped scan when the
            // adapter comes back on.
            ObserBleListener.getInstance().stopscan();
            ObserBleListener.getInstance().startscan();
        }


    };


    /**
     * Error handler for the user-info request: it names connection and timeout failures and shows
     * a generic failure message for every other error.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof NoConnectionError) {
                ToastUtils.showToast("网络异常，请检查网络是否可用");
            } else if (error instanceof TimeoutError) {
                ToastUtils.showToast("请求超时，请检查网络是否可用");
            } else {
                ToastUtils.showToast(R.string.get_user_data_fail);
            }
        }
    };

    /**
     * On errcode "0", copies image, nickname, birth, weight and sex into the current UserTable,
     * saves it, then signals UserInfo, where this activity registered in initEvent as a listener.
     * A missing key or wrong type throws before save, so fields already set stay changed in memory
     * but are not stored, and the failure toast is shown.
     */
    private Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            if (response == null) {
                ToastUtils.showToast(R.string.get_user_data_fail);
                return;
            }
            // The body runs on the UI thread because it shows toasts and triggers listener
            // callbacks that update views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response == null) {
                        ToastUtils.showToast(R.string.get_user_data_fail);
                    } else {
                        try {
                            if (response.getString("errcode").equals("0")) {
                                JSONObject data = response.getJSONObject("data");
                                UserTable userTable = SmartPillowApplication.getInstance().getCurrentUser();
                                userTable.setIcon(data.getString("image"));
                                userTable.setNick(data.getString("nickname"));
                                userTable.setBirth(data.getString("birth"));
                                userTable.setWeight(data.getInt("weight"));
                                userTable.setSex(data.getInt("sex"));
                                userTable.save();
                                UserInfo.getInstance().changeUserIcon();
                                UserInfo.getInstance().changeNickName();
                            } else {
                                String errmsg = response.getString("errmsg");
                                ToastUtils.showToast(errmsg);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            ToastUtils.showToast(R.string.get_user_data_fail);
                        }
                    }
                }
            });
        }
    };
    /**
     * Error handler for the push-token upload: only connection and timeout failures produce a
     * toast, and any other error is silent.
     */
    private Response.ErrorListener erroListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (error instanceof NoConnectionError) {
                ToastUtils.showToast("网络异常，请检查网络是否可用");
            } else if (error instanceof TimeoutError) {
                ToastUtils.showToast("请求超时，请检查网络是否可用");
            }

        }
    };

    Response.Listener<JSONObject> tokenListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response != null) {

                try {
                    response.getInt("errcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The receiver and the system-window listener are registered here, before view injection, and
     * both are undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.bradavan.pillow_finish_data"));
        FitSystemWindowsHelper.getInstance().addListener(this);
    }

    /**
     * Order matters: the toolbar must be set before initview reads title_text and menu_iv from it,
     * mTabManager must exist before initview adds tabs, mRxBleHelper must exist before initdata
     * calls showDetail, which calls isConnect, and initEvent needs mMenuIv from initview.
     */
    @AfterViews
    void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        //添加电量状态
        batteryIv.setImageLevel(100);
        mTabManager = new TabManager(this, R.id.contentlayout);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            private float _oldSlideOffset = 0.0F;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, _oldSlideOffset);
            }

        };
        // Each time the drawer opens, it asks the pillow for the battery level and recounts
        // messages, so the drawer shows fresh values.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                readelectrydata();
                queryMessageCount();


            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        ViewGroup leftMenuPluginContainer = (ViewGroup) mDrawerLayout
                .findViewById(R.id.plugin_container);
        setupPluginsInDrawer(leftMenuPluginContainer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The profile is fetched only while UserInfo reports it has not been updated yet.
        if (!UserInfo.getInstance().isHasUpdateUserInfo()) {
            postGetUserInfo();
        }

        mRxBleHelper = RxBleHelper.getInstance(this);
        mRxBleHelper.addRxBleDeviceObserver(mRxBleDeviceObserver);

        initview();
        initEvent();
        initdata();

        mTimer = new Timer();
        // The first request goes out after 600 ms, then one every 10000 ms, on the Timer's own
        // thread rather than the UI thread.
        mTimer.schedule(new TempTimerTask(), 600, 10000);

        // Below Android M, permissions are granted at install, so push registers at once; from M
        // onward registration waits for the runtime permission flow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            registerXG();
        } else {
            requestPhonePermission();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The enable prompt is started on every resume while Bluetooth is off; a cancelled result
        // is ignored in onActivityResult.
        if (!MyUtils.isOpenBle(this)) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        }

    }

    /**
     * All eight drawer entries share this activity as click listener, and onClick dispatches them
     * by view id.
     */
    private void setupPluginsInDrawer(ViewGroup viewGroup) {
        View menuDetails = viewGroup.findViewById(R.id.menu_details);
        View menuCycle = viewGroup.findViewById(R.id.menu_sleep_cycle);
        View menuMessage = viewGroup.findViewById(R.id.menu_message);
        View menuEnvironment = viewGroup.findViewById(R.id.menu_environment);
        View menuAlarm = viewGroup.findViewById(R.id.menu_alarm);
        View menuSleep = viewGroup.findViewById(R.id.menu_sleep);
        View menuWeather = viewGroup.findViewById(R.id.menu_weather);
        View menuSeting = viewGroup.findViewById(R.id.menu_set);

        menuDetails.setOnClickListener(this);
        menuCycle.setOnClickListener(this);
        menuMessage.setOnClickListener(this);
        menuEnvironment.setOnClickListener(this);
        menuAlarm.setOnClickListener(this);
        menuSleep.setOnClickListener(this);
        menuWeather.setOnClickListener(this);
        menuSeting.setOnClickListener(this);
    }

    private void initEvent() {
        mMenuIv.setOnClickListener(this);
        UserInfo.getInstance().addUserInfoChangeListener(this);

    }

    private void initdata() {
        showDetail();
        initUserData();
        queryMessageCount();
    }

    /**
     * The badge shows the size of the list MessageTable.getAll returns for the current user's uid;
     * it is recounted on startup and each time the drawer opens.
     */
    private void queryMessageCount() {
        List<MessageTable> messagelist = MessageTable.getAll(SmartPillowApplication
                .getInstance().getCurrentUser().getUid());
        messageCount.setText(String.valueOf(messagelist.size()));

    }

    /**
     * Uses the same icon setup as onIconChange, plus the nickname and account name, all read from
     * the application's current UserTable.
     */
    private void initUserData() {
        UserTable currentUser = SmartPillowApplication.getInstance().getCurrentUser();
        mVUserName.setText(currentUser.getNick());
        mAccountTv.setText(currentUser.getUserName());
        user_Icon.setDefaultImageResId(R.drawable.icon_failure);
        user_Icon.setErrorImageResId(R.drawable.icon_failure);
        user_Icon.setNeedRound(NetworkImageView.NEED_ROUND_ONLY_NOT_NULL);
        user_Icon.setImageUrl(
                currentUser.getIcon(),
                new ImageLoader(DtVolley.getInstance().getRequestQueue(), BitmapCache.getInstace()));
    }

    private void initview() {
        //toolbar
        mTitleTv = (TextView) toolbar.findViewById(R.id.title_text);
        mMenuIv = (ImageView) toolbar.findViewById(R.id.menu_iv);
        menuLeft = (NavigationView) findViewById(R.id.left_menu);


        // Tags added here are the keys used by updataUI, onNotify, onActivityResult, onKeyDown and
        // the show methods.
        mTabManager.addTab("detailfragment", DetailFragment_.class, null);
        mTabManager.addTab("cyclefragment", CycleFragment_.class, null);
        mTabManager.addTab("messagefragment", MessageFragment_.class, null);
        mTabManager.addTab("environmentfragment", EnvironmentFragment_.class, null);
        mTabManager.addTab("alarmfragment", AlarmFragment_.class, null);
        mTabManager.addTab("sleepingfragment", SleepingFragment_.class, null);
        mTabManager.addTab("weatherfragment", WeatherFragment_.class, null);
        mTabManager.addTab("setingfragment", SetingFragment_.class, null);

        // Applies the height already known to FitSystemWindowsHelper; later changes arrive through
        // onUpdateTitleBarEmptyView.
        int emptyViewHeight = FitSystemWindowsHelper.getInstance().getEmptyViewHeight();
        onUpdateTitleBarEmptyView(emptyViewHeight);
    }

    /**
     * setIntent makes later getIntent calls return this intent. The detail tab is shown only when
     * the TODETAIL extra is present and true.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(BondActivity.TODETAIL)) {
            boolean istodetail = intent.getBooleanExtra(BondActivity.TODETAIL, false);
            if (istodetail) {
                showDetail();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Each drawer item switches the tab and then closes the drawer; the toolbar menu icon only
     * opens it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_details:
                showDetail();
                mDrawerLayout.closeDrawers();
                break;
            case R.id.menu_sleep_cycle:
                showcycle();
                mDrawerLayout.closeDrawers();
                break;
            case R.id.menu_message:
                showmessage();
                mDrawerLayout.closeDrawers();
                break;
            case R.id.menu_environment:
                showenvirnoment();
                mDrawerLayout.closeDrawers();
                break;
            case R.id.menu_alarm:
                showalarm();
                mDrawerLayout.closeDrawers();
                break;
            case R.id.menu_sleep:
                showsleep();
                mDrawerLayout.closeDrawers();
                break;
            case R.id.menu_weather:
                showweather();
                mDrawerLayout.closeDrawers();
                break;
            case R.id.menu_set:
                showset();
                mDrawerLayout.closeDrawers();
                break;
            case R.id.menu_iv:
                mDrawerLayout.openDrawer(menuLeft);
                break;
        }
    }

    /**
     * The only tab that shows the Bluetooth label. Its text and colour come from isConnect at the
     * moment of switching.
     */
    private void showDetail() {
        mTitleTv.setText(R.string.left_menu_details);
        mTabManager.onTabChanged("detailfragment");
        mShowText.setVisibility(View.VISIBLE);
        if (mRxBleHelper.isConnect()) {

            mShowText.setTextColor(getResources().getColor(R.color.outter_layer3));
            mShowText.setText(R.string.bluetooth_is_connect);
        } else {
            mShowText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            mShowText.setText(R.string.bluetooth_is_disconnect);
        }
        addView.setVisibility(View.GONE);
    }

    private void showcycle() {
        mTitleTv.setText(R.string.left_menu_sleep_cycle);
        mTabManager.onTabChanged("cyclefragment");
        mShowText.setVisibility(View.GONE);

        addView.setVisibility(View.GONE);
    }

    private void showmessage() {
        mTitleTv.setText(R.string.left_menu_message);
        mTabManager.onTabChanged("messagefragment");
        mShowText.setVisibility(View.GONE);
        addView.setVisibility(View.GONE);

    }

    private void showenvirnoment() {
        mTitleTv.setText(R.string.left_menu_sleep_environment);
        mTabManager.onTabChanged("environmentfragment");
        mShowText.setVisibility(View.GONE);

        addView.setVisibility(View.GONE);
    }

    private void showalarm() {
        mTitleTv.setText(R.string.left_menu_alarm);
        mTabManager.onTabChanged("alarmfragment");
        mShowText.setVisibility(View.GONE);

        addView.setVisibility(View.VISIBLE);
    }

    private void showsleep() {
        mTitleTv.setText(R.string.left_menu_slepping);
        mTabManager.onTabChanged("sleepingfragment");
        mShowText.setVisibility(View.GONE);

        addView.setVisibility(View.GONE);
    }

    private void showweather() {
        mTitleTv.setText(R.string.left_menu_weather);
        mTabManager.onTabChanged("weatherfragment");
        mShowText.setVisibility(View.GONE);

        addView.setVisibility(View.GONE);
    }

    private void showset() {
        mTitleTv.setText(R.string.left_menu_seting);
        mTabManager.onTabChanged("setingfragment");
        mShowText.setVisibility(View.GONE);

        addView.setVisibility(View.GONE);
    }

    /**
     * The dialog is built once and the tips text is bound at build time. A second call with other
     * tips while the dialog exists shows the old text; closeProgressDialog clears the field so the
     * next call rebuilds it.
     */
    private void showProgressDialog(final int tips) {
        if (mVProgressDialog == null) {
            mVProgressDialog = new MDDialog.Builder(this)
                    .setContentView(R.layout.wait_dialog)
                    .setContentViewOperator(new MDDialog.ContentViewOperator() {
                        @Override
                        public void operate(View contentView) {
                            TextView mTipsTv = (TextView) contentView.findViewById(R.id.waitTv);
                            mTipsTv.setText(tips);
                        }
                    }).setWidthMaxDp(150)
                    .setContentViewClickable(false)
                    .setShowTitle(false)
                    .setShowButtons(false)
                    .setBackgroundCornerRadius(6)
                    .create();
        }
        mVProgressDialog.show();
    }

    /**
     * Runs on the Timer thread every 10 seconds; see gethumtemp.
     */
    public class TempTimerTask extends TimerTask {
        @Override
        public void run() {
            gethumtemp();
        }

    }

    @Click(R.id.quit_layout)
    void toProduceActivity() {
        mDrawerLayout.closeDrawers();
        Intent produceIntent = new Intent(this, ProduceActivity_.class);
        startActivity(produceIntent);
    }

    /**
     * Adding an alarm needs a live connection; the result returns to onActivityResult under
     * ADD_ALARM.
     */
    @Click(R.id.add_iv)
    void addAlarm() {
        if (mRxBleHelper.isConnect()) {
            Intent clockIntent = new Intent(this, TimeActivity_.class);
            startActivityForResult(clockIntent, ADD_ALARM);
        } else {
            ToastUtils.showToast(R.string.not_connect_bluetooth);
        }
    }

    /**
     * Pads the content layout's top by the given height so content starts below the system bar
     * area.
     */
    @Override
    public void onUpdateTitleBarEmptyView(int emptyViewHeight) {
        findViewById(R.id.comtent_layout).setPadding(0, emptyViewHeight, 0, 0);
    }

    /**
     * Only while connected, it writes the three-byte command to the characteristic with the UUID
     * below. Both subscribe callbacks are empty, so write results and errors are dropped. It is
     * called from the timer and after a finished sync.
     */
    private void gethumtemp() { //取得湿度
        if (mRxBleHelper.isConnect()) {
            byte[] tempbyte = new byte[]{0x44, 0x04, 0x48};
            mRxBleHelper.getRxBleConnection()
                    .writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), tempbyte)
                    .subscribe(new Action1<byte[]>() {
                        @Override
                        public void call(byte[] bytes) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }

    }

    /**
     * Sends the stored target temperature only when the phone has an IR emitter, the auto switch
     * is on and the reading differs from the target. For example, a target of 26 and a reading of
     * 28 sends the code for 26, while a reading of 26 sends nothing; the send repeats for each
     * differing packet. The manager is created lazily and kept.
     */
    private void setAirIrTempIfNeed(int curTemp) {///红外遥控
        boolean airSwitch = myPrefs.autoair().get();
        int temp = myPrefs.temp().get();
        if (isSupportIR() && airSwitch && curTemp != temp) {
            try {
                if (consumerIrManager == null) {
                    consumerIrManager = ConsumerIrManager.getSupportConsumerIrManager(SmartPillowApplication.getInstance());
                }
                int[] tempIrPattern = AirConditionerMedia.getTempIrCode(temp);
                // The fixed first argument and the pattern built for the target temperature go to
                // transmit unchanged; any throwable is printed and the reading is still shown
                // afterwards.
                consumerIrManager.transmit(38020, tempIrPattern);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up a manager on every call, separate from the cached field, and reports support only
     * if one exists and has an emitter.
     */
    private boolean isSupportIR() {
        ConsumerIrManager consumerIrManager = ConsumerIrManager.getSupportConsumerIrManager(this);
        return (consumerIrManager != null && consumerIrManager.hasIrEmitter());
    }

    /**
     * The request reports to listener on success and to mErrorListener on failure.
     */
    private void postGetUserInfo() {
        PostGetUserInfo getUserData = new PostGetUserInfo(this);
        getUserData.setErrorListener(mErrorListener);
        getUserData.setListener(listener);
        getUserData.execute();
    }

    /**
     * Called through UserInfo after a profile change; it reloads the icon URL from the saved
     * current user.
     */
    @Override
    public void onIconChange() {
        UserTable currentUser = SmartPillowApplication.getInstance().getCurrentUser();
        user_Icon.setDefaultImageResId(R.drawable.icon_failure);
        user_Icon.setErrorImageResId(R.drawable.icon_failure);
        user_Icon.setNeedRound(NetworkImageView.NEED_ROUND_ONLY_NOT_NULL);
        user_Icon.setImageUrl(
                currentUser.getIcon(),
                new ImageLoader(DtVolley.getInstance().getRequestQueue(), BitmapCache.getInstace()));
    }

    @Override
    public void onNameChange() {
        UserTable currentUser = SmartPillowApplication.getInstance().getCurrentUser();
        mVUserName.setText(currentUser.getNick());
    }

    /**
     * Same pattern as gethumtemp with a different command byte: connected-only, results and errors
     * ignored.
     */
    private void readelectrydata() {
        if (mRxBleHelper.isConnect()) {
            byte[] electbyte = new byte[]{0x44, 0x05, 0x49};
            mRxBleHelper.getRxBleConnection()
                    .writeCharacteristic(UUID.fromString("0000FAB1-0000-1000-8000-00805F9B34FB"), electbyte)
                    .subscribe(new Action1<byte[]>() {
                        @Override
                        public void call(byte[] bytes) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * A cancelled enable-Bluetooth prompt returns before super is called; every other result
     * reaches super at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {

            return;
        }
        // ADD_ALARM is the request code used by addAlarm(). The list is reloaded in every case but
        // sent to the device only while connected.
        if (requestCode == ADD_ALARM && resultCode == TimeActivity.RESULT_ALARM) {
            AlarmFragment alarmfragment = (AlarmFragment) mTabManager.getFragmentByTag("alarmfragment");
            //获得新的列表
            alarmfragment.updateAlarm();
            if (mRxBleHelper.isConnect()) {
                alarmfragment.sendAlarmListToDevice();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Closing here means the waiting dialog never outlives the visible screen; a later in-progress
     * broadcast rebuilds it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeProgressDialog();
    }

    /**
     * The field is cleared even when the dialog was not showing, so the next showProgressDialog
     * always builds a new one with its own tips.
     */
    private void closeProgressDialog() {
        if (mVProgressDialog != null && mVProgressDialog.isShowing()) {
            mVProgressDialog.cancel();
        }
        mVProgressDialog = null;
    }

    /**
     * Undoes onCreate and init in turn; cancelling the timer stops the periodic BLE writes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FitSystemWindowsHelper.getInstance().removeListener(this);
        mRxBleHelper.removeRxBleDeviceObserver(mRxBleDeviceObserver);
        mTimer.cancel();
        mTimer = null;
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //请求结果回调，会回调到下个 Granted 或者 Denied 上
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * First call: if any of the four permissions is missing, it asks for them. After they are all
     * granted, EasyPermissions calls it again, hasPermissions is then true, and push registration
     * runs.
     */
    @AfterPermissionGranted(REQUEST_CODE_PHONE_PERMISSION)
    private void requestPhonePermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission_tips),
                    REQUEST_CODE_PHONE_PERMISSION, perms);
        } else {
            registerXG();
        }
    }


    private void registerXG() {
        // Registers push under the current user's uid and sends the returned token to the server.
        // It does not check for a null current user; the main screen shows only when signed in.
        XGPushManager.registerPush(SmartPillowApplication.getInstance(),
                SmartPillowApplication.getInstance().
                        getCurrentUser().getUid(),
                new XGIOperateCallback() {


                    @Override
                    public void onSuccess(Object o, int i) {
                        // The object passed to onSuccess is turned into a string and uploaded as
                        // the device token, with results handled by tokenListener and
                        // erroListener.
                        PostDeviceToken postDeviceToken = new PostDeviceToken(MainActivity.this, o.toString());
                        postDeviceToken.setListener(tokenListener);
                        postDeviceToken.setErrorListener(erroListener);
                        postDeviceToken.execute();
                    }

                    @Override
                    public void onFail(Object o, int i, String s) {
                        Log.d(TAG, "onFail: ");
                    }
                });
    }

    /**
     * Push registers from the @AfterPermissionGranted method once all four permissions are held;
     * registering here too would register and upload the token twice.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Either volume key asks the sleeping fragment to update, whichever tab is showing. The event
     * is still passed to super, so the default key handling is kept.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                SleepingFragment fragment1 = (SleepingFragment) mTabManager
                        .getFragmentByTag("sleepingfragment");
                fragment1.updateVoice();
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SleepingFragment fragment2 = (SleepingFragment) mTabManager
                        .getFragmentByTag("sleepingfragment");
                fragment2.updateVoice();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
