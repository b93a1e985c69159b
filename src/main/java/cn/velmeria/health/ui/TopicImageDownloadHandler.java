/*
 * The image loader's handlerDownload call is answered by a new UrlDownloadAdapter that fetches url
 * into savePath plus fileName. Its boolean result is returned to the loader as is.
 */
package cn.velmeria.health.ui;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;

/** Downloads a topic picture from its address into the topic's picture directory. */
class TopicImageDownloadHandler implements ImgLoader.DownloadHandler {
	private final TopicDetailUI ui;
	private final String url;
	private final String fileName;
	private final String savePath;

	TopicImageDownloadHandler(TopicDetailUI ui, String url, String fileName, String savePath) {
		this.ui = ui;
		this.url = url;
		this.fileName = fileName;
		this.savePath = savePath;
	}

	@Override
	public boolean handlerDownload(String localPath) {
		// The two parts are joined with no separator, so savePath must already end with one.
		return new UrlDownloadAdapter(url, savePath + fileName).download();
	}
}
