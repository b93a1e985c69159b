/*
 * Shows the supported devices as a list of full-width pictures, with a footer that carries a
 * service phone line. onCreate first builds the data side: the inflater, the screen size, the
 * shared device list and its adapter, and a request to DeviceManager for devices stored in the
 * database. It then binds the list view. Results come back through onGetSupportDeviceStateChanged,
 * which refills the one list object the adapter also holds. Tapping a row opens BrowserUI with
 * that device's buy URL, and its name as the title.
 */
package cn.velmeria.health.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.SdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 支持设备显示页
 * 
 */
public class SupportDeviceUI extends BaseActivity implements AdapterView.OnItemClickListener,
		DeviceManager.IOnGetSupportDeviceCallback {
	
	/**
	 * Placed into the footer text by initViews through a format string resource.
	 */
	private static final String SERVICE_PHONE = "400-000-0000";

	private ListView listView;
	private DeviceAdapter listAdapter;
	private LayoutInflater layoutInflater;

	/**
	 * Measured once in initData; getView uses them to size each row's picture.
	 */
	private int screenWidth;
	private int screenHeight; // 屏幕宽度&高度
	/**
	 * The adapter is handed this same list object, so clearing and refilling it here changes what
	 * the adapter reads; a notifyDataSetChanged is still needed to redraw.
	 */
	private List<SupportDevice> supportDeviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_39support_equipment_ui);

		// initData must run first: it creates the adapter that initViews attaches, and the device
		// callback touches only the list and adapter, both made before the request goes out.
		initData();
		initViews();
	}

	private void initData() {
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		supportDeviceList = new ArrayList<SupportDevice>();
		listAdapter = new DeviceAdapter();
		listAdapter.setDevices(supportDeviceList);
		loadSupportDevices();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.activity_supportequiments_lv);
		// The footer is inflated without a parent and added after all device rows, so its position
		// equals the device count.
		View view = getActivity().getLayoutInflater().inflate(R.layout.item_more_support_device, null);
		TextView thirdPartyDeviceInsertPleaseCallNumberTv = (TextView) view
				.findViewById(R.id.third_party_device_insert_please_call_number);
		String call400PhoneNumberStr = getString(R.string.third_party_device_insert_please_call_number, SERVICE_PHONE);
		thirdPartyDeviceInsertPleaseCallNumberTv.setText(call400PhoneNumberStr);
		listView.addFooterView(view);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		view.setOnClickListener(new SupportDeviceCallClickListener(this, call400PhoneNumberStr));
	}

	private void loadSupportDevices() {
		DeviceManager.getInstance().getSupportDevicesFromDb(this);
	}

	@Override
	public void onGetSupportDeviceStateChanged(int errorCode, int supportDevicesSize, ArrayList<SupportDevice> supportDevices) {
		// On a nonzero error code the list is left as it was.
		if (errorCode == 0) {
			supportDeviceList.clear();
			for (SupportDevice supportDevice : supportDevices) {
				// Devices with id 5 or 6 are left out; every other device is kept in the order
				// received.
				if (supportDevice.getDeviceId() != 5 & supportDevice.getDeviceId() != 6) {
					supportDeviceList.add(supportDevice);
				}
			}
			listAdapter.setDevices(supportDeviceList);
			
			// When the reported size is exactly 1, a network request follows with this activity
			// again as the callback, so a result it delivers comes back here and rebuilds the list
			// from scratch.
			if (supportDevicesSize == 1) {
				DeviceManager.getInstance().getSupportDevicesFromNet("1012", this);
            }
		}
	}

	private void loadDeviceImage(AsyncImageView asyncImageView, String url) {

		String deviceCoverDirectory = SdManager.getInstance().getDeviceImgPath(url);
		// The file name is appended to the directory SdManager returns for it, giving the local
		// path the loader reads; the same name and directory go to the download handler.
		String deviceCoverPath = deviceCoverDirectory + url;

		AsyncImageView.ImgLoadParams params = new AsyncImageView.ImgLoadParams(deviceCoverPath);
		params.setLoadingDrawable(getResources().getDrawable(R.drawable.ic_support_device_default));
		params.setLoadfailDrawable(getResources().getDrawable(R.drawable.ic_support_device_default));
		params.setImgProcesser(new DeviceImageProcessor(this));
		params.setCacheKeySuffix("_dev");
		params.setDiskCacheEnable(false);
		params.setTransmitBitmap(true);
		params.setDownloadHandler(new DeviceImageDownloadHandler(this, url, deviceCoverDirectory));

		asyncImageView.loadImage(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer sits just past the last device, so its position equals the list size and is
		// skipped; e.g. with 3 devices, positions 0 to 2 open BrowserUI and position 3 does
		// nothing here.
		if (position < supportDeviceList.size()) {
			Intent intent = new Intent(this, BrowserUI.class);
			intent.putExtra("url_name", supportDeviceList.get(position).getBuyUrl());
			intent.putExtra("title", supportDeviceList.get(position).getDeviceName());
			startActivity(intent);
		}
	}

	private class DeviceAdapter extends BaseAdapter {

		private List<SupportDevice> devices;

		private void setDevices(List<SupportDevice> devices) {
			this.devices = devices;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A fresh row is inflated on every call, so the picture load starts again whenever a
			// row is drawn.
			view = layoutInflater.inflate(R.layout.support_equipment_ui_item, null);
			AsyncImageView coverView = (AsyncImageView) view.findViewById(R.id.supportequipment_item_img);
			coverView.getLayoutParams().width = screenWidth;
			// The picture spans the screen width and a fifth of the screen height, e.g. 1080 by
			// 384 on a 1080 by 1920 display.
			coverView.getLayoutParams().height = screenHeight / 5;
			loadDeviceImage(coverView, devices.get(position).getDeviceIconFileName());
			return view;
		}

	}
	
}
