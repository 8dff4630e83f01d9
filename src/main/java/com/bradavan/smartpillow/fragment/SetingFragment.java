/*
 * Settings screen for the signed-in user. It shows the avatar, the nickname, whether a device is
 * bound, the saved temperature and the auto-air switch, and reacts to taps on each row.
 * initfragment fills the views from the current UserTable, the DeviceTable row for its uid and the
 * SmartPillowPrefs_ values, and registers the fragment as a UserInfo listener, which onDestroyView
 * removes again. Tapping the bond row with no device asks the system to turn Bluetooth on.
 * onActivityResult then goes through the location permission on Android M and later, or straight
 * to the device scan screen on older versions. Temperature and auto-air changes are written to
 * preferences at once, and onResume reads the bond state again.
 */
package com.bradavan.smartpillow.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.carbs.android.library.MDDialog;

import com.aigestudio.wheelpicker.WheelPicker;
import com.android.volley.toolbox.ImageLoader;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.SmartPillowPrefs_;
import com.bradavan.smartpillow.activity.BondActivity_;
import com.bradavan.smartpillow.activity.LoginActivity_;
import com.bradavan.smartpillow.activity.MainActivity;
import com.bradavan.smartpillow.activity.ProduceActivity_;
import com.bradavan.smartpillow.bean.UserInfo;
import com.bradavan.smartpillow.cache.BitmapCache;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.dialog.ChoiceListDialog;
import com.bradavan.smartpillow.dialog.NetworkProgressDialog;
import com.bradavan.smartpillow.ir.ConsumerIrManager;
import com.bradavan.smartpillow.utils.Activitystack;
import com.bradavan.smartpillow.utils.CheckUpdateUtils;
import com.bradavan.smartpillow.utils.ToastUtils;
import com.bradavan.smartpillow.view.NetworkImageView;
import com.bradavan.smartpillow.volley.DtVolley;
import com.zbar.lib.CaptureActivity_;
import com.zbar.lib.DeviceScanActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@EFragment
public class SetingFragment extends Fragment implements EasyPermissions.PermissionCallbacks, UserInfo.OnUserInfoChangeListener {

    private static final String TAG = "SetingFragment";
    /**
     * Request codes 16 and 17 tag the camera and location permission requests for EasyPermissions.
     * Code 18 tags the Bluetooth enable request that onActivityResult matches.
     */
    private final int REQUEST_CODE_SCAN_PERMISSION = 16;
    private final int REQUEST_SCAN_PERMISSION = 17;
    private final int OPEN_BLE_REQUESTCODE = 18;
    private Context mContext;
    private MainActivity mActivity;
    private View contentView;

    @Pref
    SmartPillowPrefs_ myPrefs;

    @ViewById(R.id.tempTv)
    TextView mTempTv;
    @ViewById(R.id.airSwitch)
    CheckBox airSwitch;
    @ViewById(R.id.icon)
    NetworkImageView iconIV;
    @ViewById(R.id.account)
    TextView mNickName;
    @ViewById(R.id.bondTv)
    TextView mBondTv;
    @ViewById(R.id.parentView)
    View parentView;

    /**
     * temp_pop is replaced on each showtempPopwindows call. mCurrentTemp is both the temperature
     * shown and its index in tempList.
     */
    private PopupWindow temp_pop;
    private List<String> tempList;
    private int mCurrentTemp;

