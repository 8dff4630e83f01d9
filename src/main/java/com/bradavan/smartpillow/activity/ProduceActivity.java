/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birth year and month, and
 * weight, all read from the current UserTable. Sex, birth and weight are chosen on wheel popups,
 * and each wheel selection sends a ChangeUserData request through postSaveUserInfo. The shared
 * response listener then writes back only the fields recorded as sent, using the wheel indices
 * kept in mCurrentSex, mCurrentYear, mCurrentMonth and mCurrentWeight. The avatar path runs camera
 * or album (each behind a permission check), then the crop screen, then uploadLogo, which posts
 * the cropped file with MD5-signed parameters and on success stores the returned image name on the
 * user. Nickname and password edits open other activities, and a UserInfo listener registered in
 * init and removed in onDestroy keeps the icon and nickname current.
 */
package com.bradavan.smartpillow.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.carbs.android.library.MDDialog;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.WheelPicker.OnWheelChangeListener;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.SmartPillowPrefs_;
import com.bradavan.smartpillow.bean.UserInfo;
import com.bradavan.smartpillow.bean.UserInfo.OnUserInfoChangeListener;
import com.bradavan.smartpillow.cache.BitmapCache;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.dialog.NetworkProgressDialog;
import com.bradavan.smartpillow.http.ChangeUserData;
import com.bradavan.smartpillow.utils.BitmapUtil;
import com.bradavan.smartpillow.utils.DateUtils;
import com.bradavan.smartpillow.utils.FileUtil;
import com.bradavan.smartpillow.utils.MD5Utils;
import com.bradavan.smartpillow.utils.StringUtils;
import com.bradavan.smartpillow.utils.ToastUtils;
import com.bradavan.smartpillow.utils.UploadUtil;
import com.bradavan.smartpillow.utils.UploadUtil.OnUploadProcessListener;
import com.bradavan.smartpillow.utils.UriUtil;
import com.bradavan.smartpillow.utils.VersionUtil;
import com.bradavan.smartpillow.utils.WifiUtils;
import com.bradavan.smartpillow.view.NetworkImageView;
import com.bradavan.smartpillow.volley.DtVolley;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人信息
 *
 */

