/*
 * Groups the body composition readings that come with one weighing, one field per kind: BMI, BMR,
 * bone, fat rate, muscle rate, protein, visceral fat and water. Each field is filled separately
 * through its setter, so a weighing that lacks some readings leaves those fields null. Callers
 * must check for null before reading a value from them.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * The body composition readings that come with a weighing.
 */
public class OtherDatas implements Serializable {
    /**
     * Every reading field starts as null. Java serialization of an instance only succeeds if the
     * class of each reading that is set is itself Serializable.
     */
    private BMIInfo bmiInfo;
    private BMRInfo bmrInfo;
    private BoneInfo boneInfo;
    private FatRateInfo fatRateInfo;
    private MuscleRateInfo muscleRateInfo;
    private ProteinInfo proteinInfo;
    private VisceralFatInfo visceralFatInfo;
    private WaterInfo waterInfo;

    public BMIInfo getBmiInfo() {
        return bmiInfo;
    }

    public void setBmiInfo(BMIInfo bmiInfo) {
        this.bmiInfo = bmiInfo;
    }

    public BMRInfo getBmrInfo() {
        return bmrInfo;
    }

    public void setBmrInfo(BMRInfo bmrInfo) {
        this.bmrInfo = bmrInfo;
    }

    public BoneInfo getBoneInfo() {
        return boneInfo;
    }

    public void setBoneInfo(BoneInfo boneInfo) {
        this.boneInfo = boneInfo;
    }

    public FatRateInfo getFatRateInfo() {
        return fatRateInfo;
    }

    public void setFatRateInfo(FatRateInfo fatRateInfo) {
        this.fatRateInfo = fatRateInfo;
    }

    public MuscleRateInfo getMuscleRateInfo() {
        return muscleRateInfo;
    }

    public void setMuscleRateInfo(MuscleRateInfo muscleRateInfo) {
        this.muscleRateInfo = muscleRateInfo;
    }

    public ProteinInfo getProteinInfo() {
        return proteinInfo;
    }

    public void setProteinInfo(ProteinInfo proteinInfo) {
        this.proteinInfo = proteinInfo;
    }

    public VisceralFatInfo getVisceralFatInfo() {
        return visceralFatInfo;
    }

    public void setVisceralFatInfo(VisceralFatInfo visceralFatInfo) {
        this.visceralFatInfo = visceralFatInfo;
    }

    public WaterInfo getWaterInfo() {
        return waterInfo;
    }

    public void setWaterInfo(WaterInfo waterInfo) {
        this.waterInfo = waterInfo;
    }
}
