/*
 * Shows one drug's details in a list view with three header views: the drug summary cell, a tab
 * switcher and a loading row. Below them the list shows one of four tabs (instructions, comments,
 * asks or similar drugs) through a menu adapter. The drug comes from the intent, and the screen
 * finishes without it. Instruction details are fetched when the list is first laid out, while
 * comments and asks are fetched the first time their tab is chosen. During a fetch both the header
 * switcher and its floating copy are locked, and each callback unlocks them. Collection state
 * loaded at start fills collectIds, which drives the collect icon and the add/remove toggle.
 */
package cn.velmeria.health.ui.home.medicinal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DrugAskInfo;
import cn.velmeria.health.entity.DrugCommentsInfo;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.manager.health39.UserCollectionManager;
import cn.velmeria.health.adapter.MedicinalDetailInstructionAdapter;
import cn.velmeria.health.adapter.MedicinalDetailSimiLarAdapter;
import cn.velmeria.health.adapter.MedicinalDetaliAskAdapter;
import cn.velmeria.health.adapter.MedicinalDetaliCommentsAdapter;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.MedicinalDetailCell;
import cn.velmeria.health.customView.MedicinalDetailSwitcher;
import cn.velmeria.health.customView.listView.MenuListView;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;

/**
 * 功能：药品说明
 */
