/*
 * Shows a doctor's related inquiries on the detail page. setData hides the whole view when there
 * is nothing to show. Otherwise it sets the header title with the total count, shows "more" (which
 * opens the full history list) only when the total exceeds SHOWN, and rebuilds up to SHOWN rows.
 * It builds those rows by calling the adapter's getView directly rather than attaching the adapter
 * to a list, and a row click opens that inquiry's detail.
 */
package cn.velmeria.health.ui.home.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.doctor.RelatedInquiryInfo;
import cn.velmeria.health.entity.inquiry.TxImgInquiryHistoryListInfo;
import cn.velmeria.health.ui.adapter.DoctorRelatedInquiryListAdapter;
import cn.velmeria.health.ui.home.doctor.inquiryhistory.GZDoctorInquiryHistoryDetailUI;
import cn.velmeria.health.ui.home.doctor.inquiryhistory.GZDoctorInquiryHistoryListUI;

import java.util.List;

/**
 * The doctor page's related inquiries: a heading with the count (its "more" opens the full list)
 * and the first two inquiries, each opening its conversation. Hidden while the doctor has none.
 */
public class DoctorRelatedInquiryView extends LinearLayout {
    /**
     * How many inquiries appear inline. "More" shows only when the total count is above this.
     */
    private static final int SHOWN = 2;

    private final DoctorModuleHeaderView header;
    private final LinearLayout rows;
    private final DoctorRelatedInquiryListAdapter adapter;

    public DoctorRelatedInquiryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new DoctorModuleHeaderView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(header);
        addView(rows);
        // The adapter serves only as a row factory for the loop at the end of setData.
        adapter = new DoctorRelatedInquiryListAdapter(context, 0);
    }

    public void setData(final GZDoctorDetail doctorDetail) {
        RelatedInquiryInfo info = doctorDetail.getRelatedInquiryInfo();
        // Hidden when info is null, the total is zero or the list is null. An empty list with a
        // positive total passes, giving a heading with no rows.
        if (info == null || info.getTotalCount() == 0 || info.getList() == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The title carries the server's total count, which can be larger than the number of rows
        // shown.
        header.setTitle(getContext().getString(R.string.gz_doctor_related_inquiry_title, info.getTotalCount()));
        // For example, a total of 5 shows "more", while a total of 2 hides it.
        header.setMoreState(info.getTotalCount() > SHOWN);
        // The listener is replaced on each call, so it always opens the list for the latest
        // doctorDetail.
        header.setOnMoreClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GZDoctorInquiryHistoryListUI.startActivity(getContext(), doctorDetail);
            }
        });
        List<TxImgInquiryHistoryListInfo> list = info.getList();
        // Math.min guards short lists: size 1 gives subList(0, 1). subList is a view backed by the
        // server's list, not a copy.
        adapter.changeItems(list.subList(0, Math.min(SHOWN, list.size())));
        adapter.setOnRelatedInquiryClickListener(new DoctorRelatedInquiryListAdapter.OnRelatedInquiryClickListener() {
            @Override
            public void onClick(TxImgInquiryHistoryListInfo item, int senderId) {
                GZDoctorInquiryHistoryDetailUI.startActivity(getContext(), item.getInquiryId(), doctorDetail, senderId);
            }
        });
        // Old rows are removed first so that repeated setData calls do not stack rows.
        rows.removeAllViews();
        // Each row is requested with a null convertView, and the count is read from the adapter
        // after changeItems.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.addView(adapter.getView(i, null, rows));
        }
    }
}
