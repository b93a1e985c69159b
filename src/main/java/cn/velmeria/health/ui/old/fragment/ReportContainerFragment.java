package cn.velmeria.health.ui.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.fragment.ReportContenerFragment;

/**
 * The depth report's content page (ReportContenerFragment) whose action bar buttons are handed to
 * the screen: the back button (function 8) as the left button, any other as the right (menu)
 * button.
 */
public class ReportContainerFragment extends ReportContenerFragment {

	/** The clicks of the report page's action bar. */
	public interface OnReportContentClickListener {
		void onRightBtnClick();

		void onLeftBtnClick();
	}

	private OnReportContentClickListener contentClickListener;

	public void setOnReportContentClickListener(OnReportContentClickListener listener) {
		this.contentClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		HActionBar actionBar = (HActionBar) rootView.findViewById(R.id.fragment_reportcontener_actionbar);
		actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
			@Override
			public boolean onActionBarClickListener(int function) {
				if (contentClickListener == null) {
					return false;
				}
				if (function == HActionBar.FUNCTION_BACK) {
					contentClickListener.onLeftBtnClick();
				} else {
					contentClickListener.onRightBtnClick();
				}
				return true;
			}
		});
		return rootView;
	}
}
