/*
 * Shows a measurement just taken on a device together with new data records fetched for the
 * account, and lets the user confirm them before going to the main tab. onCreate saves and uploads
 * the measurement passed in the intent, reads pending new-data entries from the local store, and
 * asks NewDataManager to fetch their full records from the network.
 * onGetNewDatasFromNetStateChanged hands those records to the adapter. Tapping a row's meal or
 * pill button rebuilds a blood-glucose or blood-pressure result from that row and runs the same
 * save-then-upload path, and the upload callbacks write the returned records back into the
 * adapter. The back key is consumed, so the save button is the exit this screen offers.
 */
package cn.velmeria.health.ui.home.devicemeasure;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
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
import cn.velmeria.health.entity.NewDataInfo;
import cn.velmeria.health.entity.NewDataMeasureResult;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.entity.WeightMeasureResult;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.NewDataManager;
import cn.velmeria.health.manager.NewDataRemindManager;
import cn.velmeria.health.adapter.NewDataMeasureResultAdapter;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.log.Logger;
import cn.velmeria.health.customView.HActionBar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the save-manager callbacks for each record kind, so uploads started here report back
 * to this activity. It also implements the adapter's meal and pill listeners and the action bar
 * listener.
 */
public class NewDataUI extends BaseActivity implements View.OnClickListener, MesureDataSaveManager.IOnSaveBGMesureResultCallback, MesureDataSaveManager.IOnSaveBPMesureResultCallback, MesureDataSaveManager.IOnSaveSCMesureResultCallback, MesureDataSaveManager.IOnSaveWeightMesureResultCallback, NewDataManager.IOnGetNewDatasFromNetCallback, NewDataMeasureResultAdapter.IOnMealBtnClickListener, NewDataMeasureResultAdapter.IOnPillBtnClickListener, HActionBar.OnActionBarClickListener {

	private final String tag = NewDataUI.class.getSimpleName();

	/**
	 * Only the measure-result key is read in this class, and it is expected to hold a serialized
	 * NewDataMeasureResult.
	 */
	public static final String EXTRA_DATA_KEY_MEASURE_DEVICE = "cn.velmeria.health.ui.NewDataUI.extra_data_key_measure_device";
	public static final String EXTRA_DATA_KEY_MEASURE_RESULT = "cn.velmeria.health.ui.NewDataUI.extra_data_key_measure_result";

	private HActionBar actionBar;
	private RelativeLayout newDataLayout;
	private RelativeLayout newDataContainerLayout;
	private TextView newDataNumTextView;
	private RelativeLayout connectFailedLayout;
	private ListView dataListView;
	private Button saveButton;

	/**
	 * Holds the intent's measurement, if any, and after a successful fetch the network results as
	 * well, kept sorted by time.
	 */
	private ArrayList<MeasureResultBase> measureResults;
	/**
	 * The measurement carried in by the intent, or null; initData saves and uploads it once.
	 */
	private MeasureResultBase measureResult;
	private NewDataMeasureResultAdapter measureResultAdapter;
	/**
	 * Backing data shared with the adapter; the meal and pill callbacks index its results list by
	 * row position.
	 */
	private NewDataMeasureResult newDataMeasureResult;
	/**
	 * Loaded in initData; message 18 formats the banner count with it.
	 */
	private String newDataFormat;

