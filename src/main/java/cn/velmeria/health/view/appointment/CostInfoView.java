/*
 * Builds a vertical list of fee rows in code, each a label that takes the free width plus a
 * right-aligned value. addRow returns only the value TextView, so each optional row is kept
 * through getParent() to let callers hide label and value together. The registration and total
 * rows keep no such handle and cannot be hidden here. Fee setters wrap the given string in the
 * money resource, while the pay-type row shows its text as given.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 费用信息：挂号费、检查费、服务费、病历本、就诊卡、支付方式及合计，每项一行（名称 + 金额）。
 */
public class CostInfoView extends LinearLayout {
    private TextView registrationText;
    private View checkContainer;
    private TextView checkText;
    private View commissionContainer;
    private TextView commissionText;
    private View recordBookContainer;
    private TextView recordBookText;
    private View visitKaContainer;
    private TextView visitKaText;
    private View payTypeContainer;
    private TextView payTypeText;
    private TextView totalText;

    public CostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        registrationText = addRow(R.string.custom_view_appointment_cost_registration);
        checkText = addRow(R.string.custom_view_appointment_cost_check);
        // The parent is the row LinearLayout built by addRow, so hiding it removes both label and
        // value.
        checkContainer = (View) checkText.getParent();
        commissionText = addRow(R.string.custom_view_appointment_cost_commission);
        commissionContainer = (View) commissionText.getParent();
        recordBookText = addRow(R.string.custom_view_appointment_cost_record_book);
        recordBookContainer = (View) recordBookText.getParent();
        visitKaText = addRow(R.string.custom_view_appointment_cost_visit_card);
        visitKaContainer = (View) visitKaText.getParent();
        payTypeText = addRow(R.string.custom_view_appointment_cost_pay_type);
        payTypeContainer = (View) payTypeText.getParent();
        // Created last, so the total always sits at the bottom of the list.
        totalText = addRow(R.string.custom_view_appointment_cost_total);
    }

    private TextView addRow(int labelRes) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        TextView label = new TextView(getContext());
        label.setText(labelRes);
        // Width 0 with weight 1 lets the label take whatever width the value leaves, which pushes
        // the value to the right edge.
        row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView value = new TextView(getContext());
        // END gravity right-aligns the text inside the value's own width, so amounts of different
        // lengths line up on the right.
        value.setGravity(Gravity.END);
        row.addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return value;
    }

    private String money(String fee) {
        // Puts the raw string into the money resource without parsing it, so e.g. "12.50" appears
        // exactly as passed, and an empty string gives the resource with an empty amount.
        return getContext().getString(R.string.custom_view_appointment_cost_money, fee);
    }

    public void setFeeRegistration(String fee) {
        registrationText.setText(money(fee));
    }

    public void setFeeCheck(String fee) {
        checkText.setText(money(fee));
    }

    public void setFeeCommission(String fee) {
        commissionText.setText(money(fee));
    }

    public void setFeeRecordBook(String fee) {
        recordBookText.setText(money(fee));
    }

    public void setFeeVisitKa(String fee) {
        visitKaText.setText(money(fee));
    }

    public void setFeeTotal(String fee) {
        totalText.setText(money(fee));
    }

    public void setPayType(String payType) {
        // No money formatting here, because the pay type is a name and not an amount.
        payTypeText.setText(payType);
    }

    public void setCheckContainerVisible(int visibility) {
        checkContainer.setVisibility(visibility);
    }

    public void setCommissionContainerVisible(int visibility) {
        commissionContainer.setVisibility(visibility);
    }

    public void setRecordBookContainerVisible(int visibility) {
        recordBookContainer.setVisibility(visibility);
    }

    public void setVisitKaContainerVisible(int visibility) {
        visitKaContainer.setVisibility(visibility);
    }

    public void setPayTypeContainerVisible(int visibility) {
        payTypeContainer.setVisibility(visibility);
    }
}
