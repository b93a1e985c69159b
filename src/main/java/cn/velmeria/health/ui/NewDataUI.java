/*
 * Shows the measurement that opened the screen together with further records, and keeps each list
 * row in step with save and upload outcomes. onCreate takes the main result from the intent, saves
 * it locally, builds the adapter, asks NewDataManager for records from the database and, when
 * NetworkManager reports a network, uploads the main result. MesureDataSaveManager reports back
 * through the onSave… callbacks, which either refresh rows in resultAdapter or mark the main row
 * as failed. onGetNewDatasFromNetStateChanged merges returned records into measureResultList and
 * the adapter. The back key is swallowed, so leaving goes through the save button, which opens
 * TabHostAct.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.NewDataMeasureResultAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.NewDataMeasureResult;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.entity.WeightMeasureResult;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.NewDataManager;
import cn.velmeria.health.manager.NewDataRemindManager;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.log.Loger;

import java.util.ArrayList;
import java.util.Collections;

public class NewDataUI extends BaseActivity implements View.OnClickListener, NewDataMeasureResultAdapter.IOnMealBtnClickListener, NewDataMeasureResultAdapter.IOnPillBtnClickListener,
		HActionBar.OnActionBarClickListerner, MesureDataSaveManager.IOnSaveBGMesureResultCallback, MesureDataSaveManager.IOnSaveBPMesureResultCallback, MesureDataSaveManager.IOnSaveSCMesureResultCallback, MesureDataSaveManager.IOnSaveWeightMesureResultCallback, NewDataManager.IOnGetNewDatasFromNetCallback {
	
	/**
	 * The sender puts a serialized NewDataMeasureResult under this key; a missing extra is
	 * replaced with an empty result in initData.
	 */
	public static final String EXTRA_DATA_KEY_MEASURE_RESULT = "cn.velmeria.health.ui.NewDataUI.extra_data_key_measure_result";
	public static final String EXTRA_DATA_KEY_MEASURE_DEVICE = "cn.velmeria.health.ui.NewDataUI.extra_data_key_measure_device";
	
	final String logTag = NewDataUI.class.getSimpleName();
	
	HActionBar actionBar;
	RelativeLayout newDataLayout;
	RelativeLayout newDataContainerLayout;
	TextView newDataCountText;
	String newDataFormat;
	RelativeLayout connectFailedLayout;
	
	private ListView dataListView;
	private NewDataMeasureResultAdapter resultAdapter;
	/**
	 * After initData this is never null; it backs the adapter, and the positions passed to the
	 * pill and meal callbacks index its getResults() list.
	 */
	private NewDataMeasureResult newDataMeasureResult;
	private MeasureResultBase mainMeasureResult;
	
	private Button saveButton;
	
	private NewDataRemindManager newDataRemindManager;
	
	/**
	 * Starts with mainMeasureResult when one exists, then grows with each successful fetch and is
	 * re-sorted with MeasureResultComparator after every merge.
	 */
	private ArrayList<MeasureResultBase> measureResultList;//一条主要数据多其他数据的集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_data);
		
		// initData must run before initAdapter, because the adapter is built from
		// newDataMeasureResult; views must exist before setListeners attaches to them.
		initData();
		initViews();
		setListeners();
		registerMessages();
		initAdapter();
		
		loadNewDatasFromDb();
		
		// Does nothing when there is no network or the intent carried no main result.
		uploadMeasureResult(mainMeasureResult);
	}

	private void initData() {
		LocalNotificationManager.cancelNewDataNotice();
		
		// Looked up by name through the activity's getSystemService; it is later told how many
		// records were taken in.
		newDataRemindManager = (NewDataRemindManager) getActivity().getSystemService("health_service_new_data_service");
		
		newDataMeasureResult = (NewDataMeasureResult) getIntent().getSerializableExtra(EXTRA_DATA_KEY_MEASURE_RESULT);
		if(newDataMeasureResult == null){
			newDataMeasureResult = new NewDataMeasureResult(null, null, null);
		}
		
		// May be null, in which case no local save is started and measureResultList starts empty.
		mainMeasureResult = newDataMeasureResult.getMeasureResult();
		
		if(mainMeasureResult != null){
			// The main result is saved locally before any view or the adapter is set up.
			MesureDataSaveManager.getInstance().saveMeasureResult(mainMeasureResult, 0, new InitialSaveCallback(this));
		}
		
		measureResultList = new ArrayList<MeasureResultBase>();
		if(mainMeasureResult != null){
			measureResultList.add(mainMeasureResult);
			Loger.log(logTag, logTag + "->initData()->MeasureResultBase:" + mainMeasureResult);
		}
		
		newDataFormat = getString(R.string.new_data_format);
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_new_data_manager_actionbar);
		// Together with onKeyDown this removes both ways of going back from the screen.
		actionBar.removeFunction(HActionBar.FUNCTION_BACK);
		newDataLayout = (RelativeLayout) findViewById(R.id.activity_new_data_manager_new_data_layout);
		newDataContainerLayout = (RelativeLayout) findViewById(R.id.activity_new_data_manager_new_data_contener_layout);
		newDataCountText = (TextView) findViewById(R.id.activity_new_data_manager_new_data_num_tv);
		connectFailedLayout = (RelativeLayout) findViewById(R.id.activity_new_data_manager_connect_failed_layout);
		dataListView = (ListView) findViewById(R.id.activity_new_data_manager_data_lv);
		saveButton = (Button) findViewById(R.id.activity_new_data_manager_save_btn);
	}
	
	private void loadNewDatasFromDb(){
		NewDataManager.getInstance().getNewDatasFromDb(new NewDataFromDbCallback(this));
	}
	
	private void setListeners() {
		saveButton.setOnClickListener(this);
		connectFailedLayout.setOnClickListener(this);
		newDataContainerLayout.setOnClickListener(this);
		actionBar.setOnActionBarClickListerner(this);
	}

	private void registerMessages() {
		registMessage(18);
		registMessage(20);
	}
	
	private void initAdapter(){
		resultAdapter = new NewDataMeasureResultAdapter(this, newDataMeasureResult, this, this);
		dataListView.setAdapter(resultAdapter);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Message 18 asks NewDataManager for a fresh count through NewDataCountCallback; 20 only
		// redraws the list from the adapter's current data.
		switch (msg.what) {
		case 18:
			NewDataManager.getInstance().getNewDataCount(new NewDataCountCallback(this));
			break;
			
		case 20:
			resultAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onActionBarClickListener(int id) {
		// No action-bar id is handled here.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The button does not save anything itself; returnToTabHost opens tab 0 of the tab host
		// and finishes this activity.
		case R.id.activity_new_data_manager_save_btn:
			returnToTabHost();
			break;
			
		case R.id.activity_new_data_manager_new_data_contener_layout:
			// The progress indicator added here and in the retry case is removed in
			// onGetNewDatasFromNetStateChanged whichever way the fetch ends.
			actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
			loadNewDatasFromDb();
			break;

		case R.id.activity_new_data_manager_connect_failed_layout:
			actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
			// The new-data banner is hidden during the retry; a failed fetch shows it again with
			// the failure layout.
			newDataLayout.setVisibility(View.GONE);
			loadNewDatasFromDb();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning true consumes the key, so the default back handling never finishes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveBGMesureResultStateChanged(int state, BloodSugarInfo bloodSugarInfo) {
		// A state of 0 is treated as success; in this blood-sugar callback any other state leaves
		// the row unchanged, while the BP, step and single weight callbacks mark the main row
		// failed.
		if(state == 0){
			resultAdapter.updateOneResult(bloodSugarInfo);
		}
	}

	@Override
	public void onSaveBPMesureResultStateChanged(int state, BloodPressureInfo bpInfo, HeartRateInfo hrInfo) {
		if(state == 0){
			// The blood-pressure value updates the main row and the heart rate goes to the
			// secondary rows.
			resultAdapter.updateOneResult(bpInfo);
			resultAdapter.updateOneOtherResult(hrInfo);
			
		}else{
			resultAdapter.setMainResultUploadFailed();
		}
	}

	@Override
	public void onSaveSCMesureResultStateChanged(int state, StepCountInfo stepCountInfo) {
		if(state == 0){
			resultAdapter.updateOneResult(stepCountInfo);
			
		}else{
			resultAdapter.setMainResultUploadFailed();
		}
	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo) {
		if(state == 0){
			resultAdapter.updateOneResult(weightInfo);
			
		}else{
			resultAdapter.setMainResultUploadFailed();
		}
	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo, BMIInfo bmiInfo, FatRateInfo fatInfo, MuscleRateInfo muscleInfo, BMRInfo bmrInfo, WaterInfo waterInfo, VisceralFatInfo visceralInfo, BoneInfo boneInfo, ProteinInfo proteinInfo) {
		// Only the secondary body-composition rows are refreshed here; weightInfo itself is not
		// passed to the adapter, and a nonzero state is ignored.
		if(state == 0){
			resultAdapter.updateOneOtherResult(bmiInfo);
			resultAdapter.updateOneOtherResult(fatInfo);
			resultAdapter.updateOneOtherResult(muscleInfo);
			resultAdapter.updateOneOtherResult(bmrInfo);
			resultAdapter.updateOneOtherResult(waterInfo);
			resultAdapter.updateOneOtherResult(visceralInfo);
			resultAdapter.updateOneOtherResult(boneInfo);
			resultAdapter.updateOneOtherResult(proteinInfo);
		}
	}

	@Override
	public void onPillBtnClicked(int position) {
		// The row is rebuilt field by field into a new result object of the kind
		// MesureDataSaveManager saves; only types 1 and 5 are handled, and other types do nothing.
		BaseMeasureResult measureResult = (BaseMeasureResult) newDataMeasureResult.getResults().get(position);
		switch (measureResult.getType()) {
		case 1://血压
			BPMeasureResult bpMeasureResult = new BPMeasureResult();
			BloodPressureInfo bpInfo = (BloodPressureInfo) measureResult;
			bpMeasureResult.setSystolicPressure(bpInfo.getSysValue());
			bpMeasureResult.setDiastolicPressure(bpInfo.getDiaValue());
			bpMeasureResult.setDeviceType(bpInfo.getDeviceId());
			bpMeasureResult.setMeasureDt(bpInfo.getInsertDt());
			bpMeasureResult.setMedicationState(bpInfo.getIsMedication());
			bpMeasureResult.setRecoderType(bpInfo.getType());
			// BPSaveCallback receives the rebuilt result so the outcome can be matched to it.
			MesureDataSaveManager.getInstance().saveMeasureResult(bpMeasureResult, 0, new BPSaveCallback(this, bpMeasureResult));
			break;
			
		case 5://血糖
			
			BGMeasureResult bgMeasureResult = new BGMeasureResult();
			BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) measureResult;
			bgMeasureResult.setBloodGlucose(bloodSugarInfo.getSugarValue());
			bgMeasureResult.setColorValue(bloodSugarInfo.getColorValue());
			bgMeasureResult.setColorValuePer(bloodSugarInfo.getColorValuePer());
			bgMeasureResult.setDeviceType(bloodSugarInfo.getDeviceId());
			bgMeasureResult.setMeasureDt(bloodSugarInfo.getInsertDt());
			bgMeasureResult.setMedicationState(bloodSugarInfo.getIsMedication());
			bgMeasureResult.setRangeDesc(bloodSugarInfo.getRangeDesc());
			bgMeasureResult.setRecoderType(bloodSugarInfo.getType());
			bgMeasureResult.setUserState(bloodSugarInfo.getUserState());
			// The upload starts from the save callback, once the reading is kept locally.
			MesureDataSaveManager.getInstance().saveMeasureResult(bgMeasureResult, 0, new PillBGSaveCallback(this, bgMeasureResult));
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onMealBtnClicked(int position) {
		// Only blood-sugar rows (type 5) react; the copy matches the pill path, but the outcome
		// goes to MealBGSaveCallback.
		BaseMeasureResult measureResult = (BaseMeasureResult) newDataMeasureResult.getResults().get(position);
		switch (measureResult.getType()) {
		case 5://血糖
			BGMeasureResult bgMeasureResult = new BGMeasureResult();
			BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) measureResult;
			bgMeasureResult.setBloodGlucose(bloodSugarInfo.getSugarValue());
			bgMeasureResult.setColorValue(bloodSugarInfo.getColorValue());
			bgMeasureResult.setColorValuePer(bloodSugarInfo.getColorValuePer());
			bgMeasureResult.setDeviceType(bloodSugarInfo.getDeviceId());
			bgMeasureResult.setMeasureDt(bloodSugarInfo.getInsertDt());
			bgMeasureResult.setMedicationState(bloodSugarInfo.getIsMedication());
			bgMeasureResult.setRangeDesc(bloodSugarInfo.getRangeDesc());
			bgMeasureResult.setRecoderType(bloodSugarInfo.getType());
			bgMeasureResult.setUserState(bloodSugarInfo.getUserState());
			MesureDataSaveManager.getInstance().saveMeasureResult(bgMeasureResult, 0, new MealBGSaveCallback(this, bgMeasureResult));
			break;

		default:
			break;
		}
	};

	/**
	 * 返回主页面
	 */
	private void returnToTabHost() {
		TabHostAct.startActivity(getContext(), 0);
		finish();
	}
	
	/**
	 * 上传一条测量结果
	 */
	void uploadMeasureResult(MeasureResultBase br) {
		// Without a network or with a null result nothing is sent, so no save callback fires and
		// the rows keep their current state.
		if(!NetworkManager.hasNet())
			return;
		
		if (br == null) return;
		
		// The cast in each case relies on the recorder type matching the result class; types 1 and
		// 4 share the BP-and-heart-rate upload, and any type not listed sends nothing.
		switch (br.getRecoderType()) {
		case 1:
		case 4:
			BPMeasureResult bpr = (BPMeasureResult) br;
			MesureDataSaveManager.getInstance().uploadBPAndHRMeasureResult(
					bpr.getSystolicPressure(), bpr.getDiastolicPressure(), bpr.getMedicationState(), bpr.getHeartRate(), bpr.getDeviceType(), bpr.getMeasureDt(), this);
			break;
		case 5:
			BGMeasureResult bgr = (BGMeasureResult) br;
			MesureDataSaveManager.getInstance().uploadBGMeasureResult(
					bgr.getBloodGlucose(), bgr.getMedicationState(), bgr.getUserState(), bgr.getDeviceType(), bgr.getMeasureDt(), this);
			break;
		case 11:
			BraceletMeasureResult bmr = (BraceletMeasureResult) br;
			// Step data is sent with getUploadDt, unlike the other types, which use getMeasureDt.
			MesureDataSaveManager.getInstance().uploadSCMeasureResult(
					bmr.getStepCount(), bmr.getStepSegmentDatas(), bmr.getDeviceType(), bmr.getUploadDt(), this);
			break;
		case 3:
			WeightMeasureResult wmr = (WeightMeasureResult) br;
			MesureDataSaveManager.getInstance().uploadWeightMeasureResult(wmr.getWeight(), wmr.getBoneMass(), wmr.getWaterRate(), wmr.getVisceralFat(), wmr.getProtein(), wmr.getFatRate(), wmr.getMuscleRate(), wmr.getDeviceType(), wmr.getMeasureDt(), this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetNewDatasFromNetStateChanged(int state, ArrayList<MeasureResultBase> mainitems, ArrayList<BaseMeasureResult> subitems) {
		// Success hides the banner, shows the save button, merges and sorts the main items and
		// adds the sub-items to the adapter; for example three sub-items make the remind manager
		// remove three, before message 1 is sent.
		if(state == 0){
			newDataLayout.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
			measureResultList.addAll(mainitems);
			Collections.sort(measureResultList, new MeasureResultComparator());
			resultAdapter.addGSMResults(subitems);
			newDataRemindManager.onRemoveNewData(subitems.size());
			MessageSender.sendEmptyMessage(1);
		}else{
			// Failure shows the banner with its container hidden and the connect-failed layout
			// shown; tapping that layout retries the fetch.
			newDataLayout.setVisibility(View.VISIBLE);
			newDataContainerLayout.setVisibility(View.GONE);
			connectFailedLayout.setVisibility(View.VISIBLE);
		}
		actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
	}
}
