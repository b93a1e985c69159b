/*
 * Feeds numbered queue slots into the shared rows and booking flow of RegistrationShiftAdapter.
 * The time text ends with the slot number, formatted through a string resource.
 */
package cn.velmeria.health.ui.adapter;

import android.app.Activity;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.QueueShiftCaseList;

/**
 * The numbered slots of one session of a queue doctor: start time and number; state 0 is free.
 */
public class RegistrationQueueAdapter extends RegistrationShiftAdapter<QueueShiftCaseList> {

    public RegistrationQueueAdapter(Activity activity) {
        super(activity);
    }

    @Override
    String timeText(QueueShiftCaseList shift) {
        // Joins the date and start time with single spaces. The order value is substituted into
        // the item_registration_shift_order format string.
        return shift.getDate() + " " + shift.getStartDt() + " "
                + activity.getString(R.string.item_registration_shift_order, shift.getOrder());
    }

    @Override
    String clinicName(QueueShiftCaseList shift) {
        return shift.getClinicName();
    }

    @Override
    String fee(QueueShiftCaseList shift) {
        return shift.getPrice();
    }

    @Override
    boolean bookable(QueueShiftCaseList shift) {
        // Any state other than 0 shows the full state and disables the book button.
        return shift.getState() == 0;
    }

    @Override
    String shiftKey() {
        // Extra key under which book puts this slot.
        return "registration_on_line_queue_shift";
    }
}
