/*
 * Submits a real-name check for the family member passed in the intent. It shows the member's name
 * and prefills the ID card field from the member's record. On submit it checks that the trimmed ID
 * card is exactly 18 characters, then sends the member id, name and card to the requester. A
 * success code shows a toast, asks the family manager to fetch the member list again from the
 * network and closes the screen. Any other code keeps the screen open with a failure toast, so the
 * user can submit again.
 */
package cn.velmeria.health.ui.mine.familyrelationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.family.RealNameAuthRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.customView.HActionBar;

/**
 * Applies for a family member's real-name check with the member's name and ID card (18
 * characters); on success the member list is listed again and the screen closes.
 */
public class RealNameAuthSubmitActivity extends BaseActivity {
    private static final String EXTRA_PATIENT_INFO = "extra_patient_info";
    /**
     * Only the length is checked, not the characters: 17 or 19 characters are rejected, while any
     * 18 characters pass.
     */
    private static final int ID_CARD_LENGTH = 18;

    @HApplication.Manager
    private FamilyManager familyManager;

    /**
     * Set in onCreate from the intent and read by submit; the submit button is only wired after
     * this has been checked non-null, because onCreate returns early otherwise.
     */
    private PatientInfo patientInfo;
    private EditText idCardEdit;

    public static void startActivity(Context context, PatientInfo patientInfo) {
        Intent intent = new Intent(context, RealNameAuthSubmitActivity.class);
        intent.putExtra(EXTRA_PATIENT_INFO, patientInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth_submit);
        patientInfo = getIntent().getParcelableExtra(EXTRA_PATIENT_INFO);
        if (patientInfo == null) {
            finish();
            return;
        }
        HActionBar actionBar = (HActionBar) findViewById(R.id.real_name_auth_actionbar);
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int viewId) {
                if (viewId == HActionBar.FUNCTION_BACK) {
                    finish();
                    return false;
                }
                return true;
            }
        });
        ((TextView) findViewById(R.id.real_name_auth_name)).setText(patientInfo.getName());
        idCardEdit = (EditText) findViewById(R.id.real_name_auth_id_card);
        // Prefilled from the member's record, so a stored card can be submitted unchanged or
        // corrected first.
        idCardEdit.setText(patientInfo.getIdCard());
        ((Button) findViewById(R.id.real_name_auth_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming first means leading and trailing spaces do not count toward the 18.
        String idCard = idCardEdit.getText().toString().trim();
        if (idCard.length() != ID_CARD_LENGTH) {
            showToast(R.string.real_name_auth_id_card_error);
            return;
        }
        showIndeterminateProgressDialog();
        // The name sent is the member's stored name, which this screen does not let the user edit.
        new RealNameAuthRequester(patientInfo.getId(), patientInfo.getName(), idCard, new OnResultListener<Integer>() {
            @Override
            public void onResult(int code, Integer state) {
                dismissIndeterminateProgressDialog();
                if (code == 0) {
                    showToast(R.string.real_name_auth_submitted);
                    // Passed a null callback, so the member list refresh is started without
                    // waiting and the screen finishes right away.
                    familyManager.getFamilyMemberFromNet(null);
                    finish();
                } else {
                    showToast(R.string.request_failed);
                }
            }
        }).execute();
    }
}
