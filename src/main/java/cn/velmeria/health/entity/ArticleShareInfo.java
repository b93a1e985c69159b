package cn.velmeria.health.entity;

/**
 * One share target of the article share sheet: its icon resource and its label.
 */
public class ArticleShareInfo {

	private int imageId;
	private String name;

	public ArticleShareInfo(int imageId, String name) {
		this.imageId = imageId;
		this.name = name;
	}

	public int getImageId() {
		return imageId;
	}

	public String getName() {
		return name;
	}
}
