/*
 * newView builds each row once: ViewInjecter fills a ViewHolder's annotated fields from the
 * inflated view, and the holder is stored as the view's tag. bindView only reads that tag and sets
 * three texts, so it works only on views that newView created.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.integral.IntegralDetailInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * Rows of the integral history: why the points changed, when, and by how many. Gains show with a
 * plus sign, spending with the minus sign the server's negative value carries.
 */
public class IntegralDetailAdapter extends BaseListAdapter<IntegralDetailInfo> {

    public IntegralDetailAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View newView(LayoutInflater inflater, int position, IntegralDetailInfo item, ViewGroup viewGroup) {
        // attachToRoot is false, so the row is returned for the list to add rather than added to
        // viewGroup here.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_integral_detail_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder();
        // Fills the three @FindViewById fields from their ids before the holder is stored as the
        // tag.
        ViewInjecter.inject(viewHolder, view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, int position, IntegralDetailInfo item) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.describeText.setText(item.getDescribe());
        // dt is in seconds.
        viewHolder.timeText.setText(DateUtils.millisecondToStandardDate(item.getDt() * 1000L));
        // Positive values get a leading plus sign: 20 becomes +20, -15 stays -15, and 0 shows as 0
        // with no sign.
        viewHolder.integralText.setText(item.getIntegral() > 0 ? "+" + item.getIntegral() : String.valueOf(item.getIntegral()));
    }

    /**
     * The fields are private, yet ViewInjecter sets them from the annotations and the outer class
     * reads them directly.
     */
    class ViewHolder {
        @FindViewById(R.id.integral_detail_item_describe)
        private TextView describeText;
        @FindViewById(R.id.integral_detail_item_time)
        private TextView timeText;
        @FindViewById(R.id.integral_detail_item_integral)
        private TextView integralText;
    }
}
