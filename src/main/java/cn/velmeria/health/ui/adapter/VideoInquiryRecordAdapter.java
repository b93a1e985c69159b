/*
 * Fills each row of a list of video inquiry records and links the row's taps to follow-up screens.
 * newView inflates the row layout once and stores its child views in a ViewHolder as the view's
 * tag. bindView reads that holder back and sets text, visibility and click listeners from one
 * VideoInquiryDetailInfo. The inquiry state chooses between an evaluate button and an
 * inquiry-again button, and the trade state and price decide whether a refund label shows.
 * Inquiring again fetches the doctor's details through GZDoctorManager, then opens the message
 * screen or shows a toast.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.VideoInquiryDetailInfo;
import cn.velmeria.health.manager.av.doctor.GZDoctorManager;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorEvaluateActivity;
import cn.velmeria.health.ui.mine.inquiry.VideoInquiryDetailActivity;
import cn.velmeria.health.ui.msg.MsgInterviewActivity;
import cn.velmeria.health.util.AddTaskJsonUtils;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.text.DecimalFormat;

public class VideoInquiryRecordAdapter extends BaseListAdapter<VideoInquiryDetailInfo> {

    /**
     * Obtained from the application once per adapter. Only requestDoctorDetail uses it, to load a
     * doctor before a new inquiry.
     */
    private final GZDoctorManager doctorManager = HApplication.getInstance().getManager(GZDoctorManager.class);

    public VideoInquiryRecordAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View newView(LayoutInflater inflater, int position, VideoInquiryDetailInfo info, ViewGroup parent) {
        // Inflated without a parent, so the list does not apply the root layout params of the row
        // layout.
        View view = View.inflate(getContext(), R.layout.adapter_video_inquiry_list_item, null);

        ViewHolder holder = new ViewHolder();
        holder.name = view.findViewById(R.id.name);
        holder.job = view.findViewById(R.id.job);
        holder.doctorAvatar = view.findViewById(R.id.doctor_avatar);
        holder.time = view.findViewById(R.id.time);

        holder.footer = view.findViewById(R.id.inquiry_list_footer);

        holder.container = view.findViewById(R.id.inquiry_list_container);

        holder.toEvaluateBtn = view.findViewById(R.id.to_evaluate_btn);
        holder.suggestionBtn = view.findViewById(R.id.suggestion_btn);

        holder.patientName = view.findViewById(R.id.inquiry_video_patient_name);
        holder.refundState = view.findViewById(R.id.inquiry_refund_state);
        holder.price = view.findViewById(R.id.inquiry_price);
        holder.state = view.findViewById(R.id.inquiry_state);

        holder.toInquiryAgainBtn = view.findViewById(R.id.to_inquiry_again_btn);
        // bindView gets this holder back through getTag, so every view passed to bindView must
        // come from newView.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, VideoInquiryDetailInfo info) {
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.name.setText(info.getDocName());
        holder.patientName.setText(getContext().getString(R.string.inquiry_video_patient_name, info.getUserName()));
        holder.job.setText(info.getDocDepartment());

        CommonUtils.showAvatar(holder.doctorAvatar, info.getDocFace());

        holder.time.setText(DateUtils.getDateFormatNoToday(info.getInsertDate()));

        // Only the last row shows the footer. Both branches set visibility so a view bound earlier
        // for another row cannot keep a stale footer.
        if (position == getCount() - 1) {
            holder.footer.setVisibility(View.VISIBLE);
        } else {
            holder.footer.setVisibility(View.GONE);
        }

        // A hadComment of 1 greys out and disables the button and shows the already-evaluated
        // text. Any other value makes it active. The inquiry state below decides whether the
        // button is visible at all.
        if (info.getHadComment() == 1) {
            holder.toEvaluateBtn.setBackgroundResource(R.drawable.bg_inquiry_evaluate_btn_unclick);
            holder.toEvaluateBtn.setTextColor(Color.parseColor("#c4c7cc"));
            holder.toEvaluateBtn.setText(getContext().getString(R.string.inquiry_yet_evaluate));
            holder.toEvaluateBtn.setEnabled(false);
        } else {
            holder.toEvaluateBtn.setBackgroundResource(R.drawable.bg_inquiry_evaluate_btn_click);
            holder.toEvaluateBtn.setTextColor(Color.parseColor("#ec9000"));
            holder.toEvaluateBtn.setText(getContext().getString(R.string.inquiry_to_evaluate));
            holder.toEvaluateBtn.setEnabled(true);
        }

        // States 0 and 4 show the "no inquiry" label and offer "inquiry again". State 3 shows
        // "finished" and offers evaluation. States 1 and 2 show neither label nor button.
        switch (info.getInquiryState()) {
            // A state outside 0 to 4 matches no case, so the label and both buttons keep whatever
            // the view showed before.
            case 0:
            case 4:
                holder.state.setText(getContext().getString(R.string.item_events_list_state_no_inquiry));
                holder.toEvaluateBtn.setVisibility(View.GONE);
                holder.toInquiryAgainBtn.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                holder.state.setText("");
                holder.toEvaluateBtn.setVisibility(View.GONE);
                holder.toInquiryAgainBtn.setVisibility(View.GONE);
                break;
            case 3:
                holder.state.setText(getContext().getString(R.string.check_state_finished));
                holder.toEvaluateBtn.setVisibility(View.VISIBLE);
                holder.toInquiryAgainBtn.setVisibility(View.GONE);
                break;
        }
        // 5-7: refund states
        switch (info.getTradeState()) {
            // Trade states 0 to 4, 8 and 9 hide the refund label. States 5, 6 and 7 show it, each
            // with its own fixed text. Any other value leaves the label unchanged.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
                holder.refundState.setVisibility(View.GONE);
                break;
            case 5:
                holder.refundState.setVisibility(View.VISIBLE);
                holder.refundState.setText("退款中");
                break;
            case 6:
                holder.refundState.setVisibility(View.VISIBLE);
                holder.refundState.setText("退款成功");
                break;
            case 7:
                holder.refundState.setVisibility(View.VISIBLE);
                holder.refundState.setText("退款失败");
                break;
        }
        // When an order price is present, this block sets the refund label's visibility again and
        // overrides the switch above. The label shows only for a positive total and a trade state
        // of 5 to 7. For example, trade state 6 with a total of 0 hides the label the switch just
        // showed. With an empty price, the switch's choice stands and the price text is not set.
        if (!TextUtils.isEmpty(info.getOrderPrice())) {
            // The total is the parsed order price plus getThirdPrice. For example, "12.5" plus 3
            // gives 15.5, which formatPrice turns into "15.50" inside the price string.
            double price = Double.valueOf(info.getOrderPrice()) + info.getThirdPrice();
            holder.price.setText(String.format(getContext().getString(R.string.item_card_package_cash), formatPrice("" + price)));
            if (price > 0 && info.getTradeState() >= 5 && info.getTradeState() <= 7) {
                holder.refundState.setVisibility(View.VISIBLE);
            } else {
                holder.refundState.setVisibility(View.GONE);
            }

        }
        // The suggestion button appears only when the record has a non-empty proposal.
        if (TextUtils.isEmpty(info.getProposal())) {
            holder.suggestionBtn.setVisibility(View.GONE);
        } else {
            holder.suggestionBtn.setVisibility(View.VISIBLE);
        }
        // The container and the suggestion button both open the same inquiry detail screen for
        // this record's inquiry id.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoInquiryDetailActivity.startActivity(getContext(), info.getInquiryId());
            }
        });
        holder.suggestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoInquiryDetailActivity.startActivity(getContext(), info.getInquiryId());
            }
        });
        holder.toEvaluateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDoctorEvaluateActivity.startActivity(getContext(), buildEvaluateInfo(info), false);
            }
        });
        holder.doctorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the doctor's detail page. It passes the doctor id as a string, a JSON
                // built from this inquiry id, and an InquiryFrom holding the diseases-inquiry
                // string and "1.1".
                InquiryFrom from = new InquiryFrom(getContext().getString(R.string.diseases_inquiry), "1.1");
                //跳转医生详情页
                GZDoctorDetailUI.startActivity(getContext(),
                        info.getDocId() + "",
                        AddTaskJsonUtils.getInquiryRecordVideoJson(info.getInquiryId() + ""), from);
            }
        });
        //再次问诊
        holder.toInquiryAgainBtn.setOnClickListener(v -> requestDoctorDetail(info, v));

    }

    /**
     * Shows a progress dialog and asks GZDoctorManager for the record's doctor. The callback hands
     * the result to onDoctorDetailResult, which dismisses the dialog. The adapter's context must
     * be a BaseActivity, or the cast throws ClassCastException.
     */
    private void requestDoctorDetail(VideoInquiryDetailInfo info, View v) {
        BaseActivity context = (BaseActivity) getContext();
        context.showIndeterminateProgressDialog();
        doctorManager.getGZDoctorDetail((resultCode, doctorDetail) ->
                onDoctorDetailResult(context, info, resultCode, doctorDetail), info.getDocId() + "");
    }

    /**
     * A resultCode of 0 means success, and only then is doctorDetail read. The message screen
     * opens only when the video-inquiry flag is 1 and the online state is 2 or 3. Every other
     * outcome ends in a toast.
     */
    private void onDoctorDetailResult(BaseActivity context, VideoInquiryDetailInfo info, int resultCode, GZDoctorDetail doctorDetail) {
        context.dismissIndeterminateProgressDialog();
        if (resultCode == 0) {
            if (doctorDetail.getIsVideoInquiry() == 1) {
                if (doctorDetail.getOnlineState() == 3 || doctorDetail.getOnlineState() == 2) {
                    //跳转到消息页面
                    InquiryFrom mInquiryFrom = new InquiryFrom("", "0");
                    MsgInterviewActivity.startActivity(getContext(), info,
                            mInquiryFrom, 5);
                } else {
                    context.showToast(R.string.video_inquiry_doctor_no_line_please_wait);
                }
            } else {
                context.showToast(R.string.video_inquiry_cur_doctor_no_inquiry);
            }
        } else {
            context.showToast(R.string.net_error);
        }
    }

    /**
     * Parses the string back into a double and prints it with at least one integer digit and
     * exactly two decimals. For example, 0.5 becomes "0.50" and 1234.567 becomes "1234.57".
     */
    private String formatPrice(String value) {
        Double n = Double.parseDouble(value);
        DecimalFormat format = new DecimalFormat("##0.00");
        return format.format(n);
    }

    /**
     * Holds the row's child views, found once in newView and stored as the row view's tag, so
     * bindView need not search for them on each bind.
     */
    class ViewHolder {
        TextView name;
        TextView job;
        AsyncImageView doctorAvatar;
        TextView time;

        TextView suggestionBtn;
        TextView toEvaluateBtn;

        View footer;

        LinearLayout container;

        TextView patientName;
        TextView refundState;
        TextView price;
        TextView state;

        TextView toInquiryAgainBtn;
    }

    /**
     * Copies the record's doctor and inquiry fields into the form the evaluation screen takes. Ids
     * become strings, the doctor type comes from getIsVideo, and the seconds value is the end date
     * minus the begin date, narrowed to int by a cast.
     */
    private DoctorEvaluateInfo buildEvaluateInfo(VideoInquiryDetailInfo info) {
        DoctorEvaluateInfo evaluateInfo = new DoctorEvaluateInfo();
        evaluateInfo.setDocId(info.getDocId() + "");
        evaluateInfo.setAvatarUrl(info.getDocFace());
        evaluateInfo.setName(info.getDocName());
        evaluateInfo.setDept(info.getDocDepartment());
        evaluateInfo.setTitle(info.getJobTitle());
        evaluateInfo.setSeconds((int) (info.getEndDate() - info.getBeginDate()));
        evaluateInfo.setDocType(info.getIsVideo());
        evaluateInfo.setInquiryId(info.getInquiryId() + "");
        return evaluateInfo;
    }
}
