/*
 * One value-added card, built entirely in code by setValueAddedInfo: an icon, name, price and
 * checkbox row, plus a remark row when the item asks for one. The view writes user actions
 * straight into the bound ValueAddedInfo. A checkbox toggle sets selected and then runs onChanged,
 * while remark edits only set remarkContent and do not run it. setRemarkContent lets the owner
 * overwrite the remark from outside, updating both the data and the edit box.
 */
package cn.velmeria.health.ui.home.registration.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 一张增值服务卡片（检查项目、就诊卡、病历本）：图标、名称、价格、勾选框，需要时带一行备注输入（如就诊卡号）。
 */
public class ValueAddedCardView extends LinearLayout {

    /** 卡片数据。valueType：1 检查项目，2 就诊卡，3 病历本 */
    public static class ValueAddedInfo {
        /**
         * Compared against RegistrationSelectValueAddedView's type constants when it filters and
         * validates cards.
         */
        private int valueType;
        /**
         * 0 means no icon, and setValueAddedInfo then skips setImageResource.
         */
        private int iconId;
        private String cardName;
        /**
         * Shown with two decimals, for example 5 as "5.00", before being placed into the cost
         * string.
         */
        private float cardPrice;
        /**
         * Starts as the checkbox state and is written back by its listener.
         */
        private boolean selected;
        /**
         * Defaults to true. When false, the checkbox is hidden and
         * RegistrationSelectValueAddedView's check passes the clinic card.
         */
        private boolean needShowCheckBox = true;
        /**
         * Defaults to false. When true, a remark row with an edit box is added.
         */
        private boolean needRemark;
        private String remarkTitle;
        private String remarkHint;
        /**
         * Starts as "" rather than null, so the edit box and the empty check see empty text until
         * something is written.
         */
        private String remarkContent = "";
        /** 检查项目的检查id */
        private String extraId;

        public int getValueType() {
            return valueType;
        }

        public void setValueType(int valueType) {
            this.valueType = valueType;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public float getCardPrice() {
            return cardPrice;
        }

        public void setCardPrice(float cardPrice) {
            this.cardPrice = cardPrice;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isNeedShowCheckBox() {
            return needShowCheckBox;
        }

        public void setNeedShowCheckBox(boolean needShowCheckBox) {
            this.needShowCheckBox = needShowCheckBox;
        }

        public boolean isNeedRemark() {
            return needRemark;
        }

        public void setNeedRemark(boolean needRemark) {
            this.needRemark = needRemark;
        }

        public String getRemarkTitle() {
            return remarkTitle;
        }

        public void setRemarkTitle(String remarkTitle) {
            this.remarkTitle = remarkTitle;
        }

        public String getRemarkHint() {
            return remarkHint;
        }

        public void setRemarkHint(String remarkHint) {
            this.remarkHint = remarkHint;
        }

        public String getRemarkContent() {
            return remarkContent;
        }

        public void setRemarkContent(String remarkContent) {
            this.remarkContent = remarkContent;
        }

        public String getExtraId() {
            return extraId;
        }

        public void setExtraId(String extraId) {
            this.extraId = extraId;
        }
    }

    /**
     * Null until setValueAddedInfo runs, so setRemarkContent needs a bind first.
     */
    private ValueAddedInfo info;
    /**
     * Run only for checkbox changes.
     */
    private Runnable onChanged;
    private CheckBox checkBox;
    /**
     * Null when the bound item has no remark row, which setRemarkContent checks.
     */
    private EditText remarkEdit;

    public ValueAddedCardView(Context context) {
        this(context, null);
    }

    public ValueAddedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays empty until setValueAddedInfo builds the children.
        setOrientation(VERTICAL);
    }

    /** 绑定卡片数据；勾选或备注改变时写回数据并执行 onChanged */
    public void setValueAddedInfo(final ValueAddedInfo info, Runnable onChanged) {
        this.info = info;
        this.onChanged = onChanged;
        // All children are rebuilt, so the view can be bound to another item.
        removeAllViews();
        // 8 dp in pixels; rows use twice this value horizontally.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(getContext());
        row.setPadding(padding * 2, padding, padding * 2, padding);
        ImageView icon = new ImageView(getContext());
        if (info.getIconId() != 0) {
            icon.setImageResource(info.getIconId());
        }
        row.addView(icon);
        TextView nameText = new TextView(getContext());
        nameText.setText(info.getCardName());
        nameText.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the name the row's remaining space and keeps price and
        // checkbox at the end.
        row.addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView priceText = new TextView(getContext());
        // String.format uses the default locale, so the decimal separator follows the device's
        // language.
        priceText.setText(getContext().getString(R.string.custom_view_appointment_cost_money, String.format("%.2f", info.getCardPrice())));
        row.addView(priceText);
        checkBox = new CheckBox(getContext());
        // The checked state is set before the listener is attached, so the initial state does not
        // write back or run onChanged.
        checkBox.setChecked(info.isSelected());
        // A hidden checkbox still carries the item's selected value.
        checkBox.setVisibility(info.isNeedShowCheckBox() ? VISIBLE : GONE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written before changed() so the listener's cardList already holds the new value.
                info.setSelected(isChecked);
                changed();
            }
        });
        row.addView(checkBox);
        addView(row);
        // Cleared so that setRemarkContent does not target an edit box from an earlier bind.
        remarkEdit = null;
        if (info.isNeedRemark()) {
            LinearLayout remarkRow = new LinearLayout(getContext());
            remarkRow.setPadding(padding * 2, 0, padding * 2, padding);
            TextView remarkTitle = new TextView(getContext());
            remarkTitle.setText(info.getRemarkTitle());
            remarkRow.addView(remarkTitle);
            remarkEdit = new EditText(getContext());
            remarkEdit.setHint(info.getRemarkHint());
            // The text is filled before the watcher is attached, so the initial fill does not
            // write back.
            remarkEdit.setText(info.getRemarkContent());
            remarkEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Updates the data only, without running onChanged, so typing a card number
                    // does not report a change.
                    info.setRemarkContent(s.toString());
                }
            });
            // Zero width with weight 1 lets the edit box take the rest of the remark row.
            remarkRow.addView(remarkEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(remarkRow);
        }
    }

    /** 备注内容由外部改写（如切换就诊人后的就诊卡号） */
    public void setRemarkContent(String content) {
        // The data is updated even when the card has no edit box.
        info.setRemarkContent(content);
        if (remarkEdit != null) {
            // setText triggers the watcher, which writes the same content into info again.
            remarkEdit.setText(content);
        }
    }

    private void changed() {
        // No callback is set before the first bind, so this check keeps changed() harmless then.
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
