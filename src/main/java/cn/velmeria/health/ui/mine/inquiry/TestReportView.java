/*
 * A vertical block showing a laboratory test: its name, then one row per item, inflated into an
 * inner container. Each row shows the item's name, its result with the unit, and its reference
 * range. Each call to setTestReportInfo rebuilds every row.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.InspectInfo;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * The body of a test (laboratory) report: the test's name and one row per item with its value,
 * unit and reference range.
 */
public class TestReportView extends LinearLayout {
    @FindViewById(R.id.view_test_report_name)
    private TextView nameText;
    @FindViewById(R.id.view_test_report_items)
    private LinearLayout itemsLayout;

    public TestReportView(Context context) {
        this(context, null);
    }

    public TestReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_test_report, this, true);
        // Inflate first, then inject, so the annotated fields resolve against the views just
        // added.
        ViewInjecter.inject(this, this);
    }

    public void setTestReportInfo(InspectInfo info) {
        nameText.setText(info.getInspectName());
        // Clears the rows of a previous report, so calling this again replaces them instead of
        // appending.
        itemsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A result of 5.2 with unit mmol/L shows as "5.2 mmol/L"; a null unit shows the result
        // alone.
        for (InspectInfo.InspectItem item : info.getItems()) {
            // Inflated with the container as parent but not attached, which keeps the row's layout
            // params; the row is added explicitly after its texts are set.
            View row = inflater.inflate(R.layout.item_test_report, itemsLayout, false);
            ((TextView) row.findViewById(R.id.item_test_report_name)).setText(item.getItemName());
            ((TextView) row.findViewById(R.id.item_test_report_result)).setText(
                    item.getUnit() == null ? item.getResult() : item.getResult() + " " + item.getUnit());
            ((TextView) row.findViewById(R.id.item_test_report_reference)).setText(item.getReference());
            itemsLayout.addView(row);
        }
    }
}
