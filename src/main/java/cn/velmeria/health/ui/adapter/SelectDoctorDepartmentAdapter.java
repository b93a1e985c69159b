/*
 * Builds department rows through newView and bindView, pairing every department with the single
 * hospital name kept on the adapter.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.doctor.DoctorDepartmentInfo;

/**
 * The departments of one hospital to pick from: each row shows the hospital and the department.
 */
public class SelectDoctorDepartmentAdapter extends BaseListAdapter<DoctorDepartmentInfo> {

    /**
     * Starts empty, so rows bound before setHospitalName show a blank hospital line.
     */
    private String hospitalName = "";

    public SelectDoctorDepartmentAdapter(Context context) {
        super(context);
    }

    /**
     * Does not redraw the list; rows show the new name only when they are bound again.
     */
    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, DoctorDepartmentInfo item, ViewGroup parent) {
        return inflater.inflate(R.layout.item_select_doctor_department, parent, false);
    }

    @Override
    public void bindView(View view, int position, DoctorDepartmentInfo item) {
        ((TextView) view.findViewById(R.id.item_select_department_hospital)).setText(hospitalName);
        ((TextView) view.findViewById(R.id.item_select_department_name)).setText(item.getDepartmentName());
    }
}
