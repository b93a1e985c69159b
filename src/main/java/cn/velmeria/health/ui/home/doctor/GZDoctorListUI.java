/*
 * Shows a paged, pull-to-refresh list of doctors for a chosen city, with an optional banner, a
 * channel advertisement and a row of single-select tags in the list header. Startup first fetches
 * the city list, restores the last chosen city (or a default), and then starts a refresh; a
 * refresh fetches the tags once and then the first page of doctors. When the chosen city's doctors
 * run out and that city is not GUI_YANG_AD_CODE, paging switches to a recommend mode that appends
 * doctors from GUI_YANG_AD_CODE. The requesting flag is shared by every loader, and tag clicks and
 * the location-switch dialog wait on it. Each fetch reports back through a listener that updates
 * the adapter, the empty and no-network views, and the refresh or load-more indicator.
 */
package cn.velmeria.health.ui.home.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.area.SelectCityInfo;
import cn.velmeria.health.entity.doctor.GZDoctor;
import cn.velmeria.health.entity.doctor.GZDoctorInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.advertisement.ChannelBannerCountRequester;
import cn.velmeria.health.manager.advertisement.ChannelBannerInfo;
import cn.velmeria.health.manager.advertisement.ChannelBannerRequester;
import cn.velmeria.health.manager.av.doctor.GZDoctorManager;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.manager.gdlocation.UserLocationInfo;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.manager.request.GetAreaListRequester;
import cn.velmeria.health.manager.setting.SettingKey;
import cn.velmeria.health.manager.setting.SettingManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.GZDoctorListAdapter;
import cn.velmeria.health.ui.home.area.SelectCityActivity;
import cn.velmeria.health.ui.home.videodoctor.doctorevaluate.TagViewAdapter;
import cn.velmeria.health.ui.home.videodoctor.doctorevaluate.TagViewInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.CommonTagView;
import cn.velmeria.health.view.DoctorListBanner;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.ProportionLayout;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the load-more and the pull-refresh listener of its own list view, so every page
 * fetch is started from the two callbacks below.
 */
public class GZDoctorListUI extends BaseActivity implements OnLoadMoreListener, OnPullRefreshListener {
    /**
     * Area code used for the recommend-mode fetch and for the check that decides whether recommend
     * mode can start at all.
     */
    public static final String GUI_YANG_AD_CODE = "520100";
    @FindViewById(R.id.gz_doctor_list_header)
    private HActionBar actionBar;
    @FindViewById(R.id.gz_doctor_list_inquiry_time)
    private TextView inquiryTimeView;
    @FindViewById(R.id.gz_doctor_list)
    private PullRefreshView doctorListView;
    @FindViewById(R.id.gz_doctor_list_no_net_show)
    private RelativeLayout noNetView;

    /**
     * Header views below are taken from the inflated header layout, not injected, because that
     * layout is not part of the activity's content view.
     */
    private ProportionLayout bannerLayout;
    private DoctorListBanner doctorBanner;
    private AsyncImageView adImageView;
    private TextView noDoctorView;
    private ProportionLayout adContainer;
    @HApplication.Manager
    private GZDoctorManager gzDoctorManager;
    @HApplication.Manager
    private SdManager sdManager;
    @HApplication.Manager
    private PesUserManager pesUserManager;
    @HApplication.Manager
    private HomeDataManager homeDataManager;
    @HApplication.Manager
    private SettingManager settingManager;
    @HApplication.Manager
    private GaoDeLocationManager locationManager;
    private static final String KEY_TITLE_EXTRA = "key_title";
    private static final String INTENT_FROM_EXTRA = "intent_from";
    private static final String INQUIRY_FROM_EXTRA = "inquiry_from";

    private CommonTagView tagView;
    private TagViewAdapter tagViewAdapter;
    private LinearLayout tagViewContainer;

