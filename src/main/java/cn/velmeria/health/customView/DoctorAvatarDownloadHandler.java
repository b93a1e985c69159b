/*
 * Supplies ImgLoader's download step for a doctor's avatar. handlerDownload passes the URL, folder
 * and file name fixed at construction to HWPDoctorManager.downloadDoctorAvatar.
 */
package cn.velmeria.health.customView;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.hwp.manager.HWPDoctorManager;

/** Downloads the doctor's avatar of DoctorDetailHeader from its URL into the doctor avatar directory. */
class DoctorAvatarDownloadHandler implements ImgLoader.DownloadHandler {
	private final DoctorDetailHeader header;
	private final String url;
	private final String fileName;
	private final String folderPath;

	DoctorAvatarDownloadHandler(DoctorDetailHeader header, String url, String fileName, String folderPath) {
		this.header = header;
		this.url = url;
		this.fileName = fileName;
		this.folderPath = folderPath;
	}

	@Override
	public boolean handlerDownload(String localPath) {
		// The localPath argument is not used; the file goes to folderPath and fileName, and the
		// boolean from downloadDoctorAvatar is handed back to ImgLoader unchanged.
		return HWPDoctorManager.downloadDoctorAvatar(url, "", folderPath, fileName);
	}
}
