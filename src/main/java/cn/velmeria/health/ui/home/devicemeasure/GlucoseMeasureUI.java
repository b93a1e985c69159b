/*
 * Drives a USB measuring meter through LaYaUsbDeviceSdk. onCreate registers a USB-detach receiver,
 * adds a driver listener and connects; onDestroy undoes all three. Device state changes update a
 * single status line. When a measurement finishes, the reading is routed by its data type to one
 * of four dialogs, each of which converts the raw value before showing it. Confirming a dialog
 * submits the converted value, the dialog's selection and a record type through LaYaMeasureManager
 * while a progress dialog shows, and success opens the result history screen. Setup errors and any
 * USB detach show a toast or simply close the screen.
 */
package cn.velmeria.health.ui.home.devicemeasure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.measure.LaYaMeasureManager;
import cn.velmeria.health.manager.measure.model.LayaInfoAnnotation;
import cn.velmeria.health.manager.measure.model.LayaMeasureResultInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.devicemeasure.laya.LaYaMeasureResultHistoryListUI;
import cn.velmeria.health.ui.home.devicemeasure.laya.view.LaYaSaveCholesterolDialog;
import cn.velmeria.health.ui.home.devicemeasure.laya.view.LaYaSelectDiningStateDialog;
import cn.velmeria.health.ui.home.devicemeasure.laya.view.LaYaSelectGenderDialog;
import cn.velmeria.health.ui.home.devicemeasure.laya.view.LayaMeasureResultDialog;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.mobile.layasdk.usblib.LaYaUsbDeviceSdk;
import cn.velmeria.mobile.layasdk.usblib.OnUsbDriverStateChangeListener;
import cn.velmeria.mobile.layasdk.usblib.annotations.DeviceStateEnum;
import cn.velmeria.mobile.layasdk.usblib.annotations.ErrorEnum;
import cn.velmeria.mobile.layasdk.usblib.model.DataInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 类: GlucoseMeasureUI <br>
 * 描述: 雅测血糖仪测量界面<br>
 */
public class GlucoseMeasureUI extends BaseActivity {

    /**
     * Filled by ViewInjecter.inject in onCreate, which runs before the SDK is connected, so the
     * status callbacks find the view set.
     */
    @FindViewById(R.id.text_view)
    private TextView measureStatusView;

    @HApplication.Manager
    private PesUserManager pesUserManager;
    @HApplication.Manager
    private LaYaMeasureManager measureManager;

    /**
     * Obtained in initUsbSdk. onDestroy removes the listener from it and disconnects it, so it
     * must be non-null by the time the activity is destroyed.
     */
    private LaYaUsbDeviceSdk usbDeviceSdk;

    /**
     * No extras are needed, because all readings come from the connected device.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GlucoseMeasureUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glucose_measure);
        ViewInjecter.inject(this);

        // Registered before connecting, so a detach during setup also closes the screen; it is
        // unregistered in onDestroy.
        registerReceiver(usbDetachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));

        initUsbSdk();

        // A user who still needs to log in is sent to login, but the meter stays connected. Every
        // dialog skips submission while login is still needed.
        if (pesUserManager.isNeedLogin()) {
            ActivitySwitcher.triggerLogin(this, -1);
        }
    }

    /**
     * The listener is added before connect, so state changes raised by the connection are
     * delivered.
     */
    private void initUsbSdk() {
        usbDeviceSdk = LaYaUsbDeviceSdk.getInstance();
        usbDeviceSdk.addOnUsbDriverStateChangeListener(usbDriverListener);
        usbDeviceSdk.connect();
    }

