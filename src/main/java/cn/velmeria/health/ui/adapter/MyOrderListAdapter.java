/*
 * Lists the user's orders, one row per UserOrderInfo, showing the order number, goods name, state,
 * price, quantity and image, plus the user address for goods type 2. newView inflates the row and
 * stores a ViewHolder in its tag. bindView fills the row, and bindState and bindPrice switch
 * between point and cash display by buy type. Row taps go to an optional OnOrderClickListener that
 * is looked up at tap time. A footer can be enabled under the last row.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.mine.market.model.GoodAnnotation;
import cn.velmeria.health.manager.mine.market.model.UserOrderInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

public class MyOrderListAdapter extends BaseListAdapter<UserOrderInfo>{

    private OnOrderClickListener listener;

    /**
     * Off by default; when true, bindView shows the footer only on the last row, e.g. position 9
     * of 10 orders.
     */
    private boolean shouldJudgeFooter = false;

    public void setShouldJudgeFooter(boolean shouldJudgeFooter) {
        this.shouldJudgeFooter = shouldJudgeFooter;
    }

    public MyOrderListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View newView(LayoutInflater inflater, int position, final UserOrderInfo item, ViewGroup viewGroup) {
        // Inflated from the adapter context, not the inflater argument; attachToRoot false only
        // borrows the parent's layout params.
        View orderView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_my_order_list_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder();
        ViewInjecter.inject(viewHolder, orderView);
        orderView.setTag(viewHolder);
        return orderView;
    }

    @Override
    public void bindView(View view, int i, final UserOrderInfo item) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        // The label string and order id are joined directly, with no separator added here.
        viewHolder.orderNoText.setText(getContext().getString(R.string.health_market_order_no) + item.getOrderId());
        viewHolder.orderNameText.setText(item.getGoodsName());

        bindState(viewHolder.orderStateText, item);
        bindPrice(viewHolder.orderIntegralText, item);

        viewHolder.orderCountText.setText(getContext().getString(R.string.health_market_order_count) + item.getBuyNum());
        // Only goods type 2 shows the address row; any other type hides it, so a reused row
        // doesn't keep an old address.
        if (item.getGoodsType() == 2) {
            viewHolder.addressBg.setVisibility(View.VISIBLE);
            viewHolder.addressText.setText(getContext().getString(R.string.health_market_order_addr) + item.getUserAddr());
        } else {
            viewHolder.addressBg.setVisibility(View.GONE);
        }

        viewHolder.goodImage.loadUrlImage(item.getGoodsPic());

        if (shouldJudgeFooter && i == getCount() - 1) {
            viewHolder.footerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.footerView.setVisibility(View.GONE);
        }


        // The listener is checked when tapped, so one set after binding still receives taps.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Buy type 1 always shows the fixed success text in black; every other buy type takes both
     * text and colour from GoodAnnotation's cash-mode lookups by deal state.
     */
    private void bindState(TextView view, UserOrderInfo userOrderInfo) {
        if (userOrderInfo.getBuyType() == 1) {
            view.setText("兑换成功");
            view.setTextColor(Color.BLACK);
        } else {
            view.setText(GoodAnnotation.getDealStateAtCashMode(userOrderInfo.getDealState()));
            view.setTextColor(GoodAnnotation.getDealStateColorAtCashMode(userOrderInfo.getDealState()));
        }
    }

    /**
     * Buy type 1 puts the point count before the point unit string. Other types format the current
     * price with getDoubleWithDigit and 2 into the RMB string.
     */
    private void bindPrice(TextView view, UserOrderInfo userOrderInfo) {
        if (userOrderInfo.getBuyType() == 1) {
            view.setText(userOrderInfo.getIntegral() + getContext().getString(R.string.task_center_integral));
        } else {
            view.setText(getContext().getResources().getString(R.string.health_market_goods_price_rmb, CommonUtils.getDoubleWithDigit(2, userOrderInfo.getCurrentPrice())));
        }
    }

    public void setOnOrderClickListener(OnOrderClickListener listener) {
        this.listener = listener;
    }

    public final class ViewHolder {
        @FindViewById(R.id.order_item_all_layout)
        private LinearLayout layout;
        @FindViewById(R.id.order_no_txt)
        private TextView orderNoText;
        @FindViewById(R.id.order_state_txt)
        private TextView orderStateText;
        @FindViewById(R.id.order_name_txt)
        private TextView orderNameText;
        @FindViewById(R.id.order_integral_txt)
        private TextView orderIntegralText;
        @FindViewById(R.id.order_count_txt)
        private TextView orderCountText;
        @FindViewById(R.id.order_address_bg)
        private View     addressBg;
        @FindViewById(R.id.order_address_txt)
        private TextView addressText;
        @FindViewById(R.id.image_introduction)
        private AsyncImageView goodImage;
        @FindViewById(R.id.order_item_footer)
        private View footerView;
    }

    public interface OnOrderClickListener {
        void onItemClick(UserOrderInfo userOrderInfo);
    }
}
