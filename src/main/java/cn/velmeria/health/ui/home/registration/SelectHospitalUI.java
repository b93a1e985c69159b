/*
 * Shows a paged, pull-to-refresh list of hospitals for one city, with a banner header, the user's
 * most recent registration and a city picker, and routes a hospital tap to department selection or
 * a provincial-platform login flow. On creation it first shows cached hospitals, then loads the
 * area list. When that list arrives, chooseArea fixes currentCity from a saved setting, a
 * default-name match or a prompt to switch to the located city, and it starts a refresh. Every
 * list request goes through requestHospitalList, which does nothing until currentCity is set, and
 * one shared listener replaces the list on page 1 and appends on later pages. The isPostPro flag
 * is restored from cache, updated by each successful response and by the province-login result,
 * and decides which flow a tap takes.
 */
package cn.velmeria.health.ui.home.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.RealNameForBankInfo;
import cn.velmeria.health.entity.area.SelectCityInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.registration.GZOrderList;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.account.OnUserLoginStateListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.advertisement.ChannelBannerCountRequester;
import cn.velmeria.health.manager.advertisement.ChannelBannerInfo;
import cn.velmeria.health.manager.advertisement.ChannelBannerRequester;
import cn.velmeria.health.manager.cache.CacheManager;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.manager.gdlocation.UserLocationInfo;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.manager.registration.GetGZOrderList;
import cn.velmeria.health.manager.registration.hospital.HospitalManager;
import cn.velmeria.health.manager.request.GetAreaListRequester;
import cn.velmeria.health.manager.setting.SettingKey;
import cn.velmeria.health.manager.setting.SettingManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.HospitalListAdapter;
import cn.velmeria.health.ui.home.area.SelectCityActivity;
import cn.velmeria.health.ui.home.search.SearchActivity;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.ProportionLayout;
import cn.velmeria.health.view.appointment.RegistrationInquiryView;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the action bar and the list in initViews, so onActionBarClickListener and
 * onLoadMore are driven by those views.
 */
