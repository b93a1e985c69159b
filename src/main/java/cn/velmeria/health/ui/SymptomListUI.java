/*
 * Shows symptoms in a list with sticky group headers and opens MedicineListUI for the tapped
 * symptom. SymptomManager first reads the list from the database into the same callback; a reply
 * with lastId 0 then requests the list again through getSymptomList. Each successful, non-empty
 * reply supplies symptoms with a parallel groups list. The start of each run of equal group names
 * becomes a header position. Sticky headers fade as they are pushed off the top.
 */
package cn.velmeria.health.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.SymptomListAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.stickylist.StickyListHeadersListView;
import cn.velmeria.health.entity.SymptomInfo;
import cn.velmeria.health.manager.SymptomManager;
import cn.velmeria.health.ui.home.medicinal.MedicineListUI;

import java.util.ArrayList;

/**
 * 症状列表界面
 */
public class SymptomListUI extends BaseActivity implements AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, SymptomManager.OnGetSymptomListCallbcak {
    private StickyListHeadersListView listView;
    private SymptomListAdapter listAdapter;
    private ArrayList<SymptomInfo> symptoms;
    private HActionBar actionBar;
    /**
     * When false, onStickyHeaderOffsetChanged leaves the header alpha alone.
     */
    private boolean stickyHeaderFadeEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_symptom_letter_list_ui);
        actionBar = (HActionBar) findViewById(R.id.master_symptom_letter_list_hab);
        listView = (StickyListHeadersListView) findViewById(R.id.master_symptom_letter_list_shlv);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        listView.setOnStickyHeaderOffsetChangedListener(this);

        symptoms = new ArrayList<SymptomInfo>();
        listAdapter = new SymptomListAdapter(this, symptoms);
        listView.setAdapter(listAdapter);

        // The database read reports back through onGetSymptomListStateChanged, the same method
        // that handles the later network reply.
        SymptomManager.getInstance().getSymptomListFromDB(this);
    }

    /**
     * 症状列表回调
     */
    @Override
    public void onGetSymptomListStateChanged(int state, int lastId, ArrayList<String> groups, ArrayList<SymptomInfo> symptoms) {
        if (state == 0) {
            // An empty reply keeps the current list. Whenever symptoms has entries, groups must
            // have at least one, because groups.get(0) is read.
            if (symptoms.size() > 0) {
                // Replaces the field with the callback's list, so onItemClick indexes the shown data.
                this.symptoms = symptoms;
                // 记录每个分组开始的位置
                ArrayList<Integer> pos = new ArrayList<Integer>();
                String tempstr = groups.get(0);
                pos.add(0);
                // For example, groups A, A, B, C, C give start positions 0, 2 and 3.
                for (int i = 1; i < groups.size(); i++) {
                    if (!TextUtils.equals(groups.get(i), tempstr)) {
                        tempstr = groups.get(i);
                        pos.add(i);
                    }
                }
                // Copied into an int array, because getSectionTitles and the adapter's setData
                // take int[].
                int listpos[] = new int[pos.size()];
                for (int j = 0; j < pos.size(); j++) {
                    listpos[j] = pos.get(j);
                }
                String[] headers = getSectionTitles(listpos, groups);
                listAdapter.setData(symptoms, listpos, headers, groups);
                listAdapter.notifyDataSetChanged();
            }
            if (lastId == 0) {
                // Starts a second load and passes this activity as its callback, so that reply
                // also arrives in this method.
                SymptomManager.getInstance().getSymptomList("", this);
            }
        } else if (state == -1) {//网络异常
            showToast(R.string.net_work_inavailable);
        }
        // Checked for every state, so the progress function is removed after a lastId 1 reply even
        // when it failed.
        if (lastId == 1) {
            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
        }
    }

    private static String[] getSectionTitles(final int[] sectionIndices, ArrayList<String> groups) {
        String[] groupsx = groups.toArray(new String[groups.size()]);
        final String[] sectionTitles = new String[sectionIndices.length];
        for (int i = 0; i < sectionIndices.length; i++) {
            // For positions 0, 2, 3 over A, A, B, C, C, this yields A, B, C.
            sectionTitles[i] = groupsx[sectionIndices[i]];
        }
        return sectionTitles;
    }

    /**
     * listview条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MedicineListUI.class);
        // position indexes symptoms directly, and symptoms holds the list from the latest
        // non-empty reply.
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", symptoms.get(position).getAppSymptomName());
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", symptoms.get(position).getNetSymptomName());
        startActivity(intent);
    }

    /**
     * 组头位置改变回调
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        if (stickyHeaderFadeEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // For example, an offset of 20 on an 80-pixel header gives an alpha of 0.75. The
            // version check guards setAlpha, which Honeycomb introduced.
            header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
        }
    }
}
