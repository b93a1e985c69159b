package cn.velmeria.health.adapter;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;

/**
 * Downloads a collected doctor's avatar from its URL to the local path the loader asks for.
 */
class AvatarDownloadHandler implements ImgLoader.DownloadHandler {
	private final UserCollectionDoctorAdapter adapter;
	private final String url;
	private final String fileName;
	private final String folderPath;

	AvatarDownloadHandler(UserCollectionDoctorAdapter adapter, String url, String fileName, String folderPath) {
		this.adapter = adapter;
		this.url = url;
		this.fileName = fileName;
		this.folderPath = folderPath;
	}

	@Override
	public boolean handlerDownload(String localPath) {
		return new UrlDownloadAdapter(url, localPath).download();
	}
}
