/*
 * Shows the report and the optional suggestion for one CheckResult and opens their files. Both
 * click handlers pass a URL and a lowercased type to openOrDownloadFile, which names the local
 * file by the MD5 of the URL inside the inquiry's result directory. An existing file is opened at
 * once; otherwise FileDownloader fetches it on a new thread and reports to a FileDownloadCallback
 * that is given the type. openFile picks a MIME type from the type string and hands the file to an
 * external viewer.
 */
package cn.velmeria.health.ui.inquiry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.CheckResult;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.util.FileDownloader;
import cn.velmeria.health.util.common.MD5Utils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

import java.io.File;

/**
 * 检查结果查询界面
 */

public class CheckRecordResultUI extends BaseActivity {

    private static final String EXTRA_INQUIRY_ID = "inquiry_id";
    private static final String EXTRA_CHECK_RESULTS = "check_result";
    private String inquiryId;
    private CheckResult checkResult;
    @FindViewById(R.id.adapter_check_record_result)
    private TextView resultTextView;// 报告
    @FindViewById(R.id.adapter_check_record_suggestion_result)
    private TextView suggestionTextView;// 建议
    @FindViewById(R.id.adapter_check_record_suggestion_result_container)
    private View suggestionContainer;

    public static void startActivity(Context context, String inquiryId, CheckResult checkResult) {
        // Refuses to start without a result, because onCreate dereferences it immediately.
        if(checkResult == null || checkResult == null){
            throw new RuntimeException("checkResults == null || checkResults == null, 无检查结果 ，不要启动本页面");
        }
        Intent intent = new Intent(context, CheckRecordResultUI.class);
        intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
        intent.putExtra(EXTRA_CHECK_RESULTS, checkResult);
        context.startActivity(intent);
    }

    private void downloadResultFile(File filePath, String url, String type) {
        showIndeterminateProgressDialog(R.string.loading);
        FileDownloader fileDownloader = new FileDownloader(filePath.getAbsolutePath(), url,
                new FileDownloadCallback(this, type));
        // The download runs on its own thread rather than the UI thread, with the progress dialog
        // already showing.
        Thread fThread = new Thread(fileDownloader);
        fThread.start();
    }

    final void openFile(File checkResultPath, String fileType) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = "*/*";
        if (fileType.contains("pdf")) {
            type = "application/pdf";
        } else if (fileType.contains("jpg")) {
            type = "image/jpeg";
        } else if (fileType.contains("jpeg")) {
            type = "image/jpeg";
        } else if (fileType.contains("docx")) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (fileType.contains("doc")) {
            type = "application/msword";
        } // TODO 其他类型

        intent.setDataAndType(Uri.fromFile(checkResultPath), type);
        // A failure to start a viewer, such as no app handling the type, is caught and reported
        // with a toast that names the type.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.open_file_failed, fileType));
        }
    }

    public void onResultClick(View view) {
        String path = SdManager.getInstance().getCheckRecordResultPath(inquiryId);
        // The type is lowercased so the substring checks in openFile match any case.
        openOrDownloadFile(path, checkResult.getResultFileUrl(), checkResult.getResultFileType().toLowerCase());
    }

    private void openOrDownloadFile(String baseDir, String fileUrl, String fileType) {
        if(!TextUtils.isEmpty(fileUrl)) {
            // Hashing the URL gives each distinct URL a stable file name, so a later click on the
            // same URL opens the saved copy instead of downloading again.
            File checkResultPath = new File(baseDir, MD5Utils.MD5(fileUrl));
            if (checkResultPath.exists()) {
                openFile(checkResultPath, fileType);
            } else {
                downloadResultFile(checkResultPath, fileUrl, fileType);
            }
        } else {
            showToast(R.string.open_file_url_empty);
        }
    }

    public void onSuggestionClick(View view) {
        String path = SdManager.getInstance().getCheckRecordResultPath(inquiryId);
        openOrDownloadFile(path, checkResult.getSuggestionFileUrl(), checkResult.getSuggestionFileType().toLowerCase());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record_result);
        ViewInjecter.inject(this);
        inquiryId = getIntent().getStringExtra(EXTRA_INQUIRY_ID);
        checkResult = (CheckResult) getIntent().getSerializableExtra(EXTRA_CHECK_RESULTS);
        // With no suggestion URL the whole suggestion section is hidden, while the report entry
        // always stays visible.
        if(TextUtils.isEmpty(checkResult.getSuggestionFileUrl())){
            suggestionContainer.setVisibility(View.GONE);
        }
        resultTextView.setText(getString(R.string.check_record_result_tip, checkResult.getCheckName()));
        suggestionTextView.setText(getString(R.string.check_record_result_suggestion, checkResult.getCheckName()));
    }

}
