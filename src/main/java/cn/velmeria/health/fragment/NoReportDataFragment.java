package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;

/** The depth report page shown when there is no report yet: the no-result tip. */
public class NoReportDataFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tip = new TextView(getActivity());
		tip.setGravity(Gravity.CENTER);
		tip.setText(R.string.net_no_result_tip);
		return tip;
	}
}
