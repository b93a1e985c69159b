/*
 * Extends BaseListAdapter with a mode and a selected id. changeItems(mode, selectedId, items) sets
 * both before passing the items to the base changeItems, so binding marks the right row from the
 * start. bindView colours the row whose id equals selectedId. A tap stores the new id, redraws so
 * the mark moves, then reports the choice together with the mode of the list on screen.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntDef;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.inquiryref.model.HotDepartmentRuleInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * The choices the hot departments page drops down: the departments (mode 1) or the sort rules
 * (mode 2), the chosen one marked; a tap reports the choice with the mode.
 */
public class HotDeptChoiceRuleAdapter extends BaseListAdapter<HotDepartmentRuleInfo.ItemInfo> {

    /**
     * Restricts the mode to 1 or 2, checked only by lint; SOURCE retention means the annotation is
     * gone at runtime.
     */
    @IntDef({1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeMode {
    }

    public interface OnItemClickListener {
        void onClick(HotDepartmentRuleInfo.ItemInfo info, @TypeMode int mode);
    }

    /**
     * Defaults to 1 until changeItems sets it.
     */
    private int mode = 1;
    /**
     * Defaults to 0, so before changeItems is called any item whose id is 0 shows as chosen.
     */
    private int selectedId;
    private OnItemClickListener listener;

    public HotDeptChoiceRuleAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the choices of the mode with the one of selectedId marked. */
    public void changeItems(@TypeMode int mode, int selectedId, List<HotDepartmentRuleInfo.ItemInfo> items) {
        this.mode = mode;
        this.selectedId = selectedId;
        // The fields are set first, so any bind that follows sees the new mode and selection.
        changeItems(items);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, HotDepartmentRuleInfo.ItemInfo item, ViewGroup parent) {
        return inflater.inflate(R.layout.item_hot_dept_choice_rule, parent, false);
    }

    @Override
    public void bindView(View view, int position, final HotDepartmentRuleInfo.ItemInfo item) {
        TextView name = (TextView) view.findViewById(R.id.item_hot_dept_choice_rule_name);
        name.setText(item.getName());
        // Matches by id, not position, so the mark stays on the same item if the list order
        // changes.
        name.setTextColor(item.getId() == selectedId ? Color.parseColor("#09cc9f") : Color.parseColor("#333333"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before notifyDataSetChanged, so the redraw marks the tapped item and unmarks
                // the old one.
                selectedId = item.getId();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onClick(item, mode);
                }
            }
        });
    }
}
