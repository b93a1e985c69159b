/*
 * Renders market sections as list rows. Each row has a section title header and one or two goods
 * side by side. Consecutive rows with the same type id share one header: bindView shows it only on
 * the first row or when the type id differs from the row above. newView inflates the row and keeps
 * a ContentViewHolder in its tag. bindView reads the holder back and fills the header, the goods
 * halves and the "more" link, then wires taps to the optional OnMarketContentClickListener.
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
import cn.velmeria.health.manager.mine.market.model.HealthMarketContentInfo;
import cn.velmeria.health.manager.mine.market.model.SimpleGoodsInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

public class HealthMarketContentAdapter extends BaseListAdapter<HealthMarketContentInfo> {

    /**
     * Read at bind time: rows bound while this is null get no tap handlers.
     */
    private OnMarketContentClickListener listener;

    public HealthMarketContentAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View newView(LayoutInflater inflater, int position, HealthMarketContentInfo item, ViewGroup viewGroup) {
        // Uses the adapter context rather than the inflater argument; attachToRoot false borrows
        // the parent's layout params without adding the row to it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_health_market_content, viewGroup, false);
        ContentViewHolder contentViewHolder = new ContentViewHolder();
        ViewInjecter.inject(contentViewHolder, view);
        // bindView casts this tag back, so every row it receives must come from newView.
        view.setTag(contentViewHolder);
        return view;
    }

    @Override
    public void bindView(View view, final int position, final HealthMarketContentInfo item) {
        ContentViewHolder viewHolder = (ContentViewHolder)view.getTag();
        // Example: type ids 3, 3, 5 show the header at positions 0 and 2 and hide it at 1.
        if (position == 0) {
            viewHolder.topAllLayout.setVisibility(View.VISIBLE);
        } else {
            if (getItem(position - 1).getTypeId() == item.getTypeId()) {
                viewHolder.topAllLayout.setVisibility(View.GONE);
            } else {
                viewHolder.topAllLayout.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.titleText.setText(item.getTypeName());

        // One good hides the right half and fills only the left; two goods show and fill both
        // halves.
        if (item.getSimpleGoodsInfoList().size() == 1) {
            viewHolder.rightAllLayout.setVisibility(View.GONE);
            bindLeftGoods(viewHolder, item.getSimpleGoodsInfoList().get(0));
        } else if (item.getSimpleGoodsInfoList().size() == 2) {
            viewHolder.rightAllLayout.setVisibility(View.VISIBLE);
            bindLeftGoods(viewHolder, item.getSimpleGoodsInfoList().get(0));
            bindRightGoods(viewHolder, item.getSimpleGoodsInfoList().get(1));
        }

        // The link appears once the section total is at least 5, e.g. hidden at 4 and shown at 5.
        viewHolder.moreText.setVisibility(item.getTotal() >= 5 ? View.VISIBLE : View.GONE);

        if (listener != null) {
            // Each handler captures this row's item, so the handlers are replaced on every bind to
            // follow the row's current data.
            viewHolder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMoreClick(item.getTypeId(), item.getTypeName());
                }
            });

            viewHolder.leftAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onContentClick(item.getTypeId(), item.getSimpleGoodsInfoList().get(0));
                }
            });

            // The right half is GONE for one-good rows, and a gone view takes no taps, so get(1)
            // runs only when a second good exists.
            viewHolder.rightAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onContentClick(item.getTypeId(), item.getSimpleGoodsInfoList().get(1));
                }
            });

            // Only the last row shows the bottom view, e.g. position 3 of 4 rows.
            if (position == getCount() - 1) {
                viewHolder.bottomView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Buy type 1 shows the point cost, and type 2 shows the current price through
     * getDoubleWithDigit with 2. Any other type keeps the earlier price text. The list price is
     * always set and struck through.
     */
    private void bindLeftGoods(ContentViewHolder viewHolder, SimpleGoodsInfo goodsInfo) {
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
        // setFlags overwrites every paint flag, leaving only strike-through and anti-aliasing.
        viewHolder.leftGoodPriceRmb.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Mirrors bindLeftGoods for the right-half views; change both together to keep the halves
     * alike.
     */
    private void bindRightGoods(ContentViewHolder viewHolder, SimpleGoodsInfo goodsInfo) {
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
     * Takes effect only for rows bound after this call.
     */
    public void setOnMarketContentClickListener(OnMarketContentClickListener listener) {
        this.listener = listener;
    }


    class ContentViewHolder {
        @FindViewById(R.id.view_health_market_content_top_all)
        private LinearLayout topAllLayout;
        @FindViewById(R.id.view_health_market_content_title)
        private TextView     titleText;
        @FindViewById(R.id.view_health_market_content_more)
        private TextView     moreText;

        @FindViewById(R.id.view_health_market_content_left_all)
        private LinearLayout  leftAllLayout;
        @FindViewById(R.id.view_health_market_content_left_good_img)
        private AsyncImageView leftGoodImage;
        @FindViewById(R.id.view_health_market_content_left_good_name)
        private TextView       leftGoodName;
        @FindViewById(R.id.view_health_market_content_left_good_price)
        private TextView       leftGoodPrice;
        @FindViewById(R.id.view_health_market_content_left_good_price_rmb)
        private TextView       leftGoodPriceRmb;

        @FindViewById(R.id.view_health_market_content_right_all)
        private LinearLayout  rightAllLayout;
        @FindViewById(R.id.view_health_market_content_right_good_img)
        private AsyncImageView rightGoodImage;
        @FindViewById(R.id.view_health_market_content_right_good_name)
        private TextView       rightGoodName;
        @FindViewById(R.id.view_health_market_content_right_good_price)
        private TextView       rightGoodPrice;
        @FindViewById(R.id.view_health_market_content_right_good_price_rmb)
        private TextView       rightGoodPriceRmb;

        /**
         * bindView sets this view's visibility only while a listener is set; it is shown under the
         * last row.
         */
        @FindViewById(R.id.view_health_market_content_bottom)
        private View bottomView;
    }

    /**
     * onMoreClick gets the section's type id and name; onContentClick gets the type id and the
     * tapped good.
     */
    public interface OnMarketContentClickListener {
        void onMoreClick(int typeId, String typeName);

        void onContentClick(int typeId, SimpleGoodsInfo goodsInfo);
    }
}
