/*
 * Shows the account's VIP status and, for non-VIP accounts, a list of privilege rows built from
 * the VIP info that arrives through OnQueryVIPInfoChange. onCreate loads the stored experience
 * report and starts the VIP query. Each callback clears the row container and the parallel view
 * lists, then calls addPrivilegeItem once per row with a running position. A floating title moves
 * between two containers as scrolling passes the header's bottom edge. A reload receiver is
 * registered in onCreate and unregistered in onDestroy, and onPause clears the per-user new-tip
 * flag.
 */
package cn.velmeria.health.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.TopAdsorbentScrollView;
import cn.velmeria.health.customView.TopAdsorbentScrollView.OnScrollListener;
import cn.velmeria.health.entity.PrivilegeItem;
import cn.velmeria.health.entity.UserExperienceReportInfo;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.UserVIPManager;
import cn.velmeria.health.manager.UserVIPManager.OnQueryVIPInfoCallback;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.ui.mine.SettingPersonalInfoUI;
import cn.velmeria.health.preference.HealthPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AccountInformationUI extends BaseActivity implements View.OnClickListener, OnScrollListener, OnQueryVIPInfoCallback {

 	private final String TAG = AccountInformationUI.class.getSimpleName();

	public final static int USER_CHOICE_SET_NOSET = 0;
	public final static int USER_CHOICE_SET_MAIL = 1;
	public final static int USER_CHOICE_SET_MAIL_BOX = 2;

	public final static String USER_ACTION_TYPE_GET = "1";
	public final static String USER_ACTION_TYPE_SET_USER_RELEVANT_AUTHORITY = "2";
	public final static String USER_ACTION_TYPE_SET_USER_MAIL_ISMAIL = "3";
	public final static String USER_ACTION_TYPE_SET_USER_MAIL_MAILBOX = "4";

	// 专家团问诊
	public final static int USER_VIP_TYPE_ADVQUESTION = 1;
	// 追加问诊
	public final static int USER_VIP_TYPE_QUESTIONADD = 2;
   //健康管家
	public final static int USER_VIP_TYPE_HEALTH_CARE = 3;
   //体检报告
	public final static int USER_VIP_TYPE_PHYSICAL_REPORT = 4;

	// 未授权
	public final static int USER_IS_AUTHORIZE_NOAUTHORIZE = 0;
	// 授权
	public final static int USER_IS_AUTHORIZE_SUREAUTHORIZE = 1;

	private RelativeLayout personalInfoLayout;
	private RelativeLayout becomeVipLayout;
	private TextView floatingTitle;
	private TopAdsorbentScrollView scrollView;
	private LinearLayout floatContainer;
	private LinearLayout normalContainer;
	private RelativeLayout headerLayout;
	/**
	 * The header's bottom edge relative to its parent, read in onWindowFocusChanged; it stays 0
	 * until the window first gains focus.
	 */
	private int headerBottom;
	private LayoutInflater inflater;
	private LinearLayout privilegeContainer;
	private TextView statusText;
	private TextView expireDateText;
	private TextView renewText;
	
	/**
	 * Replaced by each non-null VIP result; addPrivilegeItem reads its counts.
	 */
	UserVIPInfo vipInfo;
	/**
	 * Loaded in onCreate for the current user. The HEALTH_CARE row reads its authorize flag, and
	 * the PHYSICAL_REPORT row reads its contact fields.
	 */
	private UserExperienceReportInfo reportInfo;
	// 记录控件
	ArrayList<TextView> titleViews;
	/**
	 * These lists and titleViews are parallel and indexed by row position. Each addPrivilegeItem
	 * call appends one view to each list, and the callback clears them together with the
	 * container, so index n refers to the n-th row built.
	 */
	ArrayList<ImageView> iconViews;
	ArrayList<LinearLayout> itemLayouts;
	ArrayList<TextView> statusViews;
	ArrayList<ImageView> statusIcons;
	/**
	 * These row fields are overwritten by every addPrivilegeItem call and so refer to the row
	 * inflated last.
	 */
	private LinearLayout itemLayout;
	private TextView tipText;
	private ImageView tipIcon;
	private RelativeLayout privilegeItemLayout;
	/**
	 * Read per user from preferences in onCreate, default false; it decides the tip icon for the
	 * two question rows.
	 */
	boolean showNewTip;
	int userId;
	/**
	 * Set in OnQueryVIPInfoChange before any row is added, because every row formats it with
	 * dateFormat.
	 */
	private Date endDate;
	private SimpleDateFormat dateFormat;
	TextView privilegeTime;

	private ImageView privilegeStatusIcon;
	private TextView privilegeStatus;
	private TextView privilegeDesc;
	private ImageView privilegeIcon;

	
	/**
	 * Creates the lists and default info objects at construction, so they exist before onCreate
	 * and before any callback.
	 */
	public AccountInformationUI() {
		vipInfo=new UserVIPInfo();
		reportInfo = new UserExperienceReportInfo();
		titleViews = new ArrayList<TextView>();
		iconViews = new ArrayList<ImageView>();
		itemLayouts = new ArrayList<LinearLayout>();
		statusViews = new ArrayList<TextView>();
		statusIcons = new ArrayList<ImageView>();
	}
	
	/**
	 * Bound to this activity. It is registered in onCreate and unregistered in onDestroy, and the
	 * two calls must stay paired.
	 */
	private BroadcastReceiver reloadReceiver = new VipInfoReloadReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_information);
		personalInfoLayout = (RelativeLayout) findViewById(R.id.accountInformation_layout);
		becomeVipLayout = (RelativeLayout) findViewById(R.id.becomeVip_layout);
		floatingTitle = (TextView) findViewById(R.id.accountInformation_vipDetail_textView);
		scrollView = (TopAdsorbentScrollView) findViewById(R.id.accountInformationScroll_scrollView);
		floatContainer = (LinearLayout) findViewById(R.id.accountInformationFloat_layout);
		normalContainer = (LinearLayout) findViewById(R.id.accountInformationContainer_layout);
		headerLayout = (RelativeLayout) findViewById(R.id.accountInformationHeader_layout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		privilegeContainer = (LinearLayout) findViewById(R.id.privilegeContainer_layout);
		statusText = (TextView) findViewById(R.id.accountVipStatus_textView);
		expireDateText = (TextView) findViewById(R.id.vipExpireDate_textView);
		renewText = (TextView) findViewById(R.id.vipRenew_textView);
		// The user id keys both the report lookup and the new-tip preference.
		userId = HMasterManager.getInstance().getMasterInfo().getUserId();
		// The report is loaded before the VIP query starts, because rows built in the query
		// callback read it.
		reportInfo =DBManager.getInstance().getHealthDBHelper().getDBUserExperienceReport().loadUserExperienceReportInfo(userId);
		UserVIPManager.getInstance().queryVIPInfo(this);
        // The key is the fixed prefix plus the user id; for example, user 42 reads
        // account_info_show_new_tip_42.
        showNewTip=HealthPreferences.getBooleanValue("account_info_show_new_tip_" + userId, false);
		scrollView.setOnScrollListener(this);
		personalInfoLayout.setOnClickListener(this);
		becomeVipLayout.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.health.action.reload.vip.info");
		registerReceiver(reloadReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two layouts leave intent null, so nothing starts.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.accountInformation_layout:
			
			intent = new Intent(this, SettingPersonalInfoUI.class);
			break;
		case R.id.becomeVip_layout:
			intent = new Intent(this, BecomeVIPUI.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// The position is read on focus, after layout has run, because getBottom() is 0 before
		// views are laid out.
		if (hasFocus) {
			headerBottom = headerLayout.getBottom();
		}
	}
	

	@Override
	public void onScroll(int scrollY) {
		// At or past the header's bottom, the title docks in the floating container; otherwise it
		// returns to the normal one. For example, with headerBottom 300, scrollY 300 docks it and
		// 299 returns it.
		if (scrollY >= headerBottom) {
			// The parent check moves the view once per crossing. Adding a view that still has a
			// parent throws IllegalStateException, so removal comes first.
			if (floatingTitle.getParent() != floatContainer) {
				normalContainer.removeView(floatingTitle);
				floatContainer.addView(floatingTitle);
			}
		} else {
			if (floatingTitle.getParent() != normalContainer) {
				floatContainer.removeView(floatingTitle);
				normalContainer.addView(floatingTitle);
			}
		}
	}

	/**
	 * Inflates one privilege row, records its views in the parallel lists, fills icon, status and
	 * description by item type, and appends the row to the container. tag must equal the row's
	 * index in those lists, because HEALTH_CARE and PHYSICAL_REPORT look their views up by tag.
	 * That holds because the caller passes positions 0, 1, 2 in the order the rows are added.
	 * dateFormat and endDate must already be set.
	 */
	private void addPrivilegeItem(PrivilegeItem item, final int tag) {

		int iconResId = 0;
		String descString = "";
		String statusString = "";
		// The question rows follow showNewTip and the health-care and report rows force the tip
		// off; an unmatched type keeps this default of true.
		boolean isShowTip=true;
		
		// Inflating with a null root drops the row root's layout params, so addView applies the
		// container's defaults.
		View itemView = inflater.inflate(R.layout.widget_privilege_item, null);
		privilegeIcon = (ImageView) itemView.findViewById(R.id.privilegeStatus_imageView);
		privilegeDesc = (TextView) itemView.findViewById(R.id.privilegeDesc_textView);
		privilegeTime = (TextView) itemView.findViewById(R.id.privilegeStatus_textView);

		privilegeStatusIcon = (ImageView) itemView.findViewById(R.id.privilegeVip_imageView);
		privilegeStatus = (TextView) itemView.findViewById(R.id.privilegeVip_textView);
		privilegeItemLayout = (RelativeLayout) itemView.findViewById(R.id.privilegeItem_layout);
		itemLayout = (LinearLayout) itemView.findViewById(R.id.privilegeItemInfo_layout);
		tipText = (TextView) itemView.findViewById(R.id.privilegeItemTip_textView);
		tipIcon = (ImageView) itemView.findViewById(R.id.privelgeItemTipBackground_imageView);

		// Appended before the switch so that get(tag) inside it returns this row's views.
		titleViews.add(privilegeStatus);
		iconViews.add(privilegeStatusIcon);
		itemLayouts.add(itemLayout);
		statusViews.add(tipText);
		statusIcons.add(tipIcon);

		switch (item.getType()) {
		case USER_VIP_TYPE_ADVQUESTION:
		    isShowTip=showNewTip;
			iconResId = R.drawable.privilege_question_full;
			statusString = getString(R.string.accountInformation_singleAdvQuestion);
			// The ADVQUESTION row formats getQuestionAddNumber(), the same count whose being above
			// zero made the caller add it.
			descString = String.format(getString(R.string.accountInformation_addQuestion), vipInfo.getQuestionAddNumber());
			break;
		case USER_VIP_TYPE_QUESTIONADD:
			isShowTip=showNewTip;
			iconResId = R.drawable.privilege_question_add;
			// The QUESTIONADD row shows getAdvQuestionNumber() followed by a unit string.
			statusString = vipInfo.getAdvQuestionNumber() + getString(R.string.accountInformation_advQuestionUnit);
			descString = getString(R.string.accountInformation_detailAdvQuestion);
			break;
		case USER_VIP_TYPE_HEALTH_CARE:
			// 用于判别是否是专属健康老师
			if (reportInfo.getUserIsAuthorize() == USER_IS_AUTHORIZE_SUREAUTHORIZE) {
				// When authorized, the tip is hidden and the set-up background and icon are used;
				// any other flag value shows the prompt tip instead.
				statusViews.get(tag).setVisibility(View.GONE);
				statusString = getString(R.string.accountInformation_setuped);
				itemLayouts.get(tag).setBackgroundResource(R.drawable.alreadygethealthmanage);
				iconViews.get(tag).setImageResource(R.drawable.personalbuttons_jiankang2);
			} else {
				itemLayouts.get(tag).setBackgroundResource(R.drawable.privilege_unordered);
				iconViews.get(tag).setImageResource(R.drawable.personalbuttons_jiankang);
				statusViews.get(tag).setText(getResources().getString(R.string.account_move_bttuon));
				statusViews.get(tag).setVisibility(View.VISIBLE);
				statusString = getString(R.string.accountInformation_setupNo);
			}
			descString = getString(R.string.accountInformation_healthManage);
			iconResId = R.drawable.personalbuttons_jibenxinxi;
			isShowTip=false;
			break;
		case USER_VIP_TYPE_PHYSICAL_REPORT:
			// A null report leaves icon id 0 and empty texts for this row, with the tip hidden.
			if (reportInfo != null) {
				// Any one non-empty field among email, name, phone and address counts as filled
				// in; for example, a phone alone gives the modify state.
				if ((reportInfo.getUserEmail() != null && reportInfo.getUserEmail().toString().length() != 0)
						|| (reportInfo.getUserName() != null && reportInfo.getUserName().toString().length() != 0) || (reportInfo.getUserPhone() != null && reportInfo.getUserPhone().toString().length() != 0)
						|| (reportInfo.getUserAddress() != null && reportInfo.getUserAddress().toString().length() != 0)) {
					statusViews.get(tag).setVisibility(View.GONE);
					statusString = getString(R.string.privilegeItem_modify);
					itemLayouts.get(tag).setBackgroundResource(R.drawable.alreadygethealthmanage);
					iconViews.get(tag).setImageResource(R.drawable.personalbuttons_jiankang2);
				} else {
					itemLayouts.get(tag).setBackgroundResource(R.drawable.privilege_unordered);
					iconViews.get(tag).setImageResource(R.drawable.personalbuttons_jiankang);
					statusViews.get(tag).setVisibility(View.VISIBLE);
					statusViews.get(tag).setText(getResources().getString(R.string.accountInformation_inputPhysicalReport));
					statusString = getString(R.string.privilegeItem_acquireCarry);
				}
				descString = getString(R.string.accountInformation_conductReport);
				iconResId = R.drawable.privilege_report;
				isShowTip=false;
				// This break leaves the switch, so the two lines after the if run only when
				// reportInfo is null.
				break;
			}
			isShowTip=false;
			break;
		}
		if(isShowTip){
			tipIcon.setVisibility(View.VISIBLE);
		}else{
			tipIcon.setVisibility(View.GONE);
		}

        privilegeItemLayout.setOnClickListener(new PrivilegeItemClickListener(this, item, tag));
		// Every row shows the same VIP end date followed by a fixed resource string.
		privilegeTime.setText(dateFormat.format(endDate)+getResources().getString(R.string.vipDetail_insufficient_test));
		privilegeIcon.setImageResource(iconResId);
		privilegeDesc.setText(descString);
		privilegeStatus.setText(statusString);
		// The row joins the container only after all its views are filled.
		privilegeContainer.addView(itemView);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The key is rebuilt from the current master user id. Once it is cleared, later visits
		// show no new tip unless something sets the flag true again.
		HealthPreferences.setBooleanValue("account_info_show_new_tip_"
				+ HMasterManager.getInstance().getMasterInfo().getUserId(), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reloadReceiver);
	}
	
	@Override
	public void OnQueryVIPInfoChange(UserVIPInfo info) {
		// A null result only sets the non-VIP status text and keeps whatever rows are already
		// shown.
		if(info!=null){
			this.vipInfo=info;
			// Clearing the container and all five lists together makes positions start again at 0,
			// which the get(tag) lookups rely on.
			privilegeContainer.removeAllViews();
			titleViews.clear();
			iconViews.clear();
			itemLayouts.clear();
			statusViews.clear();
			statusIcons.clear();
			dateFormat=new SimpleDateFormat("yyyy.MM.dd");
			// The end time is treated as seconds since the epoch. The cast to long applies before
			// the multiply, so 2,000,000,000 becomes 2,000,000,000,000 ms instead of overflowing
			// int.
			endDate=new Date((long)vipInfo.getEndDays()*1000);
			// Only getIsVIP() == 0 builds rows; any other value shows the VIP status and the renew
			// text, with the container left empty.
			if(vipInfo.getIsVIP()==0){
				renewText.setVisibility(View.GONE);
				expireDateText.setText(dateFormat.format(endDate));
				statusText.setText(getResources().getString(R.string.account_unvip));
				// Optional question rows take the first positions. For example, a question-add
				// count of 3 with an adv count of 0 places ADVQUESTION at 0, HEALTH_CARE at 1 and
				// PHYSICAL_REPORT at 2.
				int position=0;
				if(vipInfo.getQuestionAddNumber()>0){
					PrivilegeItem item= new PrivilegeItem();
					item.setType(USER_VIP_TYPE_ADVQUESTION);
					item.setTime(getResources().getString(R.string.account_surplus));
					addPrivilegeItem(item, position);
					position++;
				}
				if(vipInfo.getAdvQuestionNumber()>0){
					PrivilegeItem item= new PrivilegeItem();
					item.setType(USER_VIP_TYPE_QUESTIONADD);
					item.setTime(getResources().getString(R.string.account_surplus));
					addPrivilegeItem(item, position);
					position++;
				}
				PrivilegeItem item= new PrivilegeItem();
				item.setType(USER_VIP_TYPE_HEALTH_CARE);
				item.setTime(getResources().getString(R.string.account_surplus));
				// The HEALTH_CARE and PHYSICAL_REPORT rows are always added, at position and
				// position + 1.
				addPrivilegeItem(item, position);

				PrivilegeItem item1= new PrivilegeItem();
				item1.setType(USER_VIP_TYPE_PHYSICAL_REPORT);
				item1.setTime(getResources().getString(R.string.account_surplus));
				addPrivilegeItem(item1, position+1);
			}else{
				statusText.setText(getResources().getString(R.string.account_vip));
				renewText.setVisibility(View.VISIBLE);
			}
		}else{
			statusText.setText(getResources().getString(R.string.account_unvip));
		}
	}
}
