/*
 * Shows a hospital's departments in two lists and opens the doctor-selection screen once a
 * department without children is picked. Top-level departments go in the left list and the
 * children of the chosen one go in the right list. onCreate reads the HospitalInfo extra, fills
 * both lists from the department list cached under that hospital's id if there is one, and always
 * asks HospitalManager for fresh data. departmentResultListener writes the reply to the cache and
 * rebinds both adapters, or closes the screen when there is nothing to show. The inquiry view is
 * initialised in onCreate and released with unInit in onDestroy.
 */
package cn.velmeria.health.ui.home.registration;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.manager.cache.CacheManager;
import cn.velmeria.health.manager.registration.hospital.HospitalManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.SelectDepartmentAdapter;
import cn.velmeria.health.util.log.Logger;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.appointment.HosHomepageEntryView;
import cn.velmeria.health.view.appointment.RegistrationInquiryView;

import java.util.List;

/**
 * 挂号-选择科室
 * 
 */
public class SelectDepartmentUI extends BaseActivity {

	public static final String TAG = "SelectDepartmentUI";

	private HospitalInfo hospitalInfo;

	/**
	 * Prefix of the cache key, followed by the hospital id, so each hospital's departments are
	 * cached apart; for example, id "17" gives "key_register_department17".
	 */
	public static final String KEY_REGISTER_DEPARTMENT = "key_register_department";
	public static final String KEY_BACK_HOME = "key_back_home";
	/**
	 * Extra key for the InquiryFrom object; startSelectDoctor forwards it under the same string,
	 * which SelectDoctorUI also reads.
	 */
	public static final String INQUIRY_FROM = "inquiry_from";

	@FindViewById(R.id.select_department_left_listView)
	private ListView leftListView;
	@FindViewById(R.id.select_department_right_listView)
	private ListView rightListView;
	@FindViewById(R.id.activity_select_department_actionbar)
	private HActionBar actionBar;
	@FindViewById(R.id.select_department_HosHomepageEntryView)
	private HosHomepageEntryView hosHomepageEntryView;
	@FindViewById(R.id.select_department_RegistrationInquiryView)
	private RegistrationInquiryView inquiryView;
	private SelectDepartmentAdapter parentAdapter;
	private SelectDepartmentAdapter childAdapter;
	@FindViewById(R.id.data_container)
	private View dataContainer;
	@HApplication.Manager
	private HospitalManager hospitalManager;
	@HApplication.Manager
	private CacheManager cacheManager;

	private OnResultListener<List<DepartmentInfo>> departmentResultListener = new OnResultListener<List<DepartmentInfo>>() {

		@Override
		public void onResult(int resultCode, List<DepartmentInfo> departmentInfos) {
			handleDepartmentResult(resultCode, departmentInfos);
		}

		// Dismisses the progress dialog first, because the request is also sent without a dialog
		// on the cached path. A successful reply is written to the cache before its size is
		// checked, so an empty reply is cached too. A non-empty reply makes the first department
		// current and shows its children on the right. An empty reply or a failure closes the
		// screen only when no cached rows are on display; otherwise the cached lists stay.
		private void handleDepartmentResult(int resultCode, List<DepartmentInfo> departmentInfos) {
			dismissIndeterminateProgressDialog();
			if (resultCode == 0) {
				cacheManager.putList(KEY_REGISTER_DEPARTMENT + hospitalInfo.getId(), departmentInfos);

				if (departmentInfos.size() > 0) {
					DepartmentInfo departmentInfo = departmentInfos.get(0);
					parentAdapter.setData(departmentInfos);
					parentAdapter.setCurrentDepartmentInfo(departmentInfo);
					childAdapter.setData(departmentInfo.getChildNodes());
				} else if (parentAdapter.isEmpty()) {
					finish();
					showToast(R.string.no_data);
				}
			} else {
				if (parentAdapter.isEmpty()) {
					finish();
				}
				showToast(R.string.request_failed);
			}

			Logger.log(TAG, "医院科室信息请求结果：" + resultCode + ", departmentInfos = " + departmentInfos);
		}
	};

	/**
	 * A department with a null or empty child list goes straight to doctor selection. Otherwise
	 * only the right list is swapped for its children, and the left adapter's current department
	 * is left unchanged.
	 */
	private SelectDepartmentAdapter.OnDepartmentItemClickListener parentItemClickListener = new SelectDepartmentAdapter.OnDepartmentItemClickListener() {
		@Override
		public void onDepartmentItemClick(View view, DepartmentInfo departmentInfo, int position) {
			List<DepartmentInfo> childNodes = departmentInfo.getChildNodes();
			if (childNodes == null || childNodes.size() == 0) {
				// 跳转到选择医生页面
				startSelectDoctor(view, departmentInfo);
			} else {
				childAdapter.setData(childNodes);
			}
		}
	};

