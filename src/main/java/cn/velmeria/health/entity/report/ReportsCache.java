package cn.velmeria.health.entity.report;

/** A report kept locally: the user, the report type, the whole JSON reply, its token and insert time. */
public class ReportsCache {
	private int userId;
	private int reportType;
	private String json;
	private String token;
	private long insertDt;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getInsertDt() {
		return insertDt;
	}

	public void setInsertDt(long insertDt) {
		this.insertDt = insertDt;
	}
}
