/*
 * Displays one medical report, either a check record or a lab test record, with a button to
 * consult a doctor. Callers open it through startActivity, which puts a serializable CheckInfo and
 * a parcelable InquiryFrom into the intent. onCreate injects the views, and then loadData reads
 * both extras back. loadData picks the report by CheckInfo type, fills the shared header views and
 * appends a matching report view to contentLayout; an unknown type closes the screen. The stored
 * InquiryFrom is passed on unchanged when the consult button opens the doctor list.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.CheckInfo;
import cn.velmeria.health.entity.CheckRecordInfoNew;
import cn.velmeria.health.entity.InspectInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

public class InspectReportUI extends BaseActivity {
	private static final String EXTRA_INSPECT_DATA = "inspect_data";
	private static final String EXTRA_INQUIRY_FROM = "inquiry_from";

	/**
	 * These are the CheckInfo.getType() values that loadData switches on; any other value finishes
	 * the activity.
	 */
	public static final int TYPE_TEST = 1;
	public static final int TYPE_CHECK = 2;

	@FindViewById(R.id.inspect_report_actionbar)
	private HActionBar actionBar;

	@FindViewById(R.id.tv_patient_name)
	private TextView patientNameView;
	@FindViewById(R.id.tv_tips)
	private TextView tipsView;
	@FindViewById(R.id.tv_patient_sex)
	private TextView patientSexView;
	@FindViewById(R.id.tv_inspect_hospital_name)
	private TextView hospitalNameView;
	@FindViewById(R.id.ll_content)
	private LinearLayout contentLayout;
	@HApplication.Manager
	private PesUserManager pesUserManager;

	private CheckInfo checkInfo;
	private InquiryFrom inquiryFrom;

	/**
	 * Both extras are stored under keys private to this class, and loadData reads them back under
	 * the same keys.
	 */
	public static void startActivity(Context context, CheckInfo checkInfo, InquiryFrom inquiryFrom) {
		Intent intent = new Intent(context, InspectReportUI.class);
		intent.putExtra(EXTRA_INSPECT_DATA, checkInfo);
		intent.putExtra(EXTRA_INQUIRY_FROM, inquiryFrom);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspect_report);
		ViewInjecter.inject(this);
		loadData();
	}

	private void loadData() {
		// CheckInfo is read as Serializable and InquiryFrom as Parcelable, matching how
		// startActivity stored each one.
		checkInfo = (CheckInfo) getIntent().getSerializableExtra(EXTRA_INSPECT_DATA);
		inquiryFrom = getIntent().getParcelableExtra(EXTRA_INQUIRY_FROM);
		// 相应的页面状态
		switch (checkInfo.getType()) {
		case TYPE_CHECK:
			CheckRecordInfoNew checkRecordInfo = checkInfo.getCheckRecordInfo();
			actionBar.setTitleText(getString(R.string.inspect_record));
			bindCheckRecord(checkRecordInfo);
			break;
		case TYPE_TEST:
			InspectInfo inspectInfo = checkInfo.getInspectInfo();
			actionBar.setTitleText(getString(R.string.test_record));
			bindTestRecord(inspectInfo);
			break;
		default:
			// For an unknown type nothing is bound, and the activity closes.
			finish();
			break;
		}
	}

	/**
	 * 绑定检查单
	 */
	private void bindCheckRecord(CheckRecordInfoNew checkRecordInfo) {
		tipsView.setText(checkRecordInfo.getTipMsg());
		hospitalNameView.setText(checkRecordInfo.getHospitalName());
		patientNameView.setText(getString(R.string.patient_name, checkRecordInfo.getName()));
		patientSexView.setText(getString(R.string.patient_sex, checkRecordInfo.getSex()));

		// The report view is added to the container first and filled afterwards; it spans the full
		// width and takes its height from its content.
		CheckReportView checkReportView = new CheckReportView(getContext());
		LinearLayout.LayoutParams checkReportLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(checkReportView, checkReportLayoutParams);
		checkReportView.setCheckReportInfo(checkRecordInfo);
	}

	/**
	 * 绑定化验单
	 */
	private void bindTestRecord(InspectInfo inspectInfo) {
		tipsView.setText(inspectInfo.getTipMsg());
		hospitalNameView.setText(inspectInfo.getHospitalName());
		patientNameView.setText(getString(R.string.patient_name, inspectInfo.getName()));
		patientSexView.setText(getString(R.string.patient_sex, inspectInfo.getSex()));

		// Same steps as the check record, but with the lab test view and data.
		TestReportView testReportView = new TestReportView(getContext());
		LinearLayout.LayoutParams testReportLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(testReportView, testReportLayoutParams);
		testReportView.setTestReportInfo(inspectInfo);
	}

	/**
	 * Passes an empty string as the second argument and forwards the inquiry source received
	 * through the intent.
	 */
	@OnClick(R.id.bt_consule)
	private void consule(View v) {
		GZDoctorListUI.startActivity(getContext(), "", inquiryFrom);
	}
}
