package cn.velmeria.health.util;

/**
 * Converts between the measure type a result screen shows and the record type the records are
 * kept under. The blood pressure measuring keeps its heart rate under blood pressure (4 -> 1);
 * every other type is kept under its own code.
 */
public class TypeConvertUtil {

	public static int measureType2RecordType(int measureType) {
		switch (measureType) {
		case 4:
			return 1;
		default:
			return measureType;
		}
	}
}