	/**
	 * Never assigned in this class; it carries the HApplication.Manager annotation, whereas
	 * initData looks up newDataRemindManager with getManager.
	 */
	@HApplication.Manager
	private MesureDataSaveManager measureDataSaveManager;
	private NewDataRemindManager newDataRemindManager;

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		// Only codes 18 and 20 are registered in registerMessages. Code 18 asks for the new-data
		// count asynchronously, and code 20 redraws the list from the adapter's current data.
		switch (message.what) {
			case 18:
				HApplication.getInstance().getManager(NewDataManager.class).getNewDataCount(new NewDataManager.IOnGetNewDataCountCallback() {

					@Override
					public void onGetNewDataCountStateChanged(int newDataCount) {
						Logger.log(tag, tag + "->" + "收到刷新新数据条数的消息，新数据条数:" + newDataCount);
						// A zero count leaves the layouts untouched, so this path only ever shows
						// the banner and never hides it; it also swaps the connect-failed view for
						// the count.
						if (newDataCount != 0) {
							newDataLayout.setVisibility(View.VISIBLE);
							connectFailedLayout.setVisibility(View.GONE);
							newDataContainerLayout.setVisibility(View.VISIBLE);
							newDataNumTextView.setText(String.format(newDataFormat, newDataCount));
						}

					}
				});
				break;
			case 20:
				measureResultAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_data);
		// initData must run first, because initAdapter reads newDataMeasureResult.
		initData();
		// Order matters here: views must exist before setListeners and initAdapter run, and the
		// adapter must exist before loadNewDataFromDb, whose callbacks write into it.
		initViews();
		setListeners();
		registerMessages();
		initAdapter();
		loadNewDataFromDb();
	}

	private void initData() {
		// Opening this screen dismisses the pending new-data notification.
		LocalNotificationManager.cancelNewDataNotice();
		newDataRemindManager = HApplication.getInstance().getManager(NewDataRemindManager.class);
		newDataMeasureResult = (NewDataMeasureResult) getIntent().getSerializableExtra(EXTRA_DATA_KEY_MEASURE_RESULT);
		if (newDataMeasureResult == null) {
			// An empty result object keeps later calls on newDataMeasureResult, such as
			// getMeasureResult and the adapter's constructor, from running on null when the intent
			// carries nothing.
			newDataMeasureResult = new NewDataMeasureResult(null, null, null);
		}
		measureResult = newDataMeasureResult.getMeasureResult();
		if (measureResult != null) {
			// The device measurement is saved locally and uploaded once the save finishes, so the
			// upload's success finds the saved row to remove. Message 6 is sent then too.
			measureDataSaveManager.saveMeasureResult(measureResult, 0, new MesureDataSaveManager.IOnSaveMeasureResultCallback() {

				@Override
				public void onSaveMeasureResultStateChanged() {
				MessageSender.sendEmptyMessage(6);
				uploadMeasureResult(measureResult);
			}
			});
		}
		// The list is created even without a measurement, so the addAll in the network callback
		// always has a target.
		measureResults = new ArrayList<MeasureResultBase>();
		if (measureResult != null) {
			measureResults.add(measureResult);
			Logger.log(tag, tag + "->initData()->" + "MeasureResultBase:" + measureResult);
		}
		newDataFormat = getString(R.string.new_data_format);
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_new_data_manager_actionbar);
		// The back function is removed here and the back key is consumed in onKeyDown, so the user
		// leaves through the save button.
		actionBar.removeFunction(HActionBar.FUNCTION_BACK);
		newDataLayout = (RelativeLayout) findViewById(R.id.activity_new_data_manager_new_data_layout);
		newDataContainerLayout = (RelativeLayout) findViewById(R.id.activity_new_data_manager_new_data_contener_layout);
		newDataNumTextView = (TextView) findViewById(R.id.activity_new_data_manager_new_data_num_tv);
		connectFailedLayout = (RelativeLayout) findViewById(R.id.activity_new_data_manager_connect_failed_layout);
		dataListView = (ListView) findViewById(R.id.activity_new_data_manager_data_lv);
		saveButton = (Button) findViewById(R.id.activity_new_data_manager_save_btn);

	}

	/**
	 * Reads the locally stored new-data entries and, if there are any, fetches their full records
	 * from the network, with the result coming back to onGetNewDatasFromNetStateChanged. With
	 * none, only the progress indicator is removed, so a retry tap that added it does not leave it
	 * showing.
	 */
	private void loadNewDataFromDb() {
		HApplication.getInstance().getManager(NewDataManager.class).getNewDatasFromDb(new NewDataManager.IOnGetNewDatasCallback() {

			@Override
			public void onGetNewDatasStateChanged(ArrayList<NewDataInfo> newDataInfos) {
				if (newDataInfos == null || newDataInfos.size() == 0) {
					actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
					return;
				}
				Logger.log(tag, tag + "->" + "getNewDataFromDb()->" + "newDataInfos:" + newDataInfos);
				HApplication.getInstance().getManager(NewDataManager.class).getNewDataFromNet(newDataInfos, NewDataUI.this);
			}
		});

	}

	private void setListeners() {
		saveButton.setOnClickListener(this);
		connectFailedLayout.setOnClickListener(this);
		newDataContainerLayout.setOnClickListener(this);
		actionBar.setOnActionBarClickListener(this);

	}

	private void registerMessages() {
		// handleMessage acts only on these two codes.
		registMessage(18);
		registMessage(20);
	}

	private void initAdapter() {
		// The activity is passed as the meal listener and again as the pill listener.
		measureResultAdapter = new NewDataMeasureResultAdapter(this, newDataMeasureResult, this, this);
		dataListView.setAdapter(measureResultAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the count banner shows progress and reloads; the network callback clears the
			// progress again.
			case R.id.activity_new_data_manager_new_data_contener_layout:
				actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
				loadNewDataFromDb();
				break;

			case R.id.activity_new_data_manager_save_btn:
				returnToMainTab();
				break;
			// A retry after a failed fetch hides the banner block while reloading. The fetch
			// outcome shows it again only on failure, because success keeps it hidden.
			case R.id.activity_new_data_manager_connect_failed_layout:
				actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
				newDataLayout.setVisibility(View.GONE);
				loadNewDataFromDb();
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 屏蔽返回键
				return true;
			default:
				break;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveBGMesureResultStateChanged(int state, BloodSugarInfo bloodSugarInfo) {
		if (state == 0) {
			measureResultAdapter.updateOneResult(bloodSugarInfo);
		}
	}

	@Override
	public void onSaveBPMesureResultStateChanged(int state, BloodPressureInfo bloodPressureInfo, HeartRateInfo heartRateInfo) {
		if (state == 0) {
			measureResultAdapter.updateOneResult(bloodPressureInfo);
			measureResultAdapter.updateOneOtherResult(heartRateInfo);
		} else {
			// 上传失败，设置标记
			measureResultAdapter.setMainResultUploadFailed();
		}
	}

	@Override
	public void onSaveSCMesureResultStateChanged(int state, StepCountInfo stepCountInfo) {
		if (state == 0) {
			measureResultAdapter.updateOneResult(stepCountInfo);
		} else {
			// 上传失败，设置标记
			measureResultAdapter.setMainResultUploadFailed();
		}
	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo) {
		if (state == 0) {
			measureResultAdapter.updateOneResult(weightInfo);
		} else {
			// 上传失败，设置标记
			measureResultAdapter.setMainResultUploadFailed();
		}
	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo, BMIInfo bmiInfo, FatRateInfo fatRateInfo, MuscleRateInfo muscleRateInfo, BMRInfo bmrInfo, WaterInfo waterInfo, VisceralFatInfo visceralFatInfo, BoneInfo boneInfo, ProteinInfo proteinInfo) {
		if (state == 0) {
			measureResultAdapter.updateOneOtherResult(bmiInfo);
			measureResultAdapter.updateOneOtherResult(fatRateInfo);
			measureResultAdapter.updateOneOtherResult(muscleRateInfo);
			measureResultAdapter.updateOneOtherResult(bmrInfo);
			measureResultAdapter.updateOneOtherResult(waterInfo);
			measureResultAdapter.updateOneOtherResult(visceralFatInfo);
			measureResultAdapter.updateOneOtherResult(boneInfo);
			measureResultAdapter.updateOneOtherResult(proteinInfo);
		}
	}

	@Override
	public void onPillBtnClicked(int position) {
		// The position indexes newDataMeasureResult's results, so it must match the adapter's row
		// order; getType then selects the conversion.
		BaseMeasureResult baseMeasureResult = newDataMeasureResult.getResults().get(position);
		MeasureResultBase measureResult = null;
		switch (baseMeasureResult.getType()) {
			// Type 5 rows are cast to BloodSugarInfo and copied field by field into a
			// BGMeasureResult. The info's getType becomes the record type that uploadMeasureResult
			// switches on.
			case 5:
				measureResult = new BGMeasureResult();
				BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) baseMeasureResult;
				((BGMeasureResult) measureResult).setBloodGlucose(bloodSugarInfo.getSugarValue());
				((BGMeasureResult) measureResult).setColorValue(bloodSugarInfo.getColorValue());
				((BGMeasureResult) measureResult).setColorValuePer(bloodSugarInfo.getColorValuePer());
				((BGMeasureResult) measureResult).setDeviceType(bloodSugarInfo.getDeviceId());
				((BGMeasureResult) measureResult).setMeasureDt(bloodSugarInfo.getInsertDt());
				((BGMeasureResult) measureResult).setMedicationState(bloodSugarInfo.getIsMedication());
				((BGMeasureResult) measureResult).setRangeDesc(bloodSugarInfo.getRangeDesc());
				((BGMeasureResult) measureResult).setRecoderType(bloodSugarInfo.getType());
				((BGMeasureResult) measureResult).setUserState(bloodSugarInfo.getUserState());
				// A final copy lets the anonymous callback capture it. As in initData, the upload
				// waits for the local save to finish.
				final MeasureResultBase bgResult = measureResult;
				measureDataSaveManager.saveMeasureResult(measureResult, 0, new MesureDataSaveManager.IOnSaveMeasureResultCallback() {

					@Override
					public void onSaveMeasureResultStateChanged() {
						MessageSender.sendEmptyMessage(6);
						uploadMeasureResult(bgResult);
					}

				});
				break;
			case 1:
				// Type 1 rows are cast to BloodPressureInfo and copied into a BPMeasureResult in
				// the same way, with the info's type as the record type.
				measureResult = new BPMeasureResult();
				BloodPressureInfo bloodPressureInfo = (BloodPressureInfo) baseMeasureResult;
				((BPMeasureResult) measureResult).setSystolicPressure(bloodPressureInfo.getSysValue());
				((BPMeasureResult) measureResult).setDiastolicPressure(bloodPressureInfo.getDiaValue());
				((BPMeasureResult) measureResult).setDeviceType(bloodPressureInfo.getDeviceId());
				((BPMeasureResult) measureResult).setMeasureDt(bloodPressureInfo.getInsertDt());
				((BPMeasureResult) measureResult).setMedicationState(bloodPressureInfo.getIsMedication());
				((BPMeasureResult) measureResult).setRecoderType(bloodPressureInfo.getType());
				final MeasureResultBase bpResult = measureResult;
				measureDataSaveManager.saveMeasureResult(measureResult, 0, new MesureDataSaveManager.IOnSaveMeasureResultCallback() {

					@Override
					public void onSaveMeasureResultStateChanged() {
						MessageSender.sendEmptyMessage(6);
						uploadMeasureResult(bpResult);
					}

				});
				break;

			// Any other row type makes the pill button do nothing.
			default:
				break;
		}

	}

	@Override
	public void onMealBtnClicked(int position) {
		// This follows the same conversion as the pill button, but only blood-glucose rows (type
		// 5) are handled; tapping other rows has no effect.
		BaseMeasureResult baseMeasureResult = newDataMeasureResult.getResults().get(position);
		MeasureResultBase measureResult = null;
		switch (baseMeasureResult.getType()) {
			case 5:
				measureResult = new BGMeasureResult();
				BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) baseMeasureResult;
				((BGMeasureResult) measureResult).setBloodGlucose(bloodSugarInfo.getSugarValue());
				((BGMeasureResult) measureResult).setColorValue(bloodSugarInfo.getColorValue());
				((BGMeasureResult) measureResult).setColorValuePer(bloodSugarInfo.getColorValuePer());
				((BGMeasureResult) measureResult).setDeviceType(bloodSugarInfo.getDeviceId());
				((BGMeasureResult) measureResult).setMeasureDt(bloodSugarInfo.getInsertDt());
				((BGMeasureResult) measureResult).setMedicationState(bloodSugarInfo.getIsMedication());
				((BGMeasureResult) measureResult).setRangeDesc(bloodSugarInfo.getRangeDesc());
				((BGMeasureResult) measureResult).setRecoderType(bloodSugarInfo.getType());
				((BGMeasureResult) measureResult).setUserState(bloodSugarInfo.getUserState());
				final MeasureResultBase bgResult = measureResult;
				measureDataSaveManager.saveMeasureResult(measureResult, 0, new MesureDataSaveManager.IOnSaveMeasureResultCallback() {

					@Override
					public void onSaveMeasureResultStateChanged() {
						MessageSender.sendEmptyMessage(6);
						uploadMeasureResult(bgResult);
					}
				});
				break;

			default:
				break;
		}
	}

	private void returnToMainTab() {
		// Starts the tab host with argument 0 and finishes this activity so it does not stay
		// behind in the task.
		TabHostAct.startActivity(getContext(), 0);
		finish();
	}

	private void uploadMeasureResult(MeasureResultBase measureResult) {
		// Nothing is uploaded when there is no network or the result is null. The local save has
		// already run before this point in every caller.
		if (NetworkManager.hasNet() && measureResult != null) {
			switch (measureResult.getRecoderType()) {
				// 类型 1 与 4 都按血压结果上传
				case 1:
				case 4:
					// Each cast follows the record type, so a type 1 or type 4 result must be a
					// BPMeasureResult; any other class throws ClassCastException.
					BPMeasureResult measureResultBP = (BPMeasureResult) measureResult;
					measureDataSaveManager.uploadBPAndHRMeasureResult(measureResultBP.getSystolicPressure(), measureResultBP.getDiastolicPressure(), measureResultBP.getMedicationState(), measureResultBP.getHeartRate(), measureResultBP.getDeviceType(), measureResultBP.getMeasureDt(), this);
					break;
				case 5:
					BGMeasureResult measureResultBG = (BGMeasureResult) measureResult;
					measureDataSaveManager.uploadBGMeasureResult(measureResultBG.getBloodGlucose(), measureResultBG.getMedicationState(), measureResultBG.getUserState(), measureResultBG.getDeviceType(), measureResultBG.getMeasureDt(), this);
					break;
				case 3:
					WeightMeasureResult measureResultWeight = (WeightMeasureResult) measureResult;
					measureDataSaveManager.uploadWeightMeasureResult(measureResultWeight.getWeight(), measureResultWeight.getBoneMass(), measureResultWeight.getWaterRate(), measureResultWeight.getVisceralFat(), measureResultWeight.getProtein(), measureResultWeight.getFatRate(), measureResultWeight.getMuscleRate(), measureResultWeight.getDeviceType(), measureResultWeight.getMeasureDt(), this);
					break;
				// Step results are uploaded with their segment data and the upload time instead of
				// the measure time.
				case 11:
					BraceletMeasureResult measureResultSteps = (BraceletMeasureResult) measureResult;
					measureDataSaveManager.uploadSCMeasureResult(measureResultSteps.getStepCount(), measureResultSteps.getStepSegmentDatas(), measureResultSteps.getDeviceType(), measureResultSteps.getUploadDt(), this);
					break;

				// Unlisted record types are skipped silently.
				default:
					break;
			}
		}
	}

	@Override
	public void onGetNewDatasFromNetStateChanged(int code, ArrayList<MeasureResultBase> gsmMeasureResults, ArrayList<BaseMeasureResult> newInfos) {
		// On code 0 the banner hides, the save button appears, and newInfos feeds the adapter. The
		// remind manager is told how many entries were consumed, so four fetched infos remove
		// four. Any other code shows the connect-failed view inside the banner.
		if (code == 0) {
			newDataLayout.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
			// 把所有的测量结果放到一个集合里面并排序
			this.measureResults.addAll(gsmMeasureResults);
			// The initial device measurement, if any, is sorted together with the fetched ones.
			// The adapter is fed the separate newInfos list.
			Collections.sort(this.measureResults, new MeasureResultTimeComparator());
			// 更新adapter显示的数据
			measureResultAdapter.addGSMResults(newInfos);
			newDataRemindManager.onRemoveNewData(newInfos.size());
			// Message 1 is sent only after a successful fetch.
			MessageSender.sendEmptyMessage(1);
		} else {
			newDataLayout.setVisibility(View.VISIBLE);
			newDataContainerLayout.setVisibility(View.GONE);
			connectFailedLayout.setVisibility(View.VISIBLE);
		}
		// Progress is cleared on both branches, so each reload started from onClick ends here.
		actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
	}

	@Override
	public boolean onActionBarClickListener(int functionID) {
		return false;
	}

}