	private SelectDepartmentAdapter.OnDepartmentItemClickListener childItemClickListener = new SelectDepartmentAdapter.OnDepartmentItemClickListener() {
		@Override
		public void onDepartmentItemClick(View view, DepartmentInfo departmentInfo, int position) {
			// 跳转到选择医生页面
			startSelectDoctor(view, departmentInfo);
		}
	};

	/**
	 * 启动"选择科室"页面
	 * 
	 * @param context
	 *            应用上下文
	 * @param hospitalInfo
	 *            医院信息
	 */
	public static void starActivity(Context context, HospitalInfo hospitalInfo) {
		// The extra key "key_hospital_info" must match the one onCreate reads, or the screen
		// closes at once.
		Intent intent = new Intent(context, SelectDepartmentUI.class);
		intent.putExtra("key_hospital_info", hospitalInfo);
		context.startActivity(intent);
	}

	private InquiryFrom inquiryFrom;

	/**
	 * Keeps the InquiryFrom in a field so startSelectDoctor can pass it on. When no InquiryFrom
	 * extra was given, it falls back to one built from the registration label string and "2.1".
	 */
	private void initInquiryView() {
		hosHomepageEntryView.setHosName(hospitalInfo.getName());

		inquiryFrom = getIntent().getParcelableExtra(INQUIRY_FROM);
		if (inquiryFrom == null) {
			inquiryFrom = new InquiryFrom(getString(R.string.doctor_detail_registration), "2.1");
		}
		inquiryView.init(getHApplication(), inquiryFrom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_department);
		ViewInjecter.inject(this);

		hospitalInfo = getIntent().getParcelableExtra("key_hospital_info");
		// initInquiryView and initDepartmentList both dereference hospitalInfo, so the screen must
		// finish and return before they run.
		if (hospitalInfo == null) {
			finish();
			return;
		}

		Logger.log(TAG, "医院信息：" + hospitalInfo);

		initInquiryView();
		initDepartmentList();
		initListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	private void initDepartmentList() {
		parentAdapter = new SelectDepartmentAdapter(this, parentItemClickListener);
		childAdapter = new SelectDepartmentAdapter(this, childItemClickListener);
		leftListView.setAdapter(parentAdapter);
		rightListView.setAdapter(childAdapter);

		List<DepartmentInfo> departmentInfos = cacheManager
				.getList(KEY_REGISTER_DEPARTMENT + hospitalInfo.getId(), DepartmentInfo.class);
		// With cached rows, the lists are filled at once, and the container fades from alpha 0 to
		// 1 after a 600 ms delay. Fresh data is still requested, with no progress dialog. Without
		// cached rows, a progress dialog is shown instead.
		if (!departmentInfos.isEmpty()) {
			DepartmentInfo departmentInfo = departmentInfos.get(0);
			parentAdapter.setData(departmentInfos);
			parentAdapter.setCurrentDepartmentInfo(departmentInfo);
			childAdapter.setData(departmentInfo.getChildNodes());

			dataContainer.setAlpha(0f);
			ObjectAnimator animator = ObjectAnimator.ofFloat(dataContainer, "alpha", 0f, 1f);
			animator.setStartDelay(600);
			animator.start();

			hospitalManager.getDepartmentInfo(hospitalInfo.getId(), departmentResultListener);
		} else {
			showIndeterminateProgressDialog();
			hospitalManager.getDepartmentInfo(hospitalInfo.getId(), departmentResultListener);
		}
	}

	private void initListeners() {
		actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
			@Override
			public boolean onActionBarClickListener(int actionId) {
				// 8: 返回
				if (actionId == HActionBar.FUNCTION_BACK) {
					onBackPressed();
					return false;
				}
				return true;
			}
		});
		// Opens the hospital home page for this hospital's id, passing the constant 2 as given.
		hosHomepageEntryView.setOnClickListener(view -> HospitalHomePageUI.startActivity(getContext(), 2, hospitalInfo.getId()));
	}

	/**
	 * Passes the hospital, the chosen department and inquiryFrom under the keys SelectDoctorUI
	 * reads. The clicked row is the shared element of the transition, under the name "title".
	 */
	private void startSelectDoctor(View view, DepartmentInfo departmentInfo) {
		Logger.log(TAG, "医院科室选择结果："+ departmentInfo);

		Intent intent = new Intent(this, SelectDoctorUI.class);
		intent.putExtra("key_hospital_info", hospitalInfo);
		intent.putExtra("key_department_info", departmentInfo);
		intent.putExtra(INQUIRY_FROM,inquiryFrom);
		ContextCompat.startActivity(this, intent,
				ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "title").toBundle());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inquiryView.unInit();
	}
}
