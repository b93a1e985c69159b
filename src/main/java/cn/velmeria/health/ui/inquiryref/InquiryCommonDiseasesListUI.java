/*
 * Shows the list of common disease categories fetched from the network and opens the detail screen
 * for any tapped disease type. onCreate must create the adapter before binding the click listener
 * and starting the load, because both use the adapter field.
 */
package cn.velmeria.health.ui.inquiryref;

import android.os.Bundle;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.manager.inquiryref.GetCommonDiseasesListDataRequester;
import cn.velmeria.health.manager.inquiryref.model.CommonDiseasesListInfo;
import cn.velmeria.health.manager.inquiryref.model.InquiryCommonDiseasesInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.inquiryref.adapter.CommonDiseasesListAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

import java.util.List;

public class InquiryCommonDiseasesListUI extends BaseActivity {

	@FindViewById(R.id.common_diseases_type)
	private ListView listView;

	private CommonDiseasesListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_common_diseases_list);
		ViewInjecter.inject(this);
		// initAdapter comes first because bindItemClick and the load callback both use the
		// adapter.
		initAdapter();
        bindItemClick();
		loadData();
	}

	private void initAdapter() {
		adapter = new CommonDiseasesListAdapter(getContext());
		listView.setAdapter(adapter);
	}

	private void loadData() {
		showIndeterminateProgressDialog();
		new GetCommonDiseasesListDataRequester(new OnResultListener<List<CommonDiseasesListInfo>>() {
			@Override
			public void onResult(int i, List<CommonDiseasesListInfo> o) {
				dismissIndeterminateProgressDialog();
				// A result code of 0 hands the list to the adapter. Any other code shows a network
				// error and closes the screen, since there is nothing to show.
				if (i == 0) {
					adapter.setData(o);
				} else {
					showToast(R.string.net_error);
					finish();
				}
			}
		}).execute();
	}

	private void bindItemClick() {
		adapter.setOnFunctionItemClickListener(new CommonDiseasesListAdapter.OnFunctionItemClickListener() {
			@Override
			public void onClick(InquiryCommonDiseasesInfo.DiseasesType typeInfo) {
				// The tapped DiseasesType is passed on whole, and the detail screen reads its name
				// and id from it.
				InquiryCommonDiseasesDetailUI.startActivity(getContext(), typeInfo);
			}
		});
	}

}
