/*
 * Edit screen for an existing visiting person, passed in the intent as a PatientInfo parcelable
 * under this_patient. The ID card and phone are shown masked, and both the original and masked
 * forms are kept so that confirmExit treats either one as unchanged. Validation matches the add
 * screen and reuses its strings. updatePatient builds a new PatientInfo from the loaded one,
 * applies the new values, shows a progress dialog and sends the update through PatientManager with
 * an UpdatePatientCallback. loadPatientInfo runs after injection and before the listeners are
 * bound.
 */
package cn.velmeria.health.ui.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.manager.patient.PatientManager;
import cn.velmeria.health.util.common.IdCardUtil;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

public class ModifyVisitingPerson extends BaseActivity {

	@FindViewById(R.id.activity_modify_visiting_person_title)
	private HActionBar actionBar;

	@FindViewById(R.id.activity_modify_visiting_person_lin)
	private LinearLayout containerLayout;

	@FindViewById(R.id.activity_modify_visiting_person_input_name)
	EditText nameEdit;

	@FindViewById(R.id.activity_modify_visiting_person_input_identity_card)
	EditText identityCardEdit;

	@FindViewById(R.id.activity_modify_visiting_person_input_address)
	TextView addressText;

	@FindViewById(R.id.activity_modify_visiting_person_input_phones)
	EditText phoneEdit;
	@FindViewById(R.id.activity_modify_visiting_person_submit)
	private Button submitButton;
	/**
	 * Values captured at load; confirmExit compares the fields against these to detect edits.
	 */
	String originalIdCard;
	String originalPhone;
	String maskedIdCard;
	String maskedPhone;
	private String originalName;
	private String originalAddress;
	private PatientInfo patientInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_visiting_person);
		ViewInjecter.inject(this);
		loadPatientInfo();
		bindListeners();
	}

	/**
	 * Requires the extra to be present, the ID card to have at least 18 characters and the phone
	 * at least 11, because the substrings index up to 18 and 11. The ID card keeps its first 4 and
	 * last 4 characters around 10 asterisks. The phone keeps its first 3 characters and characters
	 * 7 to 10 around 4 asterisks, so 13812345678 becomes 138****5678.
	 */
	private void loadPatientInfo() {
		patientInfo = getIntent().getParcelableExtra("this_patient");
		originalIdCard = patientInfo.getIdCard();
		originalPhone = patientInfo.getPhone();
		originalAddress = patientInfo.getAddress();
		originalName = patientInfo.getName();
		maskedIdCard = originalIdCard.substring(0, 4) + "**********" + originalIdCard.substring(14, 18);
		maskedPhone = originalPhone.substring(0, 3) + "****" + originalPhone.substring(7, 11);
		nameEdit.setText(originalName);
		identityCardEdit.setText(maskedIdCard);
		phoneEdit.setText(maskedPhone);
		addressText.setText(patientInfo.getAddress());
	}

	private void bindListeners() {
		bindActionBar();
		bindPhoneFocus();
		bindIdCardFocus();
		bindNameClick();
		bindSubmitClick();
		bindAddressClick();
		bindContainerClick();
	}

	private void bindContainerClick() {
		containerLayout.setOnClickListener(new ModifyContainerClickListener(this));
	}

	private void bindSubmitClick() {
		submitButton.setOnClickListener(new ModifySubmitClickListener(this));
	}

	private void bindAddressClick() {
		addressText.setOnClickListener(new ModifyAddressClickListener(this));
	}

	private void bindNameClick() {
		nameEdit.setOnClickListener(new ModifyNameClickListener(this));
	}

	private void bindIdCardFocus() {
		identityCardEdit.setOnFocusChangeListener(new IdCardFocusListener(this));
	}

	private void bindPhoneFocus() {
		phoneEdit.setOnFocusChangeListener(new PhoneFocusListener(this));
	}

	private void bindActionBar() {
		actionBar.setOnActionBarClickListerner(new ModifyActionBarListener(this));
	}

	/**
	 * 检验姓名 *
	 */
	final String validateName() {
		// Accepts 2 to 5 characters after trimming; otherwise it toasts and returns an empty
		// string.
		String name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast(getString(R.string.activity_add_visiting_person_null_name_tip));
			name = "";
		} else if (name.length() < 2 || name.length() > 5) {
			showToast(getString(R.string.activity_add_visiting_person_illegal_name_tip));
			name = "";
		}
		return name;
	}

	/**
	 * 检验证件号码
	 */
	final String validateIdCard() {
		// Fewer than 18 characters fails at once; longer values are decided by
		// IdCardUtil.isIdCard.
		String idCard = identityCardEdit.getText().toString().trim();
		if (TextUtils.isEmpty(idCard)) {
			showToast(R.string.activity_add_visiting_person_null_idcard_tip);
			idCard = "";
		} else if (idCard.length() < 18) {
			showToast(R.string.activity_add_visiting_person_illegal_idcard_tip);
			idCard = "";
		} else if (!IdCardUtil.isIdCard(idCard)) {
			showToast(R.string.activity_add_visiting_person_illegal_idcard_tip);
			idCard = "";
		}
		return idCard;
	}

	/**
	 * 检验手机号
	 * */
	final String validatePhone() {
		// The masked phone shown at load, such as 138****5678, has 11 characters and starts with
		// 1, so it passes this check.
		String phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast(R.string.activity_add_visiting_person_null_phone_tip);
			phone = "";
		} else if (phone.length() < 11 || phone.charAt(0) != '1') {
			showToast(R.string.activity_add_visiting_person_illegal_phone_tip);
			phone = "";
		}
		return phone;
	}

	/**
	 * 显示省市区选择框
	 * */
	final void showAddressPicker() {
		AddressPickerDialog addressPickerDialog = new AddressPickerDialog(this);
		// The completion listener receives both this activity and the dialog.
		addressPickerDialog.setOnCompleteBtnClickListerer(new ModifyAddressPickerCompleteListener(this,
				addressPickerDialog));
		addressPickerDialog.show();
	}

	/**
	 * A field counts as changed only if it differs from its loaded value. For the ID card and
	 * phone, the masked text also counts as unchanged, so an untouched form finishes directly.
	 */
	final void confirmExit() {
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String address = addressText.getText().toString().trim();
		String idCard = identityCardEdit.getText().toString().trim();
		if (!name.equals(originalName)) {
			showCancelDialog();
		} else if (!idCard.equals(originalIdCard) && !idCard.equals(maskedIdCard)) {
			showCancelDialog();
		} else if (!address.equals(originalAddress)) {
			showCancelDialog();
		} else if (!phone.equals(originalPhone) && !phone.equals(maskedPhone)) {
			showCancelDialog();
		} else {
			finish();
		}
	}

	/**
	 * Same discard dialog as the add screen, built from this screen's layout and button ids;
	 * touching outside does not dismiss it.
	 */
	private void showCancelDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cancelDialogLayout = inflater.inflate(R.layout.dialog_modify_visiting_person_cancel, null);
		Button negativeBtn = (Button) cancelDialogLayout
				.findViewById(R.id.activity_modify_visiting_person_dialog_negative_btn);
		Button positiveBtn = (Button) cancelDialogLayout
				.findViewById(R.id.activity_modify_visiting_person_dialog_positive_btn);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(cancelDialogLayout);
		Dialog cancelDialog = builder.create();
		cancelDialog.setCanceledOnTouchOutside(false);

		negativeBtn.setOnClickListener(new ModifyCancelNegativeListener(this, cancelDialog));
		positiveBtn.setOnClickListener(new ModifyCancelPositiveListener(this, cancelDialog));
		cancelDialog.show();
	}

	/**
	 * The session argument is stored as the address. The other values are set on a PatientInfo
	 * built from the loaded one, and the progress dialog is shown before the request starts.
	 */
	final void updatePatient(String name, String idCard, String session, String phone, int sex, int age) {
		PatientInfo info = new PatientInfo(patientInfo);
		info.setName(name);
		info.setIdCard(idCard);
		info.setAddress(session);
		info.setPhone(phone);
		info.setSex(sex);
		info.setAge(age);
		showIndeterminateProgressDialog(R.string.activity_modify_visiting_person_info_uploading);
		PatientManager.getInstances().updatePatientInfo(info, false, new UpdatePatientCallback(this));
	}
}
