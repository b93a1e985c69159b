package cn.velmeria.health.entity;

/**
 * One platform of the app share sheet: its platform code (1 Sina Weibo, 2 WeChat, 3 QQ, 4 WeChat
 * moments, 5 QQ zone), its icon and its label.
 */
public class AppShareInfo {

	private int type;
	private int imageId;
	private String name;

	public AppShareInfo(int type, int imageId, String name) {
		this.type = type;
		this.imageId = imageId;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public int getImageId() {
		return imageId;
	}

	public String getName() {
		return name;
	}
}
