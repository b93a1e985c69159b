/*
 * Toggles one drug's collected state for the similar-medicine list, with the adapter's
 * collectedIds as the record of which drug ids are collected. The click reads that state once and
 * sends either deleteCollect or addCollcet to the shared UserCollectionManager. The anonymous
 * callback changes collectedIds and redraws only when ret is 0, so a failed request leaves the
 * label as it was.
 */
package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.manager.health39.UserCollectionManager;

/**
 * The collect label of a similar-medicine row: takes the drug out of the collection when it is
 * collected, collects it otherwise; the row shows the new state once the server agrees.
 */
class MedicinalCollectClickListener implements View.OnClickListener {
    private final MedicinalDetailSimiLarAdapter adapter;
    private final DrugInfo drug;

    MedicinalCollectClickListener(MedicinalDetailSimiLarAdapter adapter, DrugInfo drug) {
        this.adapter = adapter;
        this.drug = drug;
    }

    @Override
    public void onClick(View v) {
        // The state is captured before the request, so the callback flips the state the click saw
        // even if the map changed while waiting.
        final boolean collected = adapter.collectedIds.indexOfKey(drug.getId()) >= 0;
        UserCollectionManager.OnCollectCallback callback = new UserCollectionManager.OnCollectCallback() {
            @Override
            public void onCollectStateChanged(int collectType, int ret) {
                if (ret == 0) {
                    if (collected) {
                        adapter.collectedIds.remove(drug.getId());
                    } else {
                        // The id is both key and value; indexOfKey only checks that the key is
                        // present.
                        adapter.collectedIds.put(drug.getId(), drug.getId());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
        if (collected) {
            HApplication.getInstance().getManager(UserCollectionManager.class).deleteCollect(2, drug.getId(), 2, callback);
        } else {
            HApplication.getInstance().getManager(UserCollectionManager.class).addCollcet(2, drug.getId(), 2, callback);
        }
    }
}
