package cn.velmeria.health.ui;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;
import cn.velmeria.hwp.config.HttpUrlConfig;

/**
 * Downloads a device cover of SupportDeviceUI from the file server's device icons (3002/5/NAME)
 * into the device image directory.
 */
class DeviceImageDownloadHandler implements ImgLoader.DownloadHandler {

	private final SupportDeviceUI ui;
	private final String fileName;
	private final String directory;

	DeviceImageDownloadHandler(SupportDeviceUI ui, String fileName, String directory) {
		this.ui = ui;
		this.fileName = fileName;
		this.directory = directory;
	}

	@Override
	public boolean handlerDownload(String localPath) {
		String url = HttpUrlConfig.getAvatarFileServerUrl() + "3002/5/" + fileName;
		return new UrlDownloadAdapter(url, localPath).download();
	}
}
