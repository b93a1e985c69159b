/*
 * Feeds an AutoBannerView with one image view per banner. getCount reports how many banners are
 * held, and getView loads each banner's image and routes taps to an optional
 * OnBannerClickListener. The adapter keeps its own list, which changeItems refills.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cn.velmeria.health.manager.mine.market.model.HealthMarketBannerInfo;
import cn.velmeria.health.view.AutoBannerView;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class HealthMarketBannerAdapter implements AutoBannerView.AutoBannerAdapter {

    private Context                     context;
    private List<HealthMarketBannerInfo> items = new ArrayList<>();
    private OnBannerClickListener        listener;

    public HealthMarketBannerAdapter(Context context, List<HealthMarketBannerInfo> items) {
        this.context = context;
        changeItems(items);
    }

    /**
     * Clears first, then copies every entry, so passing null throws from addAll after the old
     * items are already gone.
     */
    public void changeItems(List<HealthMarketBannerInfo> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(View view, final int position) {
        // A passed-in view is reused as is and must be an AsyncImageView for the cast below; the
        // grey background is set only when the view is created here.
        if (view == null) {
            view = new AsyncImageView(context);
            view.setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        ((AsyncImageView) view).loadUrlImage(items.get(position).getLinkAddr());
        // The handler is replaced on each call so it matches this position, and it checks the
        // listener only when tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(items.get(position));
                }
            }
        });
        return view;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public interface OnBannerClickListener {
        void onClick(HealthMarketBannerInfo bannerInfo);
    }
}
