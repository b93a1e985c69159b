package cn.velmeria.health.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.util.ActivitySwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The shift rows of a registration doctor's detail screen: each row shows the shift's time, its
 * clinic and fee, and a book button while places are left. Booking opens the fill-order screen
 * (FillRegistrationOrderUI, for result 110 so that the detail screen reloads after a booking) with
 * the hospital, department, doctor, the shift and the server time; a user who is not signed in is
 * sent to sign in first.
 */
abstract class RegistrationShiftAdapter<T extends android.os.Parcelable> extends BaseAdapter {

    /** The fill-order screen and its extras. */
    static final Class<?> FILL_ORDER_UI = cn.velmeria.health.ui.home.registration.fillorder.FillRegistrationOrderUI.class;
    static final String KEY_SERVER_TIMESTAMP_MILLIS = "key_server_timestamp_millis";
    static final int REQUEST_FILL_ORDER = 110;

    protected final Activity activity;
    private List<T> data = new ArrayList<>();
    private HospitalInfo hospitalInfo;
    private DepartmentInfo departmentInfo;
    private ExpertInfo expertInfo;
    private long serverTimeMillis;

    RegistrationShiftAdapter(Activity activity) {
        this.activity = activity;
    }

    public void sendInfos(HospitalInfo hospitalInfo, DepartmentInfo departmentInfo, ExpertInfo expertInfo,
                          long serverTimeMillis) {
        this.hospitalInfo = hospitalInfo;
        this.departmentInfo = departmentInfo;
        this.expertInfo = expertInfo;
        this.serverTimeMillis = serverTimeMillis;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The row's time text (date, section, start). */
    abstract String timeText(T shift);

    abstract String clinicName(T shift);

    abstract String fee(T shift);

    /** Whether the shift still has places to book. */
    abstract boolean bookable(T shift);

    /** The extra key the fill-order screen reads this kind of shift from. */
    abstract String shiftKey();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_registration_shift, parent, false);
        }
        TextView timeView = (TextView) convertView.findViewById(R.id.item_registration_shift_time);
        TextView infoView = (TextView) convertView.findViewById(R.id.item_registration_shift_info);
        Button bookButton = (Button) convertView.findViewById(R.id.item_registration_shift_book);
        final T shift = getItem(position);
        timeView.setText(timeText(shift));
        infoView.setText(activity.getString(R.string.item_registration_shift_info, clinicName(shift), fee(shift)));
        if (bookable(shift)) {
            bookButton.setEnabled(true);
            bookButton.setText(R.string.item_registration_shift_book);
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    book(shift);
                }
            });
        } else {
            bookButton.setEnabled(false);
            bookButton.setText(R.string.appointment_doctor_detail_state_full);
            bookButton.setOnClickListener(null);
        }
        return convertView;
    }

    private void book(T shift) {
        if (HApplication.getInstance().getManager(PesUserManager.class).isNeedLogin()) {
            ActivitySwitcher.triggerLogin(activity, -1);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, FILL_ORDER_UI);
        intent.putExtra("key_hospital_info", hospitalInfo);
        intent.putExtra("key_department_info", departmentInfo);
        intent.putExtra("key_doctor_info", expertInfo);
        intent.putExtra(shiftKey(), shift);
        intent.putExtra(KEY_SERVER_TIMESTAMP_MILLIS, serverTimeMillis);
        activity.startActivityForResult(intent, REQUEST_FILL_ORDER);
    }
}
