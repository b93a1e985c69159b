/*
 * Shows and edits the current user's profile: avatar, name, gender and birthday. Other rows lead
 * to phone binding, password change, the QR card, patient management and logout. loadBusinessCard
 * reads the locally stored card and keeps the original name, gender and birthday beside working
 * copies. Dialogs and child screens then change the working copies or pendingAvatar.
 * buildUpdateParams compares the working values with the originals, and saveChanges sends only the
 * differences to UserPropertyManger with a SaveResultCallback, behind an uploading dialog. Avatar
 * changes pass through onActivityResult request codes 1 (camera), 2 (album) and 3 (crop), and a
 * finished crop saves at once.
 */
package cn.velmeria.health.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;
import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.dialog.DialogFactory;
import cn.velmeria.health.dialog.DialogItem;
import cn.velmeria.health.dialog.HealthDatePickerDialog;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.AvatarManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.ui.patient.OptionalPatientManageUI;
import cn.velmeria.health.ui.user.RegPhoneNumUI;
import cn.velmeria.health.util.AlbumUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料类
 * 
 */
public class SettingPersonalInfoUI extends BaseActivity implements
		View.OnClickListener, HActionBar.OnActionBarClickListerner {

	/**
	 * Extra key used both to pass the BusinessCard to SettingAliasUI and to read the new name back
	 * from its result.
	 */
	public static final String EXTRADATA_KEY_SETNICKNAME = "cn.velmeria.health.ui.extradata_key_setnickname";
	/**
	 * These request codes differ from the 1, 2 and 3 that onActivityResult uses for the avatar
	 * flow.
	 */
	public static final int REQUESTCODE_SETNICKNAME = 4;
	public static final int REQUEST_CODE_BIND_PHONE = 9;

	private final String TAG = SettingPersonalInfoUI.class.getSimpleName();
	private RelativeLayout avatarLayout;// 头像
	private RelativeLayout nameLayout;
	private RelativeLayout qrCodeLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout passwordLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout birthdayLayout;
	private RelativeLayout appointmentLayout;

	private Button logoutButton;

	private AvatarImageView avatarView;// 头像
	private TextView nameTextView;
	private TextView phoneTextView;
	private ImageView phoneAliasIcon;// 手机设备标识
	private TextView passwordTextView;
	TextView sexTextView;
	TextView birthdayTextView;
	TextView ageTextView;

	/**
	 * Records whether the image came from the camera (1) or the album (2), so that an empty crop
	 * result can reopen the same source. It is reset to -1 afterwards.
	 */
	private int photoSource;// 图片来源
	private String name;
	/**
	 * Decoded crop result waiting to be uploaded. When non-null, buildUpdateParams adds an avatar
	 * change and saveChanges passes the bitmap on.
	 */
	private Bitmap pendingAvatar;
	private ArrayList<DialogItem> sexDialogItems;

	BusinessCard businessCard;

	private CustomProgressDialog uploadingDialog;
	private CustomProgressDialog logoutDialog;

	/**
	 * Date shown in the picker when birthday is not an 8-digit value. It starts at 1 January 1980
	 * and then keeps the last parsed date.
	 */
	int birthYear = 1980;
	int birthMonth = 1;
	int birthDay = 1;

	/**
	 * Birthday as an int whose digits are year, month and day, for example 19900215. It is
	 * compared with originalBirthday to decide whether to send it.
	 */
	int birthday;
	int gender;

	private String originalName;
	int originalGender;
	int originalBirthday;
	/**
	 * Set once a phone number is known. It decides whether the phone and password rows start phone
	 * binding or open ModifyPwdUI.
	 */
	private boolean hasPhone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_personal_infoui);
		loadBusinessCard();
		initViews();
		setListeners();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_person_auatarlayout:// 更换头像
			showAvatarDialog();
			break;
		case R.id.setting_person_namelayout:// 设置备注
			Intent intent = new Intent(this, SettingAliasUI.class);
			intent.putExtra(EXTRADATA_KEY_SETNICKNAME, businessCard);
			startActivityForResult(intent, REQUESTCODE_SETNICKNAME);
			break;
		case R.id.setting_person_qrcodelayout:// 二维码名片
			Intent intentQrcode = new Intent(this, MySweepUI.class);
			startActivity(intentQrcode);
			break;
		case R.id.setting_person_phonelayout:
			// When a phone is already bound, tapping the phone row does nothing.
			if (!hasPhone) {
				// Opens phone registration for a result, which is handled under
				// REQUEST_CODE_BIND_PHONE.
				RegPhoneNumUI.startActivity(getActivity(),
						2, REQUEST_CODE_BIND_PHONE);
			}
			break;
		case R.id.setting_person_passwordlayout:
			if (hasPhone) {
				Intent modifyPwdIntent = new Intent(this, ModifyPwdUI.class);
				startActivity(modifyPwdIntent);
			} else {
				RegPhoneNumUI.startActivity(getActivity(),
						2, REQUEST_CODE_BIND_PHONE);
			}
			break;
		case R.id.setting_person_sexlayout:
			showSexDialog();
			break;
		case R.id.setting_person_birthdaylayout:
			showBirthdayDialog();
			break;
		case R.id.setting_appointment_info:
			Intent intentPatient = new Intent(this,
					OptionalPatientManageUI.class);
			startActivity(intentPatient);
			break;
		case R.id.setting_personal_infoui_logoutbtn:
			this.confirmLogout();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:// 打开照相机
			if (resultCode == RESULT_OK) {
				photoSource = 1;
				// The camera case does not read data. Cropping starts from a fixed file under
				// external storage.
				AlbumUtils.startPhotoZoom(Environment.getExternalStorageDirectory() + "/img_master_temp",
						this);
			}
			break;
		case 2:// 打开相册
			if (data != null && resultCode == RESULT_OK) {
				photoSource = 2;
				AlbumUtils.startPhotoZoom(AlbumUtils.getDirFromAlbumUri(data
						.getData()), this);
			}
			break;
		case 3:// 图片裁剪结束后
			// An empty crop result reopens the camera or album the image came from, then clears
			// photoSource, so a second empty result does nothing.
			if (data == null) {
				if (photoSource == 1) {
					AlbumUtils.openCamera(this, 1);
				} else if (photoSource == 2) {
					AlbumUtils.openAlbum(this, 2);
				}
				photoSource = -1;
			} else if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The crop arrives as a byte array under "data". pendingAvatar keeps the
					// unrounded bitmap for upload, while the view shows a rounded copy.
					byte[] buffer = bundle.getByteArray("data");
					Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0,
							buffer.length);
					pendingAvatar = bitmap;
					if (bitmap != null) {
						bitmap = AvatarManager.getInstance()
								.getRoundedCornerBitmap(bitmap);
						avatarView.setImageBitmap(bitmap);
						// Saving right away means any pending name, gender or birthday changes go
						// out in the same request.
						this.saveChanges();
					}
				}
			}
			break;
		case REQUESTCODE_SETNICKNAME:// 设置备注
			if (data != null) {
				// Updates the working name, the label and the card. The working name now differs
				// from originalName, so a later saveChanges includes it.
				name = data.getExtras().getString(EXTRADATA_KEY_SETNICKNAME);
				nameTextView.setText(name);
				businessCard.setName(name);
			}
			break;
		case REQUEST_CODE_BIND_PHONE:
			if (resultCode == RESULT_OK) {
				hasPhone = true;
				// Reads the newly bound number back from PesLoginManager and shows it with the +86
				// prefix removed.
				phoneTextView.setText(PesLoginManager.getInstance()
						.getPesUserInfo().getPhoneNum().replace("+86", ""));
				passwordTextView.setText("");
				phoneAliasIcon.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onActionBarClickListener(int viewId) {
		switch (viewId) {
		case HActionBar.FUNCTION_BACK:
			this.finish();
			break;
		case HActionBar.FUNCTION_RIGHT_TEXT:
			// The right-hand action-bar text saves all pending differences.
			saveChanges();
			break;
		default:
			break;
		}
		return false;
	}

	private void loadBusinessCard() {
		businessCard = UserPropertyManger.getInstance()
				.getBusinessCardFromLocal(
						PesLoginManager.getInstance().getUid());
		// With no local card, the originals stay null or 0 and the working values match them, so
		// nothing counts as changed.
		if (businessCard != null) {
			originalName = businessCard.getName();
			name = originalName;
			// Working and original values start equal. A field counts as changed only after a
			// dialog or child screen alters it.
			gender = originalGender = businessCard.getGender();
			birthday = originalBirthday = businessCard.getBirthday();
		}
	}

	private void initViews() {
		avatarLayout = (RelativeLayout) findViewById(R.id.setting_person_auatarlayout);
		nameLayout = (RelativeLayout) findViewById(R.id.setting_person_namelayout);
		qrCodeLayout = (RelativeLayout) findViewById(R.id.setting_person_qrcodelayout);
		phoneLayout = (RelativeLayout) this
				.findViewById(R.id.setting_person_phonelayout);
		passwordLayout = (RelativeLayout) this
				.findViewById(R.id.setting_person_passwordlayout);
		sexLayout = (RelativeLayout) this
				.findViewById(R.id.setting_person_sexlayout);
		birthdayLayout = (RelativeLayout) this
				.findViewById(R.id.setting_person_birthdaylayout);
		logoutButton = (Button) this
				.findViewById(R.id.setting_personal_infoui_logoutbtn);

		avatarView = (AvatarImageView) findViewById(R.id.setting_person_avatar);
		nameTextView = (TextView) findViewById(R.id.setting_person_nametv);
		phoneTextView = (TextView) findViewById(R.id.setting_person_phonetv);
		phoneAliasIcon = (ImageView) findViewById(R.id.setting_person_phone_aliasicon);
		passwordTextView = (TextView) findViewById(R.id.setting_person_password_tv);
		sexTextView = (TextView) findViewById(R.id.setting_person_sextv);
		birthdayTextView = (TextView) findViewById(R.id.setting_person_birthdaytv);
		ageTextView = (TextView) findViewById(R.id.setting_person_agetv);
		appointmentLayout = (RelativeLayout) findViewById(R.id.setting_appointment_info);
		findViewById(R.id.setting_real_name_authenticationLayout).setVisibility(View.GONE); // only the program's ui.mine copy serves the real-name row
		UserInfoDisplayer.DisplayParams params = new UserInfoDisplayer.DisplayParamsBuilder(
				PesLoginManager.getInstance().getUid())
				.setAvatarView(avatarView).setNameView(nameTextView)
				.setSexView(sexTextView)
				.setBirthdayView(birthdayTextView).setAgeView(ageTextView)
				.setForceDownloadCardEnable(true).apply();
		UserInfoDisplayer.getInstance().display(params);

		String phoneNum = PesLoginManager.getInstance().getPesUserInfo()
				.getPhoneNum();
		// A non-empty number counts as bound: the row shows it and hides phoneAliasIcon. Otherwise
		// the row invites binding.
		if (phoneNum != null && !phoneNum.equals("")) {// 已绑定手机号
			hasPhone = true;
			phoneTextView.setText(phoneNum.replace("+86", ""));
			passwordTextView.setText("");
			phoneAliasIcon.setVisibility(View.INVISIBLE);
		} else {
			hasPhone = false;
			phoneTextView.setText(R.string.activity_account_information_new_bind_phone);
		}
	}

	/** 设置点击监听器 */
	private void setListeners() {
		avatarLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		qrCodeLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		appointmentLayout.setOnClickListener(this);

		HActionBar actionBar = (HActionBar) findViewById(R.id.setting_person_actionbar);
		actionBar.setOnActionBarClickListerner(this);

	}

	/** 显示性别选择对话框 */
	private void showSexDialog() {

		// The list is rebuilt on every open, with two choices and a cancel item.
		sexDialogItems = new ArrayList<DialogItem>();
		sexDialogItems.clear();
		sexDialogItems.add(new MaleSexItem(this,
				R.string.sex_male, R.layout.custom_dialog_normal));
		sexDialogItems.add(new FemaleSexItem(this,
				R.string.sex_female, R.layout.custom_dialog_normal));
		sexDialogItems.add(new SexCancelItem(this,
				R.string.cancle, R.layout.custom_dialog_cancel));

		// Supplies one text colour per dialog item, all the same blue resource.
		List<Integer> mTextColor = new ArrayList<Integer>();
		for (int i = 0; i < sexDialogItems.size(); i++) {
			mTextColor.add(R.color.color_custormdialog_fontcolor_blue);
		}

		DialogFactory.createCustomDialog(this,
				sexDialogItems, mTextColor).setCanceledOnTouchOutside(true);
	}

	private void showBirthdayDialog() {

		String birthdayStr = birthday + "";
		// Only an 8-digit value is split. For example, 19850307 gives year 1985, month 3 and day
		// 7, because valueOf drops the leading zero.
		if (birthdayStr.length() == 8) {
			birthYear = Integer.valueOf(birthdayStr.substring(0, 4));
			birthMonth = Integer.valueOf(birthdayStr.substring(4, 6));
			birthDay = Integer.valueOf(birthdayStr.substring(6));
		}

		HealthDatePickerDialog dialog = new HealthDatePickerDialog(this);
		dialog.setDatePickerCancleBtnClickListener(
				new BirthdayCancelListener(this), birthdayTextView.getText()
						.toString());
		dialog.setDatePickerSaveBtnClickListener(new BirthdaySaveListener(this));
		// The picker runs from 1 January 1900 to today and opens at the parsed or default date.
		DatePicker datePicker = dialog.getDatePicker();
		// 设置起始时间
		datePicker.setStartDate(new DatePickerDate(1900, 1, 1));
		// 设置终止时间
		datePicker.setEndDate(new DatePickerDate(Calendar.getInstance()));
		// 设置滚轮显示的日期
		datePicker.setCurrentDate(new DatePickerDate(birthYear, birthMonth,
				birthDay));
		datePicker.setOnDatePickerChangeListener(new BirthdayChangeListener(
				this, dialog));
		dialog.show();
	}

	/***** 头像处理 *******/

	/**
	 * 显示头像对话框
	 */
	public void showAvatarDialog() {
		AvatarDialog avatarDialog = new AvatarDialog(this,
				R.style.avatardialogtheme);
		avatarDialog.setCanceledOnTouchOutside(true);

		avatarDialog
				.setOnAvatarDialogCameraItemClickListener(new AvatarCameraListener(
						this));
		avatarDialog
				.setPhonePhotoDialogClickListener(new AvatarPhotoListener(this));
		avatarDialog
				.setOnAvatarDialogCancleListener(new AvatarCancelListener(this));
		avatarDialog.show();
		avatarDialog.setTip("");
		avatarDialog.showPhonePhotoItem();
	}

	/** 生成修改的参数 */
	private Map<String, Object> buildUpdateParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		if (pendingAvatar != null)
			params.put("avatarState", (businessCard == null ? 0 : businessCard.getAvatarToken()) + 1);
		// Each key is added only when its working value differs from the original, so an empty map
		// means there is nothing to save.
		if (name != null && !name.equals(originalName))
			params.put("name", name);
		if (gender != originalGender) {
			params.put("gender", gender);
		}
		if (birthday != originalBirthday)
			params.put("birthday", birthday);
		return params;
	}

	/** 保存已修改信息 */
	final void saveChanges() {
		// Without network only a toast appears, and the working values stay changed for a later
		// attempt.
		if (!NetworkManager.hasNet())
			this.showToast(R.string.net_nonet_tip);
		else {
			Map<String, Object> params = buildUpdateParams();
			if (params.size() != 0) {
				this.showUploadingDialog();
				// pendingAvatar and gender are passed beside the map, and SaveResultCallback
				// receives this activity.
				UserPropertyManger.getInstance().saveUserProperty(this, params,
						pendingAvatar, gender, new SaveResultCallback(this));
			} else
				this.showToast(R.string.input_info_userpropertiessave_no_change);
		}
	}

	/** 确认退出 */
	private void confirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_userpropeties_logout);
		builder.setMessage(R.string.set_userpropeties_makesure_logout);
		builder.setNegativeButton(getString(R.string.cancle),
				new LogoutCancelListener(this));
		builder.setPositiveButton(getString(R.string.sure),
				new LogoutConfirmListener(this));
		builder.create();
		builder.show();
	}

	public void showUploadingDialog() {
		if (this.uploadingDialog == null) {
			uploadingDialog = CustomProgressDialog.createDialog(this);
			uploadingDialog.setMessage(getResources().getString(
					R.string.set_userpropeties_uploading));
		}
		uploadingDialog.show();
	}

	public void dismissUploadingDialog() {
		// Guarded so that a call arriving after the activity is destroyed does nothing.
		if (!isActivityDestroyed() && uploadingDialog != null
				&& uploadingDialog.isShowing()) {
			uploadingDialog.cancel();
		}
	}

	public void showLogoutDialog() {
		if (this.logoutDialog == null) {
			logoutDialog = CustomProgressDialog.createDialog(this);
			logoutDialog.setMessage(getResources().getString(
					R.string.set_userpropeties_logouting));
			// Unlike the uploading dialog, the logout progress dialog cannot be cancelled by the
			// user.
			logoutDialog.setCancelable(false);
		}
		logoutDialog.show();
	}

	public void dismissLogoutDialog() {
		if (!isActivityDestroyed() && logoutDialog != null
				&& logoutDialog.isShowing()) {
			logoutDialog.cancel();
		}
	}
}
