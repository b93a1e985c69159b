/*
 * ViewInjecter fills the holder fields from their FindViewById ids when a view is created, then
 * bindView fills them from each order. The state label comes from getStateText, which checks the
 * order state first. It looks at the pay state only for a successful order or an unlisted order
 * state. A tap opens the order's detail screen by its order id and casts the adapter's context to
 * an Activity, so the adapter must be created with an Activity context.
 */
package cn.velmeria.health.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.GZOrderList;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.health.ui.home.registration.GZAppointmentDetailUI;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * 预约记录列表：每条显示医院、科室医生、就诊日期、就诊人和订单状态，点击进入订单详情。
 */
public class GZAppointmentRecordAdapter extends BaseListAdapter<GZOrderList> {

    public GZAppointmentRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, GZOrderList item, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_gz_appointment_record, parent, false);
        ViewHolder holder = new ViewHolder();
        ViewInjecter.inject(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final GZOrderList item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.hospitalText.setText(item.getHospitalName());
        // Two spaces separate the department from the doctor, and the shift date from the time
        // section.
        holder.doctorText.setText(item.getHdeptName() + "  " + item.getExpertName());
        holder.dateText.setText(item.getShiftDate() + "  " + item.getTimeSection());
        holder.patientText.setText(item.getPatientName());
        holder.stateText.setText(getStateText(item));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GZAppointmentDetailUI.startActivity((Activity) getContext(), item.getOrderId());
            }
        });
    }

    /**
     * This returns a string resource id, which setText accepts as an int.
     */
    private int getStateText(GZOrderList item) {
        switch (item.getOrderState()) {
            case PayOrderManager.ORDER_STATE_CANCELED:
                return R.string.custom_view_appointment_order_state_cancle;
            case PayOrderManager.ORDER_STATE_FINISHED:
                return R.string.custom_view_appointment_order_state_finish;
            case PayOrderManager.ORDER_STATE_SUCCESS:
                // pay states 1 and 9 pay at the hospital, as GZAppointmentDetailUI reads them
                return item.getPayState() == 1 || item.getPayState() == 9
                        ? R.string.custom_view_appointment_order_state_offlinepay : R.string.custom_view_appointment_order_state_payed;
            // For any other order state, an unpaid or paying order shows the wait-to-pay text and
            // anything else shows the under-check text. For example, an unlisted order state with
            // PAY_STATE_PAYING gives the wait-to-pay text.
            default:
                if (item.getPayState() == PayOrderManager.PAY_STATE_UNPAID || item.getPayState() == PayOrderManager.PAY_STATE_PAYING) {
                    return R.string.custom_view_appointment_order_state_waitpay;
                }
                return R.string.custom_view_appointment_order_state_checking;
        }
    }

    /**
     * These field ids must exist in item_gz_appointment_record, since ViewInjecter binds them by
     * annotation.
     */
    static class ViewHolder {
        @FindViewById(R.id.gz_appointment_record_hospital)
        TextView hospitalText;
        @FindViewById(R.id.gz_appointment_record_doctor)
        TextView doctorText;
        @FindViewById(R.id.gz_appointment_record_date)
        TextView dateText;
        @FindViewById(R.id.gz_appointment_record_patient)
        TextView patientText;
        @FindViewById(R.id.gz_appointment_record_state)
        TextView stateText;
    }
}
