/*
 * Shows unpaid recipes as checkable rows, keeping the selection in each recipe's selected flag, so
 * rebinding a row restores its tick from the data. A change of a check box writes that flag.
 * notifySelectChanged then rescans every item and reports the all-selected state first and the
 * selected list second. A tap anywhere on the row is forwarded to the check box, so both paths
 * report the same way.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.clinicpay.model.RecipeInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.CheckableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The unpaid recipes with a check box each. Ticking one rewrites its selected flag and tells the
 * listener the new selection and whether every recipe is now selected.
 */
public class SelectUnPaidRecipeAdapter extends BaseListAdapter<RecipeInfo> {

    public interface OnRecipeSelectChangeListener {
        void onAllSelectStateChanged(boolean isAllSelect);

        /**
         * Gets a fresh list built on every change, possibly empty but never null.
         */
        void onSelectedListChanged(@NonNull List<RecipeInfo> selectedRecipes);
    }

    /**
     * While null, ticks still update the recipes' flags but nothing is reported.
     */
    private OnRecipeSelectChangeListener selectChangeListener;

    public SelectUnPaidRecipeAdapter(Context context) {
        super(context);
    }

    public void setOnRecipeSelectChangeListener(OnRecipeSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, RecipeInfo item, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_select_unpaid_recipe_item, parent, false);
        ViewHolder holder = new ViewHolder();
        ViewInjecter.inject(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final RecipeInfo item) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameText.setText(item.getRecipeName());
        holder.doctorText.setText(getContext().getString(R.string.clinic_pay_recipe_doctor,
                item.getDeptName(), item.getDoctorName()));
        // The amount goes through getDoubleWithDigit with 2 digits before it is put into the
        // amount string.
        holder.amountText.setText(getContext().getString(R.string.clinic_pay_recipe_amount,
                CommonUtils.getDoubleWithDigit(2, item.getRecipeAmount())));
        // The listener is cleared before the state is set, so binding does not count as a tick.
        holder.checkView.setOnCheckedChangeListener(null);
        holder.checkView.setChecked(item.isSelected());
        holder.checkView.setOnCheckedChangeListener(new CheckableImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View checkableView, boolean isChecked) {
                // The flag is written before notifying, so the rescan already sees the new state.
                item.setSelected(isChecked);
                notifySelectChanged();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps are passed to the check box as a click, so its own toggle and listener
                // handle them.
                holder.checkView.performClick();
            }
        });
    }

    private void notifySelectChanged() {
        if (selectChangeListener == null) {
            return;
        }
        // Rebuilt from all items on every change, so it always matches the flags.
        List<RecipeInfo> selected = new ArrayList<>();
        for (RecipeInfo info : getItems()) {
            if (info.isSelected()) {
                selected.add(info);
            }
        }
        // True only when the selected count equals getCount. For example, 3 of 3 reports true and
        // 2 of 3 reports false.
        selectChangeListener.onAllSelectStateChanged(selected.size() == getCount());
        selectChangeListener.onSelectedListChanged(selected);
    }

    static class ViewHolder {
        @FindViewById(R.id.adapter_select_unpaid_recipe_check)
        CheckableImageView checkView;
        @FindViewById(R.id.adapter_select_unpaid_recipe_name)
        TextView nameText;
        @FindViewById(R.id.adapter_select_unpaid_recipe_doctor)
        TextView doctorText;
        @FindViewById(R.id.adapter_select_unpaid_recipe_amount)
        TextView amountText;
    }
}
