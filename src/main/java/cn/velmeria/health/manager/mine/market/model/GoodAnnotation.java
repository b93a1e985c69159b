/*
 * Defines the integer codes the market uses for payment method, goods type and order deal state.
 * Each group is backed by a source-only IntDef so lint can flag stray values. Two static helpers
 * map a deal state to a display color and a display label for cash-mode orders, and both switch
 * over the same ten DEAL_STATE values. A new state must be added to the constants, the DealState
 * list and both switches together.
 */
package cn.velmeria.health.manager.mine.market.model;

import android.graphics.Color;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 商品相关数据
 */
public class GoodAnnotation {

    /**
     * 商品支付方式：竞币
     */
    public static final int BUY_TYPE_INTEGRAL = 1;
    /**
     * 商品支付方式：现金
     */
    public static final int BUY_TYPE_CASH = 2;
    /**
     * 商品支付方式
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BUY_TYPE_INTEGRAL, BUY_TYPE_CASH})
    public @interface BuyType {}

    /**
     * 商品类型：虚拟商品
     */
    public static final int GOODS_TYPE_VIRTUAL = 1;
    /**
     * 商品类型：实物商品
     */
    public static final int GOODS_TYPE_REAL = 2;
    /**
     * 商品类型：服务型商品
     */
    public static final int GOODS_TYPE_SERVICE = 3;
    /**
     * 商品类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GOODS_TYPE_VIRTUAL, GOODS_TYPE_REAL, GOODS_TYPE_SERVICE})
    public @interface GoodsType {}

    /**
     * 商品购买状态：未支付
     */
    public static final int DEAL_STATE_NO_PAY = 0;
    /**
     * 商品购买状态：已支付 & 未消费
     */
    public static final int DEAL_STATE_PAYED = 1;
    /**
     * 商品购买状态：支付 & 消费（实物商品）
     */
    public static final int DEAL_STATE_FETCHED = 2;
    /**
     * 商品购买状态：过期（商品劵）
     */
    public static final int DEAL_STATE_OVERTIME = 3;
    /**
     * 商品购买状态：支付中
     */
    public static final int DEAL_STATE_PAYING = 4;
    /**
     * 商品购买状态：退款中
     */
    public static final int DEAL_STATE_REFUNDING = 5;
    /**
     * 商品购买状态：退款成功
     */
    public static final int DEAL_STATE_REFUNDED = 6;
    /**
     * 商品购买状态：退款失败
     */
    public static final int DEAL_STATE_REFUND_FAILED = 7;
    /**
     * 商品购买状态：已取消（实物商品订单未发货）
     */
    public static final int DEAL_STATE_CANCELED = 8;
    /**
     * 订单状态：已失效
     */
    public static final int DEAL_STATE_LOSE_EFFICAL = 9;

    /**
     * The list order differs from the declaration order, which has no effect; what matters is that
     * every DEAL_STATE constant is listed here.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DEAL_STATE_NO_PAY, DEAL_STATE_PAYED, DEAL_STATE_FETCHED, DEAL_STATE_OVERTIME, DEAL_STATE_REFUND_FAILED, DEAL_STATE_REFUNDED, DEAL_STATE_REFUNDING, DEAL_STATE_PAYING, DEAL_STATE_CANCELED, DEAL_STATE_LOSE_EFFICAL})
    public @interface DealState {}

    /**
     * The method starts from the same color string that FETCHED and REFUNDED use, so an unlisted
     * value such as 10 is colored like a fetched order. NO_PAY, PAYING and REFUNDING share one
     * color, and OVERTIME, CANCELED and LOSE_EFFICAL share another; only PAYED and REFUND_FAILED
     * have colors no other state uses. The string is parsed again on every call.
     */
    public static int getDealStateColorAtCashMode(@DealState int dealState){
        int defaultColor = Color.parseColor("#000000");
        switch (dealState) {
            case GoodAnnotation.DEAL_STATE_NO_PAY:
                defaultColor = Color.parseColor("#ff8800");
                break;
            case GoodAnnotation.DEAL_STATE_PAYED:
                defaultColor = Color.parseColor("#09cc9f");
                break;
            case GoodAnnotation.DEAL_STATE_FETCHED:
                defaultColor = Color.parseColor("#000000");
                break;
            case GoodAnnotation.DEAL_STATE_OVERTIME:
                defaultColor = Color.parseColor("#c4c7cc");
                break;
            case GoodAnnotation.DEAL_STATE_PAYING:
                defaultColor = Color.parseColor("#ff8800");
                break;
            case GoodAnnotation.DEAL_STATE_REFUNDING:
                defaultColor = Color.parseColor("#ff8800");
                break;
            case GoodAnnotation.DEAL_STATE_REFUND_FAILED:
                defaultColor = Color.parseColor("#ff3333");
                break;
            case GoodAnnotation.DEAL_STATE_REFUNDED:
                defaultColor = Color.parseColor("#000000");
                break;
            case GoodAnnotation.DEAL_STATE_CANCELED:
                defaultColor = Color.parseColor("#c4c7cc");
                break;
            case GoodAnnotation.DEAL_STATE_LOSE_EFFICAL:
                defaultColor = Color.parseColor("#c4c7cc");
                break;

        }
        return defaultColor;
    }
    /**
     * An unlisted value such as 10 matches no case, so res stays null and is returned; callers
     * must handle null.
     */
    public static String getDealStateAtCashMode(@DealState int dealState){
        String res = null;
        switch (dealState) {
            case GoodAnnotation.DEAL_STATE_NO_PAY:
                res = "待支付";
                break;
            case GoodAnnotation.DEAL_STATE_PAYED:
                res = "未消费";
                break;
            case GoodAnnotation.DEAL_STATE_FETCHED:
                res = "已消费";
                break;
            case GoodAnnotation.DEAL_STATE_OVERTIME:
                res = "已过期";
                break;
            case GoodAnnotation.DEAL_STATE_PAYING:
                res = "支付中";
                break;
            case GoodAnnotation.DEAL_STATE_REFUNDING:
                res = "退款中";
                break;
            case GoodAnnotation.DEAL_STATE_REFUND_FAILED:
                res = "退款失败";
                break;
            case GoodAnnotation.DEAL_STATE_REFUNDED:
                res = "退款成功";
                break;
            case GoodAnnotation.DEAL_STATE_CANCELED:
                res = "已取消";
                break;
            case GoodAnnotation.DEAL_STATE_LOSE_EFFICAL:
                res = "已失效";
                break;
        }
        return res;
    }
}
