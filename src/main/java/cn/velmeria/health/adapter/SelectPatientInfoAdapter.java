/*
 * Shows one patient to choose per row, with a name and a combined sex and age line.
 * BaseListAdapter calls newView to inflate a row and cache its views in a tagged holder, and
 * bindView to fill them, so bindView relies on the tag that newView sets.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.ui.adapter.BaseListAdapter;

/**
 * 选择就诊人的adapter
 */
public class SelectPatientInfoAdapter extends BaseListAdapter<PatientInfo> {

    public SelectPatientInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, PatientInfo item, ViewGroup parent) {
        View v = View.inflate(getContext(), R.layout.adpter_select_patient, null);
        ViewHolder holder = new ViewHolder();
        holder.name  = (TextView) v.findViewById(R.id.patient_name);
        holder.ageAndSex = (TextView)v.findViewById(R.id.patient_sex_and_age);
        holder.avatar = (AsyncImageView) v.findViewById(R.id.patient_avatar);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, int position, PatientInfo item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(item.getName());
        // Sex 0 shows the male label, and any other value, including an unknown code, shows the
        // female label.
        String sex = item.getSex() == 0 ? "男" : "女";
        // Age is formatted through a string resource and joined to the sex label with two spaces.
        String age = getContext().getString(R.string.select_patient_age, item.getAge());
        holder.ageAndSex.setText(sex + "  " + age);
    }

    public static class ViewHolder{
        public TextView name;
        public TextView ageAndSex;
        public AsyncImageView avatar;
    }
}
