/*
 * Shows one drug's details in a MenuListView that carries three header views (the drug cell, an
 * in-list tab switcher and a loading layout) and swaps in one of four adapters by tab:
 * instructions, comments, consultation questions or similar drugs. Drug data comes from the
 * launching intent and from GetDrugsManager callbacks. A tab with no cached data disables both
 * switchers and starts a request, and the matching callback re-enables them and installs the
 * adapter. A second switcher in the activity layout mirrors the in-list one and appears once the
 * list scrolls past it. Collected drug ids load into collectedIds, which sets the collect button
 * background and is passed to the similar-drugs adapter.
 */
package cn.velmeria.health.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.MedicinalDetailInstructionAdapter;
import cn.velmeria.health.adapter.MedicinalDetailSimiLarAdapter;
import cn.velmeria.health.adapter.MedicinalDetaliAskAdapter;
import cn.velmeria.health.adapter.MedicinalDetaliCommentsAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.MedicinalDetailCell;
import cn.velmeria.health.customView.MedicinalDetailSwitcher;
import cn.velmeria.health.customView.listView.MenuListView;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.DrugAskInfo;
import cn.velmeria.health.entity.DrugCommentsInfo;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.MedicinalUtil;

import java.util.ArrayList;

public class MedicinalDetailsUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ViewTreeObserver.OnPreDrawListener, AbsListView.OnScrollListener, MedicinalDetailSimiLarAdapter.onItemClickCallBack,HActionBar.OnActionBarClickListerner,MedicinalDetailSwitcher.OnSwitcherClick,OnLoadMoreListener,GetDrugsManager.OnGetDrugsInstructionCallBack,GetDrugsManager.onGetDrugsAskCallBack,GetDrugsManager.onGetDrugsCommentsCallBack,UserCollectionManager.GetUserCollectionCallback{


	/**
	 * Intent extra holding a DrugInstructionInfo; MedicineInputSearchUI puts one here so the
	 * instruction tab can be filled before this screen's own request returns.
	 */
	public static final String EXTRA_KEY_DRUGINSTRUCTION_INFO = "cn.velmeria.health.ui.extra_key_druginstruction_info";
	/**
	 * 上一个界面传输进来的 药品信息
	 */
	DrugInfo drugInfo;
	/**
	 * 药品列表
	 */
	private MenuListView resultList;
	/**
	 * headerView holds the drug cell; bodyHeadView holds the switcher that scrolls with the list.
	 */
	private View  headerView,bodyHeadView;
	/**
	 * bodySwitcher lives in the list header and detailSwitcher in the activity layout; every tab
	 * change sets both to the same index.
	 */
	private MedicinalDetailSwitcher bodySwitcher,detailSwitcher;

	/**
	 * 此处的 headerView有三层
	 */
	private MedicinalDetailCell headCell;
	/**
	 * Opens the ask-doctor screen, or login for guests.
	 */
	private View askDoctorView;
	/**
	 * actionBar
	 */
	private HActionBar actionBar;


	/**
	 * collectButton
	 */
	ImageButton collectButton;

	/**
	 * Adapters are rebuilt each time their tab's data is shown, each sized with the list's current
	 * width and height.
	 */
	private MedicinalDetailSimiLarAdapter similarAdapter;
	private MedicinalDetaliCommentsAdapter commentsAdapter;
	private MedicinalDetailInstructionAdapter instructionAdapter;
	private MedicinalDetaliAskAdapter askAdapter;

	/**
	 * 当前的标记
	 */
	private int currentTab = 1;
	/**
	 * Replaced in initData by the intent extra, which is null when the caller passed none.
	 */
	private DrugInstructionInfo instructionInfo = new DrugInstructionInfo();
	/**
	 * Replaced by the list inside each successful instruction response.
	 */
	private ArrayList<DrugInfo> similarDrugs = new ArrayList<DrugInfo>();
	/**
	 * Replaced by the result of each successful comments request.
	 */
	private ArrayList<DrugCommentsInfo> comments = new ArrayList<DrugCommentsInfo>();
	/**
	 * Replaced by the result of each successful consultation request.
	 */
	private ArrayList<DrugAskInfo> asks = new ArrayList<DrugAskInfo>();

