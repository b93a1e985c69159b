/*
 * Shows the detail page for one image-and-text inquiry record handed over as an Intent extra, and
 * lets the user act on it. The overridden detail hooks fill the doctor header, the price or VIP
 * block, the time and state lines and the buttons from three integer fields of the record: inquiry
 * type, inquiry state and pay state. The shared record is updated in place by a pay-time countdown
 * and by order pay-state events, and each update re-renders the state line. Button handlers open
 * payment, resubmission, the doctor page, evaluation, complaint or deletion flows. The three
 * manager listeners added here are removed again in onDestroy.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.entity.DoctorStateInfo;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.manager.av.inquiry.InquirySubmitListener;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.MsgPayload;
import cn.velmeria.health.manager.registration.OnOrderStateChangeListener;
import cn.velmeria.health.manager.registration.OnPayTimeChangeListener;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.health.manager.registration.PayTimeManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.TxImgInquiryPayUI;
import cn.velmeria.health.ui.home.doctor.inquiryhistory.GZDoctorInquiryHistoryDetailUI;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorEvaluateUI;
import cn.velmeria.health.ui.mine.helpandfeedback.suggestion.SuggestionSendBackUI;
import cn.velmeria.health.ui.msg.MsgInterviewUI;
import cn.velmeria.health.ui.msg.photobroswer.ImageBrowserActivity;
import cn.velmeria.health.ui.msg.photobroswer.ImageBrowserInfo;
import cn.velmeria.health.ui.old.dialog.InquiryTxDialog;
import cn.velmeria.health.util.AddTaskJsonUtils;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.view.JiuGongGeImageView;
import cn.velmeria.health.view.inquiry.InquiryQuestionDetailView;

import java.util.ArrayList;

/**
 * Subclass of BaseInquiryDetailUI whose views are the inherited fields it writes to, such as
 * replayInquiryBtn, payStateText and refundStateText.
 */
public class TxImgInquiryDetailUI extends BaseInquiryDetailUI {

    /**
     * Used as the registration key with PayTimeManager and as the source tag passed to the pay
     * screen; onDestroy removes the countdown under the same key.
     */
    public static final String TAG = "TxImgInquiryDetailUI";

    /**
     * Read from the Intent before super.onCreate. The countdown and the order listener change its
     * states in place, while resubmitInquiry works on a clone so the displayed record is left as
     * it is.
     */
    private TxImgInquiryInfo inquiryInfo;

    /**
     * None of the three managers is assigned in this class, yet all are used from onCreate on, so
     * whatever handles this annotation must have set them before then.
     */
    @HApplication.Manager
    private PayTimeManager payTimeManager;
    @HApplication.Manager
    private PayOrderManager payOrderManager;
    @HApplication.Manager
    private MsgManager msgManager;