    private GZDoctorListAdapter doctorAdapter;
    private List<GZDoctor> doctorList;
    private InquiryFrom inquiryFrom;
    private String intentFrom;
    /**
     * Last page number reported by the server for the city list; a load-more asks for this plus
     * one.
     */
    private int currentPage = 0;
    /**
     * Counts doctors dropped from the list because a later page returned them again, so the total
     * check still reaches the server's total.
     */
    private int repeatedDoctorCount = 0;
    private SelectCityInfo selectedCity;
    private List<SelectCityInfo> cityList;
    private List<TagViewInfo> tagInfos = new ArrayList<>();
    /**
     * Tag id sent with every doctor request; it is empty when no tag is selected.
     */
    private String selectedTagId = "";
    /**
     * True while a doctor request is in flight; tag clicks are ignored and the city-switch dialog
     * waits while it is set.
     */
    private boolean requesting = false;
    /**
     * Each tag click changes selectedTagId and then asks the list view to start a pull refresh,
     * whose listener is this activity, so the list reloads from page one with the new filter.
     */
    private TagViewAdapter.OnTagClickListener tagClickListener = new TagViewAdapter.OnTagClickListener() {
        @Override
        public void addTag(View view, int pos, TagViewInfo tagViewInfo) {
            // Clicks that arrive during a request are dropped, so the tag state never changes
            // under a running fetch.
            if (!requesting) {
                selectedTagId = tagViewInfo.getTagId() + "";
                doctorListView.startPullRefresh();
                setTagStatus(tagViewInfo.getTagId(), 1);
                getManager(UMMobClickManager.class).onEvent("doctor_list_tag_click", tagViewInfo.getTagName());
            }
        }

        @Override
        public void removeTag(View view, int pos, TagViewInfo tagViewInfo) {
            if (!requesting) {
                selectedTagId = "";
                setTagStatus(tagViewInfo.getTagId(), 0);
                doctorListView.startPullRefresh();
            }
        }
    };

    private List<GZDoctor> bannerList;
    /**
     * Page counter for the recommend-mode list, kept apart from currentPage; it is reset to 0 each
     * time recommend mode starts.
     */
    private int doctorListPage = 0;
    /**
     * When true, load-more fetches recommended doctors instead of the next page for the chosen
     * city.
     */
    private boolean inRecommendMode = false;

