/*
 * Fills a department list through SimpleBaseAdapter hooks: the layout id, a new holder whose
 * annotated fields name the views, and a bind step per item. Tapping a department name moves the
 * highlight to that department, but only once a current department has been set. The tap always
 * notifies the listener with the item and its position.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.util.viewinject.FindViewById;

public class SelectDepartmentAdapter extends SimpleBaseAdapter<DepartmentInfo,SelectDepartmentAdapter.ViewHolder> {

    private OnDepartmentItemClickListener listener;
    /**
     * Department drawn as selected; while it is null no row is dimmed, and clicks leave the
     * selection unchanged.
     */
    private DepartmentInfo currentDepartment;

    public SelectDepartmentAdapter(Context context, OnDepartmentItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    public DepartmentInfo getCurrentDepartmentInfo() {
        return currentDepartment;
    }

    public void setCurrentDepartmentInfo(DepartmentInfo currentDepartment) {
        this.currentDepartment = currentDepartment;
        // Redraws all rows so the highlight moves to the new department.
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_select_department_left;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, DepartmentInfo item, int position) {
        viewHolder.nameText.setText(item.getDeptName());
        viewHolder.nameText.setOnClickListener(new DepartmentClickListener(item, position));
        // Rows are matched by id, not by object identity. When a current department exists, every
        // other row gets the dimmed background and text colour, and the matching row gets the
        // white background and the highlight text colour. With no current department the
        // background is white and the text colour is left as it was.
        if (currentDepartment != null && !currentDepartment.getId().equals(item.getId())) {
            viewHolder.container.setBackgroundColor(Color.parseColor("#F2F2F2"));
            viewHolder.nameText.setTextColor(Color.parseColor("#818181"));
        } else {
            viewHolder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
            if (currentDepartment != null) {
                viewHolder.nameText.setTextColor(Color.parseColor("#09C39F"));
            }
        }
    }

    @NonNull
    @Override
    protected ViewHolder onNewViewHolder() {
        return new ViewHolder();
    }

    public class ViewHolder {
        @FindViewById(R.id.container)
        ViewGroup container;
        @FindViewById(R.id.content_view)
        TextView nameText;
    }

    public interface OnDepartmentItemClickListener {
        void onDepartmentItemClick(DepartmentInfo department, int position);
    }

    private class DepartmentClickListener implements View.OnClickListener {
        DepartmentInfo department;
        int position;

        public DepartmentClickListener(DepartmentInfo department, int position) {
            this.department = department;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Selection only moves once one has been set, so the first choice has to come through
            // setCurrentDepartmentInfo.
            if (currentDepartment != null) {
                setCurrentDepartmentInfo(department);
            }
            listener.onDepartmentItemClick(department, position);
        }
    }
}
