/*
 * Collects a patient's details for one booked shift, checks them, confirms the phone number with
 * an SMS code and then submits the appointment order. startActivity packs the hospital,
 * department, expert and shift into the intent. onCreate reads them back, fetches the schedule
 * details to fill the summary, and pre-fills the patient fields from the default or a chosen saved
 * patient. submit validates the fields and opens a code dialog; requestCode, startCountDown and
 * the check listener share codeRequested, phone and countDownTimer so that at most one code is
 * sent per number every 60 seconds. A confirmed code leads to submitOrder, and a successful order
 * stores the entered details through addPatient before the screen closes.
 */
package cn.velmeria.health.ui.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.dialog.CardPickerDialog;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.entity.registration.OrderInfo;
import cn.velmeria.health.entity.registration.ScheduleInfo;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.manager.patient.PatientManager;
import cn.velmeria.health.manager.patient.PatientOnAddListener;
import cn.velmeria.health.manager.patient.PatientResultId;
import cn.velmeria.health.manager.registration.OnGetCodeListener;
import cn.velmeria.health.manager.registration.OnOrderListener;
import cn.velmeria.health.manager.registration.OnScheduleListener;
import cn.velmeria.health.manager.registration.RegResultId;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.ui.patient.OptionalPatientUI;
import cn.velmeria.health.util.AppHelper;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.IdCardUtil;

public class AppointmentInfo extends BaseActivity implements OnClickListener {

	private RelativeLayout rootRl;
	private TextView hospitalTv;
	private TextView doctorTv;
	private TextView dateTv;
	private TextView typeTv;
	private TextView feeTv;

	/**
	 * Request code for opening OptionalPatientUI; onActivityResult acts only on result codes 2 and
	 * 3, so any other result, including 4, leaves the current patient unchanged.
	 */
	public final static int APPOINTMENTINFO_REQUEST_PATIENT_INFO = 1;// 请求常用患者列表
	public final static int APPOINTMENTINFO_RESULT_PATIENT_INFO = 2;// 返回选择的常用患者
	public final static int APPOINTMENTINFO_RESULT_PATIENT_INFO_LIST_NULL = 3;// 返回选择的常用患者列表为空
	public final static int APPOINTMENTINFO_RESULT_PATIENT_INFO_NULL = 4;// 没有返回选中的患者

	private RelativeLayout patientTitleRl;
	private TextView choosePatientTv;
	private EditText nameEt;
	private EditText idEt;
	TextView addressTv;
	private EditText phoneEt;

	private RelativeLayout cardRl;
	TextView cardTypeTv;
	LinearLayout cardInfoLl;
	private EditText cardIdEt;

	private Button submitBt;

	private HospitalInfo hospitalInfo;
	private DepartmentInfo departmentInfo;
	private ExpertInfo expertInfo;
	private ShiftCaseList shiftInfo;

	public final static String APPOINTMENTINFO_HOSPITAL = "appointmentinfo_hospital";
	public final static String APPOINTMENTINFO_DEPARTMENT = "appointmentinfo_department";
	public final static String APPOINTMENTINFO_EXPERT = "appointmentinfo_expert";
	public final static String APPOINTMENTINFO_SHIFT = "appointmentinfo_shift";
	public final static String APPOINTMENTINFO_PATIENT_INFO = "appointmentinfo_patient_info";

	/**
	 * Taken from the shift's scid in initData and sent both to getScheduleInfo and, as the order's
	 * scid, to submitOrder.
	 */
	private String scheduleId;// 预约号Id
	/**
	 * Set true by startCountDown and set back to false when the timer finishes, when the code
	 * request or check fails, or when the phone number changes; submit sends a code automatically
	 * only while it is false.
	 */
	boolean codeRequested = false;// 是否请求过验证码
	Dialog codeDialog;// 输入验证码的对话框
	private TextView dialogMsgTv;
	private EditText codeEt;
	Button getCodeBt;// 获取验证码的按钮
	private Button positiveBt;
	private Button negativeBt;
	CountDownTimer countDownTimer;// 获取验证码的倒计时
	/**
	 * Number the code was sent to. It starts empty, so the first submit always counts as a changed
	 * number, and submitOrder sends this verified value rather than reading the field again.
	 */
	private String phone = "";// 获取短信的手机号码

