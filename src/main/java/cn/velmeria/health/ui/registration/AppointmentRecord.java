/*
 * Shows the user's appointment orders in a pull-to-refresh list. onCreate starts loading the
 * orders, builds the list and its adapter, and shows a progress dialog that the load callback
 * hides. On success the orders go to the adapter and a "no records" tip is shown or hidden; on
 * failure a toast appears and the list stays as it was.
 */
package cn.velmeria.health.ui.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.AppointmentRecordAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.OrderList;
import cn.velmeria.health.manager.registration.OnGetOrderListListener;
import cn.velmeria.health.manager.registration.RegResultId;
import cn.velmeria.health.manager.registration.RegistrationManager;

public class AppointmentRecord extends BaseActivity {

	/** The result code of a cancelled order's detail screen, and its extra saying the cancel went through. */
	public static final int REQUEST_CANCEL_ORDER = 2;
	public static final String KEY_CANCEL_RESULT = "key_cancel_result";

	ListData<OrderList> orders;
	private PullRefreshView listView;
	AppointmentRecordAdapter adapter;
	TextView emptyTipTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_record);
		// The load starts before initViews, yet its callback uses adapter and emptyTipTv, which
		// initViews assigns on the next line.
		loadOrders();
		initViews();
		showIndeterminateProgressDialog(R.string.appointment_record_wait);
	}

	private void initViews() {
		listView = (PullRefreshView) findViewById(R.id.activity_appointment_record_lv);
		emptyTipTv = (TextView) findViewById(R.id.activity_appointment_record_tv);
		adapter = new AppointmentRecordAdapter(this);
		listView.setAdapter(adapter);
	}

	private void loadOrders() {
		RegistrationManager.getInstance().getOrderList(0L, new OnGetOrderListListener() {


			@Override
			public void onComplete(int resultId, ListData<OrderList> data) {
				hideProgressDialog();
				if(resultId == RegResultId.REQUEST_OK) {
					adapter.setDate(data);
				} else {
					showToast(RegResultId.getResultStr(resultId));
					return;
				}
				// 检查是否需要显示提示无记录
				if (adapter.isEmpty()) {
					emptyTipTv.setVisibility(View.VISIBLE);
				} else {
					emptyTipTv.setVisibility(View.GONE);
				}
			}
		});
	}
}
