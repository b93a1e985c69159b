/*
 * Lists saved reports read from the check_report table and acts on the one tapped. Two launch
 * modes share the screen: startActivity passes an InquiryFrom for the inquiry flow, while
 * startActivityForResult sets the pick flag and the caller's current report id. onCreate reads the
 * extras and wires the action bar and list; loadReports queries the table on the database thread,
 * then fills the shared reports list on the UI thread for the adapter to draw. A search started
 * from the action bar that returns RESULT_OK triggers a reload.
 */
package cn.velmeria.health.ui.home.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.CheckInfo;
import cn.velmeria.health.entity.ExaminationInfo;
import cn.velmeria.health.entity.ReportInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.database.DatabaseManager;
import cn.velmeria.health.ui.mine.inquiry.CheckRecordSearchUI;
import cn.velmeria.health.ui.msg.MsgInterviewUI;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports the user has found (stored in check_report by CheckRecordSearchUI). Opened to pick
 * one for an inquiry, it returns the picked report as "data" (RESULT_OK), or -102 when the report
 * picked before is tapped again (the pick is cleared); opened from a hospital's home page, a tap
 * starts an inquiry about the report.
 */
public class ReportHistoryActivity extends BaseActivity {
    /**
     * Result code sent back in pick mode when the report the caller already picked is tapped
     * again, so the caller can drop its choice.
     */
    public static final int RESULT_CLEAR = -102;
    private static final String EXTRA_INQUIRY_FROM = "inquiry_from";
    private static final String EXTRA_HOSPITAL_ID = "hospital_id";
    private static final String EXTRA_REPORT_ID = "report_id";
    private static final String EXTRA_PICK = "pick";
    /**
     * Request code for the search screen; onActivityResult reloads only for this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_SEARCH = 11;

    @FindViewById(R.id.report_history_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.report_history_list)
    private ListView listView;
    @FindViewById(R.id.report_history_no_data)
    private TextView noDataView;

    @HApplication.Manager
    private DatabaseManager databaseManager;

    /**
     * Backing list of the adapter, touched only on the UI thread; the database task builds its own
     * list and this one is refilled in runOnUIThread.
     */
    private final List<ReportInfo> reports = new ArrayList<>();
    private final ReportAdapter adapter = new ReportAdapter();
    private InquiryFrom inquiryFrom;
    private String hospitalId;
    /**
     * Id of the report the caller picked earlier, null in the inquiry mode; compared with reportId
     * both to highlight a row and to detect a repeated tap.
     */
    private String selectedReportId;
    /**
     * True only when launched through startActivityForResult; it decides whether a tap returns a
     * result or starts an inquiry.
     */
    private boolean pick;

