/*
 * Turns clinic pay records into list rows. newView inflates the row layout, injects its five text
 * views into a ViewHolder and stores that holder as the view's tag. bindView reads the tag back
 * and fills the row from one record. The click listener is read only when a row is tapped, so it
 * can be set or replaced after rows are bound.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayRecordInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * The rows of the clinic pay order list: hospital, patient, amount, state and time; a tap hands
 * the row to the click listener.
 */
public class MyClinicPayOrderAdapter extends BaseListAdapter<ClinicPayRecordInfo> {

    public interface OnClinicItemClickListener {
        void onClick(ClinicPayRecordInfo recordInfo);
    }

    /**
     * Null until setOnClinicItemClickListener is called; until then, taps on rows do nothing.
     */
    private OnClinicItemClickListener itemClickListener;

    public MyClinicPayOrderAdapter(Context context) {
        super(context);
    }

    public void setOnClinicItemClickListener(OnClinicItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ClinicPayRecordInfo item, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_my_clinic_pay_order_item, parent, false);
        ViewHolder holder = new ViewHolder();
        // ViewInjecter fills the holder's fields from their FindViewById ids in this row. bindView
        // casts the tag set next back to a ViewHolder, so it depends on views made here.
        ViewInjecter.inject(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final ClinicPayRecordInfo item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.hospitalText.setText(item.getHospitalName());
        holder.stateText.setText(item.getOrderTig());
        holder.patientText.setText(item.getPatientName());
        // The amount goes through getDoubleWithDigit with 2 digits before it is put into the price
        // string.
        holder.priceText.setText(getContext().getString(R.string.clinic_pay_order_list_price,
                CommonUtils.getDoubleWithDigit(2, item.getOrderValue())));
        // getInsertDt is treated as seconds. The long literal makes the product a long, so a
        // seconds value held in an int cannot overflow when scaled to milliseconds.
        holder.timeText.setText(DateUtils.formatMillisecondToDateYMDHMS(item.getInsertDt() * 1000L));
        // A new listener is set on every bind, so a recycled row reports the record it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(item);
                }
            }
        });
    }

    /**
     * Filled by ViewInjecter from the FindViewById ids, not by findViewById calls here.
     */
    static class ViewHolder {
        @FindViewById(R.id.adapter_my_clinic_pay_order_hospital)
        TextView hospitalText;
        @FindViewById(R.id.adapter_my_clinic_pay_order_state)
        TextView stateText;
        @FindViewById(R.id.adapter_my_clinic_pay_order_patient)
        TextView patientText;
        @FindViewById(R.id.adapter_my_clinic_pay_order_price)
        TextView priceText;
        @FindViewById(R.id.adapter_my_clinic_pay_order_time)
        TextView timeText;
    }
}
