/*
 * Shows the drugs for a disease name, loaded page by page from DrugsManager, with drop-down
 * filters for price, health insurance and basic-medicine status, and marks on drugs the user has
 * collected. onCreate requests the collected ids and then the first page with no filter.
 * onGetDrugsStateChanged either replaces the list or appends to it, depending on loadingMore. A
 * filter tab opens a popup whose list is tagged with its type. Picking a row builds pendingFilter,
 * which becomes appliedFilter only after a successful replacing load. Messages 11 and 12 add or
 * remove ids in collectedIds, which the adapter reads to mark rows.
 */
package cn.velmeria.health.ui.home.medicinal;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.health39.UserCollectionManager;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.adapter.MedicineListAdapter;
import cn.velmeria.health.adapter.MedicineTypesChoiceAdapter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索结果列表界面
 */
public class MedicineListUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, UserCollectionManager.GetUserCollectionCallback, DrugsManager.OnGetDrugsCallback, OnLoadMoreListener {
    /**
     * Intent key for the DrugInfo handed to MedicinalDetailsUI; onItemClick writes the same string
     * as a literal.
     */
    public static final String EXTRA_DATA_KEY_MEDICINE_INFO = "cn.velmeria.health.ui.extra_data_key_medicine_info";

    // 点击疾病进入搜索列表
    public static final String EXTRA_DATA_KEY_APP_DISEASE_NAME = "cn.velmeria.health.ui.extra_data_key_app_disease_name";
    // 上传疾病的名字
    public static final String EXTRA_DATA_KEY_NET_DISEASE_NAME = "cn.velmeria.health.ui.extra_data_key_net_disease_name";
    /**
     * Key of the InquiryFrom parcelable that is read from this screen's intent and passed on to
     * the details screen.
     */
    public static final String INQUIRY_FROM = "inquiry_from";
    private final String tag = MedicineListUI.class.getSimpleName();

    private HActionBar actionBar;
    private LinearLayout topGroup;
    private LinearLayout priceTab;
    private LinearLayout healthInsuranceTab;
    private LinearLayout basicMedicineTab;
    private PullRefreshView medicineListView;
    private TextView notExistTip;
    private ImageView priceArrow;
    private ImageView insuranceArrow;
    private ImageView basicArrow;
    private PopupWindow filterPopup;
    private MedicineListAdapter adapter;
    private ArrayList<DrugInfo> drugs;
    @HApplication.Manager
    private DrugsManager drugsManager;
    @HApplication.Manager
    private UserCollectionManager userCollectionManager;
   
    private String appDiseaseName;
    private String netDiseaseName;
    private InquiryFrom inquiryFrom;
    private String inquiryFromBase;

    /**
     * Next page to request on load more. A replacing load resets it to 1 and the success path then
     * adds one, so after the first page it is 2.
     */
    private int page = 1;
    /**
     * Filter of the rows on screen. Load more reuses it so that appended pages match what is
     * already shown.
     */
    private String appliedFilter = ""; // 已应用筛选条件
    /**
     * Filter of the last request sent from the popup. It is copied into appliedFilter only when
     * that request returns rows.
     */
    private String pendingFilter = ""; // 打开的筛选条件
    /**
     * Decides append or replace in onGetDrugsStateChanged. onLoadMore sets it true and a filter
     * reload sets it false. The first load in onCreate relies on its false default.
     */
    private boolean loadingMore = false;
    private ArrayList<String> priceOptions;
    private ArrayList<String> healthInsuranceOptions;
    private ArrayList<String> basicMedicineOptions;
    /**
     * Maps filter types 0, 1 and 2 to query values. Index i of each list pairs with row i of the
     * option labels shown for that type, and index 0 is the empty no-filter value.
     */
    private Map<Integer, ArrayList<String>> filterOptionsByType;
    /**
     * Collected drug ids, each stored as both key and value. The adapter is handed this same
     * object.
     */
    private SparseArray<Integer> collectedIds = new SparseArray<Integer>();
    
