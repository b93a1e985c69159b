/*
 * Shows the details of one finished video or audio inquiry, filling the views inherited from
 * BaseInquiryDetailUI from a VideoInquiryInfo passed in as an intent extra. The record is read in
 * onCreate before super.onCreate runs, so it is already set for the overridden fill-in hooks
 * (inquiry data, doctor data, health suggestions) if the base class calls them during creation.
 * The click hooks each use the same record to open another screen: complaint feedback, doctor
 * detail (for another inquiry or from the avatar) or doctor evaluation.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.VideoInquiryInfo;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorEvaluateUI;
import cn.velmeria.health.ui.mine.helpandfeedback.suggestion.SuggestionSendBackUI;
import cn.velmeria.health.util.AddTaskJsonUtils;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;

/**
 * 视频问诊详情
 */

public class VideoInquiryDetailUI extends BaseInquiryDetailUI {

    /**
     * Set once in onCreate from the "key_inquiry_info" extra; every later method reads it without
     * a null check, relying on onCreate having finished when it was null.
     */
    private VideoInquiryInfo inquiryInfo;

    /**
     * The key here must match the one read in onCreate. The record goes through the intent as a
     * Serializable and comes back there as a VideoInquiryInfo.
     */
    public static void startActivity(Context context, VideoInquiryInfo inquiryInfo) {
        Intent intent = new Intent(context, VideoInquiryDetailUI.class);
        intent.putExtra("key_inquiry_info", inquiryInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        inquiryInfo = (VideoInquiryInfo) getIntent().getSerializableExtra("key_inquiry_info");
        // With no record the activity finishes and returns before super.onCreate, so the base
        // setup does not run with a null record.
        if (inquiryInfo == null) {
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setInquiryInfo() {
        payMoneyText.setVisibility(View.GONE);
        patientContainer.setVisibility(View.GONE);
        firstDiagnosisText.setVisibility(View.VISIBLE);
        payStateText.setText(R.string.inquiry_record_inquiry_state_finished);
        payStateText.setTextColor(Color.parseColor("#000000"));
        inquiryNumberText.setText(getString(R.string.inquiry_number, inquiryInfo.getInquiryId()));
        inquiryTimeText.setText(getString(R.string.inquiry_time, DateUtils.millisecondToStandardDate(inquiryInfo.getBeginDt() * 1000L)));
        // The begin time is multiplied by 1000 on the line above to get milliseconds, so both
        // stamps are seconds and this difference is a length in seconds. A reversed pair is shown
        // as zero: begin 1000 and end 940 gives -60, which becomes 0.
        long timeLength = inquiryInfo.getEndDt() - inquiryInfo.getBeginDt();
        if (timeLength < 0) {
            timeLength = 0;
        }
        inquiryTimeLengthText.setText(getString(R.string.inquiry_time_length, DateUtils.getTimeDurationBySecond(timeLength)));
        // An audio inquiry always shows "无" as first diagnosis, even if one is stored. A video
        // inquiry shows "无" only when its diagnosis string is empty.
        if (inquiryInfo.getIsVideo() == VideoInquiryInfo.IS_AUDIO) {
            firstDiagnosisText.setText(getString(R.string.inquiry_first_diagnosi, "无"));
        } else {
            if (CommonUtils.isStringEmpty(inquiryInfo.getFirstDiagnosi())) {
                firstDiagnosisText.setText(getString(R.string.inquiry_first_diagnosi, "无"));
            } else {
                firstDiagnosisText.setText(getString(R.string.inquiry_first_diagnosi, inquiryInfo.getFirstDiagnosi()));
            }
        }
    }

    @Override
    protected void setOnActionBarRightClick() {
        super.setOnActionBarRightClick();
        // Opens the feedback screen for this inquiry id, with feedback type 1.
        Intent intent = new Intent(getContext(), SuggestionSendBackUI.class);
        intent.putExtra("key_complaint_inquiry_id", inquiryInfo.getInquiryId());
        intent.putExtra("key_feedback_type", 1);
        startActivity(intent);
    }

    @Override
    protected void setOnInquiryAgainClick() {
        super.setOnInquiryAgainClick();
        // The source label and the "1.18" code travel with the doctor detail request, together
        // with a task JSON built from this inquiry id.
        InquiryFrom from = new InquiryFrom(getContext().getString(R.string.inquiry_from_mine_video_inquiry_record_again_inquiry), "1.18");
        GZDoctorDetailUI.startActivity(getContext(), inquiryInfo.getDocId(), AddTaskJsonUtils.getInquiryRecordVideoJson(inquiryInfo.getInquiryId()), from);
    }

    @Override
    protected void setOnToEvaluateClick() {
        super.setOnToEvaluateClick();
        // The evaluation screen gets a DoctorEvaluateInfo copied from this record, with the
        // boolean argument false.
        VideoDoctorEvaluateUI.startActivity(getContext(), buildEvaluateInfo(inquiryInfo), false);
    }

    /**
     * @param info 视频问诊信息
     * @return 评价信息
     */
    private DoctorEvaluateInfo buildEvaluateInfo(VideoInquiryInfo info) {
        DoctorEvaluateInfo evaluateInfo = new DoctorEvaluateInfo();
        evaluateInfo.setDocId(info.getDocId());
        evaluateInfo.setAvatarUrl(info.getAvatarUrl());
        evaluateInfo.setName(info.getDoctorName());
        evaluateInfo.setDept(info.getDept());
        evaluateInfo.setTitle(info.getJobTitle());
        // Length in seconds, narrowed to int. Unlike the displayed length, this difference is not
        // clamped at zero.
        evaluateInfo.setSeconds((int) (info.getEndDt() - info.getBeginDt()));
        // The isVideo flag is passed on as the doctor type, so the audio and video cases stay
        // distinct in the evaluation.
        evaluateInfo.setDocType(info.getIsVideo());
        evaluateInfo.setInquiryId(info.getInquiryId());
        return evaluateInfo;
    }

    @Override
    protected void setDocInfo() {
        CommonUtils.showAvatar(doctorAvatar, inquiryInfo.getAvatarUrl());
        nameText.setText(inquiryInfo.getDoctorName());
        // Department and job title are joined by two spaces on one line.
        jobText.setText(inquiryInfo.getDept() + "  " + inquiryInfo.getJobTitle());
        hospitalText.setText(inquiryInfo.getHospital());
        /* 设置评价状态*/
        if (inquiryInfo.getHadComment() == 1) {
            // Only a hadComment value of exactly 1 counts as already evaluated. Any other value,
            // including 0, shows the not-yet-evaluated state.
            setEvaluateFinished();
        } else {
            setEvaluateNo();
        }
    }

    @Override
    protected void addSubView() {
        setSubViewTitleProperty(getResources().getDrawable(R.drawable.ic_inquiry_health_suggestion),
                getResources().getDrawable(R.drawable.ic_inquiry_health_suggestion),
                getString(R.string.depth_report_healthsuggestion_title));
        String proposal = inquiryInfo.getProposal();
        if (TextUtils.isEmpty(proposal)) {
            healthSuggestionLayout.setVisibility(View.GONE);
        } else {
            healthSuggestionLayout.setVisibility(View.VISIBLE);
            // Clears earlier items first, so running this again does not duplicate suggestions.
            healthSuggestionContainer.removeAllViews();
            // The proposal is a run of braced items. For example, "{eat less}{sleep more}" splits
            // into "{eat less" and "{sleep more", and the brace removal below yields "eat less"
            // and "sleep more". String.split drops trailing empty pieces, so a final "}" adds no
            // blank item.
            String[] proposalArray = proposal.split("\\}");
            View itemView;
            TextView itemText;
            for (String aProposalArray : proposalArray) {
                itemView = getLayoutInflater().inflate(R.layout.item_inquiry_health_suggestion, healthSuggestionContainer, false);
                itemText = (TextView) itemView.findViewById(R.id.item_inquiry_health_suggestion_tx);
                itemText.setText(aProposalArray.replace("{", "").replace("}", ""));
                healthSuggestionContainer.addView(itemView);
            }
        }
    }

    @Override
    protected void setOnClickAvatar() {
        // Same doctor detail screen as inquiring again, but with a different source label and
        // code.
        InquiryFrom from = new InquiryFrom(getContext().getString(R.string.diseases_inquiry), "1.1");
        GZDoctorDetailUI.startActivity(getContext(), inquiryInfo.getDocId(), AddTaskJsonUtils.getInquiryRecordVideoJson(inquiryInfo.getInquiryId()), from);
    }
}
