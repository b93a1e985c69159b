/*
 * Shows the result and suggestion for one check and opens their files when tapped. The inquiry id
 * and check result arrive through the intent built by startActivity. Each click method turns a
 * file URL into a cached file under the inquiry's folder. It opens that file directly when it is
 * present and downloads it first on a new thread when it is not. Opening picks a MIME type from
 * the file type and hands the file to another app.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.CheckResult;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.util.FileDownloader;
import cn.velmeria.health.util.common.MD5Utils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

import java.io.File;

public class CheckRecordResultUI extends BaseActivity {
    @HApplication.Manager
    private SdManager sdManager;


    @FindViewById(R.id.adapter_check_record_result)
    private TextView resultText;

    @FindViewById(R.id.adapter_check_record_suggestion_result)
    private TextView suggestionText;

    @FindViewById(R.id.adapter_check_record_suggestion_result_container)
    private View suggestionContainer;

    private String inquiryId;
    private CheckResult checkResult;

    public static void startActivity(Context context, String inquiryId, CheckResult checkResult) {
        // A null check result makes this throw before any intent is built, since onCreate reads
        // its fields without checking.
        if (checkResult == null || checkResult == null) {
            throw new RuntimeException("checkResults == null || checkResults == null, 无检查结果 ，不要启动本页面");
        }
        Intent intent = new Intent(context, CheckRecordResultUI.class);
        intent.putExtra("inquiry_id", inquiryId);
        // The check result travels as a Serializable extra and is read back with
        // getSerializableExtra in onCreate.
        intent.putExtra("check_result", checkResult);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record_result);
        ViewInjecter.inject(this);
        inquiryId = getIntent().getStringExtra("inquiry_id");
        checkResult = (CheckResult) getIntent().getSerializableExtra("check_result");
        // The suggestion area is hidden when there is no suggestion file URL to open.
        if (TextUtils.isEmpty(checkResult.getSuggestionFileUrl())){
            suggestionContainer.setVisibility(View.GONE);
        }
        resultText.setText(getString(R.string.check_record_result_tip,checkResult.getCheckName()));
        suggestionText.setText(getString(R.string.check_record_result_suggestion,checkResult.getCheckName()));
    }

    private void downloadAndOpen(File file, String url, final String fileType) {
        // The finish callback dismisses this dialog on both success and failure.
        showIndeterminateProgressDialog();
        final FileDownloader downloader = new FileDownloader(file.getAbsolutePath(), url, new FileDownloader.DownloadListener() {
            @Override
            public void onDownloadFinish(String url, FileDownloader.DownloadResult result) {
                dismissIndeterminateProgressDialog();
                if (result == FileDownloader.DownloadResult.SUCCESSFUL) {
                    // On success the file opened is the path the callback reports as its first
                    // argument, not the file passed in.
                    openFile(new File(url), fileType);
                } else {
                    showToast(R.string.loading_failed);
                }
            }

            @Override
            public void onProgressChange(String url, int progress, int total) {

            }
        });

        Thread thread = new Thread(downloader);
        thread.start();
    }

    private void openFile(File file, String fileType) {
        // 判断文件分类
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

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
        }
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.open_file_failed, fileType));
        }
    }

    public void onResultClick(View view) {
        String filePath = sdManager.getCheckRecordResultPath(inquiryId);
        // The type is lower-cased so that, for example, PDF still matches the pdf check in
        // openFile.
        openCachedFile(filePath, checkResult.getResultFileUrl(), checkResult.getResultFileType().toLowerCase());
    }


    private void openCachedFile(String filePath, String fileUrl, String fileType) {
        if (!TextUtils.isEmpty(fileUrl)) {
            // The cached name is the MD5 of the URL inside the inquiry's folder, so the same URL
            // maps to the same file and a second tap opens it without downloading.
            File file = new File(filePath, MD5Utils.MD5(fileUrl));
            if (file.exists()) {
                openFile(file, fileType);
            } else {
                downloadAndOpen(file, fileUrl, fileType);
            }
        } else {
            showToast(R.string.open_file_url_empty);
        }

    }


    public void onSuggestionClick(View view) {
        String filePath = sdManager.getCheckRecordResultPath(inquiryId);
        // Uses the same inquiry folder as the result file; the two files differ only by their
        // URL-derived names.
        openCachedFile(filePath, checkResult.getSuggestionFileUrl(), checkResult.getSuggestionFileType().toLowerCase());
    }
}
