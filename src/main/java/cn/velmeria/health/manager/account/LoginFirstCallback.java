package cn.velmeria.health.manager.account;

import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;

/**
 * Result of a first login (a new account from the login or register screen): the login answer is
 * read into the account and the account becomes the saved user. The user's card is then kept
 * locally, as the login's config state says: an empty card (only the uid) when the server holds
 * none, else the server's card. After that the logged-in work runs and the caller hears the result.
 */
class LoginFirstCallback implements PesLoginManager.OnCommonPesRequestCallback {
    private final PesLoginManager manager;
    private final PesUserInfo userInfo;
    private final OnResultListener<PesUserInfo> callback;

    LoginFirstCallback(PesLoginManager manager, PesUserInfo userInfo, OnResultListener<PesUserInfo> callback) {
        this.manager = manager;
        this.userInfo = userInfo;
        this.callback = callback;
    }

    @Override
    public void onPesRequestResponse(String data) throws JSONException {
        manager.parseLoginResponse(data, userInfo);
        manager.saveNewUserInfo(userInfo);
        final int uid = userInfo.getUid();
        if (!manager.getUserCardState()) {
            saveEmptyCard(uid);
            finishLogin();
        } else {
            // The logged-in work starts as the login answer comes and reads the kept card; until
            // the server's card is back, the account keeps an empty one.
            if (UserPropertyManger.getInstance().getBusinessCardFromLocal(uid) == null) {
                saveEmptyCard(uid);
            }
            UserPropertyManger.getInstance().getBusinessCard(uid, true, true, new UserPropertyManger.OnGetBusinessCardCallBack() {
                @Override
                public void onTimeout(int userId) {
                    saveEmptyCard(uid);
                    finishLogin();
                }

                @Override
                public void onGetBusinessCardStateChanged(int code, BusinessCard businessCard) {
                    if (code != 0 || businessCard == null) {
                        saveEmptyCard(uid);
                    }
                    finishLogin();
                }
            });
        }
    }

    private static void saveEmptyCard(int uid) {
        BusinessCard card = new BusinessCard();
        card.setUserId(uid);
        UserPropertyManger.getInstance().saveBusinessCard(card);
    }

    private void finishLogin() {
        manager.updateErrorReportData();
        manager.onUserLoggedIn();
        if (callback != null) {
            callback.onResult(0, manager.getPesUserInfo());
        }
    }

    @Override
    public void onPesRequestFailed(int resultCode) {
        if (callback != null) {
            callback.onResult(resultCode, null);
        }
    }
}
