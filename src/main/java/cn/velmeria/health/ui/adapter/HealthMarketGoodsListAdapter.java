/*
 * Shows goods two to a row. Each adapter item is a list of one or two SimpleGoodsInfo, drawn as a
 * left half and an optional right half, so callers hand over goods already grouped into pairs.
 * newView inflates the row and stores a GoodsListViewHolder in its tag. bindView reads the holder
 * back, fills the halves through bindLeftGoods and bindRightGoods, and wires taps to the optional
 * OnGoodsClickListener.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.mine.market.model.SimpleGoodsInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.List;

public class HealthMarketGoodsListAdapter extends BaseListAdapter<List<SimpleGoodsInfo>> {

    /**
     * Read at bind time: rows bound while this is null get no tap handlers and no bottom-layout
     * change.
     */
    private OnGoodsClickListener listener;

    public HealthMarketGoodsListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View newView(LayoutInflater inflater, int position, List<SimpleGoodsInfo> item, ViewGroup viewGroup) {
        // Uses the adapter context instead of the inflater argument; the parent only supplies
        // layout params, and the row is not attached to it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_health_market_goods_list, viewGroup, false);
        GoodsListViewHolder viewHolder = new GoodsListViewHolder();
        ViewInjecter.inject(viewHolder, view);
        // bindView casts this tag back, so it only works on views made here.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, final int position, final List<SimpleGoodsInfo> goodsList) {
        GoodsListViewHolder viewHolder = (GoodsListViewHolder)view.getTag();
        // Example: a two-good list puts good 0 on the left and good 1 on the right; a one-good
        // list hides the right half.
        if (goodsList.size() == 1) {
            viewHolder.rightAllLayout.setVisibility(View.GONE);
            bindLeftGoods(viewHolder, goodsList.get(0));
        } else if (goodsList.size() == 2) {
            viewHolder.rightAllLayout.setVisibility(View.VISIBLE);
            bindLeftGoods(viewHolder, goodsList.get(0));
            bindRightGoods(viewHolder, goodsList.get(1));
        }

        if (listener != null) {
            viewHolder.leftAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(goodsList.get(0));
                }
            });

            // The right half is GONE for one-good rows and takes no taps there, so get(1) only
            // runs when a second good exists.
            viewHolder.rightAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(goodsList.get(1));
                }
            });

            // Example: with 6 rows only position 5 shows the bottom layout.
            if (position == getCount() - 1) {
                viewHolder.bottomLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Buy type 1 shows the point cost, and type 2 shows the current price through
     * getDoubleWithDigit with 2. Other types keep the text the reused row already had. The list
     * price is always set and struck through.
     */
    private void bindLeftGoods(GoodsListViewHolder viewHolder, SimpleGoodsInfo goodsInfo) {
        viewHolder.leftGoodImage.loadUrlImage(goodsInfo.getGoodsPic());
        viewHolder.leftGoodName.setText(goodsInfo.getGoodsName());
        switch (goodsInfo.getBuyType()) {
            case 1:
                viewHolder.leftGoodPrice.setText(getContext().getString(R.string.health_market_please_integral, goodsInfo.getIntegral()));
                break;
            case 2:
                viewHolder.leftGoodPrice.setText(getContext().getString(R.string.health_market_goods_price_rmb, CommonUtils.getDoubleWithDigit(2, goodsInfo.getCurrentPrice())));
                break;
        }
        viewHolder.leftGoodPriceRmb.setText(getContext().getString(R.string.health_market_goods_price_rmb, CommonUtils.getDoubleWithDigit(2, goodsInfo.getGoodsPrice())));
        // setFlags overwrites all paint flags, leaving only strike-through and anti-aliasing.
        viewHolder.leftGoodPriceRmb.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Mirrors bindLeftGoods for the right-half views; keep the two in step when changing the price
     * rules.
     */
    private void bindRightGoods(GoodsListViewHolder viewHolder, SimpleGoodsInfo goodsInfo) {
        viewHolder.rightGoodImage.loadUrlImage(goodsInfo.getGoodsPic());
        viewHolder.rightGoodName.setText(goodsInfo.getGoodsName());
        switch (goodsInfo.getBuyType()) {
            case 1:
                viewHolder.rightGoodPrice.setText(getContext().getString(R.string.health_market_please_integral, goodsInfo.getIntegral()));
                break;
            case 2:
                viewHolder.rightGoodPrice.setText(getContext().getString(R.string.health_market_goods_price_rmb, CommonUtils.getDoubleWithDigit(2, goodsInfo.getCurrentPrice())));
                break;
        }
        viewHolder.rightGoodPriceRmb.setText(getContext().getString(R.string.health_market_goods_price_rmb, CommonUtils.getDoubleWithDigit(2, goodsInfo.getGoodsPrice())));
        viewHolder.rightGoodPriceRmb.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Affects only rows bound after this call.
     */
    public void setOnGoodsClickListener(OnGoodsClickListener listener) {
        this.listener = listener;
    }

    class GoodsListViewHolder {
        @FindViewById(R.id.view_health_market_goods_left_all)
        private LinearLayout  leftAllLayout;
        @FindViewById(R.id.view_health_market_goods_left_good_img)
        private AsyncImageView leftGoodImage;
        @FindViewById(R.id.view_health_market_goods_left_good_name)
        private TextView       leftGoodName;
        @FindViewById(R.id.view_health_market_goods_left_good_price)
        private TextView       leftGoodPrice;
        @FindViewById(R.id.view_health_market_goods_left_good_price_rmb)
        private TextView       leftGoodPriceRmb;

        @FindViewById(R.id.view_health_market_goods_right_all)
        private LinearLayout  rightAllLayout;
        @FindViewById(R.id.view_health_market_goods_right_good_img)
        private AsyncImageView rightGoodImage;
        @FindViewById(R.id.view_health_market_goods_right_good_name)
        private TextView       rightGoodName;
        @FindViewById(R.id.view_health_market_goods_right_good_price)
        private TextView       rightGoodPrice;
        @FindViewById(R.id.view_health_market_goods_right_good_price_rmb)
        private TextView       rightGoodPriceRmb;

        @FindViewById(R.id.view_health_market_goods_bottom_layout)
        private View bottomLayout;
    }


    public interface OnGoodsClickListener {
        /**
         * Receives the good whose half was tapped.
         */
        void onClick(SimpleGoodsInfo goodsInfo);
    }
}