public class SelectHospitalUI extends BaseActivity implements HActionBar.OnActionBarClickListener,
        OnLoadMoreListener {

    /**
     * Read in initViews; an empty or missing value falls back to the default select-hospital
     * title.
     */
    public static final String KEY_TITLE = "key_title";
    /**
     * Extra under which the chosen HospitalInfo is passed to SelectDepartmentUI.
     */
    public static final String KEY_HOSPITAL_INFO = "key_hospital_info";
    public static final String KEY_TIME_YES_TIMESTAMP = "key_time_yes_timestamp";
    public static final String KEY_DEPARTMENT_INFO = "key_department_info";
    public static final String KEY_DOCTOR_INFO = "key_doctor_info";

    /**
     * Request code for ProvincePlatformLoginUI, kept apart from the city-picker result code that
     * onActivityResult also checks.
     */
    private static final int REQUEST_PROVINCE_LOGIN = 4;

    /**
     * Convenience launcher; the title is optional.
     */
    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, SelectHospitalUI.class);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    @FindViewById(R.id.activity_select_hospital_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_select_hospital_list)
    private PullRefreshView hospitalList;
    @FindViewById(R.id.select_hospital_RegistrationInquiryView)
    private RegistrationInquiryView inquiryView;
    /**
     * Shown only when a request fails while the adapter is empty, and hidden again on the next
     * success.
     */
    @FindViewById(R.id.activity_select_hospital_no_net_show)
    RelativeLayout noNetLayout;

    // 上次预约
    @FindViewById(R.id.last_registration_rl)
    private RelativeLayout lastRegistrationLayout;
    @FindViewById(R.id.last_registration_hospital_department)
    private TextView lastRegistrationDepartment;
    @FindViewById(R.id.last_registration_doctor_name)
    private TextView lastRegistrationDoctorName;
    @FindViewById(R.id.last_registration_doctor_face)
    private AsyncImageView lastRegistrationDoctorFace;
    @FindViewById(R.id.last_registration_hospital)
    private TextView lastRegistrationHospital;

    @FindViewById(R.id.current_location)
    private TextView currentLocation;

    // 广告banner
    private ProportionLayout advertisementContainer;
    private AsyncImageView advertisementImage;

    private HospitalListAdapter hospitalAdapter;
    @HApplication.Manager
    private HospitalManager hospitalManager;
    @HApplication.Manager
    private CacheManager cacheManager;
    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private GaoDeLocationManager locationManager;
    @HApplication.Manager
    private SettingManager settingManager;
    @HApplication.Manager
    private HomeDataManager homeDataManager;
    @HApplication.Manager
    private SdManager sdManager;

    /**
     * First order returned by loadLastRegistration; stays null until one arrives, which makes the
     * re-registration click do nothing.
     */
    private GZOrderList lastOrder;

    /**
     * Page number echoed by the server in the last successful response; onLoadMore asks for the
     * next one.
     */
    private int currentPage;
    /**
     * City whose ad code scopes every hospital request; null until chooseArea or the city picker
     * sets it.
     */
    private SelectCityInfo currentCity;
    /**
     * String flag, "1" or "0", that starts at "0" and is restored from cache on create and on
     * login.
     */
    private String isPostPro = "0";

    /**
     * Row tapped last; its name view is the shared element for the department transition.
     */
    private HospitalListAdapter.ViewHolder selectedHolder;
    private HospitalInfo selectedHospital;
    /**
     * Area list from loadAreaList, handed as a copy to the city picker.
     */
    private List<SelectCityInfo> cityList;

    private OnResultListener<ListData<HospitalInfo>> hospitalListListener = new OnResultListener<ListData<HospitalInfo>>() {
        @Override
        public void onResult(int flag, ListData<HospitalInfo> result) {
            // Flag 0 means success; any other value is handled as a failure.
            if (flag == 0) {
                if (noNetLayout.getVisibility() == View.VISIBLE) noNetLayout.setVisibility(View.GONE);
                // Page and isPostPro come from the response extras, not from the page that was
                // requested.
                currentPage = result.getIntExtra("currentPage");
                isPostPro = result.getStringExtra("isPostPro");

                List<HospitalInfo> hospitalInfos = result.getDatas();

                // Page 1 replaces the list and refreshes the cache that initData shows on the next
                // launch; later pages only append and are not cached.
                if (currentPage == 1) {
                    hospitalAdapter.setHospitalInfos(hospitalInfos);
                    cacheManager.putList("key_registration_hospital", hospitalInfos);
                    cacheManager.put("key_is_post_pro", isPostPro);
                } else {
                    hospitalAdapter.addAllHospitals(hospitalInfos);
                }

                // Load-more stays on only while the server total exceeds what the adapter holds,
                // e.g. a total of 45 with 40 shown keeps it on, while 45 shown turns it off.
                hospitalList.setLoadMoreEnable(result.getTotal() > hospitalAdapter.getHospitalInfos().size());
            } else {
                // The error layout is used only when nothing, not even cached data, is listed;
                // otherwise a toast alone reports the failure.
                if (hospitalAdapter.getCount() == 0) noNetLayout.setVisibility(View.VISIBLE);
                showToast(R.string.request_failed);
            }

            // Ends whichever spinner started the request, checking load-more first; runs on
            // success and failure alike.
            if (hospitalList.isLoadingMore()) {
                hospitalList.stopLoadMore();
            } else if (hospitalList.isRefreshing()) {
                hospitalList.stopPullRefresh();
            }
        }
    };

    /**
     * Pull refresh always restarts from page 1.
     */
    private OnPullRefreshListener refreshListener = view -> requestHospitalList(1, hospitalListListener);

    private OnUserLoginStateListener loginStateListener = new OnUserLoginStateListener() {
        @Override
        public void onUserLogin() {
            // On login, reload the cached flag, the last registration and page 1, scrolling to the
            // top so the replaced list starts at its first row.
            isPostPro = cacheManager.get("key_is_post_pro", "0");

            loadLastRegistration();
            hospitalList.smoothScrollToPositionFromTop(0, 0);
            requestHospitalList(1, hospitalListListener);
        }

        @Override
        public void onUserLogout() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hospital);
        // Injection must come before initViews, which uses the annotated fields.
        ViewInjecter.inject(this);

        initViews();
        // Runs after initViews because it fills hospitalAdapter, which initViews creates.
        initData();
    }

    private void initData() {
        InquiryFrom inquiryFrom = new InquiryFrom(getString(R.string.doctor_detail_registration), "2.1");
        inquiryView.init(getHApplication(), inquiryFrom);
        inquiryView.startEnterAnimation();

        // Cached page 1 from an earlier session is shown at once, before any network result; an
        // empty list leaves the adapter as it is.
        List<HospitalInfo> hospitalInfos = cacheManager.getList("key_registration_hospital", HospitalInfo.class);

        if (!hospitalInfos.isEmpty()) {
            hospitalAdapter.setHospitalInfos(hospitalInfos);
        }

        // The area list drives the first hospital request through chooseArea; nothing is requested
        // until it returns.
        loadAreaList();
        isPostPro = cacheManager.get("key_is_post_pro", "0");
        loadLastRegistration();
        loadBanner();
        // Removed in onDestroy so the manager stops calling this activity once it is gone.
        userManager.addOnUserLoginStateListener(loginStateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userManager.removeOnUserLoginStateListener(loginStateListener);
        inquiryView.unInit();
    }

    private void initViews() {
        // Inflated with the list as parent but not attached, so the header's layout params resolve
        // before addHeaderView.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.view_channel_banner, hospitalList, false);
        advertisementContainer = (ProportionLayout) headView.findViewById(R.id.advertisement_contain);
        advertisementImage = (AsyncImageView) headView.findViewById(R.id.advertisement_image);
        hospitalList.addHeaderView(headView);

        String title = getIntent().getStringExtra(KEY_TITLE);

        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitleText(title);
        } else {
            actionBar.setTitleText(R.string.select_hospital);
        }
        actionBar.setOnActionBarClickListener(this);
        hospitalAdapter = new HospitalListAdapter(this);
        hospitalList.setAdapter(hospitalAdapter);
        hospitalList.setOnLoadMoreListener(this);
        // Disabled until a response reports more items than are loaded.
        hospitalList.setLoadMoreEnable(false);
        hospitalList.setOnPullRefreshListener(refreshListener);
        hospitalAdapter.setOnHospitalClickListener(new HospitalListAdapter.OnHospitalClickListener() {
            @Override
            public void onHospitalClick(HospitalListAdapter.ViewHolder holder, HospitalInfo hospitalInfo) {
                // The selection is recorded before the refresh check, so these fields always
                // describe the last tapped row; a tap during a refresh then does nothing more.
                selectedHospital = hospitalInfo;
                selectedHolder = holder;
                if (hospitalList.isRefreshing()) {
                    return;
                }

                // A login prompt ends the tap; the login listener reloads the list, and the user
                // must tap again.
                if (userManager.isNeedLogin()) {
                    ActivitySwitcher.triggerLogin(getContext(), -1);
                    return;
                }

                // With isPostPro "1", provincial hospitals open their platform page directly and
                // others go to departments. With any other value, provincial hospitals need
                // province login, and the rest first check bank real-name info.
                if (isPostPro.equals("1")) {
                    if (hospitalInfo.getIsProvince() == 1) {
                        ProvincePlatformIndexUI.startActivity(getActivity(), hospitalInfo.getId());
                    } else {
                        gotoSelectDepartment();
                    }
                } else {
                    if (hospitalInfo.getIsProvince() == 1) {
                        gotoProvinceLogin(true);
                    } else {
                        userManager.getRealNameAuthForBank(new OnResultListener<RealNameForBankInfo>() {
                            @Override
                            public void onResult(int code, RealNameForBankInfo info) {
                                // An empty real name together with a non-zero realNameControl
                                // sends the user to province login in non-provincial mode;
                                // otherwise the user goes straight to departments.
                                if (TextUtils.isEmpty(info.getRealName()) && info.getRealNameControl() != 0) {
                                    gotoProvinceLogin(false);
                                } else {
                                    gotoSelectDepartment();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Relies on selectedHospital and selectedHolder being set by the tap handler; the row's name
     * view is shared under the "hospital_name" transition name.
     */
    private void gotoSelectDepartment() {
        Intent intent = new Intent(getActivity(), SelectDepartmentUI.class);
        intent.putExtra(SelectHospitalUI.KEY_HOSPITAL_INFO, selectedHospital);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                selectedHolder.hospitalNameTV, "hospital_name");
        ContextCompat.startActivity(getActivity(), intent, options.toBundle());
    }

    /**
     * isProvince tells the login screen which kind of hospital started it; the answer comes back
     * to onActivityResult under REQUEST_PROVINCE_LOGIN.
     */
    private void gotoProvinceLogin(boolean isProvince) {
        Intent intent = new Intent(getActivity(), ProvincePlatformLoginUI.class);
        intent.putExtra("hospital_id", selectedHospital.getId());
        intent.putExtra("isProvince", isProvince);
        startActivityForResult(intent, REQUEST_PROVINCE_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PROVINCE_LOGIN) {
            if (resultCode == RESULT_OK) {
                // isAuth from the login screen sets the flag and caches it, so later taps skip the
                // login step while it is "1".
                if (data.getBooleanExtra("isAuth", false)) {
                    isPostPro = "1";
                } else {
                    isPostPro = "0";
                }
                cacheManager.put("key_is_post_pro", isPostPro);

                // After login the interrupted tap resumes: the platform page for provincial
                // hospitals, department selection otherwise, this time without the shared-element
                // transition.
                if (selectedHospital.getIsProvince() == 1) {
                    ProvincePlatformIndexUI.startActivity(getActivity(), selectedHospital.getId());
                } else {
                    SelectDepartmentUI.starActivity(this, selectedHospital);
                }
            }
        } else if (requestCode == 1111 && resultCode == RESULT_OK) { // 切换地区
            // City picker result: the choice is shown, saved as JSON so chooseArea restores it
            // next time, and the list is refreshed from page 1.
            currentCity = (SelectCityInfo) data.getSerializableExtra("key_info");
            currentLocation.setText(currentCity.getShortName());
            settingManager.putSetting(SettingKey.KEY_LAST_REGISTRATION_AREA, JsonHelper.toJSONObject(currentCity).toString());
            hospitalList.startPullRefresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onActionBarClickListener(int itemId) {
        switch (itemId) {
            case HActionBar.FUNCTION_BACK:
                onBackPressed();
                break;
            case HActionBar.FUNCTION_RIGHT_TEXT:
                if (userManager.isNeedLogin()) {
                    ActivitySwitcher.triggerLogin(getActivity(), -1);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), GZAppointmentRecordUI.class);
                    intent.putExtra(GZAppointmentRecordUI.RECORD_FROM, getClass().getSimpleName());
                    startActivity(intent);
                }
                break;
        }
        // Returns false for every item.
        return false;
    }

    @Override
    public void onLoadMore(PullRefreshView view) {
        // Asks for the page after the last one the server reported.
        requestHospitalList(currentPage + 1, hospitalListListener);
    }

    private void requestHospitalList(int page, OnResultListener<ListData<HospitalInfo>> listener) {
        // Without a city there is no ad code to send, so the call is dropped and the listener
        // never fires.
        if (currentCity != null) {
            hospitalManager.getHospitalList(page, currentCity.getAdCode(), listener);
        }
    }

    private void loadLastRegistration() {
        OnResultListener<ListData<GZOrderList>> lastOrderListener = new OnResultListener<ListData<GZOrderList>>() {
            @Override
            public void onResult(int flag, ListData<GZOrderList> result) {
                if (flag == 0) {
                    List<GZOrderList> datas = result.getDatas();

                    if (datas != null && datas.size() > 0) {
                        GZOrderList lastOrder = datas.get(0);
                        SelectHospitalUI.this.lastOrder = lastOrder;
                        lastRegistrationLayout.setVisibility(View.VISIBLE);
                        lastRegistrationHospital.setText(lastOrder.getHospitalName());
                        lastRegistrationDoctorFace.loadUrlImage(lastOrder.getExpertPhoto());
                        lastRegistrationDoctorName.setText(lastOrder.getExpertName());
                        lastRegistrationDepartment.setText(lastOrder.getHdeptName());
                    }
                }
            }
        };

        // Only the first returned order is used, and the card is made visible only when at least
        // one order comes back.
        GetGZOrderList getGZOrderList = new GetGZOrderList(lastOrderListener, 0L, 1);
        getGZOrderList.execute();
    }

    @OnClick({R.id.arrow, R.id.last_registration_doctor_face, R.id.again_registration_btn_ll})
    public void onAgainRegistrationClick(View v) {
        if (lastOrder != null) {
            // Expert id "0" selects source 2 and any other id selects 4; it is passed with the
            // hospital and department ids to open the expert detail.
            int expertInfoSrcSource = lastOrder.getExpertId().equals("0") ? 2 : 4;
            HomeDataManager hospitaldataManager = getManager(HomeDataManager.class);
            hospitaldataManager.getExpertDetail(getContext(), lastOrder.getHospitalId(), lastOrder.getHdeptId(), lastOrder.getExpertId(), expertInfoSrcSource, 1);
        }
    }

    @OnClick(R.id.current_location)
    public void onLocationClick(View v) {
        // A copy of cityList is passed, so the picker cannot change this activity's list.
        SelectCityActivity.startActivityForResult(this, new ArrayList<SelectCityInfo>(cityList), currentCity);
    }

    @OnClick(R.id.search_hospital_btn)
    public void onSearchHospitalClick(View v) {
        SearchActivity.startActivity(getActivity(), true);
    }

    private void loadBanner() {
        ChannelBannerRequester bannerRequester = new ChannelBannerRequester(new OnResultListener<ChannelBannerInfo>() {
            @Override
            public void onResult(int responseCode, final ChannelBannerInfo bannerInfo) {
                if (responseCode == 0) {
                    ChannelBannerInfo.SizeInfo sizeInfo = bannerInfo.getCoverInfo().getSizeInfo();
                    // Aspect ratio is height over width, e.g. 300 by 1000 gives 0.3, so the
                    // container keeps the image's proportions.
                    float scaleSize = (float) sizeInfo.getHeight() / (float) sizeInfo.getWidth();
                    advertisementContainer.setScaleSize(scaleSize);
                    advertisementImage.loadUrlImage(bannerInfo.getCoverInfo().getImageUrl());
                    advertisementContainer.setVisibility(View.VISIBLE);
                    // A click first reports the banner's action id, then opens the target
                    // described by its function info.
                    advertisementContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportBannerClick(bannerInfo.getActionId());
                            ChannelBannerInfo.FunctionInfo functionInfo = bannerInfo.getFunctionInfo();
                            homeDataManager.startActivity(functionInfo.getJumpType(),
                                    functionInfo.getAppColum(), functionInfo.getContent(), getContext());
                        }
                    });
                } else {
                    // Any failure hides the header banner.
                    advertisementContainer.setVisibility(View.GONE);
                }
            }
        });
        bannerRequester.channelId = 1;
        bannerRequester.execute();
    }

    private void reportBannerClick(String actionId) {
        // The count report's result is ignored; the click goes on regardless.
        ChannelBannerCountRequester bannerCountRequester = new ChannelBannerCountRequester((code, result) -> {
        });
        bannerCountRequester.actionId = actionId;
        bannerCountRequester.execute();
    }

    private void chooseArea(List<SelectCityInfo> cityInfos) {
        // A city saved by an earlier pick wins; with none, the first city whose name contains the
        // default area string is used.
        String lastRegistrationAreaJson = settingManager.getSetting(SettingKey.KEY_LAST_REGISTRATION_AREA, "");
        if (TextUtils.isEmpty(lastRegistrationAreaJson)) {
            for (SelectCityInfo areaInfo : cityInfos) {
                if (areaInfo.getAdName().contains(getString(R.string.area_gui_yang))) {
                    currentCity = areaInfo;
                    break;
                }
            }
        } else {
            try {
                // A malformed saved value is only logged, leaving currentCity as it was.
                currentCity = JsonHelper.toObject(new JSONObject(lastRegistrationAreaJson), SelectCityInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        currentLocation.setText(currentCity.getShortName());

        UserLocationInfo userLocationInfo = locationManager.getUserLocationInfo();

        // The refresh starts with the chosen city before any location check, so the list loads
        // even if a switch prompt follows.
        hospitalList.startPullRefresh();

        // With no location or no ad code, the chosen city is kept without a prompt.
        if (userLocationInfo == null || TextUtils.isEmpty(userLocationInfo.getAdCode())) {
            return;
        }

        SelectCityInfo selectCityInfo = null;
        for (SelectCityInfo item : cityInfos) {
            // Cities match on the first four characters of their ad codes, so two codes that share
            // their first four characters count as the same city.
            if (item.getAdCode().substring(0, 4).equals(userLocationInfo.getAdCode().substring(0, 4))) {
                selectCityInfo = item;
                break;
            }
        }

        if (selectCityInfo != null) {
            // Prompts only when the located city's four-character prefix differs from the current
            // city's.
            if (!userLocationInfo.getAdCode().substring(0, 4).equals(currentCity.getAdCode().substring(0, 4))) {
                final SelectCityInfo finalSelectCityInfo = selectCityInfo;
                String message = getString(R.string.registration_area_show_dialog_tip, userLocationInfo.getCity());
                AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(getString(R.string.dialog_title))
                        .setMessage(message).setPositiveButton("切换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting switches, refreshes and saves the city the same way a
                                // picker result does; declining changes nothing.
                                currentCity = finalSelectCityInfo;
                                currentLocation.setText(currentCity.getShortName());
                                hospitalList.startPullRefresh();
                                settingManager.putSetting(SettingKey.KEY_LAST_REGISTRATION_AREA, JsonHelper.toJSONObject(currentCity).toString());
                            }
                        })
                        .setNegativeButton("暂不切换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                dialog.show();
            }
        }
    }

    private void loadAreaList() {
        // The progress dialog stays up until the area list returns; a failure closes the activity,
        // since no city can be chosen without it.
        showIndeterminateProgressDialog();
        GetAreaListRequester getAreaListRequester = new GetAreaListRequester(401,
                new OnResultListener<List<SelectCityInfo>>() {
                    @Override
                    public void onResult(int responseCode, List<SelectCityInfo> selectCityInfos) {
                        dismissIndeterminateProgressDialog();
                        if (responseCode == 0) {
                            cityList = selectCityInfos;
                            chooseArea(selectCityInfos);
                        } else {
                            showToast(R.string.net_error);
                            finish();
                        }
                    }
                });
        getAreaListRequester.execute();
    }
}
