package cn.velmeria.health.manager.account;

import cn.velmeria.health.entity.BusinessCard;

/**
 * Loading the card during a login: a loaded card is kept locally, then the caller's callback
 * runs; a failure or timeout ends the pending action with that error.
 */
class BusinessCardLoadCallback implements UserPropertyManger.OnGetBusinessCardCallBack {
    private final RegAndLoginManager manager;
    private final UserPropertyManger.OnGetBusinessCardCallBack callback;
    private final int actionType;
    private final int userId;

    BusinessCardLoadCallback(RegAndLoginManager manager, UserPropertyManger.OnGetBusinessCardCallBack callback,
                             int actionType, int userId) {
        this.manager = manager;
        this.callback = callback;
        this.actionType = actionType;
        this.userId = userId;
    }

    @Override
    public void onTimeout(int userId) {
        callback.onTimeout(userId);
        LoginSuccessCallback.notifyCallbacks(manager, actionType, -1);
    }

    @Override
    public void onGetBusinessCardStateChanged(int code, BusinessCard businessCard) {
        if (code == 0 && businessCard != null) {
            businessCard.setUserId(userId);
            UserPropertyManger.getInstance().saveBusinessCard(businessCard);
            callback.onGetBusinessCardStateChanged(code, businessCard);
        } else {
            callback.onGetBusinessCardStateChanged(code, businessCard);
            LoginSuccessCallback.notifyCallbacks(manager, actionType, code);
        }
    }
}
