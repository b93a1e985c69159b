/*
 * Lets the user type a drug code, prefixes it with a string resource and looks the drug up through
 * DrugsManager. On success it builds a DrugInfo from the returned instruction info and opens
 * MedicinalDetailsUI with both objects, then closes itself. The entry type read from the intent
 * decides whether the failure layout and right text action show. The searching flag and the
 * progress icon block repeat searches until the callback arrives.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.manager.drugs.DrugsManager;

public class MedicineInputSearchUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner, GetDrugsManager.OnGetDrugsInstructionCallBack {
	/**
	 * 输入的方式 无需附带数据（默认值）
	 */
	public static final int ENTER_TYPE_NORMAL = 0;
	/**
	 * 失败导致的输入（扫描失败）
	 */
	public static final int ENTER_TYPE_SCAN_FAILED = 1;

	/**
	 * 进入的方式
	 * 
	 * @see #ENTER_TYPE_NORMAL 正常输入
	 * @see #ENTER_TYPE_SCAN_FAILED 失败输入
	 * 
	 */
	public static final String EXTRA_KEY_ENTER_TYPE = "cn.velmeria.health.ui.extra_key_enter_type";

	private HActionBar actionBar;
	private LinearLayout failedLayout;
	private EditText inputEditText;
	private Button searchButton;

	/**
	 * Read once from the intent; any value other than ENTER_TYPE_NORMAL shows the failure layout.
	 */
	private int enterType;
	/**
	 * Prepended to every typed code before lookup.
	 */
	private String codePrefix;
	/**
	 * True from sending a request until its callback; clicks in between are ignored.
	 */
	private boolean searching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_input_search);
		readIntent();
		findViews();
		bindListeners();
	}

	private void readIntent() {
		// A missing extra means a normal entry.
		enterType = getIntent().getIntExtra(EXTRA_KEY_ENTER_TYPE, ENTER_TYPE_NORMAL);
		codePrefix = getString(R.string.search_medicinal_input_code_prefixion);
	}

	private void findViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_medicine_input_search_actionbar);
		// The progress icon starts hidden and is added only while a search runs.
		actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);

		failedLayout = (LinearLayout) findViewById(R.id.activity_medicine_input_search_failedlayout);
		// A normal entry drops the right text action and the failure layout; other entries keep
		// them and set the title to the failure string.
		if (enterType == ENTER_TYPE_NORMAL) {
			actionBar.removeFunction(HActionBar.FUNCTION_RIGHT_TEXT);
			failedLayout.setVisibility(View.GONE);
		} else {
			actionBar.setTitleText(getString(R.string.failure));
		}

		inputEditText = (EditText) findViewById(R.id.activity_medicine_input_search_inputet);
		searchButton = (Button) findViewById(R.id.activity_medicine_input_search_searchbtn);
	}

	private void bindListeners() {
		searchButton.setOnClickListener(this);
		actionBar.setOnActionBarClickListerner(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_medicine_input_search_searchbtn: {
			if (!searching) {
				String code = inputEditText.getText().toString().trim();
				// Input is trimmed first, so whitespace-only input counts as empty and sends no
				// request.
				if ("".equals(code)) {
					showToast(getString(R.string.search_medicinal_input_empty));
					return;
				}
				searching = true;
				actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
				// The lookup code is prefix plus typed text, e.g. prefix followed by "123".
				code = codePrefix + code;
				DrugsManager.getInstance().getDrugByCode(code, this);
			}
		}
			break;
		}
	}

	@Override
	public void onDrugsInstrustionCallBack(int requestId, DrugInstructionInfo drugInfo) {
		// Success needs requestId 0 and a non-null result; id 0 means no match, so an error toast
		// shows and the user stays here.
		if (requestId == 0 && drugInfo != null) {
			if (drugInfo.getId() == 0) {
				showToast(getString(R.string.search_medicinal_input_error));
			} else {
				Intent intent;
				// Copies fields into a DrugInfo, which the detail screen reads for its title, ids
				// and header cell.
				DrugInfo dInfo = new DrugInfo();
				dInfo.setId(drugInfo.getId());
				dInfo.setAvgPrice(drugInfo.getAvgprice());
				dInfo.setAliasCN(drugInfo.getAliasCn());
				dInfo.setNameCN(drugInfo.getNameCn());
				dInfo.setNewOTC(drugInfo.getNewotc());
				dInfo.setMedCare(drugInfo.getMedcare());
				dInfo.setBaseMed(drugInfo.isBasemed());
				dInfo.setRefDrugCompanyName(drugInfo.getRefdrugCompanyName());
				dInfo.setGongneng(drugInfo.getGongneng());
				dInfo.setRefdrugbrandname(drugInfo.getRefcorpaddress());
				dInfo.setScore(drugInfo.getScore());
				intent = new Intent(this, MedicinalDetailsUI.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("cn.velmeria.health.ui.extra_data_key_medicine_info", dInfo);
				// The full instruction info goes too, so the detail screen can show it before its
				// own request returns.
				bundle.putSerializable(MedicinalDetailsUI.EXTRA_KEY_DRUGINSTRUCTION_INFO, drugInfo);
				intent.putExtras(bundle);
				// With CLEAR_TOP, an existing detail screen in the task has the activities above
				// it closed before it gets this intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} else {
			showToast(R.string.net_nonet_tip);
		}

		// Reset after every outcome so another search can start; the progress icon is removed only
		// if it was added.
		searching = false;
		if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
			actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
		}
	}

	@Override
	public boolean onActionBarClickListener(int action) {
		// Every action bar function, back or the right text, just closes this screen.
		finish();
		return false;
	}
}
