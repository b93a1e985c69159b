/*
 * Base LinearLayout for a list of same-type rows that grows in batches. A loading row is shown
 * from construction until setChildViewData first supplies data; the subclass's constructViewGroup
 * then builds the child views from the full accumulated list, both on that call and on each later
 * addChildViewData. Clicks from child rows that use this group as their listener go to the action
 * listener together with that row's data, and loadMore forwards a request for more to the same
 * listener.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.ArrayList;

/**
 * 适用于那种有确定的item（类型相同），数量不确定的ViewGroup
 * 
 * 基本的用法是：
 * 1. 继承IncrementalViewGroup和IncrementalChildView
 * 2. 在构造函数中创建一个ArrayList<ChildViewData>和addListener()
 * 3. 在需要使用的地方实例化ViewGroup，并且setChildViewData(ArrayList<ChildViewData> childViewData)
 * 4. 子类需要实现constructViewGroup(ArrayList<ChildViewData> viewData)方法，在里面把viewData组装成ViewGroup
 *    ps: 其实就是for循环加上各种addView
 * 5. 根据需要把viewData逐一放到将被add到ViewGroup里面的那些childView里面
 * 
 * @param <ChildViewData>
 * 
 * TODO PULL能不能放到这个类里面
 * TODO 这个类能不能放到一个util类里面,从而使用的时候可以减少以上的步骤
 * 
 */
public abstract class IncrementalViewGroup<ChildViewData> extends LinearLayout implements View.OnClickListener {
    
    /**
     * Stored as given, for subclasses and callers; this class only reads and writes it through the
     * accessors.
     */
    private int totalCnt = 0;
    /**
     * setChildViewData keeps the caller's list itself, so later addChildViewData calls append to
     * that same list object.
     */
    private ArrayList<ChildViewData> childViewData;
    protected Context mContext;
    private LinearLayout loadingView;
    /**
     * Guards addLoadingView and removeLoadingView so the row is added or removed at most once.
     */
    private boolean loadingViewAdded = false;
    /**
     * Raw type, so onChildViewClick accepts the data without a compile-time type check.
     */
    private ChildViewAcionListener actionListener;
    
    public IncrementalViewGroup(Context context) {
        this(context, null);
    }

    public IncrementalViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The loading row is added here, so the group shows it until data is first set.
     */
    public IncrementalViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initLoadingView();
        addLoadingView();
    }
    
    /**
     * 子类实现，将viewData里面的各个childData都封装到childView里面
     * 
     * @param viewData
     */
    public abstract void constructViewGroup(ArrayList<ChildViewData> viewData);
    
    /**
     * 外面传入childData，并实例化ChildView
     * 
     * @param childViewData
     */
    public void setChildViewData(ArrayList<ChildViewData> childViewData, int totalCount) {
        
        // Order: store the count and list, drop the loading row, then let the subclass build.
        // Views added by an earlier build are not removed here; constructViewGroup gets them as
        // they are.
        totalCnt = totalCount;
        this.childViewData = childViewData;
        removeLoadingView();
        constructViewGroup(childViewData);
    }
    
    /**
     * 在原有ChildView的基础上，增加新的childViews
     * 
     * @param addChildViewData
     */
    public void addChildViewData(ArrayList<ChildViewData> addChildViewData) {
        
        // Null or empty input does nothing. Otherwise constructViewGroup gets the old and new
        // items together, not just the new ones.
        if (addChildViewData != null && addChildViewData.size() > 0) {
            if (childViewData == null) {
                childViewData = new ArrayList<ChildViewData>();
            }
            childViewData.addAll(addChildViewData);
            constructViewGroup(childViewData);
        }
    }
    
    /**
     * 子类线加载更多
     */
    protected void loadMore() {
        
        // Without a listener the request is dropped.
        if (actionListener != null) {
            actionListener.onLoadMore();
        }
    }
    
    /**
     * 加载更多的时候，newLoadingView
     */
    protected LinearLayout newLoadingView() {

        return (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.medicine_search_child_view_loading_bar, null);
    }
    
    /**
     * 所有的child的总数
     */
    public int getTotalCnt() {
    
        return totalCnt;
    }
    
    /**
     * 所有的child的总数
     */
    public void setTotalCnt(int totalCnt) {
    
        this.totalCnt = totalCnt;
    }
    
    /**
     * actionListener for childView's
     */
    public ChildViewAcionListener getChildViewActionListener() {
    
        return actionListener;
    }
    
    /**
     * actionListener for childView's
     */
    public void setChildViewActionListener(ChildViewAcionListener actionListener) {
    
        this.actionListener = actionListener;
    }
    
    /**
     * v is cast to IncrementalChildView, so only such views can use this group as their click
     * listener.
     */
    @Override
    public void onClick(View v) {
        
        if (actionListener != null) {
            actionListener.onChildViewClick(((IncrementalChildView) v).getChildViewData());
        }
    }
    
    /**
     * 初始化loadingview
     */
    private void initLoadingView() {
        
        loadingView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                                        R.layout.medicine_search_child_view_loading_bar, null);
    }
    

    /**
     * 把loading view加入到view group里面
     */
    private void addLoadingView() {
        
        if (!loadingViewAdded) {
            loadingViewAdded = true;
            addView(loadingView);
        }
    }
    
    /**
     * 加载完成之后，去到loading view
     */
    private void removeLoadingView() {
        
        if(loadingViewAdded) {
            loadingViewAdded = false;
            removeView(loadingView);
        }

    }
    
    /**
     * Updates the built-in loading row whether or not it is currently attached.
     */
    public void setLoadingText(String loadingText) {
        
        TextView text = (TextView) loadingView.findViewById(R.id.medicine_search_child_view_loading_text);
        text.setText(loadingText);
    }
    
    /**
     * 一定要通过setChildViewData来设置ChildViewData
     * 在重写ChildView的时候，用的是constuct(ChildViewData childViewData)，
     * 而非构造函数
     */
    public static abstract class IncrementalChildView<ChildViewData> extends LinearLayout {
        
        private ChildViewData childViewData;
        protected Context mContext;
        
        public IncrementalChildView(Context context) {
            this(context, null);
        }

        public IncrementalChildView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public IncrementalChildView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mContext = context;
        }
        
        public ChildViewData getChildViewData() {
        
            return childViewData;
        }

        public void setChildViewData(ChildViewData childViewData) {
        
            this.childViewData = childViewData;
            // Runs on every call, so setting data twice builds the view twice.
            construct(childViewData);
        }

        /**
         * 根据childViewData来实例化View。可以设置view点击事件等
         * 
         * @param childViewData
         */
        public abstract void construct(ChildViewData childViewData);
    }
    
    /**
     * IncrementalViewGroup的actionListener
     */
    public interface ChildViewAcionListener<ChildViewData> {
        
        /**
         * 重新加载更多的数据
         */
        public void onLoadMore();
        
        /**
         * childview被click到的时候，返回childview的viewData
         * 
         * @param childViewData
         */
        public void onChildViewClick(ChildViewData childViewData);
    }

}
