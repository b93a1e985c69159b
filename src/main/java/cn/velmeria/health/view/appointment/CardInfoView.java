/*
 * Builds, in code, a vertical stack: a card-name line, a divider, a card-number line, and a
 * horizontal buy-card row holding an icon and a fee text. Callers fill each part through its
 * setter and decide themselves whether the divider and buy-card row show. Nothing is shown or
 * hidden automatically, so the setters can be called in any order after construction.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 就诊卡信息：卡类型、卡号，以及购买新卡一行（勾选图标 + 费用）。
 */
public class CardInfoView extends LinearLayout {
    private TextView cardNameText;
    private View titleDivider;
    private TextView cardIdText;
    private LinearLayout buyCardRl;
    private ImageView buyCardImg;
    private TextView buyCardMoneyText;

    public CardInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 8 dp in pixels is the base unit for every padding here. Lines get twice it at the sides
        // and once above and below, e.g. 32 px and 16 px at density 2.0.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cardNameText = new TextView(context);
        cardNameText.setPadding(padding * 2, padding, padding * 2, padding);
        addView(cardNameText);
        titleDivider = new View(context);
        titleDivider.setBackgroundColor(0xFFE5E5E5);
        // The height is 1 raw pixel, not scaled by density, so the divider stays one pixel thick
        // on every screen.
        addView(titleDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        cardIdText = new TextView(context);
        cardIdText.setPadding(padding * 2, padding, padding * 2, padding);
        addView(cardIdText);
        buyCardRl = new LinearLayout(context);
        buyCardRl.setOrientation(HORIZONTAL);
        buyCardRl.setPadding(padding * 2, padding, padding * 2, padding);
        buyCardImg = new ImageView(context);
        buyCardRl.addView(buyCardImg);
        buyCardMoneyText = new TextView(context);
        buyCardMoneyText.setPadding(padding, 0, 0, 0);
        buyCardRl.addView(buyCardMoneyText);
        addView(buyCardRl);
    }

    public void setCardName(String cardName) {
        cardNameText.setText(cardName);
    }

    /** 卡类型右侧的箭头图标是否显示 */
    public void cardNameDrawShow(boolean show) {
        // A resource id of 0 leaves that side without a drawable, so false removes the arrow
        // rather than hiding it.
        cardNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.drawable.ic_appointment_info_right_arrow : 0, 0);
    }

    public void setCardId(String cardId) {
        cardIdText.setText(getContext().getString(R.string.custom_view_appointment_card_id_show, cardId));
    }

    public void setBuyCardMoney(float money) {
        // The amount always gets two decimals, e.g. 15 becomes "15.00", before it goes into the
        // string resource. String.format uses the default locale, so the decimal mark follows it.
        buyCardMoneyText.setText(getContext().getString(R.string.custom_view_appointment_card_buy_money,
                String.format("%.2f", money)));
    }

    public void setBuyCardBg(Drawable background) {
        buyCardRl.setBackground(background);
    }

    public void setBuyCardImg(int resId) {
        buyCardImg.setImageResource(resId);
    }

    /** 购买新卡一行的可见性（View.VISIBLE / View.GONE） */
    public void setBuyCardRlVisible(int visibility) {
        buyCardRl.setVisibility(visibility);
    }

    /** 1：标题下显示分隔线；2：不显示（下面紧接购卡一行） */
    public void setTitleDividerVisible(int mode) {
        // Any value other than 1 hides the divider, not only 2.
        titleDivider.setVisibility(mode == 1 ? VISIBLE : GONE);
    }
}
