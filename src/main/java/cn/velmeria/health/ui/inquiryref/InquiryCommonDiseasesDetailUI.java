/*
 * Shows one common disease's detail screen, with an introduction, sample inquiry records and
 * recommended doctors. The disease name and id come from the DiseasesType parcelable that
 * startActivity puts in the intent, and initViews reads them. onCreate then loads the detail
 * through a network request, and showDetail fills the three sections from the result. The
 * introduction folds to five lines with a toggle arrow only when its measured width would need
 * more than five lines. The shared expanded flag records which state is shown. Tapping a record
 * opens the inquiry history, and tapping a recommended doctor opens that doctor's page.
 */
package cn.velmeria.health.ui.inquiryref;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.av.doctor.GZDoctorManager;
import cn.velmeria.health.manager.inquiryref.GetInquiryCommonDiseasesDetailRequest;
import cn.velmeria.health.manager.inquiryref.model.InquiryCommonDiseasesDetailInfo;
import cn.velmeria.health.manager.inquiryref.model.InquiryCommonDiseasesInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.inquiryhistory.GZDoctorInquiryHistoryDetailUI;
import cn.velmeria.health.ui.inquiryref.adapter.CommonDiseasesInquiryRecordAdapter;
import cn.velmeria.health.ui.inquiryref.adapter.CommonDiseasesRecommendDoctorAdapter;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import java.util.List;

public class InquiryCommonDiseasesDetailUI extends BaseActivity {

	public static final String INQUIRY_COMMON_DISEASES_TYPE_INFO = "inquiry_common_diseases_type_info";

	/**
	 * Puts the disease type into the intent under INQUIRY_COMMON_DISEASES_TYPE_INFO, the key
	 * initViews reads it back from.
	 */
	public static void startActivity(Context context, @NonNull InquiryCommonDiseasesInfo.DiseasesType typeInfo) {
		Intent intent = new Intent(context, InquiryCommonDiseasesDetailUI.class);
		intent.putExtra(INQUIRY_COMMON_DISEASES_TYPE_INFO, typeInfo);
		context.startActivity(intent);
	}

	@FindViewById(R.id.common_diseases_name)
	private HActionBar actionBar;
	@FindViewById(R.id.common_diseases_detail)
	private ScrollView detailScrollView;

	@FindViewById(R.id.common_diseases_introduce_content)
	private TextView introduceContent;
	@FindViewById(R.id.ll_inquiry_record)
	private LinearLayout inquiryRecordLayout;
	@FindViewById(R.id.common_diseases_inquiry_record)
	private ListView inquiryRecordList;
	@FindViewById(R.id.ll_inquiry_recommend)
	private LinearLayout recommendLayout;
	@FindViewById(R.id.recommend_doctor)
	private RecyclerView recommendDoctorList;

	private CommonDiseasesInquiryRecordAdapter inquiryRecordAdapter;
	private CommonDiseasesRecommendDoctorAdapter recommendDoctorAdapter;

	private Drawable arrowUpDrawable, arrowDownDrawable;
	/**
	 * Starts true so that the first shrinkContent call passes its guard and actually applies the
	 * five-line limit.
	 */
	private boolean expanded = true;    //设计上默认点击收缩内容

	@HApplication.Manager
	private GZDoctorManager doctorManager;