    /**
     * The extra key here must match the key read in onCreate, and the record must be Serializable
     * to travel in the Intent.
     */
    public static void startActivity(Context context, TxImgInquiryInfo inquiryInfo) {
        Intent intent = new Intent(context, TxImgInquiryDetailUI.class);
        intent.putExtra("key_inquiry_info", inquiryInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a record there is nothing to show, so the screen closes before any base setup or
        // listener registration runs.
        inquiryInfo = (TxImgInquiryInfo) getIntent().getSerializableExtra("key_inquiry_info");
        if (inquiryInfo == null) {
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // Lets a submit event from the message layer close this screen; the listener is removed in
        // onDestroy.
        msgManager.addInquirySubmitListener(inquirySubmitListener);

        // Type 3 never shows the replay button. For other types it is hidden while state is 1, or
        // state is 0 with pay state 0 or 1. For example, state 0 with pay state 2 shows it.
        // updateInquiryState later sets it again per state.
        if (inquiryInfo.getInquiryType() != 3) {
            if ((inquiryInfo.getInquiryState() == 0 && (inquiryInfo.getPayState() == 0 || inquiryInfo.getPayState() == 1)) || inquiryInfo.getInquiryState() == 1) {
                replayInquiryBtn.setVisibility(View.GONE);
            } else {
                replayInquiryBtn.setVisibility(View.VISIBLE);
            }
        } else {
            replayInquiryBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setDocInfo() {
        CommonUtils.showAvatar(doctorAvatar, inquiryInfo.getDocFace());
        nameText.setText(inquiryInfo.getDocName());

        // Department and job title, joined by two spaces, and the hospital are shown only for type
        // 1 and hidden for every other type.
        if (inquiryInfo.getInquiryType() == 1) {
            jobText.setText(inquiryInfo.getDocDepartment() + "  " + inquiryInfo.getJobTitle());
            hospitalText.setText(inquiryInfo.getHospital());
            jobText.setVisibility(View.VISIBLE);
            hospitalText.setVisibility(View.VISIBLE);
        } else {
            jobText.setVisibility(View.GONE);
            hospitalText.setVisibility(View.GONE);
        }

        // Only the value 1 counts as already evaluated; 0 or any other value shows the
        // not-yet-evaluated look.
        if (inquiryInfo.getHadComment() == 1) {
            setEvaluateFinished();
        } else {
            setEvaluateNo();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The countdown is registered only for state 0 with pay state 2. Each tick decrements the
        // record's own counter rather than using the value passed in. From 2 the ticks give 1,
        // then 0, and the third tick marks state and pay state 4, redraws, and unregisters itself.
        if (inquiryInfo.getInquiryState() == 0 && inquiryInfo.getPayState() == 2) {
            payTimeManager.addPayTimeChangeByTag(TAG, new OnPayTimeChangeListener() {
                @Override
                public void onPayTimeChange(int surplusPayDt) {
                    int surplusTime = inquiryInfo.getSurplusPayDt();
                    if (surplusTime > 0) {
                        inquiryInfo.setSurplusPayDt(--surplusTime);
                    } else {
                        inquiryInfo.setInquiryState(4);
                        inquiryInfo.setPayState(4);
                        updateInquiryState();
                        payTimeManager.removePayTimeByTag(TAG);
                    }
                }
            });
        }
        // Registered whatever the current state, so a pay confirmation for this order can arrive
        // while the screen is open.
        payOrderManager.addOnOrderStateChangeListener(orderStateListener);
    }

    /**
     * Left empty without calling super, so this screen adds no action when the avatar is tapped.
     */
    @Override
    protected void setOnClickAvatar() {

    }

    @Override
    protected void setOnToEvaluateClick() {
        super.setOnToEvaluateClick();
        // Looks up the message of type 102 for this inquiry and opens the evaluation screen only
        // when the lookup calls back. The screen's data comes from buildEvaluateInfo, and false is
        // passed as its third argument.
        msgManager.getMsgDatabaseOperator().getMsgByInquiryIdAndType(inquiryInfo.getInquiryId(), 102, new OnResultListener() {
            @Override
            public void onResult(int resultCode, Object result) {
                MsgInfo msgInfo = (MsgInfo) result;
                DoctorEvaluateInfo evaluateInfo = buildEvaluateInfo(inquiryInfo);
                VideoDoctorEvaluateUI.startActivity(getContext(), evaluateInfo, false);
            }
        });
    }

    @Override
    protected void setOnActionBarRightClick() {
        super.setOnActionBarRightClick();
        // 跳转到我的申诉页面
        Intent intent = new Intent(getContext(), SuggestionSendBackUI.class);
        // The complaint screen receives the inquiry id and feedback type 1.
        intent.putExtra("key_complaint_inquiry_id", inquiryInfo.getInquiryId());
        intent.putExtra("key_feedback_type", 1);
        startActivity(intent);
    }

    @Override
    protected void setOnInquiryAgainClick() {
        super.setOnInquiryAgainClick();
        // Routes by inquiry state. State 0 acts only with pay state 2, opening payment with a
        // source built from the "from" and "fc" payload fields. States 3 and 4 resubmit. States 2
        // and 5 resubmit for type 2 and otherwise open the doctor page with source code "1.17".
        // State 1 and unknown states do nothing.
        switch (inquiryInfo.getInquiryState()) {
            case 0:
                if (inquiryInfo.getPayState() == 2) {
                    MsgPayload payload = new MsgPayload(inquiryInfo.getMsgContent());
                    InquiryFrom inquiryFrom = new InquiryFrom(payload.getString("from"), payload.getString("fc"));
                    TxImgInquiryPayUI.startActivity(getActivity(), inquiryFrom, TAG, inquiryInfo);
                }
                break;
            case 4:
            case 3:
                resubmitInquiry();
                break;
            case 2:
            case 5:
                if (inquiryInfo.getInquiryType() == 2) {
                    resubmitInquiry();
                } else {
                    InquiryFrom inquiryFrom = new InquiryFrom(getContext().getString(R.string.inquiry_from_mine_tx_inquiry_record_again_inquiry), "1.17");
                    GZDoctorDetailUI.startActivity(getContext(), inquiryInfo.getDocId(), AddTaskJsonUtils.getInquiryRecordVideoJson(inquiryInfo.getInquiryId()), inquiryFrom);
                }
                break;
        }
    }

    @Override
    protected void setOnDeleteInquiryRecordClick() {
        super.setOnDeleteInquiryRecordClick();
        // Confirmation dialog: cancel only dismisses it, and confirm starts the asynchronous
        // delete of this record.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.inquiry_delete_record_dialog);
        builder.setNegativeButton(getContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getContext().getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                msgManager.asyncDeleteInquiryRecord(inquiryInfo, new OnResultListener() {
                    @Override
                    public void onResult(int resultCode, Object result) {
                        String resultString = (String) result;
                        dialog.dismiss();
                        // A result code of 0 counts as success and replaces this screen with the
                        // inquiry list. Any other code shows a network-error toast and keeps the
                        // screen.
                        if (resultCode == 0) {
                            startActivity(new Intent(getContext(), InquiryListUI.class));
                            finish();
                        } else {
                            showToast(R.string.net_error);
                        }
                    }

                });
            }
        });
        builder.show();
    }

    private void resubmitInquiry() {
        // Works on a clone so the fields cleared below don't alter what this screen shows. Avatar,
        // department and the hospital/department flag are always blanked for the new submission.
        final TxImgInquiryInfo txImgInquiryInfo = inquiryInfo.clone();
        txImgInquiryInfo.setDocFace("");
        txImgInquiryInfo.setDocDepartment("");
        txImgInquiryInfo.setShowHospitalAndDepartment(false);

        // Both branches overwrite the source text and code before the object is passed on, so
        // these initial values do not reach the next screen.
        final InquiryFrom inquiryFrom = new InquiryFrom("", "1.17");
        if (inquiryInfo.getInquiryType() == 2) {
            // For type 2 the doctor is reset to id "0" with an empty name and condition, and the
            // interview screen opens at once with mode 1 and source code "2.9".
            txImgInquiryInfo.setDocUserId("0");
            txImgInquiryInfo.setDocId("0");
            txImgInquiryInfo.setDocName("");
            txImgInquiryInfo.setPatientCondition("");

            inquiryFrom.setFrom(getContext().getString(R.string.inquiry_from_mine_tx_inquiry_record_again_registration));
            inquiryFrom.setFromCode("2.9");
            MsgInterviewUI.startActivity(getContext(), txImgInquiryInfo, 1, inquiryFrom);
        } else {
            // The progress dialog is dismissed in the callback before either branch runs.
            final BaseActivity activity = getContext();
            activity.showIndeterminateProgressDialog();
            inquiryFrom.setFrom(getContext().getString(R.string.inquiry_from_mine_tx_inquiry_record_again_submit));
            inquiryFrom.setFromCode("1.26");

            // getDocId must hold a decimal integer for Integer.valueOf. Only a doctor whose online
            // state is 1 gets the confirmation dialog first; any other state opens the interview
            // screen directly. Both paths use mode 0 and source code "1.26".
            msgManager.queryDoctorState(Integer.valueOf(txImgInquiryInfo.getDocId()), new OnResultListener() {
                @Override
                public void onResult(int resultCode, Object result) {
                    DoctorStateInfo doctorStateInfo = (DoctorStateInfo) result;
                    activity.dismissIndeterminateProgressDialog();
                    if (doctorStateInfo.getOnlineState() == 1) {
                        showInquiryDialog(txImgInquiryInfo, inquiryFrom);
                    } else {
                        MsgInterviewUI.startActivity(getContext(), txImgInquiryInfo, 0, inquiryFrom);
                    }
                }
            });
        }
    }

    private void showInquiryDialog(final TxImgInquiryInfo txImgInquiryInfo, final InquiryFrom inquiryFrom) {
        // The dialog is shown before its listener is attached. Only the submit button leads on to
        // the interview screen, so closing the dialog any other way starts nothing.
        final InquiryTxDialog dialog = new InquiryTxDialog(getContext());
        dialog.show();
        dialog.setOnSubmitBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MsgInterviewUI.startActivity(getContext(), txImgInquiryInfo, 0, inquiryFrom);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name. The duration is endDt minus beginDt cast
     * to int, so a begin of 1000 and an end of 1600 give 600. These timestamps are handled as
     * seconds, as in setInquiryInfo. The doctor type is fixed at 3.
     */
    private DoctorEvaluateInfo buildEvaluateInfo(TxImgInquiryInfo inquiryInfo) {
        DoctorEvaluateInfo info = new DoctorEvaluateInfo();
        info.setDocId(inquiryInfo.getDocId());
        info.setAvatarUrl(inquiryInfo.getDocFace());
        info.setName(inquiryInfo.getDocName());
        info.setDept(inquiryInfo.getDocDepartment());
        info.setTitle(inquiryInfo.getJobTitle());
        info.setSeconds((int) (inquiryInfo.getEndDt() - inquiryInfo.getBeginDt()));
        info.setDocType(3);
        info.setInquiryId(inquiryInfo.getInquiryId());
        info.setInquiryType(inquiryInfo.getInquiryType());
        return info;
    }

    @Override
    protected void addSubView() {
        setSubViewTitleProperty(getResources().getDrawable(R.drawable.ic_inquiry_info),
                getResources().getDrawable(R.drawable.ic_appointment_info_right_arrow),
                getString(R.string.inquiry_record_inquiry_question_detail));

        // Cleared first so that a repeated call does not stack a second detail view into the
        // container.
        healthSuggestionContainer.removeAllViews();
        InquiryQuestionDetailView detailView = new InquiryQuestionDetailView(getContext());

        ArrayList<String> imgs = new ArrayList<>();
        final ArrayList<ImageBrowserInfo> list = new ArrayList<>();
        // Each stored image name gives two URLs: one built with false for the grid and one built
        // with true for the browser. Both lists are filled in the same order, so a grid position
        // can index the browser list.
        for (String img : inquiryInfo.getPatientConditionImg()) {
            String url = HConfig.getMsgImageUrl(img, pesUserManager.getUid(), 1, false);
            String bigUrl = HConfig.getMsgImageUrl(img, pesUserManager.getUid(), 1, true);
            imgs.add(url);

            ImageBrowserInfo browserInfo = new ImageBrowserInfo();
            browserInfo.url = bigUrl;
            list.add(browserInfo);
        }

        detailView.loadImgs(imgs);
        detailView.setContent(inquiryInfo.getPatientCondition());
        detailView.setOnJggImageClickListener(new JiuGongGeImageView.OnImageClickListener() {
            @Override
            public void onImageClick(int pos) {
                // The inquiry id is parsed with Long.valueOf, so it must be numeric for a tap to
                // open the browser.
                ImageBrowserActivity.startActivity(getContext(), list, pos, Long.valueOf(inquiryInfo.getInquiryId()));
            }
        });
        healthSuggestionContainer.addView(detailView);
        healthSuggestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen takes its "aid" value from the record's message payload,
                // together with the inquiry id and doctor name.
                MsgPayload payload = new MsgPayload(inquiryInfo.getMsgContent());
                GZDoctorInquiryHistoryDetailUI.startActivity(getContext(), inquiryInfo.getInquiryId(), inquiryInfo.getDocName(),
                        payload.getInt("aid"), true);
            }
        });
    }

    @Override
    protected void setInquiryInfo() {
        // Types 1 and 2 share setPriceInfo. Type 3 swaps the price block for a grey fixed label,
        // and any other type leaves this block as it was.
        switch (inquiryInfo.getInquiryType()) {
            case 1:
                setPriceInfo(inquiryInfo);
                break;
            case 2:
                setPriceInfo(inquiryInfo);
                break;
            case 3:
                vipInfoContainer.setVisibility(View.GONE);
                vipRegistrationBtn.setVisibility(View.VISIBLE);
                vipRegistrationBtn.setText("VIP专属咨询");
                vipRegistrationBtn.setTextColor(Color.parseColor("#7f7f7f"));
                break;
        }

        payStateContainer.setVisibility(View.VISIBLE);
        patientContainer.setVisibility(View.VISIBLE);
        firstDiagnosisText.setVisibility(View.GONE);
        payMoneyText.setVisibility(View.GONE);

        // If the price formatted to two digits is empty or parses to zero, the refund line is
        // hidden. Otherwise updateRefundState decides, and it may still hide the line for pay
        // states other than 5 to 7.
        String inquiryPrice = CommonUtils.getDoubleWithDigit(2, Double.parseDouble(inquiryInfo.getInquiryPrice()));
        if (TextUtils.isEmpty(inquiryPrice) || Float.parseFloat(inquiryPrice) == 0) {
            refundStateText.setVisibility(View.GONE);
        } else {
            refundStateText.setVisibility(View.VISIBLE);
            updateRefundState();
        }

        // insertDt is in seconds and is scaled by 1000 for the date formatter. A negative span is
        // clamped, so an insert at 1000 with an end at 900 shows 0 rather than -100.
        long startTime = inquiryInfo.getInsertDt();
        inquiryTimeText.setText(getString(R.string.inquiry_time, DateUtils.millisecondToStandardDate(startTime * 1000)));
        long interval = inquiryInfo.getEndDt() - startTime;
        if (interval < 0) {
            interval = 0;
        }
        inquiryTimeLengthText.setText(getString(R.string.inquiry_time_length, DateUtils.getTimeDurationBySecond(interval)));
        inquiryNumberText.setText(getString(R.string.inquiry_number, inquiryInfo.getInquiryId()));
        patientNameText.setText(getString(R.string.inquiry_patient_name, inquiryInfo.getPatientName()));

        // Must run after the time-length line above, because states 0, 1, 3 and 4 overwrite that
        // line with the no-data text.
        updateInquiryState();
    }

    /**
     * The parameter shadows the field. Without a VIP order id, type 2 shows the price beside a
     * struck-through original with a fixed free label, while other types show one button with
     * either the free text or the price. With a VIP order id, a price that parses to zero gets a
     * free label chosen by type.
     */
    private void setPriceInfo(TxImgInquiryInfo inquiryInfo) {
        String inquiryPrice = CommonUtils.getDoubleWithDigit(2, Double.parseDouble(inquiryInfo.getInquiryPrice()));
        String originalPrice = CommonUtils.getDoubleWithDigit(2, Double.parseDouble(inquiryInfo.getOriginalPrice()));
        if (TextUtils.isEmpty(inquiryInfo.getVipOrderId())) {
            if (inquiryInfo.getInquiryType() == 2) {
                // 非VIP用户，挂号订单
                vipInfoContainer.setVisibility(View.VISIBLE);
                vipRegistrationBtn.setVisibility(View.GONE);
                vipDesText.setText(getContext().getString(R.string.item_card_package_cash, inquiryPrice));
                vipDesText.setTextColor(Color.parseColor("#09cc9f"));
                originalPriceText.setText(getContext().getString(R.string.item_card_package_cash, originalPrice));
                originalPriceText.setTextColor(Color.parseColor("#7f7f7f"));
                // setFlags replaces all of the paint's flags with strike-through and anti-alias
                // rather than adding to the existing ones.
                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                vipCostText.setText("免费咨询");
            } else {
                // 非VIP用户，非挂号订单
                vipInfoContainer.setVisibility(View.GONE);
                vipRegistrationBtn.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(inquiryPrice) || Float.parseFloat(inquiryPrice) == 0) {
                    // 免费问诊
                    vipRegistrationBtn.setText(R.string.doctor_detail_free_order);
                    vipRegistrationBtn.setTextColor(Color.parseColor("#7f7f7f"));
                } else {
                    vipRegistrationBtn.setText(getContext().getString(R.string.item_card_package_cash, inquiryPrice));
                    vipRegistrationBtn.setTextColor(Color.parseColor("#09cc9f"));
                }
            }
        } else {
            // VIP用户
            vipInfoContainer.setVisibility(View.VISIBLE);
            vipRegistrationBtn.setVisibility(View.GONE);
            // The check runs the other way round from the non-VIP branch: an empty price is not
            // free here and falls to the priced labels below.
            if (!TextUtils.isEmpty(inquiryPrice) && Float.parseFloat(inquiryPrice) == 0f) {
                // VIP免费
                vipDesText.setText(getContext().getString(R.string.item_card_package_cash, inquiryPrice));
                vipDesText.setTextColor(Color.parseColor("#09cc9f"));
                originalPriceText.setText(getContext().getString(R.string.item_card_package_cash, originalPrice));
                originalPriceText.setTextColor(Color.parseColor("#7f7f7f"));
                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                vipCostText.setText(inquiryInfo.getInquiryType() == 1 ? "VIP免费问医" : "VIP免费咨询");
            } else {
                vipDesText.setText(getContext().getString(R.string.item_card_package_cash, inquiryPrice));
                vipDesText.setTextColor(Color.parseColor("#09cc9f"));
                originalPriceText.setText(getContext().getString(R.string.item_card_package_cash, originalPrice));
                originalPriceText.setTextColor(Color.parseColor("#7f7f7f"));
                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // For a non-zero VIP price only type 1 gets the exclusive-price label; every other
                // type gets the free-consult text.
                vipCostText.setText(inquiryInfo.getInquiryType() == 1 ? "VIP专享价" : "免费咨询");
            }
        }
    }

