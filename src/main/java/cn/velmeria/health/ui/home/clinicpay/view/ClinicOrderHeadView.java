/*
 * A vertical layout inflated from its own XML, whose two text fields ViewInjecter binds through
 * the FindViewById annotations. showHead fills them from an order: the state text as given, and
 * the order value rounded to two digits inside the price string.
 */
package cn.velmeria.health.ui.home.clinicpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayOrderInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * Head of the clinic order detail: the order's state text and its amount.
 */
public class ClinicOrderHeadView extends LinearLayout {
    @FindViewById(R.id.view_clinic_order_head_state)
    private TextView stateText;
    @FindViewById(R.id.view_clinic_order_head_amount)
    private TextView amountText;

    public ClinicOrderHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_clinic_order_head, this, true);
        // Injection has to come after inflation, since the annotated ids are looked up among the
        // children that the inflate call adds.
        ViewInjecter.inject(this, this);
    }

    public void showHead(ClinicPayOrderInfo orderInfo) {
        stateText.setText(orderInfo.getOrderTig());
        amountText.setText(getContext().getString(R.string.clinic_pay_order_list_price,
                CommonUtils.getDoubleWithDigit(2, orderInfo.getOrderValue())));
    }
}
