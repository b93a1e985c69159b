package cn.velmeria.health.adapter;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;
import cn.velmeria.hwp.config.HttpUrlConfig;

/**
 * Downloads a device icon of SupportDeviceAdapter from the file server's device icons
 * (3002/5/NAME) into the device image directory.
 */
class DeviceDownloadHandler implements ImgLoader.DownloadHandler {

	private final SupportDeviceAdapter adapter;
	private final String fileName;
	private final String directory;

	DeviceDownloadHandler(SupportDeviceAdapter adapter, String fileName, String directory) {
		this.adapter = adapter;
		this.fileName = fileName;
		this.directory = directory;
	}

	@Override
	public boolean handlerDownload(String localPath) {
		String url = HttpUrlConfig.getAvatarFileServerUrl() + "3002/5/" + fileName;
		return new UrlDownloadAdapter(url, localPath).download();
	}
}
