package cn.velmeria.health.adapter;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.hwp.manager.HWPDoctorManager;

/**
 * Downloads a replying doctor's avatar from its URL into the doctor avatar directory, for
 * UserQuestionAdapter and DoctorReplayListAdapter.
 */
class ReplyAvatarDownloadHandler implements ImgLoader.DownloadHandler {
	private final Object adapter;
	private final String url;
	private final String fileName;
	private final String folderPath;

	ReplyAvatarDownloadHandler(Object adapter, String url, String fileName, String folderPath) {
		this.adapter = adapter;
		this.url = url;
		this.fileName = fileName;
		this.folderPath = folderPath;
	}

	@Override
	public boolean handlerDownload(String localPath) {
		return HWPDoctorManager.downloadDoctorAvatar(url, "", folderPath, fileName);
	}
}
