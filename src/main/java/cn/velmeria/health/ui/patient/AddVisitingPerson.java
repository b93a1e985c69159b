/*
 * Form screen for entering a new visiting person: name, ID card number, an address chosen in a
 * province/city/district picker, and a phone number. ViewInjecter fills the views from the
 * @FindViewById annotations, so inject must run after setContentView and before bindListeners,
 * which dereferences them. Clicks on submit, address, container and action bar go to separate
 * listener classes that receive this activity. Each package-visible validate method reads one
 * field, shows a toast on bad input and returns an empty string in that case. Leaving with any
 * field filled asks for confirmation first.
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
import cn.velmeria.health.util.common.IdCardUtil;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

public class AddVisitingPerson extends BaseActivity {

	@FindViewById(R.id.activity_add_visting_person_title)
	private HActionBar actionBar;

	@FindViewById(R.id.activity_add_visting_person_lin)
	private LinearLayout containerLayout;

	/**
	 * Package-visible, unlike the action bar, container and submit button.
	 */
	@FindViewById(R.id.activity_add_visiting_person_input_name)
	EditText nameEdit;

	@FindViewById(R.id.activity_add_visiting_person_input_identity_card)
	EditText identityCardEdit;

	@FindViewById(R.id.activity_add_visiting_person_input_address)
	TextView addressText;

	@FindViewById(R.id.activity_add_visiting_person_input_phones)
	EditText phoneEdit;

	@FindViewById(R.id.activity_add_visiting_person_submit)
	private Button submitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_visiting_person);
		ViewInjecter.inject(this);
		bindListeners();

	}

	private void bindListeners() {
		bindSubmitClick();
		bindAddressClick();
		bindActionBar();
		bindContainerClick();
	}

	private void bindContainerClick() {
		containerLayout.setOnClickListener(new AddContainerClickListener(this));
	}

	private void bindActionBar() {
		actionBar.setOnActionBarClickListerner(new AddActionBarListener(this));
	}

	/**
	 * Finishes at once only if all four trimmed fields are empty; any non-empty field shows the
	 * cancel dialog instead. The address text counts too, so a chosen address alone triggers the
	 * dialog.
	 */
	final void confirmExit() {
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String address = addressText.getText().toString().trim();
		String idCard = identityCardEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			showCancelDialog();
		} else if (!TextUtils.isEmpty(idCard)) {
			showCancelDialog();
		} else if (!TextUtils.isEmpty(address)) {
			showCancelDialog();
		} else if (!TextUtils.isEmpty(phone)) {
			showCancelDialog();
		} else {
			finish();
		}
	}

	private void bindAddressClick() {
		addressText.setOnClickListener(new AddAddressClickListener(this));
	}

	/**
	 * 绑定提交按钮事件
	 */
	private void bindSubmitClick() {
		submitButton.setOnClickListener(new AddSubmitClickListener(this));
	}

	/**
	 * 检验姓名
	 */
	final String validateName() {
		// Accepts 2 to 5 characters after trimming, so a 1-character or 6-character name gets the
		// illegal-name toast.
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
		// A value shorter than 18 characters fails before IdCardUtil is consulted. Values of 18 or
		// more characters go on to IdCardUtil.isIdCard, which decides the rest.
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
	 */
	final String validatePhone() {
		// Only the length (at least 11) and a leading '1' are checked, so 12345678901 passes and
		// longer input is not rejected here.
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
	 */
	final void showAddressPicker() {
		AddressPickerDialog addressDialog = new AddressPickerDialog(this);
		// The completion listener receives both this activity and the dialog.
		addressDialog.setOnCompleteBtnClickListerer(new AddressPickerCompleteListener(this, addressDialog));
		addressDialog.show();
	}

	/**
	 * 取消信息提示框
	 */
	private void showCancelDialog() {

		// Builds the discard dialog from a custom layout, inflated with no parent because the
		// dialog supplies the container. Touching outside does not dismiss it, so the user must
		// pick a button, and both button listeners receive the dialog instance.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cancelDialogLayout = inflater.inflate(R.layout.dialog_add_visiting_person_cancel, null);
		Button negativeBtn = (Button) cancelDialogLayout
				.findViewById(R.id.activity_add_visiting_person_dialog_negative_btn);
		Button positiveBtn = (Button) cancelDialogLayout
				.findViewById(R.id.activity_add_visiting_person_dialog_positive_btn);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(cancelDialogLayout);
		Dialog cancelDialog = builder.create();
		cancelDialog.setCanceledOnTouchOutside(false);

		negativeBtn.setOnClickListener(new AddCancelNegativeListener(this, cancelDialog));
		positiveBtn.setOnClickListener(new AddCancelPositiveListener(this, cancelDialog));
		cancelDialog.show();
	}

}
