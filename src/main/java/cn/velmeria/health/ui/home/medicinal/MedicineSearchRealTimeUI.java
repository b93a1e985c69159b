/*
 * Provides a medicine search screen that keeps a recent-search history and opens MedicineListUI
 * for three things: a typed term, a history entry, or one of four fixed kinds. The caller passes a
 * four-entry list of names that searchMedicineByKind reads by index. A resource label is used when
 * that list is absent or an entry is empty. History is read from SettingManager as a JSON array,
 * held newest first in a LinkedList, shown through the hint adapter and written back only in
 * finish. ViewInjecter must fill the views and manager before initData runs, so the call order in
 * onCreate matters.
 */
package cn.velmeria.health.ui.home.medicinal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.setting.SettingKey;
import cn.velmeria.health.manager.setting.SettingManager;
import cn.velmeria.health.adapter.MedicineSearchRealtimeHintAdapter;
import cn.velmeria.health.util.SimpleTextWatcher;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;


import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class MedicineSearchRealTimeUI extends BaseActivity {
    private static final String DRUG_KEY_EXTRA = "key_drug";
    /**
     * Cap applied by addHistory: a search on a full list drops the oldest entry.
     */
    private static final int MAX_HISTORY_SIZE = 10;

    @FindViewById(R.id.simple_search_view_input)
    private AutoCompleteTextView searchInput;
    @HApplication.Manager
    private SettingManager settingManager;
    @FindViewById(R.id.tv_clear_history)
    private TextView clearHistoryView;
    @FindViewById(R.id.simple_search_view_cancel)
    private TextView cancelView;
    @FindViewById(R.id.simple_search_view_clear_input_icon)
    private ImageView clearInputIcon;
    @FindViewById(R.id.search_medicine_result_list)
    private ListView resultListView;
    @FindViewById(R.id.rl_history_layout)
    private RelativeLayout historyLayout;
    private MedicineSearchRealtimeHintAdapter hintAdapter;
    private LinkedList<String> historyList;

    /**
     * Names from the launching intent, indexed 0 to 3 as blood pressure, diabetes, slow and
     * common, in the order MedicineSearchUI builds them. It is null when the extra is absent.
     */
    private ArrayList<String> drugNames;
    /**
     * Puts the names into the intent under DRUG_KEY_EXTRA and fades between screens. The list
     * should follow the index order that searchMedicineByKind reads.
     */
    public static void startActivity(Activity activity, ArrayList<String> drugNames) {
        Intent intent = new Intent(activity, MedicineSearchRealTimeUI.class);
        intent.putStringArrayListExtra(DRUG_KEY_EXTRA, drugNames);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_realtime_search);
        // Fields must be injected before initData and bindListeners touch the views and
        // settingManager.
        ViewInjecter.inject(this);
        initData();
        bindListeners();
    }

    private void initData() {
        drugNames = getIntent().getStringArrayListExtra(DRUG_KEY_EXTRA);
        hintAdapter = new MedicineSearchRealtimeHintAdapter(getContext());
        resultListView.setAdapter(hintAdapter);
        loadHistory();
    }

    /**
     * Parses the stored JSON array into historyList. An empty setting gives an empty list, and
     * malformed JSON keeps whatever entries were added before the exception. The history header is
     * hidden when nothing was loaded. Example: a stored array of two strings gives two entries in
     * stored order, with the first shown on top.
     */
    private void loadHistory() {
        String json = settingManager.getSetting(SettingKey.KEY_DRUG_HISTORY, "");
        historyList = new LinkedList<>();
        if (!TextUtils.isEmpty(json)) {
            historyList = new LinkedList<>();
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    historyList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hintAdapter.setHintResult(historyList);
        historyLayout.setVisibility(historyList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearInputIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        // Clears only the in-memory list and the adapter. The empty list reaches the settings when
        // finish calls saveHistory, which writes an empty JSON array.
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyList.clear();
                hintAdapter.setHintResult(historyList);
                historyLayout.setVisibility(View.GONE);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions return false so default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!isFastDoubleClick()) {
                        String inputText = searchInput.getText().toString().trim();
                        // Input of only spaces trims to empty and shows a toast instead of
                        // searching. A valid term is used as both the app name and the net name,
                        // then moved to the head of the history.
                        if (inputText.length() != 0) {
                            startMedicineList(inputText, inputText);
                            addHistory(inputText);
                            historyLayout.setVisibility(View.VISIBLE);
                        } else {
                            showToast(getString(R.string.medicine_search_content_can_not_empty));
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the field holds text.
                clearInputIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a history row reopens the list for that term, using the same value for
                // both names. It does not reorder or save the history.
                startMedicineList(hintAdapter.getItem(position), hintAdapter.getItem(position));
            }
        });
    }

    /**
     * Each kind button opens the list with its resource label as the app name. The net name is the
     * matching drugNames entry (index 2 other/slow, 1 diabetes, 0 blood pressure, 3 common), or
     * the label when drugNames is null or that entry is empty. Example: four empty strings from
     * the caller make both names the label.
     */
    @OnClick({R.id.medicine_search_type_other_tv, R.id.medicine_search_type_diabete_tv, R.id.medicine_search_type_blood_pressure_tv,
            R.id.medicine_search_type_common_tv})
    private void searchMedicineByKind(View view) {
        String diseaseName = "";
        switch (view.getId()) {
            case R.id.medicine_search_type_other_tv:
                //其他退热慢
                diseaseName = drugNames != null ? !TextUtils.isEmpty(drugNames.get(2)) ? drugNames.get(2) : getString(R.string.medicine_search_kind_slow) : getString(R.string.medicine_search_kind_slow);
                startMedicineList(getString(R.string.medicine_search_kind_slow), diseaseName);
                break;
            case R.id.medicine_search_type_diabete_tv:
                //糖尿病
                diseaseName = drugNames != null ? !TextUtils.isEmpty(drugNames.get(1)) ? drugNames.get(1) : getString(R.string.medicine_search_kind_diabete) : getString(R.string.medicine_search_kind_diabete);
                startMedicineList(getString(R.string.medicine_search_kind_diabete), diseaseName);
                break;
            case R.id.medicine_search_type_blood_pressure_tv:
                //血压
                diseaseName = drugNames != null ? !TextUtils.isEmpty(drugNames.get(0)) ? drugNames.get(0) : getString(R.string.medicine_search_kind_blood_pressure) : getString(R.string.medicine_search_kind_blood_pressure);
                startMedicineList(getString(R.string.medicine_search_kind_blood_pressure), diseaseName);
                break;
            case R.id.medicine_search_type_common_tv:
                //常用药
                diseaseName = drugNames != null ? !TextUtils.isEmpty(drugNames.get(3)) ? drugNames.get(3) : getString(R.string.medicine_search_kind_common_app) : getString(R.string.medicine_search_kind_common_app);
                startMedicineList(getString(R.string.medicine_search_kind_common_app), diseaseName);
                break;
        }
    }

    /**
     * Launches MedicineListUI with two named extras; only the kind buttons pass different values
     * for them.
     */
    private void startMedicineList(@NonNull String appName, @NonNull String netName) {
        Intent intent = new Intent();
        intent.setClass(getContext(), MedicineListUI.class);
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", appName);
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", netName);
        getContext().startActivity(intent);
    }

    /**
     * Removes an existing equal term first so it appears only once. It stops after that single
     * removal, because continuing the for-each after remove would throw
     * ConcurrentModificationException. The term then goes to the head, and at exactly
     * MAX_HISTORY_SIZE entries the tail is dropped first. Example: ten entries plus a new term
     * leave ten with the oldest gone; repeating the third entry keeps ten and moves it to the
     * front.
     */
    private void addHistory(@NonNull String newHistory) {
        for (String itemHistory : historyList) {
            if (itemHistory.equals(newHistory)) {
                historyList.remove(itemHistory);
                break;
            }
        }
        if (historyList.size() == MAX_HISTORY_SIZE) {
            historyList.removeLast();
            historyList.addFirst(newHistory);
        } else {
            historyList.addFirst(newHistory);
        }
        hintAdapter.setHintResult(historyList);
    }

    /**
     * Serialises historyList newest first as a JSON array. An empty list is stored explicitly as
     * an empty array, so a cleared history stays cleared on the next load.
     */
    private void saveHistory() {
        if (historyList.size() == 0) {
            settingManager.putSetting(SettingKey.KEY_DRUG_HISTORY, "[]");
            return;
        }
        JSONArray jsonArray = new JSONArray(historyList);
        settingManager.putSetting(SettingKey.KEY_DRUG_HISTORY, jsonArray.toString());
    }

    @Override
    public void finish() {
        // Saving here covers every exit that goes through finish, including the cancel button. The
        // exit fade is set after super.finish.
        saveHistory();
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_activity2);
    }
}