    private void updateRefundState() {
        // Pay states 5, 6 and 7 each set their own text and colour, with failure in red; every
        // other pay state hides the line.
        switch (inquiryInfo.getPayState()) {
            case 5:
                refundStateText.setVisibility(View.VISIBLE);
                refundStateText.setText(R.string.inquiry_record_refund_state_ing);
                refundStateText.setTextColor(Color.parseColor("#ff8800"));
                break;
            case 6:
                refundStateText.setVisibility(View.VISIBLE);
                refundStateText.setText(R.string.inquiry_record_refund_state_success);
                refundStateText.setTextColor(Color.parseColor("#ff8800"));
                break;
            case 7:
                refundStateText.setVisibility(View.VISIBLE);
                refundStateText.setText(R.string.inquiry_record_refund_state_failed);
                refundStateText.setTextColor(Color.parseColor("#ff3333"));
                break;
            default:
                refundStateText.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the state line and buttons from the current record. It runs from setInquiryInfo, on
     * countdown expiry and on pay confirmation, so it must cope with states changed in place.
     */
    private void updateInquiryState() {
        String stateString = "";
        switch (inquiryInfo.getInquiryState()) {
            // State 0 with pay state 0 or 1 reads as in progress. With any other pay state it
            // turns orange and offers payment, but only pay state 2 sets a label; otherwise the
            // text stays empty.
            case 0:
                if (inquiryInfo.getPayState() == 0 || inquiryInfo.getPayState() == 1) {
                    evaluateBtn.setVisibility(View.GONE);
                    stateString = getString(R.string.inquiry_record_inquiry_state_ing);
                    payStateText.setTextColor(Color.parseColor("#000000"));
                    replayInquiryBtn.setVisibility(View.GONE);
                    inquiryTimeLengthText.setText(getString(R.string.inquiry_time_length, getString(R.string.video_doctor_detail_has_no_data)));
                } else {
                    evaluateBtn.setVisibility(View.GONE);
                    if (inquiryInfo.getPayState() == 2) {
                        stateString = getString(R.string.inquiry_record_inquiry_state_before);
                    }
                    payStateText.setTextColor(Color.parseColor("#ff8800"));
                    setReplayInquiryBtn(Color.parseColor("#ff8800"), getString(R.string.inquiry_record_inquiry_to_pay));
                    inquiryTimeLengthText.setText(getString(R.string.inquiry_time_length, getString(R.string.video_doctor_detail_has_no_data)));
                }
                break;
            case 1:
                evaluateBtn.setVisibility(View.GONE);
                stateString = getString(R.string.inquiry_record_inquiry_state_ing);
                payStateText.setTextColor(Color.parseColor("#000000"));
                replayInquiryBtn.setVisibility(View.GONE);
                inquiryTimeLengthText.setText(getString(R.string.inquiry_time_length, getString(R.string.video_doctor_detail_has_no_data)));
                break;
            case 2:
                // States 2, 3 and 5 show the evaluate button. The ended layout is only ever made
                // visible here and is never hidden again.
                evaluateBtn.setVisibility(View.VISIBLE);
                stateString = getString(R.string.inquiry_record_inquiry_state_finished);
                inquiryEndedLayout.setVisibility(View.VISIBLE);
                payStateText.setTextColor(Color.parseColor("#000000"));
                setReplayInquiryBtn(Color.parseColor("#09cc9f"),
                        inquiryInfo.getInquiryType() == 2 ? getString(R.string.inquiry_replay_registration) : getString(R.string.inquiry_replay));
                break;
            case 3:
                evaluateBtn.setVisibility(View.VISIBLE);
                stateString = getString(R.string.inquiry_record_inquiry_state_end);
                inquiryEndedLayout.setVisibility(View.VISIBLE);
                payStateText.setTextColor(Color.parseColor("#7f7f7f"));
                setReplayInquiryBtn(Color.parseColor("#09cc9f"), getString(R.string.inquiry_record_inquiry_submit_again));
                inquiryTimeLengthText.setText(getString(R.string.inquiry_time_length, getString(R.string.video_doctor_detail_has_no_data)));
                break;
            case 4:
                evaluateBtn.setVisibility(View.GONE);
                stateString = getString(R.string.inquiry_record_inquiry_state_canceled);
                inquiryEndedLayout.setVisibility(View.VISIBLE);
                payStateText.setTextColor(Color.parseColor("#000000"));
                setReplayInquiryBtn(Color.parseColor("#09cc9f"), getString(R.string.inquiry_record_inquiry_submit_again));
                inquiryTimeLengthText.setText(getString(R.string.inquiry_time_length, getString(R.string.video_doctor_detail_has_no_data)));
                break;
            case 5:
                evaluateBtn.setVisibility(View.VISIBLE);
                stateString = getString(R.string.inquiry_record_inquiry_state_finished);
                inquiryEndedLayout.setVisibility(View.VISIBLE);
                payStateText.setTextColor(Color.parseColor("#000000"));
                setReplayInquiryBtn(Color.parseColor("#09cc9f"),
                        inquiryInfo.getInquiryType() == 2 ? getString(R.string.inquiry_replay_registration) : getString(R.string.inquiry_replay));
                break;
        }

        // States outside 0 to 5 leave every view as it was, yet still clear the state text,
        // because stateString keeps its empty start value.
        payStateText.setText(stateString);
    }

    /**
     * Submit state 0 closes this screen; any other state is ignored.
     */
    private InquirySubmitListener inquirySubmitListener = new InquirySubmitListener() {
        @Override
        public void submitState(@InquirySubmitListener.SubmitState int state) {
            if (state == 0) {
                finish();
            }
        }
    };

    private OnOrderStateChangeListener orderStateListener = new OnOrderStateChangeListener() {
        @Override
        public void onOrderStateChange(String orderId, @PayOrderManager.OrderState int state) {

        }

        @Override
        public void onOrderPayStateChange(String orderId, @PayOrderManager.JsPayState int state) {
            // Pay states 3 and 4 for an order id equal to this inquiry id move the record to state
            // 1 with pay state 0. The redraw then hides the replay button, and the countdown is
            // dropped so it cannot later expire the paid record.
            if (orderId.equals(inquiryInfo.getInquiryId()) &&
                    (state == 4 || state == 3)) {
                inquiryInfo.setInquiryState(1);
                inquiryInfo.setPayState(0);
                updateInquiryState();

                payTimeManager.removePayTimeChangeListenerByOrderId(TAG, inquiryInfo.getInquiryId());
            }
        }

        @Override
        public void onOrderDelete(String orderId) {

        }
    };

    @Override
    protected void onDestroy() {
        // Undoes all three registrations made in onCreate and setListener, so the managers stop
        // calling into this destroyed screen.
        payOrderManager.removeOnOrderStateChangeListener(orderStateListener);
        payTimeManager.removePayTimeByTag(TAG);
        msgManager.removeInquirySubmitListener(inquirySubmitListener);
        super.onDestroy();
    }
}