    //搜索筛选条件顺序值
    private int priceSelection = 0;
    /**
     * Together with priceSelection, holds the row last picked in each popup. showFilterPopup
     * highlights that row when the popup reopens.
     */
    private int insuranceSelection = 0;
    private int basicSelection = 0;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A message with what 11 adds msg.arg1 as a collected id, and 12 removes it. Both branches
        // pass the array to the adapter and redraw, so that drug's mark changes at once.
        if (11 == msg.what) {// 关注
            collectedIds.append(msg.arg1, msg.arg1);
            adapter.setCollectData(collectedIds);
            adapter.notifyDataSetChanged();
        } else if (12 == msg.what) {
            collectedIds.delete(msg.arg1);
            adapter.setCollectData(collectedIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_list);

        initData();
        initViews();
        bindListeners();
        registerMessages();
        initAdapter();
        // Requests the user's collected items with arguments 2 and 2. The reply fills collectedIds
        // in onGetUserCollectionStateChanged.
        userCollectionManager.getUserCollectionFromDB(2, 2, this);
        // Loads the first page with no filter. loadingMore is still false here, so the reply
        // replaces the list.
        loadDrugs("", 1);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // inquiryFromBase keeps the incoming text, so each drug click builds its label from that
        // text and not from a label an earlier click already extended.
        inquiryFrom = getIntent().getParcelableExtra(INQUIRY_FROM);
        if (inquiryFrom != null) {
            inquiryFromBase = inquiryFrom.getFrom();
        }
        appDiseaseName = getIntent().getStringExtra(EXTRA_DATA_KEY_APP_DISEASE_NAME);
        netDiseaseName = getIntent().getStringExtra(EXTRA_DATA_KEY_NET_DISEASE_NAME);
        // Display labels for the three popups. Their order must line up with the query values
        // built below, because a picked row's position indexes both.
        priceOptions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.search_medicine_prices)));
        healthInsuranceOptions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.search_medicine_health_insurances)));
        basicMedicineOptions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.search_medicine_basic_medicines)));

        filterOptionsByType = new HashMap<Integer, ArrayList<String>>();
        ArrayList<String> prices = new ArrayList<String>();
        // The empty first entry of each list means no filter for that type.
        prices.add("");
        prices.add("L20");
        prices.add("G20L50");
        prices.add("G50L100");
        prices.add("G100L200");
        prices.add("G200");
        filterOptionsByType.put(0, prices);
        ArrayList<String> hiflags = new ArrayList<String>();
        hiflags.add("");
        hiflags.add(this.getString(R.string.search_medicine_tag_health_insurance));
        hiflags.add(this.getString(R.string.search_medicine_tag_not_health_insurance));

        filterOptionsByType.put(1, hiflags);
        ArrayList<String> bmflags = new ArrayList<String>();
        bmflags.add("");
        bmflags.add(this.getString(R.string.search_medicine_tag_basic_medicine));
        bmflags.add(this.getString(R.string.search_medicine_tag_not_basic_medicine));

        filterOptionsByType.put(2, bmflags);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_medicine_list_actionbar);
        // The title uses the app-side disease name, while requests use netDiseaseName.
        actionBar.setTitleText(appDiseaseName);
        topGroup = (LinearLayout) findViewById(R.id.activity_medicine_list_top_group);
        priceTab = (LinearLayout) findViewById(R.id.activity_medicine_list_tab_price);
        healthInsuranceTab = (LinearLayout) findViewById(R.id.activity_medicine_list_tab_health_insurance);
        basicMedicineTab = (LinearLayout) findViewById(R.id.activity_medicine_list_tab_basic_medicine);
        medicineListView = (PullRefreshView) findViewById(R.id.activity_medicine_list_medicine_list);
        notExistTip = (TextView) findViewById(R.id.activity_medicine_list_not_exist_tip);

        priceArrow = (ImageView) findViewById(R.id.iv_price_arrow);
        insuranceArrow = (ImageView) findViewById(R.id.iv_insurance_arrow);
        basicArrow = (ImageView) findViewById(R.id.iv_basic_arrow);

    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        medicineListView.setOnLoadMoreListener(this);
        // Load more stays off until a reply shows that fewer drugs are loaded than the reported
        // total.
        medicineListView.setLoadMoreEnable(false);
        medicineListView.setOnItemClickListener(this);
        priceTab.setOnClickListener(this);
        healthInsuranceTab.setOnClickListener(this);
        basicMedicineTab.setOnClickListener(this);
    }

    /** 注册消息 */
    private void registerMessages() {
        // 11 and 12 are the two what values handleMessage acts on.
        registMessage(11);
        registMessage(12);
    }

    /**
     * 从服务器取数据
     * 
     */
    private void loadDrugs(String tag, int page) {
        // Both parameters shadow fields of the same name. Every request uses netDiseaseName from
        // the intent.
        drugsManager.getDrugs(netDiseaseName, tag, page, this);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        drugs = new ArrayList<DrugInfo>();
        // The adapter gets the same list object that onGetDrugsStateChanged clears and refills.
        adapter = new MedicineListAdapter(getActivity(), drugs);
        medicineListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a popup that is still open before the activity goes away.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Resets all three arrows, since onClick turned one of them to 180 degrees.
        priceArrow.setRotation(0);
        insuranceArrow.setRotation(0);
        basicArrow.setRotation(0);
    }

    @Override
    public void onClick(View v) {
        // A click on any other view leaves type at 0 and opens the price popup.
        int type = 0;
        switch (v.getId()) {
            case R.id.activity_medicine_list_tab_price:
                type = 0;
                priceArrow.setRotation(180);
                break;

            case R.id.activity_medicine_list_tab_health_insurance:
                type = 1;
                insuranceArrow.setRotation(180);
                break;
            case R.id.activity_medicine_list_tab_basic_medicine:
                type = 2;
                basicArrow.setRotation(180);
                break;
            default:
                break;
        }
        showFilterPopup(type);
    }

    /**
     * 弹出筛选顶层
     * @param type
     */
    private void showFilterPopup(int type) {
        // A new popup and a new adapter are built on every tab click. The list's tag carries the
        // filter type to onItemClick.
        View contentView = getLayoutInflater().inflate(R.layout.loginui_selectuserlist, null);
        RelativeLayout selectUserlayout = (RelativeLayout) contentView.findViewById(R.id.loginui_selectuserlist);
        ListView userlistListView = (ListView) contentView.findViewById(R.id.loginui_selectuserlist_list);
        userlistListView.setDividerHeight(0);
        userlistListView.setOnItemClickListener(this);
        userlistListView.setTag(type);
        selectUserlayout.setFocusableInTouchMode(true);
        selectUserlayout.setOnTouchListener(this);
        MedicineTypesChoiceAdapter medicineTypesChoiceAdapter = new MedicineTypesChoiceAdapter(this);
        medicineTypesChoiceAdapter.setData(getmedicineType(type));
        switch (type) {
            case 0:
                medicineTypesChoiceAdapter.setSelectedPosition(priceSelection);
                break;
            case 1:
                medicineTypesChoiceAdapter.setSelectedPosition(insuranceSelection);
                break;
            case 2:
                medicineTypesChoiceAdapter.setSelectedPosition(basicSelection);
                break;
        }
        userlistListView.setAdapter(medicineTypesChoiceAdapter);
        // -1 is MATCH_PARENT for both sizes, so the popup fills the area below topGroup. A touch
        // on its root layout dismisses it through onTouch.
        filterPopup = new PopupWindow(selectUserlayout, -1, -1, true);
        ColorDrawable dw = new ColorDrawable(0x50808080);
        filterPopup.setBackgroundDrawable(dw);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);
        filterPopup.setOnDismissListener(this);
        filterPopup.setAnimationStyle(0);
        filterPopup.showAsDropDown(topGroup, 0, 0);
    }

    public ArrayList<String> getmedicineType(int tag) {
        switch (tag) {
            case 0:
                return priceOptions;

            case 1:
                return healthInsuranceOptions;

            case 2:
                return basicMedicineOptions;

            default:
                break;

        }
        // An unknown type returns null.
        return null;
    }

    @Override
    public void onLoadMore(PullRefreshView view) {
        // Appends the next page using the filter already on screen.
        loadingMore = true;
        loadDrugs(appliedFilter, page);
    }

    @Override
    public void onGetDrugsStateChanged(int resultCode, int drugTotal, ArrayList<DrugInfo> lists) {

        // Success needs result code 0 and at least one row.
        if (resultCode == 0 && lists.size() > 0) {
            if (drugs.size() == 0) {
                medicineListView.setVisibility(View.VISIBLE);
            }
            notExistTip.setVisibility(View.GONE);

            if (loadingMore) {
                drugs.addAll(lists);
                adapter.setData(drugs);
                adapter.notifyDataSetChanged();
                medicineListView.stopLoadMore();
            } else {
                drugs.clear();
                drugs.addAll(lists);
                adapter.setData(drugs);
                adapter.notifyDataSetChanged();
                // Setting page to 1 here, then the increment below, leaves 2 as the next page
                // after a replacing load.
                page = 1;
                medicineListView.setSelection(0);
                // This is the only place where the requested filter becomes the filter on screen.
                appliedFilter = pendingFilter;
            }

            // For example, a total of 45 with 20 rows loaded turns load more on, and 45 rows
            // loaded turns it off.
            medicineListView.setLoadMoreEnable(drugs.size() < drugTotal);
            page++;
        } else {
            // A failed or empty load more keeps the current rows and shows a toast. A failed or
            // empty replacing load empties and hides the list.
            if (loadingMore) {
                showToast(R.string.net_nonet_tip);
            } else {
                drugs.clear();
                adapter.setData(drugs);
                adapter.notifyDataSetChanged();
                medicineListView.setVisibility(View.GONE);
            }

            notExistTip.setVisibility(View.VISIBLE);
            // Code 0 with no rows means nothing matched; any other code shows the network tip
            // text.
            if (0 == resultCode) {
                notExistTip.setText(this.getString(R.string.search_medicinal_not_exist_tip));
            } else {
                notExistTip.setText(this.getString(R.string.net_nonet_tip));
            }
            medicineListView.stopLoadMore();
        }

        // Removes the indicator that a filter reload added.
        if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.loginui_selectuserlist_list:
                filterPopup.dismiss();
                String filterByPrice = "";
                String filterByInsurance = "";
                String filterByBasicMedicine = "";
                // The tag set in showFilterPopup gives the type, and position picks the matching
                // query value, for example row 2 of the price popup gives G20L50.
                if ((Integer) parent.getTag() == 0) {
                    filterByPrice = filterOptionsByType.get(parent.getTag()).get(position);
                    priceSelection = position;
                }
                if ((Integer) parent.getTag() == 1) {
                    filterByInsurance = filterOptionsByType.get(parent.getTag()).get(position);
                    insuranceSelection = position;
                }
                if ((Integer) parent.getTag() == 2) {
                    filterByBasicMedicine = filterOptionsByType.get(parent.getTag()).get(position);
                    basicSelection = position;
                }
                // pendingFilter is rebuilt from scratch. Only the tapped type's value is non-empty
                // here, so it ends up as that single value, or empty when the first row is picked.
                pendingFilter = "";
                if (!"".equals(filterByPrice)) {
                    if (!"".equals(pendingFilter)) {
                        pendingFilter += "," + filterByPrice;
                    } else {
                        pendingFilter = filterByPrice;
                    }

                }
                if (!"".equals(filterByInsurance)) {
                    if (!"".equals(pendingFilter)) {
                        pendingFilter += "," + filterByInsurance;
                    } else {
                        pendingFilter = filterByInsurance;
                    }

                }
                if (!"".equals(filterByBasicMedicine)) {
                    if (!"".equals(pendingFilter)) {
                        pendingFilter += "," + filterByBasicMedicine;
                    } else {
                        pendingFilter = filterByBasicMedicine;
                    }

                }
                // Reloads when the filter differs from the one on screen or the list is empty;
                // otherwise choosing the same one just scrolls to the top.
                if (!appliedFilter.equals(pendingFilter) || drugs.size() == 0) {
                    actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
                    // Replace mode, so a successful reply swaps the rows and sets appliedFilter.
                    loadingMore = false;
                    loadDrugs(pendingFilter, 1);
                } else {
                    medicineListView.setSelection(0);
                }
                break;
            case R.id.activity_medicine_list_medicine_list:
                // Position 0 is skipped and drugs is read at position - 1, so list positions run
                // one ahead of drugs indexes.
                if(position>0){
                    Intent intent = new Intent(getActivity(), MedicinalDetailsUI.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cn.velmeria.health.ui.extra_data_key_medicine_info", drugs.get(position-1));
                    intent.putExtras(bundle);
                    
                    InquiryFrom from;
                    if(inquiryFrom!=null){
                        // Rewrites the shared inquiryFrom as the base text plus the drug name in
                        // brackets. Because the base text is used each time, names do not pile up
                        // over several clicks.
                        inquiryFrom.setFrom(inquiryFromBase + "(" + drugs.get(position - 1).getNameCN() + ")");
                        from = inquiryFrom;
                    }else{
                        // Without an incoming InquiryFrom, a new one is built from the
                        // global-search text and the drug name.
                        from = new InquiryFrom(getActivity().getString(R.string.inquiry_from_global_search_med) + "(" + drugs.get(position - 1).getNameCN() + ")", "1.22");
                    }
                    intent.putExtra(INQUIRY_FROM, from);
                    startActivity(intent);
                }
                
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.loginui_selectuserlist:
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onGetUserCollectionStateChanged(int resultCode, int type, int cat, int total, ArrayList<UserCollectionInfo> lists) {
        // Adds each item's collect id; a repeated id overwrites its entry. A null list leaves
        // collectedIds unchanged.
        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                collectedIds.put(lists.get(i).getCollectId(), lists.get(i).getCollectId());
            }
            adapter.setCollectData(collectedIds);
        }

    }
}
