package cn.velmeria.health.util.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;

import java.util.ArrayList;

/**
 * The colours of the server's ratings. A rating carries a colour number (colour_value): 1 to 5
 * are the shades below normal (light blue to teal), 6, 12 and 13 the normal ones (green,
 * yellow-green, deep green), 7 to 11 the shades above normal (yellow to red); 0 means no rating.
 * Each kind of reading has its range bar, the colour numbers of its ranges from low to high; a
 * reading's place on the bar is the range of its colour (1 for the first), 0 when its colour is
 * not on the bar.
 */
public class ColorUtil {

    private static final int[] COLORS = {
            0xFFBDBDBD, // 0 no rating
            0xFF7EC8F0, // 1
            0xFF3F9DE0, // 2 low (blood pressure)
            0xFF2F6FD0, // 3 low (heart rate, blood sugar)
            0xFF6A5ACD, // 4 thin (BMI)
            0xFF2EC4B6, // 5 somewhat low
            0xFF72CA0A, // 6 normal
            0xFFFFEC15, // 7 somewhat high
            0xFFFFBC2C, // 8 high
            0xFFFF7725, // 9 abnormal high
            0xFFE8451E, // 10 severe
            0xFFD31313, // 11 most severe
            0xFFB0CF1E, // 12 normal (ideal)
            0xFF1FA855, // 13 normal (good)
    };

    private static final int[] BG_BY_NUM = {
            R.drawable.bg_range_desc_0, R.drawable.bg_range_desc_1, R.drawable.bg_range_desc_2,
            R.drawable.bg_range_desc_3, R.drawable.bg_range_desc_4, R.drawable.bg_range_desc_5,
            R.drawable.bg_range_desc_6, R.drawable.bg_range_desc_7, R.drawable.bg_range_desc_8,
            R.drawable.bg_range_desc_9, R.drawable.bg_range_desc_10, R.drawable.bg_range_desc_11,
            R.drawable.bg_range_desc_12, R.drawable.bg_range_desc_13,
    };

    /** Low, ideal, normal, high normal, hypertension grade 1, 2 and 3. */
    private static final int[] BLOOD_PRESSURE = {2, 12, 6, 8, 9, 10, 11};
    /** Slow, normal, fast. */
    private static final int[] HEART_RATE = {3, 6, 9};
    /** Low, somewhat low, normal, somewhat high, high. */
    private static final int[] BLOOD_GLUCOSE = {3, 5, 6, 7, 9};
    /** Thin, normal, overweight, obese, severely obese. */
    private static final int[] BMI = {4, 6, 8, 9, 11};
    private static final int[] HEIGHT = {5, 6, 12};
    /** Below half the goal, below the goal, the goal reached. */
    private static final int[] STEP_COUNT = {8, 12, 6};
    private static final int[] SLEEP = {5, 6, 8};
    /** Low, normal, fever, high fever. */
    private static final int[] TEMPERATURE = {3, 6, 8, 11};
    private static final int[] BASIC_METABOLISM = {5, 6, 12, 8};
    private static final int[] WATER = {5, 6, 12, 8};
    private static final int[] VISCERAL_FAT = {6, 8, 10};
    private static final int[] MUSCLE_RATE = {5, 6, 13, 8};
    private static final int[] FAT_RATE = {5, 6, 8, 10};
    private static final int[] BONE = {5, 6, 12, 8};
    private static final int[] PROTEIN = {5, 6, 12, 8};

    /** The step goal; the step bar's second range ends at it. */
    private static final int STEP_GOAL = 10000;
    /** Each range of the step bar covers half the goal. */
    private static final int STEP_RANGE = STEP_GOAL / 2;

    /** The colour of a colour number; no rating's grey for an unknown number. */
    public static int getColorByNum(int num) {
        return num >= 0 && num < COLORS.length ? COLORS[num] : COLORS[0];
    }

    /** The background of a rating's text in the colour; the blank one for no rating. */
    public static int getBgByNum(int num) {
        return num >= 0 && num < BG_BY_NUM.length ? BG_BY_NUM[num] : BG_BY_NUM[0];
    }