public class MedicinalDetailsUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        ViewTreeObserver.OnPreDrawListener, AbsListView.OnScrollListener, GetDrugsManager.OnGetDrugsInstructionCallBack,
        GetDrugsManager.onGetDrugsAskCallBack, GetDrugsManager.onGetDrugsCommentsCallBack,
        UserCollectionManager.GetUserCollectionCallback, MedicinalDetailSimiLarAdapter.onItemClickCallBack,
        HActionBar.OnActionBarClickListener, MedicinalDetailSwitcher.OnSwitcherClick, OnLoadMoreListener {

    public static final String EXTRA_KEY_DRUGINSTRUCTION_INFO = "cn.velmeria.health.ui.extra_key_druginstruction_info";
    public static final String INQUIRY_FROM = "inquiry_from";

    private MenuListView resultListView;                    //结果列表
    private MedicinalDetailSwitcher floatingSwitcher;       //导航栏悬浮层
    private MedicinalDetailSwitcher headSwitcher;           //导航栏头部
    private MedicinalDetailCell headCell;
    private View instructionHeadView;                       //药品信息主要信息
    private View detailHeadView;                            //item开关父布局
    private RelativeLayout loadingLayout;                   //加载进度条
    private View askDoctorView;                             //问药师
    private HActionBar actionBar;

    private MedicinalDetailInstructionAdapter instructionAdapter;           //药品说明
    private MedicinalDetailSimiLarAdapter similarAdapter;               //同类药品适配器
    private MedicinalDetaliCommentsAdapter commentsAdapter;             //大家都在问适配器
    private MedicinalDetaliAskAdapter askAdapter;                       //大家怎么说适配器

    private DrugInfo drugInfo;              //药品信息
    /**
     * readIntentData overwrites this with the intent extra, which is null when none was passed; a
     * non-null value lets tabs 1 and 4 show at once instead of waiting for a fetch.
     */
    private DrugInstructionInfo instructionInfo = new DrugInstructionInfo();             //药品说明详情

    /**
     * Replaced by the list in the instruction response; tab 4 shows only when this is non-empty.
     */
    private ArrayList<DrugInfo> similarDrugs = new ArrayList<>();                //同类药品
    private ArrayList<DrugCommentsInfo> comments = new ArrayList<>();               //大家都在问信息列表
    private ArrayList<DrugAskInfo> askList = new ArrayList<>();                     //大家怎么说信息列表
    /**
     * Keys and values are both the collected drug ids, and only key presence is tested, so it
     * works as a set; the same instance is handed to the similar-drugs adapter.
     */
    private SparseArray<Integer> collectIds = new SparseArray<>();

    /**
     * The last chosen tab, 1 to 4; the instruction callback shows instructions when it is 1 and
     * the similar list for any other value.
     */
    private int currentTab = 1;                                                     //开关专用

    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private DBManager dbManager;
    @HApplication.Manager
    private SdManager sdManager;
    @HApplication.Manager
    private UserCollectionManager collectionManager;

    private InquiryFrom inquiryFrom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicinal_detail_ui);
        readIntentData();
        // readIntentData runs before any view setup, so a missing drug ends the screen before
        // initViews reads its name.
        if (drugInfo == null) {
            finish();
            return;
        }

        initViews();
        setListeners();
    }

    private void readIntentData() {
        inquiryFrom = getIntent().getParcelableExtra(INQUIRY_FROM);
        drugInfo = (DrugInfo) getIntent().getSerializableExtra("cn.velmeria.health.ui.extra_data_key_medicine_info");
        instructionInfo = (DrugInstructionInfo) getIntent().getSerializableExtra(EXTRA_KEY_DRUGINSTRUCTION_INFO);
        // Requests the stored collection list; the result arrives in
        // onGetUserCollectionStateChanged, which fills collectIds and sets the collect icon.
        collectionManager.getUserCollectionFromDB(2, 2, this);
    }

    private void setListeners() {
        resultListView.setOnLoadMoreListener(this);
        // Load-more is switched off, and onLoadMore below is empty.
        resultListView.setLoadMoreEnable(false);
        resultListView.setOnScrollListener(this);
        resultListView.setOnTouchListener(this);
        askDoctorView.setOnClickListener(this);
        headCell.setNearByStoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current instruction info and drug info, so the sale-points screen
                // gets whatever instruction data has been fetched by the time of the click.
                Intent intent = new Intent(getContext(), MedicineSalePointsUI.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cn.velmeria.health.ui.extra_key_medicine_instruction_info", instructionInfo);
                bundle.putSerializable("cn.velmeria.health.ui.extra_key_medicine_info",drugInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("CutPasteId")
    private void initViews() {
        resultListView = (MenuListView) findViewById(R.id.medicinal_detail_result);
        askDoctorView = findViewById(R.id.medicinal_detail_ask_doctor_tv);

        actionBar = (HActionBar) findViewById(R.id.activity_medicinal_detail_actionbar);
        actionBar.setTitleText(drugInfo.getNameCN());
        actionBar.setOnActionBarClickListener(this);

        // Defers the first data load until the list is about to draw, when its width and height
        // are known and can be passed to the adapters.
        resultListView.getViewTreeObserver().addOnPreDrawListener(this);
        addHeaderViews();
    }

    private void addHeaderViews() {
        //药品信息主要信息
        instructionHeadView = LayoutInflater.from(this).inflate(R.layout.medicinal_switch_head1_layout, null);
        //item开关父布局
        detailHeadView = LayoutInflater.from(this).inflate(R.layout.medicinal_detail_head2_layout, null);
        // item占位RelativeLayout
        View view = LayoutInflater.from(this).inflate(R.layout.medicinal_detail_head3_layout, null);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.medicinal_detail_head3_load_layout);

        // Header order matters: onScroll treats firstVisibleItem >= 2 as the summary and switcher
        // headers having scrolled out.
        resultListView.addHeaderView(instructionHeadView);
        resultListView.addHeaderView(detailHeadView);
        resultListView.addHeaderView(view);
        initSwitchers();
    }

    private void initSwitchers() {
        headSwitcher = (MedicinalDetailSwitcher) detailHeadView
                .findViewById(R.id.medicinal_body_head_switcher);

        floatingSwitcher = (MedicinalDetailSwitcher) findViewById(R.id.medicinal_detail_switch_layout);
        headCell = (MedicinalDetailCell) instructionHeadView.findViewById(R.id.medicinal_detail_head_cell);
        if (drugInfo != null) {
            headCell.setDrugInfo(drugInfo);     //设置药品基本信息
        }
        // The image loads here only when instruction info came with the intent; otherwise
        // onDrugsInstrustionCallBack loads it.
        if (instructionInfo != null) {              //设置药品图片
            loadHeadImage(headCell, instructionInfo.getTitleimg());
        }

        headSwitcher.setOnTabCheckChangedListener(this);
        floatingSwitcher.setOnTabCheckChangedListener(this);
    }

    //药品说明
    private void showInstructionList(int width, int height) {
        // Each show method either hides the loading row and installs a new adapter sized to the
        // list, or shows the loading row when its data is null.
        if (instructionInfo != null) {
            loadingLayout.setVisibility(View.GONE);
            instructionAdapter = new MedicinalDetailInstructionAdapter(this, instructionInfo);
            instructionAdapter.setListHeight(height);
            instructionAdapter.setListWidth(width);
            resultListView.setMenuBaseAdapter(instructionAdapter);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    //同类药品列表
    private void showSimilarList(int width, int height) {
        // Checks instructionInfo rather than the list because similarDrugs comes from the
        // instruction response.
        if (instructionInfo != null) {
            loadingLayout.setVisibility(View.GONE);
            similarAdapter = new MedicinalDetailSimiLarAdapter(this, similarDrugs, this);
            similarAdapter.setCollectData(collectIds);
            similarAdapter.setListHeight(height);
            similarAdapter.setListWidth(width);
            resultListView.setMenuBaseAdapter(similarAdapter);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    //大家都在问列表
    private void showCommentsList(int width, int height) {
        if (comments != null) {
            loadingLayout.setVisibility(View.GONE);
            commentsAdapter = new MedicinalDetaliCommentsAdapter(this, comments);
            commentsAdapter.setListHeight(height);
            commentsAdapter.setListWidth(width);
            resultListView.setMenuBaseAdapter(commentsAdapter);
        } else {
            // With null comments an adapter is built but not installed, so the list stays empty
            // behind the loading row.
            commentsAdapter = new MedicinalDetaliCommentsAdapter(this, null);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    //大家怎么说列表
    private void showAskList(int width, int height) {
        if (askList != null) {
            loadingLayout.setVisibility(View.GONE);
            askAdapter = new MedicinalDetaliAskAdapter(this, askList);
            askAdapter.setListHeight(height);
            askAdapter.setListWidth(width);
            resultListView.setMenuBaseAdapter(askAdapter);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    //获取药品说明数据
    public void getInstrustionData() {
        // Clears the list body, locks both switchers and shows the loading row;
        // onDrugsInstrustionCallBack unlocks the switchers on success and on failure.
        resultListView.setAdapter(null);
        headSwitcher.setEnabledClick(false);
        floatingSwitcher.setEnabledClick(false);
        loadingLayout.setVisibility(View.VISIBLE);
        GetDrugsManager.getDrudInstruction(drugInfo.getId(), 0, this);
    }

    //获取大家都在问数据
    public void getCommentsData() {
        // The caller, onSwitcherClick, has already locked the switchers; onDrugsCommentsCallBack
        // shows the result and unlocks them.
        GetDrugsManager.getDrudComments(drugInfo.getId(), 0, 0, this);
    }

    //获取大家怎么说数据
    public void getAskData() {
        // Looked up by the drug's Chinese name rather than its id; the result arrives in
        // onDrugsAskCallBack.
        GetDrugsManager.getDrugAsk(drugInfo.getNameCN(), 10, 1, this);
    }

    @Override
    public boolean onActionBarClickListener(final int item) {
        // Item 8 closes the screen and item 16 toggles collection; every item returns false.
        switch (item) {
            case 8:
                finish();
                break;
            case 16:
                toggleCollect();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first, so this runs once: the instructions are fetched, then any passed ones are
        // shown at the first measured size until the response arrives.
        resultListView.getViewTreeObserver().removeOnPreDrawListener(this);
        getInstrustionData();
        showInstructionList(resultListView.getWidth(), resultListView.getHeight());
        return true;
    }


    @Override
    public void onSwitcherClick(MedicinalDetailSwitcher switcher, int switchIndex) {
        // Both switchers are set to the same choice, so either copy shows the current tab.
        currentTab = switchIndex;
        resultListView.setAdapter(null);
        loadingLayout.setVisibility(View.VISIBLE);

        headSwitcher.setChoice(switchIndex);
        floatingSwitcher.setChoice(switchIndex);

        headSwitcher.startChangeAnim();
        floatingSwitcher.startChangeAnim();
        // Each tab shows stored data at once, or locks the switchers and fetches, and the matching
        // callback then shows the result. Tab 1 counts non-null instructionInfo as stored, while
        // tabs 2 and 3 need a non-empty list, so an empty result is fetched again on every visit.
        // Tab 4 never fetches: with no similar drugs the loading row is hidden and the list stays
        // empty.
        switch (switchIndex) {
            case 1: //药品说明
                if (instructionInfo != null) {
                    showInstructionList(resultListView.getWidth(), resultListView.getHeight());
                } else {
                    floatingSwitcher.setEnabledClick(false);
                    headSwitcher.setEnabledClick(false);
                    getInstrustionData();
                }
                break;

            case 2: //大家都在问
                if (comments.size() > 0) {
                    showCommentsList(resultListView.getWidth(), resultListView.getHeight());
                } else {
                    floatingSwitcher.setEnabledClick(false);
                    headSwitcher.setEnabledClick(false);
                    getCommentsData();
                }
                break;

            case 3: //大家怎么说
                if (askList.size() > 0) {
                    showAskList(resultListView.getWidth(), resultListView.getHeight());
                } else {
                    floatingSwitcher.setEnabledClick(false);
                    headSwitcher.setEnabledClick(false);
                    getAskData();
                }
                break;
            case 4: // 同类药品
                if (similarDrugs.size() > 0)
                    showSimilarList(resultListView.getWidth(), resultListView.getHeight());
                else
                    loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem 0 or 1 means the in-list switcher is still at least partly on screen,
        // so the floating one hides; 2 or more shows it.
        if (firstVisibleItem >= 2) { //头部滚出后才显示浮动的开关
            floatingSwitcher.setVisibility(View.VISIBLE);
        } else {
            floatingSwitcher.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrugsInstrustionCallBack(int result, DrugInstructionInfo info) {
        // Any nonzero result is a failure: only a toast is shown, stored data is unchanged, and
        // the switchers are still unlocked below so another tab can be chosen.
        if (result != 0) { //网络错误
            Toast.makeText(getActivity(), getResources().getString(R.string.net_nonet_tip), Toast.LENGTH_LONG)
                    .show();
        } else {
            instructionInfo = info;
            // The similar list is refreshed together with the instructions, so tab 4 depends on
            // this response.
            similarDrugs = instructionInfo.getDrugSimilarInfos();
            if (currentTab == 1) {
                showInstructionList(resultListView.getWidth(), resultListView.getHeight());
            } else {
                showSimilarList(resultListView.getWidth(), resultListView.getHeight());
            }
            headCell.setCategorycode(info.getCategorycode());
            headCell.setRefDrugCompanyName(info.getRefdrugCompanyName());
            resultListView.stopPullRefresh(1000);
            //设置药品图片
            loadHeadImage(headCell, info.getTitleimg());
        }
        headSwitcher.setEnabledClick(true);
        floatingSwitcher.setEnabledClick(true);
    }

    @Override
    public void onDrugsCommentsCallBack(int result, ArrayList<DrugCommentsInfo> commentses) {
        // On failure the loading row is hidden, and showCommentsList below redisplays whatever
        // comments were held before.
        if (result != 0) {
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.net_nonet_tip), Toast.LENGTH_LONG)
                    .show();
        } else {
            // If the response list is null, showCommentsList builds an uninstalled adapter and
            // shows the loading row again.
            comments = commentses;
            resultListView.stopPullRefresh(1000);
        }
        showCommentsList(resultListView.getWidth(), resultListView.getHeight());
        headSwitcher.setEnabledClick(true);
        floatingSwitcher.setEnabledClick(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.medicinal_detail_ask_doctor_tv:
                // Needing login starts the login flow; otherwise the doctor list opens, carrying
                // the inquiryFrom value read from the intent.
                if (userManager.isNeedLogin()) {
                    ActivitySwitcher.triggerLogin(this, -1);
                } else {
                    GZDoctorListUI.startActivity(getContext(), null, inquiryFrom);
                }
                break;
        }

    }

    private void toggleCollect() {
        if (userManager.isNeedLogin()) {
            ActivitySwitcher.triggerLogin(this, -1);
        } else {
            // Key presence in collectIds chooses removal or addition. On a zero result each
            // callback updates collectIds, sends a message with the drug id in arg1 and the type
            // in arg2, mirrors the change in the local DB, swaps the icon and shows a toast. A
            // nonzero result changes nothing.
            if (collectIds != null && collectIds.indexOfKey(drugInfo.getId()) >= 0) {
                collectionManager.deleteCollect(2, drugInfo.getId(), 2, new UserCollectionManager.OnCollectCallback() {
                    @Override
                    public void onCollectStateChanged(int typeOfObject, int result) {
                        if (result == 0) {
                            collectIds.delete(drugInfo.getId());
                            Message msg = new Message();
                            // what is 12 for removal here and 11 for addition below.
                            msg.what = 12;
                            msg.arg1 = drugInfo.getId();
                            msg.arg2 = typeOfObject;
                            MessageSender.sendMessage(msg);
                            dbManager.getHealthDBHelper().getDbCollectDrug().deleteOneDrugInfo(userManager.getUid(), drugInfo.getId());
                            actionBar.setRightSrc(getResources().getDrawable(R.drawable.ic_common_collect_cancel_black));
                            MedicinalDetailsUI.this.showToast(getString(R.string.cancle_collect_success));
                        }

                    }
                });
            } else {//收藏
                collectionManager.addCollcet(2, drugInfo.getId(), 2, new UserCollectionManager.OnCollectCallback() {
                    @Override
                    public void onCollectStateChanged(int typeOfObject, int result) {
                        if (result == 0) {
                            // SparseArray.append behaves like put when the id is not larger than
                            // every existing key, so key order is kept.
                            collectIds.append(drugInfo.getId(), drugInfo.getId());
                            Message msg = new Message();
                            msg.what = 11;
                            msg.arg1 = drugInfo.getId();
                            msg.arg2 = typeOfObject;
                            MessageSender.sendMessage(msg);
                            dbManager.getHealthDBHelper().getDbCollectDrug().addDrugInfoToDB(userManager.getUid(), drugInfo);
                            actionBar.setRightSrc(getResources().getDrawable(R.drawable.ic_common_collect_success));
                            MedicinalDetailsUI.this.showToast(getString(R.string.collect_success));
                        }

                    }
                });
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touches continue to the list's own handling.
        return false;
    }

    @Override
    public void onDrugsAskCallBack(int result, ArrayList<DrugAskInfo> askInfos) {
        // On failure only a toast is shown; the loading row set by onSwitcherClick stays visible.
        if (result != 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_nonet_tip), Toast.LENGTH_LONG)
                    .show();
        } else {
            askList = askInfos;
            resultListView.stopPullRefresh(1000);
            showAskList(resultListView.getWidth(), resultListView.getHeight());
        }
        headSwitcher.setEnabledClick(true);
        floatingSwitcher.setEnabledClick(true);
    }

    @Override
    public void OnItemClickChange(DrugInfo drugInfo) {
        // Opens a new instance of this screen with only the tapped drug, so that screen fetches
        // its instruction info itself.
        Intent intent = new Intent(getActivity(), MedicinalDetailsUI.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cn.velmeria.health.ui.extra_data_key_medicine_info", drugInfo);
        intent.putExtras(bundle);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore(PullRefreshView pullRefreshView) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 设置药品图片
     *
     * @param cell
     * @param imageUrl
     */
    private void loadHeadImage(MedicinalDetailCell cell, String imageUrl) {
        // A null URL leaves the cell untouched. Otherwise the file name keeps its leading slash,
        // so ".../img/a.png" gives "/a.png". The SD manager joins it with the icon directory into
        // the local path that is passed along with the URL.
        if (imageUrl == null) {
            return;
        }
        String fileName = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            fileName = imageUrl.substring(imageUrl.lastIndexOf("/"), imageUrl.length());
        }
        String path = sdManager.getMedicinalIconPath();
        cell.setImgLoadParams(sdManager.getImgAbsolutePath(fileName, path), imageUrl);

    }

    @Override
    public void onGetUserCollectionStateChanged(int result, int type, int totalCount, int startPos, ArrayList<UserCollectionInfo> list) {
        // Results that arrive after the screen has finished are ignored.
        if (isActivityFinished()) {
            return;
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // put keyed by collect id; duplicates overwrite, and existing entries stay, so
                // repeated results merge into the set.
                collectIds.put(list.get(i).getCollectId(), list.get(i).getCollectId());
            }
        }
        // The icon shows collected only when the current drug's id is a key in collectIds.
        if (collectIds != null && drugInfo != null && collectIds.indexOfKey(drugInfo.getId()) >= 0) {
            actionBar.setRightSrc(getResources().getDrawable(R.drawable.ic_common_collect_success));
        } else {
            actionBar.setRightSrc(getResources().getDrawable(R.drawable.ic_common_collect_cancel_black));
        }
    }
}
