/*
 * Lists departments and tracks one current department by id. Both setData and
 * setCurrentDepartmentInfo redraw the list. With no current department, every row is white with
 * dark text. Once one is set, only the current row is white, with green text, and the rest are
 * grey. A tap moves the current mark only in that second mode, and the listener is called in both
 * modes.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.DepartmentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of departments on the department screen: a tap reports the row's view, department and
 * position; once a current department is set, the tapped one becomes current and is marked.
 */
public class SelectDepartmentAdapter extends BaseAdapter {

    public interface OnDepartmentItemClickListener {
        void onDepartmentItemClick(View view, DepartmentInfo departmentInfo, int position);
    }

    private final Context context;
    /**
     * Called on every tap without a null check, so it must be given.
     */
    private final OnDepartmentItemClickListener listener;
    private List<DepartmentInfo> data = new ArrayList<>();
    /**
     * While null, the list stays in plain mode and taps never mark a row.
     */
    private DepartmentInfo currentDepartmentInfo;

    public SelectDepartmentAdapter(Context context, OnDepartmentItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<DepartmentInfo> data) {
        // A null list is replaced by an empty one, so getCount returns 0 rather than failing.
        this.data = data == null ? new ArrayList<DepartmentInfo>() : data;
        notifyDataSetChanged();
    }

    public void setCurrentDepartmentInfo(DepartmentInfo departmentInfo) {
        this.currentDepartmentInfo = departmentInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DepartmentInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_registration_department, parent, false);
        }
        final TextView nameView = (TextView) convertView.findViewById(R.id.item_registration_department_name);
        final DepartmentInfo item = getItem(position);
        nameView.setText(item.getDeptName());
        // Matched by id with equals, so another object with the same id also counts as current.
        // The current department's id must not be null.
        boolean current = currentDepartmentInfo != null && currentDepartmentInfo.getId().equals(item.getId());
        // White for the current row, and for every row while no department is current; light grey
        // otherwise.
        convertView.setBackgroundColor(current || currentDepartmentInfo == null ? Color.WHITE : Color.parseColor("#F2F2F2"));
        nameView.setTextColor(current ? Color.parseColor("#09C39F") : Color.parseColor("#333333"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row is marked only once some department is current; before that, the tap goes
                // only to the listener.
                if (currentDepartmentInfo != null) {
                    setCurrentDepartmentInfo(item);
                }
                // The listener receives the name text view, not the whole row.
                listener.onDepartmentItemClick(nameView, item, position);
            }
        });
        return convertView;
    }
}
