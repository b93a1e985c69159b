/*
 * Lists video doctors page by page from VideoDoctorManager and offers a quick button that asks for
 * any available doctor. onCreate starts a pull refresh when NetworkManager reports a network and
 * shows a toast otherwise, then asks AudioAdapterManager to refresh its data. Tapping a row opens
 * that doctor's detail screen. The quick button runs the login and phone gate, the online check,
 * and a Wi-Fi check or confirmation dialog, then sends a quick-add request. Pull-down and
 * load-more both go through refreshData, which picks the page number.
 */
package cn.velmeria.health.ui.videoDoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.VideoDoctorListItemAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.AudioAdapterManager;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.ui.user.RegPhoneNumUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;

public class VideoDoctorListUI extends BaseActivity implements OnLoadMoreListener, OnPullRefreshListener{
    /**
     * VideoDoctorDetailUI.checkCityThenAddTask compares the stored city name with this constant to
     * decide whether patient selection is offered.
     */
    public static final String ALLOW_CITY_NAME = "贵阳市";

    private HActionBar actionBar;
    /**
     * Package-visible because the static DoctorItemClickListener reads items from it through its
     * activity reference.
     */
    PullRefreshView listView;
    private ImageButton seeButton;

    VideoDoctorListItemAdapter adapter;
    /**
     * Page numbers start at 1, and refreshData asks for pageIndex + 1 when loading more.
     */
    int pageIndex = 1;
    private int pageSize = 10;

    public static void startActivity(Context context){
        Intent mIntent = new Intent();
        mIntent.setClass(context, VideoDoctorListUI.class);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_doctor_list);

        initViews();
        initData();
        initListeners();

        // Without a network only a toast is shown and no request is made here; the list stays
        // empty until a refresh is started.
        if(NetworkManager.hasNet()) {
            listView.startPullRefresh();
        } else {
            showToast(R.string.net_error);
        }

        AudioAdapterManager.getInstance().refreshData(false);
    }

    private void initViews(){
        actionBar = (HActionBar) findView(R.id.video_doctor_header);
        listView = (PullRefreshView) findView(R.id.doctor_list);
        seeButton = (ImageButton) findView(R.id.see_btn);
    }

    private void initData(){
        adapter = new VideoDoctorListItemAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void initListeners(){
        listView.setOnPullRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        // Load-more starts disabled, so only pull-down refreshes fire at first.
        listView.setLoadMoreEnable(false);
        seeButton.setOnClickListener(new ListSeeButtonClickListener(this));
        listView.setOnItemClickListener(new DoctorItemClickListener(this));
    }

    /**
     * A refresh always asks for page 1, while a load-more asks for the page after pageIndex; with
     * pageIndex 1 that is page 2, ten items per page. pageIndex isn't changed here, and
     * VideoDoctorListCallback is given isRefresh to tell the two cases apart.
     */
    public void refreshData(final boolean isRefresh){
        int index;
        if(isRefresh){
            index = 1;
        }else{
            index = pageIndex + 1;
        }
        VideoDoctorManager.getInstances().getVideoDoctorList(index, pageSize, new VideoDoctorListCallback(this, isRefresh));
    }

    @Override
    public void onLoadMore(PullRefreshView view) {
        refreshData(false);
    }

    @Override
    public void onPullDownRefresh(PullRefreshView view) {
        refreshData(true);
    }

    /**
     * Returns true only for a non-guest user with a non-empty phone number. Guests are sent to
     * login and users without a number to phone binding, and both return false.
     */
    final boolean checkLoginAndPhone(){
        boolean isOk = true;
        if(PesLoginManager.getInstance().isGuest()){
            ActivitySwitcher.triggerLogin(getActivity(), -1);
            isOk = false;
        }else if(PesLoginManager.getInstance().getPesUserInfo().getPhoneNum().equals("")){
            RegPhoneNumUI.startActivity(this, RegPhoneNumUI.TYPE_BIND_PHONE, 3);
            isOk = false;
        }
        return isOk;
    }

    static class ListSeeButtonClickListener implements View.OnClickListener{
        private VideoDoctorListUI ui;

        public ListSeeButtonClickListener(VideoDoctorListUI ui){
            this.ui = ui;
        }
        @Override
        public void onClick(View v) {
            if(ui.checkLoginAndPhone()){
                ui.checkOnlineAndQuickAdd();
            }
        }
    }
    
    /**
     * A state other than ONLINE stops here with a network error toast. On Wi-Fi the quick add
     * starts at once; otherwise the confirmation dialog gets a ListWifiWarningCallback built on
     * this activity.
     */
    final void checkOnlineAndQuickAdd(){
        if(PesLoginManager.getInstance().getOnlineState() != OnlineState.ONLINE){
            showToast(R.string.net_error);
            return;
        }

        if(CommonUtils.isWifi(getContext())){
            startQuickAddTask();
        }else{
            CommonUtils.showSureDialog(getContext(), getString(R.string.video_not_wife_tip), new ListWifiWarningCallback(this));
        }
    }

    /**
     * The progress dialog is shown before the request. The stored city name, or "" when none is
     * saved, is read now and handed to QuickAddTaskCallback along with the activity.
     */
    final void startQuickAddTask(){
        showIndeterminateProgressDialog(R.string.videl_list_get_doctor_info, false);
        String cityName = HealthPreferences.getStringValue("cityname", "");
        VideoDoctorManager.getInstances().quickAddTask(new QuickAddTaskCallback(this, cityName));
    }

    /**
     * Unlike the detail screen's addTask, no progress dialog is shown here. The result goes to
     * ListAddTaskCallback with this activity and the doctor.
     */
    protected void addTask(VideoDoctorInfo doctorInfo){
        VideoDoctorManager.getInstances().addOrDeleteTask(doctorInfo.getId(), VideoDoctorManager.TYPE_ADD_TASK, -1, new ListAddTaskCallback(this, doctorInfo));
    }

    static class DoctorItemClickListener implements  AdapterView.OnItemClickListener {
        private VideoDoctorListUI ui;
        public DoctorItemClickListener(VideoDoctorListUI ui){
            this.ui = ui;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's item is cast to VideoDoctorInfo and passed unchanged to the detail
            // screen's launcher.
            VideoDoctorInfo info = (VideoDoctorInfo) ui.listView.getItemAtPosition(position);
            VideoDoctorDetailUI.startActivity(ui.getContext(), info);
        }
    }
}