	/**
	 * A value of 1 hides the doctor's name, shows the card section and makes submit require a card
	 * type and, for some types, a card number.
	 */
	private int isGh300 = 0;// 是否挂号300
	/**
	 * Set by chooseCard from the picker. It stays 0 until a card is picked, and 0 and 3 are the
	 * types that need no card number.
	 */
	int widgetType = 0;// 证件类型Id
	/**
	 * Saved patient being used, or null for manual entry; while it is set, getIdCard and getPhone
	 * read from it because the fields only show masked values.
	 */
	PatientInfo patientInfo;

	/**
	 * initData reads the shift and hospital straight away, so callers must pass both; all four
	 * values travel as Parcelable extras under the APPOINTMENTINFO_* keys.
	 */
	public static void startActivity(Context context, HospitalInfo hospitalInfo, DepartmentInfo departmentInfo,
			ExpertInfo expertInfo, ShiftCaseList shiftInfo) {
		Intent intent = new Intent();
		intent.setClass(context, AppointmentInfo.class);
		intent.putExtra(APPOINTMENTINFO_HOSPITAL, hospitalInfo);
		intent.putExtra(APPOINTMENTINFO_DEPARTMENT, departmentInfo);
		intent.putExtra(APPOINTMENTINFO_EXPERT, expertInfo);
		intent.putExtra(APPOINTMENTINFO_SHIFT, shiftInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_info);
		// initViews must run first because initData enables or disables the fields it looks up.
		initViews();
		initData();
	}

	private void initViews() {
		rootRl = (RelativeLayout) this.findViewById(R.id.appointment_info_rl);
		hospitalTv = (TextView) this.findViewById(R.id.appointment_info_hospital_info_hospital_tv);
		doctorTv = (TextView) this.findViewById(R.id.appointment_info_hospital_info_doctor_tv);
		dateTv = (TextView) this.findViewById(R.id.appointment_info_hospital_info_date_tv);
		typeTv = (TextView) this.findViewById(R.id.appointment_info_hospital_info_type_tv);
		feeTv = (TextView) this.findViewById(R.id.appointment_info_hospital_info_fee_tv);

		patientTitleRl = (RelativeLayout) this.findViewById(R.id.appointment_info_patient_info_title_rl);
		choosePatientTv = (TextView) this.findViewById(R.id.appointment_info_patient_info_chose_tv);
		nameEt = (EditText) this.findViewById(R.id.appointment_info_patient_info_name_et);
		idEt = (EditText) this.findViewById(R.id.appointment_info_patient_info_id_et);
		addressTv = (TextView) this.findViewById(R.id.appointment_info_patient_info_address_tv);
		phoneEt = (EditText) this.findViewById(R.id.appointment_info_patient_info_tel_et);

		cardRl = (RelativeLayout) this.findViewById(R.id.appointment_info_patient_card_rl);
		cardTypeTv = (TextView) this.findViewById(R.id.appointment_info_patient_card_chose_tv);
		cardInfoLl = (LinearLayout) this.findViewById(R.id.appointment_info_patient_card_info_ll);
		cardIdEt = (EditText) this.findViewById(R.id.appointment_info_patient_card_info_et);

		submitBt = (Button) this.findViewById(R.id.appointment_info_submit_bt);

		rootRl.setOnClickListener(this);
		patientTitleRl.setOnClickListener(this);
		addressTv.setOnClickListener(this);
		cardRl.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		idEt.setOnEditorActionListener(editorActionListener);

	}

