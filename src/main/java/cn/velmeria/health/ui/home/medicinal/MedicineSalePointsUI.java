/*
 * Lists the pharmacies selling one drug. onCreate reads the DrugInfo from the intent, titles the
 * screen with its name and asks DrugsManager for prices by the drug's id.
 * onGetDrugPriceStateChanged shows the offline pharmacies in the list and keeps the online ones in
 * a field. initData must run before initViews and the request, because both read drugInfo.
 */
package cn.velmeria.health.ui.home.medicinal;

import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.entity.MedicamentariusBase;
import cn.velmeria.health.entity.OnlineMedicamentariusInfo;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.adapter.MedicamentariusAdapter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;

/**
 * 在售药店
 */
public class MedicineSalePointsUI extends BaseActivity implements DrugsManager.OnGetDrugPriceCallback {
    /**
     * The empty list the adapter starts with. A successful reply replaces the adapter's data
     * through setData.
     */
    private ArrayList<MedicamentariusBase> medicamentariusList;
    /**
     * Online sellers from the last successful reply with offline rows. They are stored here but
     * not shown.
     */
    private ArrayList<OnlineMedicamentariusInfo> onlineMedicamentariusList;
    private MedicamentariusAdapter adapter;
    private final String tag = MedicineSalePointsUI.class.getSimpleName();

    private HActionBar actionBar;
    private PullRefreshView listView;
    private DrugInfo drugInfo;
    private DrugInstructionInfo drugInstructionInfo;
    @HApplication.Manager
    private DrugsManager drugsManager;
    public static final String EXTRA_KEY_MEDICINE_INFO = "cn.velmeria.health.ui.extra_key_medicine_info";
    public static final String EXTRA_KEY_MEDICINE_INSTRUCTION_INFO = "cn.velmeria.health.ui.extra_key_medicine_instruction_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_sale_points);

        initData();
        initViews();
        initAdapter();

        // Needs EXTRA_KEY_MEDICINE_INFO in the intent, since drugInfo's id is read for the request
        // and its name for the title.
        drugsManager.getDrugPrice(drugInfo.getId(), this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        drugInstructionInfo = (DrugInstructionInfo) getIntent().getSerializableExtra(EXTRA_KEY_MEDICINE_INSTRUCTION_INFO);
        drugInfo = (DrugInfo) getIntent().getSerializableExtra(EXTRA_KEY_MEDICINE_INFO);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_medicine_sale_points_actionbar);
        listView = (PullRefreshView) findViewById(R.id.activity_medicine_sale_points_list);
        // Removes the row dividers so the adapter's rows sit flush.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        actionBar.setTitleText(drugInfo.getNameCN());
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        medicamentariusList = new ArrayList<MedicamentariusBase>();
        adapter = new MedicamentariusAdapter(this, medicamentariusList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onGetDrugPriceStateChanged(int resultCode, int drugTotal, ArrayList<OnlineMedicamentariusInfo> onlineMedicamentariusInfos, ArrayList<MedicamentariusBase> offlineMedicamentariusInfos) {
        if (resultCode == 0) {
            // On success with a null or empty offline list, the list stays unchanged and the
            // online list is not stored either.
            if (offlineMedicamentariusInfos != null && offlineMedicamentariusInfos.size() > 0) {
                onlineMedicamentariusList = onlineMedicamentariusInfos;
                adapter.setData(offlineMedicamentariusInfos);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A non-zero result code shows the no-network tip and leaves the list as it was.
            showToast(R.string.net_nonet_tip);
        }
    }
}
