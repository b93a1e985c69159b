/*
 * Builds the medicine search home screen: a grid of four disease categories, a list of nearby
 * pharmacies, and a tap target that opens a realtime search dialog. onCreate finds the views,
 * fills the category list, asks DrugsManager for disease config from the database, and starts a
 * paged POI search when GPS is on. The disease-config callback pairs config entries into "a;b"
 * keyword strings and stores them on the categories in order. Tapping a category later joins those
 * strings into the net-name extra passed to MedicineListUI. Nearby-store results build up in
 * poiItems across pages, and searchPage moves forward after each request.
 */
package cn.velmeria.health.ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.MedicineKindGridViewGroup;
import cn.velmeria.health.customView.MedicineNearbyStoreViewGroup;
import cn.velmeria.health.dialog.MedicineRealtimeSearchDialog;
import cn.velmeria.health.entity.DiseaseConfig;
import cn.velmeria.health.entity.MedicineFilterKind;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.manager.gdlocation.GaoDeSearchManager;
import cn.velmeria.health.ui.home.medicinal.MedicineListUI;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：药品搜索首页
 */
public class MedicineSearchUI extends BaseActivity implements View.OnClickListener, DrugsManager.OnGetDiseaseConfigCallback, GaoDeSearchManager.OnGaoDeSearchCallback {

    private HActionBar actionBar;
    private MedicineKindGridViewGroup kindGridViewGroup;
    private MedicineNearbyStoreViewGroup nearbyStoreViewGroup;
    private MedicineRealtimeSearchDialog realtimeSearchDialog;
    RelativeLayout hotWordSearchLayout;

    private int searchType;
    /**
     * Zero-based page sent with the next POI request; it is incremented after every request, so
     * each later searchNearbyPoi call asks for the following page.
     */
    private int searchPage = 0;

    /**
     * Indexed in step with the configured disease names: name i sets the keys of kinds[i], so the
     * order set in initKinds decides which disease each tile gets.
     */
    private ArrayList<MedicineFilterKind> kinds;
    private Map<String, ArrayList<String>> diseaseKeysMap;
    private ArrayList<String> diseaseNames;
    private ArrayList<PoiItem> poiItems;

    private View rootView;

    /**
     * 根据关键词搜索药品
     * */
    public static void searchMedicineByKeyword(Context context, String word) {
        // Static helper usable from any Context; it passes the same word as both the app and the
        // net disease name, with no keyword pairing.
        Intent intent = new Intent();
        intent.setClass(context, MedicineListUI.class);
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", word);
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", word);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Detaches the background drawable from the root view before the activity is torn down.
        rootView.setBackgroundDrawable(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_search);

        // initViews must come before initData, because initKinds hands the category list to
        // kindGridViewGroup, which stays null until it is found here.
        initViews();
        initData();
        // diseaseNames was just created empty by initData, so this first call always queries the
        // database.
        loadDiseaseConfig();
        searchNearbyPoi();
    }

    /**初始化视图*/
    private void initViews() {
        rootView = findViewById(R.id.rootView);
        actionBar = (HActionBar) findViewById(R.id.medicine_search_actionbar);
        actionBar.setOnActionBarClickListerner(new MedicineSearchActionBarListener(this));

        hotWordSearchLayout = (RelativeLayout) findViewById(R.id.medicine_search_hot_word_search_input_layout);
        hotWordSearchLayout.setOnClickListener(this);
        kindGridViewGroup = (MedicineKindGridViewGroup) findViewById(R.id.medicine_search_kind_gridviewgroup);
        nearbyStoreViewGroup = (MedicineNearbyStoreViewGroup) findViewById(R.id.medicine_search_nearby_store_viewgroup);
        kindGridViewGroup.setChildViewActionListener(new KindGridChildViewActionListener(this));
        nearbyStoreViewGroup.setChildViewActionListener(new NearbyStoreChildViewActionListener(this));
    }

    /**初始化数据*/
    private void initData() {
        // startMedicineList only fills in the Intent's target and extras when searchType is 3.
        searchType = 3;
        initKinds();
        poiItems = new ArrayList<>();
        diseaseNames = new ArrayList<>();
        diseaseKeysMap = new HashMap<>();
    }

    /**
     * 加载疾病配置
     * */
    private void loadDiseaseConfig() {
        // Queries only while no names are loaded; diseaseNames is replaced only by a callback that
        // carries non-empty data, so an empty result allows a later retry.
        if(diseaseNames.size() == 0) {
            DrugsManager.getInstance().getDiseaseConfigFromDB(this);
        }
    }

    /**
     * Four tiles in fixed order; the fourth uses different strings for the app word and the net
     * word, while the first three use one string for both.
     */
    private void initKinds() {
        kinds = new ArrayList<>();
        MedicineFilterKind kind = new MedicineFilterKind();
        kind.setmIconResId(R.drawable.medicine_search_blood_pressure);
        kind.setAppWord(getString(R.string.medicine_search_kind_blood_pressure));
        kind.setNetWord(getString(R.string.medicine_search_kind_blood_pressure));
        kinds.add(kind);

        kind = new MedicineFilterKind();
        kind.setmIconResId(R.drawable.medicine_search_diabete);
        kind.setAppWord(getString(R.string.medicine_search_kind_diabete));
        kind.setNetWord(getString(R.string.medicine_search_kind_diabete));
        kinds.add(kind);

        kind = new MedicineFilterKind();
        kind.setmIconResId(R.drawable.medicine_search_other_slow);
        kind.setAppWord(getString(R.string.medicine_search_kind_slow));
        kind.setNetWord(getString(R.string.medicine_search_kind_slow));
        kinds.add(kind);

        kind = new MedicineFilterKind();
        kind.setmIconResId(R.drawable.medicine_search_common_medicine);
        kind.setAppWord(getString(R.string.medicine_search_kind_common_app));
        kind.setNetWord(getString(R.string.medicine_search_kind_common_net));
        kinds.add(kind);

        kindGridViewGroup.setChildViewData(kinds, 4);
    }

