/*
 * After the layout is set, ViewInjecter binds the views to the @FindViewById fields. The backdrop
 * and Cancel then dismiss, and Finish reports the wheel's selection before dismissing. Hospital
 * data may arrive before or after onCreate. The created flag decides whether setHospitalData fills
 * the wheel at once or leaves that to onCreate.
 */
package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.WheelView;
import cn.velmeria.health.manager.clinicpay.model.ClinicHospitalInfo;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the clinic pay hospitals on a wheel; Finish hands the chosen hospital to the
 * listener given with the data.
 */
public class ClinicHospitalPickerDialog extends Dialog {

    public interface OnFinishClick {
        void onFinish(String selectedHospitalName, ClinicHospitalInfo.SimpleHospitalInfo simpleHospitalInfo);
    }

    @FindViewById(R.id.layout_clinic_hospital_picker_view)
    private View pickerView;
    @FindViewById(R.id.layout_clinic_hospital_picker_cancel)
    private TextView cancelText;
    @FindViewById(R.id.layout_clinic_hospital_picker_finish)
    private TextView finishText;
    @FindViewById(R.id.layout_clinic_hospital_picker_wheel)
    private WheelView hospitalWheel;

    private List<ClinicHospitalInfo.SimpleHospitalInfo> hospitals = new ArrayList<>();
    private OnFinishClick finishClick;
    /**
     * True once the views are injected; before that hospitalWheel is unset and fillWheel has to
     * wait.
     */
    private boolean created = false;

    public ClinicHospitalPickerDialog(Context context) {
        super(context, R.style.Translucent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clinic_hospital_picker);
        // Runs after setContentView and before any of the view fields below are used.
        ViewInjecter.inject(this);
        created = true;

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
                // The index is checked against the list before use, since it can fall outside it
                // (for example with no hospitals). Finish dismisses the dialog either way.
                int selected = hospitalWheel.getSelected();
                if (finishClick != null && selected >= 0 && selected < hospitals.size()) {
                    ClinicHospitalInfo.SimpleHospitalInfo hospital = hospitals.get(selected);
                    finishClick.onFinish(hospital.getHospitalName(), hospital);
                }
                dismiss();
            }
        });
        fillWheel();
    }

    /** The hospitals to show (the first one preselected) and who hears the choice. */
    public void setHospitalData(List<ClinicHospitalInfo.SimpleHospitalInfo> hospitalList, OnFinishClick finishClick) {
        // A null list becomes an empty one; a non-null list is kept, not copied, so later changes
        // the caller makes are seen at Finish.
        this.hospitals = hospitalList == null ? new ArrayList<ClinicHospitalInfo.SimpleHospitalInfo>() : hospitalList;
        this.finishClick = finishClick;
        // Before onCreate the wheel isn't bound yet, and onCreate fills it from the stored list.
        if (created) {
            fillWheel();
        }
    }

    private void fillWheel() {
        ArrayList<String> names = new ArrayList<>();
        for (ClinicHospitalInfo.SimpleHospitalInfo hospital : hospitals) {
            names.add(hospital.getHospitalName());
        }
        hospitalWheel.resetData(names);
        // Every fill resets the choice to the first hospital, so new data drops the earlier
        // selection.
        hospitalWheel.setDefault(0);
    }
}
