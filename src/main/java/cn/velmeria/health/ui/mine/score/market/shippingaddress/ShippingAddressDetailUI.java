/*
 * Form for creating or editing one shipping address. With no address extra in the intent it
 * creates one; otherwise it edits the given one. Saving validates the fields, then sends either a
 * new object or an edited copy to the manager. Back, from the hardware key or the action bar,
 * compares the form with its starting state and asks before discarding changes. When started for a
 * result, a successful create returns the new address as RESULT_OK and every other exit sets
 * RESULT_CANCELED. In edit mode the phone is shown masked, and unchanged masked text means the
 * stored number is kept.
 */
package cn.velmeria.health.ui.mine.score.market.shippingaddress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.shippingaddress.ShippingAddressInfo;
import cn.velmeria.health.manager.mine.shippingaddress.ShippingAddressManager;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.CheckableImageView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.old.task.OnResultListener;

public class ShippingAddressDetailUI extends BaseActivity {
    private static final String ADDRESS_INFO = "address_info";
    private static final String IS_FOR_RESULT = "is_for_result";

    @FindViewById(R.id.activity_shipping_address_detail_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_shipping_address_name_editText)
    private EditText nameEditText;
    @FindViewById(R.id.activity_shipping_address_phone_editText)
    private EditText phoneEditText;
    @FindViewById(R.id.activity_shipping_address_area_arrow_edittext)
    private EditText areaEditText;
    @FindViewById(R.id.activity_shipping_address_street_editText)
    private EditText streetEditText;
    @FindViewById(R.id.activity_shipping_address_detail_is_default_rl)
    private RelativeLayout defaultRow;
    @FindViewById(R.id.activity_shipping_address_detail_is_default)
    private CheckableImageView defaultCheckBox;

    /**
     * Null in create mode. In edit mode it holds the starting values; saving changes a copy of it,
     * so the exit check can still compare the form against it.
     */
    private ShippingAddressInfo addressInfo;
    /**
     * The masked number placed in the field. It is set only in edit mode, and it is read only on
     * edit-mode paths: the save comparison and the phone focus listener.
     */
    private String originalPhone;

    private boolean isForResult = false;

    @HApplication.Manager
    private ShippingAddressManager addressManager;

    private boolean isCreating = true;

