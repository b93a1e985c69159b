package cn.velmeria.health.ui;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;

/**
 * Downloads the medicine picture of the sale points header from its URL into the medicine icon
 * directory under the picture's own name ("/NAME").
 */
class MedicineIconDownloadHandler implements ImgLoader.DownloadHandler {
	private final MedicineSalePointsUI ui;
	private final String url;
	private final String name;
	private final String dir;

	MedicineIconDownloadHandler(MedicineSalePointsUI ui, String url, String name, String dir) {
		this.ui = ui;
		this.url = url;
		this.name = name;
		this.dir = dir;
	}

	@Override
	public boolean handlerDownload(String localPath) {
		return new UrlDownloadAdapter(url, dir + name).download();
	}
}