	private String diseaseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_common_diseases_detail_ui);
		ViewInjecter.inject(this);
		initViews();

		// diseaseId is only known after initViews has read the intent, so this check must come
		// after it. An empty id shows a toast and closes the screen without sending any request.
		if ("".equals(diseaseId)) {     //数据异常
			showToast(R.string.common_diseases_id_is_null);
			finish();
		} else {
			loadDetail(diseaseId);
		}
	}

	private void initViews() {
		// The extra is read without a null check, so this screen expects to be opened through
		// startActivity.
		InquiryCommonDiseasesInfo.DiseasesType diseasesType = getIntent().getParcelableExtra(INQUIRY_COMMON_DISEASES_TYPE_INFO);
		String diseasesName = diseasesType.getDiseaseName();
		diseaseId = diseasesType.getDiseaseId();
		//初始化actionbar
		actionBar.setTitleText(diseasesName);
		//初始化推荐医生list
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recommendDoctorList.setLayoutManager(manager);
		//初始化箭头
		arrowDownDrawable = getContext().getResources().getDrawable(R.drawable.ic_doctor_detail_arrow_down);
		// setCompoundDrawables draws a drawable using its own bounds, so each arrow is given its
		// minimum size here; without bounds the arrows would not show.
		arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());
		arrowUpDrawable = getContext().getResources().getDrawable(R.drawable.ic_doctor_detail_arrow_up);
		arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
	}

	private void loadDetail(String id) {
		showIndeterminateProgressDialog();
		new GetInquiryCommonDiseasesDetailRequest(id, new OnResultListener<InquiryCommonDiseasesDetailInfo>() {
			@Override
			public void onResult(int i, InquiryCommonDiseasesDetailInfo o) {
				// The dialog is dismissed before either branch. A result code of 0 fills the page,
				// and any other code shows a network error and closes the screen.
				dismissIndeterminateProgressDialog();
				if (i == 0) {
					showDetail(o);
				} else {
					showToast(R.string.net_error);
					finish();
				}
			}
		}).execute();
	}

	private void showDetail(InquiryCommonDiseasesDetailInfo info) {
		detailScrollView.setVisibility(View.VISIBLE);
		//疾病简介
		String content = info.getDiseaseIntroduce();
        // Only the first 1000 characters are shown. For example, a 1500-character introduction is
        // cut to characters 0 through 999.
        if(content.length() > 1000) {
            setIntroduce(content.substring(0, 1000));
        } else {
            setIntroduce(content);
        }
		//医生问诊样本
		List<InquiryCommonDiseasesDetailInfo.DiseaseSamples> recordList = info.getDiseaseSamples();
		// A new adapter is made on each call, and it is always given the list, even when the
		// section is hidden because the list is empty.
		inquiryRecordAdapter = new CommonDiseasesInquiryRecordAdapter(getContext());
		if (recordList.size() == 0) {       //隐藏问诊示例
			inquiryRecordLayout.setVisibility(View.GONE);
		} else {
			inquiryRecordLayout.setVisibility(View.VISIBLE);
		}
		inquiryRecordAdapter.setData(recordList);
		inquiryRecordList.setAdapter(inquiryRecordAdapter);
		//推荐医生
		List<InquiryCommonDiseasesDetailInfo.RecommendDoctorInfo> doctorList = info.getRecommendDoctors();
		if (doctorList.size() == 0) {       //隐藏推荐医生
			recommendLayout.setVisibility(View.GONE);
		} else {
			recommendLayout.setVisibility(View.VISIBLE);
		}
		recommendDoctorAdapter = new CommonDiseasesRecommendDoctorAdapter(getContext(), doctorList);
		recommendDoctorList.setAdapter(recommendDoctorAdapter);
		//设置监听器
		setItemClickListeners();
	}

	private void setItemClickListeners() {
		inquiryRecordAdapter.setOnInquiryRecordItemClickListener(new CommonDiseasesInquiryRecordAdapter.OnInquiryRecordItemClickListener() {
			@Override
			public void onItemClick(final InquiryCommonDiseasesDetailInfo.DiseaseSamples info) {
				//打开记录详情
				showIndeterminateProgressDialog();
				// The record carries only a doctor id, so the full doctor detail is fetched first.
				// The history screen opens only when this fetch returns 0; otherwise it shows a
				// toast and the current screen stays open.
				doctorManager.getGZDoctorDetail(new OnResultListener<GZDoctorDetail>() {
					@Override
					public void onResult(int i, GZDoctorDetail o) {
						dismissIndeterminateProgressDialog();
						if (i == 0) {
							InquiryFrom from = new InquiryFrom(getContext().getString(R.string.inquiry_from_inquiry_common_diseases_detail_record), "1.14");
							GZDoctorInquiryHistoryDetailUI.startActivity(getContext(), info.getInquiryId(), o, 0, from);
						} else {
							showToast(R.string.net_error);
						}
					}
				}, info.getDoctorId());
			}
		});
		recommendDoctorAdapter.setOnRecommendDoctorItemClickListener(new CommonDiseasesRecommendDoctorAdapter.OnRecommendDoctorItemClickListener() {
			@Override
			public void onItemClick(View view, InquiryCommonDiseasesDetailInfo.RecommendDoctorInfo info) {
				InquiryFrom from = new InquiryFrom(getContext().getString(R.string.inquiry_from_inquiry_common_diseases_detail_rec_doctor), "1.15");
				// Unlike a record tap, this opens the doctor page directly with the recommended
				// doctor's id and makes no request first.
				GZDoctorDetailUI.startActivity(getContext(), info.getDocId(), "", from);
			}
		});
	}

	private void setIntroduce(String content) {
		// The two ideographic spaces indent the first line of the introduction.
		introduceContent.setText("\u3000\u3000" + content);
		int textWidth = CommonUtils.getTextWidth(introduceContent);
		// This is the width of five full lines, the screen width less 24dp, times five. For
		// example, on a 1080px screen where dipToPx(24) is 72, the limit is (1080 - 72) * 5 =
		// 5040. Text measuring 5040 or less gets no arrow and no click handler.
		int minNoEllipsisWidth = (CommonUtils.getScreenWidth() - dipToPx(24.0F)) * 5;
		if (textWidth <= minNoEllipsisWidth) {  // 五行内可显示完
			introduceContent.setCompoundDrawables(null, null, null, null);
		} else {
			// Only long text is folded and made clickable, so short text never toggles.
			shrinkContent();
			introduceContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleContent();
				}
			});
		}
	}

	public void expandContent() {
		// The guard keeps repeated calls from reapplying the same state.
		if (expanded)
			return;

		introduceContent.setMaxLines(Integer.MAX_VALUE);

		// The arrow sits below the text with 20px padding and points up to show that tapping will
		// fold the text.
		introduceContent.setCompoundDrawablePadding(20);
		introduceContent.setCompoundDrawables(null, null, null, arrowUpDrawable);
		expanded = true;
	}

	public void shrinkContent() {
		if (!expanded)
			return;

		introduceContent.setMaxLines(5);
		introduceContent.setCompoundDrawablePadding(20);
		// The limit of five lines matches the five-line width used in setIntroduce, and the
		// ellipsis marks the cut.
		introduceContent.setEllipsize(TextUtils.TruncateAt.END);

		introduceContent.setCompoundDrawables(null, null, null, arrowDownDrawable);
		expanded = false;
	}

	private void toggleContent() {
		// The toggle only flips between the two states, and each method sets expanded itself.
		if (expanded) {
			shrinkContent();
		} else {
			expandContent();
		}
	}

}
