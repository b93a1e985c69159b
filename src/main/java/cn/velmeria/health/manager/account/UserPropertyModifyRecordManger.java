/*
 * Stores pending user-property edits as records holding a type code and JSON content, and folds
 * them into one map of the latest value per property. A single shared instance comes from
 * getInstance. The add, delete, clear and list methods each fetch the database helper through
 * DBManager on every call and pass the work to it. combineAllToOneData reads all records in the
 * order the helper returns them, parses each content as JSON, collects values per property key,
 * and keeps only the last value for each key. getUserPropertyKey maps a type code to the same key
 * names used in that map.
 */
package cn.velmeria.health.manager.account;

import cn.velmeria.health.entity.UserPropertyModifyRecord;
import cn.velmeria.health.manager.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPropertyModifyRecordManger {
    private final String tag = UserPropertyModifyRecordManger.class.getSimpleName();
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile UserPropertyModifyRecordManger instance = null;

    /**
     * Type codes saved with each record; combineAllToOneData reads only NAME, BLOOD, BIRTHDAY,
     * AVATAR and ALL, so records with other codes are stored but add nothing when combined.
     */
    public static final int MODIFYTYPE_NAME = 0;
    public static final int MODIFYTYPE_SIGNATURE = 1;
    public static final int MODIFYTYPE_SCHOOL = 2;                  //学历
    public static final int MODIFYTYPE_PROFESSION = 3;              //职业
    public static final int MODIFYTYPE_BLOOD = 4;                   //血型
    public static final int MODIFYTYPE_BIRTHDAY = 5;                //生日
    public static final int MODIFYTYPE_WEIGHT = 6;                  //体重
    public static final int MODIFYTYPE_HEIGHT = 7;                  //身高
    public static final int MODIFYTYPE_BWH = 8;                     //三围
    public static final int MODIFYTYPE_AVATAR = 9;                  //头像
    public static final int MODIFYTYPE_ALL = 10;                  //全部

    public static UserPropertyModifyRecordManger getInstance(){
        if(instance == null){
            synchronized (UserPropertyModifyRecordManger.class){
                // Checked again inside the lock so two threads that both passed the first check
                // still create only one instance.
                if(instance == null){
                    instance = new UserPropertyModifyRecordManger();
                }
            }
        }

        return instance;
    }

    /**
     * 添加一条修改记录
     * @param type 类型
     * @param content 用户需要修改的属性内容（JSON）
     */
    public int addModifyRecord(int type, String content) {
        UserPropertyModifyRecord record = new UserPropertyModifyRecord();
        record.setModifyType(type);
        record.setModifyContent(content);

        // Returns the int produced by the database layer's insert unchanged.
        return DBManager.getInstance().getHealthDBHelper().getDbUserPropertyModifyRecord().addModifyRecord(record);
    }

    /**
     * 删除一条修改记录
     */
    public void delModifyRecord(int type){
        // Deletion is keyed by the type code, not by a single record.
        DBManager.getInstance().getHealthDBHelper().getDbUserPropertyModifyRecord().delModifyRecord(type);
    }

    /**
     * 清空所有记录
     */
    public void clearModifyRecord(){
        DBManager.getInstance().getHealthDBHelper().getDbUserPropertyModifyRecord().clearModifyRecord();
    }

    /**
     * 获取所有修改记录
     * @return 所有记录list
     */
    public ArrayList<UserPropertyModifyRecord> getModifyRecords(){
        return DBManager.getInstance().getHealthDBHelper().getDbUserPropertyModifyRecord().getAllModifyRecords();
    }


    /**
     * 获取所有修改，并合并成一个最终想要的数据
     */
    public Map<String,Object> combineAllToOneData(){
        Map<String,Object> datas = new HashMap<>();

        ArrayList<UserPropertyModifyRecord> records = DBManager.getInstance().getHealthDBHelper().getDbUserPropertyModifyRecord().getAllModifyRecords();
        // With no records, the empty map is returned, so callers get an empty map rather than
        // null.
        if(records.size() > 0){
            // One list per output key, appended in record order, so the last element is the most
            // recent value seen for that key.
            Map<String,ArrayList> cacheData = new HashMap<>();
            cacheData.put("name",new ArrayList<String>());
            cacheData.put("gender",new ArrayList<Integer>());
            cacheData.put("avatarState",new ArrayList<Integer>());
            cacheData.put("birthday",new ArrayList<Integer>());
            cacheData.put("bloodType",new ArrayList<Integer>());

            for (UserPropertyModifyRecord record : records) {
                int modifyType = record.getModifyType();
                try {
                    String modifyContent = record.getModifyContent();
                    // Content that is not valid JSON throws JSONException, which is caught below,
                    // so only that record is skipped and the rest are still combined.
                    JSONObject jsonObject = new JSONObject(modifyContent);

                    switch (modifyType){
                        case UserPropertyModifyRecordManger.MODIFYTYPE_AVATAR:
                            // optInt falls back to 0 when the key is missing or not numeric, so a
                            // single-type record always adds a value; for example,
                            // {"avatarState":"x"} adds 0.
                            cacheData.get("avatarState").add(jsonObject.optInt("avatarState",0));
                            break;
                        case UserPropertyModifyRecordManger.MODIFYTYPE_BIRTHDAY:
                            cacheData.get("birthday").add(jsonObject.optInt("birthday",0));
                            break;
                        case UserPropertyModifyRecordManger.MODIFYTYPE_BLOOD:
                            cacheData.get("bloodType").add(jsonObject.optInt("bloodType",0));
                            break;
                        case UserPropertyModifyRecordManger.MODIFYTYPE_NAME:
                            cacheData.get("name").add(jsonObject.optString("name",""));
                            break;
                        case UserPropertyModifyRecordManger.MODIFYTYPE_ALL:
                            // ALL records add only the keys they contain. A gender is kept only if
                            // it is 0 or 1, so 2 is dropped, and a name is kept only if it is not
                            // empty.
                            if(jsonObject.has("avatarState")){
                                cacheData.get("avatarState").add(jsonObject.optInt("avatarState", 0));
                            }
                            if(jsonObject.has("gender")){
                                int genderInt = jsonObject.optInt("gender", 0);
                                if(genderInt==1||genderInt==0) {
                                    cacheData.get("gender").add(genderInt);
                                }
                            }
                            if(jsonObject.has("name")){
                                if(!"".equals(jsonObject.optString("name",""))) {
                                    cacheData.get("name").add(jsonObject.optString("name", ""));
                                }
                            }

                            break;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 每个属性取最后一次修改的值
            for (Map.Entry<String, ArrayList> entry : cacheData.entrySet()) {
                String key = entry.getKey();
                ArrayList value = entry.getValue();
                if(value.size() > 0){
                    datas.put(key, value.get(value.size()-1));
                }
            }

        }

        return datas;
    }

    /**
     * 根据修改类型 获取 属性对应的key
     */
    public String getUserPropertyKey(int type){
        String key = "";
        // Codes without a case, such as SIGNATURE or ALL, return the initial empty key.
        switch (type){
            case UserPropertyModifyRecordManger.MODIFYTYPE_AVATAR:
                key = "avatarState";
                break;
            case UserPropertyModifyRecordManger.MODIFYTYPE_BIRTHDAY:
                key = "birthday";
                break;
            case UserPropertyModifyRecordManger.MODIFYTYPE_BLOOD:
                key = "bloodType";
                break;
            case UserPropertyModifyRecordManger.MODIFYTYPE_NAME:
                key = "name";
                break;

        }

        return key;
    }
}
