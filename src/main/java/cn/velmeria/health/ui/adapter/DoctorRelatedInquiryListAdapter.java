package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.inquiry.TxImgInquiryHistoryListInfo;
import cn.velmeria.health.util.DateUtils;

/**
 * A doctor's related picture-text inquiries: the question, the patient and the date. Type 0 is the
 * short list on the doctor's page, type 1 the full list page. A row reports its inquiry and the
 * doctor's sender id to the listener.
 */
public class DoctorRelatedInquiryListAdapter extends BaseListAdapter<TxImgInquiryHistoryListInfo> {

    public interface OnRelatedInquiryClickListener {
        void onClick(TxImgInquiryHistoryListInfo info, int senderId);
    }

    private final int type;
    private OnRelatedInquiryClickListener listener;

    public DoctorRelatedInquiryListAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    public void setOnRelatedInquiryClickListener(OnRelatedInquiryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, TxImgInquiryHistoryListInfo item, ViewGroup parent) {
        return inflater.inflate(R.layout.item_doctor_related_inquiry, parent, false);
    }

    @Override
    public void bindView(View view, int position, final TxImgInquiryHistoryListInfo info) {
        TextView question = (TextView) view.findViewById(R.id.item_related_inquiry_question);
        TextView patient = (TextView) view.findViewById(R.id.item_related_inquiry_patient);
        TextView date = (TextView) view.findViewById(R.id.item_related_inquiry_date);
        question.setMaxLines(type == 0 ? 2 : 4);
        question.setText(info.getQuestion());
        patient.setText(info.getUserName());
        // insert_dt is the inquiry's time in seconds, as the inquiry screens read it
        date.setText(DateUtils.formatMillisecondToSlashDate(info.getInsertDt() * 1000L));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(info, info.getSenderId());
                }
            }
        });
    }
}
