/*
 * Lists every stored record of one measurement type, with load-more paging and an edit toggle. The
 * type code from the intent sets the title through getTypeStirng and is passed to the adapter and
 * to every load. The first records are read from the database at creation. Later pages come from
 * the network using recordCursor. initData builds the adapter over the shared record list before
 * initViews attaches it to the list view.
 */
package cn.velmeria.health.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.HistoryRecordsAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.LoadMoreListView;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.health.MeasureRecordManager;

import java.util.LinkedList;

public class HistoryRecordsUI extends BaseActivity implements HActionBar.OnActionBarClickListerner,
		LoadMoreListView.OnLoadMoreListener {
	public static final String TAG = HistoryRecordsUI.class.getSimpleName();
	public static final int ID = HistoryRecordsUI.class.getName().hashCode();

	/**
	 * The charts screen reads its record type with this same key.
	 */
	public static final String EXTRA_DATA_KEY_RECORD_TYPE = "cn.velmeria.health.ui.extra_data_key_record_type";

	private HActionBar actionBar;
	LoadMoreListView listView;
	HistoryRecordsAdapter adapter;

	private int recordType;
	private LinkedList<BaseMeasureResult> records;
	String recordCursor = "0";

	/**
	 * Maps a record type code to its localised name. Example: 11 gives the step name and 5 the
	 * blood-glucose name. Unlisted codes, including 0, return "", so the title becomes just the
	 * history suffix.
	 */
	public static String getTypeStirng(Context context, int recordType) {
		String type = "";
		switch (recordType) {
			case 1:
				type = context.getString(R.string.myhealth_briereport_name_bloodpressure);
				break;
			case 4:
				type = context.getString(R.string.myhealth_briereport_name_heartrate);
				break;
			case 2:
				type = context.getString(R.string.myhealth_briereport_name_height);
				break;
			case 3:
				type = context.getString(R.string.myhealth_briereport_name_weight);
				break;
			case 5:
				type = context.getString(R.string.myhealth_briereport_name_bloodglucose);
				break;
			case 7:
				type = context.getString(R.string.myhealth_briereport_name_bmr);
				break;
			case 15:
				type = context.getString(R.string.myhealth_briereport_name_fatrate);
				break;
			case 8:
				type = context.getString(R.string.myhealth_briereport_name_water);
				break;
			case 9:
				type = context.getString(R.string.myhealth_briereport_name_visceralfat);
				break;
			case 10:
				type = context.getString(R.string.myhealth_briereport_name_bmi);
				break;
			case 16:
				type = context.getString(R.string.myhealth_briereport_name_bone_mass);
				break;
			case 11:
				type = context.getString(R.string.myhealth_briereport_name_step);
				break;
			case 14:
				type = context.getString(R.string.myhealth_briereport_name_musclerate);
				break;
			case 12:
				type = context.getString(R.string.myhealth_briereport_name_sleep);
				break;
			case 17:
				type = context.getString(R.string.myhealth_briereport_name_protein);
				break;
		}

		return type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_records_ui);
		// Data first, so the title and adapter exist before views are bound. The database read
		// runs last, once the list has its adapter.
		initData();
		initViews();
		bindListeners();
		loadRecordsFromDb();
	}

	private void initData() {
		Intent intent = getIntent();
		recordType = intent.getIntExtra(EXTRA_DATA_KEY_RECORD_TYPE, 0);
		records = new LinkedList<BaseMeasureResult>();
		// Built eagerly, so the edit toggle and list always have an adapter.
		adapter = new HistoryRecordsAdapter(HistoryRecordsUI.this, recordType, records);
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_history_records_actionbar);
		listView = (LoadMoreListView) findViewById(R.id.activity_history_records_lv);

		actionBar.setTitleText(getTypeStirng(this, recordType) + getString(R.string.history_records));
		listView.setAdapter(adapter);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setOnLoadMoreListener(this);
	}

	private void bindListeners() {
		actionBar.setOnActionBarClickListerner(this);
	}

	private void loadRecordsFromDb() {
		MeasureRecordManager.getInstance().getMeasureRecordFromDb(recordType, new HistoryDbCallback(this));
	}

	/**
	 * Package-private and final. Pages from recordCursor, which starts at "0".
	 */
	final void loadRecordsFromNet() {
		MeasureRecordManager.getInstance().getMeasureRecordsFromNet(recordType, recordCursor,
				new HistoryNetCallback(this));
	}

	@Override
	public boolean onActionBarClickListener(int function) {
		boolean onActionBarClicked = false;
		switch (function) {
			case HActionBar.FUNCTION_BACK:
				finish();
				onActionBarClicked = true;
				break;

			case HActionBar.FUNCTION_RIGHT_TEXT:
				// Editing swaps the right text to "complete" and hides back. Leaving edit mode
				// restores "edit" and back.
				if (!adapter.isEditMode()) {
					adapter.enableEditMode();
					actionBar.setRightText(R.string.complete);
					actionBar.removeFunction(HActionBar.FUNCTION_BACK);
				} else {
					adapter.disableEditMode();
					actionBar.setRightText(R.string.edit);
					actionBar.addFunction(HActionBar.FUNCTION_BACK);
				}
				onActionBarClicked = true;
				break;
		}
		return onActionBarClicked;
	}

	@Override
	public void onLoadMore() {
		// Every load-more request goes to the network with the current recordCursor.
		loadRecordsFromNet();
	}

	@Override
	public void onNoMoreData() {
		showToast(R.string.no_more_record);
	}

}
