/*
 * Builds an ACTION_DIAL intent from the pharmacy's phone text and starts it from the adapter's
 * context, so the dialer opens with the number filled in and no call is placed.
 */
package cn.velmeria.health.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.velmeria.health.entity.MedicamentariusBase;

/**
 * The phone button of a pharmacy row: opens the dialer with the pharmacy's number.
 */
class MedicamentariusPhoneClickListener implements View.OnClickListener {
    private final MedicamentariusAdapter adapter;
    private final MedicamentariusBase base;

    MedicamentariusPhoneClickListener(MedicamentariusAdapter adapter, MedicamentariusBase base) {
        this.adapter = adapter;
        this.base = base;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + base.getPhone()));
        // NEW_TASK lets startActivity work even when the adapter's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.context.startActivity(intent);
    }
}
