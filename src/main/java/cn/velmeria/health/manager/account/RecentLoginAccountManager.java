/*
 * Keeps up to five recent sign-ins, newest first, each holding an account name, phone number and
 * password. The list is read from the RECENTLOGINACCOUNTS preference once, on first use, and then
 * cached. Every change edits that cached list and writes the whole list back as a JSON array, so
 * cache and stored string stay equal. All public methods are synchronized on the one instance, so
 * no load, edit and save can interleave with another.
 */
package cn.velmeria.health.manager.account;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.RecentLoginAccount;
import cn.velmeria.health.preference.HealthPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近登录的帐号列表，最近的在最前，以JSON保存在HealthPreferences的RECENTLOGINACCOUNTS中
 */
public class RecentLoginAccountManager extends BaseManager {
    /** 最多记录的帐号数 */
    private static final int MAX_COUNT = 5;

    /**
     * Null until load() first runs; afterwards the single list that every method reads and edits.
     */
    private ArrayList<RecentLoginAccount> accounts;

    private static final RecentLoginAccountManager instance = new RecentLoginAccountManager();

    /** The one instance; HApplication's manager lookup hands out the same one. */
    public static RecentLoginAccountManager getInstance() {
        return instance;
    }

    @Override
    public void onManagerCreate(HApplication application) {
    }

    /**
     * @return 帐号列表的副本，最近登录的在前
     */
    public synchronized ArrayList<RecentLoginAccount> getRecentLoginAccounts() {
        // A copy, so callers cannot change the cache; the items themselves are shared.
        return new ArrayList<>(load());
    }

    /**
     * @return 最后一次登录的帐号，没有时为null
     */
    public synchronized RecentLoginAccount getLastRecentLoginAccount() {
        ArrayList<RecentLoginAccount> list = load();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 记录一次登录：同一帐号的旧记录被替换，新记录放到最前
     */
    public synchronized void addRecentLoginAccount(RecentLoginAccount account) {
        ArrayList<RecentLoginAccount> list = load();
        // Walks backwards so a removal does not shift an entry still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAccount().equals(account.getAccount())) {
                list.remove(i);
            }
        }
        // With [A,B,C,D,E] stored, adding C gives [C,A,B,D,E]; adding F gives [F,A,B,C,D,E], then
        // the loop below drops E.
        list.add(0, account);
        while (list.size() > MAX_COUNT) {
            list.remove(list.size() - 1);
        }
        save(list);
    }

    /**
     * 删除一个帐号的记录
     */
    public synchronized void deleteRecentLoginAccount(String account) {
        ArrayList<RecentLoginAccount> list = load();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAccount().equals(account)) {
                list.remove(i);
            }
        }
        save(list);
    }

    private ArrayList<RecentLoginAccount> load() {
        if (accounts == null) {
            accounts = new ArrayList<>();
            try {
                // Reading "[]" when nothing is stored gives an empty list.
                JSONArray array = new JSONArray(HealthPreferences.getStringValue(HealthPreferences.RECENTLOGINACCOUNTS, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    RecentLoginAccount account = new RecentLoginAccount();
                    account.setAccount(o.optString("account"));
                    account.setPhoneNum(o.optString("phone_num"));
                    account.setPwd(o.optString("pwd"));
                    accounts.add(account);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return accounts;
    }

    private void save(ArrayList<RecentLoginAccount> list) {
        // Updates the cache first so later loads see the list even if writing fails.
        accounts = list;
        JSONArray array = new JSONArray();
        try {
            for (RecentLoginAccount account : list) {
                JSONObject o = new JSONObject();
                o.put("account", account.getAccount());
                o.put("phone_num", account.getPhoneNum());
                o.put("pwd", account.getPwd());
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written even after a JSONException, holding only the entries put before it.
        HealthPreferences.setStringValue(HealthPreferences.RECENTLOGINACCOUNTS, array.toString());
    }
}
