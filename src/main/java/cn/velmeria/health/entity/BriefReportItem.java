package cn.velmeria.health.entity;

/** One row of the health brief: a measure type's latest value, its colour and range, the advice and the measure time. */
public class BriefReportItem {
	private int type;
	private String value;
	private int color;
	private String rangeDesc;
	private String suggestion;
	private long insertDt;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getRangeDesc() {
		return rangeDesc;
	}

	public void setRangeDesc(String rangeDesc) {
		this.rangeDesc = rangeDesc;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public long getInsertDt() {
		return insertDt;
	}

	public void setInsertDt(long insertDt) {
		this.insertDt = insertDt;
	}
}
