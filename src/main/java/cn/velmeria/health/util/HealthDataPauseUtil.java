package cn.velmeria.health.util;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.StepCountInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers that parse and round health values: rounding, the meal states of a blood sugar reading
 * (1 fasting, 2 random, 3 before breakfast, 4 before lunch, 5 after lunch, 6 before dinner,
 * 7 after dinner, 8 before bed, 9 after breakfast, 10 early morning; the labels are the items of
 * R.array.user_eat_states in that order), and the report texts the server sends as JSON.
 */
public class HealthDataPauseUtil {

	/** Rounds half up to the given number of decimals. */
	public static double retainRadixPoint(int digits, double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return 0;
		}
		return new BigDecimal(Double.toString(value)).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double retainRadixPoint(int digits, float value) {
		return retainRadixPoint(digits, Double.parseDouble(Float.toString(value)));
	}

	/** Rounds to the nearest whole number. */
	public static int formatDoubleToInteger(double value) {
		return (int) Math.round(value);
	}

	/** The meal state that fits the current time of day. */
	public static int getUserEatState() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour < 5) {
			return 10;
		} else if (hour < 8) {
			return 1;
		} else if (hour < 10) {
			return 9;
		} else if (hour < 12) {
			return 4;
		} else if (hour < 15) {
			return 5;
		} else if (hour < 18) {
			return 6;
		} else if (hour < 21) {
			return 7;
		}
		return 8;
	}

	public static String getUserEatStateDesc(int state) {
		String[] labels = HApplication.getInstance().getResources().getStringArray(R.array.user_eat_states);
		if (state < 1 || state > labels.length) {
			return "";
		}
		return labels[state - 1];
	}

	public static int getUserEatStateByDesc(String desc) {
		String[] labels = HApplication.getInstance().getResources().getStringArray(R.array.user_eat_states);
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals(desc)) {
				return i + 1;
			}
		}
		return getUserEatState();
	}

	/**
	 * The complications of a report: a JSON object {name: description} or an array of
	 * {"name", "desc"} objects, in the server's order. Text that is no JSON gives an empty map.
	 */
	public static Map<String, String> getComplication(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null || text.trim().length() == 0) {
			return map;
		}
		try {
			String t = text.trim();
			if (t.startsWith("[")) {
				JSONArray array = new JSONArray(t);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					map.put(o.optString("name"), o.optString("desc"));
				}
			} else {
				JSONObject o = new JSONObject(t);
				for (Iterator<String> it = o.keys(); it.hasNext();) {
					String key = it.next();
					map.put(key, o.optString(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/** The "same behaviour" texts of a report: a JSON object {code: text}. */
	public static Map<Integer, String> getSmaeAs(String text) {
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		for (Map.Entry<String, String> entry : getComplication(text).entrySet()) {
			try {
				map.put(Integer.valueOf(entry.getKey().trim()), entry.getValue());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/** The three health triangle scores from "sign,sport,habit"; null when the text holds none. */
	public static int[] getHealthTrianglePoints(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String[] parts = text.split(",");
		int[] points = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				points[i] = (int) Math.round(Double.parseDouble(parts[i].trim()));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return points;
	}

	/** Sorts the step counts by upload time, oldest first. */
	public static void sortByUploadDt(ArrayList<StepCountInfo> list) {
		Collections.sort(list, new Comparator<StepCountInfo>() {
			@Override
			public int compare(StepCountInfo a, StepCountInfo b) {
				return a.getUploadDt() < b.getUploadDt() ? -1 : (a.getUploadDt() == b.getUploadDt() ? 0 : 1);
			}
		});
	}
}
