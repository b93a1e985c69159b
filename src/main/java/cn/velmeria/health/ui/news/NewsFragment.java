/*
 * Shows one news column as a pull-to-refresh list with a banner carousel above it, backed by a
 * per-column cache. newInstance picks the article or video subclass from the tab type and passes
 * the tab through the arguments. onCreate reads the tab back and loads cached items and banners.
 * onCreateView lets the subclass set mAdapter through initAdapter, then shows the cache and starts
 * a refresh, but only on the first view creation. loadFirstData replaces the lists, cache and
 * total from page 1, loadMoreData appends later pages, and refreshViews turns the current lists
 * into adapter rows, carousel visibility, the load-more switch and at most one empty or error
 * view.
 */
package cn.velmeria.health.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.entity.ShareBrowserNeedInfo;
import cn.velmeria.health.entity.news.NewsInfo;
import cn.velmeria.health.entity.news.NewsTabInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.cache.CacheManager;
import cn.velmeria.health.manager.news.NewsManager;
import cn.velmeria.health.ui.adapter.BaseListAdapter;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.FindImageCycleView;
import cn.velmeria.health.view.ProportionLayout;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment implements OnLoadMoreListener, OnPullRefreshListener {
    /**
     * Key under which newInstance stores the tab and onCreate reads it back, so both must use this
     * same constant.
     */
    private static final String TAB_INFO_KEY = "news_tab_info";
    @HApplication.Manager
    private CacheManager cacheManager;
    @FindViewById(R.id.list_view_get_error)
    private RelativeLayout errorLayout;
    @FindViewById(R.id.list_all_data_empty)
    private TextView allDataEmptyView;
    @FindViewById(R.id.list_data_empty_only)
    private TextView onlyDataEmptyView;
    @FindViewById(R.id.ad_view_container)
    private ProportionLayout adContainer;
    @FindViewById(R.id.ad_view)
    private FindImageCycleView adView;
    @HApplication.Manager
    private NetworkManager networkManager;
    @HApplication.Manager
    private NewsManager newsManager;
    protected PullRefreshView mPullRefreshView;
    protected BaseListAdapter<NewsInfo> mAdapter;
    /**
     * List backing the adapter: set from the cache in onCreate, replaced by a first-page load and
     * appended to by later pages; it outlives the view, so refreshViews can redraw without a
     * request.
     */
    private List<NewsInfo> items;
    private List<NewsInfo> banners;
    private NewsTabInfo tabInfo;
    /**
     * Last page fetched: a first-page load resets it to 1 and each successful load-more raises it
     * by one, so the next request asks for page + 1.
     */
    private int page = 1;
    /**
     * Item count reported by the last successful first-page load; load more stays enabled while
     * the adapter holds fewer items than this.
     */
    private int total;
    /**
     * Set on the first onCreateView, so the cache display and the automatic refresh happen once
     * per fragment instance; later view recreations only redraw from the fields.
     */
    private boolean loaded = false;
    @HApplication.Manager
    private UMMobClickManager statManager;
    /**
     * Tab type 1 yields an ArticleFragment and every other type a VideoFragment; the tab travels
     * in the arguments bundle so onCreate can read it again when the system recreates the
     * fragment.
     */
    public static NewsFragment newInstance(NewsTabInfo tabInfo) {
        NewsFragment fragment;
        if (tabInfo.getType() == 1) {
            fragment = new ArticleFragment();
        } else {
            fragment = new VideoFragment();
        }
        Bundle arguments = new Bundle();
        arguments.putSerializable(TAB_INFO_KEY, tabInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabInfo = (NewsTabInfo) getArguments().getSerializable(TAB_INFO_KEY);
        // Runs before any view exists and needs tabInfo already read, because the cache keys
        // include its column id.
        loadCache();
    }

    private void loadCache() {
        int columnId = tabInfo.getColumnId();
        // The keys append the column id so each tab has its own cache entry; saveCache must build
        // exactly the same keys, and showCachedData checks both lists for null.
        items = cacheManager.getList("key_knowledgeitem_list" + columnId, NewsInfo.class);
        banners = cacheManager.getList("key_knowledgebanner_list" + columnId, NewsInfo.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // mPullRefreshView carries no injection annotation, so it is looked up by hand and given
        // its header here, before initAdapter and setListeners use it.
        initListView(rootView, inflater);
        ViewInjecter.inject(this, rootView);
        // Subclass hook that must assign mAdapter; showCachedData, refreshViews and setListeners
        // below all depend on it.
        initAdapter();
        setListeners();
        if (!loaded) {
            showCachedData();
            // Cached content is drawn before the refresh is started, and the flag then stops both
            // steps from repeating on the next view creation.
            mPullRefreshView.startPullRefresh();
            loaded = true;
        } else {
            refreshViews();
        }
        return rootView;
    }

    private void showCachedData() {
        if (items != null) {
            mAdapter.changeItems(items);
        }
        // A null banner list leaves the carousel container as it was laid out, while an empty list
        // hides it.
        if (banners != null) {
            if (banners.size() > 0) {
                adContainer.setVisibility(View.VISIBLE);
                // The carousel gets a copy of the banners typed as KnowledgeItemInfo; taps come
                // back to bannerListener with a position that indexes the banners field.
                adView.setImageResources(new ArrayList<KnowledgeItemInfo>(banners), bannerListener);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    private void setListeners() {
        mPullRefreshView.setOnPullRefreshListener(this);
        mPullRefreshView.setOnLoadMoreListener(this);
        // Load more stays off until refreshViews or a finished page compares the adapter size with
        // total.
        mPullRefreshView.setLoadMoreEnable(false);
    }

    /**
     * The base version leaves mAdapter null; subclasses assign it and attach it to
     * mPullRefreshView.
     */
    protected void initAdapter() {

    }

    private void initListView(View rootView, LayoutInflater inflater) {
        mPullRefreshView = (PullRefreshView) rootView.findViewById(R.id.list_view);
        View headerView = inflater.inflate(R.layout.header_news_list, mPullRefreshView, false);
        mPullRefreshView.addHeaderView(headerView);
    }

    /**
     * Called only after a successful first page, so the cache holds page 1 data and never the
     * appended pages.
     */
    private void saveCache(List<NewsInfo> knowledgeItemInfoRsp, List<NewsInfo> banners) {
        int columnId = tabInfo.getColumnId();
        cacheManager.putList("key_knowledgeitem_list" + columnId, knowledgeItemInfoRsp);
        cacheManager.putList("key_knowledgebanner_list" + columnId, banners);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adView.pushImageCycle();
    }

    @Override
    public void onLoadMore(PullRefreshView refreshView) {
        loadMoreData();
    }

    @Override
    public void onPullDownRefresh(PullRefreshView refreshView) {
        // Every state view is cleared before the request, and the result decides again which one,
        // if any, to show.
        errorLayout.setVisibility(View.GONE);
        allDataEmptyView.setVisibility(View.GONE);
        onlyDataEmptyView.setVisibility(View.GONE);
        loadFirstData();
    }

    protected void loadFirstData() {
        int columnId = tabInfo.getColumnId();
        // The first page is requested with an empty last id, page 1 and a page size of ten.
        newsManager.getNewsList(columnId, "", 1, 10, new NewsManager.OnGetKnowledgeList() {
            @Override
            public void onResult(int code, int totalNum, ArrayList<NewsInfo> items, ArrayList<NewsInfo> banners) {
                // Results that arrive after the fragment is detached or removed are dropped.
                if (!isAdded()) return;
                if (code == 0) {
                    // A successful first page replaces rather than merges: page, cache, both lists
                    // and total are reset, then refreshViews redraws everything.
                    page = 1;
                    saveCache(items, banners);
                    NewsFragment.this.banners = banners;
                    NewsFragment.this.items = items;
                    total = totalNum;
                    refreshViews();
                } else {
                    allDataEmptyView.setVisibility(View.GONE);
                    onlyDataEmptyView.setVisibility(View.GONE);
                    // On failure the old rows stay; the error layout appears only when the adapter
                    // has nothing to show behind it.
                    if (mAdapter.getItems().size() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(getContext(), getString(R.string.find_item_get_no_net), Toast.LENGTH_SHORT).show();
                }
                // Ends the refresh animation on success and on failure; a result dropped by the
                // isAdded check returns before this line.
                mPullRefreshView.stopPullRefresh();
            }
        });
    }

    protected void loadMoreData() {
        // The next page is requested with the time of the last shown item as its cursor and a page
        // size of five, so the adapter must hold at least one item when this runs.
        int nextPage = page + 1;
        String lastId = String.valueOf(mAdapter.getItem(mAdapter.getItems().size() - 1).getTime());
        int columnId = tabInfo.getColumnId();
        newsManager.getNewsList(columnId, lastId, nextPage, 5, new NewsManager.OnGetKnowledgeList() {
            @Override
            public void onResult(int code, int total, ArrayList<NewsInfo> items, ArrayList<NewsInfo> banners) {
                if (!isAdded()) return;
                // The callback's total parameter shadows the field; it is used only for this
                // page's enable check, and the field keeps the first page's value.
                if (code == 0) {
                    page = page + 1;
                    // Appends to the same list that refreshViews later hands to the adapter, so
                    // the extra pages survive a view recreation.
                    NewsFragment.this.items.addAll(items);
                    mAdapter.changeItems(NewsFragment.this.items);
                    // Example: total 23 after a first page of 10; pages of five bring 15 and then
                    // 20, which keep load more on, and a last page of three reaches 23 and turns
                    // it off.
                    if (mAdapter.getItems().size() >= total) {
                        mPullRefreshView.setLoadMoreEnable(false);
                    } else {
                        mPullRefreshView.setLoadMoreEnable(true);
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.find_item_get_no_net), Toast.LENGTH_SHORT).show();
                }
                mPullRefreshView.stopLoadMore();
            }
        });
    }

    private void refreshViews() {
        mAdapter.changeItems(items);
        if (banners != null && banners.size() > 0) {
            adContainer.setVisibility(View.VISIBLE);
            adView.setImageResources(new ArrayList<KnowledgeItemInfo>(banners), bannerListener);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // The same comparison as after a page load: load more is on only while fewer rows are
        // shown than total.
        if (mAdapter.getItems().size() >= total) {
            mPullRefreshView.setLoadMoreEnable(false);
        } else {
            mPullRefreshView.setLoadMoreEnable(true);
        }
        // With no rows and a connection, all-data-empty shows when the banner list exists and is
        // empty, and only-data-empty shows otherwise (banners present or the list null); with no
        // connection, the error layout shows instead.
        if (mAdapter.getCount() == 0) {
            if (NetworkManager.hasNet()) {
                errorLayout.setVisibility(View.GONE);
                if (banners != null && banners.size() == 0) {
                    allDataEmptyView.setVisibility(View.VISIBLE);
                    onlyDataEmptyView.setVisibility(View.GONE);
                } else {
                    allDataEmptyView.setVisibility(View.GONE);
                    onlyDataEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                allDataEmptyView.setVisibility(View.GONE);
                onlyDataEmptyView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
            allDataEmptyView.setVisibility(View.GONE);
            onlyDataEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the tapped banner in ShareBrowserUI with sharing on, using its web URL both as the
     * page to load and as the link to share, then records the click and a stats event under the
     * banner's title.
     */
    private FindImageCycleView.ImageCycleViewListener bannerListener =
            new FindImageCycleView.ImageCycleViewListener() {
                @Override
                public void onImageClick(int position, View imageView) {
                    Intent intent = new Intent(getContext(), ShareBrowserUI.class);
                    ShareBrowserNeedInfo needInfo = new ShareBrowserNeedInfo();
                    // position indexes the banners field as it is at tap time, the same list that
                    // refreshViews and showCachedData hand to the carousel.
                    NewsInfo banner = banners.get(position);
                    needInfo.setTitle(banner.getTitle());
                    needInfo.setContent(banner.getContent());
                    needInfo.setShareLoadUrl(banner.getArtWebUrl());
                    needInfo.setImagePic(banner.getImageUrl());
                    needInfo.setCurrentLoadUrl(banner.getArtWebUrl());
                    needInfo.setArticleId(String.valueOf(banner.getId()));
                    needInfo.setIsNeedShareContent(1);
                    intent.putExtra(ShareBrowserUI.SHARE_NEED_INFO, needInfo);
                    intent.putExtra(ShareBrowserUI.KNOWLEDGE_INFO, (Serializable) banners.get(position));
                    startActivity(intent);
                    CommonUtils.sendClickCount(1, String.valueOf(banner.getId()));
                    statManager.onEvent("knowledge", banner.getTitle());
                }
            };
}
