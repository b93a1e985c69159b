/*
 * Binds each inquiry record to a recycled list row, choosing state text, colors, price line and
 * which action buttons show from the record's inquiry state, pay state and inquiry type. Rows in
 * inquiry state 0 with pay state 2 register a countdown listener with the shared pay-time manager,
 * keyed by the list tag and the inquiry id. The row's countdown view is tagged with the inquiry id
 * so that a listener can tell when its view now shows another record. Clicks open the detail,
 * evaluation, payment or interview screens. For types other than 2, asking again first fetches the
 * doctor's details and may load recommended doctors into a dialog.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.entity.registration.DoctorInfo;
import cn.velmeria.health.manager.av.doctor.GZDoctorManager;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.MsgPayload;
import cn.velmeria.health.manager.registration.OnPayTimeChangeListener;
import cn.velmeria.health.manager.registration.PayTimeManager;
import cn.velmeria.health.old.web.JP;
import cn.velmeria.health.old.web.OnResultListener;
import cn.velmeria.health.old.web.WebApi;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.TxImgInquiryPayUI;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorEvaluateActivity;
import cn.velmeria.health.ui.mine.inquiry.InquiryListUI;
import cn.velmeria.health.ui.mine.inquiry.TxImgInquiryDetailUI;
import cn.velmeria.health.ui.msg.MsgInterviewUI;
import cn.velmeria.health.ui.old.dialog.InquiryTxDialog;
import cn.velmeria.health.util.AddTaskJsonUtils;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.List;

/**
 * Rows are built in newView and filled in bindView. The click listeners are rebuilt on every bind,
 * so each one captures the record of the current position.
 */
public class TxImgInquiryRecordAdapter extends BaseListAdapter<TxImgInquiryInfo>{
	
	/**
	 * Shared countdown source. The tick count it reports under InquiryListUI.TAG is subtracted
	 * from each record's remaining pay time.
	 */
	private PayTimeManager payTimeManager;
    private final MsgManager msgManager;
	private final GZDoctorManager gzDoctorManager;
    private Context context;


    /**
     * The three managers come from the application instance. The context is also kept here because
     * the drawables are loaded through it.
     */
    public TxImgInquiryRecordAdapter(Context context) {
		super(context);
		this.context=context;
		payTimeManager = HApplication.getInstance().getManager(PayTimeManager.class);
		this.msgManager = HApplication.getInstance().getManager(MsgManager.class);
		this.gzDoctorManager = HApplication.getInstance().getManager(GZDoctorManager.class);
	}

