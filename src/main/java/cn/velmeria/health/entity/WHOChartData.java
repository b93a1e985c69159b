package cn.velmeria.health.entity;

/** One blood-pressure reading placed on the WHO chart: systolic, diastolic and its point colour. */
public class WHOChartData {
	private int sbp;
	private int dbp;
	private int color;

	public int getSbp() {
		return sbp;
	}

	public void setSbp(int sbp) {
		this.sbp = sbp;
	}

	public int getDbp() {
		return dbp;
	}

	public void setDbp(int dbp) {
		this.dbp = dbp;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