    /**
     * These come only from fillForm or the area picker; the area text field is display only and is
     * never parsed back.
     */
    private String province;
    private String city;
    private String area;


    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ShippingAddressDetailUI.class);
        intent.putExtra(IS_FOR_RESULT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Context activity, ShippingAddressInfo info) {
        Intent intent = new Intent();
        intent.setClass(activity, ShippingAddressDetailUI.class);
        intent.putExtra(ADDRESS_INFO, info);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address_detail_ui);
        ViewInjecter.inject(this);
        readIntentExtras();
        bindListeners();
        // readIntentExtras must run first because initViews branches on isCreating and
        // addressInfo.
        initViews();
    }

    private void readIntentExtras() {
        addressInfo = getIntent().getParcelableExtra(ADDRESS_INFO);
        isForResult = getIntent().getBooleanExtra(IS_FOR_RESULT, false);
        isCreating = addressInfo == null;
        actionBar.setTitleText(isCreating ?
                getString(R.string.personal_shipping_address_create_title) : getString(R.string.personal_shipping_address_edit_title));
    }

    private void bindListeners() {
        areaEditText.setOnClickListener(areaClickListener);
        actionBar.setOnActionBarClickListener(actionBarListener);
    }

    private void initViews() {
        if (isCreating) {
            // For a first address, the default row is hidden and the box is checked, so the
            // address is saved as the default and cannot be unticked. The edit branch below does
            // the same for an address that is already the default.
            if (isAddressListEmpty()) {
                defaultRow.setVisibility(View.GONE);
                defaultCheckBox.setChecked(true);
            } else {
                defaultRow.setVisibility(View.VISIBLE);
                defaultCheckBox.setChecked(false);
            }
            nameEditText.requestFocus();
        } else {
            if (addressInfo.getIsDefault() == ShippingAddressInfo.IS_DEFAULT) {
                defaultRow.setVisibility(View.GONE);
                defaultCheckBox.setChecked(true);
            } else {
                defaultRow.setVisibility(View.VISIBLE);
                defaultCheckBox.setChecked(false);
            }
            // Attached only in edit mode, where originalPhone is set.
            phoneEditText.setOnFocusChangeListener(phoneFocusListener);
            fillForm(addressInfo);
            nameEditText.requestFocus();
        }
    }

    private void fillForm(ShippingAddressInfo info) {
        province = info.getProvinces();
        city = info.getCity();
        area = info.getArea();

        // Example: "13800001111" is shown as "138****1111"; see maskPhoneNumber.
        originalPhone = maskPhoneNumber(info.getPhoneNumber());
        nameEditText.setText(info.getShipName());
        phoneEditText.setText(originalPhone);
        areaEditText.setText(info.getShippingAddressArea());
        streetEditText.setText(info.getStreet());
    }

    private void createAddress(ShippingAddressInfo info) {
        showIndeterminateProgressDialog();
        addressManager.createNewShoppingAddress(info, new OnResultListener<ShippingAddressInfo>() {
            @Override
            public void onResult(int result, ShippingAddressInfo shippingAddressInfo) {
                dismissIndeterminateProgressDialog();
                if (result == 0) {
                    showToast(getString(R.string.personal_shipping_address_create_success));
                    // Only a successful create returns the new address; the list screen forwards
                    // it when it serves the order-filling screen.
                    if (isForResult) {
                        Intent intent = new Intent();
                        intent.putExtra(PersonalShippingAddressUI.SHIPPING_ADDRESS_INFO, shippingAddressInfo);
                        ShippingAddressDetailUI.this.setResult(RESULT_OK, intent);
                    }
                    finish();
                } else if (result == -990) {
                    showToast(getString(R.string.phone_num_error));
                } else {
                    showToast(getString(R.string.personal_shipping_address_create_failed));
                }
            }
        });
    }

    private void updateAddress(ShippingAddressInfo info) {
        showIndeterminateProgressDialog();
        addressManager.changeShippingAddress(ShippingAddressManager.OPE_TYPE_CHANGE, info, new OnResultListener<ShippingAddressInfo>() {
            @Override
            public void onResult(int result, ShippingAddressInfo shippingAddressInfo) {
                dismissIndeterminateProgressDialog();
                if (result == 0) {
                    showToast(getString(R.string.personal_shipping_address_change_success));
                    // Goes through finishWithResult, which sets RESULT_CANCELED if this screen was
                    // opened for a result.
                    finishWithResult();
                }else if (result == -990) {
                    showToast(getString(R.string.phone_num_error));
                } else {
                    showToast(getString(R.string.personal_shipping_address_change_failed));
                }
            }
        });
    }


    private void saveAddress() {
        String name = nameEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String province = this.province;
        String city = this.city;
        String area = this.area;
        String street = streetEditText.getText().toString().trim();

        int isDefault = defaultCheckBox.isChecked() ? ShippingAddressInfo.IS_DEFAULT : ShippingAddressInfo.NOT_DEFAULT;

        // Each validator shows its own toast and returns "" on failure, so only emptiness is
        // checked here. The name saved is the trimmed text with inner spaces kept: "Li Ming" is
        // checked as "LiMing" (6 chars) but stored as "Li Ming".
        if (TextUtils.isEmpty(validateName())) {
            return;
        }
        if (TextUtils.isEmpty(validatePhone())) {
            return;
        }
        // Checks the picked fields, not the area text, so the picker must have been used or the
        // form prefilled.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area)) {
            showToast(R.string.shipping_address_detail_area_hint);
            return;
        }
        if (TextUtils.isEmpty(street)) {
            showToast(getString(R.string.shipping_address_detail_save_error_street));

            return;
        }
        if (isCreating) {
            ShippingAddressInfo addressInfo = new ShippingAddressInfo();
            addressInfo.setIsDefault(isDefault);
            addressInfo.setShipName(name);
            addressInfo.setPhoneNumber(phone);
            addressInfo.setProvinces(province);
            addressInfo.setCity(city);
            addressInfo.setArea(area);
            addressInfo.setStreet(street);
            createAddress(addressInfo);
        } else {
            // the masked number was left untouched, keep the stored one
            if (phone.equals(originalPhone)) {
                phone = addressInfo.getPhoneNumber();
            }
            // The copy keeps the original object unchanged until the server answers, and the exit
            // check compares against that original.
            ShippingAddressInfo edited = copyAddressInfo(this.addressInfo);
            edited.setIsDefault(isDefault);
            edited.setShipName(name);
            edited.setPhoneNumber(phone);
            edited.setProvinces(province);
            edited.setCity(city);
            edited.setArea(area);
            edited.setStreet(street);
            updateAddress(edited);

        }
    }

    private void onExitRequested() {
        String name = nameEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String province = this.province;
        String city = this.city;
        String area = this.area;
        String street = streetEditText.getText().toString().trim();

        int isDefault = defaultCheckBox.isChecked() ? ShippingAddressInfo.IS_DEFAULT : ShippingAddressInfo.NOT_DEFAULT;

        // In create mode, an empty form closes without asking, except when the user has ticked the
        // visible default box. If the cache is empty, the form closes even then, because that box
        // was checked automatically.
        if (isCreating) {
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone) &&
                    TextUtils.isEmpty(province) && TextUtils.isEmpty(city) &&
                    TextUtils.isEmpty(area) && TextUtils.isEmpty(street)) {
                if (isAddressListEmpty()) {
                    finishWithResult();
                } else if (defaultCheckBox.isChecked()) {
                    showDiscardDialog();
                } else {
                    finishWithResult();
                }
            } else {
                showDiscardDialog();
            }
        } else {
            // In edit mode, the form is compared field by field with the starting values, the
            // phone in its masked form; any difference asks before discarding.
            if (addressInfo.getShipName().equals(name) &&
                    maskPhoneNumber(addressInfo.getPhoneNumber()).equals(phone) &&
                    addressInfo.getProvinces().equals(province) &&
                    addressInfo.getCity().equals(city) &&
                    addressInfo.getArea().equals(area) &&
                    addressInfo.getStreet().equals(street) &&
                    addressInfo.getIsDefault() == isDefault) {
                finishWithResult();
            } else {
                showDiscardDialog();
            }
        }
    }


    /**
     * Spaces are removed before the length check, so the allowed range of 2 to 10 characters
     * counts only non-space characters. Example: " A " trims to "A", length 1, which shows the
     * illegal-name toast and returns "".
     */
    private String validateName() {
        String text = nameEditText.getText().toString().trim();
        text = text.replace(" ", "");

        if (TextUtils.isEmpty(text)) {
            showToast(getString(R.string.activity_add_visiting_person_null_name_tip));
            text = "";
        } else if (text.length() < 2 || text.length() > 10) {
            showToast(getString(R.string.activity_add_visiting_person_illegal_name_tip));
            text = "";
        }

        return text;
    }


    /**
     * Only the length (at least 11, no upper limit) and a leading '1' are checked. An unchanged
     * mask such as "138****1111" passes, which lets an edit keep the stored number.
     */
    private String validatePhone() {
        String text = phoneEditText.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            showToast(R.string.activity_add_visiting_person_null_phone_tip);
            text = "";
        } else if (text.length() < 11 || text.charAt(0) != '1') {
            showToast(R.string.phone_num_error);
            text = "";
        }

        return text;
    }

    private void showDiscardDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_tip))
                .setMessage(getString(isCreating ? R.string.shipping_address_detail_give_up_create_message : R.string.shipping_address_detail_give_up_message))
                .setPositiveButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishWithResult();
                    }
                }).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    private boolean isAddressListEmpty() {
        return addressManager.getListFromCache().size() == 0;
    }

    /**
     * Deep-copies the address by writing it to a Parcel, rewinding to position 0 and reading it
     * back. The finally block recycles the Parcel even if reading throws.
     */
    private ShippingAddressInfo copyAddressInfo(ShippingAddressInfo info) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(info, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(ShippingAddressInfo.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    /**
     * RESULT_CANCELED is set only when this screen was opened for a result, so the list screen can
     * close too if it serves the order-filling screen.
     */
    private void finishWithResult() {
        if (isForResult) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String maskPhoneNumber(String phoneNumber) {
        // Only an exact 11-character number is masked, keeping the first 3 and last 4 characters:
        // "13800001111" becomes "138****1111". Other lengths are returned unchanged.
        return phoneNumber.length() == 11 ? phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11) : phoneNumber;
    }

    /*--------------------------
     * Event Callbacks
     *---------------------------
     */
    private HActionBar.OnActionBarClickListener actionBarListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int id) {
            switch (id) {
                // back button
                case HActionBar.FUNCTION_BACK:
                    onExitRequested();
                    break;
                // save button
                case HActionBar.FUNCTION_RIGHT_TEXT:
                    saveAddress();
                    break;
            }
            return false;
        }
    };

    private View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                String newPhone = phoneEditText.getText().toString().trim();
                // Focusing a field that still shows the mask clears it, so the user types the
                // whole number again. If the field is left empty, saving then fails the phone
                // check.
                if (originalPhone.equals(newPhone)) {
                    phoneEditText.setText("");
                    phoneEditText.setFocusable(true);
                }
            }
        }
    };
    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddressPickerDialog dialog = new AddressPickerDialog(getContext());
            dialog.setOnCompleteBtnClickListerer(new AddressPickerDialog.OnCompleteBtnClickListerer() {
                @Override
                public void onCompleteBtnClick(String province, String city, String area) {
                    // The displayed text joins the three parts with no separator; the parts are
                    // kept separately in the fields for saving.
                    String address = province + city + area;
                    ShippingAddressDetailUI.this.province = province;
                    ShippingAddressDetailUI.this.city = city;
                    ShippingAddressDetailUI.this.area = area;

                    areaEditText.setText(address);
                }
            });
            dialog.show();
        }
    };
}
