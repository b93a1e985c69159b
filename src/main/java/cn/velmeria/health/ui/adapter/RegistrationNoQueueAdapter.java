/*
 * Supplies no-queue shift fields to the shared row layout and booking flow of
 * RegistrationShiftAdapter. It reuses the offline adapter's section names in its time text.
 */
package cn.velmeria.health.ui.adapter;

import android.app.Activity;

import cn.velmeria.health.entity.registration.NoQueueShiftCaseList;

/**
 * The shifts of one session of a no-queue doctor, with the places left.
 */
public class RegistrationNoQueueAdapter extends RegistrationShiftAdapter<NoQueueShiftCaseList> {

    public RegistrationNoQueueAdapter(Activity activity) {
        super(activity);
    }

    @Override
    String timeText(NoQueueShiftCaseList shift) {
        // Scheduling 4 falls to the all-day name in sectionName and gets no start time. Scheduling
        // 1, for example, gives the date, the morning string and getBeginDt.
        return shift.getDate() + " " + RegistrationOfflineAdapter.sectionName(activity, shift.getScheduling())
                + (shift.getScheduling() == 4 ? "" : " " + shift.getBeginDt());
    }

    @Override
    String clinicName(NoQueueShiftCaseList shift) {
        return shift.getClinicName();
    }

    @Override
    String fee(NoQueueShiftCaseList shift) {
        return shift.getPrice();
    }

    @Override
    boolean bookable(NoQueueShiftCaseList shift) {
        // At least one place must be left; a total of zero or below shows the full state.
        return shift.getRegTotal() > 0;
    }

    @Override
    String shiftKey() {
        // Extra key under which book puts this shift for the fill-order screen.
        return "registration_on_line_no_queue_shift";
    }
}
