package cn.velmeria.health.util;

/**
 * Distance and calorie of a step count. Without the user's body data a step is taken as 0.7 m
 * and 0.04 kcal; with height (cm) and weight (kg) the stride is 0.415 x height and the calorie
 * weight x distance(km) x coefficient.
 */
public class StepCountUtils {

	private static final float DEFAULT_STRIDE_M = 0.7f;
	private static final float DEFAULT_KCAL_PER_STEP = 0.04f;

	/** Distance in km, one decimal. */
	public static float getDistance(int steps) {
		return (float) HealthDataPauseUtil.retainRadixPoint(1, steps * DEFAULT_STRIDE_M / 1000f);
	}

	/** Calorie in kcal, one decimal. */
	public static float getCalorie(int steps) {
		return (float) HealthDataPauseUtil.retainRadixPoint(1, steps * DEFAULT_KCAL_PER_STEP);
	}

	/** Distance in km from the height in cm; a height of 0 uses the default stride. */
	public static float getDistance(int steps, float height) {
		if (height <= 0) {
			return getDistance(steps);
		}
		return (float) HealthDataPauseUtil.retainRadixPoint(1, steps * height * 0.415f / 100f / 1000f);
	}

	/** The calorie coefficient: men 1.036, women 0.95 (gender 0 is male); a slow day (under 3000 steps) burns less. */
	public static float getCoefficient(int gender, int steps) {
		float coefficient = gender == 0 ? 1.036f : 0.95f;
		if (steps < 3000) {
			coefficient = coefficient * 0.9f;
		}
		return coefficient;
	}

	/** Calorie in kcal from height (cm), weight (kg) and coefficient; no weight uses the default. */
	public static float getCalorie(int steps, float height, float weight, float coefficient) {
		if (weight <= 0) {
			return getCalorie(steps);
		}
		return (float) HealthDataPauseUtil.retainRadixPoint(1, weight * getDistance(steps, height) * coefficient);
	}
}