    private BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any USB detach closes the screen, because the device carried by the intent is not
            // examined.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                finish();
            }
        }
    };

    private OnUsbDriverStateChangeListener usbDriverListener = new OnUsbDriverStateChangeListener() {
        @Override
        public void onDeviceStateChanged(@NonNull DeviceStateEnum dse, @Nullable DataInfo dataInfo) {
            switch (dse) {
                case DEVICE_PAPER_OVERDUE:
                    measureStatusView.setText(R.string.paper_overdue);
                    break;
                case DEVICE_WAITING_FOR_DROP_IN:
                    // The drop-in prompt only shows when the SDK passes data along with this
                    // state.
                    if (dataInfo != null) {
                        measureStatusView.setText(R.string.please_blood);
                    }
                    break;
                // Both states share the same waiting text.
                case DEVICE_CONNECTED:
                case DEVICE_PAPER_OUT:
                    measureStatusView.setText(R.string.waiting_paper);
                    break;
                case DEVICE_PAPER_MEASURING:
                    measureStatusView.setText(R.string.measureing);
                    break;
                case DEVICE_MEASURE_FINISHED:
                    // Only a finish that carries data dispatches a dialog; a null data info leaves
                    // the status text unchanged.
                    if (dataInfo != null) {
                        measureStatusView.setText(R.string.measure_finish);
                        dispatchMeasureData(dataInfo);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(@NonNull ErrorEnum ee) {
            // NO_DEVICE gets its own message and the five setup failures share the not-supported
            // message. Any other error is ignored, and the screen stays open.
            switch (ee) {
                case NO_DEVICE:
                    showToastAndFinish(R.string.usb_no_device);
                    break;
                case INIT_FAIL:
                case CONNECT_FAIL:
                case NO_PERMISSION:
                case DEVICE_NOT_SUPPORTED:
                case NOT_SUPPORT_CHIP:
                    showToastAndFinish(R.string.devicenotsupport);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Data type 1 opens the glucose dialog, 2 cholesterol, 3 the glucose-unit dialog and 4 uric
     * acid. Any other type is dropped without feedback.
     */
    private void dispatchMeasureData(@NonNull DataInfo data) {
        switch (data.getDataType()) {
            case 1: {
                showGlucoseDialog(data.getData());
            }
            break;
            case 2: {
                showCholesterolDialog(data.getData());
            }
            break;
            case 3: {
                showGlucoseUnitDialog(data.getData());
            }
            break;
            case 4: {
                showUricAcidDialog(data.getData());
            }
            break;
            default:
                break;
        }
    }

    private void showGlucoseDialog(float data) {
        // Divides by 18 and rounds to two decimals through a US-locale format, so the text always
        // uses a dot and Float.valueOf can parse it; a comma-decimal default locale would produce
        // text that fails to parse. For example, 99 gives 5.5, formatted "5.50", parsed to 5.5f.
        float value = Float.valueOf(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(data / 18f));
        final LaYaSelectDiningStateDialog dialog = new LaYaSelectDiningStateDialog(getActivity(), value);
        dialog.setOnDialogClickListener(new LayaMeasureResultDialog.OnDialogClickListener() {
            @Override
            public void onSelected(int selectedValue) {
                // While login is still needed nothing is submitted, and the dialog stays open.
                if (!pesUserManager.isNeedLogin()) {
                    submitMeasureResult(dialog, value, selectedValue, LayaInfoAnnotation.RECORD_TYPE_BLOOD_SUGAR);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示血糖单位转换对话框
     */
    private void showGlucoseUnitDialog(float data) {
        // Divides by 88.545 and keeps two digits through CommonUtils; for example, 177.09 gives
        // 2.00. The dialog also receives the digit count 2 and the blood glucose unit label.
        float gluUnitProperty = Float.valueOf(CommonUtils.getDoubleWithDigit(2, data / 88.545d));
        final LaYaSelectGenderDialog dialog = new LaYaSelectGenderDialog(GlucoseMeasureUI.this, gluUnitProperty, 2, R.string.unit_bloodglucose);
        dialog.setOnDialogClickListener(new LayaMeasureResultDialog.OnDialogClickListener() {
            @Override
            public void onSelected(int selectedValue) {
                if (!pesUserManager.isNeedLogin()) {
                    submitMeasureResult(dialog, gluUnitProperty, selectedValue, LayaInfoAnnotation.RECORD_TYPE_TRIGLYCERIDE);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示尿酸转换对话框
     */
    private void showUricAcidDialog(float data) {
        // 尿酸数值单位公式: 1 umol/L = 0.1681 mg/dl
        float uricAcidProperty = Float.valueOf(CommonUtils.getDoubleWithDigit(0, data / 0.1681d));
        // The value above is rounded by CommonUtils to 0 digits; for example, 5.0 / 0.1681 is
        // about 29.74 before rounding. Unlike the glucose-unit dialog, this constructor gets no
        // digit count or unit label.
        final LaYaSelectGenderDialog dialog = new LaYaSelectGenderDialog(GlucoseMeasureUI.this, uricAcidProperty);
        dialog.setOnDialogClickListener(new LayaMeasureResultDialog.OnDialogClickListener() {
            @Override
            public void onSelected(int selectedValue) {
                if (!pesUserManager.isNeedLogin()) {
                    submitMeasureResult(dialog, uricAcidProperty, selectedValue, LayaInfoAnnotation.RECORD_TYPE_URIC_ACID);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示固醇转换对话框
     */
    private void showCholesterolDialog(float data) {
        // Uses the same US-locale two-decimal rounding as the glucose dialog, dividing by 38.67;
        // for example, 193.35 gives 5.00.
        float cholesterolProperty = Float.valueOf(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(data / 38.67));
        final LaYaSaveCholesterolDialog dialog = new LaYaSaveCholesterolDialog(GlucoseMeasureUI.this, cholesterolProperty, 2);
        dialog.setOnDialogClickListener(new LaYaSaveCholesterolDialog.OnSaveCholesterolClickListener() {
            @Override
            protected void onEnsure() {
                if (!pesUserManager.isNeedLogin()) {
                    // This dialog offers no selection, so extraValue is sent as 0.
                    submitMeasureResult(dialog, cholesterolProperty, 0, LayaInfoAnnotation.RECORD_TYPE_CHOLESTEROL);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * All four dialogs use this method. On code 0 it opens the history screen with the returned
     * info and then closes the dialog; on failure the dialog stays open with a toast, so the user
     * can submit again. The result is cast to LayaMeasureResultInfo, so the manager must deliver
     * that type or null.
     */
    private void submitMeasureResult(final DialogInterface dialog, float measureValue, int extraValue, @LayaInfoAnnotation.LaYaRecordType int recordType) {
        showIndeterminateProgressDialog();
        measureManager.submitMeasureData(measureValue, extraValue, recordType, new OnResultListener() {
            @Override
            public void onResult(int resultCode, Object result) {
                handleSubmitResult(resultCode, (LayaMeasureResultInfo) result);
            }

            public void handleSubmitResult(int resultCode, LayaMeasureResultInfo layaMeasureResultInfo) {
                // The progress dialog is dismissed first on both paths, so it never outlives the
                // request.
                dismissIndeterminateProgressDialog();
                if (resultCode == 0) {
                    LaYaMeasureResultHistoryListUI.startActivity(getContext(), layaMeasureResultInfo, false);
                    dialog.dismiss();
                } else {
                    showToast(R.string.laya_measure_data_submit_failed);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Removes the listener, disconnects and unregisters the receiver before super.onDestroy,
        // mirroring the three setup steps in onCreate.
        usbDeviceSdk.removeOnUsbDriverStateChangeListener(usbDriverListener);
        usbDeviceSdk.disconnect();
        unregisterReceiver(usbDetachReceiver);
        super.onDestroy();
    }

    /**
     * Used for the SDK errors after which measuring cannot go on.
     */
    private void showToastAndFinish(int resId) {
        showToast(resId);
        finish();
    }

}
