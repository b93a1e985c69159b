/*
 * Lets the user type a drug barcode, looks it up through DrugsManager and, when a drug is found,
 * opens MedicinalDetailsUI and closes itself. The enter type read from the intent decides whether
 * the action bar's right text and the failure layout stay visible. A tap on the search button
 * sends the prefixed code, sets the searching flag and shows a progress indicator.
 * onDrugsInstrustionCallBack handles the reply and then clears both, so another search can start.
 * onCreate must read the arguments before it builds the views, because initViews branches on
 * enterType.
 */
package cn.velmeria.health.ui.home.medicinal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.customView.HActionBar;

/**
 * 药品搜索界面
 */
public class MedicineInputSearchUI extends BaseActivity implements View.OnClickListener, GetDrugsManager.OnGetDrugsInstructionCallBack, HActionBar.OnActionBarClickListener {

    /**
     * 条码搜索页
     */
    public static final int ENTER_TYPE_NORMAL = 0;
    /**
     * 扫描失败不能激活摄像头需输入条码
     */
    public static final int ENTER_TYPE_SCAN_FAILED = 1;
    
    
    /**
     * 进入类型
     */
    public static final String EXTRA_KEY_ENTER_TYPE = "cn.velmeria.health.ui.extra_key_enter_type";

    private HActionBar actionBar;
    private LinearLayout failedLayout;
    private EditText inputEditText;
    private Button searchButton;

    /**
     * String resource put in front of every typed code before the lookup. It is read once in
     * initArguments.
     */
    private String codePrefix;
    /**
     * True from the moment a request is sent until its callback runs. onClick ignores search taps
     * while it is set, so only one lookup is in flight at a time.
     */
    private boolean searching = false;

    /**
     * Compared only with ENTER_TYPE_NORMAL. Any other value, not just ENTER_TYPE_SCAN_FAILED,
     * takes the failure branch in initViews.
     */
    private int enterType;

    @HApplication.Manager
    private DrugsManager drugsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_input_search);

        initArguments();
        initViews();
        bindListeners();
    }

    /**
     * 初始化参数
     */
    private void initArguments() {
        // A missing extra defaults to 0, which is ENTER_TYPE_NORMAL.
        enterType = getIntent().getIntExtra(EXTRA_KEY_ENTER_TYPE, 0);
        codePrefix = this.getString(R.string.search_medicinal_input_code_prefixion);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_medicine_input_search_actionbar);
        // The progress indicator starts hidden; onClick adds it when a search is sent.
        actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
        failedLayout = (LinearLayout) findViewById(R.id.activity_medicine_input_search_failedlayout);
        // Normal entry hides the right-hand action text and the failure layout. The other branch
        // keeps both and replaces the title with the failure text.
        if (enterType == ENTER_TYPE_NORMAL) {
            actionBar.removeFunction(HActionBar.FUNCTION_RIGHT_TEXT);
            failedLayout.setVisibility(View.GONE);
        } else {
            actionBar.setTitleText(getString(R.string.failure));
        }

        inputEditText = (EditText) findViewById(R.id.activity_medicine_input_search_inputet);
        searchButton = (Button) findViewById(R.id.activity_medicine_input_search_searchbtn);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        searchButton.setOnClickListener(this);
        actionBar.setOnActionBarClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_medicine_input_search_searchbtn:
                if (searching) {
                    return;
                }

                // Trimming means input made only of spaces counts as empty and gets the
                // empty-input toast.
                String code = inputEditText.getText().toString().trim();

                if ("".equals(code)) {
                    showToast(getString(R.string.search_medicinal_input_empty));
                } else {
                    searching = true;
                    actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
                    // The request goes out as codePrefix followed by the typed text. For example,
                    // 123 is sent as the prefix plus 123, and the reply comes back to this
                    // activity's onDrugsInstrustionCallBack.
                    drugsManager.getDrugByCode(codePrefix + code, this);
                }
                break;
            default :
                break;
        }
    }

    @Override
    public void onDrugsInstrustionCallBack(int resultCode, DrugInstructionInfo drugInstructionInfo) {
        // Success needs result code 0 and a non-null body. Anything else shows the no-network tip.
        if (resultCode == 0 && drugInstructionInfo != null) {
            // A successful reply whose id is 0 is treated as no drug for this code.
            if (drugInstructionInfo.getId() == 0) {
                showToast(getString(R.string.search_medicinal_input_error));
            } else {
                // Builds a DrugInfo from the instruction fields so the details screen gets the
                // same kind of object the result list passes. Both objects go into the bundle.
                DrugInfo drugInfo = new DrugInfo();
                drugInfo.setId(drugInstructionInfo.getId());
                drugInfo.setAvgPrice(drugInstructionInfo.getMinstoreprice());
                drugInfo.setAliasCN(drugInstructionInfo.getAliasCn());
                drugInfo.setNameCN(drugInstructionInfo.getNameCn());
                drugInfo.setNewOTC(drugInstructionInfo.getNewotc());
                drugInfo.setMedCare(drugInstructionInfo.getMedcare());
                drugInfo.setBaseMed(drugInstructionInfo.isBasemed());
                drugInfo.setRefDrugCompanyName(drugInstructionInfo.getRefdrugCompanyName());
                drugInfo.setGongneng(drugInstructionInfo.getGongneng());
                drugInfo.setRefdrugbrandname(drugInstructionInfo.getRefcorpaddress());
                drugInfo.setScore(drugInstructionInfo.getScore());
                
                Intent intent = new Intent(MedicineInputSearchUI.this, MedicinalDetailsUI.class);
                Bundle bundle = new Bundle();
                // This is the same key string as MedicineListUI.EXTRA_DATA_KEY_MEDICINE_INFO, so
                // MedicinalDetailsUI reads it the same way whichever screen opens it.
                bundle.putSerializable("cn.velmeria.health.ui.extra_data_key_medicine_info", drugInfo);
                bundle.putSerializable("cn.velmeria.health.ui.extra_key_druginstruction_info", drugInstructionInfo);
                intent.putExtras(bundle);
                // If a MedicinalDetailsUI is already in the task, FLAG_ACTIVITY_CLEAR_TOP clears
                // the activities above it. finish() then removes this search screen either way.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            showToast(R.string.net_nonet_tip);
        }
        // Runs after every outcome, so an error or a miss leaves the screen ready for a new search
        // with the indicator gone.
        searching = false;
        if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
        }
    }

    @Override
    public boolean onActionBarClickListener(int view_id) {
        // Any action bar click closes the screen; the false return goes back to HActionBar.
        finish();
        return false;
    }
}
