/*
 * Starts AppointmentDetail for one row, looking up the order by the position captured when the
 * listener was built.
 */
package cn.velmeria.health.adapter;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.entity.registration.OrderList;
import cn.velmeria.health.ui.registration.AppointmentDetail;

/** A tap on an appointment record opens the detail of that row's order. */
class AppointmentRecordClickListener implements View.OnClickListener {
	private final AppointmentRecordAdapter adapter;
	private final int position;

	AppointmentRecordClickListener(AppointmentRecordAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The order is fetched at tap time from the adapter's current list, so the position must
		// still be in range for that list; a list that shrank since binding fails here.
		OrderList order = adapter.records.getDatas().get(position);
		Intent intent = new Intent(adapter.context, AppointmentDetail.class);
		// The detail screen gets only the order id and the is_gh300 flag under these keys, not the
		// order object.
		intent.putExtra("order", order.getOrderId());
		intent.putExtra("is_gh300", order.getIs_gh300());
		adapter.context.startActivity(intent);
	}
}