    public static void startActivity(Context context, InquiryFrom inquiryFrom) {
        Intent intent = new Intent(context, ReportHistoryActivity.class);
        intent.putExtra(EXTRA_INQUIRY_FROM, inquiryFrom);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, String hospitalId, String reportId, int requestCode) {
        Intent intent = new Intent(activity, ReportHistoryActivity.class);
        intent.putExtra(EXTRA_HOSPITAL_ID, hospitalId);
        intent.putExtra(EXTRA_REPORT_ID, reportId);
        intent.putExtra(EXTRA_PICK, true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_history);
        ViewInjecter.inject(this);
        inquiryFrom = getIntent().getParcelableExtra(EXTRA_INQUIRY_FROM);
        hospitalId = getIntent().getStringExtra(EXTRA_HOSPITAL_ID);
        selectedReportId = getIntent().getStringExtra(EXTRA_REPORT_ID);
        pick = getIntent().getBooleanExtra(EXTRA_PICK, false);

        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int viewId) {
                // Function 2 finds another report.
                if (viewId == HActionBar.FUNCTION_RIGHT_TEXT) {
                    // The search screen gets an empty hospital id rather than null when none came
                    // in the Intent, as in the inquiry mode.
                    CheckRecordSearchUI.startActivityForResult(ReportHistoryActivity.this,
                            hospitalId == null ? "" : hospitalId, inquiryFrom, REQUEST_CODE_SEARCH);
                    return false;
                }
                return true;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes reports directly, since the adapter's count is reports.size().
                onReportClick(reports.get(position));
            }
        });
        loadReports();
    }

    private void onReportClick(ReportInfo report) {
        if (pick) {
            // A null selectedReportId never equals a report's id, so the first pick always returns
            // RESULT_OK; a tap on the already picked report returns RESULT_CLEAR without data.
            if (reportId(report).equals(selectedReportId)) {
                setResult(RESULT_CLEAR);
            } else {
                Intent data = new Intent();
                // The tapped ReportInfo goes back under the extra key "data", which callers must
                // read by that key.
                data.putExtra("data", report);
                setResult(RESULT_OK, data);
            }
            finish();
            return;
        }
        String from = inquiryFrom == null ? "" : inquiryFrom.getFrom();
        // Type 3 is an examination report and is sent with its hospital id; every other type is
        // sent as an inspection or check report with its CheckInfo.
        if (report.getType() == 3) {
            MsgInterviewUI.startActivity(getContext(), from, MsgInterviewUI.TYPE_REPORT_EXPLAIN,
                    report.getExaminationInfo(), report.getHospitalId());
        } else {
            MsgInterviewUI.startActivity(getContext(), from, MsgInterviewUI.TYPE_REPORT_INSPECT_AND_CHECK,
                    report.getCheckInfo());
        }
    }

    /**
     * Type 3 reports are identified by the examination info id, all others by the check number;
     * this relies on loadReports having set the info object that matches the type.
     */
    private static String reportId(ReportInfo report) {
        return report.getType() == 3 ? report.getExaminationInfo().getInfoId() : report.getCheckInfo().getCheckNo();
    }

    private void loadReports() {
        databaseManager.submitDBTask(new DatabaseManager.DBTask() {
            @Override
            public Object runOnDBThread(SQLiteDatabase db) {
                List<ReportInfo> list = new ArrayList<>();
                // Columns are read by index below, so 0, 1 and 2 must stay hospital_id, type and
                // content; descending rowid puts rows inserted later first.
                Cursor cursor = db.rawQuery("select hospital_id, type, content from check_report order by rowid desc", null);
                try {
                    while (cursor.moveToNext()) {
                        ReportInfo report = new ReportInfo();
                        report.setHospitalId(cursor.getString(0));
                        report.setType(cursor.getInt(1));
                        // content holds the report as JSON, decoded as ExaminationInfo for type 3
                        // and as CheckInfo for any other type, the same split reportId and the
                        // adapter rely on.
                        JSONObject content = new JSONObject(cursor.getString(2));
                        if (report.getType() == 3) {
                            report.setExaminationInfo(JsonHelper.toObject(content, ExaminationInfo.class));
                        } else {
                            report.setCheckInfo(JsonHelper.toObject(content, CheckInfo.class));
                        }
                        list.add(report);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on the normal path and after a JSON failure alike.
                    cursor.close();
                }
                return list;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void runOnUIThread(Object result) {
                // Runs on the UI thread, so the list swap and the adapter notification happen
                // together; the no-data tip shows only when no row came back.
                reports.clear();
                reports.addAll((List<ReportInfo>) result);
                adapter.notifyDataSetChanged();
                noDataView.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            // A successful search can add rows to check_report, so the list is read again from the
            // database.
            loadReports();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Draws each report row from the shared reports list; the report type picks the label and the
     * info object that supplies the hospital and the name.
     */
    private class ReportAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and then reused through convertView; every field is set
                // again below so a recycled row shows no earlier report's text.
                convertView = View.inflate(getContext(), R.layout.item_report_history, null);
            }
            TextView typeView = (TextView) convertView.findViewById(R.id.report_history_item_type);
            TextView hospitalView = (TextView) convertView.findViewById(R.id.report_history_item_hospital);
            TextView nameView = (TextView) convertView.findViewById(R.id.report_history_item_name);
            ReportInfo report = reports.get(position);
            // Type 1 reads the CheckInfo's inspect info, type 2 its check record info, and any
            // other type, 3 included, the ExaminationInfo.
            switch (report.getType()) {
                case 1:
                    typeView.setText(R.string.report_type_inspect);
                    hospitalView.setText(report.getCheckInfo().getInspectInfo().getHospitalName());
                    nameView.setText(report.getCheckInfo().getInspectInfo().getName());
                    break;
                case 2:
                    typeView.setText(R.string.report_type_check);
                    hospitalView.setText(report.getCheckInfo().getCheckRecordInfo().getHospitalName());
                    nameView.setText(report.getCheckInfo().getCheckRecordInfo().getName());
                    break;
                default:
                    typeView.setText(R.string.report_type_examination);
                    hospitalView.setText(report.getExaminationInfo().getHospitalName());
                    nameView.setText(report.getExaminationInfo().getName());
                    break;
            }
            // Selection is set on every bind, so a recycled row is highlighted only while it holds
            // the caller's picked report.
            convertView.setSelected(reportId(report).equals(selectedReportId));
            return convertView;
        }
    }
}