	private void initData() {

		// The progress dialog stays up until the schedule callback hides it; a failed lookup shows
		// a toast and closes the screen.
		showIndeterminateProgressDialog(R.string.appointment_record_wait);

		hospitalInfo = getIntent().getParcelableExtra(APPOINTMENTINFO_HOSPITAL);
		departmentInfo = getIntent().getParcelableExtra(APPOINTMENTINFO_DEPARTMENT);
		expertInfo = getIntent().getParcelableExtra(APPOINTMENTINFO_EXPERT);
		shiftInfo = getIntent().getParcelableExtra(APPOINTMENTINFO_SHIFT);

		scheduleId = shiftInfo.getScid();

		isGh300 = hospitalInfo.getIsGh300();
		RegistrationManager.getInstance().getScheduleInfo(scheduleId, new OnScheduleListener() {

			@Override
			public void onComplete(int resultId, ScheduleInfo scheduleInfo) {
				hideProgressDialog();
				if (resultId == RegResultId.REQUEST_OK) {
					showScheduleInfo(scheduleInfo);
				} else {
					showToast(RegResultId.getResultStr(resultId));
					finish();
				}
			}
		});

		// With a default patient the name, id and phone fields are locked and the title row
		// becomes a link to pick another patient; without one the fields are editable and the
		// picker link is hidden. The fields are filled later, in showScheduleInfo.
		patientInfo = PatientManager.getInstances().getDefaultPatient();
		if (patientInfo != null) {
			nameEt.setEnabled(false);
			idEt.setEnabled(false);
			phoneEt.setEnabled(false);

			patientTitleRl.setClickable(true);
			choosePatientTv.setVisibility(View.VISIBLE);
		} else {
			nameEt.setEnabled(true);
			idEt.setEnabled(true);
			phoneEt.setEnabled(true);

			patientTitleRl.setClickable(false);
			choosePatientTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 将基本信息显示在页面上
	 */
	private void showScheduleInfo(ScheduleInfo scheduleInfo) {
		// The root layout is made visible only once schedule details have arrived.
		rootRl.setVisibility(View.VISIBLE);
		hospitalTv.setText(String.format(getString(R.string.appointment_info_hospital), hospitalInfo.getName()));

		// 挂号300不显示医生姓名
		if (isGh300 == 1) {
			doctorTv.setText(String.format(getString(R.string.appointment_info_doctor), expertInfo.getHdeptName()));
		} else {
			doctorTv.setText(String.format(getString(R.string.appointment_info_doctor), expertInfo.getHdeptName() + " "
					+ expertInfo.getName()));
		}
		String times = "";
		// Day sections 1 to 4 become morning, afternoon, night and all day; any other value leaves
		// the time suffix empty.
		switch (shiftInfo.getDaySection()) {
		case 1:
			times = "上午";
			break;
		case 2:
			times = "下午";
			break;
		case 3:
			times = "夜间";
			break;
		case 4:
			times = "全天";
			break;

		default:
			break;
		}
		String date = shiftInfo.getShiftDate();
		// The shift date must be at least eight characters in yyyyMMdd form and is rewritten as
		// yyyy-MM-dd, followed by the weekday and the time suffix.
		String tempDate = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
		dateTv.setText(String.format(getString(R.string.appointment_info_date),
				tempDate + " " + DateUtils.getWeeks(shiftInfo.getShiftDate()) + times));

		typeTv.setText(String.format(getString(R.string.appointment_info_type), shiftInfo.getClinicName()));
		feeTv.setText(String.format(getString(R.string.appointment_info_fee), scheduleInfo.getRegFee()));

		showPatientInfo(patientInfo);

		// INVISIBLE, unlike GONE, keeps the card row's space in the layout when the card section
		// is not used.
		if (isGh300 == 1) {
			cardRl.setVisibility(View.VISIBLE);
		} else {
			cardRl.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * A non-null patient fills and locks every field with masked id and phone numbers and removes
	 * the address arrow; null clears and unlocks the fields and puts the arrow back.
	 */
	private void showPatientInfo(PatientInfo patientInfo) {
		if (patientInfo != null) {
			nameEt.setText(patientInfo.getName());
			nameEt.setEnabled(false);

			String idNum = patientInfo.getIdCard();
			// Keeps the first and last four characters: an 18-character id becomes 4 + 10
			// asterisks + 4, still 18 characters long.
			idNum = idNum.substring(0, 4) + "**********"
					+ idNum.substring(idNum.length() - 4, idNum.length());
			idEt.setText(idNum);
			idEt.setEnabled(false);

			addressTv.setText(patientInfo.getAddress());
			addressTv.setEnabled(false);
			addressTv.setClickable(false);
			addressTv.setCompoundDrawables(null, null, null, null);

			String telNum = patientInfo.getPhone();
			// Keeps the first three and last four digits: an 11-digit number becomes 3 + 4
			// asterisks + 4.
			telNum = telNum.substring(0, 3) + "****" + telNum.substring(telNum.length() - 4, telNum.length());
			phoneEt.setText(telNum);
			phoneEt.setEnabled(false);
		} else {
			nameEt.setEnabled(true);
			nameEt.setText("");

			idEt.setEnabled(true);
			idEt.setText("");

			phoneEt.setEnabled(true);
			phoneEt.setText("");

			addressTv.setText("");
			addressTv.setEnabled(true);
			addressTv.setClickable(true);
			// setCompoundDrawables uses the drawable's bounds as given, so they are set to its
			// minimum size first or the arrow would not show.
			Drawable drawable = this.getResources()
					.getDrawable(R.drawable.ic_appointment_info_right_arrow);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			addressTv.setCompoundDrawables(null, null, drawable, null);

			// The picker link is hidden as well, which matters when the saved-patient list comes
			// back empty.
			choosePatientTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: tapping the background hides the keyboard, the patient title
		// opens the saved-patient list, and the address, card and submit views open their pickers
		// or start submission.
		switch (v.getId()) {
		case R.id.appointment_info_rl:
			AppHelper.hideSoftPad(getActivity());// 隐藏软键盘

			break;
		case R.id.appointment_info_patient_info_title_rl:

			Intent intent = new Intent();
			intent.setClass(this, OptionalPatientUI.class);
			startActivityForResult(intent, APPOINTMENTINFO_REQUEST_PATIENT_INFO);

			break;
		case R.id.appointment_info_patient_info_address_tv:
			chooseAddress();
			break;
		case R.id.appointment_info_patient_card_rl:
			chooseCard();
			break;
		case R.id.appointment_info_submit_bt:
			submit();
			break;
		default:

			break;
		}

	}

	/**
	 * 提交
	 */
	private void submit() {
		// Each getter shows its own toast and returns an empty string when its field is invalid;
		// because && stops at the first failure, only the first bad field is reported.
		if (!getPatientName().equals("") && !getIdCard().equals("") && !getAddress().equals("") && !getPhone().equals("")) {
			if (isGh300 == 1) {
				// Card checks apply only when isGh300 is 1; an empty card type or, for types 1 and
				// 2, an empty card number silently ends submit after the getter's toast.
				if (getCardType().equals(""))
					return;
				// Card types 0 and 3 need no card number.
				if (widgetType != 3 && widgetType != 0) {
					if (getCardId().equals(""))
						return;
				}
			}

			// A changed number resets the code state and stops any running countdown, so a new
			// code is requested for the new number.
			if (!phone.equals(getPhone())) {
				// 如果手机号码改变，则重新获取验证码
				phone = getPhone();
				codeRequested = false;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = null;
			}
			// A new dialog and new buttons are built on every submit, replacing codeEt, getCodeBt
			// and the other dialog fields.
			showCodeDialog();
			codeDialog.show();
			// No new code is sent while one is still pending for the same number; the user reopens
			// the dialog and types the earlier code.
			if (!codeRequested) {
				requestCode();
			}

		}
	}

	/**
	 * 创建输入验证码的dialog
	 */
	private void showCodeDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View container = inflater.inflate(R.layout.dialog_appointment_info_msg, null);
		dialogMsgTv = (TextView) container.findViewById(R.id.dialog_appointment_info_msg);
		codeEt = (EditText) container.findViewById(R.id.dialog_appointment_info_code_et);
		getCodeBt = (Button) container.findViewById(R.id.dialog_appointment_info_code_bt);
		positiveBt = (Button) container.findViewById(R.id.dialog_appointment_info_positive_bt);
		negativeBt = (Button) container.findViewById(R.id.dialog_appointment_info_negetive_bt);

		String telNum = phone;
		// The dialog message shows the same 3 + 4 + 4 masked form of the number the code goes to.
		telNum = telNum.substring(0, 3) + "****" + telNum.substring(telNum.length() - 4, telNum.length());
		dialogMsgTv.setText(String.format(getString(R.string.appointment_info_msg_msg), telNum));

		getCodeBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCode();

			}
		});
		positiveBt.setOnClickListener(new CodeCheckClickListener());
		negativeBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				codeDialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(container);
		codeDialog = builder.create();
		// Touches outside do not close the dialog; only the cancel button or a failed request or
		// check dismisses it.
		codeDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 发送手机验证码
	 */
	final void requestCode() {
		// The countdown starts before the request, so the button is disabled at once; a failed
		// request cancels the timer, clears codeRequested and closes the dialog.
		startCountDown();
		RegistrationManager.getInstance().getCode(phone, new OnGetCodeListener() {

			@Override
			public void onComplete(int resultId, int loginCode, String accessToken) {
				if (resultId == RegResultId.REQUEST_OK) {
					showToast(R.string.register_code_send);
					getCodeBt.setEnabled(false);
				} else {
					showToast(RegResultId.getResultStr(resultId));
					codeRequested = false;
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					codeDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 设置获取验证码的倒计时
	 */
	private void startCountDown() {
		// Guarded by codeRequested so that a second request during the countdown does not start
		// another timer. The timer runs 60,000 ms with 1,000 ms ticks, so the button shows the
		// whole seconds left, counting down from about 60, until onFinish re-enables it.
		if (!codeRequested) {
			codeRequested = true;
			getCodeBt.setEnabled(false);
			countDownTimer = new CountDownTimer(1 * 60 * 1000, 1 * 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					getCodeBt.setText(String.format(getString(R.string.register_get_code_countdown_str),
							millisUntilFinished / 1000));
				}

				@Override
				public void onFinish() {
					codeRequested = false;
					getCodeBt.setText("");
					getCodeBt.setText(R.string.register_get_code_str);
					getCodeBt.setEnabled(true);

				}
			}.start();
		}
	}

	/**
	 * 提交预约单
	 */
	final void submitOrder() {
		// The certificate type is fixed at 1 with the id number, sex is fixed at 0, the birthday
		// is empty, and the phone is the number the code was checked against.
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.scid = scheduleId;
		orderInfo.patientName = getPatientName();
		orderInfo.certificateType = 1;
		orderInfo.certificateNo = getIdCard();
		orderInfo.phone = phone;
		orderInfo.sex = 0;
		orderInfo.birthday = "";

		// 证件类型及证件号码
		orderInfo.widgetId = widgetType + "";
		// Card types 0 and 3 send an empty card value; types 1 and 2 send the typed card number.
		if (widgetType == 3 || widgetType == 0) {
			orderInfo.widgetValue = "";
		} else {
			orderInfo.widgetValue = getCardId();
		}

		RegistrationManager.getInstance().order(orderInfo, new OnOrderListener() {

			@Override
			public void onComplete(int resultId) {
				// Both the code dialog and the progress dialog close whatever the result. Success
				// saves the patient and closes the screen, a full schedule shows a tip whose
				// button closes the screen, and any other error shows a toast and stays.
				codeDialog.dismiss();
				hideProgressDialog();
				if (resultId == RegResultId.REQUEST_OK) {
					showToast("预约单提交成功！");
					addPatient();
					finish();
				} else if (resultId == RegResultId.ORDER_FULL) {
					showTipDialog("预约名额已满，我们走着瞧，打死也不退钱。", false, new ON_TipDialogClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				} else {
					showToast(RegResultId.getResultStr(resultId));
				}
			}
		});
	}

	/**
	 * 添加联系人
	 */
	final void addPatient() {

		// Gender and age are derived from the id number by IdCardUtil, and the time is stored in
		// seconds since the epoch; a failed save only shows a toast, because the screen is already
		// closing.
		PatientInfo info = new PatientInfo();
		info.setName(getPatientName());
		info.setIdCard(getIdCard());
		info.setAddress(getAddress());
		info.setPhone(getPhone());
		info.setSex(IdCardUtil.getGender(getIdCard()));
		info.setAge(IdCardUtil.getAge(getIdCard()));
		info.setTime(System.currentTimeMillis() / 1000);
		PatientManager.getInstances().addPatientInfo(info, new PatientOnAddListener() {

			@Override
			public void onComplete(int resultId) {
				if (resultId == PatientResultId.REQUEST_OK) {

				} else {
					showToast(PatientResultId.getResultStr(resultId));
				}

			}
		});
	}

	/**
	 * 获取患者姓名
	 */
	private String getPatientName() {
		// The trimmed name must be 2 to 5 characters long: a 6-character name shows the "wrong
		// name" toast and returns "".
		String patientName = nameEt.getText().toString().trim();
		if (patientName.equals("")) {
			showToast(getString(R.string.appointment_info_toast_patient_name));
			return "";
		} else if (patientName.length() < 2 || patientName.length() > 5) {
			showToast(getString(R.string.appointment_info_toast_patient_name_wrong));
			return "";
		}
		return patientName;
	}

	/**
	 * 获取身份证号
	 */
	private String getIdCard() {
		String idNum = "";
		// The saved patient's full id is used instead of the masked field text. The id must be at
		// least 18 characters and pass IdCardUtil.isIdCard.
		if (patientInfo != null) {
			idNum = patientInfo.getIdCard();
		} else {
			idNum = idEt.getText().toString().trim();
		}

		if (idNum.equals("")) {
			showToast(getString(R.string.appointment_info_toast_patient_id));
			return "";
		} else if (idNum.length() < 18) {
			showToast(getString(R.string.appointment_info_toast_patient_id_wrong));
			return "";
		} else if (!IdCardUtil.isIdCard(idNum)) {
			showToast(getString(R.string.appointment_info_toast_patient_id_wrong));
			return "";
		}

		return idNum;
	}

	/**
	 * 获取所在地区
	 */
	private String getAddress() {
		// The address text comes only from the address picker or from the saved patient, since the
		// view is a TextView rather than an input field.
		String address = addressTv.getText().toString().trim();
		if (address.equals("")) {
			showToast(getString(R.string.appointment_info_toast_patient_address));
			return "";
		}
		return address;
	}

	/**
	 * 获取证件类型
	 */
	private String getCardType() {
		// The card type text stays empty until chooseCard sets it to the picked card's name.
		String type = cardTypeTv.getText().toString().trim();
		if (type.equals("")) {
			showToast(getString(R.string.appointment_info_toast_patient_card_type));
			return "";
		}
		return type;
	}

	/**
	 * 获取证件号码
	 */
	private String getCardId() {
		String id = cardIdEt.getText().toString().trim();
		if (id.equals("")) {
			showToast(getString(R.string.appointment_info_toast_patient_card_id));
			return "";
		}
		return id;
	}

	/**
	 * 获取手机号码
	 */
	private String getPhone() {
		String telNum = "";
		// As with the id, the saved patient's unmasked number is used. The number must be at least
		// 11 characters and start with 1, so "2…" is rejected even at 11 digits.
		if (patientInfo != null) {
			telNum = patientInfo.getPhone();
		} else {
			telNum = phoneEt.getText().toString().trim();
		}
		if (telNum.equals("")) {
			showToast(getString(R.string.appointment_info_toast_patient_tel));
			return "";
		} else if (telNum.length() < 11) {
			showToast(getString(R.string.appointment_info_toast_patient_tel_wrong));
			return "";
		} else if (!telNum.substring(0, 1).equals("1")) {
			showToast(getString(R.string.appointment_info_toast_patient_tel_wrong));
			return "";
		}
		return telNum;
	}

	/**
	 * 选择居住地
	 */
	final void chooseAddress() {
		// Province, city and area are joined with no separator to form the address text.
		final AddressPickerDialog addressDialog = new AddressPickerDialog(this);
		addressDialog.setOnCompleteBtnClickListerer(new AddressPickerDialog.OnCompleteBtnClickListerer() {
			@Override
			public void onCompleteBtnClick(String province, String city, String area) {
				addressTv.setText(province + city + area);
				addressDialog.dismiss();
			}
		});
		addressDialog.show();
	}

	/**
	 * 选择证件类型
	 */
	private void chooseCard() {
		final CardPickerDialog cardDialog = new CardPickerDialog(this);
		cardDialog.setOnCompleteChosenListener(new CardPickerDialog.OnCompleteChosenListener() {

			@Override
			public void onCompleteChosen(String message) {
				// The picked id is stored in widgetType for submit and submitOrder; types 1 and 2
				// show the card-number input, while types 0 and 3 hide it.
				int id = cardDialog.getCardId();
				widgetType = id;
				switch (id) {
				case 0:// 身份证
				case 3:// 不需要
					cardInfoLl.setVisibility(View.GONE);
					break;
				case 1:// 出生证
				case 2:// 医保卡
					cardInfoLl.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				cardTypeTv.setText(cardDialog.getCardName());
				cardDialog.dismiss();
			}
		});
		cardDialog.show();
	}

	/**
	 * 软键盘回车监听
	 */
	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The send action only hides the keyboard; returning false leaves the editor's default
			// handling in place.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				AppHelper.hideSoftPad(getActivity());
			}
			return false;
		}
	};

	/**
	 * 输入完验证码后的点击事件
	 */
	class CodeCheckClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The code is not trimmed before the empty check or before it is sent. The progress
			// dialog shown next is hidden by submitOrder's callback on success, or here on
			// failure, where the countdown is also reset so a new code can be requested.
			if (codeEt.getText().toString().equals("")) {
				showToast(R.string.appointment_info_code_empty);
				return;
			}

			showIndeterminateProgressDialog(R.string.appointment_info_uploading);
			RegistrationManager.getInstance().checkCode(phone, codeEt.getText().toString(), new OnGetCodeListener() {

				@Override
				public void onComplete(int resultId, int loginCode, String accessToken) {
					if (resultId == RegResultId.REQUEST_OK) {
						submitOrder();
					} else {
						hideProgressDialog();
						showToast(RegResultId.getResultStr(resultId));
						codeDialog.dismiss();
						codeRequested = false;
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
					}

				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 2 for the patient request loads the chosen patient. Result 3 is checked for any
		// request code and clears the patient, returning the form to manual entry.
		if (requestCode == APPOINTMENTINFO_REQUEST_PATIENT_INFO) {
			if (resultCode == APPOINTMENTINFO_RESULT_PATIENT_INFO) {
				patientInfo = (PatientInfo) data.getParcelableExtra(APPOINTMENTINFO_PATIENT_INFO);
				showPatientInfo(patientInfo);
			}
		}

		if (resultCode == APPOINTMENTINFO_RESULT_PATIENT_INFO_LIST_NULL) {
			patientInfo = null;
			showPatientInfo(patientInfo);
		}

	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled so that its ticks stop touching the dialog button after the
		// activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

}
