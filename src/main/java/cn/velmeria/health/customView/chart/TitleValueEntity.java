/*
 * Pairs a title string with a float value, set through the constructor or the setters.
 */
package cn.velmeria.health.customView.chart;

public class TitleValueEntity {
	private String title;
	private float value;

	public TitleValueEntity(String title, float value) {
		this.title = title;
		this.value = value;
	}

	public TitleValueEntity() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