@EActivity(R.layout.activity_produce)
public class ProduceActivity extends BaseActivity implements
		OnClickListener, OnUserInfoChangeListener,EasyPermissions.PermissionCallbacks{

	@ViewById(R.id.title_text)
	TextView titleTv;
	@ViewById(R.id.parent_layout)
	LinearLayout parent_layout;
	@ViewById(R.id.produceicon)
	NetworkImageView iconIV;
	@ViewById(R.id.sex_tv)
	TextView sexTV;
	@DrawableRes(R.drawable.changephoto)
	Drawable photobg;
    @ViewById(R.id.nick_tv)
    TextView mNickName;
    @ViewById(R.id.birth_tv)
    TextView mBirthTv;
    @ViewById(R.id.weight_tv)
    TextView mWeightTv;//体重
	@Pref
	SmartPillowPrefs_ myPrefs;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them to chain album
	 * or camera into crop and crop into upload.
	 */
	private static final int REQUEST_CODE_SELECT = 256;
	private static final int REQUEST_CODE_CROP = 257;
	private static final int REQUEST_CODE_CAMERA = 258;

	/**
	 * Output file handed to the camera app; it is null when external storage is unavailable, and
	 * that null is what makes onActivityResult look for the photo another way.
	 */
	private File mCameraFile;
	/**
	 * Each popup is rebuilt on every open and kept here so its touch handler can dismiss it and
	 * onDestroy can close any still showing.
	 */
	private PopupWindow icon_pop, sex_pop, birth_pop,weight_pop;
	private NetworkProgressDialog mProgressDialog;

	private Bitmap mUploadBitmap;//上传的头像图片
	private String mUploadImage;//上传中的图片
	/**
	 * Total byte size reported by initUpload; it is the divisor when onUploadProcess turns
	 * uploaded bytes into a percentage.
	 */
	private long mUploadFileSize;
	private int mUploadProgress;

	/**
	 * Display lists filled once in onCreate; a wheel position is an index into one of these, and
	 * the stored index fields below must stay in range of them.
	 */
	List<String> sexList = new ArrayList<String>();
	List<String> yearList = new ArrayList<String>();
	List<String> monthList = new ArrayList<String>();
    List<String> weightList= new ArrayList<String>();

	/**
	 * Selected wheel indices: sex index is the stored sex code minus 1, year index is how many
	 * years before the current year, month index is month minus 1, weight index is kilograms minus
	 * 1.
	 */
	private int mCurrentYear, mCurrentMonth,mCurrentWeight, mCurrentSex;
	private String mSentBirth, mSentWeight, mSentSex;//最近一次提交的值，未提交的为null

    private MDDialog nickDialog;

	private static final String TAG = "ProduceActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sexList.add(getString(R.string.male));
		sexList.add(getString(R.string.female));
		// Year entries count backwards, so index i holds the current year minus i; index 0 is the
		// current year and index 99 is 99 years earlier.
		int year = Integer.parseInt(DateUtils.getYear());
		// 从当前往前100年
		for (int i = 0; i < 100; i++) {
			yearList.add(""+(year - i) );
		}
		// Months are zero-padded to two digits ("01" to "12") so the "year-month" birth string
		// keeps a fixed layout that init can cut with substring(5,7).
		for (int i = 1; i <= 12; i++) {
            if(i<10){
                monthList.add("0" + i);
            }else{
                monthList.add("" + i);
            }
		}
        // Weight entry at index i is i+1 kilograms, so 65 kg sits at index 64.
        for (int i = 1; i <= 100; i++) {
            weightList.add("" + i);
        }
	}

	/**
	 * Runs after view injection; fills every field from the current user and sets the wheel
	 * indices the popups open at.
	 */
	@AfterViews
	void init() {
		UserTable currentUser = SmartPillowApplication
				.getInstance().getCurrentUser();

		titleTv.setText(R.string.information);
		iconIV.setDefaultImageResId(R.drawable.icon_failure);
		iconIV.setErrorImageResId(R.drawable.icon_failure);
		iconIV.setNeedRound(NetworkImageView.NEED_ROUND_ONLY_NOT_NULL);
		// A new ImageLoader is built over the shared request queue and bitmap cache, so repeated
		// loads of the same URL can be served from the cache.
		iconIV.setImageUrl(currentUser.getIcon(), new ImageLoader(
				DtVolley.getInstance().getRequestQueue(), BitmapCache.getInstace()));
		mNickName.setText(currentUser.getNick());
		// Registers for icon and nickname change callbacks; onDestroy removes this registration so
		// the UserInfo instance does not keep calling a destroyed activity.
		UserInfo.getInstance().addUserInfoChangeListener(this);

		// A sex code of 0 or less is raised to 1, so it shows the first entry; code 1 maps to
		// index 0 and code 2 to index 1.
		int sex = currentUser.getSex();
        sex = Math.max(sex, 1);
		sexTV.setText(sexList.get(sex-1));
        mCurrentSex = sex-1;

        // Birth is expected as "yyyy-MM"; when empty, the text is left as is and the year and
        // month indices stay 0 (current year, January).
        String mBirthString = currentUser.getBirth();
        if(!mBirthString.isEmpty()){
            String birth = mBirthString.replace("-", ".");
            mBirthTv.setText(birth);
            int year = Integer.parseInt(DateUtils.getYear());
            // Turns the birth year into a yearList index: a birth year 30 years before the current
            // year gives index 30, whose entry is that same year.
            mCurrentYear = year - Integer.parseInt(mBirthString.substring(0,4)) ;
            // Characters 5 and 6 are the month digits, so "05" gives index 4, which is "05" in
            // monthList.
            mCurrentMonth = Integer.parseInt(mBirthString.substring(5,7)) -1;
        }

        // Weight is clamped to at least 1 kg for the same reason as sex: weightList starts at 1,
        // so 0 would give index -1.
        int weight = currentUser.getWeight();
        weight = Math.max(weight,1);
        mWeightTv.setText(weightList.get(weight-1) + "KG");
        mCurrentWeight = weight-1;


	}


    /**
     * Reloads the nickname whenever the screen returns to the front, which covers coming back from
     * NickNameActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateData();
    }

    private void updateData(){
        UserTable userTable = SmartPillowApplication.getInstance().getCurrentUser();
        mNickName.setText(userTable.getNick());
    }

	@Override
	public void onClick(View v) {

	}
	
	@Click(R.id.backbtn)
	void back(){
		finish();
	}
	
	@Click(R.id.nick)
	void tonickActivity(){
		startNickNameActivity();
	}

    private void startNickNameActivity(){
        Intent nickIntent = new Intent(this,NickNameActivity_.class);
        startActivity(nickIntent);

    }


	@Click(R.id.icon)
	void changePhoto() {
		showPhotoPopwindow();
	}

	
	@Click(R.id.sex)
	void sex() {
		showSexPopwindows();
	}

	
	@Click(R.id.birth)
	void birthday() {
		showBirthdayPopwindows();
	}
	
	@Click(R.id.weight)
	void weight(){
        showWeightPopwindows();
    }
	
	
	@Click(R.id.changepwd)
		void changePwd(){
				Intent pwdIntent = new Intent(
						ProduceActivity.this, ChangePwdActivity_.class);
				startActivity(pwdIntent);
		}




	/**
	 * Full-screen popup whose wheel lists both sexes; choosing an entry saves at once, with no
	 * confirm button.
	 */
	@SuppressLint("InflateParams")
	private void showSexPopwindows() {
		View mView = LayoutInflater.from(ProduceActivity.this).inflate(
				R.layout.spinner_sex_wheel, null);
		sex_pop = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		WheelPicker sexwheelpicker = (WheelPicker) mView
				.findViewById(R.id.wheelpicker);
		sexwheelpicker.setData(sexList);
		sexwheelpicker.setSelectedItemPosition(mCurrentSex);

		sexwheelpicker
				.setOnWheelChangeListener(new OnWheelChangeListener() {

					@Override
					public void onWheelSelected(int position) {
						mCurrentSex = position;
						// Only the sex argument is non-null, so only sex is sent; the code sent is
						// position plus 1, matching what init reads back.
						postSaveUserInfo(null, null,null,
								String.valueOf(position + 1));
					}

					@Override
					public void onWheelScrolled(int offset) {

					}

					@Override
					public void onWheelScrollStateChanged(int state) {

					}
				});

		// The popup fills the screen, so a tap released above the top of the bottom panel counts
		// as a tap on the dimmed area and closes it.
		mView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mView.findViewById(R.id.bottomlayout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						sex_pop.dismiss();
					}
				}
				// Returning true consumes every touch, including taps on the panel itself, so they
				// do not fall through to the screen behind the popup.
				return true;
			}
		});

		// Focusable plus a background drawable lets the back key and outside touches dismiss the
		// popup.
		sex_pop.setFocusable(true);
		sex_pop.setBackgroundDrawable(new PaintDrawable(getResources()
				.getColor(R.color.pop_bg)));
		sex_pop.setOutsideTouchable(true);
		sex_pop.showAtLocation(parent_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Two wheels for birth year and month; a change on either one resends the full "year-month"
	 * value built from both current indices.
	 */
	@SuppressLint("InflateParams")
	private void showBirthdayPopwindows() {
		View mView = LayoutInflater.from(ProduceActivity.this).inflate(
				R.layout.spinner_born_wheel, null);
		birth_pop = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		WheelPicker yearwheelpicker = (WheelPicker) mView
				.findViewById(R.id.year_wheelpicker);
		WheelPicker monthwheelpicker = (WheelPicker) mView
				.findViewById(R.id.month_wheelpicker);

		yearwheelpicker.setData(yearList);
		// Opens at the stored indices, so the wheels show the saved birth or, with no birth
		// stored, the current year and January.
		yearwheelpicker.setSelectedItemPosition(mCurrentYear);

		monthwheelpicker.setData(monthList);
		monthwheelpicker.setSelectedItemPosition(mCurrentMonth);

		yearwheelpicker
				.setOnWheelChangeListener(new OnWheelChangeListener() {
					@Override
					public void onWheelSelected(int position) {
						mCurrentYear = position;
                        // The month comes from mCurrentMonth because only the year wheel fired;
                        // weight and sex are null so they are left unchanged.
                        postSaveUserInfo(yearList.get(position), monthList.get(mCurrentMonth), null, null);
					}

					@Override
					public void onWheelScrolled(int offset) {

					}

					@Override
					public void onWheelScrollStateChanged(int state) {

					}
				});

		monthwheelpicker
				.setOnWheelChangeListener(new OnWheelChangeListener() {

					@Override
					public void onWheelSelected(int position) {
						mCurrentMonth = position;
                        postSaveUserInfo(yearList.get(mCurrentYear), monthList.get(position), null, null);
					}

					@Override
					public void onWheelScrolled(int offset) {

					}

					@Override
					public void onWheelScrollStateChanged(int state) {

					}
				});

		mView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mView.findViewById(R.id.bottomlayout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						birth_pop.dismiss();
					}
				}
				return true;
			}
		});
		
		birth_pop.setFocusable(true);
		birth_pop.setBackgroundDrawable(new PaintDrawable(getResources()
				.getColor(R.color.pop_bg)));
		birth_pop.setOutsideTouchable(true);
		birth_pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		birth_pop.showAtLocation(parent_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Weight picker from 1 to 100 kg, built and dismissed the same way as the sex popup.
	 */
	@SuppressLint("InflateParams")
	private void showWeightPopwindows() {
		View mView = LayoutInflater.from(ProduceActivity.this).inflate(
				R.layout.spinner_weight_wheel, null);
		weight_pop = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		WheelPicker weightwheelpicker = (WheelPicker) mView
				.findViewById(R.id.wheelpicker);
		weightwheelpicker.setData(weightList);
		weightwheelpicker.setSelectedItemPosition(mCurrentWeight);

		weightwheelpicker
				.setOnWheelChangeListener(new OnWheelChangeListener() {

					@Override
					public void onWheelSelected(int position) {
						mCurrentWeight = position;
						// The value sent is the list entry itself (index 64 sends "65"), not the
						// index.
						postSaveUserInfo(null, null, weightList.get(position), null);
					}

					@Override
					public void onWheelScrolled(int offset) {

					}

					@Override
					public void onWheelScrollStateChanged(int state) {

					}
				});

		mView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mView.findViewById(R.id.bottomlayout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						weight_pop.dismiss();
					}
				}
				return true;
			}
		});
		
		weight_pop.setFocusable(true);
		weight_pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		weight_pop.setBackgroundDrawable(new PaintDrawable(getResources()
				.getColor(R.color.pop_bg)));
		weight_pop.setOutsideTouchable(true);
		weight_pop.showAtLocation(parent_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * @Title: showPhotoPopwindow
	 * @Description: 头像选择弹窗
	 * @return: void
	 */
	private void showPhotoPopwindow() {

		// Avatar menu with camera, album and cancel; the dismiss area here is everything above the
		// top of the iconMenus panel.
		View mView = LayoutInflater.from(ProduceActivity.this).inflate(
				R.layout.layout_avatar_menus, null);

		icon_pop = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		View camera = mView.findViewById(R.id.camera);
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the permission check, which opens the camera straight away when
				// permission is already held and otherwise asks for it first.
				requestCodeCameraPermissions();
			}
		});

		View select = mView.findViewById(R.id.album);
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCodeSelectPermission();
			}
		});

		View cancelBtn = mView.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				icon_pop.dismiss();
			}
		});

		mView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				int height = mView.findViewById(R.id.iconMenus).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						icon_pop.dismiss();
					}
				}
				return true;
			}
		});

		icon_pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		icon_pop.setFocusable(true);
		icon_pop.setBackgroundDrawable(new PaintDrawable(getResources()
				.getColor(R.color.pop_bg)));
		icon_pop.setOutsideTouchable(true);
		icon_pop.showAtLocation(parent_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Asks the camera app for a photo; when external storage is present the photo is written to
	 * mCameraFile, otherwise the app returns it by its own means.
	 */
	private void camera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 判断存储卡是否可以用，可用进行存储
		if (FileUtil.existExternalStorage()) {
			mCameraFile = FileUtil.cameraImageFile("/Shwite/images");
			Uri uri = Uri.fromFile(mCameraFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			// Clearing the field marks that no output file was given, which onActivityResult
			// checks in its camera branch.
			mCameraFile = null;
		}

		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}
	/**
	 * Opens the in-app single-photo picker; its result Uri path goes on to crop.
	 */
	private void select(){
		Intent intent = new Intent(this, PhotoSingleSelectionActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT);

	}
	/**
	 * @Title: crop
	 * @Description: 图片裁剪
	 * @param picPath
	 * @return: void
	 */
	private void crop(String picPath) {
		// The crop screen gets the source path as an extra and returns the cropped file's Uri,
		// handled under REQUEST_CODE_CROP.
		Intent intent = new Intent(this, ClipActivity.class);
		intent.putExtra(ClipActivity.EXTRA_KEY_PIC_PATH, picPath);
		startActivityForResult(intent, REQUEST_CODE_CROP);

	}

	/**
	 * Popups and the dialog are dismissed so no window stays attached to a finished activity, and
	 * the change listener is removed last.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (icon_pop != null) {
			icon_pop.dismiss();
		}

		if (sex_pop != null) {
			sex_pop.dismiss();
		}

		if (birth_pop != null) {
			birth_pop.dismiss();
		}

        if (weight_pop != null) {
            weight_pop.dismiss();
        }
        if(nickDialog != null){
            nickDialog.dismiss();
        }
		UserInfo.getInstance().removeUserInfoChangeListener(this);
		
	}


	/**
	 * Plain lexicographic order, so the signature does not depend on HashMap iteration order.
	 */
	protected Comparator myComparator = new Comparator<String>() {
		public int compare(String cmp1, String cmp2) {
			return cmp1.compareTo(cmp2);
		}
	};

	/**
	 * Builds the request signature: keys sorted, joined as key=value with "&", a fixed key
	 * parameter appended, then MD5-hashed. For {uid=7, rtime=9} the hashed text is "rtime=9&uid=7"
	 * followed by the key parameter.
	 */
	protected String getSign(Map<String, String> paramsMap) {
		StringBuilder sign = new StringBuilder();
		// Keys come from a Map, so each key appears only once even if it was put more than once.
		String[] params = paramsMap.keySet().toArray(new String[0]);
		Arrays.sort(params, myComparator);
		int number = 0;
		for (String key : params) {
			if (number > 0) {
				sign.append("&");
			}
			sign.append(key + "=" + paramsMap.get(key));
			number++;
		}

		sign.append("&key=YOUR_SIGN_KEY");
		return MD5Utils.stringToMD5(sign.toString());
	}

	/**
	 * Only RESULT_OK continues, so a cancelled picker, camera or crop leaves everything as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String tempUrl = null;
			if (requestCode == REQUEST_CODE_SELECT) {
				// The picker's Uri path is used directly as a file path for the crop screen.
				tempUrl = data.getData().getPath();
				crop(tempUrl);
			} else if (requestCode == REQUEST_CODE_CROP){
				// A crop result without a Uri gives a null path, which leads to the toast below
				// instead of an upload.
				tempUrl = (data != null && data.getData() != null) ? data.getData().getPath() : null;
				if (StringUtils.isEmpty(tempUrl)) {
					ToastUtils.showToast("亲，内存不足，请重启应用再尝试");
				} else  {
					mUploadImage = tempUrl;
					// The cropped path is kept in mUploadImage because the upload callback decodes
					// and then deletes that file.
					uploadLogo(new File(mUploadImage));
					// The camera's own output is removed once its cropped copy exists; a photo
					// found in the camera folder never becomes mCameraFile, so it is not deleted.
					if (mCameraFile != null && mCameraFile.exists()
							&& mCameraFile.isFile()) {
						mCameraFile.delete();
						mCameraFile = null;
					}
				}
			} else if (requestCode == REQUEST_CODE_CAMERA) {
				// With no output file, the photo is taken from the returned Intent, or, failing
				// that, the newest file by modification time in the camera folder.
				if (mCameraFile == null) {
					String url = "";
					if (data != null) {
						url = UriUtil.selectImage(ProduceActivity.this, data);
					} else {
						try {
							// Any failure in the folder scan is caught and leaves url empty, and
							// that empty path is still passed to crop.
							String cameraPath = FileUtil.getCameraDir();
							File cameraFile = new File(cameraPath);
							File[] cameraFiles = cameraFile.listFiles();
							File lastModifyPic = cameraFiles[0];
							for (int i = 0; i < cameraFiles.length; i++) {
								if (lastModifyPic.lastModified() < cameraFiles[i].lastModified()) {
									lastModifyPic = cameraFiles[i];
								}
							}
							url = lastModifyPic.getAbsolutePath();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The found image is the user's own, so it is cropped without becoming
					// mCameraFile, which is deleted after upload.
					crop(url);
				}
				// The camera's own output file is cropped here.
				if (mCameraFile != null) {
					crop(mCameraFile.getAbsolutePath());
				}
			}
		}
	}


	/**
	 * Shows the progress dialog, signs the request parameters, and starts a multipart upload of
	 * the cropped file under the field name "image".
	 */
	private void uploadLogo(File iconFile) {
		showDialog("正在上传...");
		UserTable currentUser = SmartPillowApplication
				.getInstance().getCurrentUser();

		String mMac = WifiUtils.getMacAddress(this);
		String mVersion = "" + VersionUtil.getVersionCode();
		String mProductId = "YOUR_PRODUCT_ID";
		String requestUrl = "http://203.0.113.10:8083/index.php/new/user/set_user_info";
		String uid = currentUser.getUid();
		String token = currentUser.getToken();
		// Request time in milliseconds; it is one of the signed parameters.
		String rtime = System.currentTimeMillis() + "";
		Map<String,String> param = new HashMap<>();
		param.put("productId", "YOUR_PRODUCT_ID");
		param.put("uid", uid);
		param.put("token", token);//设定token
		param.put("rtime", rtime);
		param.put("mac", mMac);
		param.put("platform", "1");
		param.put("productId", mProductId);
		param.put("version",mVersion);
		// The signature covers every parameter put so far; "sign" is added after it so it is not
		// part of its own input.
		String sign = getSign(param);
		param.put("sign", sign);
		UploadUtil.getInstance().uploadFile(iconFile, "image", requestUrl, param);
		// The listener receives initUpload first (file size), then progress calls, then
		// onUploadDone; its UI work is posted with runOnUiThread.
		UploadUtil.getInstance().setOnUploadProcessListener(new OnUploadProcessListener() {

			@Override
			public void onUploadProcess(long uploadSize) {
				// Percentage of bytes sent: 512 of 1024 gives 50. A full upload gives 100, which
				// is held at 99 so 100 is not reached before onUploadDone arrives.
				mUploadProgress = (int) (((float) uploadSize / mUploadFileSize) * 100);
				if (mUploadProgress == 100) {
					mUploadProgress = 99;
				}
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				// A response code of 1 means success; any other code closes the dialog and picks a
				// message, checking connectivity before code 4.
				if (1 != responseCode) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							closeDialog();
							if (responseCode == 2) {
								ToastUtils.showToast("上传失败，文件不存在");
							} else if (!WifiUtils.isOnline(ProduceActivity.this)) {
								ToastUtils.showToast("网络异常，请检查网络是否可用");
							} else if (responseCode == 4) {
								ToastUtils.showToast("上传失败，请换个好的网络环境试试");
							} else {
								ToastUtils.showToast("网络繁忙，请稍后再试");
							}
						}
					});
				} else {
					try {
						JSONObject object = new JSONObject(message);
						// The server reply holds the new image name under "image"; a reply without
						// it throws JSONException, which goes to the failure toast below.
						String image = (String) object.get("image");
						UserTable currentUser = SmartPillowApplication
								.getInstance().getCurrentUser();
						currentUser.setIcon(image);
						// The new icon name is saved on the user before the local bitmap steps, so
						// a failure there still keeps the new icon.
						currentUser.save();

						try {
							// Decodes the cropped file at its stored path so it can be shown right
							// away and cached under the server's image name.
							mUploadBitmap = BitmapUtil.decode(mUploadImage, 0, 0);
							String imageName = image.trim();
							File imageDir = new File(String.valueOf(FileUtil.createFileDir("/Shwite/images")));
							// The server-supplied name is written only when it resolves inside the
							// image folder, so a name like "../x.png" is not written at all.
							if (isInsideDir(imageDir, imageName)) {
								BitmapUtil.saveBitmap(mUploadBitmap, FileUtil.createFileDir("/Shwite/images"), imageName);
							}
                            // The cropped file is deleted after decoding, since the bitmap and any
                            // saved copy now hold the image.
                            new File(mUploadImage).delete();
						} catch (Throwable e) {
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								closeDialog();
								ToastUtils.showToast("上传成功");

								try {
									if (mUploadBitmap != null) {
										iconIV.setNeedRound(NetworkImageView.NEED_ROUND_ALL_YES);
										iconIV.setLocalImageBitmap(mUploadBitmap);
									}

									if (icon_pop != null) {
										icon_pop.dismiss();
									}

									// Called after the local bitmap is shown so that UserInfo can
									// pass the icon change on to its registered listeners.
									UserInfo.getInstance().changeUserIcon();

								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
						// Only a reply that is not JSON or has no "image" ends here; local bitmap
						// errors are caught separately above and do not reach this toast.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								closeDialog();
								ToastUtils.showToast("网络繁忙，请稍后再试");
							}
						});

					}
				}
			}

			@Override
			public void initUpload(long fileSize) {
				// Stored before progress arrives; a size of 0 would make the progress division
				// yield infinity or NaN, which the int cast does not reject.
				mUploadFileSize = fileSize;
			}
		});
	}

	/**
	 * Checks that dir/name stays under dir once "..", "." and symbolic links are resolved by
	 * getCanonicalPath.
	 */
	private static boolean isInsideDir(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath();
		String target = new File(dir, name).getCanonicalPath();
		// The separator is appended before comparing, so a sibling such as "images2" does not pass
		// as a match for "images".
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Sends one profile change; any null argument is left out of the request. Year and month are
	 * joined as "year-month", for example the yearList entry plus "-05".
	 */
	private void postSaveUserInfo(String year, String month,String weight,String sex) {
		String birth = null;
		if (year != null && month != null) {
			birth = year + "-" + month;
		}
		// These three fields are overwritten on every call, so the response listener updates only
		// what the latest request sent.
		mSentBirth = birth;
		mSentWeight = weight;
		mSentSex = sex;

		// The nickname argument is always null here; nicknames are changed in NickNameActivity.
		ChangeUserData changeUserData = new ChangeUserData(
				ProduceActivity.this, null,birth,weight, sex);
		changeUserData.setErrorListener(mErrorListener);
		changeUserData.setListener(listener);
		changeUserData.execute();

	}

	/**
	 * Maps Volley failures to messages: no connection, timeout, or a general change-failed
	 * message.
	 */
	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof NoConnectionError) {
				ToastUtils.showToast("网络异常，请检查网络是否可用");
			} else if (error instanceof TimeoutError) {
				ToastUtils.showToast("请求超时，请检查网络是否可用");
			} else {
				ToastUtils.showToast(R.string.change_failed);
			}
		}
	};

	/**
	 * Shared success handler for every postSaveUserInfo call; on errcode "0" it copies the current
	 * wheel indices into the text views and the stored user.
	 */
	private Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(final JSONObject response) {
			// Treats a null response as a failed change and shows the toast right away.
			if (response == null) {
				ToastUtils.showToast(R.string.change_failed);
			} else {
				runOnUiThread(new Runnable() {

					@SuppressLint("DefaultLocale")
					@Override
					public void run() {
						closeDialog();

						if (response == null) {
							ToastUtils.showToast(R.string.save_failed);
						} else {
							try {
								// On success only the fields the last save sent are rewritten, from
								// the current wheel indices. Birth is converted back to "-" so init
								// can parse it.
								if (response.getString("errcode").equals("0")) {
									if (mSentSex != null) {
										sexTV.setText(sexList
												.get(mCurrentSex));
									}
									// Built with "." for display, matching how init shows the
									// birth, and converted back to "-" below before saving.
									String birthday = yearList.get(mCurrentYear) + "."
											+ monthList.get(mCurrentMonth);
									if (mSentBirth != null) {
										mBirthTv.setText(birthday);
									}
                                    if (mSentWeight != null) {
                                        mWeightTv.setText(weightList.get(mCurrentWeight)+"KG");
                                    }
									UserTable userTable = SmartPillowApplication
											.getInstance().getCurrentUser();
                                    if (mSentBirth != null) {
                                        userTable.setBirth(birthday.replace(".", "-"));
                                    }
                                    if (mSentWeight != null) {
                                        // Saves the number in the list entry, so index 64 stores
                                        // 65.
                                        userTable.setWeight(Integer.parseInt(weightList.get(mCurrentWeight)));
                                    }
									if (mSentSex != null) {
										// Stored as index plus 1, the same code sent to the server
										// and read back in init.
										userTable.setSex(mCurrentSex + 1);
									}
									userTable.save();

								} else {
									// A non-zero errcode shows the server's errmsg; a missing key
									// throws and falls to the save-failed toast.
									String errmsg = response.getString("errmsg");
									ToastUtils.showToast(errmsg);
								}
							} catch (Throwable e) {
								e.printStackTrace();
								ToastUtils.showToast(R.string.save_failed);
							}
						}

					}
				});
			}
		}
	};

	/**
	 * Cancels and drops the dialog, so the next showDialog builds a new one.
	 */
	private void closeDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Reuses the current dialog if one exists and only changes its text.
	 */
	private void showDialog(String text) {
		if (mProgressDialog == null) {
			mProgressDialog = new NetworkProgressDialog(
					ProduceActivity.this, false, false);
		}

		mProgressDialog.setProgressText(text);
		mProgressDialog.show();
	}
	
	/**
	 * Reloads the avatar from the stored icon URL, rounded only when an image loads, with the
	 * failure image as the placeholder and error image.
	 */
	@Override
	public void onIconChange() {
		UserTable currentUser = SmartPillowApplication
				.getInstance().getCurrentUser();
		iconIV.setNeedRound(NetworkImageView.NEED_ROUND_ONLY_NOT_NULL);
		iconIV.setDefaultImageResId(R.drawable.icon_failure);
		iconIV.setErrorImageResId(R.drawable.icon_failure);
		iconIV.setImageUrl(currentUser.getIcon(), new ImageLoader(
				DtVolley.getInstance().getRequestQueue(), BitmapCache.getInstace()));
	}

	/**
	 * Shows the nickname stored on the current user.
	 */
	@Override
	public void onNameChange() {
		UserTable currentUser = SmartPillowApplication
				.getInstance().getCurrentUser();
		mNickName.setText(currentUser.getNick());
	}

	// 权限申请
	private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 1;
	private static final int REQUEST_CODE_SELECT_PERMISSIONS = 2;
	/**
	 * Hands system permission results to EasyPermissions, which calls the callbacks below and the
	 * annotated method.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Runs from the camera menu item and again after a grant for this request code, so the camera
	 * opens only once permission is held.
	 */
	@AfterPermissionGranted(REQUEST_CODE_CAMERA_PERMISSIONS)
	private void requestCodeCameraPermissions() {
		// Both permissions must be held; asking for them shows the camera_permission string as the
		// rationale.
		String[] perms = {Manifest.permission.CAMERA, Manifest.permission.VIBRATE};
		if (!EasyPermissions.hasPermissions(this, perms)) {
			EasyPermissions.requestPermissions(this, getString(R.string.camera_permission), REQUEST_CODE_CAMERA_PERMISSIONS, perms);
		} else {
			camera();
		}
	}

	/**
	 * Album path: needs external storage write permission before the picker opens.
	 */
	@AfterPermissionGranted(REQUEST_CODE_SELECT_PERMISSIONS)
	private void requestCodeSelectPermission() {
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (!EasyPermissions.hasPermissions(this, perms)) {
			EasyPermissions.requestPermissions(this, getString(R.string.select_permission), REQUEST_CODE_SELECT_PERMISSIONS, perms);
		} else {
			select();
		}
	}

	/**
	 * The camera or album opens from the @AfterPermissionGranted method, which EasyPermissions runs
	 * once every permission asked for is granted; opening it here too would open it twice.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) { }

	/**
	 * A denial does nothing here; the avatar menu stays open, so the user can try again.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) { }
}
