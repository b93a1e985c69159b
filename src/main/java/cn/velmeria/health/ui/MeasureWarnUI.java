/*
 * Shows a repeat-measurement warning whose title and text depend on the recordType intent extra,
 * and sends the yes button on to the next screen. onCreate reads the extras and starts the device
 * loads, then finds the views, then sets the texts. applyWarnTexts must run after initViews
 * because it writes into the views found there. The yes button opens DeviceMeasureUI with a device
 * id, or for recordType 5 may open BindDeviceUI instead; the no button just closes the screen.
 */
package cn.velmeria.health.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.log.Loger;

import java.util.ArrayList;

public class MeasureWarnUI extends Activity implements View.OnClickListener ,DeviceManager.IOnGetSupportDeviceCallback{
	private  final  static  String   tag = MeasureWarnUI.class.getSimpleName(); 
	private  TextView   titleView;
	private  TextView   contentView;
	private  Button     yesButton;
	private  Button     noButton;
	/**
	 * Both default to -1 when the launching intent omits them, and recordType picks the branch in
	 * onClick and applyWarnTexts.
	 */
	private  int        recordType,deviceType;
	private  int        uid;
	private  ArrayList<SupportDevice>     supportDevices;
	ArrayList<BindDeviceInfo>     bindDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure_warn);
		loadArguments();
		initViews();
		loadSupportDevices();
		loadGsmDevices();
		applyWarnTexts();
	}
	private  void   loadArguments(){
		Intent intent = getIntent();
		recordType = intent.getIntExtra("recordType", -1);
		deviceType = intent.getIntExtra("deviceType", -1);
		uid = PesLoginManager.getInstance().getUid();
		// Runs after uid is set, because the bound-device query is keyed by it.
		loadBindDevices();
	}
	private  void   initViews(){
		titleView  = (TextView)findViewById(R.id.activity_measure_warn_title);
		contentView = (TextView)findViewById(R.id.activity_measure_warn_contenttv);
		yesButton = (Button)findViewById(R.id.activity_measure_warn_yesbtn);
		noButton   = (Button)findViewById(R.id.activity_measure_warn_nobtn);
		yesButton.setText(getString(R.string.again_measure_reach_yes));
		noButton.setText(getString(R.string.again_measure_reach_no));
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Loger.log(tag, tag+"->onClick()");
		Intent intent = new Intent(this,DeviceMeasureUI.class);
		switch (v.getId()) {
		case R.id.activity_measure_warn_yesbtn:
			BindDeviceInfo  gsmDevice = null;
			// recordType 1 and 3 pass deviceType straight through as the device id, and 5 first
			// needs a matching bound device. Any other value opens DeviceMeasureUI with no device
			// extras.
			switch (recordType) {
			case 1:
				intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
				break;
			 case 5:
				 // There is no break, so if several bound devices carry the same id, the last one
				 // in the list is used.
				 for (BindDeviceInfo bindDevice:bindDevices) {
					 if(bindDevice.getDeviceId()==deviceType){
						 gsmDevice = bindDevice; 
					 }
				}
				 // A match whose isOwner is 0 counts as no match. Example: recordType 5,
				 // deviceType 7, and bound device 7 with isOwner 0 lead to BindDeviceUI, which
				 // gets the support device with id 7, or null if support devices have not arrived
				 // yet.
				 if(gsmDevice!=null&&gsmDevice.isOwner()!=0){
					 intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", gsmDevice.getDeviceId());
					 intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", gsmDevice);
				 }else {
					 intent.setClass(this, BindDeviceUI.class);
					 intent.putExtra("cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device", findSupportDevice(deviceType));
					 startActivity(intent);
					 // Returns without finish, so this warning stays under BindDeviceUI on the
					 // back stack, unlike the measure path below.
					 return;
				 }
				break;
			case  3:
				Loger.log(tag, tag+"->onClick()->deviceType:"+deviceType);
				intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
				break;
			default:
			}
			startActivity(intent);
			finish();
			break;
		case  R.id.activity_measure_warn_nobtn:
			finish();
			break;
		default:
			break;
		}
	}
	
	private  void     applyWarnTexts(){
		switch (recordType) {
		case 1:
			setWarnTitle(getString(R.string.again_measure_bloodprssure_reach_title));
			setWarnContent(getString(R.string.again_measure_bloodprssure_reach_content));
			break;
		case  5:
			// Only state 1 or 2 sets texts; any other value, including the -1 default, leaves the
			// layout's own texts in place.
			int   state = getIntent().getIntExtra("state", -1);
			if(state==1){
				setWarnTitle(getString(R.string.again_measure_bloodsugar_pre_reach_title));
				setWarnContent(getString(R.string.again_measure_bloodsugar_pre_reach_content));
			}else if(state==2){
				setWarnTitle(getString(R.string.again_measure_bloodsugar_after_reach_title));
				setWarnContent(getString(R.string.again_measure_bloodsugar_after_reach_content));
			}
			break;
		case  3:
			setWarnTitle(getString(R.string.again_measure_weight_reach_title));
			setWarnContent(getString(R.string.again_measure_weight_reach_content));
			break;
		default:
			break;
		}
	}

	private  void    setWarnTitle(String  text){
		titleView.setText(text);
	}
	
	private  void     setWarnContent(String  text){
		contentView.setText(text);
	}
	
	private  void      loadBindDevices(){
		DeviceManager.getInstance().getBindDevicesFromDb(uid, new MeasureWarnBindDevicesCallback(this));
	}
	private  void      loadSupportDevices(){
		DeviceManager.getInstance().getSupportDevicesFromDb(this);
	}
	private  void     loadGsmDevices(){
		// Skipped for guest sessions.
		if(!PesLoginManager.getInstance().isGuest())
			DeviceManager.getInstance().getBindedGsmDevices();		
	}
	/**
	 * Linear search by id that returns null while supportDevices is unset or when no entry
	 * matches. onClick passes that result on as an intent extra.
	 */
	private  SupportDevice    findSupportDevice(int deviceType){
		if(supportDevices==null){
			return null;
		}
		for (SupportDevice device:supportDevices) {
			if(device.getDeviceId()==deviceType){
				return device;
			}
		}
		return null;
	}
	@Override
	public void onGetSupportDeviceStateChanged(int stateCode,
			int  res,ArrayList<SupportDevice> supportDevices) {
		// Replaces the list whatever stateCode and res report.
		this.supportDevices = supportDevices;
	}
	
}
