package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;

/** The depth report page shown when there is no network and no local report: the no-network tip. */
public class ReportNoNetworkFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tip = new TextView(getActivity());
		tip.setGravity(Gravity.CENTER);
		tip.setText(R.string.net_nonet_tip);
		return tip;
	}
}