	/** 已经收藏的药品ID */
	SparseArray<Integer> collectedIds = new SparseArray<Integer>();

	/**
	 * Inner layout of the third header, made visible while the current tab has no data to show.
	 */
	private RelativeLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initViews, which reads drugInfo for the title; bindListeners
		// needs the views found by initViews.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicinal_detail_ui);

		initData();
		initViews();
		bindListeners();
	}

	private void initData() {
		// drugInfo must be non-null: initViews and every request read its name or id.
		drugInfo = (DrugInfo) getIntent().getSerializableExtra("cn.velmeria.health.ui.extra_data_key_medicine_info");
		instructionInfo = (DrugInstructionInfo) getIntent().getSerializableExtra(EXTRA_KEY_DRUGINSTRUCTION_INFO);
		// Collection type 2 is also the type used by add and delete below; the result arrives in
		// onGetUserCollectionStateChnaged.
		UserCollectionManager.getInstances().getUserCollectionFromDB(2, this);
	}

	private void bindListeners() {
		resultList.setOnLoadMoreListener(this);
		// Load-more stays off, matching the empty onLoadMore.
		resultList.setLoadMoreEnable(false);
		resultList.setOnScrollListener(this);
		// onTouch returns false, so the list still handles every touch itself.
		resultList.setOnTouchListener(this);

		headCell.setOnClickListener(this);
		askDoctorView.setOnClickListener(this);
		collectButton.setOnClickListener(this);
	}

	@SuppressLint("CutPasteId")
	private void initViews() {
		resultList = (MenuListView) findViewById(R.id.medicinal_detail_result);
		askDoctorView = findViewById(R.id.medicinal_detail_ask_doctor_tv);
		actionBar = (HActionBar) findViewById(R.id.activity_medicinal_detail_actionbar);
		collectButton = (ImageButton) findViewById(R.id.activity_medicinal_detail_collect);
		collectButton.setVisibility(View.VISIBLE);
		actionBar.setTitleText(drugInfo.getNameCN());
		actionBar.setOnActionBarClickListerner(this);

		// Defers the first load until the list is measured, so getWidth and getHeight are real
		// sizes when passed to the adapter.
		resultList.getViewTreeObserver().addOnPreDrawListener(this);

		addHeaders();
	}

	/**
	 * 添加 headerView 并且 初始化他的组件
	 */
	private void addHeaders() {

		headerView = LayoutInflater.from(this).inflate(R.layout.medicinal_switch_head1_layout, null);
		bodyHeadView = LayoutInflater.from(this).inflate(R.layout.medicinal_detail_head2_layout,null);
		View loadingLayout_ = LayoutInflater.from(this).inflate(R.layout.medicinal_detail_head3_layout, null);
		// Only the inner layout is kept for toggling; the whole inflated view is what gets added
		// as a header.
		loadingLayout = (RelativeLayout) loadingLayout_.findViewById(R.id.medicinal_detail_head3_load_layout);


		// Header order matters: cell at position 0, in-list switcher at 1, loading at 2;
		// onScroll's threshold of 2 relies on it.
		resultList.addHeaderView(headerView);
		resultList.addHeaderView(bodyHeadView);
		resultList.addHeaderView(loadingLayout_);

		initHeadViews();
	}

	/**
	 * 初始化 headerViews中的Views
	 */
	private void initHeadViews(){
		bodySwitcher = (MedicinalDetailSwitcher) bodyHeadView.findViewById(R.id.medicinal_body_head_switcher);
		// Looked up in the activity layout, not in a header.
		detailSwitcher = (MedicinalDetailSwitcher) findViewById(R.id.medicinal_detail_switch_layout);
		headCell = (MedicinalDetailCell) headerView.findViewById(R.id.medicinal_detail_head_cell);
		//控件的初始化

		if(drugInfo != null){
			headCell.setDrugInfo(drugInfo);
		}
		// Shows the title image from the instruction info passed in, if any.
		if(instructionInfo != null ){
			//listviw item设置图片
			loadHeadImage(headCell,instructionInfo.getTitleimg());

		}
		//switch的监听
		bodySwitcher.setOnTabCheckChangedListener(this);
		detailSwitcher.setOnTabCheckChangedListener(this);
	}

	/**
	 * With instruction info present the loading header hides and the adapter replaces the list's
	 * contents; otherwise only the loading header shows.
	 */
	private void setInstructionAdapter(int listWidth ,int listHeight){
		if(instructionInfo != null ){
			loadingLayout.setVisibility(View.GONE);
			instructionAdapter = new MedicinalDetailInstructionAdapter(this, instructionInfo);
			instructionAdapter.setListHeight(listHeight);
			instructionAdapter.setListWidth(listWidth);
			resultList.setMenuBaseAdapter(instructionAdapter);
		}else {
			//为空的时候 loading布局显示
			loadingLayout.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * The similar list comes from the instruction response, hence the instructionInfo check;
	 * collectedIds lets rows show their collected state.
	 */
	private void setSimilarAdapter(int listWidth ,int listHeight ){
		if(instructionInfo != null ){

			loadingLayout.setVisibility(View.GONE);
			similarAdapter = new MedicinalDetailSimiLarAdapter(this, similarDrugs, this);
			//传入已经收藏的药品ID
			similarAdapter.setCollectData(collectedIds);
			similarAdapter.setListHeight(listHeight);
			similarAdapter.setListWidth(listWidth);
			resultList.setMenuBaseAdapter(similarAdapter);
		}else {
			loadingLayout.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * In the null branch an adapter is built but not installed, so the list keeps whatever adapter
	 * it had.
	 */
	private void setCommentsAdapter(int listWidth ,int listHeight ){
		if(comments != null ){
			loadingLayout.setVisibility(View.GONE);
			commentsAdapter = new MedicinalDetaliCommentsAdapter(this, comments);
			commentsAdapter.setListHeight(listHeight);
			commentsAdapter.setListWidth(listWidth);
			resultList.setMenuBaseAdapter(commentsAdapter);
		}else {
			commentsAdapter = new MedicinalDetaliCommentsAdapter(this, null);
			loadingLayout.setVisibility(View.VISIBLE);
		}

	}
	private void setAskAdapter(int listWidth ,int listHeight){
		if(asks != null ){
			loadingLayout.setVisibility(View.GONE);
			askAdapter = new MedicinalDetaliAskAdapter(this, asks);
			askAdapter.setListHeight(listHeight);
			askAdapter.setListWidth(listWidth);
			resultList.setMenuBaseAdapter(askAdapter);
		}else{
			loadingLayout.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * 获取说明书数据
	 */
	public void getInstrustionData(){
		// Clears the list and locks both switchers; onDrugsInstrustionCallBack unlocks them
		// whether the request succeeds or fails.
		resultList.setAdapter(null);
		bodySwitcher.setEnabledClick(false);
		detailSwitcher.setEnabledClick(false);
		loadingLayout.setVisibility(View.VISIBLE);
		// The response, which also carries the similar drugs, arrives in
		// onDrugsInstrustionCallBack.
		GetDrugsManager.getDrudInstruction(drugInfo.getId(), 0, this);
	}
	/**
	 * 获取评论数据
	 * */
	public void getCommentsData(){
		// Does not lock the switchers itself; onSwitcherClick does that before calling.
		GetDrugsManager.getDrudComments(drugInfo.getId(), 0, 0, this);
	}
	/**
	 * 用药咨询数据
	 * */
	public void getAskData(){
		// Looks up consultations by the drug's Chinese name; the result arrives in
		// onDrugsAskCallBack.
		GetDrugsManager.getDrugAsk(drugInfo.getNameCN(), 10, 1, this);
	}
	/**
	 * 点击事件
	 * */
	@Override
	public boolean onActionBarClickListener(int function) {
		// Any other function is ignored.
		switch (function) {
		// Right icon opens the tab host with index 0; back closes this screen.
		case HActionBar.FUNCTION_RIGHT_ICON:
			TabHostAct.startActivity(getContext(), 0);
			break;
		case HActionBar.FUNCTION_BACK:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onPreDraw() {
		// Removing the listener first makes this run once; left attached it would refetch before
		// every frame.
		resultList.getViewTreeObserver().removeOnPreDrawListener(this);
		//此处已经传入说明书信息
		getInstrustionData();
		// Runs right after the request is sent: intent-supplied instruction info shows at once,
		// otherwise the loading header stays until the callback.
		setInstructionAdapter(resultList.getWidth(),resultList.getHeight());
		// Returning true lets the current frame draw.
		return true;
	}


	/**
	 * 切换时的监听
	 * */
	@Override
	public void onSwitcherClick(MedicinalDetailSwitcher v, int curTabIndex) {

		// The instruction callback reads currentTab to pick the instruction adapter (tab 1) or the
		// similar adapter (any other).
		currentTab = curTabIndex;

		resultList.setAdapter(null);
		//加载中的显示
		loadingLayout.setVisibility(View.VISIBLE);

		// Both switchers are updated and animated, whichever one was clicked, so they never show
		// different tabs.
		bodySwitcher.setChoice(curTabIndex);
		detailSwitcher.setChoice(curTabIndex);
		bodySwitcher.startChangeAnim();
		detailSwitcher.startChangeAnim();
		// Tab 1 instructions, 2 comments, 3 consultations, 4 similar drugs; each shows cached data
		// if there is any, otherwise locks the switchers and fetches.
		switch (curTabIndex) {
		case 1://说明书
			//如果有数据就直接显示
			if(instructionInfo !=null){
				setInstructionAdapter(resultList.getWidth(),resultList.getHeight());
			}else{
				detailSwitcher.setEnabledClick(false);
				bodySwitcher.setEnabledClick(false);
				getInstrustionData();
			}
			break;
		case 2://评论
			if(comments.size() > 0){
				setCommentsAdapter(resultList.getWidth(),resultList.getHeight());
			}else{
				detailSwitcher.setEnabledClick(false);
				bodySwitcher.setEnabledClick(false);
				getCommentsData();
			}
			break;
		case 3://ask
			if(asks.size() > 0){
				setAskAdapter(resultList.getWidth(),resultList.getHeight());
			}else{
				detailSwitcher.setEnabledClick(false);
				bodySwitcher.setEnabledClick(false);
				getAskData();
			}
			break;
		case 4://相似

			// Similar drugs have no request of their own, so an empty list refetches the
			// instruction data that carries them.
			if(similarDrugs.size() > 0){
				setSimilarAdapter(resultList.getWidth(),resultList.getHeight());
			}else{
				detailSwitcher.setEnabledClick(false);
				bodySwitcher.setEnabledClick(false);
				getInstrustionData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载更多
	 * */
	@Override
	public void onLoadMore(PullRefreshView view) {

	}

	/**
	 * firstVisibleItem of 2 or more means the cell and in-list switcher have both scrolled off, so
	 * the pinned switcher takes their place; at 1 the in-list switcher may still be visible, so
	 * the pinned one stays hidden.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//如果看到第二行 再出现另一个switch
		if(firstVisibleItem >=2){

			detailSwitcher.setVisibility(View.VISIBLE);
		}else{

			detailSwitcher.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed.
		return false;
	}

	/**
	 * 显示药品说明书信息的回调函数
	 */
	@Override
	public void onDrugsInstrustionCallBack(int requestId, DrugInstructionInfo drugInfo) {
		// A nonzero requestId counts as failure: toast only, data and adapter unchanged; the
		// switchers unlock in both branches.
		if(requestId != 0){
			Toast.makeText(getActivity(), getResources().getString(R.string.net_nonet_tip), Toast.LENGTH_LONG).show();
		}else {
			// Inside this method the parameter drugInfo hides the field, so these reads are from
			// the response.
			instructionInfo = drugInfo;
			similarDrugs = drugInfo.getDrugSimilarInfos();
			if(currentTab ==1){
				setInstructionAdapter(resultList.getWidth(),resultList.getHeight());
			}else{
				setSimilarAdapter(resultList.getWidth(),resultList.getHeight());
			}
			// Category and company in the header cell come from the response rather than the
			// intent data.
			headCell.setCategorycode(drugInfo.getCategorycode());
			headCell.setRefDrugCompanyName(drugInfo.getRefdrugCompanyName());
			resultList.stopPullRefresh(1000);
			// Reloads the header image from the response's title image.
			loadHeadImage(headCell, drugInfo.getTitleimg());
		}
		bodySwitcher.setEnabledClick(true);
		detailSwitcher.setEnabledClick(true);
	}	
	/**
	 * 显示药品评论信息的回调函数
	 */
	@Override
	public void onDrugsCommentsCallBack(int requestId, ArrayList<DrugCommentsInfo> result) {
		// On failure the loading header hides and the previous comments list is kept.
		if(requestId != 0){
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(getActivity(), getResources().getString(R.string.net_nonet_tip), Toast.LENGTH_LONG).show();
		}else {
			comments =  result;
			resultList.stopPullRefresh(1000);

		}
		// Runs on both outcomes, so after a failure the adapter is rebuilt from the old comments.
		setCommentsAdapter(resultList.getWidth(),resultList.getHeight());
		bodySwitcher.setEnabledClick(true);
		detailSwitcher.setEnabledClick(true);
	}	
	/**
	 * 控件的点击
	 */
	@Override
	public void onClick(View v) {
		// Stays null for the guest and collect cases, so no activity is started for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.medicinal_detail_head_cell:
			intent = new Intent(this,MedicineSalePointsUI.class);
			Bundle bundle = new Bundle();
			// The sale points screen receives both the instruction info and the drug info.
			bundle.putSerializable("cn.velmeria.health.ui.extra_key_medicine_instruction_info", instructionInfo);
			bundle.putSerializable("cn.velmeria.health.ui.extra_key_medicine_info", drugInfo);
			intent.putExtras(bundle);
			break;
		case R.id.medicinal_detail_ask_doctor_tv:
			// Guests are sent to login instead of the ask-doctor screen.
			if (PesLoginManager.getInstance().getPesUserInfo().isGuest() == true) {
				ActivitySwitcher.triggerLogin(this, -1);
			} else {
				intent = new Intent(this, AskDoctorUI.class);
				// Pre-fills the question with a string resource formatted with the drug's Chinese
				// name.
				intent.putExtra("cn.velmeria.health.ui.extra_data_drug_name", String.format(getString(R.string.ask_doctor_about_drug_consult), drugInfo.getNameCN()));
			}
			break;
		case R.id.activity_medicinal_detail_collect:// 点击了收藏按钮
			toggleCollect();
			break;
		default:
			break;
		}

		if(intent !=null)
			startActivity(intent);
	}
	/** 点击 收藏按钮的回调 */
	private void toggleCollect(){
		// Guests must log in first; otherwise presence of the drug id in collectedIds picks delete
		// or add.
		if(PesLoginManager.getInstance().isGuest()){
			ActivitySwitcher.triggerLogin(this, -1);
		} else if(collectedIds != null && collectedIds.indexOfKey(drugInfo.getId()) >= 0){
			//已收藏的按钮
			UserCollectionManager.getInstances().deleteCollect(drugInfo.getId(), 2, new UserCollectionManager.OnCollectCallback() {
				// For delete, ret 0 removes the id from collectedIds and any other value keeps it;
				// the button background then follows collectedIds.
				@Override
				public void onCollectStateChanged(int ret) { boolean hasCollect = ret != 0;
					if(!hasCollect){
						collectedIds.delete(drugInfo.getId());
					}
					if(collectedIds != null && collectedIds.indexOfKey(drugInfo.getId()) >= 0){
						collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_top_bar_medicine_collected));
					}else {
						collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_top_bar_medicine_no_collect));
					}
				}
			});
		}else {
			//未收藏的按钮
			UserCollectionManager.getInstances().addCollcet(drugInfo.getId(), 2, new UserCollectionManager.OnCollectCallback() {
				// For add, ret 0 stores the id as both key and value; any other value leaves
				// collectedIds unchanged.
				@Override
				public void onCollectStateChanged(int ret) { boolean hasCollect = ret == 0;
					if(hasCollect){
						collectedIds.append(drugInfo.getId(), drugInfo.getId());
					}
					if(collectedIds != null && collectedIds.indexOfKey(drugInfo.getId()) >= 0){
						collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_top_bar_medicine_collected));
					}else {
						collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_top_bar_medicine_no_collect));
					}
				}
			});
		}
	}	
	/**
	 * 用药咨询的回调
	 * */
	@Override
	public void onDrugsAskCallBack(int requestId, ArrayList<DrugAskInfo> result) {
		// On failure the old asks list is kept and no adapter is installed.
		if(requestId != 0){
			Toast.makeText(getActivity(), getResources().getString(R.string.net_nonet_tip), Toast.LENGTH_LONG).show();
		}else {
			asks = result;
			resultList.stopPullRefresh(1000);
			setAskAdapter(resultList.getWidth(),resultList.getHeight());
		}
		bodySwitcher.setEnabledClick(true);
		detailSwitcher.setEnabledClick(true);
	}


	/**
	 * Opens a new instance of this screen for the tapped similar drug; with no instruction extra
	 * it shows loading until its own request returns.
	 */
	@Override
	public void OnItemClickChange(DrugInfo drugInfo) {
		Intent intent = null;
		intent = new Intent(getActivity(), MedicinalDetailsUI.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cn.velmeria.health.ui.extra_data_key_medicine_info", drugInfo);				
		intent.putExtras(bundle);
		if(intent !=null)
			startActivity(intent);
	}
	/**
	 * 获取图片的方法
	 * 
	 * @param headCell 显示图片的控件
	 * @param url 图片地址
	 */
	private void loadHeadImage(final MedicinalDetailCell headCell, String url) {
		// The name keeps the leading slash: "img/abc.png" gives "/abc.png", appended to the icon
		// directory. The url must contain a slash, since -1 from lastIndexOf makes substring
		// throw.
		int index = url.lastIndexOf("/");
		int last = url.length();
		String name = url.substring(index, last);
		String path = SdManager.getInstance().getMedicinalIconPath();
		String filePath = path + name;
		// Loads from the local file path; when the file is missing the DownloadHandler fetches url
		// into path.
		AsyncImageView.ImgLoadParams imgParams = new AsyncImageView.ImgLoadParams(filePath);
		imgParams.setLoadingDrawable(getResources().getDrawable(R.drawable.ic_default_pic));
		imgParams.setLoadfailDrawable(getResources().getDrawable(R.drawable.ic_default_pic));
		imgParams.setImgProcesser(new AsyncImageView.ImgProcesser() {

			@Override
			public Bitmap process(Bitmap bitmap) {
				// Every loaded image is cut to a 50 by 50 round bitmap.
				return MedicinalUtil.toRoundBitmap(bitmap, 50, 50, true);
			}
		});
		// The suffix keeps this rounded version's cache key apart; disk caching is off for it.
		imgParams.setCacheKeySuffix("_med");
		imgParams.setDiskCacheEnable(false);
		imgParams.setDownloadHandler(new AsyncImageView.DownloadHandler(url, name, path) {

			@Override
			public void onDownloadFailed() {

			}

			@Override
			public void onDownloadComplete() {
				// Once the file is saved, resumes the cell's pending load so it reads the new
				// file.
				headCell.getImgLoadParams().dispatchResum();
			}
		});
		// The cell takes these params and starts the load.
		headCell.setImgLoadParams(imgParams);
	}


	/**
	 * 获取用户收藏信息回调
	 * @param type
	 *            获取的类型
	 * @param statusCode
	 *            状态码
	 * @param count
	 *            服务器端返回的数量
	 * @param list
	 *            用户收藏信息集合
	 */
	@Override
	public void onGetUserCollectionStateChnaged(int type, int statusCode, int count, ArrayList<UserCollectionInfo> list) {
		// put overwrites on duplicate ids; a null list leaves the set unchanged but the button is
		// still updated.
		if(list != null){
			for(int index = 0; index < list.size(); index++){
				collectedIds.put(list.get(index).getCollectId(), list.get(index).getCollectId());
			}
		}

		if(collectedIds != null && collectedIds.indexOfKey(drugInfo.getId()) >= 0){
			collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_top_bar_medicine_collected));
		}else {
			collectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_top_bar_medicine_no_collect));
		}
	}
}