    private static ArrayList<Integer> colors(int[] nums) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int num : nums) {
            list.add(getColorByNum(num));
        }
        return list;
    }

    private static int indexOf(int[] nums, int colorValue) {
        for (int i = 0; i < nums.length; i++) {
            if (nums[i] == colorValue) {
                return i + 1;
            }
        }
        return 0;
    }

    public static ArrayList<Integer> getBloodPressureRangeColor() {
        return colors(BLOOD_PRESSURE);
    }

    public static int getBloodPressureIndexByColor(int colorValue) {
        return indexOf(BLOOD_PRESSURE, colorValue);
    }

    public static ArrayList<Integer> getHeartRateRangeColor() {
        return colors(HEART_RATE);
    }

    public static int getHeartRateIndexByColor(int colorValue) {
        return indexOf(HEART_RATE, colorValue);
    }

    public static ArrayList<Integer> getBloodGlucoseRangeColor() {
        return colors(BLOOD_GLUCOSE);
    }

    public static int getBloodGlucoseIndexByColor(int colorValue) {
        return indexOf(BLOOD_GLUCOSE, colorValue);
    }

    public static ArrayList<Integer> getBMIRangeColor() {
        return colors(BMI);
    }

    public static int getBMIIndexByColor(int colorValue) {
        return indexOf(BMI, colorValue);
    }

    public static ArrayList<Integer> getHeightRangeColor() {
        return colors(HEIGHT);
    }

    public static ArrayList<Integer> getStepCountRangeColor() {
        return colors(STEP_COUNT);
    }

    /** The step bar's range of the steps: 1 below half the goal, 2 below the goal, else 3. */
    public static int getStepCountIndexByStepValue(int steps) {
        return Math.min(steps / STEP_RANGE, 2) + 1;
    }

    /** How far into its range on the step bar the steps are, 0 to 1. */
    public static float getStepPerByStepValue(int steps) {
        int index = getStepCountIndexByStepValue(steps);
        float per = (float) (steps - (index - 1) * STEP_RANGE) / STEP_RANGE;
        return Math.max(0f, Math.min(1f, per));
    }

    public static ArrayList<Integer> getSleepRangeColor() {
        return colors(SLEEP);
    }

    public static int getSleepIndexByColor(int colorValue) {
        return indexOf(SLEEP, colorValue);
    }

    public static ArrayList<Integer> getTempratureRangeColor() {
        return colors(TEMPERATURE);
    }

    public static int getTempratureIndexByColor(int colorValue) {
        return indexOf(TEMPERATURE, colorValue);
    }

    public static ArrayList<Integer> getBasicMetabolismRangeColor() {
        return colors(BASIC_METABOLISM);
    }

    public static int getBasicMetabolismIndexByColor(int colorValue) {
        return indexOf(BASIC_METABOLISM, colorValue);
    }

    public static ArrayList<Integer> getWaterRangeColor() {
        return colors(WATER);
    }

    public static int getWaterIndexByColor(int colorValue) {
        return indexOf(WATER, colorValue);
    }

    public static ArrayList<Integer> getVisceralFatRangeColor() {
        return colors(VISCERAL_FAT);
    }

    public static int getVisceralFatIndexByColor(int colorValue) {
        return indexOf(VISCERAL_FAT, colorValue);
    }

    public static ArrayList<Integer> getMuscleRateRangeColor() {
        return colors(MUSCLE_RATE);
    }

    public static int getMuscleRateIndexByColor(int colorValue) {
        return indexOf(MUSCLE_RATE, colorValue);
    }

    public static ArrayList<Integer> getFateRateRangeColor() {
        return colors(FAT_RATE);
    }

    public static int getFateRateIndexByColor(int colorValue) {
        return indexOf(FAT_RATE, colorValue);
    }

    public static ArrayList<Integer> getBoneRangeColor() {
        return colors(BONE);
    }

    public static int getBoneIndexByColor(int colorValue) {
        return indexOf(BONE, colorValue);
    }

    public static ArrayList<Integer> getProteinRangeColor() {
        return colors(PROTEIN);
    }

    public static int getProteinIndexByColor(int colorValue) {
        return indexOf(PROTEIN, colorValue);
    }

    /** The reading's place on the range bar of its kind (weight on the BMI bar). */
    public static int getRangeViewIndexByInfo(BaseMeasureResult info) {
        int color = info.getColorValue();
        if (info instanceof BloodPressureInfo) {
            return getBloodPressureIndexByColor(color);
        } else if (info instanceof HeartRateInfo) {
            return getHeartRateIndexByColor(color);
        } else if (info instanceof BloodSugarInfo) {
            return getBloodGlucoseIndexByColor(color);
        } else if (info instanceof BMIInfo || info instanceof WeightInfo) {
            return getBMIIndexByColor(color);
        } else if (info instanceof HeightInfo) {
            return indexOf(HEIGHT, color);
        } else if (info instanceof SleepInfo) {
            return getSleepIndexByColor(color);
        } else if (info instanceof BMRInfo) {
            return getBasicMetabolismIndexByColor(color);
        } else if (info instanceof WaterInfo) {
            return getWaterIndexByColor(color);
        } else if (info instanceof VisceralFatInfo) {
            return getVisceralFatIndexByColor(color);
        } else if (info instanceof MuscleRateInfo) {
            return getMuscleRateIndexByColor(color);
        } else if (info instanceof FatRateInfo) {
            return getFateRateIndexByColor(color);
        } else if (info instanceof BoneInfo) {
            return getBoneIndexByColor(color);
        } else if (info instanceof ProteinInfo) {
            return getProteinIndexByColor(color);
        }
        return 0;
    }

    /**
     * The colour of a blood pressure on the WHO chart: the band (optimal, normal, high normal,
     * grade 1, 2, 3) that holds both values, the chart's own band colours.
     */
    public static int getWhoColor(int sys, int dia) {
        if (sys < 120 && dia < 80) {
            return Color.parseColor("#72ca0a");
        } else if (sys < 130 && dia < 85) {
            return Color.parseColor("#b0cf1e");
        } else if (sys < 140 && dia < 90) {
            return Color.parseColor("#ffec15");
        } else if (sys < 160 && dia < 100) {
            return Color.parseColor("#ffbc2c");
        } else if (sys < 180 && dia < 110) {
            return Color.parseColor("#ff7725");
        }
        return Color.parseColor("#d31313");
    }

    /** The health score triangle's colour: red below 60, amber below 80, else green. */
    public static int getTriangleColor(double score) {
        if (score < 60) {
            return getColorByNum(11);
        } else if (score < 80) {
            return getColorByNum(8);
        }
        return getColorByNum(6);
    }

    /** The picture of a body (or heart) age: under 30, 40, 50, 60, and older. */
    public static int getSameAsBg(double age) {
        if (age < 30) {
            return R.drawable.ic_same_as_age_1;
        } else if (age < 40) {
            return R.drawable.ic_same_as_age_2;
        } else if (age < 50) {
            return R.drawable.ic_same_as_age_3;
        } else if (age < 60) {
            return R.drawable.ic_same_as_age_4;
        }
        return R.drawable.ic_same_as_age_5;
    }

    /** The background of a "same behaviour" text by its code; 5 is the one that got worse. */
    public static int getSaveAsBg(int code) {
        switch (code) {
            case 1:
                return R.drawable.bg_same_as_1;
            case 2:
                return R.drawable.bg_same_as_2;
            case 3:
                return R.drawable.bg_same_as_3;
            case 4:
                return R.drawable.bg_same_as_4;
            default:
                return R.drawable.bg_same_as_5;
        }
    }

    /** The body-fat picture of a fat rate in percent: under 10, 20, 25, and higher. */
    public static int getFatRateIcon(double percent) {
        if (percent < 10) {
            return R.drawable.ic_fat_rate_level_1;
        } else if (percent < 20) {
            return R.drawable.ic_fat_rate_level_2;
        } else if (percent < 25) {
            return R.drawable.ic_fat_rate_level_3;
        }
        return R.drawable.ic_fat_rate_level_4;
    }

    /** The muscle picture of a muscle rate in percent: under 30, 40, and higher. */
    public static int getMuscleRateIcon(double percent) {
        if (percent < 30) {
            return R.drawable.ic_muscle_rate_level_1;
        } else if (percent < 40) {
            return R.drawable.ic_muscle_rate_level_2;
        }
        return R.drawable.ic_muscle_rate_level_3;
    }

    /** The badge of a drug's medical insurance class: 1 class A, 2 class B. */
    public static int getMedCareBg(int medCare) {
        return medCare == 1 ? R.drawable.bg_med_care_1 : R.drawable.bg_med_care_2;
    }

    /** The badge of a drug's dispensing class: 1 OTC class A (red), 2 OTC class B (green), 3 prescription. */
    public static int getOtcBg(int otc) {
        switch (otc) {
            case 1:
                return R.drawable.bg_otc_1;
            case 2:
                return R.drawable.bg_otc_2;
            default:
                return R.drawable.bg_otc_3;
        }
    }

    /**
     * The bubble a line chart shows over its selected point, in the point's colour: a rounded box
     * 60 × 44 dp with a point below its middle.
     */
    public static Bitmap getLineChartPopWindow(Context context, int colorValue) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (60 * density + 0.5f);
        int height = (int) (44 * density + 0.5f);
        float arrow = 6 * density;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColorByNum(colorValue));
        canvas.drawRoundRect(new RectF(0, 0, width, height - arrow), 4 * density, 4 * density, paint);
        Path path = new Path();
        path.moveTo(width / 2f - arrow, height - arrow);
        path.lineTo(width / 2f + arrow, height - arrow);
        path.lineTo(width / 2f, height);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
