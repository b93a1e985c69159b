/*
 * Lists disease sample records, each row showing a question and a doctor name. setData swaps the
 * backing list, putting an empty list in place of null, and refreshes; getView binds the sample at
 * the given position and sets a click listener that forwards that sample to the listener
 * registered through setOnInquiryRecordItemClickListener, if any.
 */
package cn.velmeria.health.ui.inquiryref.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.inquiryref.model.InquiryCommonDiseasesDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The sample inquiries of a common disease: the question and the doctor who answered; a row
 * reports its inquiry to the listener.
 */
public class CommonDiseasesInquiryRecordAdapter extends BaseAdapter {

    public interface OnInquiryRecordItemClickListener {
        void onItemClick(InquiryCommonDiseasesDetailInfo.DiseaseSamples info);
    }

    private final Context context;
    /**
     * Never null, since it starts empty and setData replaces null with an empty list, so getCount
     * returns 0 before any data arrives.
     */
    private List<InquiryCommonDiseasesDetailInfo.DiseaseSamples> records = new ArrayList<>();
    private OnInquiryRecordItemClickListener listener;

    public CommonDiseasesInquiryRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is kept as it is rather than copied, so the caller's later changes to it
     * appear only after another notify.
     */
    public void setData(List<InquiryCommonDiseasesDetailInfo.DiseaseSamples> records) {
        this.records = records == null ? new ArrayList<InquiryCommonDiseasesDetailInfo.DiseaseSamples>() : records;
        notifyDataSetChanged();
    }

    public void setOnInquiryRecordItemClickListener(OnInquiryRecordItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public InquiryCommonDiseasesDetailInfo.DiseaseSamples getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the row's layout params apply;
            // a recycled row is bound again below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_diseases_record, parent, false);
        }
        final InquiryCommonDiseasesDetailInfo.DiseaseSamples info = records.get(position);
        ((TextView) convertView.findViewById(R.id.item_common_diseases_record_question)).setText(info.getQuestion());
        ((TextView) convertView.findViewById(R.id.item_common_diseases_record_doctor)).setText(info.getDocName());
        // A new listener is set on each bind, so a recycled row reports the sample it now shows;
        // the listener field is read at tap time, so one registered after binding still receives
        // taps.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(info);
                }
            }
        });
        return convertView;
    }
}
