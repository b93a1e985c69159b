/*
 * Dialog with two wheels for picking a province and then one of its cities. onCreate binds the
 * views and asks HospitalManager for the province list asynchronously. A successful load fills the
 * province wheel and seeds the city wheel with the first province's cities; a failed load shows a
 * toast and closes the dialog. Scrolling the province wheel empties the city wheel, and stopping
 * on a province refills it with that province's cities. Finish passes both selected texts to the
 * completion listener, and show() slides the buttons in and fades in the backdrop.
 */
package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.registration.ProCity;
import cn.velmeria.health.manager.registration.hospital.HospitalManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.WheelView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院地址选择dialog
 */
public class HospitalCityPickerDialog extends Dialog {

    @FindViewById(R.id.layout_hospital_city_picker_view)
    private View pickerView;
    @FindViewById(R.id.layout_hospital_city_picker_button_ll)
    private LinearLayout buttonLayout;
    @FindViewById(R.id.layout_hospital_city_picker_cancle_tv)
    private TextView cancelText;
    @FindViewById(R.id.layout_hospital_city_picker_finish_tv)
    private TextView finishText;
    @FindViewById(R.id.layout_hospital_city_picker_ll)
    private LinearLayout contentLayout;
    @FindViewById(R.id.layout_hospital_city_picker_province)
    private WheelView provinceWheel;
    @FindViewById(R.id.layout_hospital_city_picker_city)
    private WheelView cityWheel;

    /**
     * Province entries from HospitalManager, each carrying its own city list. Wheel positions
     * index into this list.
     */
    private List<ProCity> proCities;

    /**
     * The lists for both wheels are created as ArrayList in loadProCity, which the ArrayList casts
     * passed to WheelView rely on. They are then cleared and refilled in place rather than
     * replaced.
     */
    private List<String> provinceNames;

    private List<String> cityNames;

    /**
     * Called without a null check when finish is tapped after data has loaded, so it must be set
     * before the dialog can be completed.
     */
    private OnCompleteBtnClickListener completeListener;

    /**
     * Stays false until the province request succeeds, so tapping finish before then just closes
     * the dialog instead of reading empty wheels.
     */
    private boolean hasData = false;  //数据加载成功


    private HospitalManager hospitalManager = null;

    public interface OnCompleteBtnClickListener {
        void onCompleteBtnClick(String province, String city);
    }

    public HospitalCityPickerDialog(Context context) {
        // Uses the Translucent style so that pickerView can serve as a dimmed backdrop over the
        // screen behind.
        super(context, R.style.Translucent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hospital_city_picker);
        // initViews must run first, because view injection sets the fields that the load callback
        // uses to show the content and fill the wheels.
        this.initViews();
        this.loadProCity();
    }

    @Override
    public void show() {
        super.show();
        // The button bar slides up from 180dp below its resting place to 0 over 300 ms. At the
        // same time the backdrop fades from alpha 0 to 0.8.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(buttonLayout, "translationY", BaseActivity.dipToPx(180), 0);
        transAnim.setDuration(300);
        transAnim.setInterpolator(new LinearInterpolator());
        transAnim.start();

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pickerView, "alpha", new float[]{0, 0.8f});
        alphaAnim.setDuration(300);
        alphaAnim.start();
    }

    private void initViews() {
        ViewInjecter.inject(this);

        // Tapping the dimmed backdrop dismisses the dialog the same way cancel does.
        pickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasData) {
                    String province = provinceWheel.getSelectedText();
                    String city = cityWheel.getSelectedText();
                    completeListener.onCompleteBtnClick(province, city);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        provinceWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                updateCityWheel();
            }

            @Override
            public void selecting(int id, String text) {
                // While the province wheel is still moving, the city wheel is emptied so it never
                // shows cities of a province that is no longer selected.
                cityNames.clear();
                cityWheel.resetData((ArrayList<String>) cityNames);
            }
        });
    }

    /**
     * 获取省市数据
     */
    private void loadProCity() {
        provinceNames = new ArrayList<>();
        cityNames = new ArrayList<>();
        proCities = new ArrayList<>();
        hospitalManager = HApplication.getInstance().getManager(HospitalManager.class);
        hospitalManager.getProCity(new OnResultListener<List<ProCity>>() {

            @Override
            public void onResult(int flag, List<ProCity> proCityList) {
                // Flag 0 means success. Any other flag shows the no-network toast and closes the
                // dialog.
                if (flag == 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    hasData = true;
                    // Replaces the empty placeholder list created above with the returned list.
                    proCities = proCityList;
                    fillPickerData();
                } else {
                    Toast.makeText(getContext(), R.string.find_item_get_no_net, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
    }

    private void fillPickerData() {
        provinceNames.clear();
        cityNames.clear();
        for (ProCity city : proCities) {
            provinceNames.add(city.getName());
        }
        // The city wheel starts with the cities of province 0, which matches setDefault(0) on the
        // province wheel.
        cityNames.addAll(proCities.get(0).getCitys());
        resetWheelData();
    }

    private void resetWheelData() {
        provinceWheel.resetData((ArrayList<String>) provinceNames);
        provinceWheel.setDefault(0);
        cityWheel.resetData((ArrayList<String>) cityNames);
        cityWheel.setDefault(1);
    }

    private void updateCityWheel() {
        int selected = provinceWheel.getSelected();
        // -1 means the province wheel has no selection, so the city wheel is left empty as
        // selecting cleared it.
        if (selected == -1) {
            return;
        }
        cityNames.clear();
        cityNames.addAll(proCities.get(provinceWheel.getSelected()).getCitys());
        cityWheel.setData((ArrayList<String>) cityNames);
        cityWheel.setDefault(1);
    }

    public void setOnCompleteBtnClickListener(OnCompleteBtnClickListener completeListener) {
        this.completeListener = completeListener;
    }
}
