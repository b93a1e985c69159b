/*
 * Shows a paged list of knowledge items for one category, with a banner header, pull-to-refresh
 * and load-more. onCreate reads the category id, fills the adapter and banners from CacheManager
 * under category-specific keys, and starts a refresh request, so cached content can show before
 * network results. KnowledgeManager reports back through onResult, which replaces items, banners
 * and cache on a refresh or appends on a load-more, then enables load-more only while the adapter
 * holds fewer items than the server total. View fields are nulled in onDestroyView, so every view
 * access in onResult and loadKnowledge is null-checked, since results may arrive while no view
 * exists.
 */
package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.KnowledgeListItemAdapter;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.FindImageCycleView;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.manager.KnowledgeManager;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeItemListView extends BaseFragment implements OnLoadMoreListener, OnPullRefreshListener,
        KnowledgeManager.OnGetKnowledgeList {
    /**
     * Server-side item total from the last successful result. It is zero until then, so cached
     * items alone satisfy size >= totalCount and keep load-more disabled.
     */
    private int totalCount;
    private FindImageCycleView bannerView;
    private PullRefreshView listView;
    KnowledgeListItemAdapter itemAdapter;
    private ProgressBar progressBar;
    private TextView errorView;
    private String logTag = "KnowledgeItemListView";
    List<KnowledgeItemInfo> banners = new ArrayList<KnowledgeItemInfo>();
    List<KnowledgeItemInfo> items = new ArrayList<KnowledgeItemInfo>();
    // true为刷新,false为加载更多
    private boolean firstLoad = true;

    /**
     * Defaults to 1 when no arguments are given. It keys both the cache entries and the list
     * request.
     */
    private int categoryId = 0x01;
    /**
     * True only until setupListeners first runs. Views recreated later take the other branch
     * there.
     */
    private boolean initialLoad = true;// 初始化加载

    /**
     * The id is stored boxed as a Serializable Integer under "id", which onCreate reads back with
     * getInt.
     */
    public static KnowledgeItemListView newInstance(int categoryId) {
        KnowledgeItemListView fragment = new KnowledgeItemListView();
        Bundle args = new Bundle();
        args.putSerializable("id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("id");
        }

        itemAdapter = new KnowledgeListItemAdapter(getContext());
        items = getKnowledgeItemListFromLocal();
        itemAdapter.changeItems(items);
        banners = getKnowledgeBannerListFromLocal();
        // Runs before any view exists, so listView is still null here and loadKnowledge relies on
        // its null checks.
        loadKnowledge(firstLoad);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_knowledge_item_list, container, false);
        initView(view);
        bindAdapter();
        setupListeners();
        updateBannerAndState();

        return checkView(view);
    }

    private void bindAdapter() {
        listView.setAdapter(itemAdapter);
    }

    private void updateBannerAndState() {
        // Example: with 8 cached items and totalCount 8, or 0 before any result, load-more is
        // switched off.
        if (!items.isEmpty() && items.size() >= totalCount) {
            listView.setLoadMoreEnable(false);
        }
        // 广告
        if (!banners.isEmpty()) {
            if (bannerView.getVisibility() == View.GONE) {
                bannerView.setVisibility(View.VISIBLE);
            }
            bannerView.setImageResources(banners, bannerListener);
        }
        // 错误处理, 联网处理
        if (!NetworkManager.hasNet()) {
            Toast.makeText(getContext(), getString(R.string.find_item_get_no_net), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            listView.stopPullRefresh();
            listView.stopLoadMore();
            if (items.size() == 0) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView(View view) {
        errorView = (TextView) view.findViewById(R.id.list_view_get_error);
        listView = (PullRefreshView) view.findViewById(R.id.list_view);
        initBanner();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    private void initBanner() {
        // The header is added whether or not banners exist, so showing or hiding bannerView alone
        // toggles the banner area.
        View viewHead = View.inflate(getContext(), R.layout.find_banner, null);
        bannerView = (FindImageCycleView) viewHead.findViewById(R.id.ad_view);
        listView.addHeaderView(viewHead);// 先占住位置
    }

    private void setupListeners() {
        listView.setOnPullRefreshListener(KnowledgeItemListView.this);
        listView.setOnLoadMoreListener(KnowledgeItemListView.this);
        // On the first view creation a progress bar is shown if nothing is cached, or the refresh
        // indicator runs over cached items, and load-more stays off until a result arrives. On
        // later creations load-more follows whether items exist, and an empty list starts a pull
        // refresh.
        if (!initialLoad) {
            if (!items.isEmpty()) {
                listView.setLoadMoreEnable(true);
            } else {
                listView.setLoadMoreEnable(false);
                listView.startPullRefresh();
            }
        } else {
            if (items.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                listView.startPullRefresh();
            }
            listView.setLoadMoreEnable(false);
            initialLoad = false;
        }
        listView.setOnItemClickListener(new KnowledgeItemClickListener(this));
    }

    /**
     * Offline, this only stops the indicator matching the request kind. Online, a refresh asks for
     * page 1 with 10 items and an empty timestamp, while a load-more asks for pageIndex + 1 with 5
     * items and the time of the adapter's last item. Example: after a refresh pageIndex is 1, so
     * the next load-more requests page 2.
     */
    private void loadKnowledge(boolean needRefresh) {
        if (!NetworkManager.hasNet()) {
            if (needRefresh) {
                if (listView != null) {
                    listView.stopPullRefresh();
                }
            } else {
                if (listView != null) {
                    listView.stopLoadMore();
                }
            }
        } else {
            int pageIndex = 1;
            String timeStamp = "";
            int pageSize = 5;
            // Set only when a request is actually sent, so onResult and its indicator handling
            // follow the latest request kind.
            firstLoad = needRefresh;
            if (!firstLoad) {
                pageIndex = this.pageIndex + 1;
                int position = itemAdapter.getItems().size() - 1;
                KnowledgeItemInfo item = itemAdapter.getItem(position);
                timeStamp = String.valueOf(item.getTime());
            } else {
                pageSize = 10;
            }
            KnowledgeManager.getInstances().getKnowledgeList(categoryId, timeStamp, pageIndex, pageSize, this);
        }

    }

    @Override
    public void onResult(int currentState, int totalCount, ArrayList<KnowledgeItemInfo> items,
            ArrayList<KnowledgeItemInfo> banners) {
        if (currentState == 0) {
            this.totalCount = totalCount;
            if (errorView != null) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                }
            }
            // A refresh resets pageIndex to 1 and overwrites both cache entries, so the next
            // onCreate starts from this result.
            if (firstLoad) {
                pageIndex = 1;
                cacheLists(items, banners);
                // 临时缓存
                this.banners = banners;
                this.items = items;
                itemAdapter.changeItems(items);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // 更新轮播图，有可能是从空到有,也有可能是有到空的过程
                if (this.banners != null && !this.banners.isEmpty() && bannerView != null) {
                    if (bannerView.getVisibility() == View.GONE) {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                    bannerView.setImageResources(this.banners, bannerListener);
                } else {
                    if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
                        bannerView.setVisibility(View.GONE);// 没有内容设置不可见
                    }
                }
            } else {
                pageIndex = pageIndex + 1;
                itemAdapter.getItems().addAll(items);
                itemAdapter.notifyDataSetChanged();
            }
            // 页面显示变化之后再修改页面的状态
            if (itemAdapter.getItems().size() >= totalCount) {
                if (listView != null) {
                    listView.setLoadMoreEnable(false);
                }
            } else {
                if (listView != null) {
                    listView.setLoadMoreEnable(true);
                }
            }

        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (errorView != null && itemAdapter.getItems().isEmpty()) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
        // 无论成功或者失败,停止刷新或加载
        if (firstLoad) {
            if (listView != null) {
                listView.stopPullRefresh();
            }
        } else {
            if (listView != null) {
                listView.stopLoadMore();
            }
        }

    }

    /**
     * Keys append the category id, e.g. category 1 gives "key_knowledgeitem_list1" and
     * "key_knowledgebanner_list1".
     */
    private void cacheLists(List<KnowledgeItemInfo> items, List<KnowledgeItemInfo> banners) {
        CacheManager.getInstance().putList("key_knowledgeitem_list" + categoryId, items);
        CacheManager.getInstance().putList("key_knowledgebanner_list" + categoryId, banners);

    }

    public List<KnowledgeItemInfo> getKnowledgeItemListFromLocal() {
        return CacheManager.getInstance().getList("key_knowledgeitem_list" + categoryId, KnowledgeItemInfo.class);
    }

    public List<KnowledgeItemInfo> getKnowledgeBannerListFromLocal() {
        return CacheManager.getInstance().getList("key_knowledgebanner_list" + categoryId, KnowledgeItemInfo.class);
    }

    /**
     * Created at construction time, before onCreate, so it is ready whenever banners are set.
     */
    private FindImageCycleView.ImageCycleViewListener bannerListener = new KnowledgeBannerClickListener(this);

    public int getItemCount() {
        return itemAdapter.getCount();
    }

    /**
     * Number of the last page loaded successfully. Load-more requests the page after it.
     */
    private int pageIndex = 1;

    @Override
    public void onLoadMore(PullRefreshView view) {
        loadKnowledge(false);
    }

    @Override
    public void onPullDownRefresh(PullRefreshView view) {
        loadKnowledge(true);
    }

    /**
     * View references are dropped so that later results skip view updates. The adapter and lists
     * stay on the fragment and are rebound by the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        progressBar = null;
        bannerView.pushImageCycle();
        bannerView = null;
        errorView = null;
    }

}
