/*
 * Hosts one detailed report page at a time inside a frame, picking the page by number and by the
 * report date set through setInsertDt. changeFragment detaches the page on show and looks for a
 * page the fragment manager already holds under a tag made of the number and the date. It either
 * reattaches that page or builds a new one through createFragment, and the action bar title then
 * follows the number. setInsertDt and onCreateView must run before changeFragment, since the tag,
 * the new page's date and the title view come from them.
 */
package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.HActionBar;

/**
 * @Description 体检报告view，Fragment管理类 此类用于管理体检报告详细view，以及切换过程
 * 
 */
public class ReportContenerFragment extends BaseFragment {
	private final String TAG = "ReportContenerFragment";
	private HActionBar actionBar;
	private BaseFragment currentFragment;
	/**
	 * Titles indexed by page number; changeFragment reads them only for numbers above 0.
	 */
	String[] menuItems;
	private String insertDt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuItems = getResources().getStringArray(R.array.slidingmenu_menu_items);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reportcontener, null);
		actionBar = (HActionBar) rootView.findViewById(R.id.fragment_reportcontener_actionbar);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setInsertDt(String dt) {
		// Used to build tags and passed to each newly created page; changing it makes later
		// lookups miss pages cached under the old date.
		insertDt = dt;
	}

	/**
	 * @Description 切换显示frame
	 * @param pageNum
	 *            要显示的frame编号
	 */
	public void changeFragment(int pageNum) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// 切换之前，把当前frame隐藏掉
		if (currentFragment != null) {
			transaction.detach(currentFragment);
		}

		// 从缓存获取要切换的frame，没有的话就创建一个
		BaseFragment switchOverFragment = (BaseFragment) getFragmentManager().findFragmentByTag(pageNum + insertDt);
		if (switchOverFragment == null) {
			switchOverFragment = createFragment(pageNum);
			switchOverFragment.setInsertDt(insertDt);
			if (switchOverFragment != null) {
				transaction.add(R.id.fragment_reportcontener_frame, switchOverFragment, pageNum + insertDt);
			}
		} else {
			transaction.attach(switchOverFragment);
		}
		// Remembered so the next switch can detach it.
		currentFragment = switchOverFragment;
		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved, though the change may then be lost on restore.
		transaction.commitAllowingStateLoss();

		String title = getString(R.string.depth_report_synthesize);
		// Numbers 0, -1 and -2 share the summary title; any other number indexes menuItems, e.g. 5
		// shows menuItems[5].
		if (pageNum > 0) {
			title = menuItems[pageNum];
		}
		actionBar.setTitleText(title);
	}

	/**
	 * @Description 创建对应frame根据传入编号
	 * @param frameNum
	 *            frame编号
	 * @return 对应编号的frame
	 */
	private BaseFragment createFragment(int frameNum) {
		BaseFragment fragment = null;
		switch (frameNum) {
		case -2:
			fragment = new ReportNoNetworkFragment();
			break;
		case -1:
			fragment = new NoReportDataFragment();
			break;
		case 0:
			fragment = new GeneralReportFragment();
			break;
		case 1:
			fragment = new BloodPressureFragment();
			break;
		case 2:
			fragment = new HeightFragment();
			break;
		case 3:
			fragment = new WeightFragment();
			break;
		case 4:
			fragment = new HeartRateFragment();
			break;
		case 5:
			fragment = new BloodGlucoseFragment();
			break;
		case 6:
			fragment = new FMRateFragment();
			break;
		case 7:
			fragment = new BasicMetabolismFragment();
			break;
		case 8:
			fragment = new WaterFragment();
			break;
		case 9:
			fragment = new VisceralFatFragment();
			break;
		case 10:
			fragment = new BMIFragment();
			break;
		case 11:
			fragment = new StepCountFragment();
			break;
		case 12:
			fragment = new SleepFragment();
			break;
		case 13:
			fragment = new TempratureFragment();
			break;
		case 16:
			fragment = new BoneFragment();
			break;
		case 17:
			fragment = new ProteinFragment();
			break;
		default:
			// Numbers without a case, such as 14, 15 or 18, end here, so changeFragment throws
			// instead of adding a page.
			throw new IllegalArgumentException("createFragmentById\u3000不存在的编号：" + frameNum);
		}
		return fragment;
	}
}
