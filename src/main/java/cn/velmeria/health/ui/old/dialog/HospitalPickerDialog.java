/*
 * A wheel of hospital names built from a list that setHospitalData supplies together with the
 * finish callback. Data may come before or after show(): before onCreate the wheel field is still
 * null, so the list is only stored and onCreate fills the wheel; afterwards the wheel is refilled
 * at once. On Finish the wheel's selected index picks the hospital from that same list, because
 * the names were added in list order.
 */
package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.WheelView;
import cn.velmeria.health.entity.CheckRecordHospital;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the hospitals whose reports can be searched on a wheel; Finish hands the chosen
 * hospital and its name to the listener given with the data.
 */
public class HospitalPickerDialog extends Dialog {

    public interface OnFinishClick {
        void onFinish(String text, CheckRecordHospital hospital);
    }

    @FindViewById(R.id.layout_common_picker_view)
    private View pickerView;
    @FindViewById(R.id.layout_common_picker_cancel)
    private TextView cancelText;
    @FindViewById(R.id.layout_common_picker_finish)
    private TextView finishText;
    @FindViewById(R.id.layout_common_picker_wheel)
    private WheelView wheelView;

    /**
     * Starts empty so fillWheel works when onCreate runs before any data was set.
     */
    private List<CheckRecordHospital> hospitals = new ArrayList<>();
    private OnFinishClick finishClick;

    public HospitalPickerDialog(Context context) {
        super(context, R.style.Translucent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_picker);
        ViewInjecter.inject(this);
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
                int selected = wheelView.getSelected();
                // An index outside the list, for example -1 or any index while the list is empty,
                // sends nothing to the callback, but the dialog still closes.
                if (finishClick != null && selected >= 0 && selected < hospitals.size()) {
                    finishClick.onFinish(wheelView.getSelectedText(), hospitals.get(selected));
                }
                dismiss();
            }
        });
        fillWheel();
    }

    public void setHospitalData(List<CheckRecordHospital> hospitalList, OnFinishClick finishClick) {
        // A null list becomes an empty one; a non-null list is held as given, so later changes to
        // it by the caller change which hospital Finish can hand over.
        this.hospitals = hospitalList == null ? new ArrayList<CheckRecordHospital>() : hospitalList;
        this.finishClick = finishClick;
        if (wheelView != null) {
            fillWheel();
        }
    }

    private void fillWheel() {
        ArrayList<String> names = new ArrayList<>();
        for (CheckRecordHospital hospital : hospitals) {
            names.add(hospital.getName());
        }
        wheelView.resetData(names);
        wheelView.setDefault(0);
    }
}
