/*
 * Fills RegistrationShiftAdapter's rows from walk-in shifts. It also holds sectionName, the
 * day-section label that the no-queue adapter uses too. The time text joins the shift date, its
 * weekday from DateUtils and the section label.
 */
package cn.velmeria.health.ui.adapter;

import android.app.Activity;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.util.DateUtils;

/**
 * The walk-in shifts of one day section of an offline doctor.
 */
public class RegistrationOfflineAdapter extends RegistrationShiftAdapter<ShiftCaseList> {

    public RegistrationOfflineAdapter(Activity activity) {
        super(activity);
    }

    @Override
    String timeText(ShiftCaseList shift) {
        // For example, section 2 gives the date, then its weekday, then the afternoon string,
        // separated by single spaces.
        return shift.getShiftDate() + " " + DateUtils.getWeeks(shift.getShiftDate()) + " "
                + sectionName(activity, shift.getDaySection());
    }

    @Override
    String clinicName(ShiftCaseList shift) {
        return shift.getClinicName();
    }

    @Override
    String fee(ShiftCaseList shift) {
        return shift.getRegFee();
    }

    @Override
    boolean bookable(ShiftCaseList shift) {
        // Bookable while the remaining total is above zero; zero or below disables the book
        // button.
        return shift.getRegTotal() > 0;
    }

    @Override
    String shiftKey() {
        // Extra key under which book puts this shift.
        return "registration_off_line_shift";
    }

    /** 1 morning, 2 afternoon, 3 night, else all day. */
    static String sectionName(Activity activity, int section) {
        // The no-queue adapter passes its scheduling value here, so its value 4 lands on the
        // default case.
        switch (section) {
            case 1:
                return activity.getString(R.string.appointment_doctor_detail_morning);
            case 2:
                return activity.getString(R.string.appointment_doctor_detail_afternoon);
            case 3:
                return activity.getString(R.string.appointment_doctor_detail_night);
            default:
                return activity.getString(R.string.appointment_doctor_detail_all_day);
        }
    }
}
