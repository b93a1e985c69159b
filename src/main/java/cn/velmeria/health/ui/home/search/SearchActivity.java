/*
 * Looks up hospitals by a typed keyword and lists them. onCreate binds the keyword box, empty tip
 * and list, and wires the search and back buttons; search trims the keyword, asks the hospital
 * manager, and on result code 0 hands the hospitals to the adapter and toggles the empty tip.
 * Tapping a listed hospital opens department selection for it.
 */
package cn.velmeria.health.ui.home.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.manager.registration.hospital.HospitalManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.HospitalListAdapter;
import cn.velmeria.health.ui.home.registration.SelectDepartmentUI;

import java.util.List;

/**
 * Searches the registration hospitals by a word of their name or address; a found hospital opens
 * its departments (SelectDepartmentUI).
 */
public class SearchActivity extends BaseActivity {

    private static final String KEY_REGISTRATION = "key_registration";

    private EditText keywordView;
    private TextView emptyView;
    private HospitalListAdapter adapter;
    @HApplication.Manager
    private HospitalManager hospitalManager;

    /** registration: the search was opened from the registration screens. */
    public static void startActivity(Context context, boolean registration) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_REGISTRATION, registration);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        keywordView = (EditText) findViewById(R.id.activity_search_keyword);
        emptyView = (TextView) findViewById(R.id.activity_search_empty);
        ListView listView = (ListView) findViewById(R.id.activity_search_list);
        // The adapter starts empty; rows appear only after a search succeeds.
        adapter = new HospitalListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnHospitalClickListener(new HospitalListAdapter.OnHospitalClickListener() {
            @Override
            public void onHospitalClick(HospitalListAdapter.ViewHolder holder, HospitalInfo hospitalInfo) {
                SelectDepartmentUI.starActivity(getActivity(), hospitalInfo);
            }
        });
        findViewById(R.id.activity_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        findViewById(R.id.activity_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void search() {
        // The keyword is trimmed, so input made only of spaces counts as empty and shows the hint
        // toast instead of sending a request.
        String keyword = keywordView.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast(R.string.activity_search_input_hint);
            return;
        }
        // The dialog is dismissed first thing in the callback, whether the request succeeded or
        // failed.
        showIndeterminateProgressDialog();
        hospitalManager.searchHospital(keyword, new OnResultListener<List<HospitalInfo>>() {
            @Override
            public void onResult(int code, List<HospitalInfo> hospitals) {
                dismissIndeterminateProgressDialog();
                // Code 0 means success: the adapter's hospitals are replaced and the empty tip is
                // shown only when nothing matched; any other code keeps the previous results and
                // shows a failure toast.
                if (code == 0) {
                    adapter.setHospitalInfos(hospitals);
                    emptyView.setVisibility(hospitals.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    showToast(R.string.request_failed);
                }
            }
        });
    }
}