    /**
     * Starts the list with a custom title; a null or empty title falls back to the default title
     * string.
     */
    public static void startActivity(String title, Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GZDoctorListUI.class);
        intent.putExtra(KEY_TITLE_EXTRA, title);
        context.startActivity(intent);
    }

    /**
     * Passes a null title, so the default title is shown.
     */
    public static void startActivity(Context context) {
        startActivity(null,context);
    }

    /**
     * Opens the list with only a source marker and no title or inquiry source.
     */
    public static void startActivity(Context context,String intentFrom) {
        Intent intent = new Intent();
        intent.setClass(context, GZDoctorListUI.class);
        intent.putExtra(INTENT_FROM_EXTRA, intentFrom);
        context.startActivity(intent);
    }

    /**
     * The inquiry source is passed on to the adapter and the banner, which receive it with each
     * doctor entry.
     */
    public static void startActivity(Context context,@Nullable String title,InquiryFrom inquiryFrom) {
        Intent intent = new Intent();
        intent.setClass(context, GZDoctorListUI.class);
        intent.putExtra(KEY_TITLE_EXTRA, title);
        intent.putExtra(INQUIRY_FROM_EXTRA, inquiryFrom);
        context.startActivity(intent);
    }

    /**
     * Keeps the tags single-select: only the tag whose id matches can end with status 1, and every
     * other tag is reset to 0. With status 0 all tags end up cleared.
     */
    private void setTagStatus(int tagId, int status) {
        for (int i = 0; i < tagInfos.size(); i++) {
            if (tagInfos.get(i).getTagId() == tagId) {
                if (status == 1) {
                    tagInfos.get(i).setStatus(1);
                } else {
                    tagInfos.get(i).setStatus(0);
                }
            } else {
                tagInfos.get(i).setStatus(0);
            }
        }
        // The adapter is set again after the list changes so the tag view redraws with the new
        // statuses.
        tagViewAdapter.changeList(tagInfos);
        tagView.setAdapter(tagViewAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must run before the header setup, which uses actionBar and doctorListView, and
        // the header must exist before initList, which uses tagView from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gz_doctor_list);
        ViewInjecter.inject(this);
        initTitleAndHeader();
        initList();
    }

    private void initTitleAndHeader() {
        String title = getIntent().getStringExtra(KEY_TITLE_EXTRA);
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitleText(title);
        } else {
            actionBar.setTitleText(R.string.doctor_list);
        }
        actionBar.setRightTextIcon(R.drawable.ic_select_area);
        // A missing source marker becomes an empty string, so later reads never see null.
        intentFrom = getIntent().getStringExtra(INTENT_FROM_EXTRA);
        inquiryFrom = getIntent().getParcelableExtra(INQUIRY_FROM_EXTRA);
        if (intentFrom==null) intentFrom = "";

        // Inflated against the list view without attaching, so the list gets proper layout params
        // and the header is added once below.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_gz_doctor_header, doctorListView, false);
        bannerLayout = headerView.findViewById(R.id.gz_doctor_list_banner_ly);
        doctorBanner = headerView.findViewById(R.id.gz_doctor_list_banner);
        adContainer = headerView.findViewById(R.id.advertisement_contain);
        adImageView = headerView.findViewById(R.id.advertisement_image);
        tagView = headerView.findViewById(R.id.gz_doctor_tag_view);
        noDoctorView = headerView.findViewById(R.id.gz_doctor_list_no_doctor_show);
        tagViewContainer = headerView.findViewById(R.id.gz_doctor_tag_view_container);
        doctorListView.addHeaderView(headerView);
        // Position 2 opens city selection with a copy of the loaded city list and the current
        // city; any other position is consumed without action.
        actionBar.setOnActionBarClickListener(position -> {
            // 2: right text (city selection)
            if (position==2){
                SelectCityActivity.startActivityForResult(this,new ArrayList<>(cityList),selectedCity);
            }
            return true;
        });
    }

    private void initList() {
        doctorAdapter = new GZDoctorListAdapter(getContext());
        doctorAdapter.setInquiryFrom(inquiryFrom);
        doctorList = new ArrayList<>();
        doctorListView.setAdapter(doctorAdapter);
        // The adapter holds the same list object that the loaders change, and changeItems is
        // called again after each change.
        doctorAdapter.changeItems(doctorList);
        doctorListView.setOnLoadMoreListener(this);
        // Load-more stays off until the first page shows that more doctors exist.
        doctorListView.setLoadMoreEnable(false);
        doctorListView.setOnPullRefreshListener(this);
        tagViewAdapter = new TagViewAdapter(getActivity(), tagInfos);
        tagView.setAdapter(tagViewAdapter);
        tagViewAdapter.setOnTagClickListener(tagClickListener);
        // Only the city list is fetched here; doctors load after a city is restored, because
        // loadDoctors reads selectedCity.
        loadAreaList();
        loadChannelBanner();
    }

    private void loadTags() {//加载疾病标签
        // The first argument, 1, is passed through as given; the listener casts the result to a
        // tag list.
        gzDoctorManager.getGZDoctorTag(1, new OnResultListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(int code, Object data) {
                handleTagResult(code, (List<TagViewInfo>) data);
            }

            public void handleTagResult(int error, List<TagViewInfo> tagList) {
                // On failure the tag row is hidden and tagInfos stays empty, so the next pull
                // refresh will try the tags again.
                if (error == 0 && tagList != null) {
                    tagViewContainer.setVisibility(View.VISIBLE);
                    tagInfos.clear();
                    tagInfos.addAll(tagList);
                    tagViewAdapter.changeList(tagInfos);
                    tagView.setAdapter(tagViewAdapter);
                } else {
                    tagViewContainer.setVisibility(View.GONE);
                }
                // The first page of doctors loads whether or not the tags arrived.
                loadDoctors(true, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPullDownRefresh(PullRefreshView pull) {
        // The empty view is hidden while the reload runs and is shown again only if the result has
        // no doctors.
        noDoctorView.setVisibility(View.GONE);
        // Tags are fetched only while none are held; after that a refresh goes straight to page 0,
        // which loadDoctors turns into a request for page 1.
        if (tagInfos.size() == 0) {
            loadTags();
        } else {
            loadDoctors(true, 0);
        }
    }

    @Override
    public void onLoadMore(PullRefreshView pull) {
        // Recommend mode pages through its own counter; otherwise the next page after currentPage
        // is requested for the chosen city.
        if (inRecommendMode){
            loadMoreDoctors(false);
        }else{
            loadDoctors(false, currentPage);
        }
    }

    /**
     * Fetches recommended doctors for GUI_YANG_AD_CODE and appends them after the city's doctors;
     * fresh only picks which indicator is stopped at the end.
     */
    private void loadMoreDoctors(boolean fresh){
        requesting = true;
        gzDoctorManager.getGZDoctorList(((error, info) -> {
            requesting = false;
            if (error==0) {
                doctorList.addAll(info.getList());
                doctorAdapter.changeItems(doctorList);
                doctorListPage = info.getCurrentPage();
                // Load-more stays on while the recommended part is shorter than the server total.
                // Example: recommend index 12, adapter count 22 gives 10 shown; with a total of
                // 30, 10 < 30 keeps load-more on.
                if (doctorAdapter.getCount()-doctorAdapter.getRecommendDocIndex()<info.getTotal()){
                    doctorListView.setLoadMoreEnable(true);
                }else{
                    doctorListView.setLoadMoreEnable(false);
                }
                if (doctorAdapter.getCount()>0) {
                    noDoctorView.setVisibility(View.GONE);
                } else {
                    noDoctorView.setVisibility(View.VISIBLE);
                }
            } else {
                showToast(R.string.find_item_get_no_net);
            }
            // This stops the indicator for the refresh or load-more that led here, including when
            // loadDoctors handed off to recommend mode.
            if (fresh) {
                doctorListView.stopPullRefresh();
            } else {
                doctorListView.stopLoadMore();
            }
        }), doctorListPage+1, selectedTagId, GUI_YANG_AD_CODE);
    }

    private void loadDoctors(final boolean fresh, int page) {
        requesting = true;
        // The area code is read when the request starts, so a city change during the request does
        // not change what was asked for.
        final String adCode = selectedCity.getAdCode();
        gzDoctorManager.getGZDoctorList(new OnResultListener() {
            @Override
            public void onResult(int code, Object data) {
                handleDoctorResult(code, (GZDoctorInfo) data);
            }

            public void handleDoctorResult(int error, GZDoctorInfo info) {
                if (error == 0) {
                    inquiryTimeView.setVisibility(View.VISIBLE);
                    noNetView.setVisibility(View.GONE);
                    // The banner is replaced only when the response carries a non-empty one;
                    // otherwise the previous banner stays.
                    if (info.getBanner() != null && info.getBanner().size() > 0) {
                        bannerList = info.getBanner();
                        showBanner(bannerList);
                    }
                    if (fresh) {//fresh为true，是下拉刷新，清空保持的doctorlist数据。
                        repeatedDoctorCount = 0;
                        doctorList.clear();
                        // A fresh load also clears the recommend boundary, because the list
                        // restarts with the city's own doctors.
                        doctorAdapter.setRecommendDocIndex(-1);
                    }
                    // The loop runs over a copy so doctorList can be changed inside it without
                    // breaking the iteration.
                    List<GZDoctor> oldDoctorList = new ArrayList<>(doctorList);
                    List<GZDoctor> newDoctor = info.getList();
                    for (GZDoctor oldDoctor : oldDoctorList) {
                        for (GZDoctor newDoc : newDoctor) {
                            // An older entry with the same doctor id as a new one is removed and
                            // counted, so the newer copy takes its place at the end.
                            if (oldDoctor.getDocId().equals(newDoc.getDocId())) {
                                doctorList.remove(oldDoctor);
                                repeatedDoctorCount += 1;
                            }
                        }
                    }
                    doctorList.addAll(newDoctor);
                    doctorAdapter.changeItems(doctorList);
                    String lastFormat = getString(R.string.video_list_doctor_inquiry_time);
                    String format = String.format(lastFormat, info.getWorkTime());
                    inquiryTimeView.setText(format);
                    currentPage = info.getCurrentPage();
                    // Dropped duplicates still count toward the total. Example: total 25, page one
                    // has 10, and page two has 10 of which 2 repeat; the list holds 18, plus 2
                    // repeats makes 20 < 25, so load-more stays on.
                    if (doctorList.size() + repeatedDoctorCount >= info.getTotal()) {
                        // Once a non-default city runs out, recommend mode starts at index
                        // doctorList.size(); for GUI_YANG_AD_CODE itself, paging just ends.
                        if (!selectedCity.getAdCode().equals(GUI_YANG_AD_CODE)){
                            doctorAdapter.setRecommendDocIndex(doctorList.size());
                            inRecommendMode = true;
                            doctorListPage = 0;
                            loadMoreDoctors(fresh);
                            // requesting stays true and the indicator is left running here,
                            // because loadMoreDoctors sets and clears both when it finishes.
                            return;
                        }else{
                            doctorListView.setLoadMoreEnable(false);
                        }
                    } else {
                        inRecommendMode = false;
                        doctorListView.setLoadMoreEnable(true);
                    }
                    requesting = false;
                    if (doctorAdapter.getCount()>0) {
                        noDoctorView.setVisibility(View.GONE);
                    } else {
                        noDoctorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    requesting = false;
                    noDoctorView.setVisibility(View.GONE);
                    // The no-network view replaces the list only when nothing is shown; if doctors
                    // are already listed they stay visible and only a toast appears.
                    if (doctorAdapter.getCount()>0) {
                        noNetView.setVisibility(View.GONE);
                        inquiryTimeView.setVisibility(View.VISIBLE);
                    } else {
                        noNetView.setVisibility(View.VISIBLE);
                        inquiryTimeView.setVisibility(View.GONE);
                    }
                    showToast(R.string.find_item_get_no_net);
                }
                // Each indicator is stopped only if it is running, since a pull refresh and a
                // load-more share this handler.
                if (fresh) {
                    if (doctorListView.isRefreshing()) {
                        doctorListView.stopPullRefresh();
                    }
                } else {
                    if (doctorListView.isLoadingMore()) {
                        doctorListView.stopLoadMore();
                    }
                }
            }
        }, page + 1, selectedTagId, adCode);
    }

    /**
     * The banner area is hidden for a null or empty list, so no empty banner frame is shown.
     */
    private void showBanner(List<GZDoctor> bannerList) {
        if (bannerList != null && bannerList.size() != 0) {
            bannerLayout.setVisibility(View.VISIBLE);
            doctorBanner.setBanner(bannerList, sdManager.getHomeImgPath(),
                    R.drawable.ic_doctor_list_banner_point_selector, inquiryFrom);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void loadChannelBanner() {
        ChannelBannerRequester r = new ChannelBannerRequester(new OnResultListener() {
            @Override
            public void onResult(int error, Object data) {
                ChannelBannerInfo channelBannerInfo = (ChannelBannerInfo) data;
                if (error == 0) {
                    ChannelBannerInfo.SizeInfo sizeInfo = channelBannerInfo.getCoverInfo().getSizeInfo();
                    // Height divided by width, done in float arithmetic because the numerator is a
                    // Float. Example: height 300 and width 750 give a factor of 0.4.
                    float widthFactor = Float.valueOf(sizeInfo.getHeight()) / sizeInfo.getWidth();
                    adContainer.setScaleSize(widthFactor);
                    adImageView.loadUrlImage(channelBannerInfo.getCoverInfo().getImageUrl());
                    adContainer.setVisibility(View.VISIBLE);
                    // A click first sends a count request for this banner and then opens the
                    // target that the banner's function info describes.
                    adContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            countBannerClick(channelBannerInfo.getActionId());
                            ChannelBannerInfo.FunctionInfo functionInfo = channelBannerInfo.getFunctionInfo();
                            homeDataManager.startActivity(functionInfo.getJumpType(), functionInfo.getAppColum(), functionInfo.getContent(), getContext());
                        }
                    });
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            }
        });
        // Channel 2 is set on the requester before it runs.
        r.channelId = 2;
        r.execute();
    }

    private void countBannerClick(String actionId) {
        // Sends the click count and ignores its result, so a failed count does not affect
        // navigation.
        ChannelBannerCountRequester countRequester = new ChannelBannerCountRequester(new OnResultListener() {
            @Override
            public void onResult(int error, Object data) {
            }
        });
        countRequester.actionId = actionId;
        countRequester.execute();
    }

    private void restoreSelectedCity(List<SelectCityInfo> cities) {
        // A saved city, stored as JSON, takes priority; with none saved, the first listed city
        // whose name contains the area_gui_yang string is chosen.
        String cityStr = settingManager.getSetting(SettingKey.KEY_LAST_DISEASE_ASK_DOCTOR_AREA, "");
        if (TextUtils.isEmpty(cityStr)) {
            for (SelectCityInfo cityInfo : cities) {
                if (cityInfo.getAdName().contains(getString(R.string.area_gui_yang))) {
                    selectedCity = cityInfo;
                    break;
                }
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(cityStr);
                selectedCity = JsonHelper.toObject(jsonObject, SelectCityInfo.class);
            } catch (JSONException e) {
                // When parsing fails, the exception is only printed and selectedCity keeps
                // whatever value it already had.
                e.printStackTrace();
            }
        }
        actionBar.setRightText(selectedCity.getShortName());
        UserLocationInfo locationInfo = locationManager.getUserLocationInfo();
        // The refresh starts before the location check, so the list loads even when the location
        // is unknown or the user declines to switch.
        doctorListView.startPullRefresh();
        if (locationInfo == null || TextUtils.isEmpty(locationInfo.getAdCode())) {
            return;
        }
        SelectCityInfo selectedInfo = null;
        for(SelectCityInfo selectCityInfo:cities){
            // Cities match on the first four characters of their area codes. Example: codes 123456
            // and 123401 match because both start with 1234.
            if (selectCityInfo.getAdCode().substring(0, 4).equals(locationInfo.getAdCode().substring(0, 4))) {
                selectedInfo = selectCityInfo;
                break;
            }
        }
        if (selectedInfo != null) {
            // The dialog appears only when the located city is in the list and differs from the
            // current city by that same four-character prefix.
            if (!locationInfo.getAdCode().substring(0, 4).equals(selectedCity.getAdCode().substring(0, 4))) {
                String message = getString(R.string.area_show_dialog_tip, locationInfo.getCity());
                final SelectCityInfo locatedCity = selectedInfo;
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.dialog_title))
                        .setMessage(message)
                        .setPositiveButton("切换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Run at once, and while a request is in flight it posts itself
                                // again every 200 ms until the flag clears, so the switch never
                                // overlaps a running fetch.
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Wait until the running request has finished
                                        if (requesting){
                                            getHandler().postDelayed(this,200);
                                            return;
                                        }
                                        selectedCity = locatedCity;
                                        actionBar.setRightText(selectedCity.getShortName());
                                        doctorListView.startPullRefresh();
                                        // The chosen city is saved so that the next start restores
                                        // it instead of the default.
                                        settingManager.putSetting(SettingKey.KEY_LAST_DISEASE_ASK_DOCTOR_AREA, JsonHelper.toJSONObject(selectedCity).toString());
                                    }
                                }.run();
                            }
                        })
                        .setNegativeButton("暂不切换", new DialogInterface.OnClickListener() {
                            // Declining leaves the current city unchanged and stores nothing.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create();
                alertDialog.show();
            }
        }
    }

    private void loadAreaList() {
        // The progress dialog covers the city-list fetch, because no doctors can load before a
        // city is set.
        showIndeterminateProgressDialog();
        // The requester is built with the value 101 and a callback that either stores the list and
        // restores a city, or reports the error.
        GetAreaListRequester areaListRequester = new GetAreaListRequester(101, (error, data) -> {
            dismissIndeterminateProgressDialog();
            if (error == 0) {
                cityList = data;
                restoreSelectedCity(cityList);
            } else {
                showToast(R.string.net_error);
                // On failure the activity closes, so the list is never shown without a city list.
                finish();
            }
        });
        areaListRequester.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 1111 and RESULT_OK is handled; other results are
        // ignored.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            // The recommend boundary is cleared before the refresh, because the new city's list
            // replaces what was shown.
            doctorAdapter.setRecommendDocIndex(-1);
            selectedCity = (SelectCityInfo) data.getSerializableExtra("key_info");
            actionBar.setRightText(selectedCity.getShortName());
            settingManager.putSetting(SettingKey.KEY_LAST_DISEASE_ASK_DOCTOR_AREA, JsonHelper.toJSONObject(selectedCity).toString());
            doctorListView.startPullRefresh();
        }
    }
}
