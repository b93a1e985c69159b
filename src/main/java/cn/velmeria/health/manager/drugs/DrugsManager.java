/*
 * Serves as one shared entry point for drug data: hot search words, disease search settings, paged
 * drug search, drug instructions looked up by barcode or code, and drug prices. Each public
 * request either starts a database task or calls the HWPDrugsManager network layer. Either way it
 * passes a small callback object built from this manager and the caller's listener. The
 * package-visible parse methods turn JSON responses into entity lists or a single instruction
 * record. They catch parse errors and return whatever was built so far, an empty list, or null.
 * The instance is created lazily on the first getInstance call, which also fetches the database
 * helper from DBManager.
 */
package cn.velmeria.health.manager.drugs;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.DiseaseConfig;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.entity.HotWordInfo;
import cn.velmeria.health.entity.MedicamentariusBase;
import cn.velmeria.health.entity.OnlineMedicamentariusInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.hwp.manager.HWPDrugsManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state; the only mutable field is the database helper set at construction,
 * so concurrent requests share just that helper.
 */
public class DrugsManager {

    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the lock
     * in getInstance.
     */
    private static volatile DrugsManager mInstance;

    /**
     * Double-checked locking: the unsynchronised check skips the lock once the instance exists.
     * The second check inside the lock stops two racing first callers from both constructing one.
     */
    public static DrugsManager getInstance() {
        if (mInstance == null) {
            synchronized (DrugsManager.class) {
                if (mInstance == null) {
                    mInstance = new DrugsManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Runs once, so dbHelper keeps whatever helper DBManager returned at the first getInstance
     * call.
     */
    private DrugsManager() {
        dbHelper = DBManager.getInstance().getHealthDBHelper();
    }

    private final String TAG = DrugsManager.class.getSimpleName();

    private final String okState = "Ok";

    /**
     * Constants for the two sources a result can come from, database or network.
     */
    public static final int DATA_TYPE_FROM_DB = 0;
    public static final int DATA_TYPE_FROM_NET = 1;

    public interface OnGetHotWordsCallback {
        void onGetHotWordsStateChanged(int state, int type, ArrayList<HotWordInfo> data);
    }

    // 获取热词
    public void getHotWordsFromDB(int type, OnGetHotWordsCallback callback) {
        // Hands this manager to the task together with the caller's word type and callback.
        new HotWordsDbTask(this, type, callback).execute();
    }

    public void getHotWordsFromNet(String token, int type, OnGetHotWordsCallback callback) {
        // Sends the stored hot-word token, or "0" when none is saved, alongside the caller's token
        // and type.
        HWPDrugsManager.getHotWords(token, type, HealthPreferences.getStringValue("hot_word_search_medicine_token",
                "0"), new HotWordsNetCallback(this, type, callback));
    }

    /**
     * json must be non-null, because only JSONException is caught. Any parse failure returns the
     * entries built before it, so a bad third element yields a two-element list.
     */
    final ArrayList<HotWordInfo> parseHotWords(JSONObject json) {
        ArrayList<HotWordInfo> datas = new ArrayList<HotWordInfo>();

        try {
            // Reads "list" as a string and parses it again into an array; a missing key throws
            // here and the result is an empty list.
            JSONArray array = new JSONArray(json.getString("list"));

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                HotWordInfo hotWordInfo = new HotWordInfo();

                // Missing numeric fields fall back to 0 for the id but -1 for weight and type, so
                // -1 marks an absent value there.
                hotWordInfo.setWordId(jsonObject.optInt("word_id", 0));
                hotWordInfo.setNetWord(jsonObject.optString("net_word", ""));
                hotWordInfo.setAppWord(jsonObject.optString("app_word", ""));
                hotWordInfo.setWordWeight(jsonObject.optInt("word_weight", -1));
                hotWordInfo.setWordType(jsonObject.optInt("word_type", -1));
                // A missing insert_dt is passed to DateUtils as an empty string rather than
                // skipped.
                hotWordInfo.setInsertDt(DateUtils.formatedateToLong(jsonObject.optString("insert_dt", "")));

                datas.add(hotWordInfo);
            }

        } catch (JSONException e) {
            // Failures are only printed, so callers cannot tell an empty server list from a parse
            // error.
            e.printStackTrace();
        }
        return datas;
    }

    // 获取搜索系统设置
    public interface OnGetDiseaseConfigCallback {
        void onGetDiseaseConfigStateChanged(int state, int type, ArrayList<String> orderType, Map<String, ArrayList<DiseaseConfig>> data);
    }

    public void getDiseaseConfigFromDB(OnGetDiseaseConfigCallback callback) {
        new DiseaseConfigDbTask(this, callback).execute();
    }

    public void getDiseaseConfigFromNet(OnGetDiseaseConfigCallback callback) {
        // The first argument is always an empty string. The token comes from preferences under
        // "disease_confing_token", spelled as it stands, and defaults to "0".
        HWPDrugsManager.getDiseaseConfig("", HealthPreferences.getStringValue("disease_confing_token",
                "0"), new DiseaseConfigNetCallback(this, callback));
    }

    public interface OnGetDrugsCallback {
        void onGetDrugsStateChanged(int type, int pageStart, ArrayList<DrugInfo> data);
    }

    /**
     * Page size is fixed at 10, and pageStart is passed through unchanged, so paging arithmetic
     * belongs to the caller.
     */
    public void getDrugs(String keyword, String orderType, int pageStart, OnGetDrugsCallback callback) {
        // A null keyword becomes an empty string, so a null search is sent as an empty query.
        HWPDrugsManager.getDrugs(keyword != null ? keyword : "", orderType, pageSize, pageStart,
                new DrugsNetCallback(this, callback));
    }

    /**
     * Instance field, initialised during construction even though it is declared after the method
     * that reads it.
     */
    private final int pageSize = 10;

    /**
     * Same partial-result rule as parseHotWords, but the array key here is the capitalised "List".
     */
    final ArrayList<DrugInfo> parseDrugList(JSONObject json) {
        ArrayList<DrugInfo> datas = new ArrayList<DrugInfo>();

        try {
            // As with hot words, the array is read as a string and parsed again.
            JSONArray array = new JSONArray(json.getString("List"));

            for (int i = 0; i < array.length(); i++) {
                DrugInfo drug = new DrugInfo();

                // optJSONObject returns null for an element that is not an object, instead of
                // throwing.
                JSONObject object = array.optJSONObject(i);

                drug.setId(object.optInt("_id", 0));
                drug.setAvgPrice(object.optDouble("avgprice", 0));
                drug.setAliasCN(object.optString("aliascn", ""));
                drug.setNameCN(object.optString("namecn", ""));
                drug.setNewOTC(object.optInt("newotc", 0));
                drug.setMedCare(object.optInt("medcare", 0));
                drug.setBaseMed(object.optBoolean("basemed", false));
                drug.setRefDrugCompanyName(object.optString("refdrugcompanyname", ""));
                drug.setGongneng(object.optString("gongneng", ""));
                drug.setRefdrugbrandname(object.optString("refdrugbrandname", ""));
                // Score is read with optLong, so a fractional score loses its fraction, while
                // avgprice keeps it through optDouble.
                drug.setScore(object.optLong("score", 0));

                datas.add(drug);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * The fixed 0 is sent as the second argument, the same value getDrugByCode sends.
     */
    public void getDrugByBar(String barcode, GetDrugsManager.OnGetDrugsInstructionCallBack callBack) {
        HWPDrugsManager.getDrugByBar(barcode, 0, new DrugByBarCallback(this, callBack));
    }

    /**
     * The final modifier on callBack has no effect here, since no inner class captures it.
     */
    public void getDrugByCode(String code, final GetDrugsManager.OnGetDrugsInstructionCallBack callBack) {
        HWPDrugsManager.getDrugByCode(code, 0, new DrugByCodeCallback(this, callBack));
    }

    /**
     * Returns null for a null json or for any exception during parsing; otherwise returns a fully
     * filled record, never a partial one.
     */
    final DrugInstructionInfo parseDrugInstruction(JSONObject json) {
        DrugInstructionInfo dbi = null;

        // A null response skips parsing and returns the initial null.
        if (json != null) {
            try {
                // A missing "results" object leaves results null; the next call then throws, and
                // the catch turns that into a null return.
                JSONObject results = json.optJSONObject("results");

                dbi = new DrugInstructionInfo();

                dbi.setId(results.optInt("_id", 0));
                // avgprice arrives as a string. A non-numeric value throws NumberFormatException,
                // which the broad catch absorbs, and the partly filled record is dropped (null).
                dbi.setAvgprice(Double.valueOf(results.optString("avgprice", "0")));
                dbi.setAliasCn(results.optString("aliascn"));
                dbi.setNameCn(results.optString("namecn"));
                dbi.setListimg(results.optString("listimg", ""));
                dbi.setNewotc(results.optInt("newotc", -1));
                dbi.setMedcare(results.optInt("medcare", -1));
                dbi.setBasemed(results.optBoolean("basemed", false));
                dbi.setExternaluse(results.optInt("externaluse", 0));
                dbi.setPretotalorder(results.optInt("pretotalorder", 0));
                dbi.setCurtotalorder(results.optInt("curtotalorder", 0));
                dbi.setRefdrugCompanyName(results.optString("refdrugcompanyname"));
                dbi.setFormula(results.optString("formula", ""));

                // optJSONArray gives null when the key is absent. Reading length() then throws, so
                // diseaseids, refdiseasename, drugeffect, drugdetaids, refspecifications,
                // gongnengtags and reftagname are all required for a non-null result.
                JSONArray array = results.optJSONArray("diseaseids");
                ArrayList<Integer> diseaseids = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    diseaseids.add(array.getInt(i));
                }
                dbi.setDiseaseids(diseaseids);

                // Entries use optString, so an odd element here does not throw, unlike the getInt
                // and getString loops.
                JSONArray refDiseasenameArray = results.optJSONArray("refdiseasename");
                ArrayList<String> refDiseasenames = new ArrayList<>();
                for (int i = 0; i < refDiseasenameArray.length(); i++) {
                    refDiseasenames.add(refDiseasenameArray.optString(i));
                }
                dbi.setRefdiseasenames(refDiseasenames);

                dbi.setOriginplace(results.optInt("originplace", 0));
                dbi.setMaxstoreprice(results.optLong("maxstoreprice", 0));
                dbi.setMinstoreprice(results.optLong("minstoreprice", 0));
                dbi.setPriceshopcount(results.optInt("priceshopcount", 0));
                dbi.setGongneng(results.optString("gongneng"));
                dbi.setParentid(results.optInt("parentid", 0));
                dbi.setTitleimg(results.optString("titleimg", ""));

                JSONArray drugeffectArray = results.optJSONArray("drugeffect");
                ArrayList<String> drugeffects = new ArrayList<>();
                for (int i = 0; i < drugeffectArray.length(); i++) {
                    drugeffects.add(drugeffectArray.getString(i));
                }
                dbi.setDrugeffects(drugeffects);

                dbi.setStorage(results.optString("storage"));
                dbi.setShelflife(results.optString("shelflife", ""));
                dbi.setCodename(results.optString("codename"));
                dbi.setPharmacology(results.optString("pharmacology", ""));
                dbi.setUsage(results.optString("usage"));
                dbi.setAdr(results.optString("adr"));
                dbi.setInteraction(results.optString("interaction"));
                dbi.setContraindication(results.optString("contraindication"));
                dbi.setComposition(results.optString("composition"));
                dbi.setChildrentaboo(results.optString("childrentaboo", ""));
                dbi.setPregnantwomentaboo(results.optString("pregnantwomentaboo", ""));
                dbi.setElderlytaboo(results.optString("elderlytaboo", ""));
                dbi.setRepliedcount(results.optInt("repliedcount", 0));
                dbi.setNameEn(results.optString("nameen"));
                dbi.setRefcorpaddress(results.optString("refcorpaddress", ""));
                dbi.setRefcontacttel(results.optString("refcontacttel", ""));
                dbi.setSpecificationdate(results.optString("specificationdate", ""));
                dbi.setMaterial(results.optString("material", ""));
                dbi.setCategorycode(results.optString("categorycode"));
                dbi.setDrugattribute(results.optString("drugattribute"));
                dbi.setStandard(results.optString("standard", ""));
                dbi.setNote(results.optString("note"));
                dbi.setUnit(results.optString("unit"));
                dbi.setDrugtype(results.optInt("drugtype", 0));
                dbi.setSuitablecrowd(results.optString("suitablecrowd", ""));
                dbi.setInappropriatecrowd(results.optString("inappropriatecrowd", ""));
                dbi.setDepttype(results.optString("depttype", ""));
                dbi.setScore(results.optLong("score", 0));

                // SameDrugs is the one optional array: when absent, the similar-drug list stays
                // null rather than empty.
                JSONArray samedrugs = results.optJSONArray("SameDrugs");
                ArrayList<DrugInfo> drugInfos = null;

                if (samedrugs != null) {
                    drugInfos = new ArrayList<DrugInfo>();
                    // Elements that are not objects are skipped silently. Each kept element has
                    // avgprice and score parsed from strings, so "12.5" gives 12.5, while an empty
                    // or non-numeric string throws and drops the record.
                    for (int i = 0; i < samedrugs.length(); i++) {
                        JSONObject samedrug = samedrugs.optJSONObject(i);
                        if (samedrug != null) {
                            DrugInfo drugsimilar = new DrugInfo();
                            // A missing "_id" gives an empty string here, and Integer.valueOf then
                            // throws, and the whole record is dropped.
                            drugsimilar.setId(Integer.valueOf(samedrug.optString("_id")));
                            drugsimilar.setNameCN(samedrug.optString("namecn"));
                            drugsimilar.setRefDrugCompanyName(samedrug.optString("refdrugcompanyname"));
                            drugsimilar.setAvgPrice(Double.valueOf(samedrug.optString("avgprice")));
                            drugsimilar.setGongneng(samedrug.optString("gongneng"));
                            drugsimilar.setScore((Float.parseFloat(samedrug.optString("score"))));
                            drugInfos.add(drugsimilar);
                        }
                    }
                }
                // May be null when SameDrugs was absent, so readers of the similar-drug list must
                // check for null.
                dbi.setDrugSimilarInfos(drugInfos);
                dbi.setUserdrug(results.optBoolean("userdrug", false));

                // drugdetaids are stored as standard ids, and below refspecifications are stored
                // as standards, so the two lists pair up by field name only.
                JSONArray drugdetaidArray = results.optJSONArray("drugdetaids");
                ArrayList<Integer> drugdetaids = new ArrayList<>();
                for (int i = 0; i < drugdetaidArray.length(); i++) {
                    drugdetaids.add(drugdetaidArray.getInt(i));
                }
                dbi.setStandardIds(drugdetaids);

                JSONArray refspecificationArray = results.optJSONArray("refspecifications");
                ArrayList<String> refspecifications = new ArrayList<>();
                for (int i = 0; i < refspecificationArray.length(); i++) {
                    refspecifications.add(refspecificationArray.getString(i));
                }
                dbi.setStandards(refspecifications);

                JSONArray gongnengtagArray = results.optJSONArray("gongnengtags");
                ArrayList<Integer> gongnengtags = new ArrayList<>();
                for (int i = 0; i < gongnengtagArray.length(); i++) {
                    gongnengtags.add(gongnengtagArray.getInt(i));
                }
                dbi.setGongnengtags(gongnengtags);

                JSONArray reftagnameArray = results.optJSONArray("reftagname");
                ArrayList<String> tagnames = new ArrayList<>();
                for (int i = 0; i < reftagnameArray.length(); i++) {
                    tagnames.add(reftagnameArray.getString(i));
                }
                dbi.setReftagnames(tagnames);

            } catch (Exception e) {
                e.printStackTrace();
                dbi = null;
            }
        }
        return dbi;
    }

    public interface OnGetDrugPriceCallback {
        void onGetDrugPriceStateChanged(int type, int pageStart, ArrayList<OnlineMedicamentariusInfo> onlineData, ArrayList<MedicamentariusBase> medicamentarius);
    }

    /**
     * Sends the saved city name, or an empty string if none is stored, and a fixed 2 as the third
     * argument.
     */
    public void getDrugPrice(int drugID, OnGetDrugPriceCallback callback) {
        HWPDrugsManager.getDrugPrice(drugID, HealthPreferences.getStringValue("cityname",
                ""), 2, new DrugPriceNetCallback(this, callback));
    }

    /**
     * Fills the online half of the price callback, whose interface delivers online offers and
     * pharmacy entries together.
     */
    final ArrayList<OnlineMedicamentariusInfo> parseOnlineMedicamentarius(JSONObject json) {
        ArrayList<OnlineMedicamentariusInfo> onlineInfos = new ArrayList<OnlineMedicamentariusInfo>();
        try {
            // getJSONArray throws if "Online" is absent, which yields an empty list rather than
            // null.
            JSONArray onlineArray = json.getJSONArray("Online");
            for (int i = 0; i < onlineArray.length(); i++) {
                JSONObject object = onlineArray.getJSONObject(i);
                OnlineMedicamentariusInfo info = new OnlineMedicamentariusInfo();
                info.setRefpharmaciesnamecn(object.optString("refpharmaciesnamecn", ""));
                info.setWapurl(object.optString("wapurl", ""));
                info.setSaleurl(object.optString("saleurl", ""));
                // optLong truncates a fractional price toward zero, so 12.9 becomes 12.
                info.setPrice(object.optLong("price", 0));
                info.setRefonlybuylogo(object.optString("refonlybuylogo", ""));
                info.setDrugdetaid(object.optInt("drugdetaid", 0));
                info.setRefpharmaciesnamecn(object.optString("refpharmaciesnamecn", ""));
                info.setRefpharphone(object.optString("refpharphone", ""));
                onlineInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return onlineInfos;
    }

    /**
     * Reads the pharmacy entries from the same key "List" that parseDrugList uses, but directly as
     * an array instead of via a string.
     */
    final ArrayList<MedicamentariusBase> parseMedicamentarius(JSONObject json) {
        ArrayList<MedicamentariusBase> datas = new ArrayList<MedicamentariusBase>();

        try {
            // A missing "List" throws here, and the caught exception leaves the result empty.
            JSONArray array = json.getJSONArray("List");

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);

                MedicamentariusBase medicamentariusBase = new MedicamentariusBase();

                medicamentariusBase.setPharmaciesnamecn(jsonObject.optString("pharmaciesnamecn", ""));
                medicamentariusBase.setAddress(jsonObject.optString("address", ""));
                medicamentariusBase.setPhone(jsonObject.optString("phone", ""));
                medicamentariusBase.setIs24hours(jsonObject.optBoolean("is24hours", false));
                medicamentariusBase.setIsmedicalinsurance(jsonObject.optBoolean("ismedicalinsurance", false));

                datas.add(medicamentariusBase);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Package-visible and not final; it is set only in the private constructor, from DBManager's
     * helper.
     */
    HealthDBHelper dbHelper;

}
