/*
 * Lists the order's value-added cards. setCardList copies the page's items into cardList and
 * builds one ValueAddedCardView per item into cardViews, which stays at the same index as
 * cardList. Each card's change callback hands the whole cardList to the listener. The type getters
 * filter cardList, and setClinicCardNumber writes into clinic cards through their views.
 * doCheckData validates the clinic cards and stores the reason for getErrorMsg.
 */
package cn.velmeria.health.ui.home.registration.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写订单页的增值服务：检查项目、就诊卡、病历本卡片的列表，勾选变化时通知页面重新计算费用。
 */
public class RegistrationSelectValueAddedView extends LinearLayout {

    /**
     * Receives this view's own cardList, whose items are the same objects the cards write their
     * state into.
     */
    public interface OnCardListStateChangeListener {
        void onChanged(List<ValueAddedCardView.ValueAddedInfo> cardList);
    }

    /**
     * These codes match ValueAddedInfo.valueType.
     */
    private static final int TYPE_CHECK_ITEM = 1;
    private static final int TYPE_CLINIC_CARD = 2;
    private static final int TYPE_RECORD_BOOK = 3;

    /**
     * cardList and cardViews are filled in the same loop, so the item and view for a card share an
     * index.
     */
    private final List<ValueAddedCardView.ValueAddedInfo> cardList = new ArrayList<>();
    private final List<ValueAddedCardView> cardViews = new ArrayList<>();
    private LinearLayout cardContainer;
    private OnCardListStateChangeListener listener;
    /**
     * Set by doCheckData: the message on failure, "" on success.
     */
    private String errorMsg = "";

    public RegistrationSelectValueAddedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, 0);
        title.setText(R.string.custom_view_registration_value_added_title);
        addView(title);
        cardContainer = new LinearLayout(context);
        cardContainer.setOrientation(VERTICAL);
        addView(cardContainer);
    }

    public void setOnCardListStateChangeListener(OnCardListStateChangeListener listener) {
        this.listener = listener;
    }

    /** 显示这些卡片（列表由页面持有，勾选写回其中的项） */
    public void setCardList(List<ValueAddedCardView.ValueAddedInfo> list) {
        // Only the list is copied; the items are shared with the page, so ticks and remarks reach
        // its objects. list must not be null.
        cardList.clear();
        cardList.addAll(list);
        cardContainer.removeAllViews();
        // Both lists are cleared together to keep their indexes aligned.
        cardViews.clear();
        for (ValueAddedCardView.ValueAddedInfo info : cardList) {
            ValueAddedCardView cardView = new ValueAddedCardView(getContext());
            // The callback reads listener when it runs, so a listener set after setCardList still
            // gets changes.
            cardView.setValueAddedInfo(info, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onChanged(cardList);
                    }
                }
            });
            cardContainer.addView(cardView);
            cardViews.add(cardView);
        }
    }

    /**
     * Returns a new list in display order each call, empty when no card has the type.
     */
    private List<ValueAddedCardView.ValueAddedInfo> getCards(int type) {
        List<ValueAddedCardView.ValueAddedInfo> list = new ArrayList<>();
        for (ValueAddedCardView.ValueAddedInfo info : cardList) {
            if (info.getValueType() == type) {
                list.add(info);
            }
        }
        return list;
    }

    public List<ValueAddedCardView.ValueAddedInfo> getCheckItemCardList() {
        return getCards(TYPE_CHECK_ITEM);
    }

    public List<ValueAddedCardView.ValueAddedInfo> getClinicCardList() {
        return getCards(TYPE_CLINIC_CARD);
    }

    public List<ValueAddedCardView.ValueAddedInfo> getRecordBookCardList() {
        return getCards(TYPE_RECORD_BOOK);
    }

    /** 就诊卡片填入该就诊人记住的卡号 */
    public void setClinicCardNumber(String number) {
        // Indexing cardViews with i is correct only because both lists are built in the same
        // order.
        for (int i = 0; i < cardList.size(); i++) {
            if (cardList.get(i).getValueType() == TYPE_CLINIC_CARD) {
                cardViews.get(i).setRemarkContent(number);
            }
        }
    }

    public void clearClinicCardNumber() {
        // Writing "" clears both the data and the edit box of every clinic card.
        setClinicCardNumber("");
    }

    /**
     * 不买新卡（就诊卡未勾选但可勾选）时必须填写就诊卡号；不通过时 {@link #getErrorMsg()} 给出原因。
     */
    public boolean doCheckData() {
        // A clinic card fails when its checkbox is shown, not ticked and the remark is empty. For
        // example, shown, unticked and "" fails; ticked passes; a hidden checkbox passes whatever
        // the remark. The first failure returns.
        for (ValueAddedCardView.ValueAddedInfo info : getClinicCardList()) {
            if (info.isNeedShowCheckBox() && !info.isSelected() && TextUtils.isEmpty(info.getRemarkContent())) {
                errorMsg = getContext().getString(R.string.custom_view_registration_value_added_card_id_empty);
                return false;
            }
        }
        // Reset on success so a message from an earlier failure does not linger.
        errorMsg = "";
        return true;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
