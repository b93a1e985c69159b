/*
 * Displays a hospital's home page. It reads the hospital id from the intent, fetches the detail
 * through HospitalManager, then fills the base-info view, the module grid and three fixed tabs.
 * Tab clicks swap the HTML shown in the WebView. The container stays invisible until the detail
 * arrives, and a missing id or failed load finishes the activity. A module click either launches
 * another screen, some behind a login check, or for a closed module sends an open request and
 * bumps the module's local expected count.
 */
package cn.velmeria.health.ui.home.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.manager.registration.hospital.HospitalManager;
import cn.velmeria.health.manager.registration.hospital.model.HospitalDetailInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.HospitalHomeModuleAdapter;
import cn.velmeria.health.ui.adapter.HospitalHomeTabAdapter;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.ui.home.clinicpay.ClinicPayOnlineHomeUI;
import cn.velmeria.health.ui.home.registration.view.HospitalHomeBaseInfoView;
import cn.velmeria.health.ui.home.report.ReportHistoryActivity;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述:医院首页
 */

public class HospitalHomePageUI extends BaseActivity {

	/**
	 * The three tab names below are both the labels passed to the tab adapter and the case keys in
	 * tabClickListener. Editing one text changes which content that tab shows.
	 */
	private static final String EXTRA_HOSPITAL_ID = "extra_key_hospital_id";
	private static final String INTRO_TAB_NAME = "医院简介";
	private static final String SPECIAL_DEPT_TAB_NAME = "特色科室";
	private static final String REGISTRATION_RULE_TAB_NAME = "挂号规则";

	@FindViewById(R.id.activity_hospital_home_action_bar)
	private HActionBar actionBar;
	@FindViewById(R.id.activity_hospital_home_container)
	private ScrollView container;
	@FindViewById(R.id.activity_hospital_home_base_info_view)
	private HospitalHomeBaseInfoView baseInfoView;
	@FindViewById(R.id.activity_hospital_home_module_view)
	private ScrollGridView moduleView;
	@FindViewById(R.id.activity_hospital_home_tab)
	private RecyclerView tabRecyclerView;
	@FindViewById(R.id.simple_web_view)
	private WebView webView;

	@HApplication.Manager
	private HospitalManager hospitalManager;
	private HospitalHomeTabAdapter tabAdapter;
	private HospitalHomeModuleAdapter moduleAdapter;

	private String hospitalId;
	private HospitalDetailInfo hospitalDetail;
	private static final String EXTRA_SHOULD_CLOSE = "extra_key_should_close";
	/**
	 * Read with default 2 when the extra is absent. It is passed only to getExpertDetail for
	 * module 1.
	 */
	private int shouldClose;

