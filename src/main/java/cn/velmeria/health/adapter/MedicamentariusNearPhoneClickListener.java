package cn.velmeria.health.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.amap.api.services.core.PoiItem;

/**
 * The phone button of a nearby pharmacy row: opens the dialer with the place's number.
 */
class MedicamentariusNearPhoneClickListener implements View.OnClickListener {
    private final MedicamentariusNearAdapter adapter;
    private final PoiItem item;

    MedicamentariusNearPhoneClickListener(MedicamentariusNearAdapter adapter, PoiItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getTel()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.context.startActivity(intent);
    }
}
