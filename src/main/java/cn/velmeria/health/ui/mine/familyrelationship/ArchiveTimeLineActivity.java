/*
 * Shows the records of one section of a family member's health archive, chosen by the type extra:
 * 2 for examinations, 3 for chronic disease follow-ups, and anything else, including the default
 * 1, for basic information. The static starter packs the person code, patient id, auth flag and
 * type into the intent. onCreate sets the title from the type, shows a progress dialog and asks
 * the requester for that section's records. Each returned record becomes a two-line row: its date
 * and title on the first line, its content on the second. When there are no records, the empty
 * text is shown.
 */
package cn.velmeria.health.ui.mine.familyrelationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.manager.family.GetArchiveTimeLineRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.customView.HActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The records of one section of a family member's resident health archive (1 basic information,
 * 2 examinations, 3 chronic disease follow-ups), newest first, each with its date and text.
 */
public class ArchiveTimeLineActivity extends BaseActivity {
    private static final String EXTRA_PERSON_CODE = "extra_person_code";
    private static final String EXTRA_PATIENT_ID = "extra_patient_id";
    private static final String EXTRA_IS_AUTH = "extra_is_auth";
    private static final String EXTRA_TYPE = "extra_type";

    public static void startActivity(Context context, String personCode, String patientId, int isAuth, int type) {
        Intent intent = new Intent(context, ArchiveTimeLineActivity.class);
        intent.putExtra(EXTRA_PERSON_CODE, personCode);
        intent.putExtra(EXTRA_PATIENT_ID, patientId);
        intent.putExtra(EXTRA_IS_AUTH, isAuth);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_time_line);
        // A missing type extra falls back to 1, the basic information section.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        HActionBar actionBar = (HActionBar) findViewById(R.id.archive_time_line_actionbar);
        actionBar.setTitleText(type == 2 ? R.string.archive_time_line_exam
                : type == 3 ? R.string.archive_time_line_chronic : R.string.archive_time_line_basic);
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int viewId) {
                // Only the back button is handled here, and it finishes the screen.
                if (viewId == HActionBar.FUNCTION_BACK) {
                    finish();
                    return false;
                }
                return true;
            }
        });
        final ListView listView = (ListView) findViewById(R.id.archive_time_line_list);
        final TextView emptyView = (TextView) findViewById(R.id.archive_time_line_empty);
        showIndeterminateProgressDialog();
        new GetArchiveTimeLineRequester(getIntent().getStringExtra(EXTRA_PERSON_CODE), getIntent().getStringExtra(EXTRA_PATIENT_ID),
                type, new OnResultListener<List<JSONObject>>() {
            @Override
            public void onResult(int code, List<JSONObject> records) {
                // The dialog is dismissed before the code check, so it goes away on failure as
                // well as on success.
                dismissIndeterminateProgressDialog();
                // Any nonzero code counts as failure: a toast is shown and the list and the empty
                // text are left as they were.
                if (code != 0) {
                    showToast(R.string.request_failed);
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<>();
                for (JSONObject record : records) {
                    Map<String, String> row = new HashMap<>();
                    // The time field is taken as seconds and multiplied by 1000 for the
                    // millisecond formatter, so 1500000000 is formatted from 1500000000000 ms; a
                    // missing time gives 0 and a missing title or content gives an empty string
                    // through optLong and optString.
                    row.put("title", DateUtils.millisecondToDate(record.optLong("time") * 1000L) + "  " + record.optString("title"));
                    row.put("content", record.optString("content"));
                    rows.add(row);
                }
                // The keys title and content fill text1 and text2 of the platform's two-line item
                // layout; the empty text is shown only when there are zero rows.
                listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                        new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }).execute();
    }
}
