/*
 * Shows a family member's name and the state of their real-name check, read from the PatientInfo
 * passed in the intent. State 6 shows the authenticated text, and any other state shows the
 * under-review text. Without that extra, the screen closes at once.
 */
package cn.velmeria.health.ui.mine.familyrelationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.customView.HActionBar;

/**
 * Shows where a family member's real-name check stands: under review (state 2) or passed (6).
 */
public class RealNameAuthStateActivity extends BaseActivity {
    private static final String EXTRA_PATIENT_INFO = "extra_patient_info";

    public static void startActivity(PatientInfo patientInfo, Context context) {
        Intent intent = new Intent(context, RealNameAuthStateActivity.class);
        intent.putExtra(EXTRA_PATIENT_INFO, patientInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth_state);
        PatientInfo patientInfo = getIntent().getParcelableExtra(EXTRA_PATIENT_INFO);
        // A missing extra leaves nothing to show, so the screen finishes before any view is
        // touched.
        if (patientInfo == null) {
            finish();
            return;
        }
        HActionBar actionBar = (HActionBar) findViewById(R.id.real_name_auth_state_actionbar);
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int viewId) {
                // Only back is handled, and it finishes the screen.
                if (viewId == HActionBar.FUNCTION_BACK) {
                    finish();
                    return false;
                }
                return true;
            }
        });
        ((TextView) findViewById(R.id.real_name_auth_state_name)).setText(patientInfo.getName());
        TextView stateView = (TextView) findViewById(R.id.real_name_auth_state_text);
        // Any state other than 6, not only 2, falls through to the review text.
        stateView.setText(patientInfo.getState() == 6 ? R.string.family_account_authenticated : R.string.family_account_review);
    }
}
