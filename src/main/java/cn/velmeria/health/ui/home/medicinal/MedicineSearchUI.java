/*
 * Hosts the medicine search home: a one-page pager holding NearStoreFragment, an action bar with
 * back and scan actions, a search box, and four kind buttons that open MedicineListUI. On creation
 * it asks DrugsManager for disease configuration from the database. The callback falls back to the
 * network when the database returns nothing, and fills keywordList and diseaseMap. The kind
 * buttons and the search box both read those collections, so before the callback arrives they find
 * no match and pass empty names. The search box forwards four detail strings in the index order
 * MedicineSearchRealTimeUI reads.
 */
package cn.velmeria.health.ui.home.medicinal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DiseaseConfig;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.ui.adapter.StoreFragmentAdapter;
import cn.velmeria.health.ui.common.sweep.SweepUI;
import cn.velmeria.health.ui.old.fragment.NearStoreFragment;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicineSearchUI extends BaseActivity implements DrugsManager.OnGetDiseaseConfigCallback {

    /**
     * Extra key for the parcelable InquiryFrom; initIntent reads it and searchMedicineByKind
     * forwards it.
     */
    public static final String INQUIRY_FROM = "inquiry_from";

    @FindViewById(R.id.medicine_search_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.medicine_search_guizhou_tab_ll)
    private TextView guizhouTab;

    @FindViewById(R.id.medicine_search_store_vp)
    private ViewPager storeViewPager;
    private InquiryFrom inquiryFrom;

    private List<BaseFragment> fragments;
    private StoreFragmentAdapter fragmentAdapter;
    /**
     * Maps each disease name to the joined app names of its configs; the config callback rebuilds
     * it.
     */
    private HashMap<String, String> diseaseMap = new HashMap<>();
    /**
     * Disease names at the indices received, matched by substring against the kind labels.
     */
    private ArrayList<String> keywordList = new ArrayList<>();

    @HApplication.Manager
    private DrugsManager drugsManager;

    public static void startActivity(Context activity, InquiryFrom inquiryFrom) {
        Intent intent = new Intent();
        intent.putExtra(INQUIRY_FROM, inquiryFrom);
        intent.setClass(activity, MedicineSearchUI.class);
        activity.startActivity(intent);
    }

    /**
     * Opens MedicineListUI with only the app-name extra; no net name or inquiry source is set.
     */
    public static void searchMedicineByKeyword(Context activity, String drugName) {
        Intent intent = new Intent();
        intent.setClass(activity, MedicineListUI.class);
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", drugName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_search);
        ViewInjecter.inject(this);
        initIntent();
        initViewPager();
    }

    private void initIntent() {
        inquiryFrom = getIntent().getParcelableExtra(INQUIRY_FROM);
        actionBar.setOnActionBarClickListener(actionBarListener);
    }

    /**
     * Back finishes the screen, and the right icon opens SweepUI with code type 0. False is
     * returned for every id.
     */
    private HActionBar.OnActionBarClickListener actionBarListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int iClickId) {
            switch (iClickId) {
                case HActionBar.FUNCTION_BACK:
                    finish();
                    break;
                case HActionBar.FUNCTION_RIGHT_ICON:
                    Intent intent = new Intent(MedicineSearchUI.this,SweepUI.class);
                    intent.putExtra("cn.velmeria.health.ui.extra_key_code_type",0);
                    startActivity(intent);
                    break;
            }
            return false;
        }
    };

    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new NearStoreFragment());
        guizhouTab.setVisibility(View.VISIBLE);
        fragmentAdapter = new StoreFragmentAdapter(getSupportFragmentManager(),
                fragments);
        storeViewPager.setAdapter(fragmentAdapter);
        storeViewPager.setCurrentItem(0);
        // Config is requested after the pager is set up; results arrive through
        // onGetDiseaseConfigStateChanged.
        requestDiseaseConfig();
    }

    private void requestDiseaseConfig() {
        drugsManager.getDiseaseConfigFromDB(this);
    }

    /**
     * Builds the four details in the order blood pressure, diabetes, slow, common, which matches
     * indices 0 to 3 in MedicineSearchRealTimeUI. A kind with no loaded config contributes an
     * empty string, so that screen falls back to its label.
     */
    @OnClick({R.id.medicine_search_input_et})
    private void onSerachInputClick(View view) {
        ArrayList<String> drugList = new ArrayList<>();
        drugList.add(findDiseaseDetail(getString(R.string.medicine_search_kind_blood_pressure)));
        drugList.add(findDiseaseDetail(getString(R.string.medicine_search_kind_diabete)));
        drugList.add(findDiseaseDetail(getString(R.string.medicine_search_kind_slow)));
        drugList.add(findDiseaseDetail(getString(R.string.medicine_search_kind_common_app)));
        MedicineSearchRealTimeUI.startActivity(getActivity(),drugList);
    }
    /**
     * Picks the last keyword containing the button's label, since each loop keeps overwriting
     * namekey; with no match namekey stays empty. The net name is the mapped detail with the
     * keywords-name resource text removed. Example: if keywords at positions 1 and 4 both contain
     * the diabetes label, position 4 is used.
     */
    @OnClick({R.id.medicine_search_type_other_tv, R.id.medicine_search_type_diabete_tv, R.id.medicine_search_type_blood_pressure_tv,
            R.id.medicine_search_type_common_tv})
    private void searchMedicineByKind(View view) {
        Intent intent = new Intent();
        intent.setClass(this, MedicineListUI.class);
        String namekey = "";
        switch (view.getId()) {
            case R.id.medicine_search_type_other_tv:
                //其他退热慢
                for (String key : keywordList) {
                    if (key.contains(getString(R.string.medicine_search_kind_slow))) {
                        namekey = key;
                    }
                }
                break;
            case R.id.medicine_search_type_diabete_tv:
                //糖尿病
                for (String key : keywordList) {
                    if (key.contains(getString(R.string.medicine_search_kind_diabete))) {
                        namekey = key;
                    }
                }
                break;
            case R.id.medicine_search_type_blood_pressure_tv:
                //血压相关
                for (String key : keywordList) {
                    if (key.contains(getString(R.string.medicine_search_kind_blood_pressure))) {
                        namekey = key;
                    }
                }
                break;
            case R.id.medicine_search_type_common_tv:
                //常用药
                for (String key : keywordList) {
                    if (key.contains(getString(R.string.medicine_search_kind_common_app))) {
                        namekey = key;
                    }
                }
                break;
        }
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", namekey);
        // No config may be loaded yet for this kind
        String netDiseaseName = diseaseMap.get(namekey);
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", netDiseaseName == null ? "" : netDiseaseName.replace(getResources().getString(R.string.medicine_search_keywords_name),""));
        intent.putExtra(INQUIRY_FROM, inquiryFrom);
        startActivity(intent);
    }

    /**
     * Unlike searchMedicineByKind, this returns the detail for the first keyword containing
     * rightInfo. An empty string covers both no match and a missing map value.
     */
    private String findDiseaseDetail(String rightInfo) {
        for (String key : keywordList) {
            if (key.contains(rightInfo)) {
                return diseaseMap.get(key) == null ? "" : diseaseMap.get(key);
            }
        }
        return "";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drop saved fragment state so the fragments are recreated fresh
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    /**
     * Only state 0 is handled. An empty database result with reason 0 triggers a network fetch,
     * which reports back through this same callback. Any other state-0 result clears diseaseMap
     * and inserts each name into keywordList at its index. The loop counts lDiseaseConfig entries,
     * so lDiseaseName must hold at least that many names.
     */
    @Override
    public void onGetDiseaseConfigStateChanged(int iState, int iReason, ArrayList<String> lDiseaseName, Map<String, ArrayList<DiseaseConfig>> lDiseaseConfig) {
        if (iState == 0){
            if(lDiseaseName.size() == 0 && lDiseaseConfig.size() == 0 && iReason == 0){
                drugsManager.getDiseaseConfigFromNet(this);
            }else{
                diseaseMap.clear();
                for (int i = 0; i < lDiseaseConfig.size(); i++) {
                    keywordList.add(i,lDiseaseName.get(i));
                    diseaseMap.put(lDiseaseName.get(i), joinDiseaseNames(lDiseaseConfig.get(lDiseaseName.get(i))));
                }
            }
        }
    }

    /**
     * Concatenates getAppDiseaseName of each config with no separator. Example: configs named A
     * and B give AB, and an empty list gives an empty string.
     */
    private String joinDiseaseNames(List<DiseaseConfig> diseaseNameList){
        StringBuffer sb = new StringBuffer();
        for(int j = 0;j<diseaseNameList.size();j++){
           sb.append(diseaseNameList.get(j).getAppDiseaseName());
        }
        return  sb.toString();
    }

}
