/*
 * Shows one examination report passed in the launching Intent. startActivity packs the
 * ExaminationInfo and a hospital id as extras; onCreate binds the annotated views, reads the info
 * back and fills the name, hospital, date and summary views. When the info extra is absent the
 * screen closes at once.
 */
package cn.velmeria.health.ui.home.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.ExaminationInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * One physical examination report found for a family member: who, where, when and the summary.
 */
public class ExaminationDetailActivity extends BaseActivity {
    private static final String EXTRA_EXAMINATION = "examination_info";
    private static final String EXTRA_HOSPITAL_ID = "hospital_id";

    @FindViewById(R.id.examination_detail_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.examination_detail_name)
    private TextView nameView;
    @FindViewById(R.id.examination_detail_hospital)
    private TextView hospitalView;
    @FindViewById(R.id.examination_detail_date)
    private TextView dateView;
    @FindViewById(R.id.examination_detail_summary)
    private TextView summaryView;

    public static void startActivity(Context context, ExaminationInfo info, String hospitalId) {
        Intent intent = new Intent(context, ExaminationDetailActivity.class);
        intent.putExtra(EXTRA_EXAMINATION, info);
        intent.putExtra(EXTRA_HOSPITAL_ID, hospitalId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_detail);
        // Binds each @FindViewById field to its view in the layout just set, so it must run after
        // setContentView and before any of those views are used.
        ViewInjecter.inject(this);
        // getSerializableExtra gives null when no info was put in the Intent, which the check
        // below turns into an immediate finish.
        ExaminationInfo info = (ExaminationInfo) getIntent().getSerializableExtra(EXTRA_EXAMINATION);
        if (info == null) {
            finish();
            return;
        }
        nameView.setText(info.getName());
        hospitalView.setText(info.getHospitalName());
        // The examination date text is shown as given; only when it is null is the report time
        // used instead, multiplied by 1000 as seconds before it goes to the millisecond formatter,
        // so 1500000000 becomes 1500000000000.
        dateView.setText(info.getExamDt() != null ? info.getExamDt()
                : DateUtils.millisecondToStandardDate(info.getReportTime() * 1000));
        summaryView.setText(info.getSummary());
    }
}
