/*
 * Shows a fixed title above a single voucher text; addMedicalVoucher sets that text and shows or
 * hides the whole view.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 就诊凭证：标题下列出订单的取号凭证（多条以换行分隔）。
 */
public class MedicalVoucherView extends LinearLayout {
    private TextView voucherText;

    public MedicalVoucherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.custom_view_appointment_medical_voucher_title);
        addView(title);
        voucherText = new TextView(context);
        addView(voucherText);
    }

    /** 没有凭证时隐藏本控件。 */
    public void addMedicalVoucher(String voucher) {
        // Null or empty hides the view and leaves the earlier text in place. Otherwise each call
        // replaces the text rather than adding to it.
        if (TextUtils.isEmpty(voucher)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        voucherText.setText(voucher);
    }
}