	@Override
	@NonNull
	public View newView(LayoutInflater inflater, int position, TxImgInquiryInfo object, ViewGroup parent) {
		// The layout is inflated with attachToRoot false because the list attaches the returned
		// view itself.
		View view = inflater.inflate(R.layout.adapter_tx_img_inquiry_list_item,parent,false);
		ViewHolder holder=new ViewHolder();
		// Fills each ViewHolder field annotated with FindViewById from the matching view id in the
		// inflated row.
		ViewInjecter.inject(holder,view);
		// The holder rides on the view's tag so that bindView can reuse it without looking the
		// views up again.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, int position, TxImgInquiryInfo inquiry) {
		// Recycled rows keep the visibility from their last record, so the three optional views
		// are hidden first and only the matching state shows them again.
		ViewHolder holder=(ViewHolder) view.getTag();
		holder.evaluateButton.setVisibility(View.GONE);
		holder.inquiryAgainButton.setVisibility(View.GONE);
		holder.payCountDown.setVisibility(View.GONE);
		// Ties the countdown view to this inquiry. A listener registered for an earlier record
		// compares against this tag and stops updating the view.
		holder.payCountDown.setTag(inquiry.getInquiryId());
		String stateStr="";
		// Inquiry state 0 splits on pay state. Pay state 0 or 1 shows the "ing" string. Pay state
		// 2 shows the "before" string and starts the countdown. Any other pay state leaves the
		// text empty. States 2 and 5 both show the finished string and the evaluate button.
		// Unknown states leave the text empty.
		switch (inquiry.getInquiryState()) {
		case 0:
			if(inquiry.getPayState()==0||inquiry.getPayState()==1){
				stateStr=getContext().getString(R.string.inquiry_record_inquiry_state_ing);
				holder.stateText.setTextColor(Color.parseColor("#000000"));
			}else if(inquiry.getPayState()==2){
				stateStr=getContext().getString(R.string.inquiry_record_inquiry_state_before);
				startPayCountDown(inquiry, holder);
				holder.stateText.setTextColor(Color.parseColor("#ff8800"));
			}else {
				stateStr="";
				holder.stateText.setTextColor(Color.parseColor("#ff8800"));
			}
			break;
		case 1:
			stateStr= getContext().getString(R.string.inquiry_record_inquiry_state_ing);
			holder.stateText.setTextColor(Color.parseColor("#000000"));
			break;
		case 2:
			stateStr=getContext().getString(R.string.inquiry_record_inquiry_state_finished);
			holder.stateText.setTextColor(Color.parseColor("#000000"));
			bindEvaluateButton(inquiry, holder);
			break;
		case 3:
			stateStr=getContext().getString(R.string.inquiry_record_inquiry_state_end);
			holder.stateText.setTextColor(Color.parseColor("#7f7f7f"));
			// For type 3 the ask-again button stays hidden, as reset above. Other types show it.
			if(inquiry.getInquiryType()==3){
				holder.inquiryAgainButton.setVisibility(View.GONE);
			}else {
				holder.inquiryAgainButton.setVisibility(View.VISIBLE);
			}

			break;
		case 4:
			stateStr=getContext().getString(R.string.inquiry_record_inquiry_state_canceled);
			holder.stateText.setTextColor(Color.parseColor("#000000"));
			holder.inquiryAgainButton.setVisibility(View.VISIBLE);
			break;
		case 5:
			stateStr=getContext().getString(R.string.inquiry_record_inquiry_state_finished);
			holder.stateText.setTextColor(Color.parseColor("#000000"));
			bindEvaluateButton(inquiry, holder);
			break;
		default:
			break;
		}
		holder.stateText.setText(stateStr);
		// Pay states 5, 6 and 7 show one of three string resources in refundState. States 0 to 4,
		// 8 and 9 hide it. Any other value leaves refundState as the recycled row had it.
		switch (inquiry.getPayState()) {
		case 5:
			holder.refundState.setVisibility(View.VISIBLE);
			holder.refundState.setText(R.string.inquiry_record_refund_state_ing);
			holder.refundState.setTextColor(Color.parseColor("#ff8800"));
			break;
		case 6:
			holder.refundState.setVisibility(View.VISIBLE);
			holder.refundState.setText(R.string.inquiry_record_refund_state_success);
			holder.refundState.setTextColor(Color.parseColor("#ff8800"));
			break;
		case 7:
			holder.refundState.setVisibility(View.VISIBLE);
			holder.refundState.setText(R.string.inquiry_record_refund_state_failed);
			holder.refundState.setTextColor(Color.parseColor("#ff3333"));
			break;
		case 0:
		case 1:
		case 2:
		case 3:
        case 4:
        case 8:
        case 9:
			holder.refundState.setVisibility(View.GONE);
			break;
        default:
			break;
		}
		CommonUtils.showAvatar(holder.doctorAvatar,inquiry.getDocFace());
		holder.doctorName.setText(inquiry.getDocName());
		// The department line is shown only for type 1. Otherwise it is hidden so a recycled row
		// doesn't show a stale department.
		if(inquiry.getInquiryType()==1){
			holder.department.setVisibility(View.VISIBLE);
			holder.department.setText(inquiry.getDocDepartment());
		}else {
			holder.department.setVisibility(View.GONE);
		}
		holder.patientName.setText(getContext().getString(R.string.inquiry_patient_name,inquiry.getPatientName()));
		holder.time.setText(DateUtils.getDateFormatNoToday(inquiry.getInsertDt()));
		// This runs after the pay-state switch because bindPriceInfo may hide refundState again.
		// Types other than 1, 2 and 3 leave moneyMuch untouched.
		switch (inquiry.getInquiryType()){
			case 1:
				bindPriceInfo(holder,inquiry);
				break;
			case 2:
				bindPriceInfo(holder,inquiry);
				break;
			case 3:
				holder.moneyMuch.setVisibility(View.VISIBLE);
				holder.moneyMuch.setText("VIP专属咨询");
				holder.moneyMuch.setTextColor(Color.parseColor("#7f7f7f"));
				Drawable drawable = context.getResources().getDrawable(R.drawable.vip_service);
				// setCompoundDrawables draws using the drawable's own bounds, so the bounds must
				// be set to the intrinsic size or nothing shows.
				drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				holder.moneyMuch.setCompoundDrawables(drawable, null, null, null);
				break;
		}
		// Only the last row shows the footer. Every other row hides it, which also clears the
		// footer on a recycled row.
		if(position==getCount()-1){
			holder.listFooter.setVisibility(View.VISIBLE);
		}else {
			holder.listFooter.setVisibility(View.GONE);
		}
		// Looks up the stored message with this inquiry id and type 102. It then opens the
		// evaluation screen with data built from the record, whatever result code comes back.
		holder.evaluateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                HApplication.getInstance().getManager(MsgManager.class).getMsgDatabaseOperator().getMsgByInquiryIdAndType(inquiry.getInquiryId(), 102, new OnResultListener<MsgInfo>() {
                    @Override
                    public void onResult(int resultCode, MsgInfo result) {
                        onMsgFound(resultCode, result);
                    }

                    public void onMsgFound(int resultCode, MsgInfo msgInfo){
                        DoctorEvaluateInfo info = toDoctorEvaluateInfo(inquiry);
                        VideoDoctorEvaluateActivity.startActivity(getContext(),info,false);
                    }
                });
			}
		});
		holder.inquiryAgainButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Works on a clone so that clearing the doctor fields doesn't change the record
				// the list is showing.
				final TxImgInquiryInfo info=inquiry.clone();
				info.setDocDepartment("");
				final InquiryFrom inquiryFrom=new InquiryFrom("","1.17");
				// Type 2 clears the doctor ids to "0" and empties the name and condition, then
				// opens the interview screen with mode 1.
				if(inquiry.getInquiryType()==2){
					info.setDocUserId("0");
					info.setDocId("0");
					info.setDocName("");
					info.setPatientCondition("");
					inquiryFrom.setFrom(getContext().getString(R.string.inquiry_from_mine_tx_inquiry_record_again_registration));
					MsgInterviewUI.startActivity(getContext(),info,1,inquiryFrom);
				}else {
					// Requires the adapter's context to be a BaseActivity; any other context fails
					// here with a ClassCastException.
					final BaseActivity activity= (BaseActivity) getContext();
					activity.showIndeterminateProgressDialog();
					inquiryFrom.setFrom(getContext().getString(R.string.inquiry_from_mine_tx_inquiry_record_again_submit));
					inquiryFrom.setFromCode("1.26");
					// Every branch closes the progress dialog before acting. The interview opens
					// directly with mode 5 only when the call succeeds with result 0, the doctor
					// has isImInquiry 1 and the online state is 0. Any other online state loads
					// recommendations instead.
					gzDoctorManager.getGZDoctorDetail(new cn.velmeria.health.util.OnResultListener<GZDoctorDetail>() {
						@Override
						public void onResult(int result, GZDoctorDetail data) {
							if (result==0){
								if (data.getIsImInquiry()==1){
									if (data.getImOnlineState()==0){
										activity.dismissIndeterminateProgressDialog();
										MsgInterviewUI.startActivity(getContext(),info, 5,inquiryFrom);
									}else {
										loadRecommendDoctors(new cn.velmeria.health.util.OnResultListener<List<DoctorInfo>>() {
											@Override
											public void onResult(int result, List<DoctorInfo> data) {
												activity.dismissIndeterminateProgressDialog();
												showDoctorDialog(info,inquiryFrom,data);
											}
										});
									}
								}else {
									activity.dismissIndeterminateProgressDialog();
									activity.showToast(R.string.im_inquiry_cur_doctor_no_inquiry);
								}
							}else {
								activity.dismissIndeterminateProgressDialog();
								activity.showToast(R.string.net_error);
							}

						}
					},info.getDocId());
				}
			}
		});
		holder.payCountDown.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Remaining pay time is the record's surplus minus the ticks already counted,
				// floored at zero. For example, a surplus of 900 with 120 ticks gives 780, and
				// 1000 ticks gives 0.
				TxImgInquiryInfo infoDate=inquiry.clone();
				int unPayCount=payTimeManager.getTimeCurrentCountByTag(InquiryListUI.TAG);
	            int currTime = infoDate.getSurplusPayDt() - unPayCount;
	            infoDate.setSurplusPayDt(currTime <= 0 ? 0 : currTime);
	            // The "from" and "fc" values for the payment screen come from the payload parsed
	            // out of the record's message content.
	            MsgPayload payload=new MsgPayload(infoDate.getMsgContent());
	            InquiryFrom inquiryFrom=new InquiryFrom(payload.getString("from"),payload.getString("fc"));
	            TxImgInquiryPayUI.startActivity((BaseActivity) getContext(),inquiryFrom,InquiryListUI.TAG,infoDate);
			}
		});
		holder.listContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TxImgInquiryDetailUI.startActivity(getContext(), inquiry);				
			}
		});
		holder.doctorAvatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 1 opens the doctor's page with a task JSON built from the inquiry id. Other
				// types open the inquiry detail, as a click on the row does.
				if(inquiry.getInquiryType()==1){
					InquiryFrom inquiryFrom=new InquiryFrom(getContext().getString(R.string.diseases_inquiry),"1.1");
					GZDoctorDetailUI.startActivity(getContext(), inquiry.getDocId(), AddTaskJsonUtils.getInquiryRecordVideoJson(inquiry.getInquiryId()), inquiryFrom);
				}else {
					TxImgInquiryDetailUI.startActivity(getContext(), inquiry);
				}
			}
		});
	}
	private void bindPriceInfo(ViewHolder holder,TxImgInquiryInfo inquiry){
		// Price is inquiryPrice minus voucherPrice (0 when empty) plus thirdValue, formatted with
		// 2 digits. For example, "50", "10" and 5 give 45. Any price string that isn't numeric
		// makes parseDouble throw.
		String lastPrice = CommonUtils.getDoubleWithDigit(2, Double.parseDouble(inquiry.getInquiryPrice())
                - (!TextUtils.isEmpty(inquiry.getVoucherPrice()) ? Double.parseDouble(inquiry.getVoucherPrice()) : 0)
                + Double.parseDouble(String.valueOf(inquiry.getThirdValue())));
        holder.moneyMuch.setVisibility(View.VISIBLE);
		// A zero price is shown in gray and hides refundState. A nonzero price keeps refundState
		// as the pay-state switch left it, because the ternary returns its current visibility.
		if(TextUtils.isEmpty(lastPrice)||Float.parseFloat(lastPrice)==0){
			holder.moneyMuch.setText(getContext().getString(R.string.item_card_package_cash, lastPrice));
			holder.moneyMuch.setTextColor(Color.parseColor("#7f7f7f"));
			holder.refundState.setVisibility(View.GONE);
		}else {
			holder.moneyMuch.setText(getContext().getString(R.string.item_card_package_cash, lastPrice));
			holder.moneyMuch.setTextColor(Color.parseColor("#09cc9f"));
			holder.refundState.setVisibility(holder.refundState.getVisibility()==View.GONE?View.GONE:View.VISIBLE);
		}
		Drawable drawable;
		// Type 1 gets the inquiry icon. Every other type that reaches here, which is type 2, gets
		// the registration icon.
		if (inquiry.getInquiryType()==1){
			drawable = context.getResources().getDrawable(R.drawable.inquiry_consult);
		}else {
			drawable = context.getResources().getDrawable(R.drawable.registration_consult);
		}
		drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		holder.moneyMuch.setCompoundDrawables(drawable, null, null, null);
	}
    /**
     * Copies the doctor fields and the inquiry ids across. The duration is endDt minus beginDt,
     * cast to int in whatever unit those fields hold, and the doc type is fixed at 3.
     */
    private DoctorEvaluateInfo toDoctorEvaluateInfo(TxImgInquiryInfo info) {
        DoctorEvaluateInfo evaluateInfo = new DoctorEvaluateInfo();
        evaluateInfo.setDocId(info.getDocId());
        evaluateInfo.setAvatarUrl(info.getDocFace());
        evaluateInfo.setName(info.getDocName());
        evaluateInfo.setDept(info.getDocDepartment());
        evaluateInfo.setTitle(info.getJobTitle());
        evaluateInfo.setSeconds((int)(info.getEndDt() - info.getBeginDt()));
        evaluateInfo.setDocType(3);
        evaluateInfo.setInquiryId(info.getInquiryId());
        evaluateInfo.setInquiryType(info.getInquiryType());
        return evaluateInfo;
    }

	/**
	 * If the remaining time is already zero or less, the text is not set and the view keeps its
	 * recycled text until a tick arrives.
	 */
	private void startPayCountDown(final TxImgInquiryInfo info, final ViewHolder holder) {
        holder.payCountDown.setVisibility(View.VISIBLE);
        int unPayCount = payTimeManager.getTimeCurrentCountByTag(InquiryListUI.TAG);
        int currTime = info.getSurplusPayDt() - unPayCount;
        if (currTime > 0) {
        	String time=CommonUtils.getShowTime(getContext(), currTime);
            String text = getContext().getString(R.string.inquiry_pay_count_down, time);
            holder.payCountDown.setText(text);
        }
        // Removing before adding keeps repeated binds of the same inquiry from stacking several
        // listeners on one id.
        payTimeManager.removePayTimeChangeListenerByOrderId(InquiryListUI.TAG, info.getInquiryId());
        payTimeManager.addPayTimeChangeListerByOrderId(InquiryListUI.TAG, info.getInquiryId(), new OnPayTimeChangeListener() {

            @Override
            public void onPayTimeChange(final int PayTime) {
            	// The view may have been recycled for another inquiry
            	if(!holder.payCountDown.getTag().equals(info.getInquiryId())){
            		return;
            	}
                // The same subtraction as in the bind, now using the tick count from the callback.
                int currTime = info.getSurplusPayDt() - PayTime;
                if (currTime > 0) {
                	String time=CommonUtils.getShowTime(getContext(), currTime);
                    String text = getContext().getString(R.string.inquiry_pay_count_down, time);
                    holder.payCountDown.setText(text);
                } else {
                    // On expiry the record itself is changed to pay and inquiry state 4.
                    // notifyDataSetChanged then rebinds it through the state 4 branch, and the
                    // listener unregisters itself.
                    info.setPayState(4);
                    info.setInquiryState(4);
                    CommonUtils.setVisibility(holder.payCountDown, View.GONE);
                    info.setSurplusPayDt(0);
                    TxImgInquiryRecordAdapter.this.notifyDataSetChanged();
                    payTimeManager.removePayTimeChangeListenerByOrderId(InquiryListUI.TAG, info.getInquiryId());
                }
            }
        });
    }
	
	/**
	 * If hadComment is 1, the button is disabled and shows the evaluated text. Any other value
	 * leaves it enabled and shows the evaluate text.
	 */
	private void bindEvaluateButton(TxImgInquiryInfo inquiry,ViewHolder holder){
		holder.evaluateButton.setVisibility(View.VISIBLE);
		if(inquiry.getHadComment()==1){
			holder.evaluateButton.setBackgroundResource(R.drawable.bg_inquiry_evaluate_btn_unclick);
			holder.evaluateButton.setTextColor(Color.parseColor("#c4c7cc"));
			holder.evaluateButton.setText(getContext().getString(R.string.inquiry_yet_evaluate));
			holder.evaluateButton.setEnabled(false);
		}else {
			holder.evaluateButton.setBackgroundResource(R.drawable.bg_inquiry_evaluate_btn_click);
			holder.evaluateButton.setTextColor(Color.parseColor("#ec9000"));
			holder.evaluateButton.setText(getContext().getString(R.string.inquiry_to_evaluate));
			holder.evaluateButton.setEnabled(true);
		}
	}
	/**
	 * Asks for the first page of three recommended doctors and passes the response code and list
	 * straight to the listener.
	 */
	private void loadRecommendDoctors(final cn.velmeria.health.util.OnResultListener<List<DoctorInfo>> listener) {
        WebApi api = new WebApi("inquiry/doctor/list/im/recommend", 2038);
        api.putParam("curr_page", 1);
        api.putParam("page_size", 3);
        api.exec(new WebApi.OnResponse() {
            void onResponse(@JP("code") int code,
                            @JP("message") String message,
                            @JP("list") List<DoctorInfo> doctorInfos) {
                listener.onResult(code, doctorInfos);
            }
        });
    }
	/**
	 * The dialog shows the current doctor's face next to the recommendations. Submit dismisses it
	 * and opens the interview with mode 0, using the cloned record.
	 */
	private void showDoctorDialog(TxImgInquiryInfo info, InquiryFrom inquiryFrom, List<DoctorInfo> doctorInfos){
		final InquiryTxDialog dialog=new InquiryTxDialog(getContext());
		dialog.setDocFace(info.getDocFace());
		dialog.setDoctorInfos(doctorInfos);
		dialog.show();
		dialog.setOnSubmitBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MsgInterviewUI.startActivity(getContext(),info,0,inquiryFrom);
			}
		});

	}
	/**
	 * Every field is filled by ViewInjecter from the view id in its annotation when the row is
	 * created in newView.
	 */
	class ViewHolder{
		@FindViewById(R.id.inquiry_state)
		private TextView stateText;
		@FindViewById(R.id.inquiry_list_container)
		private LinearLayout listContainer;
		@FindViewById(R.id.doctor_avatar)
		private AsyncImageView doctorAvatar;
		@FindViewById(R.id.name)
		private TextView doctorName;
		@FindViewById(R.id.job)
		private TextView department;
		@FindViewById(R.id.inquiry_patient)
		private TextView patientName;
		@FindViewById(R.id.inquiry_refund_state)
		private TextView refundState;
		@FindViewById(R.id.time)
		private TextView time;
		@FindViewById(R.id.inquiry_money_much)
		private TextView moneyMuch;
		@FindViewById(R.id.to_pay_time_count_down)
		private TextView payCountDown;
		@FindViewById(R.id.to_evaluate_btn)
		private TextView evaluateButton;
		@FindViewById(R.id.to_inquiry_again_btn)
		private TextView inquiryAgainButton;
		@FindViewById(R.id.inquiry_list_footer)
		private View listFooter;
	}
	
	

}