    /**
     * mIrList supplies the rows of the IR choice dialog. exitDialog is built on first use and
     * reused after that.
     */
    private ArrayList<String> mIrList;
    private ChoiceListDialog mIrListDialog;
    private MDDialog exitDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserInfo.getInstance().removeUserInfoChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_seting, container, false);
        }
        return contentView;
    }

    @AfterViews
    void initfragment() {
        // Labels run from 0 to 34, so each label's index equals its value, and a wheel position
        // can be stored directly as the temperature.
        tempList = new ArrayList<>();
        for (int i = 0; i < 35; i++) {
            tempList.add(String.valueOf(i));
        }
        mIrList = new ArrayList<>();
        mIrList.add("美的");
        mCurrentTemp = myPrefs.temp().get();
        UserTable currentUser = SmartPillowApplication.getInstance().getCurrentUser();
        iconIV.setNeedRound(NetworkImageView.NEED_ROUND_ONLY_NOT_NULL);
        iconIV.setDefaultImageResId(R.drawable.icon_failure);
        iconIV.setErrorImageResId(R.drawable.icon_failure);
        // Each call builds a new ImageLoader over the shared Volley request queue and BitmapCache.
        // The failure drawable is used while the image loads and if it fails.
        iconIV.setImageUrl(currentUser.getIcon(), new ImageLoader(DtVolley.getInstance().getRequestQueue(), BitmapCache.getInstace()));
        mNickName.setText(currentUser.getNick());
        // A stored DeviceTable row for the user's uid counts as bound. A null result shows the
        // not-bound text.
        DeviceTable mDevice = DeviceTable.getDevice(currentUser.getUid());
        if (mDevice != null) {
            mBondTv.setText(R.string.isbond);
        } else {
            mBondTv.setText(R.string.notbond);
        }
        // For example, a saved temperature of 26 shows as "26" followed by the R.string.temp text.
        mTempTv.setText(mCurrentTemp + getString(R.string.temp));
        airSwitch.setChecked(myPrefs.autoair().get());
        // The listener is attached after setChecked, so restoring the saved state does not write
        // the same value back to preferences.
        airSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                myPrefs.autoair().put(isChecked);
            }
        });
        // Added each time the view is set up and removed in onDestroyView, so onIconChange and
        // onNameChange only touch views that exist.
        UserInfo.getInstance().addUserInfoChangeListener(this);
    }

    @Click(R.id.produce_set_layout)
    void toProduce() {
        Intent produceActivity = new Intent(mContext, ProduceActivity_.class);
        startActivity(produceActivity);
    }

    @Click(R.id.bond_layout)
    void bond() {
        UserTable mCurrentUser = SmartPillowApplication.getInstance().getCurrentUser();
        DeviceTable device = DeviceTable.getDevice(mCurrentUser.getUid());
        // With no bound device the flow starts by asking to enable Bluetooth, and it continues in
        // onActivityResult. With a device, the bond screen opens instead.
        if (device == null) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, OPEN_BLE_REQUESTCODE);
        } else {
            Intent bondIntent = new Intent(mContext, BondActivity_.class);
            startActivity(bondIntent);
        }
    }

    @Click(R.id.temperature_layout)
    void temp() {
        showtempPopwindows();
    }

    @Click(R.id.air_layout)
    void checkair() {
        if (!isSupportIR()) {
            ToastUtils.showToast(R.string.not_support_ir);
        } else {
            showIrListDialog();
        }
    }

    @Click(R.id.exit_btn)
    void exit() {
        showExitDialog();
    }


    @Click(R.id.check_layout)
    void update() {
        checkUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the bond state whenever the fragment comes back to the front, so the label
        // shows any device change made on another screen.
        updatestate();
    }

    private void showtempPopwindows() {

        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.spinner_weight_wheel, null);
        temp_pop = new PopupWindow(mView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        WheelPicker tempwheelpicker = (WheelPicker) mView
                .findViewById(R.id.wheelpicker);
        ((TextView) mView.findViewById(R.id.tv_unit))
                .setText(R.string.temp);

        tempwheelpicker.setData(tempList);
        // Because index equals value, the saved temperature is the wheel position. For example, a
        // saved value of 20 selects the label "20".
        tempwheelpicker.setSelectedItemPosition(mCurrentTemp);
        tempwheelpicker
                .setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

                    @Override
                    public void onWheelScrolled(int offset) {

                    }

                    @Override
                    public void onWheelScrollStateChanged(int state) {
                    }

                    @Override
                    public void onWheelSelected(int position) {
                        // The new position is kept in the field, saved to preferences and shown in
                        // the row at once; there is no separate confirm step.
                        mCurrentTemp = position;
                        myPrefs.temp().put(position);
                        mTempTv.setText(mCurrentTemp + getString(R.string.temp));
                    }
                });

        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of bottomlayout splits the popup into the picker area and the
                // dimmed area above it. With that top at 800 px, releasing a touch at y = 300
                // dismisses the popup, while releasing at y = 900 leaves it open.
                int height = mView.findViewById(R.id.bottomlayout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        temp_pop.dismiss();
                    }
                }
                // Returning true consumes every touch on the popup's root view, so touches do not
                // pass through to the screen underneath.
                return true;
            }
        });

        // Focusable and outside-touchable let the back key and touches outside the window close
        // the popup as well.
        temp_pop.setFocusable(true);
        temp_pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        temp_pop.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.pop_bg)));
        temp_pop.setOutsideTouchable(true);
        temp_pop.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private void showExitDialog() {
        String[] messages = new String[]{getString(R.string.are_you_sure_exit)};
        // The dialog is built only once; later exits show the same instance again.
        if (exitDialog != null) {
            exitDialog.show();
        } else {

            exitDialog = new MDDialog.Builder(mContext)
                    .setMessages(messages)
                    .setNegativeButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //更新用户登录缓存
                            UserTable currentUser = SmartPillowApplication.getInstance().getCurrentUser();
                            // The record is fetched, given type 2 and saved while it is still the
                            // application's current user. Only then is the current user cleared,
                            // every activity on Activitystack finished and the login screen
                            // started.
                            currentUser.setType(2);
                            currentUser.save();
                            SmartPillowApplication.getInstance().setCurrentUser(null);
                            Activitystack.finishAll();
                            Intent loginintent = new Intent(mContext, LoginActivity_.class);
                            startActivity(loginintent);
                        }
                    })
                    .setWidthMaxDp(600)
                    .setShowTitle(false)
                    .setContentViewClickable(false)
                    .setShowButtons(true)
                    .create();

            exitDialog.show();
        }
    }


    // 是否支持空调
    private boolean isSupportIR() {
        ConsumerIrManager consumerIrManager = ConsumerIrManager.getSupportConsumerIrManager(getContext());
        // True only when a manager is returned and it reports an IR emitter; a null manager counts
        // as no support.
        return !(consumerIrManager == null || !consumerIrManager.hasIrEmitter());
    }


    private void showIrListDialog() {
        // Any earlier dialog is cancelled if it is showing and then dropped, so a fresh dialog is
        // built from mIrList on each tap.
        if (mIrListDialog != null) {
            if (mIrListDialog.isShowing()) {
                mIrListDialog.cancel();
            }
            mIrListDialog = null;
        }

        mIrListDialog = new ChoiceListDialog(getActivity(),
                mIrList, onIrListItemClickListener);
        mIrListDialog.show();
    }

    AdapterView.OnItemClickListener onIrListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                long id) {


        }
    };



    /**
     * Both outcomes close the progress dialog. A toast appears on success only when no newer
     * version exists, and on error the failure text is shown.
     */
    private CheckUpdateUtils.CheckListener mCheckListener = new CheckUpdateUtils.CheckListener() {

        @Override
        public void onUpdate(boolean hasNewVersion) {
            closeProgressDialog();
            if (!hasNewVersion) {
                ToastUtils.showToast(SmartPillowApplication.getInstance().getString(R.string.is_new_version));
            }
        }

        @Override
        public void onError(String failed) {
            ToastUtils.showToast(failed);
            closeProgressDialog();
        }
    };

    /**
     * The progress dialog is shown before the check starts, and mCheckListener closes it when a
     * result or an error arrives.
     */
    public void checkUpdate() {
        showProgressDialog("正在检查版本更新...");
        CheckUpdateUtils checkUpdateUtils = new CheckUpdateUtils();
        checkUpdateUtils.setListener(mCheckListener);
        checkUpdateUtils.checkUpdate();
    }


    private NetworkProgressDialog mVProgressDialog;

    /**
     * The field is reset to null even when no dialog was showing, so showProgressDialog always
     * starts from an empty field.
     */
    private void closeProgressDialog() {
        if (mVProgressDialog != null) {
            if (mVProgressDialog.isShowing()) {
                mVProgressDialog.cancel();
            }
        }
        mVProgressDialog = null;
    }

    private void showProgressDialog(String text) {
        // Any dialog that is still open is closed first, so only one progress dialog is held at a
        // time.
        closeProgressDialog();
        mVProgressDialog = new NetworkProgressDialog(mContext,
                true, false);
        mVProgressDialog.setProgressText(text);
        mVProgressDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions gets the result so it can call back this fragment and run again the
        // method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * After the camera permission is granted, EasyPermissions calls this method again. The
     * hasPermissions check then passes and the scan screen opens.
     */
    @AfterPermissionGranted(REQUEST_CODE_SCAN_PERMISSION)
    void setQuestScanCodePermission() {
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, "扫描需要打开相机权限", REQUEST_CODE_SCAN_PERMISSION, Manifest.permission.CAMERA);
        } else {
            Intent scanIntent = new Intent(mContext, CaptureActivity_.class);
            startActivity(scanIntent);

        }
    }

    @AfterPermissionGranted(REQUEST_SCAN_PERMISSION)
    void setQuestScanPermission() {
        // Location permission is needed before the device scan screen opens. Once it is granted,
        // this method runs again through @AfterPermissionGranted and takes the else branch.
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this, "扫描需要打开位置权限", REQUEST_SCAN_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            Intent intent = new Intent(getActivity(), DeviceScanActivity_.class);
            startActivity(intent);
        }
    }

    /**
     * The scan screens open from the @AfterPermissionGranted methods above; opening them here too
     * would open them twice.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted Bluetooth enable request continues; a cancel, or any other request
        // code, ends the bond flow here.
        if (requestCode == OPEN_BLE_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            // Runtime permissions exist from Android M on, so only those versions go through the
            // location permission step. Older versions open the scan screen directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setQuestScanPermission();
            } else {
                Intent intent = new Intent(getActivity(), DeviceScanActivity_.class);
                startActivity(intent);
            }

        }
    }

    /**
     * Uses the same bound or not-bound rule as initfragment, applied to the current user's uid at
     * call time.
     */
    public void updatestate() {
        UserTable mCurrentUser = SmartPillowApplication.getInstance().getCurrentUser();
        DeviceTable mDevice = DeviceTable.getDevice(mCurrentUser.getUid());
        if (mDevice != null) {
            mBondTv.setText(R.string.isbond);
        } else {
            mBondTv.setText(R.string.notbond);
        }
    }

    @Override
    public void onIconChange() {
        UserTable currentUser = SmartPillowApplication.getInstance().getCurrentUser();
        iconIV.setDefaultImageResId(R.drawable.icon_failure);
        iconIV.setErrorImageResId(R.drawable.icon_failure);
        iconIV.setNeedRound(NetworkImageView.NEED_ROUND_ONLY_NOT_NULL);
        iconIV.setImageUrl(currentUser.getIcon(), new ImageLoader(DtVolley.getInstance().getRequestQueue(), BitmapCache.getInstace()));
    }

    @Override
    public void onNameChange() {
        UserTable currentUser = SmartPillowApplication.getInstance().getCurrentUser();
        mNickName.setText(currentUser.getNick());
    }
}
