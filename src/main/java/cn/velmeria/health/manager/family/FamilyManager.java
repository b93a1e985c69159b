package cn.velmeria.health.manager.family;

import android.support.annotation.NonNull;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.family.RelationInfo;
import cn.velmeria.health.manager.account.OnUserLoginStateListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's family members (the patients the user books and asks for), as the server
 * last listed them, and their changes: add (mode 1), change (2) and delete (3). The member marked
 * default (is_default 1) is the one screens pick first. Listeners hear of every change.
 */
public class FamilyManager extends BaseManager {
    public static final int CHANGE_MODE_ADD = 1;

    @HApplication.Manager
    private PesUserManager userManager;
    private List<PatientInfo> members = new ArrayList<>();
    private final List<OnFamilyMemberChangeListener> listeners = new ArrayList<>();
    private final FamilyNotificationController notificationController = new FamilyNotificationController();

    @Override
    public void onManagerCreate(HApplication application) {
        userManager.addOnUserLoginStateListener(new OnUserLoginStateListener() {
            @Override
            public void onUserLogin() {
                getFamilyMemberFromNet(null);
            }

            @Override
            public void onUserLogout() {
                setMembers(new ArrayList<PatientInfo>());
            }
        });
    }

    /** The members as last listed. */
    public List<PatientInfo> getFamilyMember() {
        return new ArrayList<>(members);
    }

    /** The member marked default, or null. */
    public PatientInfo getDefaultFamilyMember() {
        for (PatientInfo info : members) {
            if (info.getIsDefault() == 1) {
                return info;
            }
        }
        return null;
    }

    public PatientInfo getFamilyMemberById(int id) {
        for (PatientInfo info : members) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /** Lists the members from the server; on success they replace the kept ones. The listener may be null. */
    public void getFamilyMemberFromNet(final OnResultListener<List<PatientInfo>> listener) {
        new FamilyListRequester(new OnResultListener<List<PatientInfo>>() {
            @Override
            public void onResult(int code, List<PatientInfo> list) {
                if (code == 0) {
                    setMembers(list);
                }
                if (listener != null) {
                    listener.onResult(code, list);
                }
            }
        }).execute();
    }

    /**
     * Adds (mode 1), changes (2) or deletes (3) a member on the server; on success the list is
     * listed again, and the listeners hear of the changed member.
     */
    public void changeFamilyMember(PatientInfo patientInfo, final int changeMode, final OnResultListener<PatientInfo> listener) {
        new FamilyChangeRequester(patientInfo, changeMode, new OnResultListener<PatientInfo>() {
            @Override
            public void onResult(final int code, final PatientInfo info) {
                if (code != 0) {
                    listener.onResult(code, info);
                    return;
                }
                getFamilyMemberFromNet(new OnResultListener<List<PatientInfo>>() {
                    @Override
                    public void onResult(int listCode, List<PatientInfo> list) {
                        for (OnFamilyMemberChangeListener l : new ArrayList<>(listeners)) {
                            l.onFamilyMemberInfoChange(changeMode, info);
                        }
                        listener.onResult(code, info);
                    }
                });
            }
        }).execute();
    }

    /**
     * Adds a member from the short form: a child (with a contact adult) or an adult (own ID card
     * and phone). The address is province_city_district plus the detail. The listener gets the
     * added member, or the server's code: -986 a bad ID card, -987 a child too old, -992 an ID
     * card already in the family.
     */
    public void createSimpleFamilyArchive(int age, String name, int gender, String birthday, String contactName,
                                          String contactIdCard, String contactPhone, String idCard, String phone,
                                          String province, String city, String district, String detailAddress,
                                          OnResultListener<PatientInfo> listener) {
        PatientInfo info = new PatientInfo();
        info.setAge(age);
        info.setName(name);
        info.setSex(gender);
        info.setBirthday(birthday);
        info.setContactName(contactName);
        info.setContactIdCard(contactIdCard);
        info.setContactPhone(contactPhone);
        info.setIdCard(idCard);
        info.setPhone(phone);
        info.setProCityArea(province + "_" + city + "_" + district);
        info.setAddress(detailAddress);
        changeFamilyMember(info, CHANGE_MODE_ADD, listener);
    }

    /** The relations a member can be given (father, mother, child...). */
    public void getRelationShip(OnResultListener<List<RelationInfo>> listener) {
        new GetRelationShipRequester(listener).execute();
    }

    /** The notices about members' archives that the user has not looked at yet. */
    public FamilyNotificationController getFamilyNotificationController() {
        return notificationController;
    }

    private void setMembers(List<PatientInfo> list) {
        PatientInfo oldDefault = getDefaultFamilyMember();
        members = new ArrayList<>(list);
        PatientInfo newDefault = getDefaultFamilyMember();
        for (OnFamilyMemberChangeListener l : new ArrayList<>(listeners)) {
            l.onFamilyMemberListChange(getFamilyMember());
            if (newDefault != null && (oldDefault == null || oldDefault.getId() != newDefault.getId())) {
                l.onFamilyMemberDefaultChange(newDefault);
            }
        }
    }

    public void addOnFamilyMemberChangeListener(OnFamilyMemberChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnFamilyMemberChangeListener(OnFamilyMemberChangeListener listener) {
        listeners.remove(listener);
    }

    public interface OnFamilyMemberChangeListener {
        /** The whole list was listed again. */
        void onFamilyMemberListChange(List<PatientInfo> familyMemberList);

        /** Another member became the default one. */
        void onFamilyMemberDefaultChange(PatientInfo defaultPatient);

        /** A member's state (for example its real-name check) changed. */
        void onFamilyMemberStateChange(PatientInfo patient);

        /** A member was added (1), changed (2) or deleted (3). */
        void onFamilyMemberInfoChange(int changeMode, PatientInfo patient);
    }

    private static class FamilyListRequester extends BaseHwpRequester<List<PatientInfo>> {
        FamilyListRequester(OnResultListener<List<PatientInfo>> listener) {
            super(listener);
        }

        @Override
        public List<PatientInfo> onDumpData(JSONObject json) throws JSONException {
            return JsonHelper.toList(json.getJSONArray("list"), PatientInfo.class);
        }

        @Override
        public String getUrlSuffix() {
            return "user/family_list";
        }

        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            return jsonObject;
        }
    }

    private static class FamilyChangeRequester extends BaseHwpRequester<PatientInfo> {
        private final PatientInfo info;
        private final int mode;

        FamilyChangeRequester(PatientInfo info, int mode, OnResultListener<PatientInfo> listener) {
            super(listener);
            this.info = info;
            this.mode = mode;
        }

        @Override
        public PatientInfo onDumpData(JSONObject json) throws JSONException {
            return JsonHelper.toObject(json.getJSONObject("info"), PatientInfo.class);
        }

        @Override
        public String getUrlSuffix() {
            return "user/family_change";
        }

        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            jsonObject.put("mode", mode);
            jsonObject.put("info", JsonHelper.toJSONObject(info));
            return jsonObject;
        }
    }
}
