package cn.velmeria.health.fragment;

import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

/**
 * Shows the week of shifts the time tab asked for: the first rows at once and a "see more" line for
 * the rest, or the no-time line when the week has none. A failed request shows the network toast.
 */
class ShiftCaseListCallback implements OnResultListener<List<ShiftCaseList>> {

    /** Rows shown before "see more". */
    static final int FIRST_ROWS = 3;

    private final AppointmentTimeFragment fragment;

    ShiftCaseListCallback(AppointmentTimeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int code, List<ShiftCaseList> list) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.getBaseActivity().dismissIndeterminateProgressDialog();
        if (code != 0) {
            fragment.getBaseActivity().showToast(R.string.net_error);
            return;
        }
        if (list.isEmpty()) {
            fragment.noTimeView.setVisibility(View.VISIBLE);
            fragment.divider.setVisibility(View.GONE);
            fragment.seeMoreView.setVisibility(View.GONE);
            return;
        }
        fragment.noTimeView.setVisibility(View.GONE);
        if (list.size() > FIRST_ROWS) {
            fragment.addShiftItems(list.subList(0, FIRST_ROWS));
            fragment.divider.setVisibility(View.VISIBLE);
            fragment.seeMoreView.setVisibility(View.VISIBLE);
            fragment.seeMoreView.setOnClickListener(new SeeMoreTimeClickListener(fragment, list));
        } else {
            fragment.addShiftItems(list);
            fragment.divider.setVisibility(View.GONE);
            fragment.seeMoreView.setVisibility(View.GONE);
        }
    }
}