	public static void startActivity(Context context, int shouldClose, String hospitalId) {
		Intent intent = new Intent(context, HospitalHomePageUI.class);
		intent.putExtra(EXTRA_HOSPITAL_ID, hospitalId);
		intent.putExtra(EXTRA_SHOULD_CLOSE, shouldClose);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_home_page);
		ViewInjecter.inject(this);
		// initViews has already called finish when it returns false, so listeners are not bound
		// and nothing is loaded.
		if (!initViews()) return;
		bindListeners();
		loadHospitalInfo();
	}

	private boolean initViews() {
		// Kept invisible until showHospitalDetail runs, so the empty layout is never shown before
		// data arrives.
		container.setVisibility(View.INVISIBLE);
		hospitalId = getIntent().getStringExtra(EXTRA_HOSPITAL_ID);
		shouldClose = getIntent().getIntExtra(EXTRA_SHOULD_CLOSE, 2);
		if (TextUtils.isEmpty(hospitalId)) {
			finish();
			return false;
		}

		tabAdapter = new HospitalHomeTabAdapter(getContext());
		// Three columns, equal to the number of tabs that initTabs adds.
		tabAdapter.setColumn(3);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		tabRecyclerView.setLayoutManager(linearLayoutManager);
		tabRecyclerView.setAdapter(tabAdapter);

		moduleAdapter = new HospitalHomeModuleAdapter(getContext());
		moduleView.setAdapter(moduleAdapter);

		initTabs();

		webView.getSettings().setDefaultTextEncodingName("UTF -8");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
				// After each page load, the WebView is measured with UNSPECIFIED specs in both
				// directions, so it computes its size from its content inside the ScrollView.
				int height = View.MeasureSpec.makeMeasureSpec(
						0,
						View.MeasureSpec.UNSPECIFIED);
				int width = View.MeasureSpec.makeMeasureSpec(
						0,
						View.MeasureSpec.UNSPECIFIED);
				HospitalHomePageUI.this.webView.measure(width, height);
			}
		});

		return true;
	}

	private void initTabs() {
		List<HospitalHomeTabAdapter.TabInfo> tabList = new ArrayList<>();
		HospitalHomeTabAdapter.TabInfo introTab = new HospitalHomeTabAdapter.TabInfo(INTRO_TAB_NAME,
				R.color.common_green_normal);
		HospitalHomeTabAdapter.TabInfo specialDeptTab = new HospitalHomeTabAdapter.TabInfo(SPECIAL_DEPT_TAB_NAME,
				R.color.common_green_normal);
		HospitalHomeTabAdapter.TabInfo registrationRuleTab = new HospitalHomeTabAdapter.TabInfo(REGISTRATION_RULE_TAB_NAME,
				R.color.common_green_normal);
		tabList.add(introTab);
		tabList.add(specialDeptTab);
		tabList.add(registrationRuleTab);
		tabAdapter.setTabList(tabList);
	}

	private void bindListeners() {
		actionBar.setOnActionBarClickListener(actionBarListener);
		tabAdapter.setOnTabClickListener(tabClickListener);
		moduleAdapter.setOnHospitalModuleClickListener(moduleClickListener);
	}

	private void loadHospitalInfo() {
		// The dialog is dismissed in handleHospitalInfo on both success and failure.
		showIndeterminateProgressDialog();
		hospitalManager.getHospitalInfo(hospitalId, new OnResultListener() {
			@Override
			public void onResult(int resultCode, Object result) {
				handleHospitalInfo(resultCode, (HospitalDetailInfo) result);
			}

			public void handleHospitalInfo(int resultCode, HospitalDetailInfo result) {
				dismissIndeterminateProgressDialog();
				if (resultCode == 0) {
					hospitalDetail = result;
					showHospitalDetail();
				} else {
					showToast(R.string.health_market_get_data_failed);
					// On failure the page closes, because the container would otherwise stay
					// hidden with no data.
					finish();
				}
			}
		});
	}

	/**
	 * Sends an open request for a module. On result 0, the matching module in the adapter list
	 * gets expectedNum plus one (7 becomes 8) and expected set to 1, and the list is resubmitted.
	 * Result -102 shows the same toast but leaves the counts alone. Any other result shows a
	 * network error.
	 */
	private void openModule(HospitalDetailInfo.HosModuleInfo moduleInfo) {
		showIndeterminateProgressDialog();
		hospitalManager.openHospitalModule(hospitalDetail.getHospitalId(), moduleInfo.getModuleId(),
				new OnResultListener() {
					@Override
					public void onResult(int resultCode, Object result) {
						handleModuleOpened(resultCode, (JSONObject) result);
					}

					public void handleModuleOpened(int resultCode, JSONObject result) {
						dismissIndeterminateProgressDialog();
						if (resultCode == 0) {
							List<HospitalDetailInfo.HosModuleInfo> moduleInfoList = moduleAdapter.getItems();
							for (HospitalDetailInfo.HosModuleInfo info : moduleInfoList) {
								if (info.getModuleId() == moduleInfo.getModuleId()) {
									info.setExpectedNum(info.getExpectedNum() + 1);
									info.setExpected(1);
									break;
								}
							}
							moduleAdapter.changeItems(moduleInfoList);
							showToast(R.string.hospital_home_module_open_request);
						} else if (resultCode == -102) {
							showToast(R.string.hospital_home_module_open_request);
						} else {
							showToast(R.string.net_error);
						}
					}
				});
	}

	private void showHospitalDetail() {
		container.setVisibility(View.VISIBLE);
		baseInfoView.showHospitalBaseInfo(hospitalDetail);
		// Selects the first tab to match the profile HTML loaded on the next line.
		tabAdapter.setLastPosition(0);
		showProfileHtml(hospitalDetail.getHospitalProfile());
		moduleAdapter.changeItems(hospitalDetail.getModuleInfoList());
	}

	private void showProfileHtml(String profileHtml) {
		// Loaded with a null encoding argument, with the charset given in the MIME type instead.
		webView.loadData(profileHtml, "text/html; charset=UTF-8", null);
	}

	// 点击事件监听/////////////////////////////////////////////////////////////////////////////////////////

	private HospitalHomeTabAdapter.OnTabClickListener tabClickListener = new HospitalHomeTabAdapter.OnTabClickListener() {
		@Override
		public void onTabClick(HospitalHomeTabAdapter.TabInfo tabInfo, int position) {
			// Matching is done on the tab's name string. Any unmatched name falls back to the
			// hospital profile.
			switch (tabInfo.getName()) {
				case INTRO_TAB_NAME:
					showProfileHtml(hospitalDetail.getHospitalProfile());
					break;
				case SPECIAL_DEPT_TAB_NAME:
					showProfileHtml(hospitalDetail.getSpecialDepartment());
					break;
				case REGISTRATION_RULE_TAB_NAME:
					showProfileHtml(hospitalDetail.getRegistrationRule());
					break;
				default:
					showProfileHtml(hospitalDetail.getHospitalProfile());
					break;
			}
		}
	};
	private HospitalHomeModuleAdapter.OnHospitalModuleClickListener moduleClickListener = new HospitalHomeModuleAdapter.OnHospitalModuleClickListener() {
		@Override
		public void onOpenClick(HospitalDetailInfo.HosModuleInfo moduleInfo) {
			// Ids 1 to 4 are routed and any other id does nothing. Ids 2 and 3 require login,
			// otherwise triggerLogin is called with -1. Id 4 opens the module's own URL in
			// BrowserUI.
			switch (moduleInfo.getModuleId()) {
				case 1:
					getManager(HomeDataManager.class).getExpertDetail(getContext(),
							hospitalDetail.getHospitalId(), "", "", 1, shouldClose);
					break;
				case 2:
					if (!getManager(PesUserManager.class).isNeedLogin()) {
						InquiryFrom inquiryFrom = new InquiryFrom(getContext()
								.getString(R.string.inquiry_from_hospital_home_search_report), "1.11");
						ReportHistoryActivity.startActivity(getContext(), inquiryFrom);
					} else {
						ActivitySwitcher.triggerLogin(getContext(), -1);
					}
					break;
				case 3:
					if (!getManager(PesUserManager.class).isNeedLogin()) {
						ClinicPayOnlineHomeUI.startActivity(getContext(), hospitalDetail.getHospitalId());
					} else {
						ActivitySwitcher.triggerLogin(getContext(), -1);
					}
					break;
				case 4:
					BrowserUI.startActivity(getContext(), moduleInfo.getUrl(), getString(R.string.hospital_home_module_birth_subscribe));
					break;
			}
		}

		@Override
		public void onCloseClick(HospitalDetailInfo.HosModuleInfo moduleInfo) {
			// Clicking a closed module requests that it be opened, rather than navigating
			// anywhere.
			openModule(moduleInfo);
		}
	};

	private HActionBar.OnActionBarClickListener actionBarListener = new HActionBar.OnActionBarClickListener() {
		@Override
		public boolean onActionBarClickListener(int viewId) {
			// For the back button, onBackPressed runs and false is returned. For every other id,
			// true is returned.
			switch (viewId) {
				case HActionBar.FUNCTION_BACK:
					onBackPressed();
					return false;
			}
			return true;
		}
	};
}
