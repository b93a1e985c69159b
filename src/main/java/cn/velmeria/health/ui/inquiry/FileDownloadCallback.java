package cn.velmeria.health.ui.inquiry;

import java.io.File;

import cn.velmeria.health.R;
import cn.velmeria.health.util.FileDownloader;

/**
 * Ends a result file's download for CheckRecordResultUI: the progress dialog goes, then the
 * downloaded file is opened as its type, or a failure toast is shown.
 */
class FileDownloadCallback implements FileDownloader.DownloadListener {
	private final CheckRecordResultUI activity;
	private final String fileType;

	FileDownloadCallback(CheckRecordResultUI activity, String fileType) {
		this.activity = activity;
		this.fileType = fileType;
	}

	@Override
	public void onDownloadFinish(String url, FileDownloader.DownloadResult result) {
		activity.dismissIndeterminateProgressDialog();
		if (result == FileDownloader.DownloadResult.SUCCESSFUL) {
			activity.openFile(new File(url), fileType);
		} else {
			activity.showToast(R.string.loading_failed);
		}
	}

	@Override
	public void onProgressChange(String url, int progress, int total) {
	}
}
