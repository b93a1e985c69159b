/*
 * Sends drug question, comment, basic-info and instruction requests to HWPDrugsManager and turns
 * JSON responses into drug entities. Each static request method wraps the caller's callback in its
 * own adapter and passes it to the matching HWPDrugsManager call, so results come back through the
 * adapter rather than as a return value. The two package-level parse methods build a DrugInfo or a
 * DrugInstructionInfo from a response's "results" object and return null rather than a partly
 * filled object when parsing fails. The request and parse methods are static, so none of them
 * depend on the instance that getInstance creates.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.DrugAskInfo;
import cn.velmeria.health.entity.DrugCommentsInfo;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.hwp.manager.HWPDrugsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDrugsManager {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile GetDrugsManager instance;

    public static GetDrugsManager getInstance() {
        if (instance == null) {
            // The lock is taken on MesureDataSaveManager.class, not on this class, so any other
            // code synchronizing on that class object contends for the same lock.
            synchronized (MesureDataSaveManager.class) {
                if (instance == null)
                    instance = new GetDrugsManager();
            }
        }
        return instance;
    }

    /**
     * Unlike getDrudComments, the drug id here is a String; page and PageSize are passed through
     * unchanged.
     */
    public static void getDrugAsk(String drugId, int page, int PageSize, final onGetDrugsAskCallBack back) {
        HWPDrugsManager.getDrugAsk(drugId, page, PageSize, new DrugAskCallbackAdapter(back));
    }


    public static void getDrudComments(int drugId, int page, int PageSize, onGetDrugsCommentsCallBack back) {
        HWPDrugsManager.getDrugComments(drugId, page, PageSize, new DrugCommentsCallbackAdapter(back));
    }

    /**
     * Issues the same getDrugInstructions request with the same paging as getDrudInstruction; only
     * the adapter differs, and the result reaches the caller through onGetDrugInfo as a DrugInfo
     * rather than a full DrugInstructionInfo.
     */
    public static void getDrugInfo(int page, int pageSize, onGetDrugInfo back) {
        HWPDrugsManager.getDrugInstructions(page, pageSize, new DrugInfoCallbackAdapter(back));
    }


    /**
     * Builds a DrugInfo from a response envelope. Returns null when status is not exactly "Ok"
     * (case-sensitive) or when parsing fails. Missing fields fall back to 0, an empty string or false.
     */
    static DrugInfo parseDrugInfo(JSONObject object) {
        DrugInfo info = new DrugInfo();
        // Any exception below is printed and null is returned, so the caller never receives a
        // partly filled object. A missing "results" object also yields null.
        try {
            if ("Ok".equals(object.optString("status"))) {
                JSONObject jsonObject = object.optJSONObject("results");
                info.setId(jsonObject.optInt("_id", 0));
                // The price is read as text and then parsed, so both the number 12.5 and the
                // string "12.5" give 12.5; a non-numeric string throws NumberFormatException and
                // the whole result becomes null.
                info.setAvgPrice(Double.valueOf(jsonObject.optString("avgprice", "0")));
                info.setAliasCN(jsonObject.optString("aliascn", ""));
                info.setNameCN(jsonObject.optString("namecn", ""));
                info.setNewOTC(jsonObject.optInt("newotc", 0));
                info.setMedCare(jsonObject.optInt("medcare", 0));
                info.setBaseMed(jsonObject.optBoolean("basemed", false));
                info.setRefDrugCompanyName(jsonObject.optString("refdrugcompanyname", ""));
                info.setGongneng(jsonObject.optString("gongneng", ""));
                info.setRefdrugbrandname(jsonObject.optString("refdrugbrandname", ""));
                // optLong drops the fraction of a decimal score, so 4.7 is stored as 4.
                info.setScore(jsonObject.optLong("score", 0));

            } else {
                info = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }


    public static void getDrudInstruction(int page, int pageSize, OnGetDrugsInstructionCallBack back) {
        HWPDrugsManager.getDrugInstructions(page, pageSize, new DrugInstructionCallbackAdapter(back));
    }


    /**
     * Builds the full instruction record. Returns null for a null argument or when parsing
     * stops early.
     */
    static DrugInstructionInfo parseDrugInstruction(JSONObject jobj) {
        DrugInstructionInfo drugInstructionInfo = null;
        // A null argument returns null at once, with no parsing and no printed trace.
        if (jobj != null) {
            // Fields are set in order and the exception is caught only once. A failure discards
            // the partly filled record.
            try {
                // A missing "results" object leaves reslut null, so the first field read throws
                // and the method returns null.
                JSONObject reslut = jobj.optJSONObject("results");
                drugInstructionInfo = new DrugInstructionInfo();
                drugInstructionInfo.setId(reslut.optInt("_id", 0));
                drugInstructionInfo.setAvgprice(Double.valueOf(reslut.optString("avgprice", "0")));
                // Keys read without a default give an empty string when absent, the same result as
                // the keys given "" explicitly.
                drugInstructionInfo.setAliasCn(reslut.optString("aliascn"));
                drugInstructionInfo.setNameCn(reslut.optString("namecn"));
                drugInstructionInfo.setListimg(reslut.optString("listimg", ""));
                // Missing newotc and medcare default to -1 here, whereas parseDrugInfo defaults
                // the same keys to 0.
                drugInstructionInfo.setNewotc(reslut.optInt("newotc", -1));
                drugInstructionInfo.setMedcare(reslut.optInt("medcare", -1));
                drugInstructionInfo.setBasemed(reslut.optBoolean("basemed", false));
                drugInstructionInfo.setExternaluse(reslut.optInt("externaluse", 0));
                drugInstructionInfo.setPretotalorder(reslut.optInt("pretotalorder", 0));
                drugInstructionInfo.setCurtotalorder(reslut.optInt("curtotalorder", 0));

                drugInstructionInfo.setRefdrugCompanyName(reslut.optString("refdrugcompanyname"));
                drugInstructionInfo.setFormula(reslut.optString("formula", ""));
                // optJSONArray returns null for a missing or non-array key, and length() on null
                // then throws, so diseaseids, refdiseasename, drugeffect, drugdetaids,
                // refspecifications, gongnengtags and reftagname are all required; if any one is
                // absent, the whole record is null.
                JSONArray disArr = reslut.optJSONArray("diseaseids");
                ArrayList<Integer> disList = new ArrayList<>();
                for (int i = 0; i < disArr.length(); i++) {
                    // getInt throws for an element that is neither a number nor a numeric string,
                    // and that also discards the record.
                    disList.add(disArr.getInt(i));
                }
                drugInstructionInfo.setDiseaseids(disList);

                JSONArray refArr = reslut.optJSONArray("refdiseasename");
                ArrayList<String> refList = new ArrayList<>();

                for (int i = 0; i < refArr.length(); i++) {
                    // optString accepts an element of any type, so unlike the integer arrays this
                    // loop does not fail on element type.
                    refList.add(refArr.optString(i));
                }
                drugInstructionInfo.setRefdiseasenames(refList);

                drugInstructionInfo.setOriginplace(reslut.optInt("originplace", 0));
                drugInstructionInfo.setMaxstoreprice(reslut.optLong("maxstoreprice", 0));
                drugInstructionInfo.setMinstoreprice(reslut.optLong("minstoreprice", 0));
                drugInstructionInfo.setPriceshopcount(reslut.optInt("priceshopcount", 0));

                drugInstructionInfo.setGongneng(reslut.optString("gongneng"));
                drugInstructionInfo.setParentid(reslut.optInt("parentid", 0));
                drugInstructionInfo.setTitleimg(reslut.optString("titleimg", ""));

                JSONArray effectArr = reslut.optJSONArray("drugeffect");
                ArrayList<String> effectList = new ArrayList<>();
                for (int i = 0; i < effectArr.length(); i++) {
                    effectList.add(effectArr.getString(i));
                }
                drugInstructionInfo.setDrugeffects(effectList);
                drugInstructionInfo.setStorage(reslut.optString("storage"));
                drugInstructionInfo.setShelflife(reslut.optString("shelflife", ""));
                drugInstructionInfo.setCodename(reslut.optString("codename"));
                drugInstructionInfo.setPharmacology(reslut.optString("pharmacology", ""));

                drugInstructionInfo.setUsage(reslut.optString("usage"));
                drugInstructionInfo.setAdr(reslut.optString("adr"));
                drugInstructionInfo.setInteraction(reslut.optString("interaction"));
                drugInstructionInfo.setContraindication(reslut.optString("contraindication"));
                drugInstructionInfo.setComposition(reslut.optString("composition"));
                drugInstructionInfo.setChildrentaboo(reslut.optString("childrentaboo", ""));
                drugInstructionInfo.setPregnantwomentaboo(reslut.optString("pregnantwomentaboo", ""));
                drugInstructionInfo.setElderlytaboo(reslut.optString("elderlytaboo", ""));
                drugInstructionInfo.setRepliedcount(reslut.optInt("repliedcount", 0));
                drugInstructionInfo.setNameEn(reslut.optString("nameen"));
                drugInstructionInfo.setRefcorpaddress(reslut.optString("refcorpaddress", ""));
                drugInstructionInfo.setRefcontacttel(reslut.optString("refcontacttel", ""));
                drugInstructionInfo.setSpecificationdate(reslut.optString("specificationdate", ""));
                drugInstructionInfo.setMaterial(reslut.optString("material", ""));
                drugInstructionInfo.setCategorycode(reslut.optString("categorycode"));
                drugInstructionInfo.setDrugattribute(reslut.optString("drugattribute"));
                drugInstructionInfo.setStandard(reslut.optString("standard", ""));
                drugInstructionInfo.setNote(reslut.optString("note"));
                drugInstructionInfo.setUnit(reslut.optString("unit"));
                drugInstructionInfo.setDrugtype(reslut.optInt("drugtype", 0));
                drugInstructionInfo.setSuitablecrowd(reslut.optString("suitablecrowd", ""));
                drugInstructionInfo.setInappropriatecrowd(reslut.optString("inappropriatecrowd", ""));
                drugInstructionInfo.setDepttype(reslut.optString("depttype", ""));
                drugInstructionInfo.setScore(reslut.optLong("score", 0));

                // SameDrugs is the one optional array: when it is absent, drugList stays null, and
                // null rather than an empty list is stored.
                JSONArray samDrugs = reslut.optJSONArray("SameDrugs");
                ArrayList<DrugInfo> drugList = null;
                if (samDrugs != null) {
                    drugList = new ArrayList<DrugInfo>();
                    for (int i = 0; i < samDrugs.length(); i++) {
                        JSONObject tmp = samDrugs.optJSONObject(i);

                        // Entries that are not JSON objects are skipped instead of failing the
                        // record.
                        if (tmp != null) {

                            DrugInfo drugInfo = new DrugInfo();
                            // Each similar drug's id, price and score are parsed from text, so a
                            // missing key yields an empty string and a NumberFormatException,
                            // which nulls the entire instruction record, not just this entry.
                            drugInfo.setId(Integer.valueOf(tmp.optString("_id")));
                            drugInfo.setNameCN(tmp.optString("namecn"));
                            drugInfo.setRefDrugCompanyName(tmp.optString("refdrugcompanyname"));
                            drugInfo.setAvgPrice(Double.valueOf(tmp.optString("avgprice")));
                            drugInfo.setGongneng(tmp.optString("gongneng"));
                            // The score keeps its fraction here, so "4.5" becomes 4.5f, unlike the
                            // optLong reads above.
                            drugInfo.setScore(Float.parseFloat(tmp.optString("score")));
                            drugList.add(drugInfo);
                        }
                    }
                }
                drugInstructionInfo.setDrugSimilarInfos(drugList);
                drugInstructionInfo.setUserdrug(reslut.optBoolean("userdrug", false));
                // drugdetaids and refspecifications fill two separate lists, integer ids and text
                // specifications, and each is set independently.
                JSONArray ids = reslut.optJSONArray("drugdetaids");
                ArrayList<Integer> standardIds = new ArrayList<Integer>();
                for (int i = 0; i < ids.length(); i++) {
                    standardIds.add(ids.getInt(i));
                }
                drugInstructionInfo.setStandardIds(standardIds);

                JSONArray specArr = reslut.optJSONArray("refspecifications");
                ArrayList<String> standardList = new ArrayList<String>();
                for (int i = 0; i < specArr.length(); i++) {
                    standardList.add(specArr.getString(i));
                }
                drugInstructionInfo.setStandards(standardList);

                JSONArray tagArr = reslut.optJSONArray("gongnengtags");
                ArrayList<Integer> tagList = new ArrayList<Integer>();
                for (int i = 0; i < tagArr.length(); i++) {
                    tagList.add(tagArr.getInt(i));
                }
                drugInstructionInfo.setGongnengtags(tagList);

                JSONArray arr = reslut.optJSONArray("reftagname");
                ArrayList<String> nameList = new ArrayList<String>();
                for (int i = 0; i < arr.length(); i++) {
                    nameList.add(arr.getString(i));
                }
                drugInstructionInfo.setReftagnames(nameList);
            } catch (Exception e) {
                e.printStackTrace();
                drugInstructionInfo = null;
            }
        }
        return drugInstructionInfo;
    }

    public interface onGetDrugsAskCallBack {
        void onDrugsAskCallBack(int code, ArrayList<DrugAskInfo> info);
    }

    public interface onGetDrugsCommentsCallBack {
        void onDrugsCommentsCallBack(int code, ArrayList<DrugCommentsInfo> info);
    }

    public interface OnGetDrugsInstructionCallBack {
        void onDrugsInstrustionCallBack(int code, DrugInstructionInfo info);
    }

    public interface onGetDrugInfo {
        void onDrugInfoChangeChange(int code, DrugInfo info);
    }
}
