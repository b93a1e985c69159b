/*
 * Supplies the image loader's download step for DoctorListAdapter avatars, delegating the transfer
 * to HWPDoctorManager.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.hwp.manager.HWPDoctorManager;

/** Downloads a listed doctor's avatar from its URL into the doctor avatar directory. */
class DoctorListAvatarDownloadHandler implements ImgLoader.DownloadHandler {
	private final DoctorListAdapter adapter;
	private final String url;
	private final String fileName;
	private final String folderPath;

	DoctorListAvatarDownloadHandler(DoctorListAdapter adapter, String url, String fileName, String folderPath) {
		this.adapter = adapter;
		this.url = url;
		this.fileName = fileName;
		this.folderPath = folderPath;
	}

	@Override
	public boolean handlerDownload(String localPath) {
		// The loader's localPath goes unused: folderPath and fileName decide the destination, and
		// the manager's boolean becomes the loader's success result.
		return HWPDoctorManager.downloadDoctorAvatar(url, "", folderPath, fileName);
	}
}
