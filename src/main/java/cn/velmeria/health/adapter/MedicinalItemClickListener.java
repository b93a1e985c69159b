package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.entity.DrugInfo;

/**
 * A similar-medicine row was tapped: the adapter's callback, when set, hears the drug.
 */
class MedicinalItemClickListener implements View.OnClickListener {
    private final MedicinalDetailSimiLarAdapter adapter;
    private final DrugInfo drug;

    MedicinalItemClickListener(MedicinalDetailSimiLarAdapter adapter, DrugInfo drug) {
        this.adapter = adapter;
        this.drug = drug;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.OnItemClickChange(drug);
        }
    }
}
