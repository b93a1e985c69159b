/*
 * Holds one medicine's instruction data as plain fields, each written by a setter and some read
 * back by a getter. No method checks or converts a value, so whatever the caller passes is what is
 * stored, and the order of setter calls does not matter. Fields that are never set keep Java's
 * defaults: 0 for numbers, false for booleans, and null for strings and lists. Because the object
 * travels through Java serialization, every value it holds must itself be serializable when it is
 * written, including each DrugInfo in drugSimilarInfos.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A medicine's full instructions as the drug server returns them (DrugsManager and GetDrugsManager
 * fill it from the "results" object). Passed between screens as a Serializable extra.
 */
public class DrugInstructionInfo implements Serializable {

    /**
     * Fixed at 1, so a serialized copy still reads back after fields are added or removed.
     * Changing this number, or changing the type of an existing field, makes copies written before
     * the change fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * The average price is a double, while the store prices below are longs, so a caller filling
     * both from one source must convert them separately.
     */
    private double avgprice;
    private String aliasCn;
    private String nameCn;
    /**
     * Has a setter but no getter in this class, so its value is kept and serialized but is never
     * read back here.
     */
    private String listimg;
    private int newotc;
    private int medcare;
    /**
     * Read through isBasemed rather than a get method, following the bean naming for boolean
     * fields.
     */
    private boolean basemed;
    private int externaluse;
    private int pretotalorder;
    private int curtotalorder;
    private String refdrugCompanyName;
    private String formula;
    /**
     * Like every list field here, this holds whatever reference the setter got, which may be null,
     * and no copy is made.
     */
    private ArrayList<Integer> diseaseids;
    private ArrayList<String> refdiseasenames;
    private int originplace;
    /**
     * The maximum store price has only a setter, while the minimum below also has a getter.
     */
    private long maxstoreprice;
    private long minstoreprice;
    private int priceshopcount;
    private String gongneng;
    private int parentid;
    private String titleimg;
    /**
     * Kept exactly as passed in, with no copying.
     */
    private ArrayList<String> drugeffects;
    private String storage;
    private String shelflife;
    private String codename;
    private String pharmacology;
    private String usage;
    private String adr;
    private String interaction;
    private String contraindication;
    private String composition;
    private String childrentaboo;
    private String pregnantwomentaboo;
    private String elderlytaboo;
    private int repliedcount;
    private String nameEn;
    private String refcorpaddress;
    private String refcontacttel;
    private String specificationdate;
    private String material;
    private String categorycode;
    private String drugattribute;
    private String standard;
    private String note;
    private String unit;
    private int drugtype;
    private String suitablecrowd;
    private String inappropriatecrowd;
    private String depttype;
    /**
     * Score is a float, so setting it from a double narrows the value.
     */
    private float score;
    /**
     * Elements are DrugInfo objects, so DrugInfo must be Serializable for a non-empty list to
     * survive writing.
     */
    private ArrayList<DrugInfo> drugSimilarInfos;
    /**
     * Has a setter but no getter in this class, like listimg.
     */
    private boolean userdrug;
    /**
     * Nothing here keeps standardIds and standards the same length, so code that reads them
     * together must check both sizes.
     */
    private ArrayList<Integer> standardIds;
    private ArrayList<String> standards;
    private ArrayList<Integer> gongnengtags;
    private ArrayList<String> reftagnames;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getAvgprice() {
        return avgprice;
    }

    public void setAvgprice(double avgprice) {
        this.avgprice = avgprice;
    }

    public String getAliasCn() {
        return aliasCn;
    }

    public void setAliasCn(String aliasCn) {
        this.aliasCn = aliasCn;
    }