    /**搜索附近的药店*/
    final void searchNearbyPoi() {
        // When GPS is off, the callback is invoked directly with null and -1, which sends the
        // store view a null list with page count 0.
        if(isGpsEnabled()) {
            // The search is re-initialised on every call, before the page request is sent.
            GaoDeSearchManager.getInstance().init(this, getString(R.string.search_medicine_medicamentarius), 10);
            GaoDeSearchManager.getInstance().searchPOIAsyn(searchPage, this);
            // Advances even if the asynchronous request later fails.
            searchPage ++;
        } else {
            onGaoDeSearchStateChanged(null, -1);
        }
    }

    /**进入药品搜索结果页面*/
    void startMedicineList(MedicineFilterKind kind) {
        // Keys are joined with ";". Each key is already "a;b", so ["A;B","C;D"]
        // gives "A;B;C;D". A null key array leaves netKey empty.
        ArrayList<String> keyArray = kind.getKeyArray();
        String netKey = "";
        if(keyArray != null) {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < keyArray.size(); i++) {
                if(i > 0) {
                    sb.append(";");
                }
                sb.append(keyArray.get(i));
            }

            netKey = sb.toString();
        }
        Intent intent = new Intent();
        // With searchType 3, the app word names the disease and netKey carries the joined keyword
        // pairs.
        if(searchType == 3) {
            intent.setClass(this, MedicineListUI.class);
            intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", kind.getAppWord());
            intent.putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", netKey);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.medicine_search_hot_word_search_input_layout:
                // The dialog is created once and then reused; the dismiss listener is set again on
                // each open, and the input is cleared so the previous query does not show.
                if(realtimeSearchDialog == null) {
                    realtimeSearchDialog = new MedicineRealtimeSearchDialog(this, R.style.Translucent);
                }
                realtimeSearchDialog.setOnDismissListener(new RealtimeSearchDismissListener(this));
                hotWordSearchLayout.setVisibility(View.GONE);
                realtimeSearchDialog.clearInputText();
                realtimeSearchDialog.show();
                break;
        }
    }

    @Override
    public void onGaoDeSearchStateChanged(PoiResult result, int state) {
        // Success needs state 0 and a result. Pages are appended, so the view gets the whole list
        // so far plus the total page count. On failure the view gets null and 0, while poiItems
        // keeps the earlier pages.
        if(state == 0 && result != null) {
            poiItems.addAll(result.getPois());
            nearbyStoreViewGroup.setChildViewData(poiItems, result.getPageCount());
        } else {
            nearbyStoreViewGroup.setChildViewData(null, 0);
        }
    }

    private boolean isGpsEnabled() {
        // Only the GPS provider is checked; other location providers do not count.
        LocationManager locationManager = (LocationManager) getContext().getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onGetDiseaseConfigStateChanged(int state, int dbState, ArrayList<String> diseasesName, Map<String, ArrayList<DiseaseConfig>> configs) {
        // On state 0, names beyond the four tiles are ignored by the loop bound: six names fill
        // only kinds[0..3], although all six are not stored in diseaseKeysMap.
        if(state == 0) {
            if(diseasesName != null && diseasesName.size() > 0 && configs != null && configs.size() > 0) {
                for(int i = 0; i < diseasesName.size() && i < kinds.size(); i ++) {
                    ArrayList<DiseaseConfig> diseaseConfigList = configs.get(diseasesName.get(i));
                    ArrayList<String> keyArray = pairDiseaseKeywords(diseaseConfigList);
                    diseaseKeysMap.put(diseasesName.get(i), keyArray);
                    kinds.get(i).setKeyArray(keyArray);
                }

                // Keeping the names makes loadDiseaseConfig skip the database on later calls.
                this.diseaseNames = diseasesName;
            }

            // dbState 0 triggers a network fetch with this activity as the callback again, so the
            // network result runs through this same mapping.
            if(dbState == 0) {
                DrugsManager.getInstance().getDiseaseConfigFromNet(this);
            }
        }
    }

    /**疾病关键词配对*/
    private ArrayList<String> pairDiseaseKeywords(List<DiseaseConfig> configs) {
        // An empty list returns null, which leaves that tile's netKey empty in startMedicineList.
        if(configs.size() == 0) {
            return null;
        }

        ArrayList<String> keywords = new ArrayList<>();
        // Works on a copy so that the padding entry below does not change the caller's list.
        ArrayList<DiseaseConfig> diseaseConfigs = new ArrayList<>(configs);

        // An odd count is padded with a blank config so the last entry has a partner: [A,B,C]
        // becomes "A;B" plus C joined with the blank entry's name.
        if(diseaseConfigs.size() % 2 != 0) {
            diseaseConfigs.add(new DiseaseConfig());
        }

        // Steps by two over the even-length list; four entries give i = 0 and 2, so two keywords.
        for(int i = 0; i < diseaseConfigs.size() - 1; i += 2) {
            int keyIndex = i + 1;
            if(keyIndex < diseaseConfigs.size()) {
                keywords.add(diseaseConfigs.get(i).getAppDiseaseName() + ";" + diseaseConfigs.get(keyIndex).getAppDiseaseName());
            }
        }

        return keywords;
    }
}
