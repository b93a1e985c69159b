package cn.velmeria.health.entity;

/** The health score of a user: the total, its sign, sport and habit parts, the advice, when it was computed and the report token it belongs to. */
public class HealthScoreInfo {
	private int userId;
	private long healthScore;
	private int signScore;
	private int sportScore;
	private int habitScore;
	private String suggest;
	private long insertDt;
	private String token = "";

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getHealthScore() {
		return healthScore;
	}

	public void setHealthScore(long healthScore) {
		this.healthScore = healthScore;
	}

	public int getSignScore() {
		return signScore;
	}

	public void setSignScore(int signScore) {
		this.signScore = signScore;
	}

	public int getSportScore() {
		return sportScore;
	}

	public void setSportScore(int sportScore) {
		this.sportScore = sportScore;
	}

	public int getHabitScore() {
		return habitScore;
	}

	public void setHabitScore(int habitScore) {
		this.habitScore = habitScore;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public long getInsertDt() {
		return insertDt;
	}

	public void setInsertDt(long insertDt) {
		this.insertDt = insertDt;
	}

	public String getToken() {
		return token;
	}
}
