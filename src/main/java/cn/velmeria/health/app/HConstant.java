package cn.velmeria.health.app;

/**
 * Constants shared by the measure screens.
 */
public class HConstant {
	/**
	 * The order the eight body composition results of a weighing are shown in, by record type:
	 * BMI, fat rate, muscle rate, basal metabolism, water, visceral fat, bone mass, protein.
	 */
	public static final int[] defaultWeightOtherResultsOrder = { 10, 15, 14, 7, 8, 9, 16, 17 };
}
