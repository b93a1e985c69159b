/*
 * Base fragment for the main tabs, holding a tab id set by the caller. Its default view is a
 * centred label of size 24 naming tab 1 or 2, which subclasses such as the search fragment replace
 * with their own view.
 */
package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.ui.TabMainUI;

public class TabFragment extends BaseFragment {
	
	private int tabId;
	
	public void setTabId(int tabId) {
		this.tabId = tabId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off page path statistics on the hosting base activity each time a tab is created.
		getBaseaActivity().setPagePathStatisticsEnable(false);
	}

	public int getTabId() {
		return tabId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView contentView = new TextView(getActivity());
		// Ids other than 1 and 2 leave the label empty.
		switch (getTabId()) {
		case 1:
			contentView.setText(getResources().getString(R.string.tab_search));
			break;

		case 2:
			contentView.setText(getResources().getString(R.string.tab_medicine_box));
			break;
		}
		contentView.setGravity(Gravity.CENTER);
		contentView.setTextSize(24);
		return contentView;
	}
	
	public TabMainUI getTabMainUI(){
		// Casts the host activity, so this works only when the tab lives in a TabMainUI; any other
		// host throws ClassCastException.
		return (TabMainUI) getActivity();
	}

}
