/*
 * Builds the home tab's view: a health-info child fragment added once to the child fragment
 * manager, a function grid filled from a home-info request, a medicine-search button, and a news
 * section where a horizontal tab strip and a ViewPager follow each other. Both requests start in
 * onCreateView and answer through callbacks that first check the view fields, which onDestroyView
 * nulls, so an answer that arrives after the view is gone does nothing. Tapping a tab moves the
 * pager, and selecting a page tells the tab adapter which tab to mark, so the two stay in step.
 */
package cn.velmeria.health.ui.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.entity.home.HomeInfo;
import cn.velmeria.health.entity.news.NewsTabInfo;
import cn.velmeria.health.fragment.HealthInfoFragment;
import cn.velmeria.health.manager.news.GetNewsTabRequester;
import cn.velmeria.health.manager.registration.GetHomeInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.NewsTabAdapter;
import cn.velmeria.health.ui.home.homesub.view.HomeFunctionView;
import cn.velmeria.health.ui.home.medicinal.MedicineSearchUI;
import cn.velmeria.health.ui.news.NewsFragment;

import java.util.List;

/**
 * 首页选项卡：健康评分与简要报告面板（HealthInfoFragment），首页功能点（信息服务器的首页数据，点击打开对应页面）、药品搜索入口，
 * 以及资讯：信息服务器的资讯栏目（NewsTabAdapter）与每个栏目一页的列表（NewsFragment）
 */
public class HomeFragment extends BaseFragment {

    /**
     * Null while no view exists; the home-info callback checks it before filling the grid.
     */
    private HomeFunctionView functionView;
    /**
     * Only read by the tab click listener when a tab is tapped, so it being assigned after that
     * listener is created is fine; nulled in onDestroyView.
     */
    private ViewPager newsPager;
    private NewsTabAdapter newsTabAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The child stays in the child manager while the tab is detached, and comes back with the view.
        if (getChildFragmentManager().findFragmentById(R.id.home_health_info) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.home_health_info, new HealthInfoFragment()).commit();
        }
        functionView = (HomeFunctionView) view.findViewById(R.id.home_function_view);
        view.findViewById(R.id.home_medicine_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedicineSearchUI.startActivity(getActivity(), null);
            }
        });
        RecyclerView newsTabs = (RecyclerView) view.findViewById(R.id.home_news_tabs);
        newsTabs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        newsTabAdapter = new NewsTabAdapter(getContext());
        newsTabAdapter.setOnItemClickListener(new NewsTabAdapter.OnItemClickListener() {
            @Override
            public void item(NewsTabInfo info, int position) {
                // A tab's position is also its page index, because the pager adapter builds one
                // page per tab from the same list the strip shows.
                newsPager.setCurrentItem(position);
            }
        });
        newsTabs.setAdapter(newsTabAdapter);
        newsPager = (ViewPager) view.findViewById(R.id.home_news_pager);
        newsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the marked tab in line when the user swipes the pager instead of tapping a
                // tab.
                newsTabAdapter.setLastPosition(position);
            }
        });
        // Each new view starts both requests again, so a tab whose view is recreated fetches its
        // data afresh.
        loadHomeInfo();
        loadNewsTabs();
        return view;
    }

    private void loadHomeInfo() {
        new GetHomeInfo(new OnResultListener<HomeInfo>() {
            @Override
            public void onResult(int code, HomeInfo homeInfo) {
                // Only a successful answer (code 0) with a top module fills the grid, and only
                // while the view still exists.
                if (code == 0 && functionView != null && homeInfo.getTopModule() != null) {
                    functionView.setHomeFunctionInfos(homeInfo.getTopModule(), true);
                }
            }
        }, 0).execute();
    }

    private void loadNewsTabs() {
        new GetNewsTabRequester(new OnResultListener<List<NewsTabInfo>>() {
            @Override
            public void onResult(int code, final List<NewsTabInfo> tabs) {
                // A failed request leaves the strip empty and the pager without an adapter; an
                // answer arriving after onDestroyView is dropped.
                if (code != 0 || newsPager == null) {
                    return;
                }
                newsTabAdapter.setNewsTabInfos(tabs);
                // Pages are made by position; FragmentPagerAdapter keeps the fragments it made in
                // the child manager, so getItem only runs for a page not yet created, and the size
                // of tabs fixes the page count.
                newsPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return NewsFragment.newInstance(tabs.get(position));
                    }

                    @Override
                    public int getCount() {
                        return tabs.size();
                    }
                });
            }
        }).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so nulling these makes callbacks still pending skip
        // their work.
        functionView = null;
        newsPager = null;
    }
}