    public String getNameCn() {
        return nameCn;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public void setListimg(String listimg) {
        this.listimg = listimg;
    }

    public int getNewotc() {
        return newotc;
    }

    public void setNewotc(int newotc) {
        this.newotc = newotc;
    }

    public int getMedcare() {
        return medcare;
    }

    public void setMedcare(int medcare) {
        this.medcare = medcare;
    }

    /**
     * A boolean getter that returns false until setBasemed(true) is called.
     */
    public boolean isBasemed() {
        return basemed;
    }

    public void setBasemed(boolean basemed) {
        this.basemed = basemed;
    }

    public void setExternaluse(int externaluse) {
        this.externaluse = externaluse;
    }

    public void setPretotalorder(int pretotalorder) {
        this.pretotalorder = pretotalorder;
    }

    public void setCurtotalorder(int curtotalorder) {
        this.curtotalorder = curtotalorder;
    }

    public String getRefdrugCompanyName() {
        return refdrugCompanyName;
    }

    public void setRefdrugCompanyName(String refdrugCompanyName) {
        this.refdrugCompanyName = refdrugCompanyName;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * Stores the caller's list itself, so changes the caller makes to it later also show up in
     * this object.
     */
    public void setDiseaseids(ArrayList<Integer> diseaseids) {
        this.diseaseids = diseaseids;
    }

    public void setRefdiseasenames(ArrayList<String> refdiseasenames) {
        this.refdiseasenames = refdiseasenames;
    }

    public void setOriginplace(int originplace) {
        this.originplace = originplace;
    }

    /**
     * Takes a long, so a fractional price has to be rounded or cut before it is passed in.
     */
    public void setMaxstoreprice(long maxstoreprice) {
        this.maxstoreprice = maxstoreprice;
    }

    /**
     * Returns 0 when setMinstoreprice was never called, the same as a real value of zero.
     */
    public long getMinstoreprice() {
        return minstoreprice;
    }

    public void setMinstoreprice(long minstoreprice) {
        this.minstoreprice = minstoreprice;
    }

    public void setPriceshopcount(int priceshopcount) {
        this.priceshopcount = priceshopcount;
    }

    public String getGongneng() {
        return gongneng;
    }

    public void setGongneng(String gongneng) {
        this.gongneng = gongneng;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public String getTitleimg() {
        return titleimg;
    }

    public void setTitleimg(String titleimg) {
        this.titleimg = titleimg;
    }

    public void setDrugeffects(ArrayList<String> drugeffects) {
        this.drugeffects = drugeffects;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setShelflife(String shelflife) {
        this.shelflife = shelflife;
    }

    public void setCodename(String codename) {
        this.codename = codename;
    }

    public void setPharmacology(String pharmacology) {
        this.pharmacology = pharmacology;
    }

    /**
     * Returns null if no usage text was set.
     */
    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getAdr() {
        return adr;
    }

    public void setAdr(String adr) {
        this.adr = adr;
    }

    public String getInteraction() {
        return interaction;
    }

    public void setInteraction(String interaction) {
        this.interaction = interaction;
    }

    public String getContraindication() {
        return contraindication;
    }

    public void setContraindication(String contraindication) {
        this.contraindication = contraindication;
    }

    public String getComposition() {
        return composition;
    }

    public void setComposition(String composition) {
        this.composition = composition;
    }

    public void setChildrentaboo(String childrentaboo) {
        this.childrentaboo = childrentaboo;
    }

    public void setPregnantwomentaboo(String pregnantwomentaboo) {
        this.pregnantwomentaboo = pregnantwomentaboo;
    }

    public void setElderlytaboo(String elderlytaboo) {
        this.elderlytaboo = elderlytaboo;
    }

    public void setRepliedcount(int repliedcount) {
        this.repliedcount = repliedcount;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getRefcorpaddress() {
        return refcorpaddress;
    }

    public void setRefcorpaddress(String refcorpaddress) {
        this.refcorpaddress = refcorpaddress;
    }

    public void setRefcontacttel(String refcontacttel) {
        this.refcontacttel = refcontacttel;
    }

    public void setSpecificationdate(String specificationdate) {
        this.specificationdate = specificationdate;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getCategorycode() {
        return categorycode;
    }

    public void setCategorycode(String categorycode) {
        this.categorycode = categorycode;
    }

    public void setDrugattribute(String drugattribute) {
        this.drugattribute = drugattribute;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDrugtype(int drugtype) {
        this.drugtype = drugtype;
    }

    public void setSuitablecrowd(String suitablecrowd) {
        this.suitablecrowd = suitablecrowd;
    }

    public void setInappropriatecrowd(String inappropriatecrowd) {
        this.inappropriatecrowd = inappropriatecrowd;
    }

    public void setDepttype(String depttype) {
        this.depttype = depttype;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through the
     * result changes this object.
     */
    public ArrayList<DrugInfo> getDrugSimilarInfos() {
        return drugSimilarInfos;
    }

    /**
     * Accepts null, and getDrugSimilarInfos then returns null, so callers must check before they
     * iterate.
     */
    public void setDrugSimilarInfos(ArrayList<DrugInfo> drugSimilarInfos) {
        this.drugSimilarInfos = drugSimilarInfos;
    }

    public void setUserdrug(boolean userdrug) {
        this.userdrug = userdrug;
    }

    /**
     * Returns the same list object the setter received, or null if none was set.
     */
    public ArrayList<Integer> getStandardIds() {
        return standardIds;
    }

    public void setStandardIds(ArrayList<Integer> standardIds) {
        this.standardIds = standardIds;
    }

    /**
     * Like getStandardIds, returns the live list, or null if none was set.
     */
    public ArrayList<String> getStandards() {
        return standards;
    }

    public void setStandards(ArrayList<String> standards) {
        this.standards = standards;
    }

    /**
     * Keeps the reference, with no copy and no null check.
     */
    public void setGongnengtags(ArrayList<Integer> gongnengtags) {
        this.gongnengtags = gongnengtags;
    }

    /**
     * Keeps the given list as is, so the caller and this object share it.
     */
    public void setReftagnames(ArrayList<String> reftagnames) {
        this.reftagnames = reftagnames;
    }
}
