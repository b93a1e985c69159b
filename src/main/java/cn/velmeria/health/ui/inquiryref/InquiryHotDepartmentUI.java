/*
 * Shows doctors for one department in a pull-to-refresh list, with two drop-down panels that
 * filter by department and sort order. onCreate reads the department id from the Intent. It loads
 * the rule info, which holds the department and sort options, marks the matching option and starts
 * the first refresh. Both panels share one rule ListView and a mask view that slide and fade
 * together. collapseChoice and expandChoice allow only one animation at a time, and their end
 * callbacks chain a collapse into the next expand. Each refresh requests the list with the current
 * deptId and sortId.
 */
package cn.velmeria.health.ui.inquiryref;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.doctor.GZDoctor;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.inquiryref.GetHotDepartmentDoctorListRequester;
import cn.velmeria.health.manager.inquiryref.GetHotDepartmentRuleInfoRequester;
import cn.velmeria.health.manager.inquiryref.model.HotDepartmentRuleInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.HotDeptChoiceRuleAdapter;
import cn.velmeria.health.ui.adapter.HotDeptDoctorListAdapter;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.inquiryref.view.HotDeptChoiceView;
import cn.velmeria.health.util.AddTaskJsonUtils;
import cn.velmeria.health.util.SimpleAnimatorListener;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class InquiryHotDepartmentUI extends BaseActivity {
	/**
	 * Intent extra keys; startActivity writes them and initArguments reads them back.
	 */
	private static final String EXTRA_DEPT_ID = "key_dept_id";
	private static final String EXTRA_INQUIRY_FROM = "inquiry_from";

	@FindViewById(R.id.hot_dept_choice_dept)
	private HotDeptChoiceView deptChoiceView;
	@FindViewById(R.id.hot_dept_choice_sort_type)
	private HotDeptChoiceView sortChoiceView;
	@FindViewById(R.id.hot_dept_list_mask_view)
	private View maskView;
	@FindViewById(R.id.hot_dept_ruler_list)
	private ListView ruleList;
	@FindViewById(R.id.hot_dept_list_no_data)
	private TextView noDataView;
	@FindViewById(R.id.hot_dept_list_net_error)
	private TextView netErrorView;

	@FindViewById(R.id.hot_dept_list_view)
	private PullRefreshView pullRefreshView;

	private HotDeptChoiceRuleAdapter ruleAdapter;

	private HotDeptDoctorListAdapter doctorAdapter;

	/**
	 * Both animators are set together and cleared together when the set ends; a non-null
	 * listTranslationAnimator means an animation is running, and collapseChoice and expandChoice
	 * then return at once.
	 */
	private ObjectAnimator listTranslationAnimator; // 规则列表动画
	private ObjectAnimator maskAlphaAnimator; // 遮罩层动画

	private HotDepartmentRuleInfo ruleInfo;

	/**
	 * Zero counts as "no department" in initArguments; sortId is never read from the Intent, so
	 * the first request always uses sort id 0.
	 */
	private int deptId = 0;
	private int sortId = 0;
	/**
	 * Both flags change only when an animation ends, so during a slide they still hold the state
	 * from before it.
	 */
	private boolean sortExpanded = false; // 展开了排序方式选择
	private boolean deptExpanded = false; // 展开了科室选择

	private InquiryFrom inquiryFrom;

	private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
		@Override
		public void onPullDownRefresh(PullRefreshView view) {
			// Waits 500 ms after the pull before requesting the doctor list.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadDoctorList();
				}
			}, 500);
		}
	};

	private HotDeptChoiceRuleAdapter.OnItemClickListener ruleItemClickListener = new HotDeptChoiceRuleAdapter.OnItemClickListener() {
		@Override
		public void onClick(HotDepartmentRuleInfo.ItemInfo info, @HotDeptChoiceRuleAdapter.TypeMode int mode) {
			// Mode 1 updates the department choice and mode 2 the sort choice; the panel for that
			// mode is then collapsed.
			switch (mode) {
			case 1:
				deptId = info.getId();
				deptChoiceView.setTitle(info.getName());
				deptChoiceView.setCheckState(false);
				break;
			case 2:
				sortId = info.getId();
				sortChoiceView.setTitle(info.getName());
				sortChoiceView.setCheckState(false);
				break;
			}
			// The refresh starts only after the collapse ends, once deptId or sortId holds the new
			// value.
			collapseChoice(mode, new AnimationEndCallback() {
				@Override
				public void onFinished() {
					pullRefreshView.startPullRefresh();
				}
			});
		}
	};

	private HotDeptDoctorListAdapter.OnDoctorClickListener doctorClickListener = new HotDeptDoctorListAdapter.OnDoctorClickListener() {
		@Override
		public void onClick(GZDoctor doctor, InquiryFrom inquiryFrom) {
			GZDoctorDetailUI.startActivity(getContext(), doctor.getDocId(), AddTaskJsonUtils.getHomeVideoJson(),
					inquiryFrom);
		}
	};

	/**
	 * 科室选择View状态改变监听
	 */
	private HotDeptChoiceView.OnViewStateChangeListener deptStateListener = new HotDeptChoiceView.OnViewStateChangeListener() {
		@Override
		public void onChanged(HotDeptChoiceView.ChoiceStateEnum cse) {
			// COLLAPSE hides the department panel; any other state opens it and unchecks the sort
			// header.
			if (cse == HotDeptChoiceView.ChoiceStateEnum.COLLAPSE) {
				collapseChoice(1, null);
				deptChoiceView.setCheckState(false);
			} else {
				deptChoiceView.setCheckState(true);
				sortChoiceView.setCheckState(false);
				// Both panels use the same ruleList, so the sort items are swapped for department
				// items only after the sort panel has slid out of view.
				if (sortExpanded) {
					collapseChoice(2, new AnimationEndCallback() {
						@Override
						public void onFinished() {
							ruleAdapter
									.changeItems(1, deptId, ruleInfo.getDeptInfos());
							expandChoice(1, null);
						}
					});
				} else {
					ruleAdapter.changeItems(1, deptId, ruleInfo.getDeptInfos());
					expandChoice(1, null);
				}
			}
		}
	};

	/**
	 * 排序方式选择View状态改变监听
	 */
	private HotDeptChoiceView.OnViewStateChangeListener sortStateListener = new HotDeptChoiceView.OnViewStateChangeListener() {
		@Override
		public void onChanged(HotDeptChoiceView.ChoiceStateEnum cse) {
			if (cse == HotDeptChoiceView.ChoiceStateEnum.COLLAPSE) {
				collapseChoice(2, null);
				sortChoiceView.setCheckState(false);
			} else {
				sortChoiceView.setCheckState(true);
				deptChoiceView.setCheckState(false);
				// Mirrors the department listener: an open department panel is collapsed before
				// the sort items are loaded and expanded.
				if (deptExpanded) {
					collapseChoice(1, new AnimationEndCallback() {
						@Override
						public void onFinished() {
							ruleAdapter
									.changeItems(2, sortId, ruleInfo.getSortRules());
							expandChoice(2, null);
						}
					});
				} else {
					ruleAdapter.changeItems(2, sortId, ruleInfo.getSortRules());
					expandChoice(2, null);
				}
			}
		}
	};

	private View.OnClickListener maskClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// One tap closes one panel, and the department panel is checked first.
			if (deptExpanded) {
				collapseChoice(1, null);
				deptChoiceView.setCheckState(false);
			} else {
				if (sortExpanded) {
					collapseChoice(2, null);
					sortChoiceView.setCheckState(false);
				}
			}
		}
	};

	/**
	 * A deptId of 0 makes the new activity finish in onCreate without loading anything.
	 */
	public static void startActivity(Context context, int deptId, InquiryFrom inquiryFrom) {
		Intent intent = new Intent(context, InquiryHotDepartmentUI.class);
		intent.putExtra(EXTRA_DEPT_ID, deptId);
		intent.putExtra(EXTRA_INQUIRY_FROM, inquiryFrom);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_hot_dept_list_ui);

		// Views must be injected first, because initArguments and bindListeners use them.
		ViewInjecter.inject(this);

		if (initArguments()) {
			bindListeners();

			loadRuleInfo();
		} else {
			finish();
		}
	}

	private boolean initArguments() {
		// With no department extra the default is 0, so initArguments returns false and onCreate
		// finishes.
		deptId = getIntent().getIntExtra(EXTRA_DEPT_ID, 0);
		if (deptId == 0) {
			return false;
		}
		inquiryFrom = getIntent().getParcelableExtra(EXTRA_INQUIRY_FROM);

		ruleAdapter = new HotDeptChoiceRuleAdapter(getContext());
		ruleList.setAdapter(ruleAdapter);

		doctorAdapter = new HotDeptDoctorListAdapter(getContext());
		doctorAdapter.setInquiryFrom(inquiryFrom);
		pullRefreshView.setAdapter(doctorAdapter);

		// Load-more is turned off, so each refresh replaces the whole list.
		pullRefreshView.setLoadMoreEnable(false);

		return true;
	}

	private void bindListeners() {
		pullRefreshView.setOnPullRefreshListener(pullRefreshListener);
		ruleAdapter.setOnItemClickListener(ruleItemClickListener);
		doctorAdapter.setOnDoctorClickListener(doctorClickListener);
		deptChoiceView.setOnViewStateChangeListener(deptStateListener);
		sortChoiceView.setOnViewStateChangeListener(sortStateListener);
		maskView.setOnClickListener(maskClickListener);
	}

	private void loadRuleInfo() {
		showIndeterminateProgressDialog();
		new GetHotDepartmentRuleInfoRequester(new OnResultListener() {
			@Override
			public void onResult(int error, Object result) {
				// The result is cast before error is checked, but it is only used when error is 0.
				HotDepartmentRuleInfo ruleInfo = (HotDepartmentRuleInfo) result;
				dismissIndeterminateProgressDialog();
				if (error == 0) {
					InquiryHotDepartmentUI.this.ruleInfo = ruleInfo;
					// The list is trimmed before restoreSelection, so the starting department must
					// be among the first 12 options. For example, an id at index 12 is dropped,
					// and the screen shows a network-error toast and closes.
					trimDeptInfos(InquiryHotDepartmentUI.this.ruleInfo);

					restoreSelection(deptId, sortId);
				} else {
					showToast(R.string.net_error);
					finish();
				}
			}
		}).execute();
	}

	/**
	 * 删除超出的科室选择项
	 */
	private void trimDeptInfos(@NonNull HotDepartmentRuleInfo info) {
		List<HotDepartmentRuleInfo.ItemInfo> list = info.getDeptInfos();
		if (list == null) {
			return;
		}
		List<HotDepartmentRuleInfo.ItemInfo> rList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			// Keeps indices 0 to 11: a list of 20 options becomes 12, and a list of 5 stays 5.
			if (i < 12) {
				rList.add(list.get(i));
			}
		}
		info.setDeptInfos(rList);
	}

	private void restoreSelection(int deptId, int sortId) {
		HotDepartmentRuleInfo.ItemInfo deptInfo = null;
		// Looks for the department id from the Intent among the trimmed options; if none matches,
		// the screen cannot show a title and finishes.
		for (HotDepartmentRuleInfo.ItemInfo info : ruleInfo.getDeptInfos()) {
			if (deptId == info.getId()) {
				deptInfo = info;
				break;
			}
		}
		if (deptInfo == null) {
			showToast(R.string.net_error);
			finish();
		} else {
			deptChoiceView.setTitle(deptInfo.getName());
			deptChoiceView.setViewState(HotDeptChoiceView.ChoiceStateEnum.COLLAPSE);

			// sortId is 0 here. If no sort rule has id 0, the sort header keeps its layout title
			// and state, but the refresh still runs.
			for (HotDepartmentRuleInfo.ItemInfo info : ruleInfo.getSortRules()) {
				if (sortId == info.getId()) {
					sortChoiceView.setTitle(info.getName());
					sortChoiceView.setViewState(HotDeptChoiceView.ChoiceStateEnum.COLLAPSE);
					break;
				}
			}

			pullRefreshView.startPullRefresh();
		}
	}

	/**
	 * 获取医生列表
	 */
	private void loadDoctorList() {
		new GetHotDepartmentDoctorListRequester(deptId, sortId, new OnResultListener() {
			@Override
			public void onResult(int error, Object result) {
				List<GZDoctor> list = (List<GZDoctor>) result;
				if (error == 0) {
					netErrorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					doctorAdapter.changeItems(list);
				} else {
					doctorAdapter.changeItems(new ArrayList<GZDoctor>());
					// On any error the list is emptied. Code -102 shows the no-data text, and
					// every other error shows the network-error text.
					if (error == -102) {
						noDataView.setVisibility(View.VISIBLE);
						netErrorView.setVisibility(View.GONE);
					} else {
						netErrorView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
					}

				}
				// Runs in every branch, so the pull indicator always stops after a response.
				pullRefreshView.stopPullRefresh();
			}
		}).execute();
	}

	/**
	 * 收起选择项
	 * 
	 * @param choice
	 *            1 为科室选择，2 为排序方式选择
	 */
	private void collapseChoice(@HotDeptChoiceRuleAdapter.TypeMode final int choice, @Nullable AnimationEndCallback callback) {
		// If an animation is already running, nothing happens: the panel state stays as it was and
		// the callback is never called.
		if (listTranslationAnimator != null) {
			return;
		}
		AnimatorSet pairAnimatorSet = new AnimatorSet();
		// Slides the rule list up by its own height. For example, a 400 px list moves from 0 to
		// -400, out of view, while the mask fades from 1 to 0.
		listTranslationAnimator = ObjectAnimator.ofFloat(ruleList, "translationY", 0, -ruleList.getHeight());
		maskAlphaAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0);
		pairAnimatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				switch (choice) {
				case 1:
					deptChoiceView.setViewState(HotDeptChoiceView.ChoiceStateEnum.COLLAPSE);
					deptExpanded = false;
					break;
				case 2:
					sortChoiceView.setViewState(HotDeptChoiceView.ChoiceStateEnum.COLLAPSE);
					sortExpanded = false;
					break;
				}
				// The mask is hidden after the fade so that it stops catching taps meant for the
				// doctor list.
				maskView.setVisibility(View.GONE);

				// The animators are cleared before the callback runs. A callback may call
				// expandChoice, which would return early if they were still set.
				listTranslationAnimator = null;
				maskAlphaAnimator = null;

				if (callback != null) {
					callback.onFinished();
				}
			}
		});
		pairAnimatorSet.playTogether(listTranslationAnimator, maskAlphaAnimator);
		pairAnimatorSet.setDuration(300);
		pairAnimatorSet.start();
	}

	/**
	 * 展开选择项
	 * 
	 * @param choice
	 *            1 为科室选择，2 为排序方式选择
	 */
	private void expandChoice(@HotDeptChoiceRuleAdapter.TypeMode final int choice, @Nullable AnimationEndCallback callback) {
		if (listTranslationAnimator != null) {
			return;
		}
		// The mask must be visible before its fade-in starts, or the alpha change would not show.
		maskView.setVisibility(View.VISIBLE);
		AnimatorSet pairAnimatorSet = new AnimatorSet();
		// Reverses the collapse: the list moves from -height back to 0 while the mask fades in.
		listTranslationAnimator = ObjectAnimator.ofFloat(ruleList, "translationY", -ruleList.getHeight(), 0);
		maskAlphaAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0, 1f);
		pairAnimatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				switch (choice) {
				case 1:
					deptChoiceView.setViewState(HotDeptChoiceView.ChoiceStateEnum.EXPAND);
					deptExpanded = true;
					break;
				case 2:
					sortChoiceView.setViewState(HotDeptChoiceView.ChoiceStateEnum.EXPAND);
					sortExpanded = true;
					break;
				}

				// Cleared before the callback for the same reason as in collapseChoice.
				listTranslationAnimator = null;
				maskAlphaAnimator = null;
				if (callback != null) {
					callback.onFinished();
				}
			}
		});
		pairAnimatorSet.playTogether(listTranslationAnimator, maskAlphaAnimator);
		pairAnimatorSet.setDuration(300);
		pairAnimatorSet.start();
	}

	/**
	 * Called at the end of a collapse or expand animation; used to chain a second animation or
	 * start a refresh.
	 */
	interface AnimationEndCallback {
		void onFinished();
	}
}
