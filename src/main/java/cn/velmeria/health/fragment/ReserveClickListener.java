/*
 * Each shift row gets its own listener that holds that row's shift; a click opens AppointmentInfo
 * with the fragment's hospital, department and expert plus that shift.
 */
package cn.velmeria.health.fragment;

import android.view.View;

import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.ui.registration.AppointmentInfo;

/**
 * The reserve button of a shift row: opens the appointment form for that shift.
 */
class ReserveClickListener implements View.OnClickListener {

    private final AppointmentTimeFragment fragment;
    private final ShiftCaseList shiftCaseList;

    ReserveClickListener(AppointmentTimeFragment fragment, ShiftCaseList shiftCaseList) {
        this.fragment = fragment;
        this.shiftCaseList = shiftCaseList;
    }

    @Override
    public void onClick(View v) {
        // The fragment's three fields are read at click time, not when the listener is built, so
        // the form gets whatever they hold at the moment of the click.
        AppointmentInfo.startActivity(fragment.getActivity(), fragment.hospitalInfo, fragment.departmentInfo,
                fragment.expertInfo, shiftCaseList);
    }
}
