/*
 * Shows a clinic order's payment. showPayInfo always writes the amount at two digits. It shows the
 * pay way and pay time only when the order has a positive pay time and a non-empty pay way;
 * otherwise both lines are hidden.
 */
package cn.velmeria.health.ui.home.clinicpay.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayOrderInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * The payment of a clinic order: the amount, and once paid the pay way and time.
 */
public class ClinicOrderPayInfoView extends LinearLayout {
    @FindViewById(R.id.view_clinic_order_pay_info_amount)
    private TextView amountText;
    @FindViewById(R.id.view_clinic_order_pay_info_way)
    private TextView wayText;
    @FindViewById(R.id.view_clinic_order_pay_info_time)
    private TextView timeText;

    public ClinicOrderPayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_clinic_order_pay_info, this, true);
        ViewInjecter.inject(this, this);
    }

    public void showPayInfo(ClinicPayOrderInfo orderInfo) {
        amountText.setText(getContext().getString(R.string.clinic_pay_recipe_amount,
                CommonUtils.getDoubleWithDigit(2, orderInfo.getOrderValue())));
        // Both tests must pass: a pay way without a time, or a time without a way, is shown as
        // unpaid, with both lines hidden.
        if (orderInfo.getPayDt() > 0 && !TextUtils.isEmpty(orderInfo.getPayWay())) {
            // Pay way "1" Alipay, "2" WeChat Pay.
            wayText.setText("1".equals(orderInfo.getPayWay()) ? R.string.clinic_pay_pay_way_alipay
                    : R.string.clinic_pay_pay_way_wechat);
            // getPayDt holds seconds, so it is multiplied by 1000 before formatting as
            // milliseconds; for example, 90 becomes 90000.
            timeText.setText(DateUtils.formatMillisecondToDateYMDHMS(orderInfo.getPayDt() * 1000L));
            wayText.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
        } else {
            wayText.setVisibility(GONE);
            timeText.setVisibility(GONE);
        }
    }
}
