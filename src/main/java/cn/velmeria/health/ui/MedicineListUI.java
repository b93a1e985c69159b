/*
 * Shows the medicines for one disease in a pull-to-load list, with three filter tabs (price,
 * health insurance, basic medicine) above it. Each tab opens a popup of choices; picking one sends
 * a new first-page request through DrugsManager, and scrolling to the end asks for the next page.
 * Every drug response lands in onGetDrugsStateChanged, which uses the loadingMore flag to decide
 * whether to append or replace. Collected-medicine ids come from the database at start-up and from
 * messages 11 and 12, and are kept in a sparse set the adapter reads to mark collected rows.
 */
package cn.velmeria.health.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.MedicineListAdapter;
import cn.velmeria.health.adapter.MedicineTypesChoiceAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.RadioText;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.drugs.DrugsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MedicineListUI extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener, OnLoadMoreListener, UserCollectionManager.GetUserCollectionCallback, DrugsManager.OnGetDrugsCallback
{
	public static final String EXTRA_DATA_KEY_APP_DISEASE_NAME = "cn.velmeria.health.ui.extra_data_key_app_disease_name";
	public static final String EXTRA_DATA_KEY_NET_DISEASE_NAME = "cn.velmeria.health.ui.extra_data_key_net_disease_name";

	private final String logTag = MedicineListUI.class.getSimpleName();

	public static final String EXTRA_DATA_KEY_MEDICINE_INFO = "cn.velmeria.health.ui.extra_data_key_medicine_info";

	private String appDiseaseName;
	private String netDiseaseName;

	private HActionBar actionBar;

	private RadioGroup tabGroup;
	private RadioText priceTab;
	private RadioText healthInsuranceTab;
	private RadioText basicMedicineTab;
	private View divider1;
	private View divider2;

	private PullRefreshView medicineList;

	/**
	 * Backing list shared with the adapter: it is cleared and refilled in place, never replaced.
	 */
	private ArrayList<DrugInfo> drugs;
	private MedicineListAdapter adapter;

	private PopupWindow filterPopup;

	/**
	 * Next page to request on load-more; it is set to 2 after a fresh first page and goes up by
	 * one with each successful load-more.
	 */
	private int pageIndex = 1;

	/**
	 * Filter code that the current list was actually loaded with, as opposed to selectedType,
	 * which is the code last picked in the popup.
	 */
	private String appliedKeyword = "";
	private String selectedType = "";

	/**
	 * True while results are being appended by load-more; only a popup filter choice sets it back
	 * to false.
	 */
	private boolean loadingMore = false;

	private ArrayList<String> priceTypes;
	private ArrayList<String> healthInsuranceTypes;
	private ArrayList<String> basicMedicineTypes;
	/**
	 * Popup position to filter code for each tab index 0 to 2; position i must match label i of
	 * that tab's string array, and position 0 is an empty code meaning no filter.
	 */
	private Map<Integer, ArrayList<String>> typesByTab;
    
    private TextView notExistTip;
    
    /**
     * Used as a set: every entry stores the collected medicine id as both key and value.
     */
    private SparseArray<Integer> collectedIds = new SparseArray<Integer>();

	@Override
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch(msg.what)
		{
		// a medicine was added to the collection
		case 11:			
			collectedIds.append(msg.arg1, msg.arg1);
			adapter.setCollectData(collectedIds);
			adapter.notifyDataSetChanged();
			break;
		// a medicine was removed from the collection
		case 12:
			collectedIds.delete(msg.arg1);
			adapter.setCollectData(collectedIds);
			adapter.notifyDataSetChanged();
			break;
		}
		
	}
    /**
     * Builds the views and adapter before any request is sent, because both callbacks write into
     * the adapter; the first drug request passes an empty filter for page 1.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_list);
		initData();
		initViews();
		bindListeners();
		registerMessages();
		initAdapter();
		UserCollectionManager.getInstances().getUserCollectionFromDB(2,this);
		requestDrugs("", 1);
	}

	private void initData()
	{
		appDiseaseName = getIntent().getStringExtra(EXTRA_DATA_KEY_APP_DISEASE_NAME);
		netDiseaseName = getIntent().getStringExtra(EXTRA_DATA_KEY_NET_DISEASE_NAME);

		priceTypes = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.search_medicine_prices)));
		healthInsuranceTypes = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.search_medicine_health_insurances)));
		basicMedicineTypes = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.search_medicine_basic_medicines)));

		typesByTab = new HashMap<Integer, ArrayList<String>>();
		ArrayList<String> priceFilters = new ArrayList<String>();
		priceFilters.add("");
		priceFilters.add("L20");
		priceFilters.add("G20L50");
		priceFilters.add("G50L100");
		priceFilters.add("G100L200");
		priceFilters.add("G200");
		typesByTab.put(0, priceFilters);

		ArrayList<String> healthInsuranceFilters = new ArrayList<String>();
		healthInsuranceFilters.add("");
		healthInsuranceFilters.add(getString(R.string.search_medicine_tag_health_insurance));
		healthInsuranceFilters.add(getString(R.string.search_medicine_tag_not_health_insurance));
		typesByTab.put(1, healthInsuranceFilters);

		ArrayList<String> basicMedicineFilters = new ArrayList<String>();
		basicMedicineFilters.add("");
		basicMedicineFilters.add(getString(R.string.search_medicine_tag_basic_medicine));
		basicMedicineFilters.add(getString(R.string.search_medicine_tag_not_basic_medicine));

		typesByTab.put(2, basicMedicineFilters);
	}

	private void initViews()
	{
		actionBar = (HActionBar) findViewById(R.id.activity_medicine_list_actionbar);
		actionBar.setTitleText(appDiseaseName);

		tabGroup = (RadioGroup) findViewById(R.id.activity_medicine_list_top_group);
		priceTab = (RadioText) findViewById(R.id.activity_medicine_list_tab_price);
		healthInsuranceTab = (RadioText) findViewById(R.id.activity_medicine_list_tab_health_insurance);
		basicMedicineTab = (RadioText) findViewById(R.id.activity_medicine_list_tab_basic_medicine);
		divider1 = findViewById(R.id.activity_medicine_list_divider1);
		divider2 = findViewById(R.id.activity_medicine_list_divider2);
		
		medicineList = (PullRefreshView) findViewById(R.id.activity_medicine_list_medicine_list);
		medicineList.setDivider(null);
		medicineList.setDividerHeight(0);
		notExistTip = (TextView) findViewById(R.id.activity_medicine_list_not_exist_tip);
	}

	private void bindListeners()
	{
		tabGroup.setOnCheckedChangeListener(this);
		medicineList.setOnLoadMoreListener(this);
		medicineList.setLoadMoreEnable(false);
		medicineList.setOnItemClickListener(this);
	}

	private void registerMessages()
	{
		registMessage(11);
		registMessage(12);
	}

	/**
	 * The disease name from the intent is sent with every request, so only the filter code and
	 * page change between calls.
	 */
	private void requestDrugs(String conditions, int pageIndex)
	{
		DrugsManager.getInstance().getDrugs(netDiseaseName, conditions, pageIndex, this);
	}

	private void initAdapter()
	{
		drugs = new ArrayList<DrugInfo>();
		adapter = new MedicineListAdapter(getActivity(), drugs);
		medicineList.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() 
	{
		if (filterPopup != null && filterPopup.isShowing())
		{
			filterPopup.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Undoes what onCheckedChanged did to the tabs: both dividers come back and every tab gets its
	 * plain background and white text, whichever tab was open.
	 */
	@Override
	public void onDismiss()
	{		
		divider1.setVisibility(View.VISIBLE);
		divider2.setVisibility(View.VISIBLE);

		priceTab.setBackgroundResource(R.drawable.bg_medicine_list_tab);
		priceTab.setTextColor(Color.WHITE);
		healthInsuranceTab.setBackgroundResource(R.drawable.bg_medicine_list_tab);
		healthInsuranceTab.setTextColor(Color.WHITE);
		basicMedicineTab.setBackgroundResource(R.drawable.bg_medicine_list_tab);
		basicMedicineTab.setTextColor(Color.WHITE);
	}

	/**
	 * Highlights the chosen tab and hides the divider beside it: divider1 for the price tab, both
	 * for the middle tab, divider2 for the basic-medicine tab. The tab's index then picks the
	 * popup's choices.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		int tabIndex = 0;
		
		switch (checkedId)
		{
		case R.id.activity_medicine_list_tab_price:
			divider1.setVisibility(View.INVISIBLE);
			priceTab.setChecked(false);
			priceTab.setBackgroundColor(getResources().getColor(R.color.bg_medicine_list_tab_checked));
			priceTab.setTextColor(Color.parseColor("#555555"));
			tabIndex = 0;
			break;
		case R.id.activity_medicine_list_tab_health_insurance:
			divider1.setVisibility(View.INVISIBLE);
			divider2.setVisibility(View.INVISIBLE);
			healthInsuranceTab.setChecked(false);
			healthInsuranceTab.setBackgroundColor(getResources().getColor(R.color.bg_medicine_list_tab_checked));
			healthInsuranceTab.setTextColor(Color.parseColor("#555555"));
			tabIndex = 1;
			break;
		case R.id.activity_medicine_list_tab_basic_medicine:
			divider2.setVisibility(View.INVISIBLE);
			basicMedicineTab.setChecked(false);
			basicMedicineTab.setBackgroundColor(getResources().getColor(R.color.bg_medicine_list_tab_checked));
			basicMedicineTab.setTextColor(Color.parseColor("#555555"));
			tabIndex = 2;
			break;
		}
		
		showFilterPopup(tabIndex);
	}

	/**
	 * Stores the tab index as the popup list's tag so that onItemClick can find the matching
	 * filter codes. Touching the popup's root layout, outside the list, closes it through onTouch.
	 */
	@SuppressLint("InflateParams") 
	private void showFilterPopup(int tabIndex)
	{
		LayoutInflater inflater = getLayoutInflater();
		View contentView = inflater.inflate(R.layout.loginui_selectuserlist, null);
		RelativeLayout popupLayout = (RelativeLayout) contentView.findViewById(R.id.loginui_selectuserlist);

		ListView levelList = (ListView) contentView.findViewById(R.id.loginui_selectuserlist_list);
		levelList.setDividerHeight(0);
		levelList.setOnItemClickListener(this);
		levelList.setTag(tabIndex);

		popupLayout.setFocusableInTouchMode(true);
		popupLayout.setOnTouchListener(this);

		MedicineTypesChoiceAdapter adapter = new MedicineTypesChoiceAdapter(this);
		adapter.setData(getmedicineType(tabIndex));
		levelList.setAdapter(adapter);

		filterPopup = new PopupWindow(popupLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0x50808080);  
		filterPopup.setBackgroundDrawable(dw);
		filterPopup.setOutsideTouchable(true);
		filterPopup.setFocusable(true);
		filterPopup.setOnDismissListener(this);
		filterPopup.setAnimationStyle(0);
		filterPopup.showAsDropDown(tabGroup, 0, 0);
	}
	
	/**
	 * Returns the display labels for a tab index, or null for any index other than 0, 1 or 2.
	 */
	public ArrayList<String> getmedicineType(int tabIndex)
	{
		ArrayList<String> tabList = null;
		
		switch (tabIndex) 
		{
		case 0:
			tabList = priceTypes;
			break;
		case 1:
			tabList = healthInsuranceTypes;
			break;
		case 2:
			tabList = basicMedicineTypes;
			break;
		}
		return tabList;
	}

	/**
	 * Reuses the applied filter rather than the last picked one, so more pages always continue the
	 * list on screen.
	 */
	@Override
	public void onLoadMore(PullRefreshView view) 
	{
		loadingMore = true;
		requestDrugs(appliedKeyword , pageIndex);
	}

	/**
	 * Handles first pages and later pages the same way. Example: a fresh first page of 20 items
	 * with totalCount 45 replaces the list, resets pageIndex to 1 and then raises it to 2, and
	 * leaves load-more on because 20 is less than 45.
	 */
	@Override
	public void onGetDrugsStateChanged(int requestResult, int totalCount,
			ArrayList<DrugInfo> drugInfos) 
	{
		if (requestResult == 0 && drugInfos.size() > 0)
		{
			if (drugs.size() == 0)
			{
				medicineList.setVisibility(View.VISIBLE);
				notExistTip.setVisibility(View.GONE);
			}
			
			// Appending ends the footer's loading state; a replace instead scrolls back to the top
			// and records the picked filter as applied.
			if (loadingMore)
			{
				drugs.addAll(drugInfos);
				adapter.setData(drugs);
				adapter.notifyDataSetChanged();
				medicineList.stopLoadMore();
			}
			else
			{
				drugs.clear();
				drugs.addAll(drugInfos);
				adapter.setData(drugs);
				adapter.notifyDataSetChanged();
			    pageIndex = 1;
			    medicineList.setSelection(0);
				appliedKeyword = selectedType;
			}

			medicineList.setLoadMoreEnable(drugs.size() >= totalCount ? false : true);
			pageIndex += 1;
		}
		else
		{
			// A failed or empty first page clears the list and shows the tip in its place; a
			// failed load-more keeps the rows and only shows a toast.
			if (!loadingMore)
			{
				drugs.clear();
				adapter.setData(drugs);
				adapter.notifyDataSetChanged();
				medicineList.setVisibility(View.GONE);
			}
			else
			{
				showToast(R.string.net_nonet_tip);
			}
			notExistTip.setVisibility(loadingMore ? View.GONE : View.VISIBLE);
			// Result 0 here means the request worked but brought no drugs, so the tip says nothing
			// was found rather than that the network failed.
			if( requestResult == 0)
			{
				notExistTip.setText(getString(R.string.search_medicinal_not_exist_tip));				
			}
			else
			{
				notExistTip.setText(getString(R.string.net_nonet_tip));
			}
			medicineList.stopLoadMore();
		}
		
		// The progress indicator is added only when a filter is picked, so it may not be present
		// here.
		if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS))
		{
			actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
		}
	}
	
	/**
	 * Shared by the medicine list and the popup's list, told apart by view id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		switch (parent.getId()) 
		{
		case R.id.activity_medicine_list_medicine_list:
			// Positions are offset by one: position 0 is skipped, and position n opens drugs[n -
			// 1].
			if (position > 0)
			{
				Intent intent = new Intent(getActivity(),MedicinalDetailsUI.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(EXTRA_DATA_KEY_MEDICINE_INFO, drugs.get(position-1));
				intent.putExtras(bundle);
				if(intent != null)
				{
					startActivity(intent);
				}
			}
			break;

		case R.id.loginui_selectuserlist_list:
			filterPopup.dismiss();
			selectedType = typesByTab.get((Integer)parent.getTag()).get(position);
			// Sends a new request only if the filter changed or the list is empty; picking the
			// applied filter again just scrolls to the top.
			if (!appliedKeyword.equals(selectedType) || drugs.size() == 0)
			{
				actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
				loadingMore = false;
				requestDrugs(selectedType, 1);
			}
			else
			{
				medicineList.setSelection(0);
			}
			break;
		}
	}

	/**
	 * Returns false so the touch still reaches the popup after it is dismissed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.loginui_selectuserlist:
			if (filterPopup != null)
			{
				filterPopup.dismiss();
			}
			break;
		}
		return false;
	}

	/**
	 * Adds every collected id from the database result to the set, then hands the set to the
	 * adapter; a null list leaves it unchanged.
	 */
	@Override
	public void onGetUserCollectionStateChnaged(int state, int type,int ftype, ArrayList<UserCollectionInfo> infos) 
	{
		if(infos != null)
		{
			for(int i = 0;i < infos.size();i++)
			{
				collectedIds.put(infos.get(i).getCollectId(),infos.get(i).getCollectId());
			}
			adapter.setCollectData(collectedIds);
		}
	}
}
