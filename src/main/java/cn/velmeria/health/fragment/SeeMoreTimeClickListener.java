package cn.velmeria.health.fragment;

import android.view.View;

import cn.velmeria.health.entity.registration.ShiftCaseList;

import java.util.List;

/**
 * "See more" on the time tab: adds the rows of the week not shown yet and hides the line.
 */
class SeeMoreTimeClickListener implements View.OnClickListener {

    private final AppointmentTimeFragment fragment;
    private final List<ShiftCaseList> list;

    SeeMoreTimeClickListener(AppointmentTimeFragment fragment, List<ShiftCaseList> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        fragment.addShiftItems(list.subList(ShiftCaseListCallback.FIRST_ROWS, list.size()));
        fragment.divider.setVisibility(View.GONE);
        fragment.seeMoreView.setVisibility(View.GONE);
    }
}
