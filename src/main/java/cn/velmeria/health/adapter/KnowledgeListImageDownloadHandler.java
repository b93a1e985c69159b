package cn.velmeria.health.adapter;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;

/**
 * Downloads a knowledge article's picture from its URL to the local path the loader asks for.
 */
class KnowledgeListImageDownloadHandler implements ImgLoader.DownloadHandler {
	private final KnowledgeListItemAdapter adapter;
	private final String url;
	private final String fileName;
	private final String filePath;

	KnowledgeListImageDownloadHandler(KnowledgeListItemAdapter adapter, String url, String fileName, String filePath) {
		this.adapter = adapter;
		this.url = url;
		this.fileName = fileName;
		this.filePath = filePath;
	}

	@Override
	public boolean handlerDownload(String localPath) {
		return new UrlDownloadAdapter(url, localPath).download();
	}
}
