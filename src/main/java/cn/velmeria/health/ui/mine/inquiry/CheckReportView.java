/*
 * A vertical block that inflates its report layout into itself, then lets the injector fill the
 * annotated TextView fields from the added views. setCheckReportInfo copies the check's name,
 * part, findings, conclusion and doctor into those views.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.CheckRecordInfoNew;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * The body of a check (imaging) report: what was checked and where, what was seen, the
 * conclusion and the reporting doctor.
 */
public class CheckReportView extends LinearLayout {
    @FindViewById(R.id.view_check_report_name)
    private TextView nameText;
    @FindViewById(R.id.view_check_report_part)
    private TextView partText;
    @FindViewById(R.id.view_check_report_see)
    private TextView seeText;
    @FindViewById(R.id.view_check_report_conclusion)
    private TextView conclusionText;
    @FindViewById(R.id.view_check_report_doctor)
    private TextView doctorText;

    public CheckReportView(Context context) {
        this(context, null);
    }

    public CheckReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_check_report, this, true);
        // Has to come after the inflate, because the annotated fields are looked up among the
        // views the inflate just added.
        ViewInjecter.inject(this, this);
    }

    /**
     * Usable only once construction has finished; each call overwrites all five texts.
     */
    public void setCheckReportInfo(CheckRecordInfoNew info) {
        nameText.setText(info.getCheckName());
        partText.setText(info.getCheckPart());
        seeText.setText(info.getCheckSee());
        conclusionText.setText(info.getCheckConclusion());
        doctorText.setText(info.getCheckDoctor());
    }
}
